/*
 * Shares a single future: readers wait on it or chain onto it until a value arrives.
 */
package unnamed;

import java.util.concurrent.CompletableFuture;

public final class ChannelHolder {
   // Completed once the channel is ready.
   public final CompletableFuture<Object> source = new CompletableFuture<>();
}
