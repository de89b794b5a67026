/*
 * Keeps string settings by key in one private SharedPreferences file, reached through a single
 * shared instance that the first getInstance call creates.
 */
package com.telmeLix.helpers;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's remembered choices (aspect, font, background, blender), kept as strings in one
 * SharedPreferences file.
 */
public class PreferencesManager {

	private static PreferencesManager instance;
	private SharedPreferences preferences;

	private PreferencesManager(Context context) {
		preferences = context.getApplicationContext().getSharedPreferences("telmeLix", Context.MODE_PRIVATE);
	}

	/**
	 * Only the first call's context is used; later calls return the same instance whatever context
	 * they pass.
	 */
	public static PreferencesManager getInstance(Context context) {
		if (instance == null) {
			instance = new PreferencesManager(context);
		}
		return instance;
	}

	public String getStringValue(String key, String defaultValue) {
		return preferences.getString(key, defaultValue);
	}

	public void setStringValue(String key, String value) {
		// apply writes to disk in the background, but a read right after already sees the value.
		preferences.edit().putString(key, value).apply();
	}

	public boolean isContain(String key) {
		return preferences.contains(key);
	}
}
