package cn.dradaria.deskclock;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;

import java.util.Calendar;

/**
 * Stores alarms through AlarmProvider and schedules the next one with AlarmManager. Every change
 * reschedules.
 */
public class Alarms {

    /**
     * The broadcast AlarmManager sends when an alarm or a snooze is due. It carries the alarm as
     * ALARM_INTENT_EXTRA: a byte[] made by Parcel.marshall() from Alarm.writeToParcel, since the
     * system cannot read the app's Parcelable inside a PendingIntent.
     */
    public static final String ALARM_ALERT_ACTION = "com.dradaria.deskclock.ALARM_ALERT";

    public static final String ALARM_INTENT_EXTRA = "intent.extra.alarm";

    private static final String PREFERENCES = "AlarmClock";
    private static final String PREF_SNOOZE_ID = "snooze_id";
    private static final String PREF_SNOOZE_TIME = "snooze_time";
    /** Followed by the alarm id: the trigger time the skipped occurrence had. */
    private static final String PREF_CANCEL_TIME = "cancel_time_";

    private static final long DAY_MILLIS = 24L * 60L * 60L * 1000L;

    /**
     * Stores a new alarm and sets alarm.id. Returns the alarm's next trigger time in ms.
     */
    public static long addAlarm(Context context, Alarm alarm) {
        ContentValues values = createContentValues(alarm);
        Uri uri = context.getContentResolver().insert(Alarm.Columns.CONTENT_URI, values);
        alarm.id = (int) ContentUris.parseId(uri);

        setNextAlert(context);
        return calculateAlarm(alarm.hour, alarm.minutes, alarm.daysOfWeek).getTimeInMillis();
    }

    /**
     * Writes every field of a stored alarm; a skipped occurrence is dropped. Returns the alarm's
     * next trigger time in ms.
     */
    public static long setAlarm(Context context, Alarm alarm) {
        ContentValues values = createContentValues(alarm);
        context.getContentResolver().update(
                ContentUris.withAppendedId(Alarm.Columns.CONTENT_URI, alarm.id), values, null, null);
        getPreferences(context).edit().remove(PREF_CANCEL_TIME + alarm.id).apply();

        setNextAlert(context);
        return calculateAlarm(alarm.hour, alarm.minutes, alarm.daysOfWeek).getTimeInMillis();
    }

    /**
     * Removes the alarm, its skip and its snooze. -1 (an alarm never stored) does nothing.
     */
    public static void deleteAlarm(Context context, int alarmId) {
        if (alarmId == -1) {
            return;
        }
        context.getContentResolver().delete(
                ContentUris.withAppendedId(Alarm.Columns.CONTENT_URI, alarmId), null, null);
        getPreferences(context).edit().remove(PREF_CANCEL_TIME + alarmId).apply();
        clearSnooze(context, alarmId);

        setNextAlert(context);
    }

    /**
     * Turns an alarm on or off; turning it off also drops its snooze.
     */
    public static void enableAlarm(Context context, int id, boolean enabled) {
        ContentValues values = new ContentValues(1);
        values.put(Alarm.Columns.ENABLED, enabled ? 1 : 0);
        context.getContentResolver().update(
                ContentUris.withAppendedId(Alarm.Columns.CONTENT_URI, id), values, null, null);
        if (!enabled) {
            clearSnooze(context, id);
        }

        setNextAlert(context);
    }

    /**
     * All alarms, earliest time of day first.
     */
    public static Cursor getAlarmsCursor(ContentResolver contentResolver) {
        return contentResolver.query(Alarm.Columns.CONTENT_URI, Alarm.Columns.ALARM_QUERY_COLUMNS,
                null, null, Alarm.Columns.DEFAULT_SORT_ORDER);
    }

    /**
     * The stored alarm with this id, or null.
     */
    public static Alarm getAlarm(ContentResolver contentResolver, int alarmId) {
        Cursor cursor = contentResolver.query(
                ContentUris.withAppendedId(Alarm.Columns.CONTENT_URI, alarmId),
                Alarm.Columns.ALARM_QUERY_COLUMNS, null, null, null);
        Alarm alarm = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                alarm = new Alarm(cursor);
            }
            cursor.close();
        }
        return alarm;
    }

    /**
     * Makes a repeating alarm skip its first occurrence after time (0 means from now).
     */
    public static void saveCancelAlarm(Context context, int id, long time) {
        Alarm alarm = getAlarm(context.getContentResolver(), id);
        if (alarm == null) {
            return;
        }
        Calendar c = Calendar.getInstance();
        if (time != 0) {
            c.setTimeInMillis(time);
        }
        long skipped = calculateAlarm(c, alarm.hour, alarm.minutes, alarm.daysOfWeek).getTimeInMillis();
        getPreferences(context).edit().putLong(PREF_CANCEL_TIME + id, skipped).apply();
        context.getContentResolver().notifyChange(Alarm.Columns.CONTENT_URI, null);

        setNextAlert(context);
    }

    /**
     * Days that a skip adds to the alarm's next trigger (calculateAlarm), 0 when its next
     * occurrence is not skipped.
     */
    public static int calculateCancelAlarmDays(Context context, int id) {
        Alarm alarm = getAlarm(context.getContentResolver(), id);
        return alarm == null ? 0 : cancelAlarmDays(context, alarm);
    }

    private static int cancelAlarmDays(Context context, Alarm alarm) {
        long skipped = getPreferences(context).getLong(PREF_CANCEL_TIME + alarm.id, 0);
        if (skipped == 0 || !alarm.daysOfWeek.isRepeatSet()) {
            return 0;
        }
        Calendar next = calculateAlarm(alarm.hour, alarm.minutes, alarm.daysOfWeek);
        // Once the skipped occurrence has passed (or the alarm moved), the skip no longer counts.
        if (next.getTimeInMillis() != skipped) {
            return 0;
        }
        next.add(Calendar.DAY_OF_YEAR, 1);
        return 1 + alarm.daysOfWeek.getNextAlarm(next);
    }

    /**
     * Records that the alarm id rings again at time (ms); id -1 clears the snooze.
     */
    public static void saveSnoozeAlert(Context context, int id, long time) {
        SharedPreferences.Editor ed = getPreferences(context).edit();
        if (id == -1) {
            ed.remove(PREF_SNOOZE_ID);
            ed.remove(PREF_SNOOZE_TIME);
        } else {
            ed.putInt(PREF_SNOOZE_ID, id);
            ed.putLong(PREF_SNOOZE_TIME, time);
        }
        ed.apply();

        setNextAlert(context);
    }

    private static void clearSnooze(Context context, int id) {
        SharedPreferences prefs = getPreferences(context);
        if (prefs.getInt(PREF_SNOOZE_ID, -1) == id) {
            prefs.edit().remove(PREF_SNOOZE_ID).remove(PREF_SNOOZE_TIME).apply();
        }
    }

    /**
     * Schedules ALARM_ALERT_ACTION for the earliest of the enabled alarms' next triggers (skips
     * added) and a pending snooze; cancels it when there is none.
     */
    public static void setNextAlert(Context context) {
        Alarm next = null;
        long nextTime = Long.MAX_VALUE;

        Cursor cursor = getAlarmsCursor(context.getContentResolver());
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Alarm alarm = new Alarm(cursor);
                if (alarm.enabled) {
                    long time = calculateAlarm(alarm.hour, alarm.minutes, alarm.daysOfWeek)
                            .getTimeInMillis() + cancelAlarmDays(context, alarm) * DAY_MILLIS;
                    if (time < nextTime) {
                        next = alarm;
                        nextTime = time;
                    }
                }
            }
            cursor.close();
        }

        SharedPreferences prefs = getPreferences(context);
        int snoozeId = prefs.getInt(PREF_SNOOZE_ID, -1);
        long snoozeTime = prefs.getLong(PREF_SNOOZE_TIME, 0);
        if (snoozeId != -1 && snoozeTime > System.currentTimeMillis() && snoozeTime < nextTime) {
            Alarm alarm = getAlarm(context.getContentResolver(), snoozeId);
            if (alarm != null) {
                next = alarm;
                nextTime = snoozeTime;
            }
        }

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(ALARM_ALERT_ACTION);
        if (next == null) {
            am.cancel(PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
            return;
        }
        Parcel out = Parcel.obtain();
        next.writeToParcel(out, 0);
        intent.putExtra(ALARM_INTENT_EXTRA, out.marshall());
        out.recycle();
        am.set(AlarmManager.RTC_WAKEUP, nextTime,
                PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
    }

    /**
     * The next trigger of an alarm at hour:minutes on the repeat days (any day when none is set),
     * later than now.
     */
    public static Calendar calculateAlarm(int hour, int minute, Alarm.DaysOfWeek daysOfWeek) {
        return calculateAlarm(Calendar.getInstance(), hour, minute, daysOfWeek);
    }

    private static Calendar calculateAlarm(Calendar c, int hour, int minute,
            Alarm.DaysOfWeek daysOfWeek) {
        int nowHour = c.get(Calendar.HOUR_OF_DAY);
        int nowMinute = c.get(Calendar.MINUTE);
        // A time of day not later than now rings tomorrow at the earliest.
        if (hour < nowHour || hour == nowHour && minute <= nowMinute) {
            c.add(Calendar.DAY_OF_YEAR, 1);
        }
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);

        int addDays = daysOfWeek.getNextAlarm(c);
        if (addDays > 0) {
            c.add(Calendar.DAY_OF_YEAR, addDays);
        }
        return c;
    }

    public static boolean get24HourMode(final Context context) {
        return android.text.format.DateFormat.is24HourFormat(context);
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, 0);
    }

    private static ContentValues createContentValues(Alarm alarm) {
        ContentValues values = new ContentValues(14);
        values.put(Alarm.Columns.HOUR, alarm.hour);
        values.put(Alarm.Columns.MINUTES, alarm.minutes);
        values.put(Alarm.Columns.DAYS_OF_WEEK, alarm.daysOfWeek.getCoded());
        values.put(Alarm.Columns.ENABLED, alarm.enabled ? 1 : 0);
        values.put(Alarm.Columns.IS_SNOOZE, alarm.isSnooze ? 1 : 0);
        values.put(Alarm.Columns.SNOOZE_TIME, alarm.snoozeTime);
        values.put(Alarm.Columns.SNOOZE_MAX_COUNT, alarm.snoozeMaxCount);
        values.put(Alarm.Columns.SNOOZE_COUNT, alarm.snoozeCount);
        values.put(Alarm.Columns.CANCEL_COUNT, alarm.cancelCount);
        values.put(Alarm.Columns.SILENT, alarm.silent ? 1 : 0);
        values.put(Alarm.Columns.VIBRATE, alarm.vibrate ? 1 : 0);
        values.put(Alarm.Columns.ALERT, alarm.alert == null ? null : alarm.alert.toString());
        values.put(Alarm.Columns.MESSAGE, alarm.label);
        values.put(Alarm.Columns.VOLUME, alarm.volumeValue);
        return values;
    }
}
