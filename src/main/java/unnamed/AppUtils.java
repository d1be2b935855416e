/*
 * Log helpers that shorten tag names to the platform limit and skip formatting when the tag's
 * level is switched off.
 */
package unnamed;

import android.util.Log;

public final class AppUtils {
   // Log tags may be at most 23 characters long.
   public static String tagFor(String name) {
      // For example, a 30-character name keeps only its first 23 characters.
      return name.length() > 23 ? name.substring(0, 23) : name;
   }

   public static void logDebug(String name, String format, Object arg) {
      String tag = tagFor(name);
      // Checking isLoggable first means String.format never runs while debug logging is off.
      if (Log.isLoggable(tag, Log.DEBUG)) {
         Log.d(tag, String.format(format, arg));
      }
   }

   public static void logError(String name, String message, Throwable e) {
      String tag = tagFor(name);
      if (Log.isLoggable(tag, Log.ERROR)) {
         Log.e(tag, message, e);
      }
   }
}
