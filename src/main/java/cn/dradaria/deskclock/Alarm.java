/*
 * Models one alarm and moves it between three forms: a row of the alarms table read by the Cursor
 * constructor, a Parcel written by writeToParcel and read back by the Parcel constructor, and a
 * fresh default alarm from the no-argument constructor. Columns names the table's columns and
 * fixes the order of ALARM_QUERY_COLUMNS, whose positions the Cursor constructor reads through the
 * *_INDEX constants. DaysOfWeek keeps the repeat days as a seven-bit mask; that mask is what gets
 * stored, parcelled and used to find the next ringing day.
 */
package cn.dradaria.deskclock;

import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.BaseColumns;

import java.util.Calendar;

/**
 * One alarm: a row of the alarms table, passed between screens as the extra "intent.extra.alarm".
 */
public final class Alarm implements Parcelable {

    /**
     * Rebuilds an Alarm through the Parcel constructor, so that constructor must read the fields
     * in exactly the order writeToParcel writes them.
     */
    public static final Parcelable.Creator<Alarm> CREATOR = new Parcelable.Creator<Alarm>() {
        public Alarm createFromParcel(Parcel p) {
            return new Alarm(p);
        }

        public Alarm[] newArray(int size) {
            return new Alarm[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    /**
     * The field order here is the wire format. The Parcel constructor reads the same fifteen
     * values in the same order, and Alarms marshals this output into bytes that AlarmReceiver
     * reads back, so adding or moving a field means changing both sides together.
     */
    public void writeToParcel(Parcel p, int flags) {
        p.writeInt(id);
        // Booleans go out as 0 or 1 ints; the readers test for == 1.
        p.writeInt(enabled ? 1 : 0);
        p.writeInt(hour);
        p.writeInt(minutes);
        p.writeInt(daysOfWeek.getCoded());
        p.writeInt(isSnooze ? 1 : 0);
        p.writeInt(snoozeTime);
        p.writeInt(snoozeMaxCount);
        p.writeInt(snoozeCount);
        p.writeInt(cancelCount);
        p.writeInt(silent ? 1 : 0);
        p.writeInt(vibrate ? 1 : 0);
        // Written with the static Uri helper so that Uri.CREATOR can read it back in the Parcel
        // constructor.
        Uri.writeToParcel(p, alert);
        p.writeString(label);
        p.writeInt(volumeValue);
    }

    public static class Columns implements BaseColumns {
        /**
         * Its authority and path match the two patterns AlarmProvider registers for its URI
         * matcher.
         */
        public static final Uri CONTENT_URI = Uri.parse("content://cn.dradaria.deskclock/alarm");

        public static final String HOUR = "hour";
        public static final String MINUTES = "minutes";
        /** DaysOfWeek.getCoded(): bit 0 Monday ... bit 6 Sunday. */
        public static final String DAYS_OF_WEEK = "daysofweek";
        public static final String ENABLED = "enabled";
        public static final String IS_SNOOZE = "is_snooze";
        /** Minutes a snooze lasts. */
        public static final String SNOOZE_TIME = "snooze_time";
        public static final String SNOOZE_MAX_COUNT = "snooze_max_count";
        public static final String SNOOZE_COUNT = "snooze_count";
        public static final String CANCEL_COUNT = "cancel_count";
        public static final String SILENT = "silent";
        public static final String VIBRATE = "vibrate";
        public static final String ALERT = "alert";
        public static final String MESSAGE = "message";
        public static final String VOLUME = "volume";

        /**
         * Sorts by hour and then by minutes. Hour uses SQLite's default ascending order and
         * minutes is ascending explicitly.
         */
        public static final String DEFAULT_SORT_ORDER = HOUR + ", " + MINUTES + " ASC";

        /**
         * The *_INDEX constants below point at positions in this array, so any reordering or
         * insertion here must move them as well.
         */
        static final String[] ALARM_QUERY_COLUMNS = { _ID, HOUR, MINUTES, DAYS_OF_WEEK, ENABLED,
                IS_SNOOZE, SNOOZE_TIME, SNOOZE_MAX_COUNT, SNOOZE_COUNT, CANCEL_COUNT, SILENT,
                VIBRATE, ALERT, MESSAGE, VOLUME };

        // Indexes into ALARM_QUERY_COLUMNS.
        private static final int ID_INDEX = 0;
        private static final int HOUR_INDEX = 1;
        private static final int MINUTES_INDEX = 2;
        private static final int DAYS_OF_WEEK_INDEX = 3;
        private static final int ENABLED_INDEX = 4;
        private static final int IS_SNOOZE_INDEX = 5;
        private static final int SNOOZE_TIME_INDEX = 6;
        private static final int SNOOZE_MAX_COUNT_INDEX = 7;
        private static final int SNOOZE_COUNT_INDEX = 8;
        private static final int CANCEL_COUNT_INDEX = 9;
        private static final int SILENT_INDEX = 10;
        private static final int VIBRATE_INDEX = 11;
        private static final int ALERT_INDEX = 12;
        private static final int MESSAGE_INDEX = 13;
        private static final int VOLUME_INDEX = 14;
    }

    public int id;
    public boolean enabled;
    public int hour;
    public int minutes;
    public DaysOfWeek daysOfWeek;
    public boolean isSnooze;
    public int snoozeTime;
    public int snoozeMaxCount;
    public int snoozeCount;
    public int cancelCount;
    public boolean silent;
    public boolean vibrate;
    /** Null plays nothing. */
    public Uri alert;
    public String label;
    public int volumeValue;

    /**
     * Reads the row the cursor is on; the cursor must have Columns.ALARM_QUERY_COLUMNS, as
     * Alarms.getAlarmsCursor returns.
     */
    public Alarm(Cursor c) {
        id = c.getInt(Columns.ID_INDEX);
        // Stored flags are 0 or 1, and any other value reads as false.
        enabled = c.getInt(Columns.ENABLED_INDEX) == 1;
        hour = c.getInt(Columns.HOUR_INDEX);
        minutes = c.getInt(Columns.MINUTES_INDEX);
        daysOfWeek = new DaysOfWeek(c.getInt(Columns.DAYS_OF_WEEK_INDEX));
        isSnooze = c.getInt(Columns.IS_SNOOZE_INDEX) == 1;
        snoozeTime = c.getInt(Columns.SNOOZE_TIME_INDEX);
        snoozeMaxCount = c.getInt(Columns.SNOOZE_MAX_COUNT_INDEX);
        snoozeCount = c.getInt(Columns.SNOOZE_COUNT_INDEX);
        cancelCount = c.getInt(Columns.CANCEL_COUNT_INDEX);
        silent = c.getInt(Columns.SILENT_INDEX) == 1;
        vibrate = c.getInt(Columns.VIBRATE_INDEX) == 1;
        String alertString = c.getString(Columns.ALERT_INDEX);
        // A NULL alert column stays null rather than being parsed.
        alert = alertString == null ? null : Uri.parse(alertString);
        label = c.getString(Columns.MESSAGE_INDEX);
        volumeValue = c.getInt(Columns.VOLUME_INDEX);
    }

    public Alarm(Parcel p) {
        id = p.readInt();
        enabled = p.readInt() == 1;
        hour = p.readInt();
        minutes = p.readInt();
        daysOfWeek = new DaysOfWeek(p.readInt());
        isSnooze = p.readInt() == 1;
        snoozeTime = p.readInt();
        snoozeMaxCount = p.readInt();
        snoozeCount = p.readInt();
        cancelCount = p.readInt();
        silent = p.readInt() == 1;
        vibrate = p.readInt() == 1;
        alert = Uri.CREATOR.createFromParcel(p);
        label = p.readString();
        volumeValue = p.readInt();
    }

    /**
     * A new alarm, not stored yet (id -1). Hour and minutes -1 make TimePickerPreference take the
     * current time. Snooze is on, 10 minutes, at most 3 times; the alert is the default alarm.
     */
    public Alarm() {
        // Fields not set here keep Java defaults: enabled is false, silent is false, and
        // snoozeCount and cancelCount are 0.
        id = -1;
        hour = -1;
        minutes = -1;
        daysOfWeek = new DaysOfWeek(0);
        isSnooze = true;
        snoozeTime = 10;
        snoozeMaxCount = 3;
        vibrate = true;
        alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
        label = "";
        // AlarmVolumePreference's default alarm volume.
        volumeValue = 3;
    }

    /**
     * Repeat days as a bit mask: bit 0 is Monday ... bit 6 is Sunday. 0 means a one-time alarm.
     */
    public static final class DaysOfWeek {

        /**
         * Only bits 0 to 6 are read by getBooleanArray and getNextAlarm.
         */
        private int mDays;

        public DaysOfWeek(int days) {
            mDays = days;
        }

        private boolean isSet(int day) {
            // Tests bit day. For example, mDays 0b0010100 (Wednesday bit 2 and Friday bit 4) with
            // day 4 gives true.
            return ((mDays & (1 << day)) > 0);
        }

        /**
         * Sets or clears bit day and leaves the other days as they are.
         */
        public void set(int day, boolean set) {
            if (set) {
                mDays |= (1 << day);
            } else {
                mDays &= ~(1 << day);
            }
        }

        /**
         * Copies the other mask's value, so later changes to dow do not affect this one.
         */
        public void set(DaysOfWeek dow) {
            mDays = dow.mDays;
        }

        public int getCoded() {
            return mDays;
        }

        /**
         * Index 0 is Monday ... 6 is Sunday.
         */
        public boolean[] getBooleanArray() {
            boolean[] ret = new boolean[7];
            for (int i = 0; i < 7; i++) {
                ret[i] = isSet(i);
            }
            return ret;
        }

        public boolean isRepeatSet() {
            return mDays != 0;
        }

        /**
         * Days from c's day to the first repeat day on or after it, or -1 when no day is set.
         */
        public int getNextAlarm(Calendar c) {
            if (mDays == 0) {
                return -1;
            }
            // Calendar.MONDAY (2) is bit 0, Calendar.SUNDAY (1) is bit 6.
            int today = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
            // Walks forward from today, wrapping past Sunday, for up to seven days. For example,
            // on a Wednesday (DAY_OF_WEEK 4, index 2) with only Friday (bit 4) set, index 3 is
            // clear and index 4 is set, giving 2. If today itself is set, the result is 0.
            int dayCount = 0;
            for (; dayCount < 7; dayCount++) {
                if (isSet((today + dayCount) % 7)) {
                    break;
                }
            }
            return dayCount;
        }
    }
}
