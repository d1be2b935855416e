package com.google.firebase.messaging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.IntentHandler;

/**
 * Stand-in for the push library's receiver of delivered messages (no push servers here): it starts the app's
 * messaging service with the message's extras.
 */
public final class MessageReceiver extends BroadcastReceiver {
   @Override
   public void onReceive(Context context, Intent intent) {
      Intent message = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.getPackageName()).replaceExtras(intent);
      IntentHandler.startWakefulService(context, message);
   }
}
