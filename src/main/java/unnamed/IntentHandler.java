/*
 * Pairs each service intent with a wake lock through an integer id. startWakefulService stores the
 * lock under the id it writes into the intent, and handleIntent, given that same intent, removes
 * the lock and releases it. Both methods are synchronized on the class because they share the map
 * and the counter.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import java.util.HashMap;

/**
 * Keeps the device awake from the delivery of a push message until it has been handled.
 */
public final class IntentHandler {
   private static final HashMap<Integer, PowerManager.WakeLock> WAKE_LOCKS = new HashMap<>();
   private static int nextId = 1;

   /** Starts the service for a message intent, with a wake lock that handleIntent releases. */
   public static synchronized ComponentName startWakefulService(Context context, Intent intent) {
      // Ids start at 1, so the default 0 that handleIntent reads from an intent without the extra
      // never matches a stored lock.
      int id = nextId++;
      intent.putExtra("wake_lock_id", id);
      PowerManager.WakeLock lock = ((PowerManager) context.getSystemService("power")).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "callapp:push");
      // The lock is not reference counted, so one release frees it however many times it was
      // acquired.
      lock.setReferenceCounted(false);
      // The timeout frees the lock should the service never report back.
      lock.acquire(60000L);
      // The lock is registered before the service starts, so its handling can always find it.
      WAKE_LOCKS.put(id, lock);
      return context.startService(intent);
   }

   public static synchronized void handleIntent(Intent intent) {
      // remove means a second call for the same intent finds nothing and releases nothing.
      PowerManager.WakeLock lock = WAKE_LOCKS.remove(intent.getIntExtra("wake_lock_id", 0));
      if (lock != null) {
         lock.release();
      }
   }
}
