/*
 * A piece of work that takes no arguments and returns an untyped result.
 */
package unnamed;

public interface ResultListener {
   Object execute();
}
