package androidx.core.graphics.drawable;

import android.content.res.Resources;
import android.graphics.drawable.Icon;

/**
 * Stand-in for androidx.core's IconCompat, whose members used here are package-private: an icon by type
 * (2 resource, 4 URI, 6 adaptive-bitmap URI, -1 a wrapped platform Icon) that turns back into a platform Icon.
 */
public class IconCompat {
   public final int mType;
   // The resource package, the URI string or the wrapped Icon.
   public Object mObj1;
   public int mInt1;

   public IconCompat(int type) {
      this.mType = type;
   }

   /**
    * Accepts a zero resId here, unlike androidx.core, which throws IllegalArgumentException for
    * it; resources is also ignored.
    */
   public static IconCompat createWithResource(Resources resources, String resPackage, int resId) {
      IconCompat icon = new IconCompat(Icon.TYPE_RESOURCE);
      icon.mObj1 = resPackage;
      icon.mInt1 = resId;
      return icon;
   }

   public Icon toIcon() {
      switch (this.mType) {
         case Icon.TYPE_RESOURCE:
            return Icon.createWithResource((String) this.mObj1, this.mInt1);
         case Icon.TYPE_URI:
            return Icon.createWithContentUri((String) this.mObj1);
         case Icon.TYPE_URI_ADAPTIVE_BITMAP:
            return Icon.createWithAdaptiveBitmapContentUri((String) this.mObj1);
         default:
            return (Icon) this.mObj1;
      }
   }
}
