package cn.dradaria.deskclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {
    private final Application mContext = RuntimeEnvironment.getApplication();
    private final ContentResolver mResolver = mContext.getContentResolver();
    private final ShadowApplication mApp = shadowOf(mContext);
    private final ShadowAlarmManager mAlarmManager =
            shadowOf((AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE));
    private final AudioManager mAudioManager =
            (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
    private final ShadowVibrator mVibrator =
            shadowOf((Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE));
    private final List<MediaPlayer> mPlayers = new ArrayList<>();

    /** The default alarm alert plays a minute; so does the fallback ring, told apart by its offset. */
    @Before
    public void setUp() throws IOException {
        ShadowMediaPlayer.setCreateListener((player, shadow) -> mPlayers.add(player));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mContext, new Alarm().alert),
                new MediaInfo(60000, 0));
        DataSource.setFileDescriptorTransform((fd, offset) -> "fd" + offset);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("fd" + fallbackOffset(mContext)),
                new MediaInfo(60000, 0));
    }

    static long fallbackOffset(Context context) throws IOException {
        try (android.content.res.AssetFileDescriptor afd =
                context.getResources().openRawResourceFd(R.raw.fallbackring)) {
            return afd.getStartOffset();
        }
    }

    /** Stores the changes made to an alarm. */
    private Alarm store(Alarm alarm) {
        Alarms.setAlarm(mContext, alarm);
        return alarm;
    }

    /** Fires what Alarms scheduled, as AlarmManager does; returns the klaxon's start intent. */
    private Intent fire() throws Exception {
        mAlarmManager.getNextScheduledAlarm().operation.send();
        ShadowLooper.idleMainLooper();
        return mApp.getNextStartedService();
    }

    private AlarmAlert showAlert() {
        return Robolectric.buildActivity(AlarmAlert.class, mApp.getNextStartedActivity()).setup().get();
    }

    private int alarmVolume() {
        return mAudioManager.getStreamVolume(AudioManager.STREAM_ALARM);
    }

    private boolean sent(String action) {
        for (Intent intent : mApp.getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void firingTurnsAOneTimeAlarmOffSchedulesTheNextAndShowsTheAlert() throws Exception {
        Alarm once = AlarmsTest.addAlarm(mContext, 1, 0);
        Alarm daily = AlarmsTest.addAlarm(mContext, 2, 0x7f);
        Intent klaxon = fire();
        assertEquals(AlarmKlaxon.class.getName(), klaxon.getComponent().getClassName());
        assertEquals(once.id, ((Alarm) klaxon.getParcelableExtra(Alarms.ALARM_INTENT_EXTRA)).id);
        Intent alert = mApp.getNextStartedActivity();
        assertEquals(AlarmAlert.class.getName(), alert.getComponent().getClassName());
        assertFalse(Alarms.getAlarm(mResolver, once.id).enabled);
        AlarmsTest.scheduledTrigger(mAlarmManager, daily.id);

        // A repeating alarm stays on and is scheduled again.
        fire();
        assertTrue(Alarms.getAlarm(mResolver, daily.id).enabled);
        AlarmsTest.scheduledTrigger(mAlarmManager, daily.id);
    }

    @Test
    public void klaxonPlaysTheAlertLoopingOnTheAlarmStreamAtItsVolumeAndVibrates() throws Exception {
        Alarm alarm = AlarmsTest.addAlarm(mContext, 1, 0);
        alarm.volumeValue = 5;
        store(alarm);
        ServiceController<AlarmKlaxon> klaxon =
                Robolectric.buildService(AlarmKlaxon.class, fire()).create().startCommand(0, 1);
        MediaPlayer player = mPlayers.get(0);
        assertEquals(State.STARTED, shadowOf(player).getState());
        assertEquals(DataSource.toDataSource(mContext, alarm.alert), shadowOf(player).getDataSource());
        assertTrue(player.isLooping());
        assertEquals(AudioManager.STREAM_ALARM, shadowOf(player).getTheAudioStreamType());
        assertEquals(5, alarmVolume());
        assertTrue(mVibrator.isVibrating());
        assertEquals(0, mVibrator.getRepeat());
        assertTrue(AlarmKlaxon.isPlayingAlarm());
        assertEquals(RingVolumeControlService.class.getName(),
                mApp.getNextStartedService().getComponent().getClassName());

        klaxon.destroy();
        assertEquals(State.END, shadowOf(player).getState());
        assertFalse(mVibrator.isVibrating());
        assertFalse(AlarmKlaxon.isPlayingAlarm());
    }

    @Test
    public void silentAlarmPlaysNothingAndAnUnplayableAlertFallsBack() throws Exception {
        Alarm silent = AlarmsTest.addAlarm(mContext, 1, 0);
        silent.silent = true;
        silent.vibrate = false;
        store(silent);
        Alarm broken = AlarmsTest.addAlarm(mContext, 2, 0);
        broken.alert = Uri.parse("content://media/external/audio/media/404");
        store(broken);
        ShadowMediaPlayer.addException(DataSource.toDataSource(mContext, broken.alert),
                new IOException("no such file"));

        Robolectric.buildService(AlarmKlaxon.class, fire()).create().startCommand(0, 1);
        assertTrue(mPlayers.isEmpty());
        assertFalse(mVibrator.isVibrating());
        assertFalse(AlarmKlaxon.isPlayingAlarm());
        assertNull(mApp.getNextStartedService());

        Robolectric.buildService(AlarmKlaxon.class, fire()).create().startCommand(0, 1);
        MediaPlayer player = mPlayers.get(0);
        assertEquals(DataSource.toDataSource("fd" + fallbackOffset(mContext)),
                shadowOf(player).getDataSource());
        assertEquals(State.STARTED, shadowOf(player).getState());
        assertTrue(player.isLooping());
    }

    @Test
    public void rampRaisesTheStreamToTheVolumeFoundAndRestoresItWhenTheKlaxonStops() throws Exception {
        Alarm alarm = AlarmsTest.addAlarm(mContext, 1, 0);
        ServiceController<AlarmKlaxon> klaxon =
                Robolectric.buildService(AlarmKlaxon.class, fire()).create().startCommand(0, 1);
        Intent start = mApp.getNextStartedService();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());

        // The default ramp starts from silence, one step every 3 s, and ends at the alarm volume.
        RingVolumeControlService ramp = Robolectric.buildService(RingVolumeControlService.class, start)
                .create().startCommand(0, 1).get();
        assertEquals(0, alarmVolume());
        looper.idleFor(Duration.ofSeconds(3));
        assertEquals(1, alarmVolume());
        looper.idleFor(Duration.ofSeconds(6));
        assertEquals(alarm.volumeValue, alarmVolume());
        looper.idleFor(Duration.ofSeconds(3));
        assertTrue(shadowOf(ramp).isStoppedBySelf());

        // STRONG starts at 1; the klaxon stopping midway restores the volume.
        PreferenceManager.getDefaultSharedPreferences(mContext).edit()
                .putString(SettingsActivity.KEY_VOLUME_RAMP, "STRONG").commit();
        ramp = Robolectric.buildService(RingVolumeControlService.class, start)
                .create().startCommand(0, 1).get();
        assertEquals(1, alarmVolume());
        looper.idleFor(Duration.ofSeconds(3));
        assertEquals(2, alarmVolume());
        klaxon.destroy();
        looper.idleFor(Duration.ofSeconds(3));
        assertEquals(alarm.volumeValue, alarmVolume());
        assertTrue(shadowOf(ramp).isStoppedBySelf());

        // Off leaves the volume alone.
        PreferenceManager.getDefaultSharedPreferences(mContext).edit()
                .putString(SettingsActivity.KEY_VOLUME_RAMP, SettingsActivity.VOLUME_RAMP_OFF).commit();
        ramp = Robolectric.buildService(RingVolumeControlService.class, start)
                .create().startCommand(0, 1).get();
        assertEquals(alarm.volumeValue, alarmVolume());
        assertTrue(shadowOf(ramp).isStoppedBySelf());
    }

    @Test
    public void alertShowsTimeAndLabelSnoozesUpToTheMaxAndDismissClearsTheSnooze() throws Exception {
        Settings.System.putString(mResolver, Settings.System.TIME_12_24, "24");
        Alarm alarm = AlarmsTest.addAlarm(mContext, 1, 0);
        alarm.label = "Wake up";
        alarm.snoozeMaxCount = 1;
        store(alarm);
        fire();
        AlarmAlert alert = showAlert();
        assertEquals(String.format("%02d:%02d", alarm.hour, alarm.minutes),
                ((TextView) alert.findViewById(R.id.time)).getText().toString());
        assertEquals("Wake up", ((TextView) alert.findViewById(R.id.label)).getText().toString());

        long before = System.currentTimeMillis();
        alert.findViewById(R.id.snooze).performClick();
        assertEquals(AlarmKlaxon.class.getName(), mApp.getNextStoppedService().getComponent().getClassName());
        assertTrue(alert.isFinishing());
        long trigger = AlarmsTest.scheduledTrigger(mAlarmManager, alarm.id);
        assertTrue(trigger >= before + 10 * 60 * 1000 && trigger <= System.currentTimeMillis() + 10 * 60 * 1000);
        assertEquals(1, Alarms.getAlarm(mResolver, alarm.id).snoozeCount);

        // The snooze rings again; the count has reached the max, so only Dismiss is offered.
        fire();
        alert = showAlert();
        assertEquals(View.GONE, alert.findViewById(R.id.snooze).getVisibility());
        alert.findViewById(R.id.dismiss).performClick();
        assertTrue(sent(AlarmAlert.ALARM_SNOOZE_CANCELLED_ACTION));
        assertTrue(sent(AlarmAlert.ALARM_DONE_ACTION));
        assertEquals(0, Alarms.getAlarm(mResolver, alarm.id).snoozeCount);
        assertEquals(AlarmKlaxon.class.getName(), mApp.getNextStoppedService().getComponent().getClassName());
        assertTrue(alert.isFinishing());
    }

    @Test
    public void alarmWithoutSnoozeOffersOnlyDismissWhichSendsAlarmDone() throws Exception {
        Alarm alarm = AlarmsTest.addAlarm(mContext, 1, 0);
        alarm.isSnooze = false;
        store(alarm);
        fire();
        AlarmAlert alert = showAlert();
        assertEquals(View.GONE, alert.findViewById(R.id.snooze).getVisibility());
        alert.findViewById(R.id.dismiss).performClick();
        assertTrue(sent(AlarmAlert.ALARM_DONE_ACTION));
        assertFalse(sent(AlarmAlert.ALARM_SNOOZE_CANCELLED_ACTION));
        assertTrue(alert.isFinishing());
    }

    @Test
    public void backLeavesTheRingingAlertOpenAndDismissStillStopsIt() throws Exception {
        AlarmClockDeleteTest.launchAndAddAlarm();
        mApp.clearStartedServices();
        assertEquals(AlarmKlaxon.class.getName(), fire().getComponent().getClassName());
        AlarmAlert alert = showAlert();
        alert.onBackPressed();
        assertFalse(alert.isFinishing());
        assertNull(mApp.getNextStoppedService());

        alert.findViewById(R.id.dismiss).performClick();
        assertEquals(AlarmKlaxon.class.getName(), mApp.getNextStoppedService().getComponent().getClassName());
        assertTrue(alert.isFinishing());
    }
}
