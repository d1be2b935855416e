/*
 * Plays the phone's part. open installs fake Settings and browser activities and takes
 * MainActivity through its full lifecycle. step turns one command line into a method call, a push
 * broadcast, a notification action or a lifecycle move, and runServices then does the system's
 * work for the services that were started or stopped. Services are kept by class name across
 * steps, so a second start reaches the same instance. run prints each step's reply, the active
 * notifications and the started activities.
 */
package com.galvetra.callapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.view.KeyEvent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

/**
 * The start: the phone's part, under Robolectric. It opens MainActivity, then runs the steps in the system
 * property "steps", e.g. mvn -q test -Dtest=Phone -Dsteps="start name=Ann; incoming caller=Bob; clearIncoming".
 */
@RunWith(RobolectricTestRunner.class)
public class Phone {
   final Application app = RuntimeEnvironment.getApplication();
   final ShadowApplication shadowApp = shadowOf(app);
   /**
    * Live services, keyed by class name; an entry is dropped when its service stops itself or is
    * stopped.
    */
   final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
   ActivityController<MainActivity> screen;

   /** Opens MainActivity on a phone whose only other apps are Settings and a browser. */
   public MainActivity open() {
      // With this on, startActivity throws for any intent that no installed activity resolves, so
      // the app's fallbacks run as they would on a device.
      shadowApp.checkActivities(true);
      IntentFilter settings = new IntentFilter("android.settings.IGNORE_BATTERY_OPTIMIZATION_SETTINGS");
      IntentFilter appSettings = new IntentFilter("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS");
      appSettings.addAction("android.settings.MANAGE_APP_USE_FULL_SCREEN_INTENT");
      appSettings.addAction("android.settings.APPLICATION_DETAILS_SETTINGS");
      // The package data scheme lets intents that carry a package: URI match these actions.
      appSettings.addDataScheme("package");
      IntentFilter browser = new IntentFilter(Intent.ACTION_VIEW);
      browser.addDataScheme("https");
      install(new ComponentName("com.android.settings", "com.android.settings.Settings"), settings, appSettings);
      install(new ComponentName("com.android.browser", "com.android.browser.Browser"), browser);
      // setup runs create, start, postCreate, resume and visible, so the activity ends up in
      // front.
      screen = Robolectric.buildActivity(MainActivity.class).setup();
      return screen.get();
   }

   void install(ComponentName activity, IntentFilter... filters) {
      shadowOf(app.getPackageManager()).addActivityIfNotPresent(activity);
      for (IntentFilter filter : filters) {
         // An implicit startActivity adds CATEGORY_DEFAULT, so a filter without that category
         // would never match.
         filter.addCategory(Intent.CATEGORY_DEFAULT);
         shadowOf(app.getPackageManager()).addIntentFilterForActivity(activity, filter);
      }
   }

   /** Runs one step; a method call's reply is returned: [value], or null for notImplemented. */
   public Object step(String step) throws Exception {
      // Every word after the first must be a name=value pair. The split keeps everything after the
      // first =, so url=a=b gives the value a=b.
      String[] words = step.trim().split("\\s+");
      Map<String, Object> arguments = new HashMap<>();
      // The same pairs fill both the push intent and the method arguments; each command uses only
      // the one it needs.
      Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
      for (int i = 1; i < words.length; i++) {
         String[] pair = words[i].split("=", 2);
         // Push extras stay strings, while the arguments turn exactly true or false into Booleans:
         // video=true becomes Boolean.TRUE, but TRUE stays a string.
         push.putExtra(pair[0], pair[1]);
         arguments.put(pair[0], pair[1].matches("true|false") ? Boolean.valueOf(pair[1]) : pair[1]);
      }
      Object reply = null;
      switch (words[0]) {
         // Receivers get the broadcast once runServices idles the main looper.
         case "push" -> app.sendBroadcast(push);
         // Fires the first action of the incoming-call notification currently shown, so this step
         // needs one to be posted.
         case "decline" -> shadowOf(notificationManager()).getNotification(null, 4102).actions[0].actionIntent.send();
         // Pausing and stopping MainActivity puts the app in the background; AppTest checks that
         // the foreground flag clears.
         case "home" -> screen.pause().stop();
         case "open" -> screen.restart().resume();
         case "back" -> {
            // Both down and up are sent, because back handling acts on the up event of a tracked
            // press.
            screen.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            screen.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
         }
         // Any other first word names a method, and invokeMethod returns its reply: [value], or
         // null.
         default -> reply = screen.get().engine.invokeMethod(words[0], arguments);
      }
      // Services run after every step, so a step's effects on notifications are visible when it
      // returns.
      runServices();
      return reply;
   }

   /** Does what Android does with the services started and stopped since the last call. */
   void runServices() throws Exception {
      // Idling first lets posted work, such as broadcast delivery, start its services before they
      // are collected.
      shadowOf(Looper.getMainLooper()).idle();
      for (Intent intent; (intent = shadowApp.getNextStartedService()) != null; ) {
         // Implicit service intents are resolved to a class through the package manager.
         String name = intent.getComponent() != null ? intent.getComponent().getClassName()
               : app.getPackageManager().resolveService(intent, 0).serviceInfo.name;
         ServiceController<? extends Service> service = services.get(name);
         if (service == null) {
            // The first start of a class creates the service; later starts reuse it, so onCreate
            // runs once per service lifetime.
            service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
            services.put(name, service);
         }
         // Every start uses flags 0 and start id 1.
         service.withIntent(intent).startCommand(0, 1);
         // A service that called stopSelf is destroyed and forgotten, so its next start creates it
         // anew.
         if (shadowOf(service.get()).isStoppedBySelf()) {
            services.remove(name).destroy();
         }
      }
      for (Intent intent; (intent = shadowApp.getNextStoppedService()) != null; ) {
         // The lookup uses the component's class, so stopped intents are expected to be explicit;
         // a service that is already gone is skipped.
         ServiceController<? extends Service> service = services.remove(intent.getComponent().getClassName());
         if (service != null) {
            service.destroy();
         }
      }
      // Idling again lets work posted by onStartCommand or onDestroy, such as notification
      // updates, finish before the step returns.
      shadowOf(Looper.getMainLooper()).idle();
   }

   NotificationManager notificationManager() {
      return (NotificationManager) app.getSystemService("notification");
   }

   @Test
   public void run() throws Exception {
      open();
      // Steps are separated by semicolons; with the property unset, only open runs.
      for (String step : System.getProperty("steps", "").split(";")) {
         if (step.isBlank()) {
            continue;
         }
         Object reply = step(step);
         System.out.println("> " + step.trim());
         // Only method calls have replies, so the other commands print none.
         if (!step.trim().matches("(push|decline|home|open|back)\\b.*")) {
            // A reply is a one-element list, so its element is what gets printed.
            System.out.println("  reply: " + (reply == null ? "notImplemented" : ((List<?>) reply).get(0)));
         }
         for (StatusBarNotification shown : notificationManager().getActiveNotifications()) {
            Notification n = shown.getNotification();
            // Every active notification is printed after each step, with its id, title and text.
            System.out.println("  notification " + shown.getId() + ": " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                  + " / " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
         }
         // Draining the started-activity queue means each step prints only the activities it
         // started itself.
         for (Intent started; (started = shadowApp.getNextStartedActivity()) != null; ) {
            System.out.println("  activity started: " + started);
         }
         // After a back step that the app left unhandled, this reports the finishing activity.
         if (screen.get().isFinishing()) {
            System.out.println("  MainActivity finishing");
         }
      }
   }
}
