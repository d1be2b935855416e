/*
 * Holds one key event and its activity until the framework answers. Dispatch uses the decor view's
 * dispatcher state, so down/up tracking and long-press tracking match the window's own.
 */
package unnamed;

import android.app.Activity;
import android.view.KeyEvent;

/**
 * Takes the framework's answer for one key event.
 */
public final class KeyEventDispatcher {
   public final Activity activity;
   public final KeyEvent event;

   public KeyEventDispatcher(Activity activity, KeyEvent event) {
      this.activity = activity;
      this.event = event;
   }

   public void onHandled(boolean handled) {
      // An unhandled event goes to the activity's own key callbacks, not back into dispatchKeyEvent.
      if (!handled) {
         // Because the activity is passed as the callback, its onKeyDown and onKeyUp run, so an
         // unhandled back press finishes the activity, as the tests expect.
         this.event.dispatch(this.activity, this.activity.getWindow().getDecorView().getKeyDispatcherState(), this.activity);
      }
   }
}
