package cn.dradaria.deskclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class AlarmsTest {
    private static final long DAY = 24L * 60 * 60 * 1000;

    private final Context mContext = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager mAlarmManager =
            shadowOf((AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE));

    /** An enabled alarm at now + hoursAhead, stored as AddAlarmActivity stores a new one. */
    static Alarm addAlarm(Context context, int hoursAhead, int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.HOUR_OF_DAY, hoursAhead);
        Alarm alarm = new Alarm();
        alarm.enabled = true;
        alarm.hour = c.get(Calendar.HOUR_OF_DAY);
        alarm.minutes = c.get(Calendar.MINUTE);
        alarm.daysOfWeek = new Alarm.DaysOfWeek(days);
        Alarms.addAlarm(context, alarm);
        return alarm;
    }

    /** The scheduled trigger time, checking the broadcast carries the alarm with that id. */
    static long scheduledTrigger(ShadowAlarmManager alarmManager, int alarmId) {
        assertEquals(1, alarmManager.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm scheduled = alarmManager.peekNextScheduledAlarm();
        Intent intent = shadowOf(scheduled.operation).getSavedIntent();
        assertEquals(Alarms.ALARM_ALERT_ACTION, intent.getAction());
        byte[] data = intent.getByteArrayExtra(Alarms.ALARM_INTENT_EXTRA);
        Parcel in = Parcel.obtain();
        in.unmarshall(data, 0, data.length);
        in.setDataPosition(0);
        assertEquals(alarmId, Alarm.CREATOR.createFromParcel(in).id);
        in.recycle();
        return scheduled.triggerAtTime;
    }

    @Test
    public void addChangeEnableAndDeleteAlarmsReschedule() {
        Alarm late = new Alarm();
        late.enabled = true;
        late.hour = (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 3) % 24;
        late.minutes = 15;
        late.label = "late";
        long lateTime = Alarms.addAlarm(mContext, late);
        Alarm early = addAlarm(mContext, 1, 0);
        assertNotEquals(-1, late.id);
        assertNotEquals(late.id, early.id);
        assertEquals(Alarms.calculateAlarm(late.hour, 15, late.daysOfWeek).getTimeInMillis(), lateTime);

        long earlyTime = Alarms.calculateAlarm(early.hour, early.minutes, early.daysOfWeek).getTimeInMillis();
        assertEquals(earlyTime, scheduledTrigger(mAlarmManager, early.id));

        Cursor cursor = Alarms.getAlarmsCursor(mContext.getContentResolver());
        assertEquals(2, cursor.getCount());
        cursor.moveToFirst();
        Alarm first = new Alarm(cursor);
        cursor.moveToNext();
        Alarm second = new Alarm(cursor);
        cursor.close();
        assertTrue(first.hour * 60 + first.minutes <= second.hour * 60 + second.minutes);
        Alarm read = first.id == late.id ? first : second;
        assertEquals("late", read.label);
        assertTrue(read.enabled && read.isSnooze && read.vibrate && !read.silent);
        assertEquals(10, read.snoozeTime);
        assertEquals(3, read.snoozeMaxCount);
        assertEquals(late.alert, read.alert);

        // Moving the early alarm past the late one makes the late one next.
        early.hour = (early.hour + 4) % 24;
        long movedTime = Alarms.setAlarm(mContext, early);
        assertEquals(lateTime, scheduledTrigger(mAlarmManager, late.id));
        assertEquals(early.hour, Alarms.getAlarm(mContext.getContentResolver(), early.id).hour);

        Alarms.enableAlarm(mContext, late.id, false);
        assertEquals(movedTime, scheduledTrigger(mAlarmManager, early.id));
        assertFalse(Alarms.getAlarm(mContext.getContentResolver(), late.id).enabled);

        Alarms.deleteAlarm(mContext, early.id);
        assertTrue(mAlarmManager.getScheduledAlarms().isEmpty());
        assertNull(Alarms.getAlarm(mContext.getContentResolver(), early.id));
        // An alarm never stored (id -1) is ignored, as AddAlarmActivity deletes on leaving.
        Alarms.deleteAlarm(mContext, -1);
        cursor = Alarms.getAlarmsCursor(mContext.getContentResolver());
        assertEquals(1, cursor.getCount());
        cursor.close();
    }

    @Test
    public void calculateAlarmFindsTheNextOneTimeAndRepeatingTrigger() {
        Calendar now = Calendar.getInstance();
        now.add(Calendar.MINUTE, -1);
        int hour = now.get(Calendar.HOUR_OF_DAY);
        int minute = now.get(Calendar.MINUTE);
        long start = System.currentTimeMillis();

        // A time just passed rings tomorrow.
        Calendar once = Alarms.calculateAlarm(hour, minute, new Alarm.DaysOfWeek(0));
        assertEquals(hour, once.get(Calendar.HOUR_OF_DAY));
        assertEquals(minute, once.get(Calendar.MINUTE));
        assertEquals(0, once.get(Calendar.SECOND));
        assertTrue(once.getTimeInMillis() > start && once.getTimeInMillis() <= start + DAY);

        // Repeating on Thursday only (bit 3, Monday being bit 0): the one Thursday in the week ahead.
        Calendar repeat = Alarms.calculateAlarm(hour, minute, new Alarm.DaysOfWeek(1 << 3));
        assertEquals(Calendar.THURSDAY, repeat.get(Calendar.DAY_OF_WEEK));
        assertEquals(hour, repeat.get(Calendar.HOUR_OF_DAY));
        assertEquals(minute, repeat.get(Calendar.MINUTE));
        assertTrue(repeat.getTimeInMillis() > start && repeat.getTimeInMillis() <= start + 7 * DAY);
    }

    @Test
    public void skippingTheNextOccurrenceMovesTheTrigger() {
        // Repeats on the day one hour from now and two days later.
        Calendar next = Calendar.getInstance();
        next.add(Calendar.HOUR_OF_DAY, 1);
        int day = (next.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        Alarm alarm = addAlarm(mContext, 1, (1 << day) | (1 << (day + 2) % 7));
        long nextTime = scheduledTrigger(mAlarmManager, alarm.id);
        assertEquals(0, Alarms.calculateCancelAlarmDays(mContext, alarm.id));

        // As AlarmClockDelete's cancel button does.
        Alarms.saveCancelAlarm(mContext, alarm.id, 0);
        Alarms.setNextAlert(mContext);
        assertEquals(2, Alarms.calculateCancelAlarmDays(mContext, alarm.id));
        assertEquals(nextTime + 2 * DAY, scheduledTrigger(mAlarmManager, alarm.id));

        // Saving the alarm from the editor drops the skip.
        Alarms.setAlarm(mContext, alarm);
        assertEquals(0, Alarms.calculateCancelAlarmDays(mContext, alarm.id));
        assertEquals(nextTime, scheduledTrigger(mAlarmManager, alarm.id));
    }

    @Test
    public void repeatLabelShowsTheSetDaysMondayFirst() {
        AlarmRepeatLabel label = new AlarmRepeatLabel(mContext);
        label.setRepeat(new Alarm.DaysOfWeek((1 << 0) | (1 << 6)));
        assertEquals(android.view.View.VISIBLE, label.findViewById(R.id.monday_textview).getVisibility());
        assertEquals(android.view.View.VISIBLE, label.findViewById(R.id.sunday_textview).getVisibility());
        assertEquals(android.view.View.GONE, label.findViewById(R.id.tuesday_textview).getVisibility());
        assertEquals(android.view.View.GONE, label.findViewById(R.id.saturday_textview).getVisibility());
    }
}
