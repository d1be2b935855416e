/*
 * Entries must be ActivityIntentTarget objects whose first is a String vendor name; anything else
 * throws ClassCastException. The match ignores case.
 */
package unnamed;

import android.os.Build;

import java.util.Comparator;

/**
 * Puts the vendor entries named after this device's manufacturer or brand first.
 */
public final class VendorComparator implements Comparator<Object> {
   @Override
   public int compare(Object a, Object b) {
      // Negating makes this device sort first, since Boolean.compare(false, true) is -1. Two
      // matches, or two non-matches, compare as 0.
      return Boolean.compare(!isThisDevice(a), !isThisDevice(b));
   }

   private static boolean isThisDevice(Object entry) {
      String vendor = (String) ((ActivityIntentTarget) entry).first;
      return vendor.equalsIgnoreCase(Build.MANUFACTURER) || vendor.equalsIgnoreCase(Build.BRAND);
   }
}
