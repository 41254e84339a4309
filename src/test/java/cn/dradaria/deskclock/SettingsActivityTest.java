/*
 * Robolectric tests for the alarm settings screen: a preference list with a volume seek bar and a
 * volume-ramp ListPreference. setUp makes the fallback ring's file descriptor play as a one-minute
 * clip and records every MediaPlayer created, so tests can check a sample's data source, stream
 * and state. openSettings reaches the screen through DeskClock, the world-time page and the cities
 * activity's menu, each step building the next activity from the intent the last one started. The
 * tests cover three behaviours: releasing the thumb plays a sample and sets the alarm stream
 * volume; leaving stops the sample and keeps that volume; losing focus restores the volume from
 * before sampling.
 */
package cn.dradaria.deskclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.preference.ListPreference;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.SeekBar;

import cn.dradaria.deskclock.worldclock.NewCitiesActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * Filled by the create listener in creation order, so players.get(0) is the first sample and
     * get(1) the second.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    /** Samples play the fallback ring, a minute long. */
    @Before
    public void setUp() throws IOException {
        // Shadow data sources for file descriptors are keyed by a string. Mapping each descriptor
        // to "fd" plus its offset lets the fallback ring, found by its offset, be given media
        // info.
        DataSource.setFileDescriptorTransform((fd, offset) -> "fd" + offset);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(
                "fd" + AlarmReceiverTest.fallbackOffset(RuntimeEnvironment.getApplication())),
                new MediaInfo(60000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    /** DeskClock from its launcher intent → World time → Add city → menu Settings. */
    private static ActivityController<SettingsActivity> openSettings() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("cn.dradaria.deskclock");
        DeskClock clock = Robolectric.buildActivity(DeskClock.class, launch).setup().get();
        clock.getActionBar().getCustomView().findViewById(R.id.world_time).performClick();
        clock.findViewById(R.id.add_new_city).performClick();
        NewCitiesActivity cities = Robolectric.buildActivity(NewCitiesActivity.class,
                shadowOf(clock).getNextStartedActivity()).setup().get();
        shadowOf(cities).clickMenuItem(R.id.menu_item_settings);
        return Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(cities).getNextStartedActivity()).setup();
    }

    @Test
    public void showsTheVolumeAndRampSettingsAndReleasingTheThumbPlaysTheFallbackSample()
            throws Exception {
        // This test builds the screen directly, with no intent.
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        ListPreference ramp = (ListPreference) activity.findPreference(SettingsActivity.KEY_VOLUME_RAMP);
        assertEquals("WEAK", ramp.getValue());
        assertEquals(3, ramp.getEntries().length);

        ListView list = activity.getListView();
        // Exactly two rows are laid out, and the first holds the volume seek bar.
        assertEquals(2, list.getChildCount());
        SeekBar seekBar = (SeekBar) list.getChildAt(0).findViewById(R.id.volumeSeekbar);
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // The bar's range equals the alarm stream's maximum, so one bar step is one volume index.
        assertEquals(audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM), seekBar.getMax());

        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point is a tap at the far left of the bar. The release is
        // what starts the sample.
        seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        assertTrue(((AlarmVolumePreference) activity.findPreference("alarm_volume")).isSamplePlay());
        assertEquals(DataSource.toDataSource("fd" + AlarmReceiverTest.fallbackOffset(activity)),
                shadowOf(players.get(0)).getDataSource());
        assertEquals(AudioManager.STREAM_ALARM, shadowOf(players.get(0)).getTheAudioStreamType());
    }

    @Test
    public void barOpensAtTheAlarmVolumeAndLeavingStopsTheSampleAndKeepsTheChosenVolume() {
        AudioManager audioManager = (AudioManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.AUDIO_SERVICE);
        audioManager.setStreamVolume(AudioManager.STREAM_ALARM, 2, 0);
        ActivityController<SettingsActivity> settings = openSettings();
        SeekBar seekBar = settings.get().getListView().getChildAt(0).findViewById(R.id.volumeSeekbar);
        assertEquals(2, seekBar.getProgress());

        // Let go at 6.
        float x = seekBar.getPaddingLeft() + 6f * (seekBar.getWidth() - seekBar.getPaddingLeft()
                - seekBar.getPaddingRight()) / seekBar.getMax();
        long now = SystemClock.uptimeMillis();
        seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 1, 0));
        seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 1, 0));
        assertEquals(State.STARTED, shadowOf(players.get(0)).getState());
        // The released position is written to the alarm stream at once, not only when the screen
        // is left.
        assertEquals(6, audioManager.getStreamVolume(AudioManager.STREAM_ALARM));

        // Running pause, stop and destroy takes the player to END while the stream keeps volume 6.
        settings.pause().stop().destroy();
        assertEquals(State.END, shadowOf(players.get(0)).getState());
        assertEquals(6, audioManager.getStreamVolume(AudioManager.STREAM_ALARM));
        // A second trip through openSettings shows that the bar reads its starting position from
        // the stream volume.
        seekBar = openSettings().get().getListView().getChildAt(0).findViewById(R.id.volumeSeekbar);
        assertEquals(6, seekBar.getProgress());
        // An alarm added afterwards, id 1 here, takes the chosen volume as its volumeValue.
        AlarmClockDeleteTest.launchAndAddAlarm();
        assertEquals(6, Alarms.getAlarm(RuntimeEnvironment.getApplication().getContentResolver(), 1)
                .volumeValue);
    }

    @Test
    public void losingFocusAfterTwoSamplesRestoresTheVolumeFromBeforeThem() {
        AudioManager audioManager = (AudioManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.AUDIO_SERVICE);
        audioManager.setStreamVolume(AudioManager.STREAM_ALARM, 2, 0);
        SeekBar seekBar = openSettings().get().getListView().getChildAt(0)
                .findViewById(R.id.volumeSeekbar);
        long now = SystemClock.uptimeMillis();
        // Two taps, one at mid-width and one at the right edge, each release creating its own
        // player. That is why the second sample is players.get(1).
        for (float x : new float[] {seekBar.getWidth() / 2f, seekBar.getWidth()}) {
            seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 1, 0));
            seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 1, 0));
        }
        assertEquals(State.STARTED, shadowOf(players.get(1)).getState());
        // The focus listener is called directly. The volume returns to 2, the value before the
        // first tap, not the one left between the taps.
        seekBar.getOnFocusChangeListener().onFocusChange(seekBar, false);
        assertEquals(2, audioManager.getStreamVolume(AudioManager.STREAM_ALARM));
    }
}
