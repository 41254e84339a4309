/*
 * Robolectric tests for the receivers the manifest declares for boot, the sleep-clock action, the
 * sleep-profile change and alarm refresh. send broadcasts an intent and idles the main looper so
 * it is delivered. It then posts a latch to AsyncHandler, waits for it, and idles again for
 * anything posted back. State reaches the receivers through the default SharedPreferences key
 * "sleep_state" and through system properties overridden per test. The ShadowApplication records
 * the started services, started activities and sent broadcasts that the tests assert on.
 */
package cn.dradaria.deskclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SleepClockReceiverTest {
    /**
     * The profile-change action the receiver handles; its extra carries the new sleep state, 1 or
     * 0.
     */
    private static final String SLEEP_STATE_ACTION = "ztemt.Profile.ACTION_PROFILE_SLEEP_CHANGED";

    private final Application mContext = RuntimeEnvironment.getApplication();
    private final ShadowApplication mApp = shadowOf(mContext);

    /** Sends the broadcast to the receivers the manifest declares and waits for their work. */
    private void send(Intent intent) throws InterruptedException {
        mContext.sendBroadcast(intent);
        ShadowLooper.idleMainLooper();
        // A task queued behind whatever the receivers posted to AsyncHandler; the wait fails the
        // test after 5 seconds.
        CountDownLatch done = new CountDownLatch(1);
        AsyncHandler.post(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
        ShadowLooper.idleMainLooper();
    }

    private void setSleepState(int state) {
        // commit writes before returning, so the state is in place before the next broadcast is
        // sent.
        PreferenceManager.getDefaultSharedPreferences(mContext).edit().putInt("sleep_state", state).commit();
    }

    @Test
    public void bootRestartsThePickUpServiceOnlyWhenActiveAndEnabled() throws Exception {
        setSleepState(1);
        // Sleep state 1 alone is not enough on boot: with the enabled property unset, no service
        // is started.
        send(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(mApp.getNextStartedService());

        // With the property also set, boot starts the pick-up service with the open extra true.
        ShadowSystemProperties.override(SleepClockActivity.SLEEPCLOCK_ENABLED_PROPERTY, "yes");
        send(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent started = mApp.getNextStartedService();
        assertEquals(PickUpAwakeService.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra(PickUpAwakeService.EXTRIA_IS_SLEEPCLOCK_OPEN, false));
    }

    @Test
    public void sleepClockStartsTheClockOrDismissesItWithMissedEvents() throws Exception {
        // With no saved state, the sleep-clock action starts nothing.
        send(new Intent("android.intent.action.SLEEP_CLOCK"));
        assertNull(mApp.getNextStartedActivity());

        setSleepState(1);
        send(new Intent("android.intent.action.SLEEP_CLOCK"));
        assertEquals(SleepClockActivity.class.getName(),
                mApp.getNextStartedActivity().getComponent().getClassName());

        // With both missed-event properties set, the receiver sends the dismiss broadcast instead
        // of starting the clock. The loop scans every recorded broadcast, since the test's own
        // broadcasts are in the list too.
        ShadowSystemProperties.override(SleepClockActivity.MISS_EVENT_ENABLE, "yes");
        ShadowSystemProperties.override(SleepClockActivity.MISS_EVENT_HAVE, "yes");
        send(new Intent("android.intent.action.SLEEP_CLOCK"));
        assertNull(mApp.getNextStartedActivity());
        boolean dismissed = false;
        for (Intent sent : mApp.getBroadcastIntents()) {
            dismissed |= SleepClockActivity.ACTION_DISMISS_SCREENSAVER.equals(sent.getAction());
        }
        assertTrue(dismissed);
    }

    @Test
    public void profileChangeSavesTheStateAndStartsOrStopsTheService() throws Exception {
        send(new Intent(SLEEP_STATE_ACTION).putExtra("ztemt.Profile.EXTRA_PROFILE_SLEEP_STATE", 1));
        // The default passed to getInt is the opposite of the expected value, so a missing key
        // fails the check.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(mContext).getInt("sleep_state", 0));
        assertTrue(mApp.getNextStartedService().getBooleanExtra(PickUpAwakeService.EXTRIA_IS_SLEEPCLOCK_OPEN, false));

        send(new Intent(SLEEP_STATE_ACTION).putExtra("ztemt.Profile.EXTRA_PROFILE_SLEEP_STATE", 0));
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(mContext).getInt("sleep_state", 1));
        // State 0 still starts the service, but with the open extra false, the closing command
        // that makes the service stop itself.
        assertFalse(mApp.getNextStartedService().getBooleanExtra(PickUpAwakeService.EXTRIA_IS_SLEEPCLOCK_OPEN, true));
    }

    @Test
    public void snoozeIsScheduledWhenFirstAndRefreshClearsIt() throws Exception {
        ShadowAlarmManager alarmManager =
                shadowOf((AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE));
        Alarm alarm = AlarmsTest.addAlarm(mContext, 2, 0);
        // scheduledTrigger reads the time the alarm manager holds for this alarm id.
        long alarmTime = AlarmsTest.scheduledTrigger(alarmManager, alarm.id);

        // A snooze later than the next alarm waits; one before it is scheduled.
        Alarms.saveSnoozeAlert(mContext, alarm.id, alarmTime + 60000);
        assertEquals(alarmTime, AlarmsTest.scheduledTrigger(alarmManager, alarm.id));
        long snoozeTime = System.currentTimeMillis() + 5 * 60000;
        Alarms.saveSnoozeAlert(mContext, alarm.id, snoozeTime);
        assertEquals(snoozeTime, AlarmsTest.scheduledTrigger(alarmManager, alarm.id));

        // The refresh broadcast puts the alarm's own trigger back in place of the saved snooze.
        send(new Intent("com.dradaria.deskclock.REFRESH_ALARM"));
        assertEquals(alarmTime, AlarmsTest.scheduledTrigger(alarmManager, alarm.id));
    }

    @Test
    public void aRingingCallClosesTheShownClockButNotOneThatEnded() throws Exception {
        setSleepState(1);
        send(new Intent("android.intent.action.SLEEP_CLOCK"));
        Intent started = mApp.getNextStartedActivity();
        // Two instances are built from the intent the receiver started: one runs through its whole
        // life to destroy, the other stays shown. A ringing call state reaches phone-state
        // listeners when the looper idles. Only the shown clock finishes; the ended one no longer
        // reacts.
        SleepClockActivity ended = Robolectric.buildActivity(SleepClockActivity.class, started)
                .setup().pause().stop().destroy().get();
        SleepClockActivity shown = Robolectric.buildActivity(SleepClockActivity.class, started)
                .setup().get();
        shadowOf((TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE))
                .setCallState(TelephonyManager.CALL_STATE_RINGING);
        ShadowLooper.idleMainLooper();
        assertTrue(shown.isFinishing());
        assertFalse(ended.isFinishing());
    }
}
