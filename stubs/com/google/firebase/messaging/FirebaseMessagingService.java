package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import unnamed.CallbackHandler;
import unnamed.PushMessage;
import unnamed.Task;

/**
 * Stand-in for the push library's messaging service (no push servers here): each delivered intent's extras
 * become a PushMessage for onMessageReceived(), then the intent is reported handled and the service stops.
 */
public abstract class FirebaseMessagingService extends Service {
   public abstract void onMessageReceived(PushMessage message);

   @Override
   public int onStartCommand(Intent intent, int flags, int startId) {
      Bundle extras = intent.getExtras();
      // Runs on the main thread here, while the library calls onMessageReceived on a worker
      // thread.
      onMessageReceived(new PushMessage(extras == null ? new Bundle() : extras));
      new CallbackHandler(8, intent).onComplete(new Task(true, null, null));
      stopSelf(startId);
      return START_NOT_STICKY;
   }

   @Override
   public IBinder onBind(Intent intent) {
      return null;
   }
}
