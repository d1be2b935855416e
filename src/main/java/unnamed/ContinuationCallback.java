/*
 * A callback that takes one untyped value and returns an untyped result.
 */
package unnamed;

public interface ContinuationCallback {
   Object invoke(Object value);
}
