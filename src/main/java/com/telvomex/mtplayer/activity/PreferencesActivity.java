package com.telvomex.mtplayer.activity;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.telvomex.mtplayer.R;

/**
 * 설정: quality, cache_size and music_mode.
 */
public class PreferencesActivity extends PreferenceActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
