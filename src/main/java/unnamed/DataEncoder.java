/*
 * Wraps one EncoderConfig, fixed at construction.
 */
package unnamed;

public final class DataEncoder {
   public final EncoderConfig config;

   public DataEncoder(EncoderConfig config) {
      this.config = config;
   }
}
