/*
 * Shows the advanced settings menu as ten preference entries and opens the matching CommonActivity
 * page when one is tapped. The entry titles double as dispatch keys: addCategory registers this
 * activity as the click listener, and onPreferenceClick compares the tapped title against the same
 * resource strings. Pages start for result with request code 1, and onActivityResult finishes this
 * menu when a page returns the end flag. A receiver registered in onCreate and removed in
 * onDestroy closes the menu on four app broadcasts.
 */
package com.zennora.set;

import android.app.Activity;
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
public class Preferencetest_High extends PreferenceActivity implements Preference.OnPreferenceClickListener {

	BroadcastReceiver exitReceiver;

	/**
	 * Static helper that starts a themed activity without asking for a result. A page opened this
	 * way cannot close a menu through onActivityResult.
	 */
	public static void launchIntent(Activity activity,Intent intent){
		Theme.getInstance().startThemed(activity, intent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		if(item.getItemId() == android.R.id.home){
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Pairs with registerReceiver in onCreate. Unregistering a receiver that was never registered
	 * throws IllegalArgumentException.
	 */
	protected void onDestroy(){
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
		filter.setPriority(1000);
		
		// The null check keeps one receiver object per activity instance, and a new instance
		// builds its own.
		if(exitReceiver==null){
			exitReceiver = new BroadcastReceiver(){

				@Override
				public void onReceive(Context arg0, Intent arg1) {
					DialogHelper.stopLoader();
					finish();
				}
			};
		}
		registerReceiver(exitReceiver,filter);
		
		UiUtils.enableHomeButton(getActionBar());
		
		// The title is set only in prod_LTE server mode. In every other mode the activity keeps
		// its default title.
		if (UiUtils.serverMode == UiUtils.ServerMode.prod_LTE) {
			setTitle(DeviceConfig.getString2(this,R.string.setting_advance));
		}
        
        PreferenceManager pm = this.getPreferenceManager();
        
		PreferenceScreen root = pm.createPreferenceScreen(this);

		// Screen order follows these calls, while onPreferenceClick checks titles in its own
		// order. If two resources ever resolved to the same text, the earlier branch there would
		// win.
		addCategory(pm,root,DeviceConfig.getString2(this,R.string.setting_advance_dhcp));
		addCategory(pm,root,DeviceConfig.getString2(this,R.string.setting_advance_pin));
		addCategory(pm,root,DeviceConfig.getString2(this,R.string.setting_advance_macfilter));

		addCategory(pm,root,DeviceConfig.getString2(this,R.string.setting_advance_ipfilter));

		addCategory(pm,root,DeviceConfig.getString2(this,R.string.setting_advance_urlfilter));

		addCategory(pm,root,DeviceConfig.getString2(this,R.string.setting_advance_portfilter));

		addCategory(pm,root,DeviceConfig.getString2(this,R.string.setting_advance_portforward));

		addCategory(pm,root,DeviceConfig.getString2(this,R.string.setting_advance_ddns));

		addCategory(pm,root,DeviceConfig.getString2(this,R.string.setting_advance_wps));

		addCategory(pm,root,DeviceConfig.getString2(this,R.string.setting_advance_wds));



        setPreferenceScreen(root);
		if(Theme.themeType==Theme.ThemeType.HAIER_SMARTFREN_METRO || Theme.themeType == Theme.ThemeType.COMMON1_HAIER_SMART )
			MetroMainAct.gloSetSmartBgAlpha(UiUtils.getContentView(this));
		Theme.getInstance().applySwipeBack(this);
    }

    /**
     * Builds a childless sub-screen that acts only as a tappable row, and all navigation happens
     * in onPreferenceClick.
     */
    private PreferenceScreen addCategory(PreferenceManager pm,PreferenceScreen screen,String title){
		PreferenceScreen subScreen = pm.createPreferenceScreen(this);
        subScreen.setTitle(title);
        subScreen.setOnPreferenceClickListener(this);
        screen.addPreference(subScreen);
        
        return subScreen;
	}

	public boolean onPreferenceClick(Preference preference){

    	// Example: tapping the WPS row gives its resolved title. That title fails every earlier
    	// equals check and matches setting_advance_wps, which opens CommonActivity with CONTENT
    	// set to the ordinal of MACRO_CONTENT_Setting_Advance_WPS.
    	String value = preference.getTitle().toString();

		if(value.equals(DeviceConfig.getString2(this,R.string.setting_advance_dhcp))) {
			Intent intent = new Intent(this, CommonActivity.class);
			// CONTENT holds an enum ordinal, so the receiving side must decode it through the same
			// ContentType ordering.
			intent.putExtra("CONTENT", CommonActivity.ContentType.MACRO_CONTENT_Setting_Advance_DHCP.ordinal());
			Theme.getInstance().startThemedForResult(this, intent, 1);
		}else if(value.equals(DeviceConfig.getString2(this,R.string.setting_advance_pin))) {
			Intent intent = new Intent(this, CommonActivity.class);
			intent.putExtra("CONTENT", CommonActivity.ContentType.MACRO_CONTENT_Setting_Advance_PIN.ordinal());
			Theme.getInstance().startThemedForResult(this, intent, 1);
		}else if(value.equals(DeviceConfig.getString2(this,R.string.setting_advance_ipfilter))) {
			Intent intent = new Intent(this, CommonActivity.class);
			intent.putExtra("CONTENT", CommonActivity.ContentType.MACRO_CONTENT_Setting_Advance_IPFilter.ordinal());
			Theme.getInstance().startThemedForResult(this, intent, 1);
		}else if(value.equals(DeviceConfig.getString2(this,R.string.setting_advance_urlfilter))) {
			Intent intent = new Intent(this, CommonActivity.class);
			intent.putExtra("CONTENT", CommonActivity.ContentType.MACRO_CONTENT_Setting_Advance_URLFilter.ordinal());
			Theme.getInstance().startThemedForResult(this, intent, 1);
		}else if(value.equals(DeviceConfig.getString2(this,R.string.setting_advance_portfilter))) {
			Intent intent = new Intent(this, CommonActivity.class);
			intent.putExtra("CONTENT", CommonActivity.ContentType.MACRO_CONTENT_Setting_Advance_PortFilter.ordinal());
			Theme.getInstance().startThemedForResult(this, intent, 1);
		}else if(value.equals(DeviceConfig.getString2(this,R.string.setting_advance_portforward))) {
			Intent intent = new Intent(this, CommonActivity.class);
			intent.putExtra("CONTENT", CommonActivity.ContentType.MACRO_CONTENT_Setting_Advance_Portforward.ordinal());
			Theme.getInstance().startThemedForResult(this, intent, 1);
		}else if(value.equals(DeviceConfig.getString2(this,R.string.setting_advance_macfilter))) {
			Intent intent = new Intent(this, CommonActivity.class);
			// Uses the same content type as the MAC filter entry in the top-level menu, so both
			// menus open the same page.
			intent.putExtra("CONTENT", CommonActivity.ContentType.MACRO_CONTENT_SettingMACFilterSetting.ordinal());
			Theme.getInstance().startThemedForResult(this, intent, 1);

		}else if(value.equals(DeviceConfig.getString2(this,R.string.setting_advance_ddns))) {
			Intent intent = new Intent(this, CommonActivity.class);
			intent.putExtra("CONTENT", CommonActivity.ContentType.MACRO_CONTENT_Setting_Advance_DDNS.ordinal());
			Theme.getInstance().startThemedForResult(this, intent, 1);
		}else if(value.equals(DeviceConfig.getString2(this,R.string.setting_advance_wps))) {
			Intent intent = new Intent(this, CommonActivity.class);
			intent.putExtra("CONTENT", CommonActivity.ContentType.MACRO_CONTENT_Setting_Advance_WPS.ordinal());
			Theme.getInstance().startThemedForResult(this, intent, 1);
		}else if(value.equals(DeviceConfig.getString2(this,R.string.setting_advance_wds))) {
			Intent intent = new Intent(this, CommonActivity.class);
			intent.putExtra("CONTENT", CommonActivity.ContentType.MACRO_CONTENT_Setting_Advance_WDS.ordinal());
			Theme.getInstance().startThemedForResult(this, intent, 1);
		}
        // Returns false whether or not a title matched, so no click is ever reported as handled.
        return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		if(data!=null){
			Bundle bundle= data.getExtras();
			if(bundle!=null){
				// The key is the resolved howend string resource, so a page must store its boolean
				// under exactly that text. An absent key reads as false and leaves the menu open,
				// and request and result codes are not checked.
				boolean isEnd = bundle.getBoolean(getResources().getString(R.string.howend));
				if(isEnd){
					finish();
				}
			}
		}
	}

	/**
	 * Applies the theme transition after the normal finish, so closes from home, the receiver and
	 * the end flag all get the same transition.
	 */
	public void finish(){
		super.finish();
		Theme.getInstance().applyTransitionIn(this);
	}
}
