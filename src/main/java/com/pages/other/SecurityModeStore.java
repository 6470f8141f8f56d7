/*
 * A lazily created, unsynchronized singleton that keeps the first context it is given and saves a
 * security mode in private preferences as the parsed string plus one, e.g. "0" is stored as 1;
 * non-numeric input throws NumberFormatException.
 */
package com.pages.other;

import android.content.Context;
import android.content.SharedPreferences;

public final class SecurityModeStore {
	private Context context;
	public static SecurityModeStore instance = null;

	public static final SecurityModeStore getInstance(Context mContext) {
		if (instance == null) {
			instance = new SecurityModeStore();
			instance.context = mContext;
		}
		return instance;
	}

	public final void saveSecurityMode(String mode) {
		int mSecutityMode = Integer.valueOf(mode)+1;
		SharedPreferences preferences = context.getSharedPreferences(
				"smartfrenLocalFile", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("_int_sec_mode", mSecutityMode);
		editor.commit();
	}
	
}
