/*
 * Keeps queued analytics events as JSON text rows in one local SQLite table and hands them out in
 * batches. getInstance builds a single shared instance. Its constructor creates the file and table
 * when they are missing, then opens one writable handle that every later call uses. Callers insert
 * rows, read up to 16 payloads and delete rows by id. SQL failures are swallowed and turned into
 * sentinel results.
 */
package analytics;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.network.NetworkConstants;

import java.util.ArrayList;
import java.util.Objects;

class AnalyticsDatabase extends SQLiteOpenHelper {
    private Context context;
    private SQLiteDatabase database;
    private String databaseName;
    private static AnalyticsDatabase instance;

    /**
     * onCreate is empty, so the table is created here, directly on a new file. An existing file is
     * left as it is, and its table is assumed to exist. This must run before the helper opens the
     * database.
     */
    private void ensureDatabase() {
        if (context.getDatabasePath(databaseName).exists()) {
            int level = NetworkConstants.LOG_LEVEL;
        } else {
            int level = NetworkConstants.LOG_LEVEL;
            database = context.openOrCreateDatabase(databaseName, Context.MODE_PRIVATE, null);
            database.execSQL("CREATE TABLE IF NOT EXISTS rakuten_analytics (_id INTEGER PRIMARY KEY,"
                    + " parameters VARCHAR);");
            database.close();
        }
    }

    private AnalyticsDatabase(Context context, String databaseName) {
        super(context, databaseName, null, 1);
        this.context = context;
        this.databaseName = databaseName;
        ensureDatabase();
        openWritableDatabase();
    }

    private String getStringColumn(Cursor cursor, String columnName) {
        return cursor.getString(cursor.getColumnIndex(columnName));
    }

    /**
     * The first call picks the database name from the staging flag and keeps its context. Later
     * calls return the same instance and ignore their context.
     */
    public static AnalyticsDatabase getInstance(Context context) {
        synchronized (AnalyticsDatabase.class) {
            if (instance == null) {
                String databaseName = AppConfig.environment.useStaging ? "database_analytics_stg" : "database_analytics";
                instance = new AnalyticsDatabase(context, databaseName);
                Objects.toString(instance);
                int level = NetworkConstants.LOG_LEVEL;
            }
        }

        return instance;
    }

    /**
     * On an SQLException, this closes any earlier handle and tries once more. A second failure
     * propagates out of the constructor.
     */
    private void openWritableDatabase() throws SQLException {
        try {
            database = getWritableDatabase();
        } catch (SQLException ex) {
            int level = NetworkConstants.LOG_LEVEL;
            if (database != null) {
                database.close();
            }
            database = getWritableDatabase();
        }
        int level = NetworkConstants.LOG_LEVEL;
    }

    /**
     * Returns the new row id, or 0 when an SQLException escapes the insert. Only inserts lock on
     * the interned string literal; deletes and queries run without it.
     */
    public long insertEvent(String jsonString) {
        long result = 0;
        synchronized ("dblock") {
            ContentValues values = new ContentValues();
            values.put("parameters", jsonString);
            try {
                result = database.insert("rakuten_analytics", null, values);
            } catch (SQLException ex) {
            }
        }
        return result;
    }

    /**
     * A missing id or an SQLException leaves the table unchanged and is not reported.
     */
    public void deleteEvent(int id) {
        try {
            database.delete("rakuten_analytics", "_id=" + id, null);
        } catch (SQLException ex) {
        }
    }

    /**
     * Takes the _id of whichever row the unordered query yields first. A result of -1 means an
     * empty table or a failed query.
     */
    public int getFirstId() {
        int firstId = -1;
        Cursor c;
        try {
            c = database.query("rakuten_analytics", null, null, null, null, null, null);
        } catch (SQLException e) {
            return firstId;
        }
        if (c.moveToFirst()) {
            firstId = Integer.parseInt(getStringColumn(c, "_id"));
        }
        c.close();
        return firstId;
    }

    /**
     * Returns null, not an empty list, both for an empty table and for a failed query.
     */
    public ArrayList<String> getAllEvents() {
        ArrayList<String> recordsList = new ArrayList<>();
        Cursor c;
        try {
            c = database.query("rakuten_analytics", null, null, null, null, null, null);
        } catch (SQLException ex) {
            return null;
        }
        c.getCount();
        int level = NetworkConstants.LOG_LEVEL;
        // At most 16 records are returned per batch
        if (c.getCount() > 16) {
            while (c.moveToNext()) {
                recordsList.add(getStringColumn(c, "parameters"));
                // Positions start at 0, so the batch ends after position 15. With 20 rows stored,
                // 16 payloads are returned and 4 stay for a later call.
                if (c.getPosition() < 15)
                    continue;
                c.close();
                return recordsList;
            }
        } else if (c.getCount() > 0) {
            while (c.moveToNext()) {
                recordsList.add(getStringColumn(c, "parameters"));
            }
            c.close();
            return recordsList;
        }
        c.close();
        return null;
    }

    /**
     * Loads every row just to count them; a failed query reports 0.
     */
    public int getEventCount() {
        Cursor c;
        try {
            c = database.query("rakuten_analytics", null, null, null, null, null, null);
        } catch (SQLException ex) {
            return 0;
        }
        int eventCount = c.getCount();
        c.close();
        return eventCount;
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    }
}
