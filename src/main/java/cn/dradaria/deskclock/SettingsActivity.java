package cn.dradaria.deskclock;

import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The clock's settings, from xml/settings.
 */
public class SettingsActivity extends PreferenceActivity {

    /** The volume ramp of a ringing alarm (VolumeControlService): OFF, WEAK or STRONG. */
    public static final String KEY_VOLUME_RAMP = "volume_ramp";
    public static final String VOLUME_RAMP_OFF = "OFF";
    public static final String DEFAULT_VOLUME_RAMP = "WEAK";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        ((AlarmVolumePreference) findPreference("alarm_volume")).setVolume(
                audioManager.getStreamVolume(AudioManager.STREAM_ALARM));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // stopSample restores the volume from before the sample: the chosen one is kept instead.
        AlarmVolumePreference volume = (AlarmVolumePreference) findPreference("alarm_volume");
        volume.stopSample();
        ((AudioManager) getSystemService(AUDIO_SERVICE)).setStreamVolume(
                AudioManager.STREAM_ALARM, volume.getVolume(), 0);
    }
}
