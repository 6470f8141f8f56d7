/*
 * Application subclass that, on creation, records itself as the shared instance and fills static
 * label and message strings from resources. It also initializes Theme and MainActivity, caches the
 * WindowManager and reads the package version name. Static int arrays map indexes to drawable and
 * string resources for the shortcut, the left menu and the status icons. It also holds references
 * to the current, metro and main activities, which are set and read through its accessors.
 */
package com.sydalia.ui.Main;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.util.Log;
import android.view.WindowManager;

import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.MainActivity;
import com.sydalia.ui.theme.Theme;

import zallaVel.MetroMainAct;

public class App extends Application {
	public static WindowManager windowManager = null;

	/**
	 * Assigned in onCreate together with instance, so both are null until the application has been
	 * created.
	 */
	private static App sharedInstance;

	public static String allImagesLabel = null;
	public static String allVideosLabel = null;
	public static String allAudiosLabel = null;
	public static String allPackagesLabel = null;
	public static String allDocumentsLabel = null;
	public static String searchFileLabel = null;
	public static String errorHappenMessage = null;
	public static String loginErrorMessage = null;
	public static String randTimeoutMessage = null;
	public static String loginHackMessage = null;
	/**
	 * Stays null if reading the package info throws; otherwise it is never null after onCreate.
	 */
	public static String versionName;

	public static boolean debugFlag = false;

	/**
	 * Parallel to shortcutLabels: the same index gives an icon and its label.
	 */
	public static final int[] shortcutIcons = { R.drawable.shortcut_suspension_button_icon__0014_camera };

	public static final int[] shortcutLabels = { R.string.components_item_lancamera, };

	/**
	 * Parallel to leftMenuLabels; both hold five entries in the same order.
	 */
	public static final int[] leftMenuIcons = { R.drawable.setting_iv_quick,
			R.drawable.slidemenu_icon_wifidisk,
			R.drawable.slidemenu_icon_update, R.drawable.slidemenu_icon_status,
			R.drawable.slidemenu_icon_about };

	public static final int[] leftMenuLabels = { R.string.leftmenu_setting,
			R.string.leftmenu_wifidisk, R.string.leftmenu_onlineupdate,
			R.string.leftmenu_status, R.string.leftmenu_about };

	/**
	 * Seven entries: indexes 0 to 5 are signal levels and index 6 is the no-signal icon.
	 */
	public static final int[] signalIcons = { R.drawable.homepage_signal_0,
			R.drawable.homepage_signal_1, R.drawable.homepage_signal_2,
			R.drawable.homepage_signal_3, R.drawable.homepage_signal_4,
			R.drawable.homepage_signal_5, R.drawable.homepage_signal_no, };

	/**
	 * Twelve entries: indexes 0 to 9 are battery levels 1 to 10, index 10 is charging and index 11
	 * is the warning icon.
	 */
	public static final int[] batteryIcons = { R.drawable.homepage_battery_1,
			R.drawable.homepage_battery_2, R.drawable.homepage_battery_3,
			R.drawable.homepage_battery_4, R.drawable.homepage_battery_5,
			R.drawable.homepage_battery_6, R.drawable.homepage_battery_7,
			R.drawable.homepage_battery_8, R.drawable.homepage_battery_9,
			R.drawable.homepage_battery_10, R.drawable.homepage_battery_charge,
			R.drawable.homepage_battery_warn, };

	/**
	 * Four entries, read by index; each index selects one network state icon.
	 */
	public static final int[] networkIcons = {
			R.drawable.homepage_network_disconnected,
			R.drawable.homepage_network_connected,
			R.drawable.homepage_network_conn,
			R.drawable.homepage_network_disconn, };

	public static App getInstance() {
		return sharedInstance;
	}

	public String cachedLabel;

	/**
	 * Holds a strong reference to whatever activity was last passed to setCurrentActivity.
	 */
	Activity currentActivity;

	public void setCurrentActivity(Activity activity) {
		currentActivity = activity;
	}
	
	public void clearMetroActivity(){
		metroActivity = null;
	}

	/**
	 * Reset to null through clearMetroActivity; getMetroActivity returns null until set.
	 */
	MetroMainAct metroActivity;
	public void setMetroActivity(MetroMainAct metro) {
		metroActivity = metro;
	}

	public MetroMainAct getMetroActivity() {
		return metroActivity;
	}

	MainActivity mainActivity;

	public void setMainActivity(MainActivity main) {
		mainActivity = main;
	}

	public MainActivity getMainActivity() {
		return mainActivity;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		sharedInstance = this;
		// Each label is wrapped in angle brackets; for example, a resource string "Images" becomes
		// "<Images>".
		allImagesLabel = "<" + getResources().getString(R.string.w_allimages)
				+ ">";
		allVideosLabel = "<" + getResources().getString(R.string.w_allvideos)
				+ ">";
		allAudiosLabel = "<" + getResources().getString(R.string.w_allaudios)
				+ ">";
		allPackagesLabel = "<"
				+ getResources().getString(R.string.w_allpackages) + ">";
		allDocumentsLabel = "<"
				+ getResources().getString(R.string.w_alldocuments) + ">";
		searchFileLabel = "<" + getResources().getString(R.string.w_searchfile)
				+ ">";
		// Clears the dialog-showing flag when the process starts; it is cleared again later in
		// onCreate.
		DialogActivity.isShowing = false;

		// Theme and MainActivity are initialized after the instance fields are set, so getInstance
		// already returns this object during their setup.
		Theme.init();
		instance = this;
		MainActivity.init();

		errorHappenMessage = getResources().getString(
				R.string.login_errorhappen);
		loginErrorMessage = getResources().getString(R.string.login_error);
		randTimeoutMessage = getResources().getString(R.string.login_randtimeout);
		loginHackMessage = getResources().getString(R.string.login_hack);

		// Cached statically so any code can reach the window service without a Context.
		windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		
		DialogActivity.isShowing = false;
		
		try {
			PackageInfo info = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
			versionName = info.versionName;
			// A null or zero-length version name is normalized to an empty string.
			if( versionName == null || versionName.length() <= 0)
				versionName = "";
		} catch (Exception e) {
			// On failure the exception is logged and versionName keeps its previous value, which
			// is null on a fresh start.
			Log.e("VersionInfo", "Exception", e);
		}
	}

	public static void releaseResources() {

	}

	public static void prepareResources() {

	}

	public static App instance;

	@Override
	public void onLowMemory() {
	}

	@Override
	public void onTerminate() {
		Log.d("APP", "onTerminate");
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.d("APP", "onConfigurationChanged");
	}
}
