/*
 * A SQLite helper at schema version 1. On first open, onCreate creates the context, event,
 * dropped-count and global-state tables, and seeds the state row with the clock's time; onUpgrade
 * does nothing. Events refer to their context through context_id, which is the column the upload
 * query joins on.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Keeps transport contexts and their events until they are uploaded.
 */
public final class EventStore extends SQLiteOpenHelper {
   public interface Clock {
      long getTime();
   }

   /**
    * Read when onCreate runs on first open. Replace it before the first getDatabase call to
    * control the seeded time.
    */
   public Clock clock = System::currentTimeMillis;

   public EventStore(Context context, String name) {
      super(context, name, null, 1);
   }

   public SQLiteDatabase getDatabase() {
      // Opens the database, and on first use creates it; onCreate runs inside this call.
      return getWritableDatabase();
   }

   @Override
   public void onCreate(SQLiteDatabase db) {
      // extras holds Base64 text; for uploads it is the UTF-8 URL the context's events go to.
      db.execSQL("CREATE TABLE transport_contexts (_id INTEGER PRIMARY KEY, backend_name TEXT NOT NULL, priority INTEGER NOT NULL, extras TEXT)");
      // context_id has no FOREIGN KEY clause; the link to transport_contexts exists only in the
      // upload join.
      db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, context_id INTEGER NOT NULL, payload TEXT NOT NULL)");
      db.execSQL("CREATE TABLE log_event_dropped (log_source TEXT, events_dropped_count INTEGER)");
      db.execSQL("CREATE TABLE global_log_event_state (last_metrics_upload_ms INTEGER)");
      // This single row starts at the creation time taken from clock.
      db.execSQL("INSERT INTO global_log_event_state VALUES (?)", new Object[]{this.clock.getTime()});
   }

   @Override
   public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
   }
}
