/*
 * Immutable after construction. getResult and getException return what was passed in, whatever the
 * successful flag says.
 */
package unnamed;

/**
 * The outcome of a piece of work: a result, or a failure that may carry no exception.
 */
public final class Task {
   private final boolean successful;
   private final Object result;
   private final Exception exception;

   public Task(boolean successful, Object result, Exception exception) {
      this.successful = successful;
      this.result = result;
      this.exception = exception;
   }

   /**
    * Read this first: a failed task may have a null exception, so the exception alone cannot tell
    * a failure apart.
    */
   public boolean isSuccessful() {
      return this.successful;
   }

   public Object getResult() {
      return this.result;
   }

   public Exception getException() {
      return this.exception;
   }
}
