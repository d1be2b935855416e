/*
 * Fields are set directly. build() then copies them onto a platform Notification.Builder for
 * channelId and ORs in the flags kept on the template. The template is used only to store the
 * small icon id and the flags; nothing else on it is read.
 */
package unnamed;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import androidx.core.graphics.drawable.IconCompat;

/**
 * Collects a notification's parts; build() makes the platform Notification from them.
 */
public final class NotificationBuilder {
   public final Context context;
   public final String channelId;
   // Holds the small icon and the flags until build().
   public final Notification notification = new Notification();
   public IconCompat largeIcon;
   public CharSequence contentTitle;
   public CharSequence contentText;
   public int priority;
   public boolean silent;
   public PendingIntent contentIntent;

   public NotificationBuilder(Context context, String channelId) {
      this.context = context;
      this.channelId = channelId;
   }

   public void setFlag(int flag, boolean on) {
      if (on) {
         // For example, with flags at 0 and FLAG_ONGOING_EVENT (2), turning it on gives 2; turning
         // it off clears only that bit and leaves the others.
         this.notification.flags |= flag;
      } else {
         this.notification.flags &= ~flag;
      }
   }

   public static CharSequence limitLength(CharSequence text) {
      // Caps text at 5120 chars: a 6000-char text keeps its first 5120, while null and shorter
      // texts pass through unchanged.
      return text != null && text.length() > 5120 ? text.subSequence(0, 5120) : text;
   }

   public Notification build() {
      Notification.Builder builder = new Notification.Builder(this.context, this.channelId)
            .setSmallIcon(this.notification.icon)
            .setContentTitle(this.contentTitle)
            .setContentText(this.contentText)
            .setPriority(this.priority)
            .setContentIntent(this.contentIntent);
      if (this.largeIcon != null) {
         // A null large icon is never passed, so the builder keeps its default.
         builder.setLargeIcon(this.largeIcon.toIcon());
      }
      // setSilent exists only from API 31; on earlier versions silent has no effect here.
      if (this.silent && Build.VERSION.SDK_INT >= 31) {
         builder.setSilent(true);
      }
      Notification built = builder.build();
      // OR keeps the flags the builder set itself and adds those from setFlag; clearing a flag
      // with setFlag does not remove it if the builder set it.
      built.flags |= this.notification.flags;
      return built;
   }
}
