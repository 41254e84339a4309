package cn.dradaria.deskclock;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The clock's settings, from xml/settings.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
    }
}
