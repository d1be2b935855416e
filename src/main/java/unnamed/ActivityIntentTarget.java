/*
 * An immutable, untyped pair whose fields are fixed at construction. Callers cast each field back
 * to the type they stored, as VendorComparator casts first to String.
 */
package unnamed;

/**
 * A pair: a package and an activity class, or a vendor name and its list of such pairs.
 */
public final class ActivityIntentTarget {
   public final Object first;
   public final Object second;

   public ActivityIntentTarget(Object first, Object second) {
      this.first = first;
      this.second = second;
   }
}
