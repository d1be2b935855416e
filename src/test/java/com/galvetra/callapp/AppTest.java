/*
 * Drives the app end to end under Robolectric through Phone. Each test opens MainActivity on a
 * freshly simulated phone and runs steps: method calls, push broadcasts, notification actions or
 * lifecycle moves. It then checks the posted notifications, the started activities and the
 * replies. The keep-alive notification has id 4101 and the incoming call has id 4102.
 */
package com.galvetra.callapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.os.PowerManager;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPowerManager;

import unnamed.Logger;

/** The method channel, the notifications and push messages, each from the start. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
   /**
    * JUnit creates a new instance for each test, so every test gets its own phone and its own
    * newly opened activity.
    */
   final Phone phone = new Phone();
   final MainActivity activity = phone.open();

   Notification shown(int id) {
      // The null tag matches the tag Logger posts with, so the lookup returns the one notification
      // for that id, or null once it is cancelled.
      return shadowOf(phone.notificationManager()).getNotification(null, id);
   }

   String started() {
      Intent intent = phone.shadowApp.getNextStartedActivity();
      // Explicit intents are identified by their target package and implicit ones by their action.
      // It assumes an activity was started since the last call.
      return intent.getComponent() != null ? intent.getComponent().getPackageName() : intent.getAction();
   }

   @Test
   public void startShowsTheKeepAliveNotificationAndStopEndsIt() throws Exception {
      // start replies at once. The notification is checked afterwards because step runs the
      // started service before it returns.
      assertEquals(List.of(true), phone.step("start name=Ann"));
      Notification n = shown(4101);
      assertEquals("Ann", n.extras.getString(Notification.EXTRA_TITLE));
      assertEquals("Available for calls", n.extras.getString(Notification.EXTRA_TEXT));
      assertEquals("call_status", n.getChannelId());
      // The mask checks only the ongoing bit, whatever other flags are set.
      assertEquals(Notification.FLAG_ONGOING_EVENT, n.flags & Notification.FLAG_ONGOING_EVENT);
      // A PendingIntent cannot be inspected directly, so the check reads the Intent the shadow
      // saved and compares its class.
      assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
      phone.step("stop");
      // Stopping the service must also remove its foreground notification.
      assertNull(shown(4101));
   }

   @Test
   public void aRestartWithoutIntentOrNameShowsTheDefaultName() throws Exception {
      // A start without a name falls back to the default title.
      phone.step("start");
      assertEquals("Ayooo", shown(4101).extras.getString(Notification.EXTRA_TITLE));
      // A service created with no intent and start id 2 stands for a restart by the system. Its
      // foreground notification must still carry the default title.
      KeepAliveService service = Robolectric.buildService(KeepAliveService.class, null).create().startCommand(0, 2).get();
      assertEquals("Ayooo", shadowOf(service).getLastForegroundNotification().extras.getString(Notification.EXTRA_TITLE));
   }

   @Test
   public void incomingShowsTheCallUntilClearedOrDeclined() throws Exception {
      // Phone turns video=true into a Boolean argument, and that Boolean selects the video text.
      phone.step("incoming caller=Bob video=true");
      Notification n = shown(4102);
      assertEquals("Bob", n.extras.getString(Notification.EXTRA_TITLE));
      assertEquals("Incoming video call", n.extras.getString(Notification.EXTRA_TEXT));
      assertEquals(Notification.CATEGORY_CALL, n.category);
      // The full-screen intent lets the call take over the screen instead of only showing as a
      // notification.
      assertNotNull(n.fullScreenIntent);
      assertEquals(List.of(true), phone.step("clearIncoming"));
      assertNull(shown(4102));
      // With no arguments, the caller defaults to Someone and the call is a voice call.
      phone.step("incoming");
      assertEquals("Someone", shown(4102).extras.getString(Notification.EXTRA_TITLE));
      assertEquals("Incoming voice call", shown(4102).extras.getString(Notification.EXTRA_TEXT));
      // decline fires the notification's first action, the broadcast to DeclineReceiver, after
      // which 4102 must be gone.
      phone.step("decline");
      assertNull(shown(4102));
   }

   @Test
   public void aWakeMessageShowsTheCallOnlyInTheBackground() throws Exception {
      // While MainActivity is in front, a wake message posts nothing.
      phone.step("push type=wake name=Cy video=true");
      assertNull(shown(4102));
      phone.step("home");
      assertFalse(Logger.inForeground);
      // Only messages of type wake show a call; other types are ignored even in the background.
      phone.step("push type=other name=Cy");
      assertNull(shown(4102));
      // Push extras stay strings, and TRUE still gives a voice call, so only the exact text true
      // selects video. A missing name gives Someone.
      phone.step("push type=wake video=TRUE");
      assertEquals("Someone", shown(4102).extras.getString(Notification.EXTRA_TITLE));
      assertEquals("Incoming voice call", shown(4102).extras.getString(Notification.EXTRA_TEXT));
      phone.step("push type=wake name=Cy video=true");
      assertEquals("Incoming video call", shown(4102).extras.getString(Notification.EXTRA_TEXT));
      // The wake lock taken on delivery is released once the message is handled.
      assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
      // open restarts and resumes the activity, which must set the flag again.
      phone.step("open");
      assertTrue(Logger.inForeground);
   }

   @Test
   public void settingsCallsReplyAndOpenTheirScreens() throws Exception {
      // Replies arrive as one-element lists from ReplyResult, so List.of(false) stands for
      // success(false).
      assertEquals(List.of(false), phone.step("isIgnoringBattery"));
      // Once the shadow marks this package as exempt, the same call reads true.
      shadowOf(activity.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(activity.getPackageName(), true);
      assertEquals(List.of(true), phone.step("isIgnoringBattery"));
      // The request screen opens through an implicit intent that matches Phone's Settings filter;
      // started() returns its action.
      assertEquals(List.of(true), phone.step("requestIgnoreBattery"));
      assertEquals("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS", started());
      // Full-screen intents are not allowed on this simulated phone, yet opening their settings
      // still succeeds.
      assertEquals(List.of(false), phone.step("fsiAllowed"));
      assertEquals(List.of(true), phone.step("openFullScreenIntentSettings"));
      assertEquals("android.settings.MANAGE_APP_USE_FULL_SCREEN_INTENT", started());
      // An https URL resolves to the browser that Phone installs, so the reply is true and the
      // started intent carries the URL as its data.
      assertEquals(List.of(true), phone.step("openUrl url=https://example.org"));
      assertEquals("https://example.org", phone.shadowApp.getNextStartedActivity().getDataString());
      assertEquals(List.of("1.0.0"), phone.step("appVersion"));
      // An unknown method gets notImplemented, which step returns as null.
      assertNull(phone.step("noSuchMethod"));
   }

   @Test
   public void openAutostartTriesThisVendorFirstThenTheSettings() throws Exception {
      ShadowPackageManager apps = shadowOf(activity.getPackageManager());
      // Two vendors' autostart screens are installed; only the one named after the manufacturer
      // set below may open.
      ComponentName vivo = new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity");
      ComponentName xiaomi = new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity");
      apps.addActivityIfNotPresent(vivo);
      apps.addActivityIfNotPresent(xiaomi);
      // This manufacturer makes VendorComparator put that vendor's entries first, so its screen
      // wins over the other installed one.
      ShadowBuild.setManufacturer("Xiaomi");
      assertEquals(List.of(true), phone.step("openAutostart"));
      assertEquals("com.miui.securitycenter", started());
      apps.removeActivity(vivo);
      apps.removeActivity(xiaomi);
      // With no vendor screen left, the fallback is the list of battery optimization settings.
      assertEquals(List.of(true), phone.step("openAutostart"));
      assertEquals("android.settings.IGNORE_BATTERY_OPTIMIZATION_SETTINGS", started());
      // Once Settings is removed as well, nothing can open, and the call replies false.
      apps.removeActivity(new ComponentName("com.android.settings", "com.android.settings.Settings"));
      assertEquals(List.of(false), phone.step("openAutostart"));
   }

   @Test
   public void anUnhandledBackKeyReachesTheActivity() throws Exception {
      // The back key passes through the engine first; left unhandled, it reaches the activity's
      // default back handling, which finishes it.
      phone.step("back");
      assertTrue(activity.isFinishing());
   }
}
