/*
 * Builds a scrolling settings screen for the WAN connection of the device behind
 * MainActivity.getServerUrl(), and sends changes back to it. The screen has three panels: connect,
 * network and IP mode; the APN profile; and DNS, UPnP, WAN ping and WAN admin access. It also has
 * an apply button in bottomContainer. The constructor lays out the views, then a worker thread
 * GETs an XML document, pulls values out by tag into fields and posts a UI-thread runnable that
 * selects the matching spinner items and radio buttons. Apply runs initViews, which validates the
 * input, may ask for confirmation, then calls submitSettings to POST the form on another thread
 * and report the outcome.
 */
package com.zennora.set;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import com.pages.other.utils.BaseDialog;
import com.pages.other.utils.DialogListener;
import com.pages.other.utils.ViewLayoutUtils;
import com.pages.other.utils.MessageDialog;
import com.pages.other.utils.ViewFactory;
import com.pages.other.utils.WdgLinearLayout;
import com.sydalia.session.HttpUtil;
import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.DeviceConfig;
import com.sydalia.ui.DialogHelper;
import com.sydalia.ui.Main.Reloadable;
import com.sydalia.ui.MainActivity;
import com.sydalia.ui.TitleContextHolder;
import com.sydalia.ui.UiUtils;

import java.util.ArrayList;
import java.util.List;

import n2018.util.ScreenInfo;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class SettingNetworkLayout extends WdgLinearLayout implements Reloadable{
	/**
	 * Static, so every instance shares it; the constructor overwrites it with the pixel width of
	 * the bold text "Admin From Wan:" at the fitted text size.
	 */
	public static int labelWidth = 20;
    /**
     * Starting size in sp; the constructor replaces it with the size returned by
     * fitTextSizeToWidth for a long sample line, and that size is passed to every
     * SpinnerTextAdapter except the APN one.
     */
    int textSizeSp=15;
    private Spinner networkModeSpinner = null;
    private SpinnerTextAdapter networkModeAdapter = null;
    /**
     * Network mode index parsed from <mode>; it stays 0 when parsing fails. initViews compares it
     * with the spinner position to decide whether to warn before submitting.
     */
    private int networkMode = 0;
    /**
     * Raw tag texts from the loaded XML; the UI runnable treats "0" as auto or disabled and any
     * other text as manual or enabled.
     */
    String dnsMode;
	String dns1;
	String dns2;
	String upnpMode;
	String pingMode;
	String wanAccessMode;
	/**
	 * APN spinner position to select after loading; set to 0 when <apn_active> does not parse as
	 * an integer.
	 */
	int apnActive;
	/**
	 * 0 checks the auto connect button, and any other value checks manual; it keeps its previous
	 * value (0 initially) if <dial_mode> does not parse.
	 */
	int dialMode;
	/**
	 * Three profile slots whose indices match APN spinner positions; slot 0 is shown with its edit
	 * fields disabled.
	 */
	ApnEntry[] apnEntries = new ApnEntry[3];
	
		RadioGroup connectModeGroup;
		ProfileLayout profileLayout;
				
		RadioGroup dnsModeGroup;
		EditText primaryDnsField;
		EditText secondaryDnsField;
		/**
		 * Rows are the parents of the DNS fields, so hiding a row hides both its label and its
		 * input.
		 */
		LinearLayout primaryDnsRow;
		LinearLayout secondaryDnsRow;
		
		/**
		 * Positions 0, 1 and 2 (IPv4/IPv6, IPv4, IPv6) map to the server codes "2", "0" and "1"
		 * when loading and when submitting.
		 */
		Spinner ipModeSpinner;
		SpinnerTextAdapter ipModeAdapter;
		
		RadioGroup upnpGroup;
		RadioGroup pingGroup;
		RadioGroup wanAccessGroup;
		

	/**
	 * Lays out all three panels and the apply button, then starts the asynchronous load; the
	 * widgets stay at their defaults until the posted UI runnable fills them.
	 */
	public SettingNetworkLayout(final Context context) {
		super(context);
		//初始化文字大小
		textSizeSp = com.sydalia.ui.common.DialogHelper.fitTextSizeToWidth(getContext(),
				textSizeSp,
				UiUtils.dpToPx(getContext(), 25.0f),
				"---Admin From Wan:-----------Nonaktifkan--------Aktifkan-----");
		
		// Measures the label with the same bold typeface and fitted size used for the rows,
		// rounding up by adding 0.5 before the int cast.
		Paint p = new Paint();
		p.setTypeface(Typeface.DEFAULT_BOLD);
		p.setTextSize(UiUtils.spToPx(getContext(), textSizeSp));
		labelWidth = (int)(p.measureText("Admin From Wan:")+0.5f);
		
		setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		UiUtils.applyMatchWidthWrapHeightParams(this);
		setOrientation(LinearLayout.VERTICAL);

		// ScreenInfo supplies the gap between panels and each panel's top and bottom padding.
		ScreenInfo si = ScreenInfo.get(context);
		int paddingEx = si.groupSpacing;

			//配置项第一组布局：连接模式、网络模式、IP模式
			LinearLayout lowerSettingLayout = new LinearLayout(context);
			lowerSettingLayout.setOrientation(LinearLayout.VERTICAL);
			lowerSettingLayout.setBackgroundResource(R.drawable.bg_shadow_layout_bottom);
			lowerSettingLayout.setPadding(0, si.groupPaddingTop,0, si.groupPaddingBottom);
			LayoutParams lowerSettingLP = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			// Panels and spacer views are added to scrollContent in display order: first panel,
			// gap, APN panel, gap, DNS panel.
			scrollContent.addView(lowerSettingLayout,lowerSettingLP);
			
		connectModeGroup = ViewFactory.addRadioGroup(lowerSettingLayout, 
				context.getString(R.string.networksetting_connectmode), 
				new String[]{context.getString(R.string.networksetting_connectmode_auto), 
						context.getString(R.string.networksetting_connectmode_manual)});
		// The casts rely on addRadioGroup adding one RadioButton per label in array order, so
		// child 0 is auto and child 1 is manual.
		autoConnectButton = (RadioButton)connectModeGroup.getChildAt(0);
		manualConnectButton = (RadioButton)connectModeGroup.getChildAt(1);
		
		networkModeSpinner = ViewFactory.addSpinner(lowerSettingLayout,context.getString(R.string.networksetting_networkmode)); 
		String[] modeStringList = context.getResources().getStringArray(R.array.adminsetting_netmode);
		networkModeAdapter = new SpinnerTextAdapter(modeStringList, textSizeSp, context);  
		networkModeSpinner.setAdapter(networkModeAdapter);

		{
			//第一组与第二组之间的间距
			View spaceView = new View(context);
			spaceView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, paddingEx));
			spaceView.setBackgroundColor(Color.TRANSPARENT);
			scrollContent.addView(spaceView);
		}
		{
			//配置项第二组布局：APN配置
			LinearLayout midSettingLayout = new LinearLayout(context);
			midSettingLayout.setOrientation(LinearLayout.VERTICAL);
			midSettingLayout.setBackgroundResource(R.drawable.bg_shadow_layout_top_bottom);
			midSettingLayout.setPadding(0, si.innerGroupPaddingTop,0, si.groupPaddingBottom);
			LayoutParams midSettingLP = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			scrollContent.addView(midSettingLayout,midSettingLP);
		// ProfileLayout holds the APN spinner and the name, user, password and APN fields that the
		// load and submit code read and write.
		profileLayout = new ProfileLayout(getContext(), textSizeSp);
		midSettingLayout.addView(profileLayout,new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}

		{
			//第二组与第三组之间的间距
			View spaceView = new View(context);
			spaceView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, paddingEx));
			spaceView.setBackgroundColor(Color.TRANSPARENT);
			scrollContent.addView(spaceView);
		}
		
		
		{
			//配置项第三组布局：DNS、UPnP、WAN Ping、WAN管理
			LinearLayout topSettingLayout = new LinearLayout(context);
			topSettingLayout.setOrientation(LinearLayout.VERTICAL);
			topSettingLayout.setBackgroundResource(R.drawable.bg_shadow_layout_top);
			topSettingLayout.setPadding(0, si.groupPaddingTop,0, si.lastGroupPaddingBottom);
			LayoutParams topSettingLP = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			scrollContent.addView(topSettingLayout,topSettingLP);
		
		
		dnsModeGroup = ViewFactory.addRadioGroup(topSettingLayout, 
				context.getString(R.string.networksetting_dnsmode), 
				new String[]{context.getString(R.string.networksetting_dnsmode_auto), 
						context.getString(R.string.networksetting_dnsmode_manual)});
		dnsAutoButton = (RadioButton)dnsModeGroup.getChildAt(0);
		dnsManualButton= (RadioButton)dnsModeGroup.getChildAt(1);
		
		// Shows the two DNS rows only while manual is checked; the load runnable also sets their
		// visibility directly, so both paths must agree.
		dnsModeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(dnsAutoButton.isChecked()){
					primaryDnsRow.setVisibility(View.GONE);
					secondaryDnsRow.setVisibility(View.GONE);
				}else{
					primaryDnsRow.setVisibility(View.VISIBLE);
					secondaryDnsRow.setVisibility(View.VISIBLE);
				}
				
			}
		});
		
		primaryDnsField = ViewFactory.addInputField(topSettingLayout,context.getString(R.string.networksetting_dns_primarydns),32,false);
		secondaryDnsField = ViewFactory.addInputField(topSettingLayout,context.getString(R.string.networksetting_dns_secondarydns),32,false);
		
		// The cast assumes addInputField wraps each EditText in a LinearLayout row.
		primaryDnsRow = (LinearLayout)primaryDnsField.getParent();
		secondaryDnsRow = (LinearLayout)secondaryDnsField.getParent();
		
		// Both rows start hidden and stay hidden until the loaded dns_mode is not "0" or the user
		// checks manual.
		primaryDnsRow.setVisibility(View.GONE);
		secondaryDnsRow.setVisibility(View.GONE);
		
		// Although created here, the IP mode spinner is added to the first panel, so it appears
		// below the network mode spinner.
		ipModeSpinner = ViewFactory.addSpinner(lowerSettingLayout,context.getString(R.string.networksetting_ipv4ipv6));
		ArrayList<String> ipModeList = new ArrayList<String>();
		ipModeList.add("IPv4/IPv6");
		ipModeList.add("IPv4");
		ipModeList.add("IPv6");
		ipModeAdapter = new SpinnerTextAdapter(ipModeList, textSizeSp, context);
		ipModeSpinner.setAdapter(ipModeAdapter);
		
		upnpGroup = ViewFactory.addRadioGroup(topSettingLayout, 
				context.getString(R.string.networksetting_upnp), 
				new String[]{context.getString(R.string.networksetting_upnp_disable), 
						context.getString(R.string.networksetting_upnp_enable)});
		upnpDisableButton = (RadioButton)upnpGroup.getChildAt(0);
		upnpEnableButton = (RadioButton)upnpGroup.getChildAt(1);
		
		// The ping and WAN access groups reuse the UPnP disable and enable labels, so child 0 is
		// always "disable" and child 1 "enable".
		pingGroup = ViewFactory.addRadioGroup(topSettingLayout, 
				context.getString(R.string.networksetting_pingfromwan), 
				new String[]{context.getString(R.string.networksetting_upnp_disable), 
						context.getString(R.string.networksetting_upnp_enable)});

		pingDisableButton = (RadioButton)pingGroup.getChildAt(0);
		pingEnableButton = (RadioButton)pingGroup.getChildAt(1);
		
		wanAccessGroup = ViewFactory.addRadioGroup(topSettingLayout, 
				context.getString(R.string.networksetting_adminfromwan), 
				new String[]{context.getString(R.string.networksetting_upnp_disable), 
						context.getString(R.string.networksetting_upnp_enable)});
		wanAccessDisableButton = (RadioButton)wanAccessGroup.getChildAt(0);
		wanAccessEnableButton = (RadioButton)wanAccessGroup.getChildAt(1);
		
			// Apply goes through initViews, which validates the input before anything is sent.
			View applyButton = ViewFactory.addButton(bottomContainer, 0, context.getString(R.string.apply));
			applyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initViews();
			}
		});
		}

		// Tapping empty space in the scroll area hides the keyboard and clears focus from the two
		// DNS fields.
		scrollContent.setFocusable(true);
		scrollContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ViewLayoutUtils.hideKeyboardAndClearFocus(scrollContent, primaryDnsField, secondaryDnsField);
			}
		});

		// Stopping any running loader first ensures that only one loading indicator is shown for
		// this fetch.
		DialogHelper.stopLoader();
		Context loaderContext = getContext();
		getContext().getString(R.string.please_wait);
		DialogHelper.startLoader(loaderContext);
		// Network I/O runs off the UI thread; every widget update is posted back through
		// runOnUiThread.
		new Thread(new Runnable() {
			public void run() {
				try {// load network settings
					HttpGet httpget = UiUtils.createHttpGet(MainActivity.getServerUrl() + "mark_set_net.w.xml");
					
					HttpClient httpclient = UiUtils.createHttpClient();
					HttpResponse response = httpclient.execute(httpget);
					
					// Any status other than 200 throws, so the catch block below shows the failure
					// toast and broadcasts the failed-data action.
					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						String result = EntityUtils.toString(response.getEntity());
						
						// The response body is wrapped in a TitleContextHolder because
						// extractBetweenTags reads its input from the title field.
						TitleContextHolder rsp = new TitleContextHolder();
						rsp.title = result;
						String dail_mode_string = UiUtils.extractBetweenTags(rsp, "<dial_mode>", "</dial_mode>");
						String mode_string = UiUtils.extractBetweenTags(rsp, "<mode>", "</mode>");
						
						// A missing <dial_mode> means the reply is not the settings XML: a login
						// page broadcasts the auth-lost action, and anything else broadcasts the
						// failed-data action.
						if (dail_mode_string == null) {
							if(UiUtils.isLoginPage(result)){
								Intent intent = new Intent();
								intent.setAction("com.sydalia.webserver.auth.lost");
								getContext().sendBroadcast(intent);
							} else {
								Intent intent = new Intent();
								intent.setAction("com.sydalia.fail.get.data");
								getContext().sendBroadcast(intent);
							}
							return;
						}else {
							try{
								Integer dail_mode_id = Integer.valueOf(dail_mode_string);
								dialMode = dail_mode_id;
							}catch(Exception ee){
								apnActive=0;
							}
							// A non-numeric or missing <mode> leaves networkMode unchanged.
							try{
							Integer mode_id = Integer.valueOf(mode_string);
							networkMode = mode_id;
							}catch(Exception ee){
							}
							
							
							String ip_mode = UiUtils.extractBetweenTags(rsp, "<ip_mode>", "</ip_mode>");
							String apn_active_string = UiUtils.extractBetweenTags(rsp, "<apn_active>", "</apn_active>");
							
							try{
								Integer apn_id = Integer.valueOf(apn_active_string);
								apnActive = apn_id;
							}catch(Exception ee){
								apnActive=0;
							}
							{
								// Fills slot 0 from the text between <apn> and </apn>; "-"
								// placeholders for user, password, apn and number become empty
								// strings so the fields show blank.
								String apnIShortData0 = UiUtils.extractBetweenTags(rsp, "<apn>", "</apn>");
								
								ApnEntry apnEntry = new ApnEntry();
								
								apnEntry.name = UiUtils.extractXmlValue(apnIShortData0, "<apn_name>", "</apn_name>");
								apnEntry.password = UiUtils.extractXmlValue(apnIShortData0, "<pwd>", "</pwd>");
								apnEntry.user = UiUtils.extractXmlValue(apnIShortData0, "<user>", "</user>");
								
								String short_apn = UiUtils.extractXmlValue(apnIShortData0, "<apn_apn>", "</apn_apn>");
								// apn and number are assigned only when <apn_apn> is present;
								// otherwise they keep whatever ApnEntry initialises them to.
								if(short_apn != null){
									apnEntry.apn = short_apn;
									apnEntry.number = UiUtils.extractXmlValue(apnIShortData0, "<number>", "</number>");
								}
								
								if(apnEntry.user.equals("-"))apnEntry.user = ""; 
								if(apnEntry.password.equals("-"))apnEntry.password = "";

								if(apnEntry.apn.equals("-"))apnEntry.apn = "";
								if(apnEntry.number.equals("-"))apnEntry.number = "";
								
								apnEntries[0] = apnEntry;
							}
							{
								// Parsed the same way as slot 0 and stored in slot 1.
								String apnIShortData0 = UiUtils.extractBetweenTags(rsp, "<apn>", "</apn>");
								
								ApnEntry apnEntry = new ApnEntry();
								
								apnEntry.name = UiUtils.extractXmlValue(apnIShortData0, "<apn_name>", "</apn_name>");
								apnEntry.password = UiUtils.extractXmlValue(apnIShortData0, "<pwd>", "</pwd>");
								apnEntry.user = UiUtils.extractXmlValue(apnIShortData0, "<user>", "</user>");
								
								String short_apn = UiUtils.extractXmlValue(apnIShortData0, "<apn_apn>", "</apn_apn>");
								if(short_apn != null){
									apnEntry.apn = short_apn;
									apnEntry.number = UiUtils.extractXmlValue(apnIShortData0, "<number>", "</number>");
								}
								
								if(apnEntry.user.equals("-"))apnEntry.user = ""; 
								if(apnEntry.password.equals("-"))apnEntry.password = "";

								if(apnEntry.apn.equals("-"))apnEntry.apn = "";
								if(apnEntry.number.equals("-"))apnEntry.number = "";
								
								apnEntries[1] = apnEntry;
							}
							// A "-" name is replaced with "APN 1" so the spinner shows a readable
							// label.
							if(apnEntries[1].name.equals("-")){
								apnEntries[1].name = "APN 1";
							}
							{
								// Parsed the same way and stored in slot 2; a "-" name below
								// becomes "APN 2".
								String apnIShortData0 = UiUtils.extractBetweenTags(rsp, "<apn>", "</apn>");
								
								ApnEntry apnEntry = new ApnEntry();
								
								apnEntry.name = UiUtils.extractXmlValue(apnIShortData0, "<apn_name>", "</apn_name>");
								apnEntry.password = UiUtils.extractXmlValue(apnIShortData0, "<pwd>", "</pwd>");
								apnEntry.user = UiUtils.extractXmlValue(apnIShortData0, "<user>", "</user>");
								
								String short_apn = UiUtils.extractXmlValue(apnIShortData0, "<apn_apn>", "</apn_apn>");
								if(short_apn != null){
									apnEntry.apn = short_apn;
									apnEntry.number = UiUtils.extractXmlValue(apnIShortData0, "<number>", "</number>");
								}
								
								if(apnEntry.user.equals("-"))apnEntry.user = ""; 
								if(apnEntry.password.equals("-"))apnEntry.password = "";

								if(apnEntry.apn.equals("-"))apnEntry.apn = "";
								if(apnEntry.number.equals("-"))apnEntry.number = "";
								
								apnEntries[2] = apnEntry;
							}
							if(apnEntries[2].name.equals("-")){
								apnEntries[2].name = "APN 2";
							}
							
							
							dnsMode = UiUtils.extractBetweenTags(rsp, "<dns_mode>", "</dns_mode>");
							dns1 = UiUtils.extractBetweenTags(rsp, "<dns1>", "</dns1>");
							dns2 = UiUtils.extractBetweenTags(rsp, "<dns2>", "</dns2>");
							
							// Absent DNS tags become empty strings, and "0" or "-" is also
							// blanked, so a reply with <dns1>0</dns1> leaves the primary field
							// empty.
							if(dns1 == null)dns1 = "";
							if(dns2 == null)dns2 = "";
							if(dns1.equals("0") || dns1.equals("-"))dns1 = "";
							if(dns2.equals("0") || dns2.equals("-"))dns2 = "";
							
							upnpMode = UiUtils.extractBetweenTags(rsp, "<upnp>", "</upnp>");
							pingMode = UiUtils.extractBetweenTags(rsp, "<ping>", "</ping>");
							wanAccessMode = UiUtils.extractBetweenTags(rsp, "<wan_access>", "</wan_access>");
							
							((Activity) getContext()).runOnUiThread(new Runnable() {
								public void run() {
									// The APN adapter and its listener are built only while
									// apnHolder is null, so a later load does not replace them.
									if(profileLayout.apnHolder == null){

										ArrayList<String> list = new ArrayList<String>();
										
										list.add(apnEntries[0].name);
										list.add(apnEntries[1].name);
										list.add(apnEntries[2].name);
										
										profileLayout.apnHolder = new SpinnerTextAdapter(list, 15, getContext());
										profileLayout.apnSpinner.setAdapter(profileLayout.apnHolder);
										profileLayout.apnSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	
											@Override
											public void onItemSelected(AdapterView<?> parent, View convertView,
													int position, long id) {
												// Position 0 locks the profile fields and any other
												// position unlocks them; the selected slot's name,
												// user, password and apn are then copied into the
												// fields.
												if(position == 0){
													profileLayout.setFieldsEnabled(false);
												}else{
													profileLayout.setFieldsEnabled(true);
												}
												ApnEntry entry = apnEntries[position];
												profileLayout.profileNameField.setText(entry.name);
												profileLayout.usernameField.setText(entry.user);
												profileLayout.passwordField.setText(entry.password);
												profileLayout.apnField.setText(entry.apn);
											}

											@Override
											public void onNothingSelected(AdapterView<?> parent) {
											}
										});
										// setSelection fires onItemSelected, which copies the
										// active profile into the fields.
										profileLayout.apnSpinner.setSelection(apnActive, true);
									}
									// The value -1 skips the selection and keeps the spinner's
									// current item.
									if(networkMode!=-1)networkModeSpinner.setSelection(networkMode, true);
									if(dialMode == 0){
										autoConnectButton.setChecked(true);
									}else{
										manualConnectButton.setChecked(true);
									}
									
									// dns_mode "0" checks auto and hides the rows; any other value
									// checks manual, fills both fields and shows them.
									if(dnsMode.equals("0")){
										dnsAutoButton.setChecked(true);
										primaryDnsRow.setVisibility(View.GONE);
										secondaryDnsRow.setVisibility(View.GONE);
									}else{
										dnsManualButton.setChecked(true);
										primaryDnsField.setText(dns1);
										secondaryDnsField.setText(dns2);
										primaryDnsRow.setVisibility(View.VISIBLE);
										secondaryDnsRow.setVisibility(View.VISIBLE);
									}
									if(upnpMode.equals("0")){
										upnpDisableButton.setChecked(true);
									}else{
										upnpEnableButton.setChecked(true);
									}
									
									if(pingMode.equals("0")){
										pingDisableButton.setChecked(true);
									}else{
										pingEnableButton.setChecked(true);
									}
									
									if(wanAccessMode.equals("0")){
										wanAccessDisableButton.setChecked(true);
									}else{
										wanAccessEnableButton.setChecked(true);
									}
									// Maps server codes to positions: "2" selects 0, "0" selects 1
									// and "1" selects 2; any other code leaves the spinner
									// unchanged.
									if(ip_mode.equals("2")){
										ipModeSpinner.setSelection(0, true);
									}else if(ip_mode.equals("0")){
										ipModeSpinner.setSelection(1, true);
									}else if(ip_mode.equals("1")){
										ipModeSpinner.setSelection(2, true);
									}

								}
							});
							
							// Waits 500 ms on the worker thread before posting stopLoader; both
							// runnables go to the same UI queue, so the loader closes after the
							// widgets are set.
							Thread.sleep(500);

							((Activity) getContext()).runOnUiThread(new Runnable() {
								public void run() {
									DialogHelper.stopLoader();
								}
							});
							
							
						}
					} else {
						throw new Exception("HTTP status " + response.getStatusLine().getStatusCode());
					}
				} catch (Exception e) {// exception, loading fails
					e.printStackTrace();

					((Activity) getContext()).runOnUiThread(new Runnable() {
						public void run() {
							DialogHelper.stopLoader();
							Toast.makeText(getContext(),
									R.string.getting_data_failed,
									Toast.LENGTH_SHORT).show();
							Intent intent = new Intent();
							intent.setAction("com.sydalia.fail.get.data");
							getContext().sendBroadcast(intent);
						}
					});
				} 
			}
		}).start();
	}

	/**
	 * Radio buttons taken from each group's children in the constructor; load code checks them,
	 * and submit code reads which one is checked.
	 */
	RadioButton autoConnectButton;
	RadioButton manualConnectButton;

	
	RadioButton dnsAutoButton;
	RadioButton dnsManualButton;
	
	RadioButton upnpDisableButton;
	RadioButton upnpEnableButton;
	RadioButton pingDisableButton;
	RadioButton pingEnableButton;
	RadioButton wanAccessDisableButton;
	RadioButton wanAccessEnableButton;
	
	
	
	/**
	 * Runs when apply is pressed: it rejects an empty profile name, rejects invalid manual DNS
	 * addresses and then submits, asking for confirmation first if the network mode selection
	 * changed.
	 */
	public final void initViews() {
		// The name is measured in UTF-8 bytes, so any non-empty text passes and only an empty
		// field stops the submit.
		if(UiUtils.getUtf8ByteLength(profileLayout.profileNameField.getText().toString()) <= 0){
			Toast.makeText(getContext(), DeviceConfig.getString2(getContext(), R.string.networksetting_profile_username_errorshort), Toast.LENGTH_SHORT).show();
			return;
		}
		if(dnsManualButton.isChecked()){
			// In manual DNS mode both addresses must pass isValidIpAddress; one bad field blocks
			// the whole submit.
			if(!(UiUtils.isValidIpAddress(primaryDnsField.getText().toString()) && UiUtils.isValidIpAddress(secondaryDnsField.getText().toString()))){
				Toast.makeText(getContext(), DeviceConfig.getString2(getContext(), R.string.networksetting_dns_errorinvalid), Toast.LENGTH_SHORT).show();
				return;
			}
		}
		
		// Example: loaded mode 0 with spinner position 2 opens the warning dialog instead of
		// submitting directly.
		if(networkMode!=networkModeSpinner.getSelectedItemPosition()){
			Context context = getContext();
			MessageDialog messageDialog = new MessageDialog(context);
			messageDialog.setTitle(context.getString(R.string.networksetting_networkmodechange_warning));
			messageDialog.showCancelButton();
			messageDialog.setButtonClickListener(new DialogListener() {
				
				// Nothing happens on this button, and the dialog is not dismissed here.
				@Override
				public void onPositiveClick(final BaseDialog baseDailog) {
				}
				
				@Override
				public void onNeutralClick() {
					
				}
				
				@Override
				public void onNegativeClick(BaseDialog baseDailog) {
					// The negative button submits the settings and then dismisses the dialog.
					submitSettings();
					baseDailog.dismissDialog();
					
				}
			});
			messageDialog.showDialog();
			
		}else{
			submitSettings();
		}

	}
	
	/**
	 * Reads the current widget states on a worker thread, POSTs them as a UTF-8 form and reports
	 * success or failure through a toast on the UI thread.
	 */
	private void submitSettings() {
		Context context = getContext();
		getContext().getString(R.string.please_wait);
		DialogHelper.startLoader(context);
		new Thread(){
			public void run() {
				boolean successFlag = false;
				try{
					HttpPost httppost = UiUtils.createHttpPost(MainActivity.getServerUrl() + "/wxml/set_net.xml");
					List <NameValuePair> nvps = new ArrayList <NameValuePair>();
					// The checked auto button sends "0", and manual sends "1".
					String connectMode = autoConnectButton.isChecked()?"0":"1";
					nvps.add(new BasicNameValuePair("dial_mode", connectMode));
					
					// net_mode and apn_index are sent as the raw spinner positions, matching how
					// the loaded values were applied as positions.
					String networkModeValue = networkModeSpinner.getSelectedItemPosition() + "";
					nvps.add(new BasicNameValuePair("net_mode", networkModeValue+""));
					
					String profileValue = profileLayout.apnSpinner.getSelectedItemPosition()+"";
					
					nvps.add(new BasicNameValuePair("apn_index", profileValue));
					
					// UrlEncodedFormEntity below encodes these values.
					String profileNameValue = profileLayout.profileNameField.getText().toString();
					nvps.add(new BasicNameValuePair("apn_name", profileNameValue));
					
					String profileUsernameValue = profileLayout.usernameField.getText().toString();
					nvps.add(new BasicNameValuePair("user", profileUsernameValue));
					
					String profilePasswordValue = profileLayout.passwordField.getText().toString();
					nvps.add(new BasicNameValuePair("pwd", profilePasswordValue));
					
					String profileApnVlaue = profileLayout.apnField.getText().toString();
					nvps.add(new BasicNameValuePair("apn", profileApnVlaue));
					
					
					
					// Inverse of the load mapping: position 0 sends "2", position 1 sends "0" and
					// position 2 sends "1", so choosing IPv6 sends ip_mode=1.
					String ipModeValue = "2";
					int selectedIpmode = ipModeSpinner.getSelectedItemPosition();
					if(selectedIpmode == 1){
						ipModeValue = "0";
					}else if(selectedIpmode == 2){
						ipModeValue = "1";
					}
					nvps.add(new BasicNameValuePair("ip_mode", ipModeValue));
					
					// Manual mode sends the two field texts, and auto mode sends both DNS keys as
					// empty strings so the form always carries them.
					String dnsModeValue = "0";
					if(dnsManualButton.isChecked()){
						dnsModeValue = "1";
						nvps.add(new BasicNameValuePair("pri_dns", primaryDnsField.getText().toString()));
						nvps.add(new BasicNameValuePair("sec_dns", secondaryDnsField.getText().toString()));
					}else{
						nvps.add(new BasicNameValuePair("pri_dns", ""));
						nvps.add(new BasicNameValuePair("sec_dns", ""));
					}
					nvps.add(new BasicNameValuePair("dns_mode", dnsModeValue));
					
					// Each toggle sends "1" when its enable button is checked and "0" otherwise;
					// the initial "1" is always overwritten.
					String upnpModeValue = "1";
					if(upnpEnableButton.isChecked()){
						upnpModeValue = "1";
					}else{
						upnpModeValue = "0";
					}
					nvps.add(new BasicNameValuePair("upnp", upnpModeValue));
					
					String pingModeValue = "1";
					if(pingEnableButton.isChecked()){
						pingModeValue = "1";
					}else{
						pingModeValue = "0";
					}
					nvps.add(new BasicNameValuePair("ping", pingModeValue));
					
					String wanAccessModeValue = "1";
					if(wanAccessEnableButton.isChecked()){
						wanAccessModeValue = "1";
					}else{
						wanAccessModeValue = "0";
					}
					nvps.add(new BasicNameValuePair("wan_access", wanAccessModeValue));
					
					
					
					// UrlEncodedFormEntity percent-encodes the names and values in UTF-8,
					// including the profile name and password.
					httppost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));

					HttpClient httpclient = UiUtils.createHttpClient();
					HttpResponse response = httpclient.execute(httppost);
		
					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						String result = EntityUtils.toString(response.getEntity(), "UTF-8");
						Log.v("ADDC", "result = "+"\n"+result);
						
						// successFlag becomes true only when the reply contains both exact strings
						// <net_mode>1</net_mode> and <dial_mode>1</dial_mode>; a reply with
						// <net_mode>0</net_mode> counts as failure.
						if(result.indexOf("<net_mode>1</net_mode>") == -1){//set net mode fails
						}else{
							if(result.indexOf("<dial_mode>1</dial_mode>") == -1){//set dialmode fails
							}else{
								successFlag = true;
							}
						}
						if(!successFlag){//set done but error happens.
							// A login page means the session is gone, so the auth-lost toast is
							// posted and the auth-lost action is broadcast.
							if (UiUtils.isLoginPage(result)) {//login page, auth lost. process exception
								((Activity) getContext()).runOnUiThread(new Runnable() {
									public void run() {
										Toast.makeText(getContext(), R.string.auth_lost, Toast.LENGTH_SHORT).show();
										DialogHelper.stopLoader();
									}
								});
								Intent intent = new Intent();
								intent.setAction("com.sydalia.webserver.auth.lost");
								getContext().sendBroadcast(intent);
							} else {
								// infer for an unexpected page layout, a permanent error.
								String dial_mode_string = UiUtils.extractXmlTagValue(result, "dial_mode");
								if(dial_mode_string == null){
									HttpUtil.showGetDataFailure(getContext());
								}
							}
						}
					} else {
						HttpUtil.showGetDataFailure(getContext());
					}
				} catch (Exception ee) {// request fails
					ee.printStackTrace();
					HttpUtil.showGetDataFailure(getContext());
				} 
				
				// Copied into a final local so the anonymous Runnable can read it.
				final boolean succeeded = successFlag;
				((Activity) getContext()).runOnUiThread(new Runnable() {
					public void run() {
						// On success the hosting Activity is finished after the toast; on failure
						// the screen stays open. Both paths stop the loader.
						if(succeeded){
							Toast.makeText(getContext(), R.string.operation_succeeds, Toast.LENGTH_SHORT).show();
							((Activity) getContext()).finish();
						}else{
							Toast.makeText(getContext(), R.string.operation_failed, Toast.LENGTH_SHORT).show();
						}
						DialogHelper.stopLoader();
					}
				});
			}
		}.start();
	}

	/**
	 * Called through Reloadable; it does nothing, so reload requests do not refetch the settings.
	 */
	@Override
	public final void refresh() {
		
	}

	private void getButtomApply() {}
}
