/*
 * Thin pass-throughs to Icon's getters. getUri, getResPackage and getResId apply only to icons of
 * the matching type, which getType reports.
 */
package unnamed;

import android.graphics.drawable.Icon;
import android.net.Uri;

public final class IconHelper {
   public static int getType(Icon icon) {
      return icon.getType();
   }

   public static Uri getUri(Icon icon) {
      return icon.getUri();
   }

   public static String getResPackage(Icon icon) {
      return icon.getResPackage();
   }

   public static int getResId(Icon icon) {
      return icon.getResId();
   }
}
