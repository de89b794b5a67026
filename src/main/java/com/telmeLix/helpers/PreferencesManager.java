package com.telmeLix.helpers;

import android.content.Context;

public class PreferencesManager {

	public static PreferencesManager getInstance(Context context) {
		return null;
	}

	public String getStringValue(String key, String defaultValue) {
		return defaultValue;
	}

	public void setStringValue(String key, String value) {
	}

	public boolean isContain(String key) {
		return false;
	}
}
