/*
 * Wraps one boolean flag stored in the app's default SharedPreferences under the given key. The
 * flag reads as true until disable() writes false to it.
 */
package com.sydalia.ui.Main;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class BooleanPreference {
	Context context;
	String key;
	
	public BooleanPreference(Context context, String key) {
		this.context = context;
		this.key = key;
	}
	
	public final void disable() {
		SharedPreferences sharedPreferences = PreferenceManager
																.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(key, false);
		// commit() writes synchronously, so a readFlag() right after this call sees false.
		editor.commit();
	}

	/**
	 * Gives exactly the same result as readFlag().
	 */
	public final boolean isEnabled() {
		return readFlag();
	}
	
	public final boolean readFlag() {
		SharedPreferences sharedPreferences = PreferenceManager
																.getDefaultSharedPreferences(context);
		// A key that was never written yields true, so every flag starts out enabled.
		return sharedPreferences.getBoolean(key, true);
	}
}
