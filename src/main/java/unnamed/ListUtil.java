/*
 * Wraps Collections.singletonList: an immutable list that holds exactly the one item, which may be
 * null.
 */
package unnamed;

import java.util.Collections;
import java.util.List;

public final class ListUtil {
   public static <T> List<T> singletonList(T item) {
      return Collections.singletonList(item);
   }
}
