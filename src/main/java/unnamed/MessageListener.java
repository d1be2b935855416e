/*
 * Receives one untyped message; ReplyResult sends method-call replies through it.
 */
package unnamed;

public interface MessageListener {
   void onMessage(Object message);
}
