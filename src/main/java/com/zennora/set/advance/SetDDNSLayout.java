/*
 * Builds a DDNS settings screen and moves its values to and from the device over HTTP. The
 * constructor lays out an enable checkbox and a panel with a provider spinner, domain, username
 * and password fields and a status row, then starts a cancelable loader and calls fetchStatus to
 * fill them. The Apply button calls initViews, which posts the form from a background thread and,
 * when the reply echoes enable 1, calls fetchStatus again with a SaveCallback that shows the
 * success toast. Background threads update the screen through runOnUiThread, which casts the
 * context to Activity.
 */
package com.zennora.set.advance;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.sydalia.session.HttpUtil;
import com.sydalia.session.HttpUtil.HttpResult;
import com.pages.other.utils.ViewFactory;
import com.pages.other.utils.ViewLayoutUtils;
import com.pages.other.utils.WdgLinearLayout;
import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.DeviceConfig;
import com.sydalia.ui.DialogHelper;
import com.sydalia.ui.Main.Reloadable;
import com.sydalia.ui.MainActivity;
import com.sydalia.ui.TitleContextHolder;
import com.sydalia.ui.UiUtils;
import com.zennora.set.SpinnerTextAdapter;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import n2018.util.ScreenInfo;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class SetDDNSLayout extends WdgLinearLayout implements Reloadable {

	public SetDDNSLayout(Context context) {
		super(context);
		// The status labels are loaded once here, and fetchStatus chooses among them from the
		// reported ddns_state.
		okStatus     = context.getResources().getString(R.string.ddnssetting_status_ok);
		idleStatus   = context.getResources().getString(R.string.ddnssetting_status_idle);
		blockStatus  = context.getResources().getString(R.string.ddnssetting_status_block);
		ScreenInfo scInfo = ScreenInfo.get(context);

		enableCheck = ViewFactory.addCheckBoxRow(scrollContent, context.getString(R.string.ddnssetting_enableddns), context.getString(R.string.ddnssetting_enableddns_warning));
		// Shows the settings panel only while the box is checked; fetchStatus also calls
		// setContentVisible itself, because setChecked with an unchanged state does not fire this
		// listener.
		enableCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(enableCheck.isChecked()){
					setContentVisible(true);
				}else{
					setContentVisible(false);
				}
			}
		});
		//spacer
		View spacerView1 = new View(context);
		scrollContent.addView(spacerView1, new LinearLayout.LayoutParams(0, scInfo.spacerHeight));
		LinearLayout layout = new LinearLayout(context);
		contentLayout = layout;
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(0, scInfo.topPadding, 0, scInfo.bottomPadding);
		layout.setBackgroundResource(R.drawable.bg_shadow_layout_top);
		LinearLayout.LayoutParams lP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		scrollContent.addView(layout, lP);
		// The spinner lists three provider names; fetchStatus selects one only when the device's
		// server value matches a name exactly.
		serverSpinner = ViewFactory.addSpinner(layout, context.getString(R.string.ddnssetting_server));
		
		ArrayList<String> list = new ArrayList<String>();
		list.add("no-ip.com");
		list.add("dyndns.com");
		list.add("oray.com");
		serverAdapter = new SpinnerTextAdapter(list, itemLayout, getContext());
		serverSpinner.setAdapter(serverAdapter);
		domainEdit = ViewFactory.addInputField(layout, context.getString(R.string.ddnssetting_domain), 32, false);
		usernameEdit = ViewFactory.addInputField(layout, context.getString(R.string.ddnssetting_username), 32, false);
		passwordEdit = ViewFactory.addInputField(layout, context.getString(R.string.ddnssetting_password), 32, true);
		statusView = ViewFactory.addKeyValueRow(layout, context.getString(R.string.ddnssetting_ddnsstatus));
		// Apply saves the form through initViews.
		ViewFactory.addButton(bottomContainer, context.getString(R.string.apply)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				initViews();
			}
		});
		//tap to hide keyboard
		scrollContent.setFocusable(true);
		// Tapping blank space hides the keyboard and clears focus from the three text fields.
		scrollContent.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ViewLayoutUtils.hideKeyboardAndClearFocus(scrollContent, new EditText[]{domainEdit, usernameEdit, passwordEdit});
			}
		});
		// Any earlier loader is stopped before a cancelable one starts; fetchStatus stops it after
		// a parsed response or a failed request.
		DialogHelper.stopLoader();
		DialogHelper.startLoaderCancelled(getContext());
		DialogHelper.getSharedLoader().setCancelable(true);
		fetchStatus(null);
	}
	public static int defaultSize = 20;
	LinearLayout contentLayout;
	CheckBox enableCheck;
	Spinner serverSpinner;
	SpinnerTextAdapter serverAdapter;
	EditText domainEdit;
	EditText usernameEdit;
	EditText passwordEdit;
	TextView statusView;
	
	int itemLayout = 15;
	private String okStatus = null;
	private String idleStatus = null;
	private String blockStatus = null;
	

	/**
	 * Saves the form: on a new thread it reads the widgets, checks the three text fields and posts
	 * all values to wxml/set_ddns.xml under the server URL. The loader started here is closed by
	 * the alert, by the failure toast, or by the follow-up fetchStatus.
	 */
	public final void initViews(){
		DialogHelper.startLoader(getContext());
		new Thread(new Runnable() {
			public void run() {
				String webServer = MainActivity.getServerUrl();
				String actionURL = webServer+"wxml/set_ddns.xml";
				// enable is sent as 1 or 0, and server as the selected provider text.
				int enable = enableCheck.isChecked()?1:0;
				String server = serverAdapter.textAt(serverSpinner.getSelectedItemPosition());
				String domain = domainEdit.getText().toString();
				String username = usernameEdit.getText().toString();
				String password = passwordEdit.getText().toString();
				
				// The request is skipped only when all three fields are empty; an empty password
				// with a domain and a username set is still sent.
				if(domain.equals("") && username.equals("") && password.equals("")){
					((Activity) getContext()).runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							DialogHelper.stopLoader();
							new AlertDialog.Builder(getContext())
							.setTitle(DeviceConfig.getString2(getContext(), R.string.ddnssetting_alert_failtitle))
							.setMessage(DeviceConfig.getString2(getContext(), R.string.ddnssetting_alert_failmessage))
							.setNegativeButton(DeviceConfig.getString2(getContext(), R.string.ddnssetting_alert_failok), null).show();
						}
					});
				}else{
					List <NameValuePair> nvps = new ArrayList <NameValuePair>();
					nvps.add(new BasicNameValuePair("enable", enable+""));
					nvps.add(new BasicNameValuePair("server", server));
					nvps.add(new BasicNameValuePair("domain", domain));
					nvps.add(new BasicNameValuePair("username", username));
					nvps.add(new BasicNameValuePair("password", password));
					try {
					    HttpPost httpPost = UiUtils.createHttpPost(actionURL);
						// The form is URL-encoded as UTF-8, so a password with spaces or symbols
						// arrives escaped.
						httpPost.setEntity(new UrlEncodedFormEntity(nvps,HTTP.UTF_8));
						// 8000 ms timeout.
						HttpClient httpClient = UiUtils.createHttpClientWithTimeout(8000);
						HttpResponse response = httpClient.execute(httpPost);
						
						int statusCode = response.getStatusLine().getStatusCode();
						
						// Only a 200 reply is parsed; any other code, or a reply whose enable is
						// not 1, falls through to the failure toast below.
						if(statusCode == 200) {													
							
							String strResult = EntityUtils.toString(response.getEntity());
							String strEnable = UiUtils.extractXmlValue(strResult, "<enable>", "</enable>");
							UiUtils.extractXmlValue(strResult, "<set0>", "</set0>");
							UiUtils.extractXmlValue(strResult, "<set1>", "</set1>");
							UiUtils.extractXmlValue(strResult, "<set2>", "</set2>");
							UiUtils.extractXmlValue(strResult, "<set3>", "</set3>");
							UiUtils.extractXmlValue(strResult, "<commit>", "</commit>");
							
							// The status refresh and the success toast run only when the device
							// echoes enable 1.
							if("1".equals(strEnable)){
								// The loader stays up during this re-fetch. The callback runs on
								// the UI thread after the fields are refilled and blanks the
								// status text if the box is now unchecked.
								fetchStatus(new SaveCallback() {
									
									@Override
									public void onSuccess() {
										if(!enableCheck.isChecked()){
											statusView.setText("");
										}
										Toast.makeText(getContext(), getContext().getResources().getString(R.string.ddnssetting_settingsuccess), Toast.LENGTH_SHORT).show();
									}
								});
								// Returning here skips the failure toast that follows the try
								// block.
								return;
							}
						}
					} catch (UnsupportedEncodingException e) {
						// Each caught exception is logged and then falls through to the failure
						// toast.
						e.printStackTrace();
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					// not saved: the loader goes and the user is told
					((Activity) getContext()).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							DialogHelper.stopLoader();
							Toast.makeText(getContext(), R.string.operation_failed, Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}).start();

	}
	@Override
	public final void refresh() {
		
	}
	
	/**
	 * contentLayout is assigned after the checkbox listener is registered, so the null check
	 * covers a call made before the panel exists.
	 */
	private void setContentVisible(boolean isEnable){
		if(contentLayout != null){
			if(isEnable){
				contentLayout.setVisibility(View.VISIBLE);
			}else{
				contentLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Loads the saved settings with a GET of mark_set_ddns.w.xml on a new thread. A response is
	 * applied only when its text contains dsc and all seven field tags; the fields and status are
	 * then filled on the UI thread, callback runs, and the loader is closed. A missing tag sends a
	 * broadcast instead, and a failed request shows a toast.
	 */
	public final void fetchStatus(final SaveCallback callback) {
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				String socket = MainActivity.getServerUrl();

				final String url;
				
				// Joins the URL and file name with exactly one slash: a base ending in "/" gets
				// the name appended directly, and any other base gets "/" first.
				if (socket.endsWith("/")) {
					url = socket+ "mark_set_ddns.w.xml";
				}
				else {
					url = socket+ "/mark_set_ddns.w.xml";
				}
				
				HttpResult result = HttpUtil.httpGet(url);
				
				// A statusCode of 0 is the only case treated as a usable reply here; any other
				// value ends in the getting_data_failed toast.
				if (result.statusCode == 0) {
					
					final String xml = result.body;
					
					int status = 0;
					
					final String enableValue;
					// Each branch sets status 0; only the full-tag branch moves it to 1, after
					// posting the UI update.
					if (xml.indexOf("<dsc>") == -1) {
						status = 0;
					}
					else if (	xml.indexOf("<ddns_enable>") == -1 ||
								xml.indexOf("<server>") == -1 ||
								xml.indexOf("<domain>") == -1 ||
								xml.indexOf("<ddns_user>") == -1 ||
								xml.indexOf("<ddns_pwd>") == -1 ||
								xml.indexOf("<ddns_state>") == -1 ||
								xml.indexOf("<ddns_ip_addr>") == -1) {
						
						status = 0;
					}
					else {
						status = 0;
						enableValue = UiUtils.extractXmlValue(xml, "<ddns_enable>", "</ddns_enable>");
						
						TitleContextHolder cxt = new TitleContextHolder();
						cxt.title = xml;
						
						((Activity) getContext()).runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								// Only "0" unchecks the box; any other enable value, "-" included,
								// checks it and shows the panel.
								if (enableValue.equals("0")) {
									enableCheck.setChecked(false);
									setContentVisible(false);
								}
								else {
									enableCheck.setChecked(true);
									setContentVisible(true);
								}
								String server = UiUtils.extractXmlValue(xml, "<server>",  "</server>");
								String domain = UiUtils.extractXmlValue(xml, "<domain>",  "</domain>");
								String username = UiUtils.extractXmlValue(xml, "<ddns_user>",  "</ddns_user>");
								String password = UiUtils.extractXmlValue(xml, "<ddns_pwd>",  "</ddns_pwd>");
								String ddnsState = UiUtils.extractXmlValue(xml, "<ddns_state>",  "</ddns_state>");
								UiUtils.extractXmlValue(xml, "<ddns_ip_addr>",  "</ddns_ip_addr>");
								
								// A "-" from the device becomes an empty field, and these blanked
								// values are what the state mapping below tests.
								if(domain.equals("-")){
									domain = "";
								}
								if(username.equals("-")){
									username = "";
								}
								if(password.equals("-")){
									password = "";
								}
								// If no provider name matches, the spinner keeps its current
								// selection.
								for(int i=0;i<serverAdapter.textCount();i++){
									if(serverAdapter.textAt(i).equals(server)){
										serverSpinner.setSelection(i, true);
										break;
									}
								}
								domainEdit.setText(domain);
								usernameEdit.setText(username);
								passwordEdit.setText(password);
								
								// The state mapping: 0 is block when all three credentials are
								// present and idle otherwise. 1 or 3 is the reverse. 4 is always
								// block. Any other value, a non-numeric one too, leaves the text
								// unchanged.
								int ddnsStateInt = -1;
								try {
									ddnsStateInt = Integer.valueOf(ddnsState);
								} catch (NumberFormatException e) {
								}
								if(ddnsStateInt == 0){
									if(!domain.equals("") && !username.equals("") && !password.equals("")){
										statusView.setText(blockStatus);
									}else{
										statusView.setText(idleStatus);
									}
								}else if(ddnsStateInt == 1 || ddnsStateInt == 3){									
									if(!domain.equals("") && !username.equals("") && !password.equals("")){
										statusView.setText(idleStatus);
									}else{
										statusView.setText(blockStatus);
									}
								}else if(ddnsStateInt == 4){
									statusView.setText(blockStatus);
								}
								// callback runs only from this parsed path, so a save whose
								// re-fetch fails shows no success toast.
								if (callback != null)
									callback.onSuccess();		
							}							
						});
						status = 1;
					}
					
					if (status == 0) {
						// Neither broadcast branch stops the loader here.
						if(UiUtils.isLoginPage(xml)){
							Intent intent = new Intent();
							intent.setAction("com.sydalia.webserver.auth.lost");	
							getContext().sendBroadcast(intent);
						}
						else{
							Intent intent = new Intent();
							intent.setAction("com.sydalia.fail.get.data");	
							getContext().sendBroadcast(intent);
						}
						
					}else{		
						try {
							// The loader-stop runnable is posted after the field update, so it
							// runs after the fields are filled; the sleep keeps the loader up half
							// a second longer.
							Thread.sleep(500);
						} catch (Exception e) {
							e.printStackTrace();
						}						
				
						((Activity)getContext()).runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								DialogHelper.stopLoader();
							}
						});
					}
				}
				else {
					((Activity)getContext()).runOnUiThread(new Runnable() {

						
						@Override
						public void run() {
							DialogHelper.stopLoader();
							Toast.makeText(getContext(), R.string.getting_data_failed, Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		});
		
		thread.start();
	}


	/**
	 * onSuccess is called on the UI thread after fetchStatus has refilled the form.
	 */
	interface SaveCallback {
		void onSuccess();
	}
}
