/*
 * ReplyResult implements this and turns each answer into one reply.
 */
package unnamed;

/**
 * Receives the answer to one method call.
 */
public interface ResultSink {
   void success(Object result);

   void notImplemented();
}
