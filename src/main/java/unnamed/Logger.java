/*
 * Holds the foreground flag and shows the incoming-call notification. showIncomingCall first makes
 * sure both channels exist. It then builds a call-category notification on incoming_call: tapping
 * it and its full-screen intent both open MainActivity, and its one action broadcasts to
 * DeclineReceiver. The notification is posted under id 4102, while the keep-alive notification
 * uses 4101 on call_status, so neither one replaces the other.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Icon;

import com.galvetra.callapp.DeclineReceiver;
import com.galvetra.callapp.MainActivity;
import com.galvetra.callapp.R;

/**
 * App-wide state, the notification channels and the incoming-call notification.
 */
public final class Logger {
   // True while MainActivity is visible.
   public static boolean inForeground;

   public static void initialize(Context context) {
      NotificationManager manager = new NotificationHelper(context).notificationManager;
      // Creating a channel that already exists keeps its current importance, so repeated calls
      // leave existing channels as they are. MIN keeps the status notification quiet; HIGH allows
      // the call to appear as a heads-up.
      manager.createNotificationChannel(new NotificationChannel("call_status", "Call status", NotificationManager.IMPORTANCE_MIN));
      manager.createNotificationChannel(new NotificationChannel("incoming_call", "Incoming calls", NotificationManager.IMPORTANCE_HIGH));
   }

   public static PendingIntent createContentIntent(Context context) {
      // SINGLE_TOP reuses a MainActivity that is already on top instead of stacking a second one.
      // NEW_TASK lets a context that is not an activity start it.
      Intent intent = new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
      // Request code 0 with UPDATE_CURRENT gives every caller the same PendingIntent, refreshed
      // with the latest intent.
      return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
   }

   public static void showIncomingCall(Context context, String name, boolean video) {
      // Channels are created first, because from API 26 a post to a channel that does not exist is
      // not shown.
      initialize(context);
      PendingIntent open = createContentIntent(context);
      PendingIntent decline = PendingIntent.getBroadcast(context, 0, new Intent(context, DeclineReceiver.class), PendingIntent.FLAG_IMMUTABLE);
      Icon icon = Icon.createWithResource(context, R.drawable.ic_notification);
      Notification notification = new Notification.Builder(context, "incoming_call")
            .setSmallIcon(icon)
            .setContentTitle(name)
            .setContentText(video ? "Incoming video call" : "Incoming voice call")
            .setCategory(Notification.CATEGORY_CALL)
            .setContentIntent(open)
            .setFullScreenIntent(open, true)
            .addAction(new Notification.Action.Builder(icon, "Decline", decline).build())
            .build();
      // A null tag and a fixed id mean that each new incoming call replaces the previous call's
      // notification.
      new NotificationHelper(context).notificationManager.notify(null, 4102, notification);
   }
}
