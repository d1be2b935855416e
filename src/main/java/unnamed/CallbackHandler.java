/*
 * One class plays several unrelated callback roles, chosen by classId, and field holds the object
 * each role acts on. onComplete turns a finished task into a result callback, dispatches an
 * intent, completes a channel source or cancels a scheduled future. execute runs one of two
 * database jobs inside a transaction. upload posts a gzip-compressed JSON batch over HTTP and maps
 * the reply into an UploadResponse. onMethodCall answers named platform method calls against a
 * MainActivity, while onMessage and onFrame forward key-event replies and video frames. A classId
 * paired with the wrong field type fails with ClassCastException at the first cast.
 */
package unnamed;

import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.util.Base64;
import android.util.Log;

import com.galvetra.callapp.KeepAliveService;
import com.galvetra.callapp.MainActivity;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import kotlin.Result;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;
import org.webrtc.VideoSource;

public final class CallbackHandler implements TaskCallback, ResultListener, MethodHandler, MessageListener, VideoSink {
   // Selects which of the callback behaviours below this instance provides.
   public final int classId;
   /**
    * Holds the object each behaviour casts and acts on. Its expected type depends on the method
    * called and, for onComplete and execute, on classId; for example, classId 1 in onComplete
    * needs a ContinuationCallback.
    */
   public final Object field;

   public CallbackHandler(int classId, Object field) {
      this.classId = classId;
      this.field = field;
   }

   @Override
   public void onComplete(Task task) {
      // Any classId other than 1, 8 or 9 reaches the default branch, so field must then be a
      // ScheduledFuture.
      switch (this.classId) {
         case 1: {
            ContinuationCallback callback = (ContinuationCallback) this.field;
            if (task.isSuccessful()) {
               // On success the task's result is boxed as a successful Result before it is passed
               // to the callback.
               callback.invoke(Result.box_impl(Result.constructor_impl(task.getResult())));
            } else {
               Exception exception = task.getException();
               // A failed task that carries no exception still reports failure, wrapped as
               // "Unknown error", so the callback always receives a result.
               Exception failure = exception == null ? new Exception("Unknown error") : exception;
               callback.invoke(Result.box_impl(Result.constructor_impl(new Result.Failure(failure))));
            }
            return;
         }
         case 8:
            IntentHandler.handleIntent((Intent) this.field);
            return;
         case 9:
            ((ChannelHolder) this.field).source.complete(null);
            return;
         // cancel(false) stops the future if it has not started yet, but lets a run that is
         // already in progress finish.
         default:
            ((ScheduledFuture) this.field).cancel(false);
            return;
      }
   }

   @Override
   public Object execute() {
      // classId 6 clears dropped-event records. Every other classId treats field as an
      // UploadRequest and uploads the stored contexts again.
      switch (this.classId) {
         case 6: {
            EventStore store = ((StoreHolder) this.field).store;
            SQLiteDatabase database = store.getDatabase();
            // Both statements share one transaction: endTransaction in the finally block rolls
            // both back if either one throws before setTransactionSuccessful.
            database.beginTransaction();
            try {
               database.compileStatement("DELETE FROM log_event_dropped").execute();
               // The current time from store.clock is joined straight into the SQL text as the
               // last metrics upload timestamp.
               database.compileStatement("UPDATE global_log_event_state SET last_metrics_upload_ms=" + store.clock.getTime())
                     .execute();
               database.setTransactionSuccessful();
            } finally {
               database.endTransaction();
            }
            return null;
         }
         default: {
            UploadRequest request = (UploadRequest) this.field;
            SQLiteDatabase database = ((EventStore) request.target).getDatabase();
            database.beginTransaction();
            ArrayList list;
            try {
               // The join with events keeps only contexts that still have at least one event, and
               // distinct collapses a context with many events into one row.
               Cursor cursor = database.rawQuery("SELECT distinct t._id, t.backend_name, t.priority, t.extras FROM transport_contexts AS t, events AS e WHERE e.context_id = t._id",
                     new String[0]);
               try {
                  list = new ArrayList<>();
                  while (cursor.moveToNext()) {
                     ContextBuilder builder = EventContext.builder();
                     builder.setBackendName(cursor.getString(1));
                     // Column indexes follow the SELECT order: 1 is backend_name, 2 is priority
                     // and 3 is extras.
                     builder.priority = Priorities.fromValue(cursor.getInt(2));
                     String extras = cursor.getString(3);
                     // extras is stored as Base64 text. A null column stays null rather than
                     // becoming an empty array.
                     builder.extras = extras == null ? null : Base64.decode(extras, Base64.DEFAULT);
                     list.add(builder.build());
                  }
               } finally {
                  // The cursor is closed in finally, so an exception while building contexts does
                  // not leave it open.
                  cursor.close();
               }
               database.setTransactionSuccessful();
            } finally {
               database.endTransaction();
            }
            // Uploads begin only after endTransaction, so no upload call runs inside this read
            // transaction.
            int size = list.size();
            int index = 0;
            while (index < size) {
               Object item = list.get(index);
               index++;
               // Each context is passed to request.payload's upload with the fixed arguments 1 and
               // false.
               EventContext context = (EventContext) item;
               ((ContextBuilder) request.payload).upload(context, 1, false);
            }
            return null;
         }
      }
   }

   /**
    * Returns the status code, an optional redirect URL, a wait time in milliseconds and an NID
    * cookie value. Connection and encoding failures become synthetic 500 and 400 responses rather
    * than exceptions, while a failure while reading the response still throws IOException.
    */
   public UploadResponse upload(UploadRequest request) throws IOException {
      BackendConfig config = (BackendConfig) this.field;
      URL url = (URL) request.target;
      String tag = AppUtils.tagFor("CctTransportBackend");
      if (Log.isLoggable(tag, Log.INFO)) {
         Log.i(tag, String.format("Making request to: %s", url));
      }
      HttpURLConnection connection = (HttpURLConnection) url.openConnection();
      // The connect timeout is fixed at 30000 ms (30 s); the read timeout comes from config.
      connection.setConnectTimeout(30000);
      connection.setReadTimeout(config.readTimeout);
      connection.setDoOutput(true);
      // Redirects are not followed automatically, so 301, 302 and 307 reach the check further down
      // and are handed back to the caller with their Location.
      connection.setInstanceFollowRedirects(false);
      connection.setRequestMethod("POST");
      connection.setRequestProperty("User-Agent", "datatransport/5.0.0 android/");
      // The request body is gzip-compressed JSON. Accept-Encoding invites a compressed reply,
      // which the response branch below decompresses.
      connection.setRequestProperty("Content-Encoding", "gzip");
      connection.setRequestProperty("Content-Type", "application/json");
      connection.setRequestProperty("Accept-Encoding", "gzip");
      String cookie = request.cookie;
      if (cookie != null) {
         // The stored cookie value is sent back as NID=value, the same form that is parsed out of
         // Set-Cookie further down.
         connection.setRequestProperty("Cookie", "NID=".concat(cookie));
      }
      String apiKey = request.apiKey;
      if (apiKey != null) {
         connection.setRequestProperty("X-Goog-Api-Key", apiKey);
      }

      // Closing the GZIPOutputStream at the end of this block writes the gzip trailer. That must
      // happen before getResponseCode, which completes the request.
      try (OutputStream outputStream = connection.getOutputStream();
           GZIPOutputStream stream = new GZIPOutputStream(outputStream)) {
         DataEncoder encoder = config.encoder;
         LogBatch body = (LogBatch) request.payload;
         BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(stream));
         EncoderConfig encoderConfig = encoder.config;
         JsonValueWriter jsonWriter = new JsonValueWriter(writer, encoderConfig.objectEncoders, encoderConfig.valueEncoders,
               encoderConfig.fallbackEncoder, encoderConfig.ignoreNulls);
         jsonWriter.add(body);
         jsonWriter.finish();
         // Flushing the BufferedWriter pushes the buffered JSON into the gzip stream before the
         // stream is closed; without it the tail of the body could be lost.
         jsonWriter.writer.flush();
      } catch (ConnectException | UnknownHostException e) {
         AppUtils.logError("CctTransportBackend", "Couldn't open connection, returning with 500", e);
         return new UploadResponse(500, null, 0L, null);
      } catch (EncodingException | IOException e) {
         AppUtils.logError("CctTransportBackend", "Couldn't encode request, returning with 400", e);
         return new UploadResponse(400, null, 0L, null);
      }

      int responseCode = connection.getResponseCode();
      String statusTag = AppUtils.tagFor("CctTransportBackend");
      if (Log.isLoggable(statusTag, Log.INFO)) {
         Log.i(statusTag, String.format("Status Code: %d", responseCode));
      }
      AppUtils.logDebug("CctTransportBackend", "Content-Type: %s", connection.getHeaderField("Content-Type"));
      AppUtils.logDebug("CctTransportBackend", "Content-Encoding: %s",
            connection.getHeaderField("Content-Encoding"));
      // Any code other than 200 or the three redirect codes returns just the code, with zero wait
      // and no cookie.
      if (responseCode != 302 && responseCode != 301 && responseCode != 307) {
         if (responseCode != 200) {
            return new UploadResponse(responseCode, null, 0L, null);
         }
         try (InputStream inputStream = connection.getInputStream();
              InputStream stream = "gzip".equals(connection.getHeaderField("Content-Encoding"))
                    ? new GZIPInputStream(inputStream)
                    : inputStream) {
            InputStreamReader reader = new InputStreamReader(stream);
            // Only waitMillis is kept from the parsed LogResponse.
            long waitMillis = LogResponse.parse(new BufferedReader(reader)).waitMillis;
            // Picks the NID value out of the Set-Cookie header, if there is one.
            String nid = null;
            String headerField = connection.getHeaderField("Set-Cookie");
            if (headerField != null) {
               // For example, "NID=abc; Path=/" splits into "NID=abc" and " Path=/". The first
               // part, trimmed and split at its first '=', gives NID and abc, so nid becomes
               // "abc".
               for (String part : headerField.split(";")) {
                  // A limit of 2 keeps any further '=' in the value, so "NID=a=b" yields "a=b".
                  String[] pair = part.trim().split("=", 2);
                  if (pair.length == 2 && pair[0].equals("NID")) {
                     nid = pair[1];
                     break;
                  }
               }
            }
            return new UploadResponse(responseCode, null, waitMillis, nid);
         }
      }
      // A redirect response carries its Location header as a URL, with zero wait and no cookie.
      String location = connection.getHeaderField("Location");
      URL redirect = new URL(location);
      return new UploadResponse(responseCode, redirect, 0L, null);
   }

   @Override
   public void onFrame(VideoFrame frame) {
      // Each frame is forwarded unchanged to the VideoSource held in field.
      VideoSource.onFrameCaptured((VideoSource) this.field, frame);
   }

   @Override
   public void onMethodCall(MethodCall call, ResultSink result) throws PackageManager.NameNotFoundException {
      // field must be a MainActivity. Each recognised method answers once through result, and
      // unrecognised names fall through to notImplemented.
      MainActivity activity = (MainActivity) this.field;
      String method = call.method;
      boolean success = true;
      // Switching on hashCode picks a case quickly. Each case repeats equals because different
      // strings can share a hash, and a mismatch breaks out to notImplemented.
      switch (method.hashCode()) {
         case -1263203643: {
            if (!method.equals("openUrl")) {
               break;
            }
            try {
               activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse((String) call.argument("url")))
                     .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } catch (Exception e) {
               success = false;
            }
            result.success(success);
            return;
         }
         case -1203572532: {
            if (!method.equals("fsiAllowed")) {
               break;
            }
            // Below API level 34 there is no canUseFullScreenIntent check, so the answer stays
            // true.
            if (Build.VERSION.SDK_INT >= 34) {
               success = ((NotificationManager) activity.getSystemService("notification")).canUseFullScreenIntent();
            }
            result.success(success);
            return;
         }
         case -645433965: {
            if (!method.equals("clearIncoming")) {
               break;
            }
            try {
               // Cancels the notification with a null tag and id 4102. A SecurityException is
               // swallowed, and the call still reports true.
               new NotificationHelper(activity).notificationManager.cancel(null, 4102);
            } catch (SecurityException e) {
            }
            result.success(Boolean.TRUE);
            return;
         }
         case -190081652: {
            if (!method.equals("requestIgnoreBattery")) {
               break;
            }
            try {
               activity.startActivity(new Intent("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS",
                     Uri.parse("package:" + activity.getPackageName())));
            } catch (Exception e) {
               success = false;
            }
            result.success(success);
            return;
         }
         case 3540994: {
            if (!method.equals("stop")) {
               break;
            }
            activity.stopService(new Intent(activity, KeepAliveService.class));
            result.success(Boolean.TRUE);
            return;
         }
         case 92796966: {
            if (!method.equals("incoming")) {
               break;
            }
            String caller = (String) call.argument("caller");
            // A missing caller is shown as "Someone", and a missing video flag counts as false.
            String callerName = caller == null ? "Someone" : caller;
            Boolean video = (Boolean) call.argument("video");
            Logger.showIncomingCall(activity, callerName, video != null && video);
            result.success(Boolean.TRUE);
            return;
         }
         case 109757538: {
            if (!method.equals("start")) {
               break;
            }
            String name = (String) call.argument("name");
            // A missing name defaults to "Ayooo" and is passed to the service as the "name" extra.
            String serviceName = name == null ? "Ayooo" : name;
            Intent intent = new Intent(activity, KeepAliveService.class).putExtra("name", serviceName);
            // On API 26 and above the service is started through
            // ServiceStarter.startForegroundService; older releases use a plain startService.
            if (Build.VERSION.SDK_INT >= 26) {
               ServiceStarter.startForegroundService(activity, intent);
            } else {
               activity.startService(intent);
            }
            result.success(Boolean.TRUE);
            return;
         }
         case 214280820: {
            if (!method.equals("isIgnoringBattery")) {
               break;
            }
            // Answers whether the power manager exempts this package from battery optimizations.
            result.success(((PowerManager) activity.getSystemService("power")).isIgnoringBatteryOptimizations(activity.getPackageName()));
            return;
         }
         case 536961028: {
            if (!method.equals("openFullScreenIntentSettings")) {
               break;
            }
            try {
               activity.startActivity(new Intent("android.settings.MANAGE_APP_USE_FULL_SCREEN_INTENT",
                     Uri.parse("package:" + activity.getPackageName())));
            } catch (Exception e) {
               success = false;
            }
            result.success(success);
            return;
         }
         case 1484112759: {
            if (!method.equals("appVersion")) {
               break;
            }
            // A NameNotFoundException from getPackageInfo is not caught here. It propagates out of
            // onMethodCall as declared, and no answer is sent through result.
            String versionName = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
            result.success(versionName);
            return;
         }
         case 1508018409: {
            if (!method.equals("openAutostart")) {
               break;
            }
            // Each entry pairs a device-maker name (first) with a list of package and
            // activity-class pairs (second) that are tried in order.
            ActivityIntentTarget[] vendors = new ActivityIntentTarget[9];
            List vivoTargets = ArrayUtil.asList(new ActivityIntentTarget[]{new ActivityIntentTarget("com.vivo.permissionmanager",
                  "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"),
                  new ActivityIntentTarget("com.vivo.permissionmanager",
                  "com.vivo.permissionmanager.activity.PurviewTabActivity"),
                  new ActivityIntentTarget("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.BgStartUpManagerActivity"),
                  new ActivityIntentTarget("com.iqoo.secure", "com.iqoo.secure.safeguard.PurviewTabActivity"),
                  new ActivityIntentTarget("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity")});
            vendors[0] = new ActivityIntentTarget("vivo", vivoTargets);
            List iqooTargets = ArrayUtil.asList(new ActivityIntentTarget[]{new ActivityIntentTarget("com.iqoo.secure",
                  "com.iqoo.secure.ui.phoneoptimize.BgStartUpManagerActivity"),
                  new ActivityIntentTarget("com.vivo.permissionmanager",
                  "com.vivo.permissionmanager.activity.BgStartUpManagerActivity")});
            vendors[1] = new ActivityIntentTarget("iqoo", iqooTargets);
            List oppoTargets = ArrayUtil.asList(new ActivityIntentTarget[]{new ActivityIntentTarget("com.coloros.safecenter",
                  "com.coloros.safecenter.permission.startup.StartupAppListActivity"),
                  new ActivityIntentTarget("com.coloros.safecenter",
                  "com.coloros.safecenter.permission.startup.StartupProfileListActivity"),
                  new ActivityIntentTarget("com.oppo.safe", "com.oppo.safe.permission.startup.StartupAppListActivity")});
            vendors[2] = new ActivityIntentTarget("oppo", oppoTargets);
            List realmeTargets = ArrayUtil.asList(new ActivityIntentTarget[]{new ActivityIntentTarget("com.coloros.safecenter",
                  "com.coloros.safecenter.permission.startup.StartupAppListActivity"),
                  new ActivityIntentTarget("com.oppo.safe", "com.oppo.safe.permission.startup.StartupAppListActivity")});
            ActivityIntentTarget realme = new ActivityIntentTarget("realme", realmeTargets);
            List oneplusTargets = ListUtil.singletonList(new ActivityIntentTarget("com.oneplus.security",
                  "com.oneplus.security.chainlaunch.view.ChainLaunchAppListActivity"));
            ActivityIntentTarget oneplus = new ActivityIntentTarget("oneplus", oneplusTargets);
            List huaweiTargets = ArrayUtil.asList(new ActivityIntentTarget[]{new ActivityIntentTarget("com.huawei.systemmanager",
                  "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"),
                  new ActivityIntentTarget("com.huawei.systemmanager",
                  "com.huawei.systemmanager.appcontrol.activity.StartupAppControlActivity")});
            ActivityIntentTarget huawei = new ActivityIntentTarget("huawei", huaweiTargets);
            List honorTargets = ListUtil.singletonList(new ActivityIntentTarget("com.huawei.systemmanager",
                  "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"));
            ActivityIntentTarget honor = new ActivityIntentTarget("honor", honorTargets);
            List xiaomiTargets = ListUtil.singletonList(new ActivityIntentTarget("com.miui.securitycenter",
                  "com.miui.permcenter.autostart.AutoStartManagementActivity"));
            ActivityIntentTarget xiaomi = new ActivityIntentTarget("xiaomi", xiaomiTargets);
            List redmiTargets = ListUtil.singletonList(new ActivityIntentTarget("com.miui.securitycenter",
                  "com.miui.permcenter.autostart.AutoStartManagementActivity"));
            ActivityIntentTarget redmi = new ActivityIntentTarget("redmi", redmiTargets);
            vendors[3] = realme;
            vendors[4] = oneplus;
            vendors[5] = huawei;
            vendors[6] = honor;
            vendors[7] = xiaomi;
            vendors[8] = redmi;
            // With nine entries the sorting branch always runs. The order comes from
            // VendorComparator, so which launchable screen opens first depends on it.
            Collection candidates = ArrayUtil.asList(vendors);
            VendorComparator comparator = new VendorComparator();
            Iterable sorted;
            if (candidates.size() <= 1) {
               sorted = CollectionUtil.toList(candidates);
            } else {
               Object[] items = candidates.toArray(new Object[0]);
               if (items.length > 1) {
                  Arrays.sort(items, comparator);
               }
               sorted = Arrays.asList(items);
            }
            // Opens the first vendor autostart screen that can be launched.
            Object opened = null;
            search:
            for (Object entry : sorted) {
               Iterable targets = (Iterable) ((ActivityIntentTarget) entry).second;
               for (Object target : targets) {
                  ActivityIntentTarget activityTarget = (ActivityIntentTarget) target;
                  String packageName = (String) activityTarget.first;
                  String className = (String) activityTarget.second;
                  try {
                     activity.startActivity(new Intent().setClassName(packageName, className).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                     opened = entry;
                     break search;
                  } catch (Exception e) {
                  }
               }
            }
            // If nothing opened, the code falls back to the battery optimization settings and then
            // to the app details page. false is answered only if both fail.
            if (opened == null) {
               try {
                  activity.startActivity(new Intent("android.settings.IGNORE_BATTERY_OPTIMIZATION_SETTINGS")
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
               } catch (Exception e) {
                  try {
                     activity.startActivity(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS",
                           Uri.parse("package:" + activity.getPackageName())));
                  } catch (Exception e1) {
                     success = false;
                  }
               }
            }
            result.success(success);
            return;
         }
         default:
            break;
      }
      // Reached by unknown method names and by hash matches whose equals check fails.
      result.notImplemented();
   }

   @Override
   public void onMessage(Object message) {
      // field is another CallbackHandler, whose own field is the KeyEventDispatcher that is told
      // the outcome.
      CallbackHandler handler = (CallbackHandler) this.field;
      boolean handled = false;
      // A null message, or one whose "handled" key is missing or not boolean, counts as not
      // handled. The JSON error is logged and onHandled is still called with false.
      if (message != null) {
         try {
            handled = ((JSONObject) message).getBoolean("handled");
         } catch (JSONException e) {
            Log.e("KeyEventChannel", "Unable to unpack JSON message: " + e);
         }
      }
      ((KeyEventDispatcher) handler.field).onHandled(handled);
   }
}
