/*
 * Keeps the event queue in one SQLite table reached through the shared DbHelper, and each method
 * opens the database, runs its statement and closes it in a finally block. Column _id is the row
 * key, b holds the URL, c the method, d the attempt count, e the last-touched time in millis and f
 * the body. getNext returns the row with the smallest e, so an event whose timestamp is refreshed
 * after a failure moves behind those that have waited longer. The constructor must run before any
 * other call, since it sets the static table name and creates the table.
 */
package app.statistics.queue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import app.ads.HttpMethod;
import app.ads.Logger;
import data.db.DbHelper;
import ad.util.CipherUtil;

public class SqliteEventStorage implements EventStorage {

    /**
     * Static, so it is shared by all instances and set again by each constructor.
     */
    private static String tableName;

    SqliteEventStorage(@NonNull Context ctx) {
        DbHelper.init(ctx);
        tableName = buildTableName();
        createTable(tableName);
    }

    /**
     * Lets updateTimestamp and incrementAttempts return early for an id that is no longer stored.
     */
    private StatisticsEvent getById(int id) {

        DbHelper dbHelper = DbHelper.getInstance();
        Cursor cursor = null;

        try {
            SQLiteDatabase db = dbHelper.openDatabase();
            cursor = db.query(tableName, null, "_id = ?",
                    new String[]{"" + id}, null, null, null);

            if (!cursor.moveToFirst()) {
                return null;
            }
            return fromCursor(cursor);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            dbHelper.closeDatabase();
        }
    }

    @Override
    @Nullable
    public StatisticsEvent getNext() {

        DbHelper dbHelper = DbHelper.getInstance();
        Cursor cursor = null;

        try {
            SQLiteDatabase db = dbHelper.openDatabase();
            // Oldest e first; rows with equal timestamps come back in no defined order.
            cursor = db.query(tableName, null, null, null, null, null, "e ASC");
            if (!cursor.moveToFirst()) {
                return null;
            }
            return fromCursor(cursor);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            dbHelper.closeDatabase();
        }
    }

    @Override
    public void updateTimestamp(int id) {

        StatisticsEvent event = getById(id);
        if (event == null) {
            return;
        }

        DbHelper dbHelper = DbHelper.getInstance();

        try {
            ContentValues values = new ContentValues();
            // Setting e to now puts this event behind every row with an older timestamp in
            // getNext's order.
            values.put("e", System.currentTimeMillis());
            SQLiteDatabase db = dbHelper.openDatabase();
            db.update(tableName, values, "_id = ?", new String[]{id + ""});
        } finally {
            dbHelper.closeDatabase();
        }
    }

    @Override
    public boolean remove(int id) {
        DbHelper dbHelper = DbHelper.getInstance();
        try {
            SQLiteDatabase db = dbHelper.openDatabase();
            // delete returns the number of rows removed, so an id that is not stored gives false.
            return (db.delete(tableName, "_id = ?", new String[]{id + ""}) > 0);
        } finally {
            dbHelper.closeDatabase();
        }
    }

    private String buildTableName() {
        String base = SqliteEventStorage.class.getCanonicalName();
        // The leading "F" makes the name start with a letter, as an unquoted SQL identifier must.
        return "F" + CipherUtil.md5(base, "lDQMC7i14FyTu2eiAG");
    }

    private ContentValues toContentValues(StatisticsEvent event) {
        ContentValues cv = new ContentValues();

        // No _id is put, so SQLite assigns a new rowid and the event's own id is not stored.
        cv.put("b", event.getUrl().toString());
        cv.put("c", event.getMethod());
        cv.put("d", event.getAttempts());
        cv.put("f", event.getBody());
        // A new row gets the current time, which places it after events already waiting.
        cv.put("e", System.currentTimeMillis());
        return cv;
    }

    @Override
    public void incrementAttempts(int id) {
        StatisticsEvent event = getById(id);
        if (event == null) {
            return;
        }
        DbHelper dbHelper = DbHelper.getInstance();
        try {
            ContentValues values = new ContentValues();
            // The new count comes from the row read by getById, so an event with 2 attempts is
            // written back with 3.
            values.put("d", (event.getAttempts() + 1));
            SQLiteDatabase db = dbHelper.openDatabase();
            db.update(tableName, values, "_id = ?", new String[]{id + ""});
        } finally {
            dbHelper.closeDatabase();
        }
    }

    @Override
    public void add(@NonNull StatisticsEvent event) {
        DbHelper dbHelper = DbHelper.getInstance();
        try {
            SQLiteDatabase db = dbHelper.openDatabase();
            db.insertWithOnConflict(tableName, null,
                    toContentValues(event),
                    SQLiteDatabase.CONFLICT_REPLACE);
        } finally {
            dbHelper.closeDatabase();
        }
    }

    private StatisticsEvent fromCursor(Cursor cursor) {
        String  url      = cursor.getString(cursor.getColumnIndex("b"));
        String  method   = cursor.getString(cursor.getColumnIndex("c"));
        int     attempts = cursor.getInt(cursor.getColumnIndex("d"));
        int     id       = cursor.getInt(cursor.getColumnIndex("_id"));
        byte[] body = cursor.getBlob(cursor.getColumnIndex("f"));
        return new StatisticsEvent(url, HttpMethod.validateMethod(method), body, attempts, id);
    }

    private void createTable(String tableName) {

        DbHelper dbHelper = DbHelper.getInstance();
        String sql = "CREATE TABLE IF NOT EXISTS " + tableName + " (" +
                "_id " + "INTEGER PRIMARY KEY " + ", " +
                "b " + "TEXT" + " , " +
                "c " + "TEXT" + " , " +
                "d " + "INTEGER" + " , " +
                "f " + "BLOB" + " , " +
                "e " + "INTEGER"
                + ")";

        try {
            SQLiteDatabase db = dbHelper.openDatabase();
            db.execSQL(sql);
            // CREATE TABLE IF NOT EXISTS leaves an existing table without column f unchanged, so
            // the column is added here.
            if (!hasColumn(db, "f")) {
                addBlobColumn(db);
            }
        } finally {
            dbHelper.closeDatabase();
        }
    }

    private void addBlobColumn(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN f BLOB;");
    }

    private boolean hasColumn(SQLiteDatabase db, String columnName) {
        Cursor cursor = null;
        try {
            try {
                // LIMIT 0 returns no rows, but the cursor still carries the column names, which is
                // all getColumnIndex needs.
                cursor = db.rawQuery("SELECT * FROM " + tableName + " LIMIT 0", null);
                int index = cursor.getColumnIndex(columnName);
                return index != -1;
            } catch (Exception e) {
                Logger.logThrowable(e);
                // A failed query is treated as the column being absent, which makes createTable
                // run the ALTER statement.
                return false;
            }
        } finally {
            if (null != cursor) cursor.close();
        }
    }
}
