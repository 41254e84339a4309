package cn.dradaria.deskclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.preference.ListPreference;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void showsTheVolumeAndRampSettingsAndReleasingTheThumbPlaysTheFallbackSample()
            throws Exception {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        DataSource.setFileDescriptorTransform((fd, offset) -> "fd" + offset);
        ShadowMediaPlayer.addMediaInfo(
                DataSource.toDataSource("fd" + AlarmReceiverTest.fallbackOffset(activity)),
                new MediaInfo(60000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));

        ListPreference ramp = (ListPreference) activity.findPreference(SettingsActivity.KEY_VOLUME_RAMP);
        assertEquals("WEAK", ramp.getValue());
        assertEquals(3, ramp.getEntries().length);

        ListView list = activity.getListView();
        assertEquals(2, list.getChildCount());
        SeekBar seekBar = (SeekBar) list.getChildAt(0).findViewById(R.id.volumeSeekbar);
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM), seekBar.getMax());

        long now = SystemClock.uptimeMillis();
        seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        assertTrue(((AlarmVolumePreference) activity.findPreference("alarm_volume")).isSamplePlay());
        assertEquals(DataSource.toDataSource("fd" + AlarmReceiverTest.fallbackOffset(activity)),
                shadowOf(players.get(0)).getDataSource());
        assertEquals(AudioManager.STREAM_ALARM, shadowOf(players.get(0)).getTheAudioStreamType());
    }
}
