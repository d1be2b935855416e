/*
 * Holds the read timeout and the encoder for backend uploads; both are fixed at construction.
 */
package unnamed;

public final class BackendConfig {
   public final int readTimeout;
   public final DataEncoder encoder;

   public BackendConfig(int readTimeout, DataEncoder encoder) {
      this.readTimeout = readTimeout;
      this.encoder = encoder;
   }
}
