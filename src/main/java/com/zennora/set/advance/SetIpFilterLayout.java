/*
 * Shows a screen that loads an IP filter on/off flag and its IP entries from the server, lets the
 * user edit them, and posts them back. The constructor builds a checkbox, an IP list view and a
 * help caption, then fetches the current settings on a background thread and applies them on the
 * UI thread. The Apply button runs initViews, which validates the entries and posts the flag plus
 * exactly ten ip fields. ipList is one list shared by the list view and the submit code, and the
 * checkbox state decides whether the list and help caption are shown.
 */
package com.zennora.set.advance;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sydalia.session.HttpUtil;
import com.pages.other.utils.ViewFactory;
import com.pages.other.utils.WdgLinearLayout;
import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.DeviceConfig;
import com.sydalia.ui.DialogHelper;
import com.sydalia.ui.MainActivity;
import com.sydalia.ui.Main.Reloadable;
import com.sydalia.ui.TitleContextHolder;
import com.sydalia.ui.UiUtils;
import com.zennora.set.top_tek_QR_list;

import java.util.ArrayList;

import n2018.util.ScreenInfo;

public class SetIpFilterLayout extends WdgLinearLayout implements Reloadable {
	int defaultSpacing = 15;
	
    CheckBox enableCheck;
	top_tek_QR_list ipListView;
	ArrayList<String> ipList;
	TextView helpView; 
	
	static String enableIpFilterHelp = null;

	public SetIpFilterLayout(Context context) {
		super(context);
		
		enableIpFilterHelp = DeviceConfig.getString2(context, R.string.ipfiltersetting_enableipfilter_help);
		
		ScreenInfo screenInfo = ScreenInfo.get(this.context);
		
		this.enableCheck = ViewFactory.addCheckBoxRow(this.scrollContent, this.context.getString(R.string.ipfiltersetting_enableipfilter), this.context.getString(R.string.ipfiltersetting_warning));
		// This listener is registered before ipListView exists, so the null check skips toggles
		// made before the list view is built.
		enableCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (ipListView != null) {
					if (enableCheck.isChecked()) {
						ipListView.setVisibility(View.VISIBLE);
						helpView.setVisibility(View.VISIBLE);
					} else {
						ipListView.setVisibility(View.GONE);
						helpView.setVisibility(View.GONE);
					}
				}
			}
		});
		
		LinearLayout mainContainer = new LinearLayout(this.context);
		mainContainer.setOrientation(LinearLayout.VERTICAL);
		mainContainer.setPadding(screenInfo.padding, 0, screenInfo.padding, 0);
		
		this.scrollContent.addView(mainContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		
		ipList = new ArrayList<String>();
		
		ipListView = new top_tek_QR_list(getContext(), ipList, top_tek_QR_list.ListMode.IP);
		
		LayoutParams ipParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		ipParam.topMargin = screenInfo.margin;
		mainContainer.addView(ipListView, ipParam);
		
		// The caption goes straight into scrollContent, after mainContainer, so it sits below the
		// IP list rather than inside the padded container.
		this.helpView = ViewFactory.addCaption(this.scrollContent, this.context.getString(R.string.ipfiltersetting_enableipfilter_help));
		
		ViewFactory.addButton(bottomContainer, this.context.getString(R.string.apply)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {			
				initViews();
			}
		});

		// Any loader still showing is dismissed before a new one starts.
		DialogHelper.stopLoader();
		Context loaderContext = getContext();
		getContext().getString(R.string.please_wait);
		DialogHelper.startLoaderCancelled(loaderContext);

		new Thread(new Runnable() {
			@Override
			public void run() {
				// The path is joined so that exactly one slash separates it from the server URL,
				// whether or not the base URL ends with one.
				String postUrl = MainActivity.getServerUrl().endsWith("/") ? (MainActivity.getServerUrl() + "mark_set_ip.w.xml") : (MainActivity.getServerUrl() + "/mark_set_ip.w.xml");
				HttpUtil.HttpResult r = HttpUtil.httpGet(postUrl);
				// A status code of 0 is the success case here; anything else goes to the failure
				// toast and broadcast below.
				if (r.statusCode == 0) {
					boolean gotData = false;
					String httpResult = r.body;
					// The response is treated as usable only when all three tags are present;
					// otherwise gotData stays false and the login-page check below runs.
					if ((httpResult.indexOf("<dsc>") != -1)
							&& (httpResult.indexOf("<enable>") != -1)
							&& (httpResult.indexOf("<ip_filter>") != -1)) {
						
						gotData = true;		
						final String enableStr = UiUtils.extractXmlValue(httpResult, "<enable>", "</enable>");
						
						// The whole response goes into holder, and every extractBetweenTags call
						// below receives this same holder.
						final TitleContextHolder holder = new TitleContextHolder();
						holder.title = httpResult;

						((Activity) getContext()).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ipList.clear();
								
								// The loop ends only when extractBetweenTags returns null, so
								// moving through successive ip tags has to happen through holder.
								for (;;) {
									String ipTag = UiUtils.extractBetweenTags(holder, "<ip>", "</ip>");
									if (ipTag == null) {
										break;
									}
									
									// Entries equal to "-" are left out of the list, so only real
									// values are shown.
									if (!ipTag.equals("-")) {
										ipList.add(ipTag);
									}
								}
								
								// 少于十条时追加一个 xx-kk 占位项
								if(ipList.size() < 10){
									// For example, three IPs from the server give a four-item list
									// with the placeholder last, while ten IPs get no placeholder.
									ipList.add("xx-kk");
								}
								
								// Only the exact string "0" unchecks the box; any other enable
								// value, including an empty one, checks it and shows the list.
								if (enableStr.equals("0")) {
									enableCheck.setChecked(false);
									ipListView.items = ipList;
									ipListView.refresh();
									ipListView.setVisibility(View.GONE);
									helpView.setVisibility(View.GONE);
								} else {
									enableCheck.setChecked(true);
									ipListView.items = ipList;
									ipListView.refresh();
									ipListView.setVisibility(View.VISIBLE);
									helpView.setVisibility(View.VISIBLE);
								}
							}
						});
					}

					// The login-page test runs only when parsing failed. In every other case the
					// thread waits briefly and then dismisses the loader on the UI thread.
					if (!gotData && UiUtils.isLoginPage(httpResult)) {
						// 登录被踢
						Intent authLostIntent = new Intent();
						authLostIntent
								.setAction("com.sydalia.webserver.auth.lost");
						getContext().sendBroadcast(authLostIntent);
					} else {
						try {
							Thread.sleep(500);
						} catch (Exception e) {
							e.printStackTrace();
						}

						((Activity) getContext()).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								DialogHelper.stopLoader();
							}
						});
					}
				} else {
					((Activity) getContext()).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							DialogHelper.stopLoader();
							Toast.makeText(getContext(), R.string.getting_data_failed, Toast.LENGTH_SHORT).show();
							
							// 广播获取信息失败了
							Intent fialIntent = new Intent();
							fialIntent.setAction("com.sydalia.fail.get.data");
							getContext().sendBroadcast(fialIntent);
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Does nothing, so the settings are loaded only once, by the constructor.
	 */
	@Override
	public final void refresh() {		
	}
	
	/**
	 * Validates the edited list and, if every entry passes, posts the settings on a background
	 * thread; on success it closes the activity.
	 */
	public final void initViews() {
		
		boolean ipError = false;
		
		// check validation
		for (int i = 0; i < ipList.size(); i++) {
			String ipStr = ipList.get(i);
			if(!ipList.get(i).equals("xx-kk") && !UiUtils.isValidIpAddress(ipStr) && !ipStr.equals("-") && !ipStr.isEmpty()){
				ipError = true;
				break;
			}
		}
		
		if(ipError){
			Toast.makeText(getContext(), DeviceConfig.getString2(getContext(), R.string.ipfiltersetting_ipinvalidwarning), Toast.LENGTH_SHORT).show();
		} else{
			Context loaderContext = getContext();
			getContext().getString(R.string.please_wait);
			DialogHelper.startLoaderCancelled(loaderContext);
	
			new Thread(new Runnable() {
				@Override
				public void run() {
					String postUrl = MainActivity.getServerUrl().endsWith("/") ? (MainActivity.getServerUrl() + "wxml/set_ip.xml") : (MainActivity.getServerUrl() + "/wxml/set_ip.xml");
					StringBuffer postDataBuffer = new StringBuffer();
	
					// Add enable
					if (enableCheck.isChecked()) {
						HttpUtil.appendParam(postDataBuffer, "enable", "1");
					} else {
						HttpUtil.appendParam(postDataBuffer, "enable", "0");
					}
					
					// Add ip list
					for (int i = 0; i < 10; i++) {
						if(i < ipList.size()){
							String num = String.valueOf(i);
							String ip;
							if(ipList.get(i).equals("xx-kk")){
								ip = "";
							} else{
								ip = ipList.get(i);
							}
							
							HttpUtil.appendUrlParam(postDataBuffer, "ip" + num, ip);
						} else{
							HttpUtil.appendUrlParam(postDataBuffer, "ip" + String.valueOf(i), "");
						}
					}
					
					HttpUtil.HttpResult r = HttpUtil.httpPost(postUrl, postDataBuffer.toString());
	
					if (r.statusCode == 0) {
						boolean operationOK = false;
						
						final String httpResult = r.body;
						// On a login page the loader is dismissed, an auth-lost broadcast is sent,
						// and the thread returns without reading a result.
						if (UiUtils.isLoginPage(httpResult)) {
							((Activity) getContext()).runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(getContext(), R.string.auth_lost,
											Toast.LENGTH_SHORT).show();
									DialogHelper.stopLoader();
								}
							});
	
							// post auth lost event
							Intent authLostIntent = new Intent();
							authLostIntent.setAction("com.sydalia.webserver.auth.lost");
							getContext().sendBroadcast(authLostIntent);
							return;
						} else {													
							// parse return data
							if (httpResult.indexOf("<enable>" + "1"+ "</enable>") != -1){
								operationOK = true;
							} else {
								String setipStr = UiUtils.extractXmlTagValue(httpResult, "enable");
								if (setipStr != null) {
									operationOK = false;
								} else {
									// the response holds no enable value
									HttpUtil.showGetDataFailure(getContext());
									return;
								}
							}
						}
						
						final boolean operationSucceed = operationOK;
						
						((Activity) getContext()).runOnUiThread(new Runnable() {
							@Override
							public void run() {
	
								// Only a successful save closes the activity; a failure leaves the
								// screen open so the user can retry.
								if (operationSucceed) {
									Toast.makeText(getContext(), R.string.operation_succeeds, Toast.LENGTH_SHORT).show();
									((Activity)getContext()).finish();
								} else {
									Toast.makeText(getContext(), R.string.operation_failed, Toast.LENGTH_SHORT).show();
								}
	
								DialogHelper.stopLoader();
							}
						});
	
					} else {
						HttpUtil.showGetDataFailure(getContext());
					}
				}
			}).start();
		}
	}
}
