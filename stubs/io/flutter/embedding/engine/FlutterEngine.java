package io.flutter.embedding.engine;

import android.content.pm.PackageManager;
import android.view.KeyEvent;

import java.util.Collections;
import java.util.Map;

import org.json.JSONObject;

import unnamed.MessageListener;
import unnamed.MethodCall;
import unnamed.MethodHandler;
import unnamed.ReplyResult;

/**
 * Stand-in for the Flutter engine, a host: no Dart runs here. It holds the app's method-call handler,
 * invokeMethod is how the Dart side calls in, and no framework handles key events.
 */
public final class FlutterEngine {
   private MethodHandler handler;

   public void setMethodCallHandler(MethodHandler handler) {
      this.handler = handler;
   }

   /** Returns the reply: a one-element list holding the value, or null when the method is not implemented. */
   public Object invokeMethod(String method, Map<String, Object> arguments) throws PackageManager.NameNotFoundException {
      Object[] reply = new Object[1];
      this.handler.onMethodCall(new MethodCall(method, arguments), new ReplyResult(message -> reply[0] = message));
      return reply[0];
   }

   public void sendKeyEvent(KeyEvent event, MessageListener reply) {
      // The reply comes at once on the calling thread; in Flutter it arrives later, after the Dart
      // side answers.
      reply.onMessage(new JSONObject(Collections.singletonMap("handled", false)));
   }
}
