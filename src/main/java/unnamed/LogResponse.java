/*
 * Reads the whole response body first, then parses it as one JSON object to get the wait hint.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The log service's answer: how long to wait before the next request, 0 when it does not say.
 */
public final class LogResponse {
   public final long waitMillis;

   public LogResponse(long waitMillis) {
      this.waitMillis = waitMillis;
   }

   public static LogResponse parse(BufferedReader reader) throws IOException {
      StringBuilder body = new StringBuilder();
      // Lines are joined with no separator, which JSON tolerates because line breaks in it are
      // only whitespace.
      for (String line = reader.readLine(); line != null; line = reader.readLine()) {
         body.append(line);
      }
      try {
         // For example, {"nextRequestWaitMillis":5000} gives 5000, and {} gives 0 because the key
         // is missing.
         return new LogResponse(new JSONObject(body.toString()).optLong("nextRequestWaitMillis", 0L));
      } catch (JSONException e) {
         // A body that is not a JSON object surfaces as an IOException, the same type as a read
         // failure.
         throw new IOException(e);
      }
   }
}
