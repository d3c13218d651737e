/*
 * Shows the settings screen inflated from application_preference, listens for changes to its
 * shared preferences, and sets the app_version entry's title to the versions string formatted with
 * the app's version name.
 */
package com.evromex.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;

import com.evromex.mydiosingapp.R;
import com.evromex.utils.Utils;

public class CastPreference extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.application_preference); 


       	getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
       	// The cast throws unless app_version is declared in that XML as an EditTextPreference.
       	EditTextPreference app_version = (EditTextPreference) findPreference("app_version");
       	app_version.setTitle(getString(R.string.versions, Utils.getAppVersionName(this)));

    }

	/**
	 * Changes are delivered here but ignored.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
		// do nothing
	}
    
    
}
