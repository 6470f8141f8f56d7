/*
 * Shows the top-level settings menu as eight preference entries and opens the matching page when
 * one is tapped. Each entry's title is both its label and its dispatch key: addCategory builds the
 * entry with this activity as its click listener, and onPreferenceClick compares the tapped title
 * with the same strings. Child pages start for result, and onActivityResult closes this menu when
 * a child returns an end flag. A receiver registered in onCreate and removed in onDestroy closes
 * the menu on any of four app broadcasts.
 */
package com.zennora.set;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.MenuItem;

import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.DeviceConfig;
import com.sydalia.ui.DialogHelper;
import com.sydalia.ui.Main.CommonActivity;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.theme.Theme;

import zallaVel.MetroMainAct;

@SuppressWarnings("deprecation")
public class Preferencetest extends PreferenceActivity implements Preference.OnPreferenceClickListener {

	/**
	 * Registered in onCreate and unregistered in onDestroy, and the two calls must stay paired.
	 * Unregistering a receiver that was never registered throws IllegalArgumentException.
	 */
	BroadcastReceiver exitReceiver;

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Applies the theme transition after the normal finish, so every close path gets the same
	 * transition: the home button, the receiver and the child end flag.
	 */
	public void finish() {
		super.finish();
		Theme.getInstance().applyTransitionIn(this);
	}

	protected void onDestroy() {
		unregisterReceiver(exitReceiver);

		super.onDestroy();
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.sydalia.webserver.auth.lost.child");
		filter.addAction("com.sydalia.network.change");
		filter.addAction("com.sydalia.fail.get.data");
		filter.addAction("com.sydalia.logout");
		// Priority only orders this receiver among others for ordered broadcasts. Any one of the
		// four actions closes the menu.
		filter.setPriority(1000);

		if (exitReceiver == null) {
			exitReceiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context arg0, Intent arg1) {
					// Stops the loader before finishing, so no loader dialog stays on screen after
					// this activity closes.
					DialogHelper.stopLoader();
					finish();
				}
			};
		}
		registerReceiver(exitReceiver, filter);

		UiUtils.enableHomeButton(getActionBar());

		setTitle(DeviceConfig.getString2(this,R.string.leftmenu_setting));

		PreferenceManager pm = this.getPreferenceManager();

		PreferenceScreen root = pm.createPreferenceScreen(this);

		// The order of these calls is the on-screen order. Each title must stay identical to the
		// string compared in onPreferenceClick, or tapping that entry does nothing.
		addCategory(pm,root,DeviceConfig.getString2(this,R.string.setting_quick));
		addCategory(pm,root,DeviceConfig.getString2(this,R.string.setting_wifi));
		addCategory(pm,root,DeviceConfig.getString2(this,R.string.setting_network));
		// A literal rather than a resource, so it is not localized and must match the literal in
		// onPreferenceClick character for character.
		addCategory(pm,root,"SMS Setting");
		addCategory(pm,root,DeviceConfig.getString2(this,R.string.setting_advance_networkoperators));
		addCategory(pm,root,DeviceConfig.getString2(this,R.string.setting_admin));
		addCategory(pm,root,DeviceConfig.getString2(this,R.string.setting_storage));
		addCategory(pm,root,DeviceConfig.getString2(this,R.string.setting_advance));



		setPreferenceScreen(root);
		// Runs after setPreferenceScreen, so the content view already holds the list when the
		// background alpha is applied for the two listed theme types.
		if (Theme.themeType == Theme.ThemeType.HAIER_SMARTFREN_METRO || Theme.themeType == Theme.ThemeType.COMMON1_HAIER_SMART)
			MetroMainAct.gloSetSmartBgAlpha(UiUtils.getContentView(this));
		Theme.getInstance().applySwipeBack(this);
	}


	/**
	 * Creates an empty sub-screen that only serves as a clickable row. It gets no children, so the
	 * click listener does all the navigation, and the returned entry is ignored by the callers
	 * here.
	 */
	private PreferenceScreen addCategory(PreferenceManager pm, PreferenceScreen screen, String title) {
		PreferenceScreen subScreen = pm.createPreferenceScreen(this);
		subScreen.setTitle(title);
		subScreen.setOnPreferenceClickListener(this);
		screen.addPreference(subScreen);
		return subScreen;
	}


	/**
	 * Dispatches on the displayed title text. A title that matches no branch does nothing. Every
	 * branch opens its page for result with request code 1, so onActivityResult can close this
	 * menu as well. The MAC filter branch only fires if an entry with that title exists.
	 */
	public boolean onPreferenceClick(Preference preference){

		String value = preference.getTitle().toString();

		if (value.equals(DeviceConfig.getString2(this,R.string.setting_quick))) {
			Intent intent = new Intent(this, CommonActivity.class);
			// The extra carries the enum's ordinal, so CommonActivity must read it back through
			// the same ContentType order. Reordering the enum shifts every value.
			intent.putExtra("CONTENT", CommonActivity.ContentType.MACRO_CONTENT_SettingBasicSetting.ordinal());
			Theme.getInstance().startThemedForResult(this,intent,1);
		} else if (value.equals(DeviceConfig.getString2(this,R.string.setting_wifi))) {
			Intent intent = new Intent(this, CommonActivity.class);
			intent.putExtra("CONTENT", CommonActivity.ContentType.MACRO_CONTENT_SettingWIFISetting.ordinal());
			Theme.getInstance().startThemedForResult(this,intent,1);
		} else if (value.equals(DeviceConfig.getString2(this,R.string.setting_network))) {
			Intent intent = new Intent(this, CommonActivity.class);
			intent.putExtra("CONTENT", CommonActivity.ContentType.MACRO_CONTENT_Setting_NETWORK.ordinal());
			Theme.getInstance().startThemedForResult(this,intent,1);
		} else if (value.equals("SMS Setting")) {
			// the SMS content opened from this menu is its settings page
			Intent intent = new Intent(this, CommonActivity.class);
			intent.putExtra("CONTENT", CommonActivity.ContentType.MACRO_CONTENT_SMSLayout.ordinal());
			Theme.getInstance().startThemedForResult(this,intent,1);
		} else if (value.equals(DeviceConfig.getString2(this,R.string.setting_admin))) {
			Intent intent = new Intent(this, CommonActivity.class);
			intent.putExtra("CONTENT", CommonActivity.ContentType.MACRO_CONTENT_Setting_ADMIN.ordinal());
			Theme.getInstance().startThemedForResult(this,intent,1);
		} else if (value.equals(DeviceConfig.getString2(this,R.string.setting_storage))) {
			Intent intent = new Intent(this, CommonActivity.class);
			intent.putExtra("CONTENT", CommonActivity.ContentType.MACRO_CONTENT_StorageSetting.ordinal());
			Theme.getInstance().startThemedForResult(this,intent,1);

		} else if (value.equals(DeviceConfig.getString2(this,R.string.setting_advance_macfilter))) {
			Intent intent = new Intent(this, CommonActivity.class);
			intent.putExtra("CONTENT", CommonActivity.ContentType.MACRO_CONTENT_SettingMACFilterSetting.ordinal());
			Theme.getInstance().startThemedForResult(this,intent,1);

		} else if (value.equals(DeviceConfig.getString2(this,R.string.setting_advance))) {
			// Advanced settings open a second menu activity instead of a CommonActivity page. It
			// still uses request code 1, so its result also reaches onActivityResult.
			Intent intent = new Intent(this, Preferencetest_High.class);
			Theme.getInstance().startThemedForResult(this, intent, 1);

		} else if (value.equals(DeviceConfig.getString2(this,R.string.setting_advance_networkoperators))) {
			Intent intent = new Intent(this, CommonActivity.class);
			intent.putExtra("CONTENT", CommonActivity.ContentType.MACRO_CONTENT_Setting_Advance_NetworkOperators.ordinal());
			Theme.getInstance().startThemedForResult(this,intent,1);

		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		// Request and result codes are ignored, and only an extra named END? set to true closes
		// this menu. A missing extra reads as false, so a child that returns no data or no flag
		// leaves the menu open.
		if(data!=null){
			Bundle bundle= data.getExtras();
			if(bundle!=null){
				boolean isEnd = bundle.getBoolean("END?");
				if(isEnd){
					finish();
				}
			}
		}
	}

}
