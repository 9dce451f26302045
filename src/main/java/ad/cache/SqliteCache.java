/*
 * Persists response bytes in a SQLite table keyed by the request URL string, storing each blob
 * with its insert time and treating rows older than one hour as missing. The constructor derives
 * the table name and creates the table. Each of get, remove and put opens the shared DbHelper
 * database and closes it in a finally block, so every open is paired with a close even when the
 * query throws. A MalformedURLException in any of these operations is printed and reported as a
 * miss, as false, or as a skipped write.
 */
package ad.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.format.DateUtils;

import ad.loading.RequestSpec;
import ad.util.CipherUtil;
import data.db.DbHelper;

import java.net.MalformedURLException;

public class SqliteCache implements Cache {

    /**
     * Shared by all instances; every constructor computes the same name from constant inputs, so
     * reassigning it leaves the value unchanged.
     */
    private static String tableName;

    public SqliteCache() {
        tableName = buildTableName();
        createTable(tableName);
    }

    @Nullable
    @Override
    public byte[] get(@NonNull RequestSpec request) {
        DbHelper helper = DbHelper.getInstance();
        String id = "";
        Cursor cursor = null;

        byte[] data = null;
        try {
            final SQLiteDatabase db = helper.openDatabase();
            id = request.getUrl().toString();

            cursor = db.query(tableName,
                    new String[]{"b", "c"},
                    "_id = ?",
                    new String[]{id},
                    null,
                    null,
                    null);

            if (cursor.moveToFirst()) {
                // Column c holds the insert time in epoch millis; with c = 1,000,000 and now =
                // 4,700,000, 1,000,000 + 3,600,000 is less than now, so the row is deleted and
                // null is returned.
                long cacheCreatedAt = cursor.getLong(cursor.getColumnIndex("c"));

                // entries older than one hour are dropped
                if (cacheCreatedAt + DateUtils.HOUR_IN_MILLIS < System.currentTimeMillis()) {
                    remove(request);
                } else {
                    data = cursor.getBlob(cursor.getColumnIndex("b"));
                }
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            helper.closeDatabase();
        }
        return data;
    }

    @Override
    public boolean remove(@NonNull RequestSpec request) {
        boolean success = false;
        final DbHelper helper = DbHelper.getInstance();
        try {
            final SQLiteDatabase db = helper.openDatabase();
            String id = request.getUrl().toString();

            int affected = db.delete(tableName, "_id = ?", new String[]{id});
            success = affected > 0;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } finally {
            helper.closeDatabase();
        }
        return success;
    }

    @Override
    public void put(@NonNull RequestSpec request, @NonNull byte[] data) {
        final DbHelper helper = DbHelper.getInstance();
        try {

            final SQLiteDatabase db = helper.openDatabase();
            String id = request.getUrl().toString();
            // CONFLICT_REPLACE overwrites an existing row for the same URL, which also resets its
            // timestamp in c and so restarts the one-hour window.
            db.insertWithOnConflict(tableName, null, buildValues(id, data), SQLiteDatabase.CONFLICT_REPLACE);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } finally {
            helper.closeDatabase();
        }
    }

    private void createTable(String tableName) {
        final DbHelper helper = DbHelper.getInstance();

        // IF NOT EXISTS lets this statement run on every construction without failing once the
        // table exists.
        final String SQL = "CREATE TABLE IF NOT EXISTS " +
                tableName + " (_id TEXT PRIMARY KEY , b BLOB , c INTEGER)";
        try {
            final SQLiteDatabase db = helper.openDatabase();
            db.execSQL(SQL);
        } finally {
            helper.closeDatabase();
        }
    }

    private String buildTableName() {
        // Prefixing a letter keeps the name a valid identifier even when the hex digest starts
        // with a digit, giving 33 characters; the fallback string is used only if MD5 is
        // unavailable.
        return 'a' + CipherUtil.md5(SqliteCache.class.getCanonicalName(), "lDQMC7i16FyTu2eiAG");
    }

    private ContentValues buildValues(String id, byte[] data) {
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("b", data);
        values.put("c", System.currentTimeMillis());

        return values;
    }
}
