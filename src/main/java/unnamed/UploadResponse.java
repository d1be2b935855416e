/*
 * The outcome of one upload: the HTTP status, a redirect URL, a wait hint and a cookie. Of these,
 * ContextBuilder reads only code, and deletes events on 200.
 */
package unnamed;

import java.net.URL;

public final class UploadResponse {
   public final int code;
   public final URL redirect;
   public final long waitMillis;
   public final String cookie;

   public UploadResponse(int code, URL redirect, long waitMillis, String cookie) {
      this.code = code;
      this.redirect = redirect;
      this.waitMillis = waitMillis;
      this.cookie = cookie;
   }
}
