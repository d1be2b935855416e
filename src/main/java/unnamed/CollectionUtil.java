/*
 * Copies a collection into a new, mutable ArrayList in the collection's iteration order.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class CollectionUtil {
   public static <T> List<T> toList(Collection<T> items) {
      return new ArrayList<>(items);
   }
}
