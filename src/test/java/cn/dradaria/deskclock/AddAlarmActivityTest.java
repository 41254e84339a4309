/*
 * Robolectric tests for the alarm editor, AddAlarmActivity, which is opened either directly by
 * intent or through DeskClock the way the launcher starts it. The helpers set the local time,
 * settle the main looper, open editor rows and their dialogs, and record what a wheel draws. Each
 * test drives the views and then reads the stored alarm back through Alarms. A fresh store in each
 * test makes the first saved alarm id 1.
 */
package cn.dradaria.deskclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.dradaria.deskclock.countdown.Gestures;
import cn.dradaria.deskclock.countdown.WheelView;

import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddAlarmActivityTest {

    /**
     * The Robolectric application; its content resolver holds the alarms the editor stores.
     */
    private final Context mContext = RuntimeEnvironment.getApplication();

    /**
     * A null alarm leaves out the extra, which opens the editor for a new alarm. setup runs the
     * activity through create, start and resume, and settle then runs the tasks that were posted.
     */
    private static ActivityController<AddAlarmActivity> open(Alarm alarm) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddAlarmActivity.class);
        if (alarm != null) {
            intent.putExtra("intent.extra.alarm", alarm);
        }
        ActivityController<AddAlarmActivity> controller =
                Robolectric.buildActivity(AddAlarmActivity.class, intent).setup();
        settle();
        return controller;
    }

    /** The editor as DeskClock, started from the launcher, opens it: for a new alarm or a stored one. */
    private static AddAlarmActivity openFromDeskClock(Alarm alarm) {
        Context app = RuntimeEnvironment.getApplication();
        // The package's launch intent starts DeskClock as the launcher would.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        DeskClock clock = Robolectric.buildActivity(DeskClock.class, launch).setup().get();
        settle();
        // A new alarm goes through the add button. A stored one is opened by clicking list row 0
        // with alarm.id as the item id, so the alarm must be the first row.
        if (alarm == null) {
            clock.findViewById(R.id.addNewAlarm).performClick();
        } else {
            ListView list = clock.findViewById(R.id.alarms);
            list.performItemClick(list.getChildAt(0), 0, alarm.id);
        }
        // The click only records the started intent; the editor is built here from that same
        // intent, extras included.
        Intent intent = shadowOf(clock).getNextStartedActivity();
        AddAlarmActivity activity = Robolectric.buildActivity(AddAlarmActivity.class, intent).setup().get();
        settle();
        return activity;
    }

    /** Sets the default time zone so that the local time is now hour:minute. */
    static void clockAt(int hour, int minute) {
        long day = 24 * 3600 * 1000L;
        // The offset is the target time of day minus the current UTC time of day. For 12:30
        // (45000000 ms) at 10:00 UTC (36000000 ms), the offset is +2:30. At 14:00 UTC it is -1:30,
        // because Java's % keeps the sign.
        long offset = ((hour * 60 + minute) * 60 * 1000L - System.currentTimeMillis() % day) % day;
        // The offset is below one day in magnitude, so the int cast cannot overflow.
        TimeZone.setDefault(new SimpleTimeZone((int) offset, "clockAt"));
    }

    @After
    public void resetTimeZone() {
        // null restores the platform's own default zone, so clockAt does not carry over to the
        // next test.
        TimeZone.setDefault(null);
    }

    /**
     * Reads the value at the centre of each wheel, as in "12:30 PM".
     */
    private static String shownTime(Activity activity) {
        return ((WheelView) activity.findViewById(R.id.hour_view)).getCenterViewValue() + ":"
                + ((WheelView) activity.findViewById(R.id.minute_view)).getCenterViewValue() + " "
                + ((WheelView) activity.findViewById(R.id.ampm_view)).getCenterViewValue();
    }

    /** What a wheel draws: whether its circle fits in it, and each text with the y it stands on. */
    private static String drawnBy(View wheel) {
        // Draws into a bitmap the wheel's size, so the wheel must already be laid out with a
        // non-zero size.
        StringBuilder drawn = new StringBuilder();
        wheel.draw(new Canvas(Bitmap.createBitmap(wheel.getWidth(), wheel.getHeight(),
                Bitmap.Config.ARGB_8888)) {
            // Maps y through the canvas's current matrix, so the wheel's own translations are
            // applied before comparing with the bitmap height.
            private float y(float y) {
                float[] point = {0, y};
                getMatrix().mapPoints(point);
                return point[1];
            }

            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
                // A circle counts as whole only if its top and bottom both lie within 0..height.
                boolean whole = y(cy - radius) >= 0 && y(cy + radius) <= getHeight();
                drawn.append(whole ? "(circle) " : "(cut circle) ");
            }

            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                // Empty texts are skipped so the recorded string lists only visible labels.
                if (!text.isEmpty()) {
                    drawn.append(text).append(" at ").append(Math.round(y(y))).append("; ");
                }
            }
        });
        return drawn.toString();
    }

    private static void settle() {
        // Runs every queued main-looper task, including tasks posted while running, so posted UI
        // work is done before any assertion.
        shadowOf(Looper.getMainLooper()).runToEndOfTasks();
    }

    /** Taps an editor row and returns the dialog it shows, once on screen. */
    private static AlertDialog dialogOf(View row) {
        row.performClick();
        settle();
        // The dialog the click just showed is the latest one Robolectric saw.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String summary(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The editor's rows in order: time, repeat, snooze, type, ringtone, name (dividers skipped). */
    private static View row(Activity activity, int index) {
        ViewGroup list = activity.findViewById(R.id.scrollList);
        // Dividers alternate with rows, so row n is child 2n.
        return list.getChildAt(index * 2);
    }

    private int storedCount() {
        // The count covers every stored alarm; the cursor is closed so it does not leak across
        // tests.
        Cursor cursor = Alarms.getAlarmsCursor(mContext.getContentResolver());
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    @Test
    public void newAlarmEditedAndSaved() {
        ((AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE))
                .setStreamVolume(AudioManager.STREAM_ALARM, 5, 0);
        // The volume is set before opening because the editor takes the alarm stream volume when
        // it opens.
        AddAlarmActivity activity = open(null).get();

        // 7:45 pm on the wheels (12-hour mode), Monday and Friday.
        ((WheelView) activity.findViewById(R.id.hour_view)).setCurrentItem(6);
        ((WheelView) activity.findViewById(R.id.minute_view)).setCurrentItem(45);
        ((WheelView) activity.findViewById(R.id.ampm_view)).setCurrentItem(1);
        activity.findViewById(R.id.monday_button).performClick();
        activity.findViewById(R.id.friday_button).performClick();
        ((EditText) activity.findViewById(R.id.nameEdit)).setText("Run");
        activity.findViewById(R.id.alarm_save).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(1, storedCount());
        Alarm saved = Alarms.getAlarm(mContext.getContentResolver(), 1);
        assertEquals(19, saved.hour);
        assertEquals(45, saved.minutes);
        // In the coded days, Monday is bit 0 and Friday is bit 4, so 1 | 16 = 17.
        assertEquals(1 | 1 << 4, saved.daysOfWeek.getCoded());
        assertEquals("Run", saved.label);
        assertTrue(saved.enabled);
        // A new alarm keeps the alarm stream volume the editor opened with.
        assertEquals(5, saved.volumeValue);
        // Saving a new enabled alarm shows a toast for the time it will ring.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Alarm set for "));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void aDragOnAWheelTurnsItAndLeavesThePage() {
        // Opened through DeskClock with the xxhdpi qualifiers, so the drag's pixel coordinates
        // land on the minute wheel.
        AddAlarmActivity activity = openFromDeskClock(null);
        WheelView minutes = activity.findViewById(R.id.minute_view);
        int minute = Integer.parseInt(minutes.getCenterViewValue().toString());
        // One 210 px row down on the minute wheel, through the window as a finger sends it.
        Gestures.drag(activity.getWindow().getDecorView(), 540, 800, 1010, false);
        Gestures.runFrames();
        // One row down brings the previous minute to the centre, so 0 wraps to 59.
        assertEquals(String.valueOf((minute + 59) % 60), minutes.getCenterViewValue());
        // The page around the rows did not scroll, so the wheel consumed the drag.
        assertEquals(0, ((View) activity.findViewById(R.id.scrollList).getParent()).getScrollY());
    }

    @Test
    public void noonShowsAsPmAndIsSavedAndReopenedAsNoon() {
        // Noon local time; it must show as 12 PM and be stored with hour 12.
        clockAt(12, 30);
        AddAlarmActivity activity = openFromDeskClock(null);
        assertEquals("12:30 PM", shownTime(activity));
        activity.findViewById(R.id.alarm_save).performClick();
        Alarm saved = Alarms.getAlarm(mContext.getContentResolver(), 1);
        assertEquals(12, saved.hour);
        assertEquals(30, saved.minutes);
        // Reopened from the list, so the stored hour 12 is read back onto the wheels.
        assertEquals("12:30 PM", shownTime(openFromDeskClock(saved)));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void wheelsShowTheirUnitsAndValuesOnOneLineAndTheRepeatRowWholeLetters() {
        clockAt(12, 30);
        AddAlarmActivity activity = openFromDeskClock(null);
        // The pixel positions depend on the fixed xxhdpi screen and native graphics. The unit
        // letter and the value stand within 5 px of each other, on one line, and the circle fits
        // inside the wheel.
        assertEquals("(circle) h at 685; 12 at 690; ", drawnBy(activity.findViewById(R.id.hour_view)));
        assertEquals("(circle) m at 685; 30 at 690; ", drawnBy(activity.findViewById(R.id.minute_view)));
        assertEquals("(circle) PM at 690; ", drawnBy(activity.findViewById(R.id.ampm_view)));
        Rect ink = new Rect();
        // The text's ink must fit inside each day letter's view, in both width and height.
        for (int day : new int[] {R.id.sunday_button, R.id.wednesday_button}) {
            TextView letter = activity.findViewById(day);
            letter.getPaint().getTextBounds(letter.getText().toString(), 0, letter.length(), ink);
            assertTrue(ink.width() <= letter.getWidth() && ink.height() <= letter.getHeight());
        }
    }

    @Test
    public void snoozeDialogPicksIntervalAndCountAndTheCheckboxTurnsSnoozeOff() {
        AddAlarmActivity activity = open(null).get();
        View snooze = row(activity, 2);
        // The summary for the default snooze settings.
        assertEquals("10 minutes, 3 times", summary(snooze, R.id.snoozeSummary));

        AlertDialog dialog = dialogOf(snooze);
        // Positions 0 and 7 belong to different choice groups in one list: after confirming, one
        // gives 5 minutes and the other gives 5 times.
        dialog.getListView().performItemClick(null, 0, 0);
        dialog.getListView().performItemClick(null, 7, 7);
        // One interval and one count stay checked: the ones clicked last.
        assertTrue(dialog.getListView().isItemChecked(0));
        assertFalse(dialog.getListView().isItemChecked(1));
        assertFalse(dialog.getListView().isItemChecked(6));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("5 minutes, 5 times", summary(snooze, R.id.snoozeSummary));

        ((CheckBox) snooze.findViewById(R.id.snoozeCheckbox)).performClick();
        assertEquals("No snooze", summary(snooze, R.id.snoozeSummary));
        activity.findViewById(R.id.alarm_save).performClick();
        Alarm saved = Alarms.getAlarm(mContext.getContentResolver(), 1);
        assertFalse(saved.isSnooze);
        assertEquals(5, saved.snoozeTime);
        assertEquals(5, saved.snoozeMaxCount);
    }

    @Test
    public void alarmTypeAndRingtone() {
        AddAlarmActivity activity = open(null).get();
        View type = row(activity, 3);
        View ringtone = row(activity, 4);

        // Vibrate only clears the ringtone; ring only brings it back.
        dialogOf(type).getListView().performItemClick(null, 1, 1);
        settle();
        assertEquals("Vibrate only", summary(type, android.R.id.summary));
        assertEquals("Silent", summary(ringtone, android.R.id.summary));
        dialogOf(type).getListView().performItemClick(null, 0, 0);
        settle();
        assertEquals("Ring only", summary(type, android.R.id.summary));
        assertNotEquals("Silent", summary(ringtone, android.R.id.summary));

        // The ringtone row opens the music picker; what it picks is stored.
        ringtone.performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.intent.action.MUSIC_PICK", pick.getAction());
        Uri song = Uri.parse("content://media/external/audio/media/7");
        // Delivers the picker's result as if the music picker had returned this song.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(song));
        activity.findViewById(R.id.alarm_save).performClick();
        Alarm saved = Alarms.getAlarm(mContext.getContentResolver(), 1);
        // Ring-only mode with a picked song stores neither silent nor vibrate.
        assertFalse(saved.silent);
        assertFalse(saved.vibrate);
        assertEquals(song, saved.alert);
    }

    @Test
    public void revertAndBackOnANewAlarmStoreNothing() {
        ActivityController<AddAlarmActivity> controller = open(null);
        ((EditText) controller.get().findViewById(R.id.nameEdit)).setText("Nap");
        controller.get().findViewById(R.id.alarm_revert).performClick();
        assertTrue(controller.get().isFinishing());
        // Destroyed before the next open, so the second editor starts fresh.
        controller.destroy();

        controller = open(null);
        controller.get().onBackPressed();
        assertTrue(controller.get().isFinishing());
        controller.destroy();
        // Neither revert nor back stores a new alarm or shows a save toast.
        assertEquals(0, storedCount());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void openingAStoredAlarmWithTheDefaultRingtoneLeavesItAsStored() {
        Alarm alarm = AlarmClockFragmentTest.store(mContext, 60, 0, false, "Off");
        // Opening alone must not write anything: the alarm stays disabled and keeps the default
        // alert.
        openFromDeskClock(alarm);
        Alarm stored = Alarms.getAlarm(mContext.getContentResolver(), alarm.id);
        assertFalse(stored.enabled);
        assertEquals(android.provider.Settings.System.DEFAULT_ALARM_ALERT_URI, stored.alert);
    }

    @Test
    public void revertOnAnExistingAlarmRestoresIt() {
        Alarm alarm = AlarmClockFragmentTest.store(mContext, 60, 0, false, "Old");
        // A ringtone that no longer resolves: opening the editor stores the default one at once.
        alarm.alert = Uri.parse("content://media/external/audio/media/99");
        Alarms.setAlarm(mContext, alarm);
        AddAlarmActivity activity = open(alarm).get();
        // The editor has already written the alarm as enabled, before any edit or save.
        assertTrue(Alarms.getAlarm(mContext.getContentResolver(), alarm.id).enabled);

        ((EditText) activity.findViewById(R.id.nameEdit)).setText("New");
        activity.findViewById(R.id.alarm_revert).performClick();
        Alarm stored = Alarms.getAlarm(mContext.getContentResolver(), alarm.id);
        // Revert writes back the alarm as it was before opening, disabled and with its old label.
        // The alert stays the default that was stored on opening, not the unresolvable one.
        assertFalse(stored.enabled);
        assertEquals("Old", stored.label);
        assertEquals(alarm.hour, stored.hour);
        assertEquals(android.provider.Settings.System.DEFAULT_ALARM_ALERT_URI, stored.alert);
        // Revert updated the existing row rather than adding one.
        assertEquals(1, storedCount());
    }

    @Test
    public void rotationKeepsTheEdits() {
        ActivityController<AddAlarmActivity> controller = open(null);
        AddAlarmActivity activity = controller.get();
        ((WheelView) activity.findViewById(R.id.hour_view)).setCurrentItem(6);
        ((WheelView) activity.findViewById(R.id.minute_view)).setCurrentItem(45);
        ((WheelView) activity.findViewById(R.id.ampm_view)).setCurrentItem(1);
        activity.findViewById(R.id.tuesday_button).performClick();
        AlertDialog dialog = dialogOf(row(activity, 2));
        // Snooze item 4 gives the 30-minute interval saved below; type item 1 is vibrate only.
        dialog.getListView().performItemClick(null, 4, 4);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        dialogOf(row(activity, 3)).getListView().performItemClick(null, 1, 1);
        settle();
        ((EditText) activity.findViewById(R.id.nameEdit)).setText("Turn");

        // Recreates the activity as a configuration change does; every edit must come back from
        // the saved state.
        controller.recreate();
        settle();
        activity = controller.get();
        assertEquals("Turn", ((EditText) activity.findViewById(R.id.nameEdit)).getText().toString());
        assertTrue(((CompoundButton) activity.findViewById(R.id.tuesday_button)).isChecked());
        activity.findViewById(R.id.alarm_save).performClick();
        Alarm saved = Alarms.getAlarm(mContext.getContentResolver(), 1);
        assertEquals(19, saved.hour);
        assertEquals(45, saved.minutes);
        // Tuesday is bit 1 of the coded days.
        assertEquals(1 << 1, saved.daysOfWeek.getCoded());
        assertEquals(30, saved.snoozeTime);
        // Vibrate only is stored as silent and vibrate together.
        assertTrue(saved.silent && saved.vibrate);
        assertEquals("Turn", saved.label);
    }
}
