/*
 * Reads saved user entries from a SQLite database named "userStore", whose table UStore holds
 * username and description text columns. getUsers opens the database itself, reads every row into
 * NamedValue pairs and closes the helper before returning.
 */
package app.listeners;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.model.NamedValue;

import java.util.ArrayList;
import java.util.List;

public class UserStore {

    public final Context context;
    public UserStoreDbHelper helper;
    public SQLiteDatabase database;

    public UserStore(Context context) {
        this.context = context;
    }

    public List<NamedValue> getUsers() {
        List<NamedValue> rows = new ArrayList<>();
        open();

        String[] columns = new String[]{"username", "description"};
        // With no selection or ordering, all rows come back in the order SQLite returns them.
        Cursor cursor = database.query("UStore", columns, null, null, null, null, null);
        // Walking from last to first reverses that order in the result. On an empty table
        // isBeforeFirst is true at once, so an empty list is returned.
        cursor.moveToLast();
        while (!cursor.isBeforeFirst()) {
            NamedValue user = new NamedValue(cursor.getString(cursor.getColumnIndex(columns[0])),
                    cursor.getString(cursor.getColumnIndex(columns[1])));
            rows.add(user);
            cursor.moveToPrevious();
        }

        cursor.close();
        // Closing the helper also closes the database, so database must not be used after getUsers
        // until open runs again.
        helper.close();
        return rows;
    }

    public final void open() {
        helper = new UserStore.UserStoreDbHelper(context);
        database = helper.getWritableDatabase();
    }

    public class UserStoreDbHelper extends SQLiteOpenHelper {
        public UserStoreDbHelper(Context c) {
            super(c, "userStore", null, 1);

        }

        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Upgrades drop the table and all stored users before recreating it empty.
            db.execSQL(" DROP TABLE IF EXISTS UStore");
            db.execSQL(" CREATE TABLE UStore ( username TEXT , description TEXT ); ");

        }

        public void onCreate(SQLiteDatabase db) {
            db.execSQL(" CREATE TABLE UStore ( username TEXT , description TEXT ); ");
        }

    }
}
