package com.galvetra.callapp;

import com.google.firebase.messaging.FirebaseMessagingService;

import unnamed.PushMessage;
import unnamed.Strings;
import unnamed.Logger;

/**
 * FCM data-message handler.
 *
 * <p>Only {@code type=wake} data messages are acted on, and only while the app is
 * not in the foreground; they show an incoming call.
 */
public final class WakeReceiver extends FirebaseMessagingService {

    @Override
    public final void onMessageReceived(PushMessage message) {
        if (!Strings.areEqual(message.getData().get("type"), "wake")) return;
        // While the app is visible, wake messages are dropped rather than shown as calls.
        if (Logger.inForeground) return;

        String name = message.getData().get("name");
        // Only the exact value "true" means video. A missing or other value means voice.
        boolean isVideo = Strings.areEqual(message.getData().get("video"), "true");

        Logger.showIncomingCall(this, name != null ? name : "Someone", isVideo);
    }
}
