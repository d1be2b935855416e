/*
 * Receives one finished Task to inspect.
 */
package unnamed;

public interface TaskCallback {
   void onComplete(Task task);
}
