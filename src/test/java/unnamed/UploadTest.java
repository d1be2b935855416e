/*
 * Runs the uploader against an HttpServer on a free loopback port and the event store on
 * Robolectric's SQLite. Every request the server gets is gunzipped and logged in received as
 * cookie, API key and body, so tests check both what went over the wire and the parsed
 * UploadResponse. The store tests seed tables directly, run one CallbackHandler job, then read the
 * rows back.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Log uploads against a log service on loopback, and the event store's cleanup and upload runs. */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {
   final List<String> received = new ArrayList<>();
   final BackendConfig config = new BackendConfig(5000, new DataEncoder(new EncoderConfig()));
   final EventStore store = new EventStore(RuntimeEnvironment.getApplication(), null);
   HttpServer server;
   String base;

   /** A log service: /ok answers 200 with a gzip body and a cookie, /moved redirects, other paths fail with 503. */
   @Before
   public void startServer() throws Exception {
      // Port 0 lets the system pick a free port; base is built from the one actually bound.
      server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
      base = "http://127.0.0.1:" + server.getAddress().getPort();
      server.createContext("/", exchange -> {
         // Gunzipping the request body makes a test fail if the batch is not sent gzip-compressed.
         String body = new String(new GZIPInputStream(exchange.getRequestBody()).readAllBytes(), StandardCharsets.UTF_8);
         // A missing header shows as the word null, since getFirst returns null and string
         // concatenation prints it.
         received.add(exchange.getRequestHeaders().getFirst("Cookie") + " " + exchange.getRequestHeaders().getFirst("X-Goog-Api-Key") + " " + body);
         String path = exchange.getRequestURI().getPath();
         // Every path gets the same cookie, Location and gzip headers, so only the status code
         // tells the answers apart.
         exchange.getResponseHeaders().add("Set-Cookie", "NID=abc=1; Path=/");
         exchange.getResponseHeaders().add("Location", base + "/elsewhere");
         exchange.getResponseHeaders().add("Content-Encoding", "gzip");
         exchange.sendResponseHeaders(path.equals("/ok") ? 200 : path.equals("/moved") ? 302 : 503, 0);
         try (OutputStream out = new GZIPOutputStream(exchange.getResponseBody())) {
            // The wait time is sent as a JSON string, which the first test expects to be read as
            // the number 250.
            out.write("{\"nextRequestWaitMillis\": \"250\"}".getBytes(StandardCharsets.UTF_8));
         }
      });
      server.start();
   }

   @After
   public void stopServer() {
      server.stop(0);
   }

   UploadResponse upload(String url, Object... events) throws Exception {
      // Cookie "c" and key "key" reach the server as Cookie: NID=c and the API-key header, as the
      // first test checks.
      return new CallbackHandler(0, config).upload(new UploadRequest(new URL(url), new LogBatch(List.of(events)), "c", "key"));
   }

   @Test
   public void anUploadPostsTheGzipBatchAndReadsTheAnswer() throws Exception {
      UploadResponse response = upload(base + "/ok", "e1", 2, true);
      assertEquals(200, response.code);
      assertEquals(250L, response.waitMillis);
      // From Set-Cookie NID=abc=1; Path=/ only the text between NID= and the semicolon is kept.
      assertEquals("abc=1", response.cookie);
      // The batch is sent as a JSON array under logRequest, keeping each event's type: a string, a
      // number and a boolean.
      assertEquals(List.of("NID=c key {\"logRequest\":[\"e1\",2,true]}"), received);
   }

   @Test
   public void otherAnswersGiveTheirCodeOrRedirect() throws Exception {
      UploadResponse moved = upload(base + "/moved");
      assertEquals(302, moved.code);
      assertEquals(new URL(base + "/elsewhere"), moved.redirect);
      assertEquals(503, upload(base + "/fail").code);
      int closed;
      // Binding and then closing a socket yields a port with nothing listening, so the connection
      // fails and the upload reports 500.
      try (ServerSocket socket = new ServerSocket(0)) {
         closed = socket.getLocalPort();
      }
      assertEquals(500, upload("http://127.0.0.1:" + closed + "/ok").code);
      // A plain Object among the events gives 400.
      assertEquals(400, upload(base + "/ok", new Object()).code);
   }

   long addContext(String url) {
      ContentValues context = new ContentValues();
      context.put("backend_name", "cct");
      context.put("priority", 0);
      context.put("extras", Base64.encodeToString(url.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT));
      return store.getDatabase().insert("transport_contexts", null, context);
   }

   void addEvent(long contextId, String payload) {
      ContentValues event = new ContentValues();
      event.put("context_id", contextId);
      event.put("payload", payload);
      store.getDatabase().insert("events", null, event);
   }

   long count(String sql, String... args) {
      return DatabaseUtils.longForQuery(store.getDatabase(), sql, args);
   }

   @Test
   public void eachContextWithEventsIsUploadedAndClearedOnlyOnSuccess() throws Exception {
      long ok = addContext(base + "/ok");
      addEvent(ok, "a");
      addEvent(ok, "b");
      addEvent(addContext(base + "/fail"), "c");
      addContext(base + "/empty");
      // Uploads every context in one run; the logged null null shows these requests carry no
      // cookie or API key.
      new CallbackHandler(0, new UploadRequest(store, new ContextBuilder(store, config), null, null)).execute();
      // Two requests: /ok and /fail each post once, while the context with no events posts
      // nothing.
      assertEquals(2, received.size());
      assertEquals(true, received.contains("null null {\"logRequest\":[\"a\",\"b\"]}"));
      assertEquals(0, count("SELECT count(*) FROM events WHERE context_id = ?", String.valueOf(ok)));
      // Only c remains: events of a context whose upload failed stay in the table.
      assertEquals(1, count("SELECT count(*) FROM events"));
   }

   @Test
   public void metricsUploadClearsDroppedEventsAndRecordsTheTime() {
      SQLiteDatabase database = store.getDatabase();
      database.execSQL("INSERT INTO log_event_dropped VALUES (?, ?)", new Object[]{"calls", 3});
      // A fixed clock makes the recorded upload time exactly 1234.
      store.clock = () -> 1234L;
      new CallbackHandler(6, new StoreHolder(store)).execute();
      assertEquals(0, count("SELECT count(*) FROM log_event_dropped"));
      assertEquals(1234L, count("SELECT last_metrics_upload_ms FROM global_log_event_state"));
   }
}
