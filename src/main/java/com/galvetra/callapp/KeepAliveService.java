/*
 * Runs as a foreground service. Each start command builds a silent, ongoing notification titled
 * with the intent's name extra, then promotes the service with it through a helper chosen by SDK
 * level. Every path returns START_STICKY, so the system recreates the service after killing it.
 * Binding is not supported.
 */
package com.galvetra.callapp;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;

import androidx.core.graphics.drawable.IconCompat;

import unnamed.IconHelper;
import unnamed.ForegroundHelper;
import unnamed.Logger;
import unnamed.NotificationBuilder;

/**
 * Foreground service that shows a silent, ongoing, minimum-priority notification.
 */
public final class KeepAliveService extends Service {
    @Override
    public final void onCreate() {
        super.onCreate();
        Logger.initialize(this);
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // The intent is null when the system restarts this sticky service, so the name falls back
        // to a fixed default instead of failing.
        String name = intent == null ? null : intent.getStringExtra("name");
        if (name == null) name = "Ayooo";

        NotificationBuilder builder = new NotificationBuilder(this, "call_status");
        builder.notification.icon = R.drawable.ic_notification;
        Icon icon = Icon.createWithResource(this, R.mipmap.ic_launcher);
        IconCompat largeIcon = null;
        // Converts the platform launcher Icon into an IconCompat by its type. Resource icons are
        // rebuilt from their package and id, and URI and adaptive-bitmap URI icons keep their URI
        // as a string. Any other type wraps the Icon object itself under type -1.
        if (icon != null) {
            int type = IconHelper.getType(icon);
            if (type != Icon.TYPE_RESOURCE) {
                if (type != Icon.TYPE_URI) {
                    if (type != Icon.TYPE_URI_ADAPTIVE_BITMAP) {
                        largeIcon = new IconCompat(-1);
                        largeIcon.mObj1 = icon;
                    } else {
                        Uri uri = IconHelper.getUri(icon);
                        String uriString = uri.toString();
                        largeIcon = new IconCompat(Icon.TYPE_URI_ADAPTIVE_BITMAP);
                        largeIcon.mObj1 = uriString;
                    }
                } else {
                    Uri uri = IconHelper.getUri(icon);
                    String uriString = uri.toString();
                    largeIcon = new IconCompat(Icon.TYPE_URI);
                    largeIcon.mObj1 = uriString;
                }
            } else {
                largeIcon = IconCompat.createWithResource(null, IconHelper.getResPackage(icon), IconHelper.getResId(icon));
            }
        }
        builder.largeIcon = largeIcon;
        builder.contentTitle = NotificationBuilder.limitLength(name);
        builder.contentText = NotificationBuilder.limitLength("Available for calls");
        // The minimum priority keeps the notification unobtrusive.
        builder.priority = Notification.PRIORITY_MIN;
        // An ongoing notification cannot be swiped away by the user, so it remains visible while
        // the service holds the foreground.
        builder.setFlag(Notification.FLAG_ONGOING_EVENT, true);
        builder.silent = true;
        builder.contentIntent = Logger.createContentIntent(this);
        Notification n = builder.build();

        // API 34 and above, then API 29 and above, each go through their own helper; older
        // releases call startForeground directly with id 4101.
        int sdk = Build.VERSION.SDK_INT;
        if (sdk >= 34) {
            ForegroundHelper.startForegroundApi34(this, n);
            return START_STICKY;
        }
        if (sdk >= 29) {
            ForegroundHelper.startForegroundApi29(this, n);
            return START_STICKY;
        }
        startForeground(4101, n);
        return START_STICKY;
    }

    @Override
    public final IBinder onBind(Intent intent) {
        // Returning null means no client can bind; the service is used only through start
        // commands.
        return null;
    }
}
