/*
 * Wraps Arrays.asList, so the list has a fixed size and writes through to the array.
 */
package unnamed;

import java.util.Arrays;
import java.util.List;

public final class ArrayUtil {
   public static <T> List<T> asList(T[] array) {
      return Arrays.asList(array);
   }
}
