/*
 * Shows the preferences declared in the setting_preference XML and treats the action-bar home
 * button as back, closing the screen.
 */
package com.sydalia.ui.Main;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.MenuItem;

import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.UiUtils;

public class SettingActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UiUtils.enableHomeButton(getActionBar());
		addPreferencesFromResource(R.xml.setting_preference);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		int itemId = item.getItemId();
		// The home item closes the screen and reports the item as handled. Any other item goes to
		// the default handling.
		if(itemId == android.R.id.home){
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

}
