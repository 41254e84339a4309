/*
 * Drives the DeskClock activity under Robolectric to check the stopwatch tab from start to finish.
 * It covers start, laps, stop, resume and reset on screen, the ongoing notification the stopwatch
 * service shows while the app is left with the clock running, and laps still being there after a
 * reopen from that notification's tap intent. Time is moved by hand through the shadow looper and
 * system clock, so each expected display is an exact sum of the steps taken. The notification
 * tests take the activity's started-service intents one by one and run each in a freshly built
 * StopwatchService.
 */
package cn.dradaria.deskclock.stopwatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.dradaria.deskclock.DeskClock;
import cn.dradaria.deskclock.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class StopwatchFragmentTest {

    /**
     * Builds DeskClock with the tab-selecting extra and takes it through create, start, resume and
     * visible in one setup call, so the stopwatch fragment is on screen when a test begins.
     */
    private static ActivityController<DeskClock> startOnStopwatchTab() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeskClock.class)
                .putExtra(DeskClock.SELECT_TAB_INTENT_EXTRA, DeskClock.STOPWATCH_TAB_INDEX);
        return Robolectric.buildActivity(DeskClock.class, intent).setup();
    }

    /**
     * Reads the shown text of the view with that id under v; it throws if the id is not found or
     * is not a TextView.
     */
    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void startLapStopAndReset() {
        DeskClock activity = startOnStopwatchTab().get();
        // Frames then run only as the test moves the clock, so they add no time of their own.
        ShadowChoreographer.setPaused(true);
        View startStop = activity.findViewById(R.id.stopwatch_stop);
        View lapReset = activity.findViewById(R.id.stopwatch_left_button);
        ListView laps = activity.findViewById(R.id.laps_list);
        View screen = activity.getWindow().getDecorView();
        assertEquals("00:00.00", text(screen, R.id.stopwatch_time_text));
        // Before anything is started the left button is disabled, so no lap can be taken at zero.
        assertFalse(lapReset.isEnabled());

        startStop.performClick();
        assertEquals("Stop", text(screen, R.id.stopwatch_stop));
        // Moves the main looper's clock 1.5 s and runs what falls due; the display must read
        // exactly 00:01.50, so the shown time comes from the elapsed clock and not from a count of
        // frames.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertEquals("00:01.50", text(screen, R.id.stopwatch_time_text));
        assertEquals("Lap", text(screen, R.id.stopwatch_left_button));
        lapReset.performClick();
        // Second lap falls at 1500 + 750 = 2250 ms, giving a lap time of 0.75 s and a total of
        // 2.25 s.
        ShadowLooper.idleMainLooper(750, TimeUnit.MILLISECONDS);
        lapReset.performClick();

        // The newest lap comes first, with its own time and the total.
        assertEquals(2, laps.getAdapter().getCount());
        View newest = laps.getAdapter().getView(0, null, laps);
        assertEquals("# 2", text(newest, R.id.lap_number));
        assertEquals("00:00.75", text(newest, R.id.lap_time));
        assertEquals("00:02.25", text(newest, R.id.lap_total));
        // The older lap at index 1 keeps its own 1.50 s after the newer one is added above it.
        assertEquals("00:01.50", text(laps.getAdapter().getView(1, null, laps), R.id.lap_time));

        // Stopped, the time holds and the left button resets.
        startStop.performClick();
        // An hour passes on the system clock while stopped, yet the display must not move.
        ShadowSystemClock.advanceBy(Duration.ofHours(1));
        ShadowLooper.idleMainLooper();
        assertEquals("00:02.25", text(screen, R.id.stopwatch_time_text));
        assertEquals("Start", text(screen, R.id.stopwatch_stop));
        // Starting again goes on from the time held.
        startStop.performClick();
        ShadowSystemClock.advanceBy(Duration.ofHours(1));
        ShadowLooper.idleMainLooper();
        // Resumed from 2.25 s, then an hour on: 3600 + 2.25 s shows an hour field with no leading
        // zero, "1:00:02.25".
        assertEquals("1:00:02.25", text(screen, R.id.stopwatch_time_text));
        startStop.performClick();
        assertEquals("Reset", text(screen, R.id.stopwatch_left_button));
        lapReset.performClick();
        // Reset clears the time and every lap and disables the left button again.
        assertEquals("00:00.00", text(screen, R.id.stopwatch_time_text));
        assertEquals(0, laps.getAdapter().getCount());
        assertFalse(lapReset.isEnabled());
    }

    /** Runs the service for the next intent DeskClock started, as the system would. */
    private static void runNextStartedService(String action) {
        // Takes the oldest service intent the app has started, checks its action, then builds
        // StopwatchService with it and runs onCreate followed by onStartCommand with flags 0 and
        // start id 1; with no intent left, intent is null and getAction throws.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(action, intent.getAction());
        Robolectric.buildService(StopwatchService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void notificationWhileRunningAndAwayFromTheApp() {
        ActivityController<DeskClock> controller = startOnStopwatchTab();
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Drops the service intents sent during setup, so the next one taken is the one sent by
        // the pause below.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();

        // Left while stopped: no notification.
        controller.pause();
        // Pausing sends show_notification even while stopped; the service then posts nothing.
        runNextStartedService("show_notification");
        assertEquals(0, shadowOf(nm).size());
        controller.resume();
        // Resuming sends kill_notification, which must be taken here so the pop after the later
        // pause finds show_notification.
        runNextStartedService("kill_notification");

        controller.get().findViewById(R.id.stopwatch_stop).performClick();
        controller.pause();
        runNextStartedService("show_notification");
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        // While running, the notification carries the ongoing flag.
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals("Stopwatch", n.extras.getString(Notification.EXTRA_TITLE));

        controller.resume();
        runNextStartedService("kill_notification");
        // Coming back to the app removes the notification again.
        assertEquals(0, shadowOf(nm).size());
    }

    @Test
    public void lapsAreThereWhenTheNotificationReopensTheApp() {
        // Opens the app as the launcher would, so the stopwatch tab is picked through the action
        // bar's button rather than an extra.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("cn.dradaria.deskclock");
        ActivityController<DeskClock> controller =
                Robolectric.buildActivity(DeskClock.class, launch).setup();
        controller.get().getActionBar().getCustomView().findViewById(R.id.stop_watch).performClick();
        controller.get().findViewById(R.id.stopwatch_stop).performClick();
        // Runs 1.5 s and takes one lap, so the single lap's total is 00:01.50.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        controller.get().findViewById(R.id.stopwatch_left_button).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        // Pause then stop, as when leaving the app; the show_notification intent comes from the
        // pause.
        controller.pause().stop();
        runNextStartedService("show_notification");
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Takes the intent held inside the notification's PendingIntent, so the reopen uses
        // exactly what a tap would send.
        Intent tap = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent)
                .getSavedIntent();

        // A new activity instance, so the lap must come from state kept outside the first
        // activity's fragment.
        DeskClock reopened = Robolectric.buildActivity(DeskClock.class, tap).setup().get();
        ListView laps = reopened.findViewById(R.id.laps_list);
        assertEquals(1, laps.getAdapter().getCount());
        assertEquals("00:01.50", text(laps.getAdapter().getView(0, null, laps), R.id.lap_total));
        // Stop, then reset; a third activity from the same tap intent must then show no laps, so
        // reset clears the kept laps too.
        reopened.findViewById(R.id.stopwatch_stop).performClick();
        reopened.findViewById(R.id.stopwatch_left_button).performClick();
        ListView after = Robolectric.buildActivity(DeskClock.class, tap).setup().get()
                .findViewById(R.id.laps_list);
        assertEquals(0, after.getAdapter().getCount());
    }
}
