/*
 * An immutable destination key; upload matches stored rows against all three fields. extras is
 * kept by reference, not copied.
 */
package unnamed;

/**
 * Where events go: a backend, a priority and extras (the upload URL as UTF-8).
 */
public final class EventContext {
   public final String backendName;
   public final Priorities priority;
   public final byte[] extras;

   public EventContext(String backendName, Priorities priority, byte[] extras) {
      this.backendName = backendName;
      this.priority = priority;
      this.extras = extras;
   }

   public static ContextBuilder builder() {
      // The returned builder has neither a store nor a backend, so it serves only for build().
      return new ContextBuilder(null, null);
   }
}
