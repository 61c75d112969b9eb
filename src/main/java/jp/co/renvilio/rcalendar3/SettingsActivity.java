package jp.co.renvilio.rcalendar3;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Settings screen: every key that MyView.ConfigChange reads, from res/xml/preferences.xml.
 */
public class SettingsActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The preferences here are stored in the default shared preferences, which MainActivity
		// reads again on return.
		addPreferencesFromResource(R.xml.preferences);
	}
}
