/*
 * Stores alarms in one SQLite table and serves it as a content provider with two URI forms. The
 * whole collection is accepted by query and insert, and a single row addressed by numeric id is
 * accepted by query, update and delete. DatabaseHelper creates the table on first open. Each write
 * notifies observers of the single-row URI it affected, and each query's cursor registers for
 * changes on the URI it was asked for.
 */
package cn.dradaria.deskclock;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The alarms table: one column for each field of Alarm. Serves content://cn.dradaria.deskclock/alarm
 * and /alarm/ID.
 */
public class AlarmProvider extends ContentProvider {
    private static final String TABLE = "alarms";

    /**
     * These are the codes sURLMatcher returns. The "#" in the second pattern matches only a
     * numeric segment, so a path like alarm/abc matches nothing and falls to the error branches.
     */
    private static final int ALARMS = 1;
    private static final int ALARMS_ID = 2;
    private static final UriMatcher sURLMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        sURLMatcher.addURI("cn.dradaria.deskclock", "alarm", ALARMS);
        sURLMatcher.addURI("cn.dradaria.deskclock", "alarm/#", ALARMS_ID);
    }

    private SQLiteOpenHelper mOpenHelper;

    private static class DatabaseHelper extends SQLiteOpenHelper {
        private static final String DATABASE_NAME = "alarms.db";
        /**
         * onCreate runs only when the database file does not exist yet. While onUpgrade is empty,
         * column changes here do not reach databases that are already installed.
         */
        private static final int DATABASE_VERSION = 1;

        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The columns follow Alarm.Columns. Flags are stored as INTEGER 0 or 1, and the alert
            // URI and the label are stored as TEXT.
            db.execSQL("CREATE TABLE " + TABLE + " ("
                    + Alarm.Columns._ID + " INTEGER PRIMARY KEY,"
                    + Alarm.Columns.HOUR + " INTEGER, "
                    + Alarm.Columns.MINUTES + " INTEGER, "
                    + Alarm.Columns.DAYS_OF_WEEK + " INTEGER, "
                    + Alarm.Columns.ENABLED + " INTEGER, "
                    + Alarm.Columns.IS_SNOOZE + " INTEGER, "
                    + Alarm.Columns.SNOOZE_TIME + " INTEGER, "
                    + Alarm.Columns.SNOOZE_MAX_COUNT + " INTEGER, "
                    + Alarm.Columns.SNOOZE_COUNT + " INTEGER, "
                    + Alarm.Columns.CANCEL_COUNT + " INTEGER, "
                    + Alarm.Columns.SILENT + " INTEGER, "
                    + Alarm.Columns.VIBRATE + " INTEGER, "
                    + Alarm.Columns.ALERT + " TEXT, "
                    + Alarm.Columns.MESSAGE + " TEXT, "
                    + Alarm.Columns.VOLUME + " INTEGER);");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    @Override
    public boolean onCreate() {
        mOpenHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri url, String[] projection, String where, String[] whereArgs, String sort) {
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        Cursor ret;
        switch (sURLMatcher.match(url)) {
            case ALARMS:
                ret = db.query(TABLE, projection, where, whereArgs, null, null, sort);
                break;
            case ALARMS_ID:
                // The id comes from the last path segment and is bound as an argument; the
                // caller's where and whereArgs are not used on this path.
                ret = db.query(TABLE, projection, Alarm.Columns._ID + "=?",
                        new String[] { url.getLastPathSegment() }, null, null, sort);
                break;
            default:
                throw new IllegalArgumentException("Unknown URL " + url);
        }
        // Lets observers of the returned cursor hear notifyChange calls on this URI, such as those
        // from update and delete.
        ret.setNotificationUri(getContext().getContentResolver(), url);
        return ret;
    }

    @Override
    public String getType(Uri url) {
        switch (sURLMatcher.match(url)) {
            case ALARMS:
                return "vnd.android.cursor.dir/alarms";
            case ALARMS_ID:
                return "vnd.android.cursor.item/alarms";
            default:
                throw new IllegalArgumentException("Unknown URL");
        }
    }

    @Override
    public Uri insert(Uri url, ContentValues values) {
        if (sURLMatcher.match(url) != ALARMS) {
            throw new IllegalArgumentException("Cannot insert into URL: " + url);
        }
        // Alarm.Columns.MESSAGE is the null-column hack, which lets an empty ContentValues still
        // insert a row with that column NULL.
        long rowId = mOpenHelper.getWritableDatabase().insert(TABLE, Alarm.Columns.MESSAGE, values);
        Uri newUrl = ContentUris.withAppendedId(Alarm.Columns.CONTENT_URI, rowId);
        // Observers are told about the new row's URI rather than the collection URI that was
        // passed in.
        getContext().getContentResolver().notifyChange(newUrl, null);
        return newUrl;
    }

    @Override
    public int update(Uri url, ContentValues values, String where, String[] whereArgs) {
        if (sURLMatcher.match(url) != ALARMS_ID) {
            // Only single rows can be updated. A wrong URI throws UnsupportedOperationException
            // here, while insert and delete throw IllegalArgumentException.
            throw new UnsupportedOperationException("Cannot update URL: " + url);
        }
        int count = mOpenHelper.getWritableDatabase().update(TABLE, values,
                Alarm.Columns._ID + "=?", new String[] { url.getLastPathSegment() });
        // Notifies even when no row matched and count is 0.
        getContext().getContentResolver().notifyChange(url, null);
        return count;
    }

    @Override
    public int delete(Uri url, String where, String[] whereArgs) {
        if (sURLMatcher.match(url) != ALARMS_ID) {
            throw new IllegalArgumentException("Cannot delete from URL: " + url);
        }
        // As in update, where and whereArgs are ignored. count is 0 for an unknown id.
        int count = mOpenHelper.getWritableDatabase().delete(TABLE, Alarm.Columns._ID + "=?",
                new String[] { url.getLastPathSegment() });
        getContext().getContentResolver().notifyChange(url, null);
        return count;
    }
}
