/*
 * Hosts a two-page home screen, a LocalFragment and a SettingsFragment in a ViewPager, and turns
 * gestures from those pages into activity launches. On creation it passes the heartbeat result
 * from the launching intent to the local page and binds BLHomeHeatService. Once bound, a listener
 * forwards router status to the local page on the UI thread. Clicks, drags and drops set
 * pendingAction, which openPage uses to pick a page and onActivityResult uses to react when a
 * started activity returns. A receiver, registered from onResume to onPause, handles guide and
 * new-version broadcasts, and heatState ties the guide request to the asynchronous service
 * binding.
 */
package n2018.activity.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Toast;

import com.pages.other.activitys.PageInsets;
import com.service.AppVersionInfo;
import com.service.BLHomeHeatService;
import com.service.ClientStatus;
import com.service.DeviceStatus;
import com.service.DeviceStatusListener;
import com.service.TrafficInfo;
import com.service.UserListItem;
import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.Main.App;
import com.sydalia.ui.Main.CommonActivity;
import com.sydalia.ui.Main.DialogActivity;
import com.sydalia.ui.theme.Theme;

import fanw.sd.SdActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import n2018.activity.about.SAbout;
import n2018.activity.admin.SAdminSetting;
import n2018.activity.battery.SBattery;
import n2018.activity.dataplan.SDataPlanSetting;
import n2018.activity.dhcp.SDhcp;
import n2018.activity.fota.SDeviceInFota;
import n2018.activity.guide.SGuide;
import n2018.activity.home.listener.DragListener;
import n2018.activity.home.listener.HomeItemClickListener;
import n2018.activity.home.fragment.LocalFragment;
import n2018.activity.home.fragment.SettingsFragment;
import n2018.activity.login.SLogin;
import n2018.activity.more.SMore;
import n2018.activity.network.SNetworkSetting;
import n2018.activity.pin.SPinSetting;
import n2018.activity.sms.SSms;
import n2018.activity.wifi.SWifiSetting;
import n2018.activity.wifiextender.SWifiExtender;
import n2018.activity.wifiguest.SWifiGuestSetting;
import n2018.activity.wifiuser.SWifiUser;
import n2018.dialog.preset.ConfirmDialog;
import n2018.dialog.preset.MessageDialog;
import n2018.model.DeviceStatusModel;
import n2018.util.Logger;
import n2018.util.NetworkUtil;
import n2018.util.ScreenInfo;

/**
 * Receives the DragListener and HomeItemClickListener callbacks as integer codes and maps them to
 * HomeAction values, dialogs or SWifiUser launches.
 */
public class SHome extends FragmentActivity implements DragListener, HomeItemClickListener {
	Activity activity;
	private ViewPager viewPager;
	private int currentPage;
	/**
	 * Last action picked by a click, drag or drop; onActivityResult reads it under request code 2
	 * to tell whether the returning login was a connection attempt.
	 */
	private HomeAction pendingAction;
	/**
	 * The drag-position-80 path dismisses and replaces this dialog, while onDragStarted case 7
	 * only builds its alert while the field is still null.
	 */
	private MessageDialog connectDialog = null;
	private ConfirmDialog infoDialog = null;
	//上次点击返回键
	long lastBackPressTime;

	/**
	 * Index 0 holds the LocalFragment and index 1 the SettingsFragment; several methods cast by
	 * index, so the order in onCreate must be kept.
	 */
	List<Fragment> fragments;
	private Handler handler;
	/**
	 * The page or operation a gesture asked for; openPage maps each value to an activity or to
	 * special handling.
	 */
	enum HomeAction {
		reset_admin_login,
		set_wifi,
		set_wifi_guest,
		set_battery_save,
		set_network,
		set_pin,
		set_dhcp,
		admin_login,
		sms,
		wifi_disk,
		about,
		check_device_self,
		set_data_plan,
		fota,
		set_wifi_extender,
		more_settings,
		do_connection,
	}

	/**
	 * Branches on the request code the launch used. Code 1 is the guide from the receiver, and a
	 * cancelled result (0) closes home. Code 2 is the login from onDropped: OK (-1) re-checks the
	 * connection and cancel toggles it back. Code 4 comes from the PIN page or SdActivity, and OK
	 * resets the local page. Code 6537 is the version dialog, which closes home when it returns
	 * 37251.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.info(">>>SHome\nrequestCode="+requestCode+",resultCode="+resultCode);
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 1){
			if(resultCode == 0){
				finish();
			}
		}else if(requestCode == 2){
			if(resultCode == -1){
				if(pendingAction == HomeAction.do_connection){
					LocalFragment localFragment = (LocalFragment)fragments.get(0);
					localFragment.checkConnection();
				}
			}else if(resultCode == 0){
				showToast(R.string.title_do_act_cancel);
				if(pendingAction == HomeAction.do_connection){
					LocalFragment localFragment = (LocalFragment)fragments.get(0);
					localFragment.toggleConnection();
				}
			}
		}else if (requestCode == 3) {

		}else if(requestCode == 4){
			if(resultCode == -1){
				LocalFragment localFragment = (LocalFragment)fragments.get(0);
				localFragment.resetState();
			}
		}else if(requestCode == 6537){
			if(resultCode == 37251){
				finish();
			}
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, so this runs first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// On API 19 and later, translucent bars make content draw behind the status and navigation
		// bars; InsetsLayoutListener then measures their sizes.
		if (Build.VERSION.SDK_INT >= 19) {
			WindowManager.LayoutParams winParams = getWindow().getAttributes();
			final int bits = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
			winParams.flags |= bits;
			getWindow().setAttributes(winParams);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		super.onCreate(savedInstanceState);
		activity = this;
		currentPage = 0;
		// Starts 2001 ms in the past, so the first back press on page 0 falls outside the 2000 ms
		// window and shows the toast instead of exiting.
		lastBackPressTime = System.currentTimeMillis() - 2001;
		// Created on the main thread and shared with LocalFragment, so work posted through it runs
		// on the UI thread.
		handler = new Handler();
		setContentView(R.layout.n2018_layout_home);

		fragments = new ArrayList<>();
		LocalFragment localFragment = new LocalFragment();
		localFragment.setHandler(handler);
		SettingsFragment settingsFragment = new SettingsFragment();

		fragments.add(localFragment); //本地
		fragments.add(settingsFragment); //设置

		viewPager = (ViewPager)findViewById(R.id.vp);
		viewPager = (ViewPager)findViewById(R.id.vp);
		// The adapter hands out the instances built above, so fragments.get(0) and get(1) are the
		// fragments actually on screen.
		viewPager.setAdapter(new HomePagerAdapter(getSupportFragmentManager()));
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int i, float v, int i1) {
			}

			@Override
			public void onPageScrollStateChanged(int i) {
			}

			@Override
			public void onPageSelected(int i) {
				Logger.info("选择页面 - > "+i);
				// onBackPressed reads currentPage to decide between going back to page 0 and
				// exiting.
				currentPage = i;
			}
		});

		View rootView = getWindow().getDecorView();
		ViewTreeObserver vto = rootView.getViewTreeObserver();
		// Fires after the first layout pass, once the window's visible frame is known.
		vto.addOnGlobalLayoutListener(new InsetsLayoutListener(this, rootView));

		Logger.info("初始化页面完成");

		//首次启动获取心跳状态
		DeviceStatusModel status = (DeviceStatusModel)getIntent().getSerializableExtra("home_status");
		// The local page gets the passed status only when there is one and the user is not on
		// guest Wi-Fi. Example: a status with isGuestWifiUser true leads to setDeviceModel(null),
		// as does a missing extra.
		boolean notShowPro = true;
		if(status != null){
			Logger.info("收到初始页面发来的心跳结果："+status.toString());
			notShowPro = status.isGuestWifiUser();
		}else{
			Logger.info("没收到初始页面发来的心跳结果");
			notShowPro = true;
		}
		LocalFragment localFragment1 = (LocalFragment)fragments.get(0);
		localFragment1.setDeviceModel(notShowPro ? null : status);

		// Binds only when no connection object exists yet. BIND_AUTO_CREATE creates the service if
		// it is not running, and onServiceConnected fills heatService later.
		if(heatConnection == null){
			heatConnection = new HeatServiceConnection();
			//开启service
			Intent it=new Intent();
			String packageName = getPackageName();
			String className = BLHomeHeatService.class.getName();
			Logger.trace("PackageName="+packageName+"|class name="+className+"|other="+BLHomeHeatService.class.getClass().getName());
			// Package plus class name makes this an explicit intent for the service in this app.
			it.setClassName(packageName, className);
			bindService(it, heatConnection, Context.BIND_AUTO_CREATE);
		}
	}

	@Override
	protected void onResume() {
		// Locks the screen to portrait before the activity resumes.
		if(getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		super.onResume();
		// Registered on every resume and unregistered on every pause, so the two calls stay paired
		// and no broadcast is handled while the screen is paused.
		IntentFilter intentFilter = new IntentFilter("factory.mode.open.guide");
		intentFilter.addAction("new.version.has.published");
		heatReceiver = new HomeBroadcastReceiver(this);
		// API 33 requires an export flag for runtime receivers; RECEIVER_NOT_EXPORTED keeps other
		// apps from reaching it.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(heatReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(heatReceiver, intentFilter);
		}
	}

	@Override
	protected void onPause() {
		unregisterReceiver(heatReceiver);
		super.onPause();
	}

	/**
	 * Called once the service binds. If the guide opened while no service was bound (state 2), the
	 * service is told now. heatState stays 2, which still keeps the receiver from opening the
	 * guide again.
	 */
	protected final void resumePendingHeat() {
		if(heatState == 2){
			heatService.disableGuide();
		}
	}

	@Override
	protected void onDestroy() {
		if(heatConnection != null){
			// If the activity is destroyed before onServiceConnected has run, heatService is
			// still null here and there is no listener to remove.
			if(heatService != null){
				heatService.removeListener("n2018_home");
			}
			// Unbinds before clearing the fields so the same connection object is released.
			unbindService(heatConnection);
			heatConnection = null;
			heatService = null;
			Logger.trace("解绑定");
		}
		// Also stops the heartbeat service, so it does not outlive the home screen if it was
		// started as well as bound.
		stopService(new Intent(this, BLHomeHeatService.class));
		super.onDestroy();
	}

	/**
	 * From the settings page, back returns to the local page. On the local page, two presses
	 * within 2000 ms exit. Example: a toast at time t, then a press at t+1500 gives a gap of 1500,
	 * which is not > 2000, so super.onBackPressed closes the activity.
	 */
	@Override
	public void onBackPressed() {
		Logger.trace("返回按键被点击");
		if(currentPage != 0){
			viewPager.setCurrentItem(0, true);
		}else{
			if(System.currentTimeMillis() - lastBackPressTime > 2000){
				String str = getResources().getString(R.string.toast_press_again_to_exit);
				Logger.trace("返回按键被点击----"+str);
				Toast.makeText(getApplicationContext(), str, Toast.LENGTH_SHORT).show();
				lastBackPressTime = System.currentTimeMillis();
			}else{
				super.onBackPressed();
			}
		}
	}

	/**
	 * Packs one extra as a map of key, type tag and value. The tag tells the start methods which
	 * putExtra overload to use; for example, Boolean.valueOf(true) is tagged "boolean".
	 */
	protected static HashMap<String,Object> buildExtra(String key, Object value) {
		HashMap<String,Object> item;
		item = new HashMap<String,Object>();
		item.put( "key", key);
		if(value instanceof String){
			item.put( "type", "string");
		}else if(value instanceof Boolean){
			item.put( "type", "boolean");
		}else if(value instanceof Integer){
			item.put( "type", "int");
		}
		item.put( "value", value );
		return item;
	}

	/**
	 * Unpacks each map built by buildExtra into the intent. The casts unbox the stored Integer or
	 * Boolean for the primitive putExtra overloads.
	 */
	private void startActivityWithExtras(Class<?> activityClass, List<HashMap<String,Object>> extras) {
		Intent myIntent = new Intent(this, activityClass);
		if(extras != null){
			for(int i=0; i<extras.size(); i++) {
				HashMap<String,Object> extraData = extras.get(i);
				String key = (String)extraData.get("key");
				String type = (String)extraData.get("type");
				if(type.equals("int")){
					myIntent.putExtra(key, (int)extraData.get("value"));
				}else if(type.equals("string")){
					myIntent.putExtra(key, (String)extraData.get("value"));
				}else if(type.equals("boolean")){
					myIntent.putExtra(key, (boolean)extraData.get("value"));
				}
			}
		}
		startActivity(myIntent);
		playSlideAnimation();
	}

	/**
	 * Same extras handling as startActivityWithExtras, but waits for a result under requestCode.
	 * HomeBroadcastReceiver calls it.
	 */
	protected final void startActivityForResultWithExtras(Class<?> activityClass, List<HashMap<String,Object>> extras, int requestCode) {
		// Same unpacking as startActivityWithExtras. The requestCode passed in is what
		// onActivityResult later branches on.
		Intent myIntent = new Intent(this, activityClass);
		if(extras != null){
			for(int i=0; i<extras.size(); i++) {
				HashMap<String,Object> extraData = extras.get(i);
				String key = (String)extraData.get("key");
				String type = (String)extraData.get("type");
				if(type.equals("int")){
					myIntent.putExtra(key, (int)extraData.get("value"));
				}else if(type.equals("string")){
					myIntent.putExtra(key, (String)extraData.get("value"));
				}else if(type.equals("boolean")){
					myIntent.putExtra(key, (boolean)extraData.get("value"));
				}
			}
		}
		startActivityForResult(myIntent,requestCode);
		playSlideAnimation();
	}

	/**
	 * Must follow startActivity directly to replace that launch's transition with a slide.
	 */
	private void playSlideAnimation() {
		overridePendingTransition(R.anim.translate_right_in, R.anim.translate_left_out);
	}

	/**
	 * The binder cast to LocalBinder gives direct access to the service object inside this
	 * process.
	 */
	private final class HeatServiceConnection implements ServiceConnection {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Logger.trace("绑定成功");
			BLHomeHeatService.LocalBinder binder = (BLHomeHeatService.LocalBinder) service;
			heatService = binder.getService();
			// Registered under the key "n2018_home", and onDestroy removes it by the same key.
			heatService.addListener("n2018_home", new DeviceStatusListener() {

				@Override
				public void onTrafficUpdate(TrafficInfo trafficInfo) {
				}

				@Override
				public void onDeviceStatus(DeviceStatus status) {
				}

				@Override
				public void onRouterStatus(final DeviceStatusModel status) {
					// Moves the update to the UI thread, because it touches the fragment and
					// starts an activity.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							((LocalFragment) fragments.get(0)).refreshDevice(status);
							// The "device is updating" screen opens once each time the heartbeat
							// reports a firmware update (fota 10000); it closes when the device is back.
							if (status != null && (status.fota == 10000) != deviceInFota) {
								// Records the new state so the fota screen opens on the change to
								// 10000 and not on every repeated report.
								deviceInFota = status.fota == 10000;
								if (deviceInFota) {
									startActivity(new Intent(activity, SDeviceInFota.class));
								}
							}
						}
					});
				}
			});
			// Runs after the listener is in place so a guide request deferred before binding
			// reaches the service.
			resumePendingHeat();
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			// Only logs; heatService keeps its reference here.
			if(heatService != null){
				Logger.trace("绑定失败");
			}
		}
	}

	private void showToast(int what) {
		Toast.makeText(activity, what, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Needs both the phone on Wi-Fi (NetworkUtil returns "wifi") and a heartbeat status from the
	 * bound service. Example: on mobile data, isWifiEnabled is false, so the device-not-connected
	 * dialog shows and false is returned.
	 */
	private boolean checkWifiReady() {
		boolean isWifiEnabled = NetworkUtil.getNetworkType(activity).equals("wifi");
		boolean isBeartHeartActive = heatService != null && heatService.getCurrentStatus() != null;
		Logger.info("isWifiEnabled="+isWifiEnabled);
		Logger.info("isBeartHeartActive="+isBeartHeartActive);
		if(!isWifiEnabled || !isBeartHeartActive){
			MessageDialog messageDialog = new MessageDialog(activity);
			messageDialog.setCancelSetting("0s");
			messageDialog.setContent(R.string.dialog_title_empty, R.string.w_devicenotconnected, R.string.dialog_button_ok, null);
			messageDialog.show();
			return false;
		}
		return true;
	}

	/**
	 * Matches the tapped grid item's "name" against the ten titles from loadSettingTitles by
	 * position, so the title order there fixes the mapping. If no title matches, pendingAction
	 * keeps its earlier value and openPage reuses it.
	 */
	@Override
	public final void onHomeItemClick(AdapterView<?> parent, int position) {
		Logger.debug("点击了->"+position);
		fragments.get(1);
		String[] titles = SettingsFragment.loadSettingTitles(activity);

		SettingsFragment.GridAdapter gridAdapter = (SettingsFragment.GridAdapter)parent.getAdapter();
		@SuppressWarnings("unchecked")
		HashMap<String, Object> map = (HashMap<String, Object>)gridAdapter.getItem(position);
		String title = (String)map.get("name");
		if (title.equals(titles[0])) {
			pendingAction = HomeAction.set_wifi_guest;
		} else if (title.equals(titles[1])) {
			pendingAction = HomeAction.set_wifi_extender;
		} else if (title.equals(titles[2])) {
			pendingAction = HomeAction.set_data_plan;
		} else if (title.equals(titles[3])) {
			pendingAction = HomeAction.set_wifi;
		} else if (title.equals(titles[4])) {
			pendingAction = HomeAction.set_battery_save;
		} else if (title.equals(titles[5])) {
			pendingAction = HomeAction.set_network;
		} else if (title.equals(titles[6])) {
			pendingAction = HomeAction.wifi_disk;
		} else if (title.equals(titles[7])) {
			pendingAction = HomeAction.check_device_self;
		} else if (title.equals(titles[8])) {
			pendingAction = HomeAction.about;
		} else if (title.equals(titles[9])) {
			pendingAction = HomeAction.more_settings;
		}
		openPage(pendingAction);
	}

	/**
	 * subView 0 maps index codes to actions and opens the page. Code 80 only shows the
	 * disconnected dialog once Wi-Fi is ready, and any other index reopens the current
	 * pendingAction. Cases 1 to 3 open SWifiUser with request code 3 for online users, guests or
	 * the blacklist.
	 */
	@Override
	public final void onDragPositionChanged(int subView, int i) {
		Intent myIntent;
		Logger.debug("btnType->"+subView + ",index=" + i);
		switch(subView){
		case 0:
			if(i == 20){
				pendingAction = HomeAction.set_data_plan;
			}else if(i == 21){
				pendingAction = HomeAction.fota;
			}else if(i == 22){
				pendingAction = HomeAction.set_pin;

			}else if(i == 41){
				pendingAction = HomeAction.set_wifi_guest;
			}else if(i == 42){
				pendingAction = HomeAction.sms;
			}else if(i == 43){
				pendingAction = HomeAction.wifi_disk;
			}else if(i == 80){
				if(checkWifiReady()){
					if(connectDialog != null) connectDialog.dismiss();
					connectDialog = new MessageDialog(activity);
					connectDialog.setContent(R.string.dialog_title_network_disconnected, R.string.dialog_message_network_disconnected, R.string.dialog_button_network_disconnected, null);
					connectDialog.show();
				}
				break;
			}

			openPage(pendingAction);
			break;
		case 1: //在线用户
			if (checkWifiReady()) {
				LocalFragment localFragment = (LocalFragment) fragments.get(0);
				ClientStatus userInfo = localFragment.getUserInfo();
				myIntent = new Intent(this, SWifiUser.class);
				myIntent.putExtra("wifi_users", userInfo);
				myIntent.putExtra("item_index", i);
				// The index must lie within listUsers. The item is flagged as the user's own
				// device when its MAC equals macSelf.
				UserListItem listItem = userInfo.listUsers.get(i);
				myIntent.putExtra("wifi_user_is_self", userInfo.macSelf.equals( listItem.mac ));

				startActivityForResult(myIntent, 3);
				overridePendingTransition(R.anim.translate_right_in, R.anim.translate_left_out);
			}
			break;
		case 2: //访客用户
			if (checkWifiReady()) {
				LocalFragment localFragment = (LocalFragment) fragments.get(0);
				ClientStatus userInfo = localFragment.getUserInfo();

				myIntent = new Intent(this, SWifiUser.class);
				myIntent.putExtra("wifi_users", userInfo);
				// Guest and blacklist launches carry a flag instead of the self check, and
				// SWifiUser reads the same wifi_users object.
				myIntent.putExtra("wifi_user_is_guest", true);
				myIntent.putExtra("item_index", i);
				startActivityForResult(myIntent, 3);
				overridePendingTransition(R.anim.translate_right_in, R.anim.translate_left_out);
			}
			break;
		case 3: //黑名单
			if (checkWifiReady()) {
				LocalFragment localFragment = (LocalFragment) fragments.get(0);
				ClientStatus userInfo = localFragment.getUserInfo();

				myIntent = new Intent(this, SWifiUser.class);
				myIntent.putExtra("wifi_users", userInfo);
				myIntent.putExtra("wifi_user_is_black", true);
				myIntent.putExtra("item_index", i);
				startActivityForResult(myIntent, 3);
				overridePendingTransition(R.anim.translate_right_in, R.anim.translate_left_out);
			}
			break;
		default:

			break;
		}
	}

	/**
	 * Codes 4 to 6 dismiss any open infoDialog before building a new one, so only one confirm
	 * dialog shows at a time; code 7 uses connectDialog instead.
	 */
	@Override
	public final void onDragStarted(int subBtnType) {
		switch(subBtnType){
		case 4:
			if(infoDialog != null) infoDialog.dismiss();
			infoDialog = new ConfirmDialog(activity);
			infoDialog.setCancelSetting("0s");
			infoDialog.setContent(R.string.dialog_title_not_init_admin_pwd, R.string.dialog_message_not_init_admin_pwd, R.string.dialog_left_button_not_init_admin_pwd, R.string.dialog_right_button_not_init_admin_pwd, new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							infoDialog.dismiss();
						}
					},
					new View.OnClickListener() {
						@Override
						public void onClick(View view) {
						}
					});
			infoDialog.show();
			break;
		case 5:
			if(infoDialog != null) infoDialog.dismiss();
			infoDialog = new ConfirmDialog(activity);
			infoDialog.setCancelSetting("nan");
			infoDialog.setContent(R.string.dialog_title_limit_use_dataplan, R.string.dialog_message_limit_use_dataplan, R.string.dialog_left_button_limit_use_dataplan, R.string.dialog_right_button_limit_use_dataplan, null,
					new View.OnClickListener() {
						@Override
						public void onClick(View view) {
						}
					});
			infoDialog.show();
			break;
		case 6:
			if(infoDialog != null) infoDialog.dismiss();
			infoDialog = new ConfirmDialog(activity);
			infoDialog.setCancelSetting("nan");
			infoDialog.setContent(R.string.dialog_title_limit_time_dataplan, R.string.dialog_message_limit_time_dataplan, R.string.dialog_left_button_limit_time_dataplan, R.string.dialog_right_button_limit_time_dataplan, null,
					new View.OnClickListener() {
						@Override
						public void onClick(View view) {
						}
					});
			infoDialog.show();
			break;
		case 7:
			if (connectDialog == null) {
				connectDialog = new MessageDialog(activity);
				connectDialog.setContent(R.string.dialog_title_alert_dataplan, R.string.dialog_message_alert_dataplan, R.string.dialog_button_alert_dataplan, null);
				connectDialog.show();
			}
			break;
		}
	}

	/**
	 * Marks the pending action before launching, so onActivityResult under code 2 knows to check
	 * or toggle the connection.
	 */
	@Override
	public final void onDropped() {
		pendingAction = HomeAction.do_connection;
		List<HashMap<String,Object>> extras = new ArrayList<HashMap<String,Object>>();
		extras.add(buildExtra("is_auto_in", true));
		startActivityForResultWithExtras(SLogin.class, extras, 2);
	}

	/**
	 * more_settings is the only action that skips checkWifiReady. Some branches start their
	 * activity and return early; the rest set page, and the shared start at the end runs only when
	 * page is not null.
	 */
	private void openPage(HomeAction action) {
		Class<?> page;
		boolean haveToOpen = true;

		if(action == HomeAction.more_settings || checkWifiReady() ){
			if(action == HomeAction.reset_admin_login){
				page = SAdminSetting.class;
			}else if(action == HomeAction.set_wifi){
				page = SWifiSetting.class;
			}else if(action == HomeAction.set_wifi_guest){
				page = SWifiGuestSetting.class;
			}else if(action == HomeAction.set_battery_save){
				page = SBattery.class;
			}else if(action == HomeAction.set_wifi_extender){
				// The extender page receives the service's current status, or none when the
				// service is not bound.
				Intent intent = new Intent(this, SWifiExtender.class);
				if(heatService != null){
					DeviceStatusModel statusModel = (DeviceStatusModel)heatService.getCurrentStatus();
					intent.putExtra("home_status", statusModel);
				}
				startActivity(intent);
				playSlideAnimation();
				return;
			}else if(action == HomeAction.set_network){
				page = SNetworkSetting.class;
			}else if(action == HomeAction.set_pin){
				List<HashMap<String,Object>> extras = new ArrayList<HashMap<String,Object>>();
				extras.add(buildExtra("pin_from_home", true));
				// Request code 4 lets a successful PIN change reset the local page.
				startActivityForResultWithExtras(SPinSetting.class, extras, 4);
				return;
			}else if(action == HomeAction.set_dhcp){
				page = SDhcp.class;
			}else if(action == HomeAction.set_data_plan){
				page = SDataPlanSetting.class;
			}else if(action == HomeAction.admin_login){
				page = SLogin.class;
			}else if(action == HomeAction.sms){
				startActivityWithExtras(SSms.class, new ArrayList<HashMap<String,Object>>());
				return;
			}else if(action == HomeAction.wifi_disk){
				// The disk page opens only when the service reports the SD card ready; otherwise a
				// dialog explains why and nothing starts.
				if(heatService == null || !heatService.isSdCardReady()){
					haveToOpen = false;
					MessageDialog messageDialog = new MessageDialog(activity);
					messageDialog.setCancelSetting("0s");
					messageDialog.setContent(R.string.dialog_title_empty, R.string.dialog_message_sdcard_not_ready,R.string.dialog_button_ok, null);
					messageDialog.show();
				}

				if(haveToOpen){
					List<HashMap<String,Object>> extras = new ArrayList<HashMap<String,Object>>();
					// Login state defaults to false when no service is bound.
					extras.add(buildExtra("is_logined",	heatService == null ? false : heatService.isLoginState()));
					startActivityForResultWithExtras(SdActivity.class, extras, 4);
				}
				return;
			}else if(action == HomeAction.about){
				page = SAbout.class;
			}else if(action == HomeAction.check_device_self){
				// No page exists for this action yet, so it only shows a toast.
				showToast(R.string.toast_function_is_on_developing);
				page = null;
			}else if(action == HomeAction.fota){
				// The fota content opens through the theme helper, which passes the content type
				// as an enum ordinal and plays no slide animation.
				Intent intent = new Intent(activity, CommonActivity.class);
				intent.putExtra("CONTENT", CommonActivity.ContentType.MACRO_CONTENT_FOTA.ordinal());
				Theme.getInstance().startThemed(activity, intent);
				page = null;
			}else if(action == HomeAction.more_settings){
				page = SMore.class;
			}else{
				page = null;
			}
			if(page != null){
				startActivity(new Intent(this, page));
				playSlideAnimation();
			}
		}
	}

	/**
	 * getItem returns the prebuilt instances from fragments instead of creating new ones; getCount
	 * follows that list.
	 */
	final class HomePagerAdapter extends FragmentPagerAdapter {

		public HomePagerAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		// 不销毁页面，保留已创建的 Fragment
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		}

		@Override
		public void destroyItem(View container, int position, Object object) {

		}
	}

	/**
	 * subBtnType is passed to showToast as a string resource id, so callers must send a valid id.
	 */
	@Override
	public final void onItemRemoved(int subBtnType) {
		showToast(subBtnType);
	}

	// 1：已通知服务关闭引导，2：等待服务绑定后再通知
	int heatState;
	/**
	 * The fota state from the last heartbeat report, compared in onRouterStatus.
	 */
	private boolean deviceInFota;
	/**
	 * Null until onServiceConnected and again after onDestroy, so each caller checks it first.
	 */
	BLHomeHeatService heatService  = null;
	private HeatServiceConnection heatConnection = null;
	private BroadcastReceiver heatReceiver;

	/**
	 * Holds the activity to reach its fields and its start method.
	 */
	static final class HomeBroadcastReceiver extends BroadcastReceiver {
		final SHome homeActivity;

		HomeBroadcastReceiver(SHome home) {
			super();
			this.homeActivity = home;
		}

		@Override
		public final void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Logger.info("收到广播=" + action);
			if (action.equals("factory.mode.open.guide")) {
				// Opens the guide only when no DialogActivity is showing and heatState is still
				// its initial 0.
				if (!DialogActivity.isShowing && this.homeActivity.heatState != 1 && this.homeActivity.heatState != 2) {
					HashMap<String, Object> extra = SHome.buildExtra("factory_auto_in", Boolean.valueOf(true));
					List<HashMap<String, Object>> extras = new ArrayList<>();
					extras.add(extra);
					this.homeActivity.startActivityForResultWithExtras(SGuide.class, extras, 1);
					// Without a bound service, the disable request waits in state 2 for
					// resumePendingHeat; otherwise it is sent now and the state becomes 1.
					if (this.homeActivity.heatService == null) {
						this.homeActivity.heatState = 2;
					} else {
						this.homeActivity.heatState = 1;
						this.homeActivity.heatService.disableGuide();
					}
				}
			} else if (action.equals("new.version.has.published") && !DialogActivity.isShowing) {
				String version = intent.getStringExtra("new_app_version");
				String information = intent.getStringExtra("new_app_information");
				// Compares the running versionName with the broadcast version, and opens the
				// update dialog with request code 6537 only when the broadcast one is newer.
				if (AppVersionInfo.isNewVersionAvailable(App.versionName, version)) {
					Logger.trace("有新版本:" + version);
					HashMap<String, Object> versionExtra = SHome.buildExtra("new_app_version", version);
					HashMap<String, Object> informationExtra = SHome.buildExtra("new_app_information", information);
					HashMap<String, Object> n2018Extra = SHome.buildExtra("new_app_is_n2018", Boolean.valueOf(true));
					List<HashMap<String, Object>> extras = new ArrayList<>();
					extras.add(versionExtra);
					extras.add(informationExtra);
					extras.add(n2018Extra);
					this.homeActivity.startActivityForResultWithExtras(DialogActivity.class, extras, 6537);
					return;
				}
				Logger.trace("mei有新版本:" + App.versionName + "|" + version);
			}
		}
	}

	/**
	 * Measures the system bars once after layout and publishes them to PageInsets for other pages.
	 */
	static final class InsetsLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
		final SHome homeActivity;
		private final View rootView;

		InsetsLayoutListener(SHome home, View view) {
			this.homeActivity = home;
			this.rootView = view;
		}

		@Override
		@SuppressLint(value={"NewApi"})
		public final void onGlobalLayout() {
			Rect rect = new Rect();
			this.rootView.getWindowVisibleDisplayFrame(rect);
			// The visible frame's top edge is the status bar height. Example: a top of 72 with
			// content starting at 72 gives a title height of 0.
			int statusBarHeight = rect.top;
			int contentTop = this.rootView.findViewById(android.R.id.content).getTop() - statusBarHeight;
			if (contentTop < 0) {
				contentTop = 0;
			}
			// The navigation bar height is what lies below the visible frame. Example: a root
			// height of 2340 with rect.bottom 2214 gives 126.
			int bottomBar = this.rootView.getHeight() - rect.bottom;
			int previousStatusBarHeight = PageInsets.statusBarHeight;
			// Written before the fragments relayout so they read the new values.
			PageInsets.statusBarHeight = statusBarHeight;
			PageInsets.titleHeight = contentTop;
			PageInsets.navigationBarHeight = bottomBar;
			Logger.trace("重新布局标题部分。VERSION.SDK_INT=" + Build.VERSION.SDK_INT);
			((LocalFragment)this.homeActivity.fragments.get(0)).relayoutUserList();
			((SettingsFragment)this.homeActivity.fragments.get(1)).resetState();
			ScreenInfo screenInfo = ScreenInfo.get(this.homeActivity.activity);
			Logger.trace("s width-->" + screenInfo.width);
			Logger.trace("s height-->" + screenInfo.screenHeight);
			Logger.trace("s density-->" + screenInfo.density);
			Logger.trace("s dpi-->" + screenInfo.dpi);
			Logger.trace("1-->" + statusBarHeight);
			Logger.trace("2-->" + contentTop);
			Logger.trace("3-->" + bottomBar);
			ViewTreeObserver viewTreeObserver = this.rootView.getViewTreeObserver();
			// Removes itself after the first pass; API 16 and later use
			// removeOnGlobalLayoutListener, and older versions the older method name.
			if (Build.VERSION.SDK_INT > 15) {
				viewTreeObserver.removeOnGlobalLayoutListener(this);
				return;
			}
			viewTreeObserver.removeGlobalOnLayoutListener(this);
		}
	}
}
