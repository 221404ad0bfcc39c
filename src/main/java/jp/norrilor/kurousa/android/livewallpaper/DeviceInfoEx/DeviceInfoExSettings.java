package jp.norrilor.kurousa.android.livewallpaper.DeviceInfoEx;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The wallpaper's settings: one preference for each of SettingInfo's choices.
 */
public class DeviceInfoExSettings extends PreferenceActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);
	}
}
