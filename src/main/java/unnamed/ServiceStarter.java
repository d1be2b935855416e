/*
 * Starts a service that must then call startForeground within the platform's time limit, or the
 * system stops it.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public final class ServiceStarter {
   public static ComponentName startForegroundService(Context context, Intent intent) {
      return context.startForegroundService(intent);
   }
}
