/*
 * The inputs of one upload: the target (a URL in ContextBuilder), the payload to encode, and a
 * cookie and API key that ContextBuilder leaves null.
 */
package unnamed;

public final class UploadRequest {
   public final Object target;
   public final Object payload;
   public final String cookie;
   public final String apiKey;

   public UploadRequest(Object target, Object payload, String cookie, String apiKey) {
      this.target = target;
      this.payload = payload;
      this.cookie = cookie;
      this.apiKey = apiKey;
   }
}
