/*
 * Holds one helper for the whole process, built on the application context, and hands out a single
 * writable database. A counter of open and close calls decides when that database is opened and
 * closed. init must run before getInstance, which throws otherwise. The create and upgrade hooks
 * do nothing at version 1, so callers make their own tables.
 */
package data.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.NonNull;

/**
 * One database for the SDK. Callers create their own tables; every openDatabase is paired with a
 * closeDatabase, and the database closes when the last user is done.
 */
public class DbHelper {

    private static DbHelper instance;

    private final SQLiteOpenHelper openHelper;
    private SQLiteDatabase database;
    /**
     * Counts openDatabase calls that closeDatabase has not yet matched.
     */
    private int openCount = 0;

    private DbHelper(@NonNull Context context) {
        // Uses the application context, so the helper does not hold on to the Activity or Service
        // it was given.
        openHelper = new SQLiteOpenHelper(context.getApplicationContext(), "ads_sdk.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * Only the first call builds the helper, and later contexts are ignored.
     */
    public static synchronized void init(@NonNull Context context) {
        if (instance == null) instance = new DbHelper(context);
    }

    public static synchronized DbHelper getInstance() {
        if (instance == null) {
            throw new IllegalStateException(DbHelper.class.getSimpleName() +
                    " is not initialized, call init(Context ctx) method first.");
        }
        return instance;
    }

    public synchronized SQLiteDatabase openDatabase() {
        // The counter is read before it is incremented, so only the call that moves it from 0 to 1
        // opens the database. Every later caller gets that same instance.
        if (openCount++ == 0) {
            database = openHelper.getWritableDatabase();
        }
        return database;
    }

    public synchronized void closeDatabase() {
        // An extra close with the count at 0 does nothing, so the count never goes negative. Only
        // the call that takes it from 1 to 0 closes the shared database.
        if (openCount > 0 && --openCount == 0) {
            database.close();
        }
    }
}
