package kotlin;

/**
 * Stand-in for Kotlin's Result as compiled callers use it: a boxed value, which is a Failure for an exception.
 */
public final class Result {
   public final Object value;

   private Result(Object value) {
      this.value = value;
   }

   public static Object constructor_impl(Object value) {
      return value;
   }

   public static Result box_impl(Object value) {
      return new Result(value);
   }

   public static final class Failure {
      public final Throwable exception;

      public Failure(Throwable exception) {
         this.exception = exception;
      }
   }
}
