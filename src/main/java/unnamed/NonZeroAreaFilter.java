/*
 * Keeps only sidecar display features whose rect is not empty in both dimensions, and exposes that
 * test as a one-argument callback.
 */
package unnamed;

import androidx.window.sidecar.SidecarDisplayFeature;

public final class NonZeroAreaFilter extends LambdaBase implements ContinuationCallback {
   public static final NonZeroAreaFilter NON_ZERO = new NonZeroAreaFilter(1);

   public NonZeroAreaFilter(int arity) {
      super(arity);
   }

   public final Boolean hasArea(SidecarDisplayFeature feature) {
      // A 0×5 rect passes; only 0×0 returns false.
      return feature.getRect().width() != 0 || feature.getRect().height() != 0;
   }

   @Override
   public final Object invoke(Object feature) {
      return this.hasArea((SidecarDisplayFeature) feature);
   }
}
