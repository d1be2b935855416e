/*
 * Cancels the notification posted under id 4102 with no tag. A SecurityException is swallowed, so
 * the broadcast finishes quietly even if the cancel is refused.
 */
package com.galvetra.callapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.NotificationHelper;

/**
 * Dismisses the call notification when the user declines.
 */
public final class DeclineReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        try {
            new NotificationHelper(context).notificationManager.cancel(null, 4102);
        } catch (SecurityException ignored) {
            // ignored
        }
    }
}
