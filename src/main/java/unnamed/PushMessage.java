/*
 * Copies the string extras into a private map at construction. Extras of other types are dropped,
 * so a boolean extra never appears in the data.
 */
package unnamed;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * A push message; its data are the string extras of the intent that delivered it.
 */
public final class PushMessage {
   private final Map<String, String> data = new HashMap<>();

   public PushMessage(Bundle extras) {
      for (String key : extras.keySet()) {
         Object value = extras.get(key);
         if (value instanceof String) {
            this.data.put(key, (String) value);
         }
      }
   }

   public Map<String, String> getData() {
      // Returns the live map, so every caller sees, and can change, the same data.
      return this.data;
   }
}
