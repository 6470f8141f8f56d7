/*
 * Hosts one of many detail pages in a single activity: createLayout reads the integer CONTENT
 * extra, matches it against ContentType ordinals, builds the matching page view, sets the title
 * and installs the page. The chosen page is kept in mainPage (touch, edit-text and enabled hooks)
 * and/or contentPage (refreshed when the screen goes away). Some branches set serviceRequired so
 * that initData binds the heat service, and onHeatServiceBound then wires device-status listeners
 * to the page. initData also registers a broadcast receiver that closes the screen on connection,
 * auth or logout events. The SMS page opens further instances of this activity for a result, and
 * onActivityResult reacts to what comes back.
 */
package com.sydalia.ui.Main;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;

import com.page.view.ClientsViewWithBlackList;
import com.page.view.DeviceAboutView;
import com.page.view.DeviceStatusView;
import com.page.view.Page;
import com.page.view.PageDataTraffic;
import com.page.view.PageFota;
import com.page.view.PageSms;
import com.page.view.PageSmsEdit;
import com.page.view.PinSetView;
import com.page.view.QuickSetView;
import com.page.view.about.information.PageIntroduce;
import com.page.view.wifiextender.PageExtender;
import com.page.view.wifiextender.PageExtenderAppend;
import com.page.view.wifisetting.PageWifiSetChannelView;
import com.page.view.wifisetting.PageWifiSetGuestView;
import com.page.view.wifisetting.PageWifiSetView;
import com.pages.other.PageWebRTC2;
import com.pages.other.activitys.ActivityNormal;
import com.pages.other.layout.DMZLayout;
import com.pages.other.layout.HttpShareLayout;
import com.pages.other.layout.NetOperationLayout;
import com.pages.other.layout.RoamLayout;
import com.pages.other.layout.SettingsLayout;
import com.pages.other.layout.USSDLayout;
import com.pages.other.utils.PhoneBookLayout;
import com.service.BLHomeHeatService;
import com.service.DeviceStatus;
import com.service.DeviceStatusListener;
import com.service.TrafficInfo;
import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.DialogHelper;
import com.zennora.set.Preferencetest;
import com.zennora.set.Preferencetest_High;
import com.zennora.set.SetMobileLayout;
import com.zennora.set.SettingAdminSetting;
import com.zennora.set.SettingBasicSetting;
import com.zennora.set.SettingMacFilterSetting;
import com.zennora.set.SettingNetworkLayout;
import com.zennora.set.SettingSMSSetting;
import com.zennora.set.SettingStorageSetting;
import com.zennora.set.SettingWifiSetting;
import com.zennora.set.advance.SetDDNSLayout;
import com.zennora.set.advance.SetDHCPLayout;
import com.zennora.set.advance.SetIpFilterLayout;
import com.zennora.set.advance.SetPinLayout;
import com.zennora.set.advance.SetPortFilterLayout;
import com.zennora.set.advance.SetPortForwardLayout;
import com.zennora.set.advance.SetURLFilterLayout;
import com.zennora.set.advance.SetWDSLayout;
import com.zennora.set.advance.SetWPSLayout;
import n2018.model.DeviceStatusModel;
import n2018.util.Logger;
import zallaVel.MySmartfrenView;

public class CommonActivity extends ActivityNormal {
	/**
	 * Page whose ignored touch views, edit texts and enabled state the base class hooks and the
	 * broadcast receiver consult; stays null for pages that are only installed with
	 * setContentMain.
	 */
	Page mainPage = null;
	/**
	 * Guards onDestroy so contentPage is refreshed at most once.
	 */
	boolean pageReleased = false;

	/**
	 * 对应到子detail页面
	 */
	public enum ContentType {
		/**
		 * Only ordinals travel in the CONTENT extra, so inserting or reordering constants changes
		 * which page every existing caller opens.
		 */
		MACRO_CONTENT_MYSMARFREN,
		MACRO_CONTENT_SETTING,
		MACRO_CONTENT_HELP,
		MACRO_CONTENT_CONNECTION,
		MACRO_CONTENT_SettingBasicSetting,
		MACRO_CONTENT_SettingWIFISetting,
		MACRO_CONTENT_PhoneBookSetting,
		MACRO_CONTENT_StorageSetting,
		MACRO_CONTENT_SettingMACFilterSetting,
		MACRO_CONTENT_Setting_NETWORK,
		MACRO_CONTENT_SMSLayout,
		MACRO_CONTENT_SMSLayoutNew,
		MACRO_CONTENT_LoginPage,
		MACRO_CONTENT_STATUS,
		MACRO_CONTENT_WF_USR_STATUS,
		MACRO_CONTENT_Setting_ADMIN,
		MACRO_CONTENT_Setting_Advance_DHCP,
		MACRO_CONTENT_Setting_Advance_PIN,
		MACRO_CONTENT_Setting_Advance_IPFilter,
		MACRO_CONTENT_Setting_Advance_URLFilter,
		MACRO_CONTENT_Setting_Advance_PortFilter,
		MACRO_CONTENT_Setting_Advance_Portforward,
		MACRO_CONTENT_Setting_Advance_DDNS,
		MACRO_CONTENT_Setting_Advance_WPS,
		MACRO_CONTENT_Setting_Advance_WDS,
		MACRO_CONTENT_HTTPSHARE,
		MACRO_CONTENT_Setting_Advance_NetworkOperators,
		MACRO_CONTENT_Setting_Roaming,
		MACRO_CONTENT_Setting_DMZ,
		MACRO_CONTENT_SELF_DEFINE,
		MACRO_CONTENT_FOTA,
		MACRO_CONTENT_WEB_RTC,
		MACRO_CONTENT_USSD,
		MACRO_DataLimit,
		MACRO_CONTENT_ABOUT,
		MACRO_CONTENT_WifiExtender,
		MACRO_CONTENT_WifiExtender_Append,
		MACRO_CONTENT_SETTING_WIFI,
		MACRO_CONTENT_SETTING_WIFI_CHANNEL,
		MACRO_CONTENT_SETTING_WIFI_GUEST,
		MACRO_CONTENT_ABOUT_INTRODUCE,
	}

	public static boolean isShowing = false;
	/**
	 * Created in initData and unregistered in onDestroy; null until initData runs.
	 */
	BroadcastReceiver messageReceiver;

	/**
	 * Raw CONTENT extra; -1 when absent, which matches no branch in createLayout.
	 */
	int contentType;

	/**
	 * Page that receives refresh() when this screen closes; a PageSms held here is also
	 * reinitialized after the editor reports a send or save.
	 */
	Reloadable contentPage;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A child returning RESULT_FINISH closes this screen too, whatever the request code.
		if(resultCode==RESULT_FINISH) {
			finish();
		}else if(requestCode==204){
			if((resultCode==RESULT_SEND||resultCode==RESULT_SAVE)&&contentPage instanceof PageSms){
				((PageSms)contentPage).initViews();
			}
		}else if(requestCode==206){
			// Both extender results read the new password from the wifi_password extra.
			PageExtender pe=(PageExtender)mainPage;
			if(resultCode==RESULT_APPEND_JUST_CHANGE_PASSWORD){
				pe.setWifi(data.getStringExtra("wifi_password"));
			}else if(resultCode==RESULT_APPEND_CHANGE_WIFI_SETTING){
				pe.setAndChangeWifi(data.getStringExtra("wifi_password"));
			}
		}
	}

	@Override
	public final View[] getIgnoredTouchViews() {
		// Null when no mainPage was set, otherwise delegated to the page.
		return mainPage == null ? null : mainPage.getIgnore();
	}

	@Override
	public final EditText[] getEditTexts() {
		return mainPage == null ? null : mainPage.getEdts();
	}

	@Override
	public void onBackPressed() {
		// Routed through finishWithAnimation so the Back key and the title bar back arrow close
		// the page the same way.
		finishWithAnimation();
	}

	@Override
	public final void finishWithAnimation() {
		// The SMS editor slides in from the bottom when opened, so it refreshes itself and then
		// leaves with the matching slide-down animation instead of the base transition.
		if (contentPage instanceof PageSmsEdit) {
			this.contentPage.refresh();
			finish();
			overridePendingTransition(R.anim.translate_keep, R.anim.translate_bottom_out);
		} else {
			super.finishWithAnimation();
		}
	}

	@Override
	protected void onDestroy() {
		// pageReleased keeps refresh from running twice; the SMS editor is skipped because
		// finishWithAnimation already refreshed it.
		if (!pageReleased) {
			if (contentPage != null && !(contentPage instanceof PageSmsEdit)) {
				contentPage.refresh();
			}
			pageReleased = true;
		}
		
		if(messageReceiver != null){
			unregisterReceiver(messageReceiver);
		}
		// Uses the same key string as the listeners added in onHeatServiceBound, and only when a
		// createLayout branch set serviceRequired.
		if (serviceRequired) {
			unbindHeatService("common_activity_string");
		}
		super.onDestroy();
	}
	
	/**
	 * Right-hand title bar button; set only by the client list, SMS list and extender join
	 * branches, and read later by their callbacks.
	 */
	Button actionButton;

	@Override
	public final void createLayout() {
		super.createLayout();
		String title = null;

		Intent intent = getIntent();
		// Callers pass ContentType ordinals; an unknown value leaves title null and installs no
		// page.
		contentType = intent.getIntExtra("CONTENT", -1);
		// Branches guarded by calledFrom must stay ahead of the unguarded branch for the same
		// type, or the settings menu would get the quick-setting page.
		if (contentType == ContentType.MACRO_CONTENT_SettingBasicSetting.ordinal() && calledFrom(Preferencetest.class)) {
			// the settings menu has its own basic settings page
			title = getString(R.string.setting_quick);
			setContentMain(new SettingBasicSetting(this));
		} else if (contentType == ContentType.MACRO_CONTENT_SettingBasicSetting.ordinal()) {
			title = getString(R.string.title_quick_setting);
			QuickSetView qsv = new QuickSetView(activity);
			this.mainPage = qsv;
			this.setContentMain(qsv);
			// Makes initData bind the heat service, which then feeds firmware mode and extender
			// state to this page.
			serviceRequired = true;
		}else if(contentType == ContentType.MACRO_CONTENT_WF_USR_STATUS.ordinal()){
			title = getString(R.string.title_users);
			final ClientsViewWithBlackList cc=new ClientsViewWithBlackList(this);
			// Toggles between the user list and the blacklist; kept invisible until the service
			// reports a logged-in state.
			actionButton = setRightButton(activity.getString(R.string.title_view_blacklist), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					cc.toggleMode();
				}
			});
			actionButton.setVisibility(View.INVISIBLE);
			cc.setOnLayoutChangedListener(new ClientsViewWithBlackList.OnLayoutChangedListener() {
				@Override
				public void onModeChanged(int currentLayout) {
					// Layout 1 labels the button for the blacklist and layout 2 for the user list;
					// other values leave the label unchanged.
					switch (currentLayout) {
					case 1:
						actionButton.setText(activity.getString(R.string.title_view_blacklist));
						break;
					case 2:
						actionButton.setText(activity.getString(R.string.title_view_users));
						break;
					}
				}
			});
			mainPage = cc;
			contentPage=cc;
			setContentMain(cc);
			serviceRequired=true;
		} else if (contentType == ContentType.MACRO_CONTENT_Setting_Advance_PIN.ordinal() && calledFrom(Preferencetest_High.class)) {
			// the advanced settings menu has its own PIN page
			title = getString(R.string.title_pinsetting);
			setContentMain(new SetPinLayout(this));
		} else if (contentType == ContentType.MACRO_CONTENT_Setting_Advance_PIN.ordinal()) {
			title = getString(R.string.title_pinsetting);
			PinSetView pv = new PinSetView(activity);
			this.mainPage = pv;
			this.setContentMain(pv);
		} else if (contentType == ContentType.MACRO_CONTENT_FOTA.ordinal()) {
			title = getString(R.string.title_online_update);
			PageFota pv = new PageFota(activity);
			this.mainPage = pv;
			this.contentPage = pv;
			setContentMain(pv);
			// The service listener calls setAutoJump on this page whenever the login code is not
			// 18.
			serviceRequired = true;
		} else if (contentType == ContentType.MACRO_CONTENT_STATUS.ordinal()) {
			title = getString(R.string.title_status);
			DeviceStatusView dsv = new DeviceStatusView(this);
			this.mainPage = dsv;
			this.contentPage = dsv;
			this.setContentMain(dsv);
		} else if (contentType == ContentType.MACRO_CONTENT_ABOUT.ordinal()) {
			title = getString(R.string.title_about);
			DeviceAboutView dav = new DeviceAboutView(this);
			this.mainPage = dav;
			this.setContentMain(dav);
		} else if (contentType == ContentType.MACRO_CONTENT_ABOUT_INTRODUCE.ordinal()) {
			title = getString(R.string.title_about_help);
			PageIntroduce pi = new PageIntroduce(this);
			this.setContentMain(pi);
		} else if (contentType == ContentType.MACRO_CONTENT_SMSLayout.ordinal() && calledFrom(Preferencetest.class)) {
			title = getString(R.string.setting_sms);
			setContentMain(new SettingSMSSetting(this));
		}else if (contentType == ContentType.MACRO_CONTENT_SMSLayout.ordinal()) {
			// Only pinState 0 or 1 enables composing; a missing extra gives -1, which blocks it.
			int status = intent.getIntExtra("pinState", -1);

			final boolean isGoodStatus = status == 0
					|| status == 1;
			title = getString(R.string.title_sms);
			PageSms psv = new PageSms(activity, isGoodStatus);
        	// Opens a new instance of this activity in editor mode with request 204, so
        	// onActivityResult can reload this list afterwards.
        	actionButton = setRightButton(activity.getString(R.string.title_new_message), new View.OnClickListener() {
        		@Override
				public void onClick(View v) {
					if(isGoodStatus){
						Intent intent=new Intent(activity, CommonActivity.class);
						intent.putExtra("CONTENT", ContentType.MACRO_CONTENT_SMSLayoutNew.ordinal());
						startActivityForResult(intent,204);
						overridePendingTransition(R.anim.translate_bottom_in, R.anim.translate_keep);
					}else{
						showToast(activity.getString(R.string.toast_no_server));
					}
				}
			});
			psv.setOnMessageWatcher(new PageSms.MessageWatcher() {
				@Override
				public void onContentClick(String address) {
					// A tap passes the address as the number extra and a long press passes the
					// text as the message extra; the editor branch reads both keys back.
					openSmsEdit("number", address);
				}
				@Override
				public void onContentLongClick(String content) {
					openSmsEdit("message", content);
				}
				private void openSmsEdit(String key,String value){
					Intent intent=new Intent(activity, CommonActivity.class);
					intent.putExtra("CONTENT", ContentType.MACRO_CONTENT_SMSLayoutNew.ordinal());
					if(key!=null){
						intent.putExtra(key, value);
					}
					startActivityForResult(intent,204);
					overridePendingTransition(R.anim.translate_bottom_in, R.anim.translate_keep);
				}
			});
			contentPage = psv;
			setContentMain(psv);
			
		} else if (contentType == ContentType.MACRO_CONTENT_SMSLayoutNew.ordinal()) {
			title = getString(R.string.title_sms_new);
			Intent in=getIntent();
        	// Both extras are null when the editor is opened from the new-message button.
        	String number = in.getStringExtra("number");
        	String content = in.getStringExtra("message");
        	
			final PageSmsEdit sedit = new PageSmsEdit(activity);
			contentPage = sedit;
			sedit.setNumber(number);
			sedit.setMessage(content);
			// The editor gets the keyboard size once, on the first layout where the keyboard hides
			// over a third of the screen.
			addKeyboardShowListener(sedit.getKeyboardShowListener());
			
			
			mainPage = sedit;
			setContentMain(sedit);
			// Focus choice 2 is used when only a number was passed, as from a tapped sender; any
			// other mix, including both null, uses 1.
			if(content==null&&number!=null)
				sedit.showKeyboardFor(2);
			else
				sedit.showKeyboardFor(1);
				
		
		} else if (contentType == ContentType.MACRO_CONTENT_SETTING_WIFI.ordinal()) {
			title = getString(R.string.title_wifi_setting);
			PageWifiSetView pv = new PageWifiSetView(activity);
			this.mainPage = pv;
			setContentMain(pv);
		} else if (contentType == ContentType.MACRO_CONTENT_SETTING_WIFI_GUEST.ordinal()) {
			title = getString(R.string.title_wifi_guest);
			PageWifiSetGuestView pv = new PageWifiSetGuestView(activity);
			this.mainPage = pv;
			setContentMain(pv);
		} else if (contentType == ContentType.MACRO_CONTENT_SETTING_WIFI_CHANNEL.ordinal()) {
			title = getString(R.string.title_wifi_channel);
			PageWifiSetChannelView pv = new PageWifiSetChannelView(activity);
			this.mainPage = pv;
			setContentMain(pv);

		} else if (contentType == ContentType.MACRO_DataLimit.ordinal()) {
			title = getString(R.string.title_data_traffic);
			PageDataTraffic pv = new PageDataTraffic(this);
			this.mainPage = pv;
			setContentMain(pv);
		} else if (contentType == ContentType.MACRO_CONTENT_WifiExtender.ordinal()) {
			title = getString(R.string.title_wifi_extender);
			// The service listener pushes each extender status into this page, and request 206
			// results in onActivityResult cast mainPage to this type.
			PageExtender extender=new PageExtender(this);
			mainPage=extender;
			contentPage=extender;
			setContentMain(extender);
			serviceRequired=true;
		}else if(contentType==ContentType.MACRO_CONTENT_WifiExtender_Append.ordinal()){
			Intent in=getIntent();
			String name=in.getStringExtra("wifi_name");
			// Network name and security mode come from the starting intent; an empty security mode
			// enables Join at once.
			String sec=in.getStringExtra("wifi_security");
			
			title = getString(R.string.title_cancel);
			final PageExtenderAppend pea=new PageExtenderAppend(this);
			actionButton=setRightButton(activity.getString(R.string.title_join), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pea.initViews();
				}
			});
			Logger.info("securityMode = " + sec);
			if(TextUtils.isEmpty(sec)){
				actionButton.setEnabled(true);
			}else{
				// A mode containing WEP (case-sensitive) accepts only lengths 5 or 13; any other
				// mode needs more than 7 characters. For example, 8 characters enables Join for a
				// non-WEP mode, but 10 does not for WEP.
				final boolean wep=sec.contains("WEP");
				actionButton.setEnabled(false);
				pea.setOnPasswordChangedListener(new PageExtenderAppend.PasswordChangeListener() {
					@Override
					public void onPasswordLengthChanged(int length) {
						if(wep){
							if(length==5||length==13){
								actionButton.setEnabled(true);
							}else{
								actionButton.setEnabled(false);
							}
						}else{
							if(length>7){
								actionButton.setEnabled(true);
							}else{
								actionButton.setEnabled(false);
							}
						}
					}
				});
			}
			pea.setWifiInfo(name, sec);
			contentPage=pea;
			mainPage=pea;
			setContentMain(pea);
		} else if (contentType == ContentType.MACRO_CONTENT_MYSMARFREN.ordinal()) {
			title = getString(R.string.mysmartfren);
			MySmartfrenView msv = new MySmartfrenView(this);
			contentPage = msv;
			setContentMain(msv);
		} else if (contentType == ContentType.MACRO_CONTENT_SETTING.ordinal()) {
			title = getString(R.string.leftmenu_setting);
			SettingsLayout sl = new SettingsLayout(this);
			// Each item starts another instance of this activity with the item's type as CONTENT,
			// without asking for a result.
			sl.setOnItemClickedListener(new SettingsLayout.ItemClickedListener() {
				@Override
				public void onItemClicked(int type) {
					Intent intent = new Intent(activity, CommonActivity.class);
					intent.putExtra("CONTENT", type);
					startActivity(intent);
				}
			});
			setContentMain(sl);
		} else if (contentType == ContentType.MACRO_CONTENT_CONNECTION.ordinal()) {
			title = getString(R.string.leftmenu_connection);
			SetMobileLayout sml = new SetMobileLayout(this);
			contentPage = sml;
			setContentMain(sml);
		} else if (contentType == ContentType.MACRO_CONTENT_SettingWIFISetting.ordinal()) {
			title = getString(R.string.setting_wifi);
			setContentMain(new SettingWifiSetting(this));
		} else if (contentType == ContentType.MACRO_CONTENT_StorageSetting.ordinal()) {
			title = getString(R.string.setting_storage);
			setContentMain(new SettingStorageSetting(this));
		} else if (contentType == ContentType.MACRO_CONTENT_SettingMACFilterSetting.ordinal()) {
			title = getString(R.string.setting_advance_macfilter);
			setContentMain(new SettingMacFilterSetting(this));
		} else if (contentType == ContentType.MACRO_CONTENT_Setting_NETWORK.ordinal()) {
			title = getString(R.string.setting_network);
			setContentMain(new SettingNetworkLayout(this));
		} else if (contentType == ContentType.MACRO_CONTENT_Setting_ADMIN.ordinal()) {
			title = getString(R.string.setting_admin);
			setContentMain(new SettingAdminSetting(this));
		} else if (contentType == ContentType.MACRO_CONTENT_Setting_Advance_DHCP.ordinal()) {
			title = getString(R.string.setting_advance_dhcp);
			setContentMain(new SetDHCPLayout(this));
		} else if (contentType == ContentType.MACRO_CONTENT_Setting_Advance_IPFilter.ordinal()) {
			title = getString(R.string.setting_advance_ipfilter);
			setContentMain(new SetIpFilterLayout(this));
		} else if (contentType == ContentType.MACRO_CONTENT_Setting_Advance_URLFilter.ordinal()) {
			title = getString(R.string.setting_advance_urlfilter);
			setContentMain(new SetURLFilterLayout(this));
		} else if (contentType == ContentType.MACRO_CONTENT_Setting_Advance_PortFilter.ordinal()) {
			title = getString(R.string.setting_advance_portfilter);
			setContentMain(new SetPortFilterLayout(this));
		} else if (contentType == ContentType.MACRO_CONTENT_Setting_Advance_Portforward.ordinal()) {
			title = getString(R.string.setting_advance_portforward);
			setContentMain(new SetPortForwardLayout(this));
		} else if (contentType == ContentType.MACRO_CONTENT_Setting_Advance_DDNS.ordinal()) {
			title = getString(R.string.setting_advance_ddns);
			setContentMain(new SetDDNSLayout(this));
		} else if (contentType == ContentType.MACRO_CONTENT_Setting_Advance_WPS.ordinal()) {
			title = getString(R.string.setting_advance_wps);
			setContentMain(new SetWPSLayout(this));
		} else if (contentType == ContentType.MACRO_CONTENT_Setting_Advance_WDS.ordinal()) {
			title = getString(R.string.setting_advance_wds);
			setContentMain(new SetWDSLayout(this));
		} else if (contentType == ContentType.MACRO_CONTENT_HTTPSHARE.ordinal()) {
			title = getString(R.string.httpshare);
			setContentMain(new HttpShareLayout(this));
		} else if (contentType == ContentType.MACRO_CONTENT_Setting_Advance_NetworkOperators.ordinal()) {
			title = getString(R.string.setting_advance_networkoperators);
			setContentMain(new NetOperationLayout(this));
		} else if (contentType == ContentType.MACRO_CONTENT_Setting_Roaming.ordinal()) {
			title = getString(R.string.roaming);
			setContentMain(new RoamLayout(this));
		} else if (contentType == ContentType.MACRO_CONTENT_Setting_DMZ.ordinal()) {
			title = getString(R.string.setting_dmz);
			setContentMain(new DMZLayout(this));
		} else if (contentType == ContentType.MACRO_CONTENT_PhoneBookSetting.ordinal()) {
			title = getString(R.string.phonebook_add);
			setContentMain(new PhoneBookLayout(this));
		} else if (contentType == ContentType.MACRO_CONTENT_WEB_RTC.ordinal()) {
			// The WebRTC page is an activity of its own; this host hands over to it.
			title = getString(R.string.leftmenu_webrtc);
			startActivity(new Intent(this, PageWebRTC2.class));
			// finish() only schedules closing, so the title bar setup after this chain still runs.
			finish();
		} else if (contentType == ContentType.MACRO_CONTENT_USSD.ordinal()) {
			title = getString(R.string.setting_ussd);
			USSDLayout ul = new USSDLayout(this);
			contentPage = ul;
			setContentMain(ul);
		}
		// The title bar back arrow uses the same close path as the Back key.
		this.setTitleWithBack(title, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishWithAnimation();
			}
		});
	}
	
	/** Whether the menu of the given class started this page for a result. */
	private boolean calledFrom(Class<?> menu) {
		// getCallingActivity is non-null only for starts made with startActivityForResult, so a
		// plain startActivity from a menu fails this test.
		return getCallingActivity() != null && getCallingActivity().getClassName().equals(menu.getName());
	}

	/**
	 * Result codes exchanged with child instances; the APPEND pair shares values 1 and 2 with SEND
	 * and SAVE and is told apart only by request code.
	 */
	static final int RESULT_FINISH = 4;
	static final int RESULT_SAVE = 2;
	static final int RESULT_SEND = 1;
	static final int RESULT_APPEND_JUST_CHANGE_PASSWORD=1;
	static final int RESULT_APPEND_CHANGE_WIFI_SETTING=2;
	
	@Override
	public final void initData() {
        // Every action below closes the page on receipt, subject to the test in onReceive.
        IntentFilter myFilter = new IntentFilter();
		myFilter.addAction("com.sydalia.webserver.auth.lost.child");
		myFilter.addAction("com.sydalia.network.change");
		myFilter.addAction("com.sydalia.fail.get.data");
		myFilter.addAction("com.sydalia.logout");
		myFilter.addAction("broadcast_action.reboot_device");
    	myFilter.addAction("broadcast_action.atuo.finish");
		myFilter.addAction("com.sydalia.lost.wifi.connection");
    	// Priority 1000 lets this receiver run ahead of lower-priority ones for ordered
    	// broadcasts.
    	myFilter.setPriority(1000);
    	
		// The receiver object is created only once.
		if (messageReceiver == null) {
			messageReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// Lost Wi-Fi always closes the screen. For other actions, a FOTA page closes
					// only while it is not past idle, and any other page closes when mainPage is
					// null or reports enabled, so a disabled page stays open.
					if(TextUtils.equals(intent.getAction(), "com.sydalia.lost.wifi.connection")||
							(contentPage instanceof PageFota ? 
									!((PageFota)contentPage).isPastIdle() : mainPage == null||mainPage.getEnabled())){
						// Stops the loader first so no progress dialog outlives the closing
						// screen.
						DialogHelper.stopLoader();
						finishWithAnimation();
					}
				}
			};
		}
		registerReceiver(messageReceiver, myFilter);
		// serviceRequired is set in createLayout, so the service is bound only if that ran first.
		if (serviceRequired) {
			bindHeatService();
		}
	}

	/**
	 * Set by the quick setting, client list, FOTA and extender branches.
	 */
	boolean serviceRequired = false;

	@Override
	protected final void onHeatServiceBound(BLHomeHeatService service) {
		Logger.debug("--------\n==========\n连接服务");
		if (mainPage instanceof ClientsViewWithBlackList) {
			// The initial login state comes from the service directly; later changes arrive
			// through the listener.
			final boolean currentStatus=service.isLoginState();
			final ClientsViewWithBlackList cvwbl = (ClientsViewWithBlackList)mainPage;
			cvwbl.setLoginStatus(currentStatus);
			actionButton.setVisibility(currentStatus?View.VISIBLE:View.INVISIBLE);
			service.addListener("common_activity_string", new DeviceStatusListener() {
				
				@Override
				public void onTrafficUpdate(TrafficInfo traffic) {
					
				}
				
				@Override
				public void onDeviceStatus(final DeviceStatus status) {
					// Status callbacks are posted to the UI thread before they touch views.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Login codes 18 and 50 both count as logged in here and show the
							// blacklist toggle.
							boolean loginstate=status.login==18||status.login==50;
							cvwbl.setLoginStatus(loginstate);
							actionButton.setVisibility(loginstate?View.VISIBLE:View.INVISIBLE);
						}
					});
				}
				
				@Override
				public void onRouterStatus(DeviceStatusModel gateway) {
				}
			});
		}else if(mainPage instanceof PageFota){
			final PageFota pf=(PageFota)mainPage;
			service.addListener("common_activity_string", new DeviceStatusListener() {
				@Override
				public void onTrafficUpdate(TrafficInfo traffic) {
				}
				@Override
				public void onDeviceStatus(DeviceStatus status) {
					// This call is made directly on the callback, not posted with runOnUiThread.
					if(status.login!=18){
						pf.setAutoJump();
					}
				}
				@Override
				public void onRouterStatus(DeviceStatusModel gateway) {
				}
			});
		}else if(mainPage instanceof PageExtender){
			final PageExtender pe=(PageExtender)mainPage;
			service.addListener("common_activity_string", new DeviceStatusListener() {
				@Override
				public void onTrafficUpdate(TrafficInfo traffic) {
				}
				@Override
				public void onDeviceStatus(final DeviceStatus status) {
					CommonActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Each status update hands the extender state to the page.
							pe.showWifi(status.wifiExtender);
						}
					});
				}
				@Override
				public void onRouterStatus(DeviceStatusModel gateway) {
				}
			});
		}else if(mainPage instanceof QuickSetView){
			// Firmware mode and extender state are read once, when the service binds; no listener
			// is added, so later changes do not reach this page.
			QuickSetView qsv=(QuickSetView)mainPage;
			qsv.setFirmwareVersion(service.getMode());
			qsv.setExtenderState(service.isWifiExtenderOn());
		}
	}
	
	/**
	 * Receives the root view height, the height hidden below the visible frame and the frame's top
	 * offset once the soft keyboard appears.
	 */
	public interface KeyboardShowListener {
		void onKeyboardShown(int screenHeight, int keyboardHeight, int statusBarHeight);
	}

	/**
	 * Detects the soft keyboard on each global layout by comparing the root height with the
	 * visible display frame, and reports only the first detection.
	 */
	private void addKeyboardShowListener(final KeyboardShowListener listener) {
		final View decorView = getWindow().getDecorView();
		decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressWarnings("deprecation")
			@SuppressLint("NewApi")
			@Override
			public void onGlobalLayout() {
				Rect r = new Rect();
				decorView.getWindowVisibleDisplayFrame(r);
				int screenHeight = decorView.getRootView().getHeight();
				int heightDifference = screenHeight - r.bottom;
				// The keyboard counts as shown when over a third of the screen is hidden; e.g. a
				// 1920 screen with frame bottom 1100 gives 820, which is more than 640.
				boolean visible = heightDifference > screenHeight / 3;
				Logger.debug("screenHeight = " + screenHeight + ",heightDifference = " + heightDifference + ",visible = "
						+ visible);
				// The frame top is logged as the status bar height, and the space left below the
				// frame is logged as the navigation bar height.
				Logger.debug("statusBarHeight = " + r.top + ",navigationBarHeight = " + (screenHeight - r.top - r.height()));
				// The listener removes itself after reporting, so later layouts do not report
				// again.
				if (visible) {
					if (listener != null) {
						listener.onKeyboardShown(screenHeight, heightDifference, r.top);
					}
					ViewTreeObserver obs = decorView.getViewTreeObserver();
					// removeOnGlobalLayoutListener exists only from API 16; older versions have
					// only the deprecated spelling.
					if (Build.VERSION.SDK_INT >= 16) {
						obs.removeOnGlobalLayoutListener(this);
					} else {
						obs.removeGlobalOnLayoutListener(this);
					}
				}
			}
		});
	}
}
