package cn.dradaria.deskclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AlarmClockDeleteTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    private static AlarmClockDelete open(Alarm alarm) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlarmClockDelete.class)
                .putExtra("intent.extra.alarm", alarm);
        AlarmClockDelete activity = Robolectric.buildActivity(AlarmClockDelete.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).runToEndOfTasks();
        return activity;
    }

    /** DeskClock from its launcher intent, with an alarm at this minute saved through Add alarm. */
    static DeskClock launchAndAddAlarm(int... dayButtons) {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("cn.dradaria.deskclock");
        DeskClock clock = Robolectric.buildActivity(DeskClock.class, launch).setup().get();
        clock.findViewById(R.id.addNewAlarm).performClick();
        AddAlarmActivity editor = Robolectric.buildActivity(AddAlarmActivity.class,
                shadowOf(clock).getNextStartedActivity()).setup().get();
        for (int day : dayButtons) {
            editor.findViewById(day).performClick();
        }
        editor.findViewById(R.id.alarm_save).performClick();
        shadowOf(Looper.getMainLooper()).runToEndOfTasks();
        return clock;
    }

    /** The row of the alarm with this id. */
    private static View row(AlarmClockDelete activity, Alarm alarm) {
        ListView list = activity.findViewById(R.id.alarms);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getAdapter().getItemId(i) == alarm.id) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static String selectedNum(AlarmClockDelete activity) {
        return ((TextView) activity.getActionBar().getCustomView().findViewById(R.id.selected_num)).getText().toString();
    }

    private boolean stored(Alarm alarm) {
        return Alarms.getAlarm(mContext.getContentResolver(), alarm.id) != null;
    }

    @Test
    public void selectOneSeveralOrAllAndDeleteAfterConfirming() {
        Alarm a = AlarmClockFragmentTest.store(mContext, 60, 0, true, "a");
        Alarm b = AlarmClockFragmentTest.store(mContext, 120, 0, true, "b");
        Alarm c = AlarmClockFragmentTest.store(mContext, 180, 0, false, "c");
        AlarmClockDelete activity = open(a);
        View delete = activity.findViewById(R.id.delete_current_alarm);
        CheckBox all = activity.getActionBar().getCustomView().findViewById(R.id.selected_all);
        assertEquals("1 selected", selectedNum(activity));
        assertTrue(((CheckBox) row(activity, a).findViewById(R.id.selected)).isChecked());

        row(activity, b).performClick();
        assertEquals("2 selected", selectedNum(activity));
        all.performClick();
        assertEquals("3 selected", selectedNum(activity));
        all.performClick();
        assertEquals("0 selected", selectedNum(activity));
        // The rows show the new selection once the list is laid out again.
        shadowOf(Looper.getMainLooper()).runToEndOfTasks();
        assertFalse(((CheckBox) row(activity, a).findViewById(R.id.selected)).isChecked());
        assertFalse(delete.isEnabled());

        row(activity, b).performClick();
        row(activity, c).performClick();
        assertTrue(delete.isEnabled());
        delete.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).runToEndOfTasks();
        assertTrue(stored(b) && stored(c));
        assertFalse(activity.isFinishing());

        delete.performClick();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).runToEndOfTasks();
        assertTrue(stored(a));
        assertFalse(stored(b) || stored(c));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void skipOnlyForOneEnabledRepeatingAlarmSkipsItsNextOccurrence() {
        Alarm daily = AlarmClockFragmentTest.store(mContext, 150, 0x7f, true, "");
        Alarm once = AlarmClockFragmentTest.store(mContext, 60, 0, true, "");
        AlarmClockDelete activity = open(once);
        View skip = activity.findViewById(R.id.cancel_current_alarm);
        assertFalse(skip.isEnabled());

        row(activity, daily).performClick();
        assertFalse(skip.isEnabled());
        row(activity, once).performClick();
        assertTrue(skip.isEnabled());

        skip.performClick();
        assertEquals(1, Alarms.calculateCancelAlarmDays(mContext, daily.id));
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast()
                .matches("Alarm set for 1 day, 2 hours and \\d+ minutes from now\\."));
    }

    @Test
    public void skipShowsTheNewTimeLeftOnTheDeleteScreenAndTheAlarmList() {
        DeskClock clock = launchAndAddAlarm(R.id.monday_button, R.id.tuesday_button,
                R.id.wednesday_button, R.id.thursday_button, R.id.friday_button,
                R.id.saturday_button, R.id.sunday_button);
        ListView list = clock.findViewById(R.id.alarms);
        TextView listLeft = list.getChildAt(0).findViewById(R.id.leftTime);
        // The daily alarm at this minute rings next tomorrow.
        assertTrue(listLeft.getText().toString().matches("23 hours and \\d+ minutes left"));
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 1);
        AlarmClockDelete delete = Robolectric.buildActivity(AlarmClockDelete.class,
                shadowOf(clock).getNextStartedActivity()).setup().get();

        delete.findViewById(R.id.cancel_current_alarm).performClick();
        shadowOf(Looper.getMainLooper()).runToEndOfTasks();
        ListView deleteList = delete.findViewById(R.id.alarms);
        String left = ((TextView) deleteList.getChildAt(0).findViewById(R.id.leftTime)).getText().toString();
        assertTrue(left, left.matches("1 day, 23 hours and \\d+ minutes left"));
        listLeft = list.getChildAt(0).findViewById(R.id.leftTime);
        assertEquals(left, listLeft.getText().toString());
    }
}
