package unnamed;

public final class UploadRequest {
   public final Object target;
   public final Object payload;
   public final Object cookie;
   public final Object apiKey;

   public UploadRequest(Object target, Object payload, Object cookie, Object apiKey) {
      this.target = target;
      this.payload = payload;
      this.cookie = cookie;
      this.apiKey = apiKey;
   }
}
