/*
 * Exercises the countdown tab: the wheels that set the time, the start, pause/continue and cancel
 * buttons, and the tick each second. It also covers the finished state with its Back button and
 * broadcast, and the hand-over to AlarmManager when the host pauses mid-run. Most cases host a
 * bare CountdownFragment in a plain activity through show(); one launches DeskClock and opens the
 * tab from its action bar. Ticks run on Timer threads in real time, so those cases poll with
 * await. The AlarmManager case moves only Robolectric's simulated clock.
 */
package cn.dradaria.deskclock.countdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;

import cn.dradaria.deskclock.DeskClock;
import cn.dradaria.deskclock.R;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class CountdownFragmentTest {
    private static final String COUNTDOWN_ACTION =
            "com.dradaria.deskclock.countdown.action.COUNTDOWN_ACTION";

    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * Only show() sets mHost; the DeskClock case leaves it null and sets mView and mPicker itself.
     */
    private ActivityController<Activity> mHost;
    private View mView;
    private Z7TimePicker mPicker;

    /** Hosts the tab in a plain activity, as DeskClock's pager will. */
    private void show() {
        mHost = Robolectric.buildActivity(Activity.class).setup();
        CountdownFragment fragment = new CountdownFragment();
        mHost.get().getFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
        ShadowLooper.idleMainLooper();
        mView = fragment.getView();
        mPicker = (Z7TimePicker) mView.findViewById(R.id.timepicker);
    }

    private Button button(int id) {
        return (Button) mView.findViewById(id);
    }

    private void assertTime(int hour, int minute, int second) {
        assertEquals(hour + ":" + minute + ":" + second, mPicker.getCurrentHour() + ":"
                + mPicker.getCurrentMinute() + ":" + mPicker.getCurrentSecond());
    }

    /** The tab ticks on java.util.Timer threads, so this waits in real time for the ticks. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // At most 200 tries 30 ms apart, about 6 s. On timeout it returns quietly, and the
        // assertion that follows reports the failure.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(30);
            ShadowLooper.idleMainLooper();
        }
    }

    private void awaitSecond(int second) throws InterruptedException {
        await(() -> mPicker.getCurrentSecond() == second);
    }

    /** Cancel stops the Timer threads a test leaves running. */
    @After
    public void cancel() {
        // Runs after every test, even where the reset button is hidden, since performClick calls
        // the click listener regardless of visibility.
        button(R.id.btn_reset).performClick();
    }

    @Test
    public void startIsDisabledAtZeroUntilAWheelMoves() {
        // A stored 0:0:0 leaves nothing to count, so start opens disabled.
        Utils.writeTimeToPref(mApp, 0, 0, 0);
        show();
        assertFalse(button(R.id.btn_start).isEnabled());

        // One 65 px row up on the middle (minute) wheel.
        Gestures.drag(mPicker, mPicker.getWidth() / 2f, 200, 135, false);
        // Moving the minute wheel up one row takes minute 0 to 1, which enables start.
        assertTime(0, 1, 0);
        assertTrue(button(R.id.btn_start).isEnabled());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void aTapOnADrawnNumberPicksIt() {
        // The configured screen is 1080×1920 px, the size the pixel positions below assume.
        Intent launch = mApp.getPackageManager().getLaunchIntentForPackage(mApp.getPackageName());
        DeskClock clock = Robolectric.buildActivity(DeskClock.class, launch).setup().get();
        clock.getActionBar().getCustomView().findViewById(R.id.count_down).performClick();
        // Runs frames until the looper is empty, so the switch to the countdown tab has finished
        // before its views are looked up.
        Gestures.runFrames();
        mView = clock.getWindow().getDecorView();
        mPicker = (Z7TimePicker) mView.findViewById(R.id.timepicker);
        // The seconds wheel draws its rows 195 px apart, the centre 0 on the baseline 825 px down;
        // each tap lands mid-way up a drawn number's 65 px high digits.
        Gestures.tap(mPicker, 900, 825 + 2 * 195 - 32);
        assertTime(0, 1, 2);
        // One row above the centre is 825 − 195 − 32 = 598 px, which picks 1.
        Gestures.tap(mPicker, 900, 825 - 195 - 32);
        assertTime(0, 1, 1);
    }

    @Test
    public void startTicksDownEachSecondAndCancelReturnsToTheSetTime() throws Exception {
        show();
        assertTime(0, 1, 0);
        button(R.id.btn_start).performClick();
        assertEquals(View.GONE, button(R.id.btn_start).getVisibility());
        assertEquals(View.VISIBLE, button(R.id.btn_reset).getVisibility());
        // The first tick comes about a second after start; awaitSecond polls until the picker
        // shows it.
        awaitSecond(59);
        assertTime(0, 0, 59);
        awaitSecond(58);
        assertTime(0, 0, 58);

        button(R.id.btn_reset).performClick();
        assertTime(0, 1, 0);
        assertEquals(View.VISIBLE, button(R.id.btn_start).getVisibility());
        assertEquals(View.GONE, button(R.id.btn_stop).getVisibility());
    }

    @Test
    public void pauseHoldsTheTimeAndContinueTicksOn() throws Exception {
        show();
        button(R.id.btn_start).performClick();
        button(R.id.btn_stop).performClick();
        assertEquals("Continue", button(R.id.btn_stop).getText().toString());
        // Sleeps past a whole tick in real time; a paused countdown must still show 0:1:0
        // afterwards.
        Thread.sleep(1200);
        ShadowLooper.idleMainLooper();
        assertTime(0, 1, 0);

        button(R.id.btn_stop).performClick();
        assertEquals("Pause", button(R.id.btn_stop).getText().toString());
        awaitSecond(59);
        assertTime(0, 0, 59);
    }

    @Test
    public void atZeroTheBackButtonShowsAndTheCountdownActionIsSent() throws Exception {
        Utils.writeTimeToPref(mApp, 0, 0, 1);
        show();
        button(R.id.btn_start).performClick();
        // From 0:0:1 the countdown ends after one tick, and then the start button comes back as
        // Back.
        await(() -> button(R.id.btn_start).getVisibility() == View.VISIBLE);
        assertEquals("Back", button(R.id.btn_start).getText().toString());
        assertTrue(button(R.id.btn_start).isEnabled());
        assertTime(0, 0, 0);
        boolean sent = false;
        // The shadow application records every broadcast sent; any one with the countdown action
        // will do.
        for (Intent intent : shadowOf(mApp).getBroadcastIntents()) {
            sent |= COUNTDOWN_ACTION.equals(intent.getAction());
        }
        assertTrue(sent);

        // Back returns to the start state at 0:01:00.
        button(R.id.btn_start).performClick();
        assertTime(0, 1, 0);
        assertEquals("Start", button(R.id.btn_start).getText().toString());
    }

    @Test
    public void leavingWhileRunningHandsTheEndToAlarmManager() {
        ShadowAlarmManager alarms =
                shadowOf((AlarmManager) mApp.getSystemService(Application.ALARM_SERVICE));
        show();
        // Robolectric's clock stands still unless advanced, so the end computed before the click
        // equals the alarm's trigger time exactly.
        long end = SystemClock.elapsedRealtime() + 60000;
        button(R.id.btn_start).performClick();
        mHost.pause();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // ELAPSED_REALTIME_WAKEUP counts time since boot and wakes the device, so the end holds
        // while the app is away.
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type);
        assertEquals(end, alarm.triggerAtTime);

        // Back half a second later: the 59.5 s that remain show rounded up, and the alarm is
        // withdrawn.
        ShadowSystemClock.advanceBy(Duration.ofMillis(500));
        // On resume the tab cancels the alarm and goes on running, as the visible pause/continue
        // button shows.
        mHost.resume();
        assertTime(0, 1, 0);
        assertNull(alarms.getNextScheduledAlarm());
        assertEquals(View.VISIBLE, button(R.id.btn_stop).getVisibility());

        // Back after the end: the finished state, and the stored time is zero.
        mHost.pause();
        // Another 60 s puts the clock 60.5 s past start, beyond the end, while the tab is paused.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(60));
        mHost.resume();
        assertTime(0, 0, 0);
        assertEquals("Back", button(R.id.btn_start).getText().toString());
        Times stored = Utils.readTimeFromPref(mApp);
        assertEquals(0, stored.getH() + stored.getM() + stored.getS());
    }
}
