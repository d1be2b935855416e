/*
 * The list is kept as given; EncoderConfig writes it under the logRequest key.
 */
package unnamed;

import java.util.List;

/**
 * One upload: the payloads of a context's stored events.
 */
public final class LogBatch {
   public final List<Object> events;

   public LogBatch(List<Object> events) {
      this.events = events;
   }
}
