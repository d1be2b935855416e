/*
 * Both methods post under id 4101, so whichever one runs replaces the same notification; the tests
 * look it up by that id.
 */
package unnamed;

import android.app.Notification;
import android.app.Service;
import android.content.pm.ServiceInfo;

/**
 * Starts KeepAliveService in the foreground with the phoneCall type that the manifest declares for it.
 */
public final class ForegroundHelper {
   public static void startForegroundApi34(Service service, Notification notification) {
      // From API 34 the type must be passed explicitly, and it must be one that the manifest
      // declares.
      service.startForeground(4101, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_PHONE_CALL);
   }

   public static void startForegroundApi29(Service service, Notification notification) {
      // Before API 34 the types come from the manifest.
      service.startForeground(4101, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MANIFEST);
   }
}
