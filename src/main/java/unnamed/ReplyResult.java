/*
 * Wraps a MessageListener; each answer produces exactly one onMessage call.
 */
package unnamed;

/**
 * Passes the answer to a method call on as its reply: a success as a one-element envelope, notImplemented as
 * a null reply.
 */
public final class ReplyResult implements ResultSink {
   private final MessageListener reply;

   public ReplyResult(MessageListener reply) {
      this.reply = reply;
   }

   @Override
   public void success(Object result) {
      // The one-element list lets a reply carry null: success(null) sends [null], which differs
      // from the plain null that notImplemented sends.
      this.reply.onMessage(ListUtil.singletonList(result));
   }

   @Override
   public void notImplemented() {
      this.reply.onMessage(null);
   }
}
