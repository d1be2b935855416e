/*
 * Creates a FlutterEngine in onCreate and sends both Flutter method calls and every key event
 * through it. onCreate must run before dispatchKeyEvent, because the engine field is null until
 * then.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * Hosts the Flutter UI: its method calls go to CallbackHandler, and key events go to it first.
 */
public class BaseActivity extends Activity {
   public FlutterEngine engine;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.engine = new FlutterEngine();
      this.engine.setMethodCallHandler(new CallbackHandler(0, this));
   }

   @Override
   public boolean dispatchKeyEvent(KeyEvent event) {
      // The framework's reply decides whether the event comes back to this activity's own callbacks.
      this.engine.sendKeyEvent(event, new CallbackHandler(0, new CallbackHandler(0, new KeyEventDispatcher(this, event))));
      // The event always counts as consumed here. Any handling by the activity itself comes only
      // from the framework's reply, through KeyEventDispatcher.
      return true;
   }
}
