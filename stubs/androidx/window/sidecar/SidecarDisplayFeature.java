package androidx.window.sidecar;

import android.graphics.Rect;

/** Stand-in for the device's sidecar display feature: a fold or hinge and its bounds. */
public final class SidecarDisplayFeature {
   /**
    * Only bounds are kept here; the sidecar class also carries the feature's type.
    */
   private final Rect rect;

   public SidecarDisplayFeature(Rect rect) {
      this.rect = rect;
   }

   public Rect getRect() {
      return this.rect;
   }
}
