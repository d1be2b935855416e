/*
 * fromValue maps an ordinal back to a constant: 0 is DEFAULT, 1 is VERY_LOW, 2 is HIGHEST, and any
 * other value throws.
 */
package unnamed;

public enum Priorities {
   DEFAULT, VERY_LOW, HIGHEST;

   public static Priorities fromValue(int value) {
      return values()[value];
   }
}
