package cn.dradaria.deskclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.format.Time;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class AlarmClockFragmentTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    /** Stores an alarm minutesAhead from now (to the minute), as the editor stores one. */
    static Alarm store(Context context, int minutesAhead, int days, boolean enabled, String label) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MINUTE, minutesAhead);
        Alarm alarm = new Alarm();
        alarm.hour = c.get(Calendar.HOUR_OF_DAY);
        alarm.minutes = c.get(Calendar.MINUTE);
        alarm.daysOfWeek = new Alarm.DaysOfWeek(days);
        alarm.enabled = enabled;
        alarm.label = label;
        Alarms.addAlarm(context, alarm);
        return alarm;
    }

    private Activity showList() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.getFragmentManager().beginTransaction()
                .add(android.R.id.content, new AlarmClockFragment()).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void emptyListShowsEmptyViewAndTodayInTheHeader() {
        Activity activity = showList();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_alarm_list).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.alarms).getVisibility());

        Time now = new Time();
        now.set(System.currentTimeMillis());
        assertEquals(android.text.format.DateFormat.getDateFormat(activity).format(now.toMillis(false)),
                text(activity.getWindow().getDecorView(), R.id.solar));
        assertEquals(android.text.format.DateFormat.format(" E", now.toMillis(false)).toString(),
                text(activity.getWindow().getDecorView(), R.id.week));
        assertEquals("Lunar " + new ChineseCalendar(activity, now).getChineseDisplay(),
                text(activity.getWindow().getDecorView(), R.id.lunar));
    }

    @Test
    public void chineseCalendarGivesTheLunarYearMonthAndDay() {
        Time time = new Time();
        time.set(0, 0, 12, 10, Calendar.FEBRUARY, 2024);
        assertEquals("甲辰年正月初一", new ChineseCalendar(mContext, time).getChineseDisplay());
        time.set(0, 0, 12, 21, Calendar.JANUARY, 2024);
        assertEquals("癸卯年腊月十一", new ChineseCalendar(mContext, time).getChineseDisplay());
        // 2023 repeats its second month.
        time.set(0, 0, 12, 1, Calendar.APRIL, 2023);
        assertEquals("癸卯年闰二月十一", new ChineseCalendar(mContext, time).getChineseDisplay());
    }

    @Test
    public void rowsShowTimeTimeLeftRepeatLabelAndSwitch() {
        Alarm on = store(mContext, 60, 1 | 1 << 6, true, "Gym");
        Alarm off = store(mContext, 120, 0, false, "");
        Activity activity = showList();
        ListView list = activity.findViewById(R.id.alarms);
        assertEquals(View.GONE, activity.findViewById(R.id.empty_alarm_list).getVisibility());
        assertEquals(2, list.getChildCount());

        View row = list.getChildAt(list.getAdapter().getItemId(0) == on.id ? 0 : 1);
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, on.hour);
        c.set(Calendar.MINUTE, on.minutes);
        assertEquals(android.text.format.DateFormat.format("h:mm a", c).toString(), text(row, R.id.digitalClock));
        assertEquals(View.VISIBLE, row.findViewById(R.id.leftTime).getVisibility());
        assertTrue(text(row, R.id.leftTime).endsWith(" left"));
        assertEquals(View.VISIBLE, row.findViewById(R.id.alarmRepeate).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.monday_textview).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.sunday_textview).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.friday_textview).getVisibility());
        assertEquals("Gym", text(row, R.id.alarmLabel));
        assertTrue(((CompoundButton) row.findViewById(R.id.alarmSwitch)).isChecked());

        row = list.getChildAt(list.getAdapter().getItemId(0) == off.id ? 0 : 1);
        assertEquals(View.GONE, row.findViewById(R.id.leftTime).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.alarmRepeate).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.alarmLabel).getVisibility());
        assertFalse(((CompoundButton) row.findViewById(R.id.alarmSwitch)).isChecked());
    }

    @Test
    public void switchingAnAlarmOnEnablesItAndToastsAndOffDisablesIt() {
        Alarm alarm = store(mContext, 150, 0, false, "");
        ListView list = showList().findViewById(R.id.alarms);
        CompoundButton onOff = list.getChildAt(0).findViewById(R.id.alarmSwitch);

        onOff.performClick();
        assertTrue(Alarms.getAlarm(mContext.getContentResolver(), alarm.id).enabled);
        assertTrue(ShadowToast.getTextOfLatestToast(),
                ShadowToast.getTextOfLatestToast().matches("Alarm set for 2 hours and \\d+ minutes from now\\."));

        ShadowToast.reset();
        onOff.performClick();
        assertFalse(Alarms.getAlarm(mContext.getContentResolver(), alarm.id).enabled);
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void tapEditsLongPressDeletesAndAddButtonAddsAlarm() {
        Alarm alarm = store(mContext, 60, 0, true, "Tea");
        Activity activity = showList();
        ListView list = activity.findViewById(R.id.alarms);
        View row = list.getChildAt(0);

        list.performItemClick(row, 0, alarm.id);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddAlarmActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(alarm.id, ((Alarm) intent.getParcelableExtra("intent.extra.alarm")).id);

        assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, row, 0, alarm.id));
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AlarmClockDelete.class.getName(), intent.getComponent().getClassName());
        assertEquals("Tea", ((Alarm) intent.getParcelableExtra("intent.extra.alarm")).label);

        activity.findViewById(R.id.addNewAlarm).performClick();
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddAlarmActivity.class.getName(), intent.getComponent().getClassName());
        assertFalse(intent.hasExtra("intent.extra.alarm"));
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeMenuAddsAlarm() {
        Activity activity = showList();
        assertTrue(shadowOf(activity).clickMenuItem(R.id.add_clock));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddAlarmActivity.class.getName(), intent.getComponent().getClassName());
    }
}
