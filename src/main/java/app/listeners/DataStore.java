/*
 * Opens a writable SQLite database named "dataStore" through an inner SQLiteOpenHelper, whose
 * first-open hook creates table DStore with four text columns. open must run before database or
 * helper are read, because both stay null until then.
 */
package app.listeners;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataStore {

    public final Context context;
    public SQLiteDatabase database;
    public DataStoreDbHelper helper;

    public DataStore(Context context) {
        this.context = context;
    }

    public final void open() {
        helper = new DataStoreDbHelper(context);
        database = helper.getWritableDatabase();
    }

    public class DataStoreDbHelper extends SQLiteOpenHelper {
        public DataStoreDbHelper(Context c) {
            super(c, "dataStore", null, 1);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Dropping before recreating discards every stored row on a version bump; the table
            // comes back empty with the same four columns.
            db.execSQL(" DROP TABLE IF EXISTS DStore");
            db.execSQL(" CREATE TABLE DStore ( id_ TEXT  , title TEXT  , visibility TEXT  , lang TEXT  ); ");
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(" CREATE TABLE DStore ( id_ TEXT  , title TEXT  , visibility TEXT  , lang TEXT  ); ");
        }
    }
}
