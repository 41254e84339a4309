package cn.dradaria.deskclock;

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
}
