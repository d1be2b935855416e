/*
 * A builder in two parts. setBackendName chains, priority and extras are assigned directly, and
 * build copies the three fields into an EventContext. upload works through the store and the
 * backend: it reads matching rows from the events table joined to transport_contexts, sends their
 * payloads through the backend, and then deletes exactly the rows it read.
 */
package unnamed;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Builds an EventContext; given a store and a backend, it also uploads a context's stored events.
 */
public final class ContextBuilder {
   public final EventStore store;
   public final BackendConfig backend;
   public String backendName;
   public Priorities priority;
   public byte[] extras;

   public ContextBuilder(EventStore store, BackendConfig backend) {
      this.store = store;
      this.backend = backend;
   }

   public ContextBuilder setBackendName(String backendName) {
      this.backendName = backendName;
      return this;
   }

   public EventContext build() {
      return new EventContext(this.backendName, this.priority, this.extras);
   }

   /**
    * Sends the context's stored events as one LogBatch to the URL its extras hold; they are deleted on 200 and
    * kept otherwise. A context without extras has no URL, so its events stay.
    */
   public void upload(EventContext context, int attempt, boolean force) {
      // This returns before the database is opened, so a context without extras never touches the
      // store.
      if (context.extras == null) {
         return;
      }
      SQLiteDatabase database = this.store.getDatabase();
      ArrayList<String> ids = new ArrayList<>();
      ArrayList<Object> payloads = new ArrayList<>();
      // Rows match on all three columns. priority is compared by ordinal, so HIGHEST is matched as
      // 2, and reordering Priorities would leave stored rows unmatched. extras is compared as
      // Base64 DEFAULT text, which ends in a newline, so rows must be stored with the same
      // encoding.
      try (Cursor cursor = database.rawQuery("SELECT e._id, e.payload FROM events AS e, transport_contexts AS t WHERE e.context_id = t._id"
            + " AND t.backend_name = ? AND t.priority = ? AND t.extras = ?", new String[]{context.backendName,
            String.valueOf(context.priority.ordinal()), Base64.encodeToString(context.extras, Base64.DEFAULT)})) {
         // ids and payloads are filled in step, so index i of both lists is one event. The cursor
         // closes before the network call starts.
         while (cursor.moveToNext()) {
            ids.add(cursor.getString(0));
            payloads.add(cursor.getString(1));
         }
      }
      try {
         // The extras bytes are decoded as UTF-8 into the URL. A malformed URL raises
         // MalformedURLException, which is an IOException, so the events stay.
         URL url = new URL(new String(context.extras, StandardCharsets.UTF_8));
         UploadResponse response = new CallbackHandler(0, this.backend).upload(new UploadRequest(url, new LogBatch(payloads), null, null));
         // Any other status leaves the rows in place. Events stored after the query are not
         // touched, because only the collected ids are deleted.
         if (response.code == 200) {
            for (String id : ids) {
               database.delete("events", "_id = ?", new String[]{id});
            }
         }
      } catch (IOException e) {
         AppUtils.logError("Uploader", "Upload failed, the events are kept", e);
      }
   }
}
