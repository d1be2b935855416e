/*
 * Builds CallbackHandler with an int code and a target, then fires one callback on it and checks
 * the effect: a key-event reply decides whether BACK reaches the activity, a finished task resumes
 * a continuation, completes a channel or cancels a future, a frame reaches its source, and a
 * filter keeps display features by their bounds.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.KeyEvent;

import androidx.window.sidecar.SidecarDisplayFeature;

import com.galvetra.callapp.MainActivity;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import kotlin.Result;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSource;

/** The library callbacks that CallbackHandler holds, and the display-feature filter. */
@RunWith(RobolectricTestRunner.class)
public class CallbackHandlerTest {
   /** Sends BACK through the key-event reply path with the given reply; true when the activity handled it. */
   static boolean backReaches(Object reply) {
      MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
      // Sends a whole press, down then up, each through its own freshly built handler chain with
      // the same reply.
      for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
         KeyEvent event = new KeyEvent(action, KeyEvent.KEYCODE_BACK);
         // The reply goes to the outer handler, which wraps a second handler around the dispatcher
         // for this activity and event.
         new CallbackHandler(0, new CallbackHandler(0, new KeyEventDispatcher(activity, event))).onMessage(reply);
      }
      // Finishing is how the test sees that BACK got through to the activity.
      return activity.isFinishing();
   }

   @Test
   public void onlyAKeyTheFrameworkHandledStaysThere() throws Exception {
      assertFalse(backReaches(new JSONObject("{\"handled\": true}")));
      // A reply without the handled key, like the null reply on the next line, counts as not
      // handled, so the activity finishes.
      assertTrue(backReaches(new JSONObject("{}")));
      assertTrue(backReaches(null));
   }

   @Test
   public void aTaskResumesTheContinuationWithItsOutcome() {
      Object[] resumed = new Object[1];
      ContinuationCallback callback = value -> resumed[0] = value;
      new CallbackHandler(1, callback).onComplete(new Task(true, "token", null));
      assertEquals("token", ((Result) resumed[0]).value);
      Exception failure = new IllegalStateException("down");
      new CallbackHandler(1, callback).onComplete(new Task(false, null, failure));
      assertSame(failure, ((Result.Failure) ((Result) resumed[0]).value).exception);
      // A failed task with no exception still fails the continuation, with a generic message.
      new CallbackHandler(1, callback).onComplete(new Task(false, null, null));
      assertEquals("Unknown error", ((Result.Failure) ((Result) resumed[0]).value).exception.getMessage());
   }

   @Test
   public void otherTasksCompleteTheChannelOrCancelTheFuture() {
      ChannelHolder holder = new ChannelHolder();
      new CallbackHandler(9, holder).onComplete(new Task(true, null, null));
      assertTrue(holder.source.isDone());
      ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1);
      // An hour-long delay keeps the future pending, so the next assert sees a cancellation rather
      // than a completion.
      ScheduledFuture<?> timeout = executor.schedule(() -> { }, 1, TimeUnit.HOURS);
      new CallbackHandler(3, timeout).onComplete(new Task(true, null, null));
      assertTrue(timeout.isCancelled());
      executor.shutdown();
   }

   @Test
   public void eachFrameGoesToTheSource() {
      VideoSource source = new VideoSource();
      VideoFrame frame = new VideoFrame();
      new CallbackHandler(0, source).onFrame(frame);
      assertSame(frame, source.frame);
   }

   @Test
   public void onlyAFeatureWithNoAreaIsDropped() {
      // Rect(5, 5, 5, 5) is 0 by 0 and is dropped, while 0 by 10 and 10 by 0 are kept: only bounds
      // empty in both directions are filtered out.
      assertEquals(false, NonZeroAreaFilter.NON_ZERO.invoke(new SidecarDisplayFeature(new Rect(5, 5, 5, 5))));
      assertEquals(true, NonZeroAreaFilter.NON_ZERO.invoke(new SidecarDisplayFeature(new Rect(0, 0, 0, 10))));
      assertEquals(true, NonZeroAreaFilter.NON_ZERO.invoke(new SidecarDisplayFeature(new Rect(0, 0, 10, 0))));
   }
}
