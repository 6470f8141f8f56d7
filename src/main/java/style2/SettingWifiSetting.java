/*
 * Builds a scrolling Wi-Fi settings form for a router, fills it from the router's XML endpoint,
 * and posts the edited values back. The constructor lays out the rows: SSID, channel, security,
 * WPA option, key, show-key toggle, Wi-Fi module, SSID broadcast, a hidden WLAN mode row and, in
 * LTE mode, a max user row. It then starts a background GET whose parsed values go into the static
 * RouterConfig fields and are copied into the widgets on the UI thread. The Apply button runs
 * validateAndConfirm, which checks lengths and asks for confirmation; applySettings then posts the
 * form and checks the router's per-field echo tags. A loader dialog is started before each network
 * thread and stopped from the UI thread once its work ends.
 */
package style2;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.sydalia.session.HttpUtil;
import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.DeviceConfig;
import com.sydalia.ui.DialogHelper;
import com.sydalia.ui.Main.Reloadable;
import com.sydalia.ui.MainActivity;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.theme.Theme;
import com.zennora.set.RouterConfig;
import com.zennora.set.SpinnerTextAdapter;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

/**
 * A Reloadable screen whose only work happens in the constructor and in the Apply flow; refresh
 * does nothing, so the data is loaded once per instance.
 */
public class SettingWifiSetting extends MTSCmnLayout_WithScroll  implements Reloadable {
	Spinner wlanModeSpinner;
	SpinnerTextAdapter wlanModeAdapter;
	/**
	 * Stays null unless addMaxUserRow ran in LTE mode; the loader and applySettings both check for
	 * null before touching it.
	 */
	Spinner maxUserSpinner;
	SpinnerTextAdapter maxUserAdapter;
	Spinner saveSpinner;
	/**
	 * Static, so each new instance overwrites it in its constructor, and every row built
	 * afterwards uses the same label column width.
	 */
	public static int labelWidth = 20;
	/**
	 * Created on the first successful load only; the null check in the loader keeps the channel
	 * list from being rebuilt.
	 */
	SpinnerTextAdapter channelAdapter;
	SpinnerTextAdapter securityAdapter;
	/**
	 * Starting size in sp, replaced in the constructor by the fitted size that all labels, buttons
	 * and spinner adapters then use.
	 */
	int textSize = 15;
	LinearLayout rootLayout;
	EditText ssidEdit;
	Spinner channelSpinner;
	Spinner securitySpinner;
	/**
	 * Shown and hidden together with keyLayout and showKeyLayout by the security spinner's
	 * listener.
	 */
	LinearLayout wpaLayout;
	Spinner wpaSpinner;
	SpinnerTextAdapter wpaAdapter;
	LinearLayout keyLayout;
	EditText keyEdit;
	LinearLayout showKeyLayout;
	RadioGroup wifiModuleGroup;
	RadioButton disableRadio;
	RadioButton enableRadio;
	RadioGroup broadcastGroup;
	RadioButton broadcastDisableButton;
	RadioButton broadcastEnableButton;
	@Override
	public final void setActionBar(ActionBar bar) {
		bar.setTitle("Wi-Fi Settings");
	}

	@Override
	public final void refresh() {
		
	}

	public SettingWifiSetting(Context context) {
		super(context);
		   
		// Passes the current size, a 25 dp value and a sample row string to the helper and keeps
		// the size it returns; everything below is measured with this value.
		textSize = com.sydalia.ui.common.DialogHelper.fitTextSizeToWidth(this.getContext(), textSize, UiUtils.dpToPx(this.getContext(), 25), "-SSID Broadcast:     Disable-----Enable---");
		Paint sampleTextPaint = new Paint();
		sampleTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
		sampleTextPaint.setTextSize(UiUtils.spToPx(this.getContext(), textSize));
		// Label width is the bold width of the widest label plus 10 dp, rounded by adding 0.5
		// before the cast; e.g. 180.3 px of text plus 30 px (10 dp at density 3) gives 210.3, then
		// 210.8, then 210.
		labelWidth = (int)(sampleTextPaint.measureText("SSID Broadcast: ") + UiUtils.dpToPx(this.getContext(), 10)+0.5f);
		int padding = UiUtils.dpToPx(this.getContext(), 10);
	    rootLayout = new LinearLayout(this.getContext());
	    rootLayout.setOrientation(LinearLayout.VERTICAL);
	    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
	            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		rootLayout.setPadding(padding, padding, padding, padding);
		rootLayout.setLayoutParams(params);
		this.addView(rootLayout);
		LinearLayout ssidLayout = new LinearLayout(this.getContext());
		ssidLayout.setGravity(Gravity.CENTER_VERTICAL);
		UiUtils.applyMatchWidthWrapHeightParams(ssidLayout);
		TextView label1 = new TextView(this.getContext());
		setupLabelStyle(label1);
		label1.setText("Name(SSID)");
		UiUtils.applyFixedWidthParams(label1, labelWidth);
		ssidLayout.addView(label1);
		label1.setFocusableInTouchMode(true);
		ssidEdit = UiUtils.addNewEditText(ssidLayout);
		// The field accepts at most 32 characters; validateAndConfirm separately requires at least
		// 4 UTF-8 bytes.
		UiUtils.setMaxLength(ssidEdit, 32); 
		setupLabelStyle(ssidEdit);
		rootLayout.addView(ssidLayout);
		LinearLayout channelLayout = new LinearLayout(this.getContext());
		channelLayout.setGravity(Gravity.CENTER_VERTICAL);
		UiUtils.applyMatchWidthWrapHeightParams(channelLayout);
		TextView label2 = new TextView(this.getContext());
		setupLabelStyle(label2);
		label2.setText("Channel");
		UiUtils.applyFixedWidthParams(label2, labelWidth);
		channelLayout.addView(label2);
		// Left without an adapter here; the channel entries are added only after the router's data
		// arrives.
		channelSpinner = new Spinner(getContext());
		channelSpinner.setLayoutParams(new FrameLayout.LayoutParams(
	            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		channelLayout.addView(channelSpinner);
		channelLayout.setPadding(0, UiUtils.dpToPx(getContext(), 10), 0, 0);
		rootLayout.addView(channelLayout); 
		LinearLayout securityLayout = new LinearLayout(this.getContext());
		securityLayout.setGravity(Gravity.CENTER_VERTICAL);
		UiUtils.applyMatchWidthWrapHeightParams(securityLayout);
		TextView label3 = new TextView(this.getContext());
		setupLabelStyle(label3);
		label3.setText("Security Mode");
		UiUtils.applyFixedWidthParams(label3, labelWidth);
		securityLayout.addView(label3);
		// Like the channel spinner, this gets its adapter and its visibility listener only in the
		// loader's UI runnable.
		securitySpinner = new Spinner(getContext());
		securitySpinner.setLayoutParams(new FrameLayout.LayoutParams(
	            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		securityLayout.addView(securitySpinner);
		securityLayout.setPadding(0, UiUtils.dpToPx(getContext(), 10), 0, 0);
		rootLayout.addView(securityLayout); 
		// The helper returns a list with the row layout at index 0, its label at 1 and the spinner
		// at 2; the casts below depend on that order.
		ArrayList<Object> wpaLayoutResult = com.sydalia.ui.common.DialogHelper.createTextSpinnerRow(this.getContext(), labelWidth, "WPA Option", textSize);
		LinearLayout wpaLayout = (LinearLayout)wpaLayoutResult.get(0);
		this.wpaLayout = wpaLayout;
		TextView textView =(TextView)wpaLayoutResult.get(1);
		setupLabelStyle(textView);
		wpaSpinner = (Spinner)wpaLayoutResult.get(2);
		// Order matters: applySettings sends position plus one as wpa, so TKIP is 1, AES is 2 and
		// AES+TKIP is 3, and the loader maps authMode back by subtracting one.
		ArrayList<String> items = new ArrayList<String>();
		items.add("TKIP");
		items.add("AES");
		items.add("AES+TKIP");
		wpaAdapter = new SpinnerTextAdapter(items, textSize, this.getContext());
		wpaSpinner.setAdapter(wpaAdapter);
		
		wpaSpinner.setSelection(0, true);
		wpaLayout.setPadding(0, UiUtils.dpToPx(getContext(), 10), 0, 0);
		rootLayout.addView(wpaLayout); 
 		LinearLayout layout4 = new LinearLayout(this.getContext());
		keyLayout = layout4;
		layout4.setGravity(Gravity.CENTER_VERTICAL);
		UiUtils.applyMatchWidthWrapHeightParams(layout4); 
		TextView label4 = new TextView(this.getContext());
		setupLabelStyle(label4);
		label4.setText("Wi-Fi Key");
		UiUtils.applyFixedWidthParams(label4, labelWidth);
		layout4.addView(label4); 
		
		
		keyEdit = UiUtils.addNewEditText(layout4);
		
		setupLabelStyle(keyEdit);
		// The key starts masked; the show-key checkbox below calls the same helper with its
		// checked state to unmask it.
		UiUtils.setPasswordInputType(keyEdit, false);
		UiUtils.setMaxLength(keyEdit, 32); 
		int LAYOUT_MARGIN = UiUtils.dpToPx(getContext(), 10);
		layout4.setPadding(0, LAYOUT_MARGIN, 0, 0);
		
		
		rootLayout.addView(layout4);
		//show password button
		LinearLayout layout5 = new LinearLayout(this.getContext());
		showKeyLayout = layout5;
		layout5.setGravity(Gravity.CENTER_VERTICAL);
		UiUtils.applyMatchWidthWrapHeightParams(layout5);
		TextView label5 = new TextView(this.getContext());
		setupLabelStyle(label5);
		label5.setText("");
		UiUtils.applyFixedWidthParams(label5, labelWidth);
		layout5.addView(label5);
		
		CheckBox showPwdCheckbox = new CheckBox(getContext());
		showPwdCheckbox.setTextSize(textSize);
		setupLabelStyle(showPwdCheckbox);
		showPwdCheckbox.setText("Show Wi-Fi Key");
		showPwdCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				UiUtils.setPasswordInputType(keyEdit, isChecked);
			}
		});
		layout5.addView(showPwdCheckbox);
		
		layout5.setPadding(0, LAYOUT_MARGIN, 0, 0);
		rootLayout.addView(layout5);
		// This helper returns the row layout, label, radio group, Disable button and Enable button
		// at indexes 0 to 4.
		ArrayList<Object> wifiModuleLayoutResult = com.sydalia.ui.common.DialogHelper.createTextRadioRow(this.getContext(), 
                labelWidth, "Wi-Fi Module", "Disable", "Enable", textSize);
		LinearLayout wifiModuleLayout = (LinearLayout)wifiModuleLayoutResult.get(0);
		wifiModuleLayout.setPadding(0, UiUtils.dpToPx(getContext(), 10), 0, 0);
		TextView textView2 =(TextView)wifiModuleLayoutResult.get(1);
		setupLabelStyle(textView2);
		wifiModuleGroup = (RadioGroup)wifiModuleLayoutResult.get(2);
		disableRadio = (RadioButton)wifiModuleLayoutResult.get(3);
		enableRadio = (RadioButton)wifiModuleLayoutResult.get(4);
		wifiModuleLayout.setPadding(0, UiUtils.dpToPx(getContext(), 10), 0, 0);
		rootLayout.addView(wifiModuleLayout);
		
		LinearLayout layout6 = new LinearLayout(this.getContext());
		layout6.setGravity(Gravity.CENTER_VERTICAL);
		UiUtils.applyMatchWidthWrapHeightParams(layout6);
		TextView label6 = new TextView(this.getContext());
		setupLabelStyle(label6);
		label6.setText("SSID Broadcast");
		UiUtils.applyFixedWidthParams(label6, labelWidth);
		layout6.addView(label6);
		
		// Built by hand instead of through the row helper; each button gets weight 1 with a weight
		// sum of 2, so each takes half the width.
		broadcastGroup = new RadioGroup(this.getContext());
		UiUtils.applyMatchWidthWrapHeightParams(broadcastGroup);
		broadcastGroup.setOrientation(RadioGroup.HORIZONTAL);
		broadcastDisableButton = new RadioButton(this.getContext());
		broadcastDisableButton.setTextSize(textSize);
		broadcastDisableButton.setText("Disable");
		broadcastDisableButton.setLayoutParams(new RadioGroup.LayoutParams(0, RadioGroup.LayoutParams.WRAP_CONTENT, 1));
		broadcastGroup.addView(broadcastDisableButton);
		broadcastEnableButton = new RadioButton(this.getContext());
		broadcastEnableButton.setTextSize(textSize);
		broadcastEnableButton.setText("Enable");
		broadcastEnableButton.setLayoutParams(new RadioGroup.LayoutParams(0, RadioGroup.LayoutParams.WRAP_CONTENT, 1));
		broadcastGroup.addView(broadcastEnableButton);
		broadcastGroup.setWeightSum(2);
		layout6.addView(broadcastGroup);
		layout6.setPadding(0, UiUtils.dpToPx(getContext(), 10), 0, 0); 
		rootLayout.addView(layout6);
		
		ArrayList<Object> wlanModeLayoutResult = com.sydalia.ui.common.DialogHelper.createTextSpinnerRow(this.getContext(), labelWidth, "WLAN Mode", textSize);
		LinearLayout wlanModeLayout = (LinearLayout)wlanModeLayoutResult.get(0);
		
		TextView textView3 =(TextView)wlanModeLayoutResult.get(1);
		setupLabelStyle(textView3);
		wlanModeSpinner = (Spinner)wlanModeLayoutResult.get(2);
		// Spinner positions 0, 1 and 2 stand for the router mode codes 0, 2 and 3; both the loader
		// and applySettings translate between them.
		ArrayList<String> items2 = new ArrayList<String>();
		items2.add("AP");
		items2.add("WDS");
		items2.add("AP+WDS");
		wlanModeAdapter = new SpinnerTextAdapter(items2, textSize, this.getContext());
		wlanModeSpinner.setAdapter(wlanModeAdapter);
		
		wlanModeSpinner.setSelection(0, true);
		wlanModeLayout.setPadding(0, UiUtils.dpToPx(getContext(), 10), 0, 0);
		// The row is built and kept in the layout but starts hidden.
		wlanModeLayout.setVisibility(View.GONE);
		rootLayout.addView(wlanModeLayout);
		// Only LTE mode gets a max user row; in other modes maxUserSpinner stays null and no max
		// parameter is sent.
		if(UiUtils.isLteMode()){
			addMaxUserRow();
		}
		LinearLayout buttonContainer = new LinearLayout(this.getContext());
		UiUtils.applyMatchWidthWrapHeightParams(buttonContainer);
		 
		TextView applyButton = Theme.createButton(this.getContext());
		applyButton.setText(DeviceConfig.getString2(this.getContext(), R.string.apply));
 
		UiUtils.applyWrapParams(applyButton);
		buttonContainer.setGravity(Gravity.RIGHT);
		buttonContainer.addView(applyButton); 
		buttonContainer.setPadding(0, UiUtils.dpToPx(getContext(), 10), 0, 0);
		rootLayout.addView(buttonContainer);
		applyButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The click only validates and asks for confirmation; nothing is sent until the
				// dialog's confirm button is pressed.
				validateAndConfirm();
				
			} 
		});
		// Stops any loader still showing before starting a fresh one for this load.
		DialogHelper.stopLoader();
		this.getContext().getString(R.string.please_wait);
		DialogHelper.startLoaderCancelled(this.getContext());
		// The network request runs off the UI thread; every widget change is posted back through
		// runOnUiThread on the hosting Activity.
		Thread thread = new Thread( new Runnable() {
			@Override
			public void run() {
				try {
					boolean shouldShowData = false;
				
		
					String urlString = null;
					// 6600 mode is tested first, so if both modes report true the plain file is
					// fetched instead of the .w variant.
					if(UiUtils.isProd6600Mode()){
						urlString = MainActivity.getServerUrl() + "mark_set_wifi.xml";
					}
					else if(UiUtils.isLteMode()){
						urlString = MainActivity.getServerUrl() + "mark_set_wifi.w.xml";
					}
					HttpGet get = UiUtils.createHttpGet(urlString);
					HttpResponse response = UiUtils.createHttpClient().execute(get);
					// A status other than 200 is turned into an IOException so that it takes the
					// same catch path as any other failure.
					if (response.getStatusLine().getStatusCode() == 200) {
						String result = EntityUtils.toString(response.getEntity());
						// Acceptance is a plain substring test for the ssid, ch, brd and key tags;
						// the body is never parsed as XML.
						if(result.indexOf("<ssid>")!=-1&&result.indexOf("<ch>")!=-1&&result.indexOf("<brd>")!=-1&&result.indexOf("<key>")!=-1&&result.indexOf("<ch>")!=-1){
							shouldShowData = true;
							
							RouterConfig.ssid = UiUtils.extractXmlValue(result, "<ssid>", "</ssid>"); 
							String enc = UiUtils.extractXmlValue(result, "<enc_type>", "</enc_type>"); 
							// The first character of enc_type becomes the encryption code and the
							// third the auth mode; e.g. a three-character value starting with 3
							// and ending with 2 gives encryption 3 and authMode 2. A missing or
							// shorter value throws into the outer catch.
							RouterConfig.encryption = enc.substring(0, 1); 
							RouterConfig.authMode = enc.substring(2, 3); 
							RouterConfig.wifiKey = UiUtils.extractXmlValue(result, "<key>", "</key>");
							
							RouterConfig.broadcast = UiUtils.extractXmlValue(result, "<brd>", "</brd>");
							RouterConfig.channel = UiUtils.extractXmlValue(result, "<ch>", "</ch>");
							
							// Read as final locals so that the UI runnable below can capture them.
							final String ind = 	UiUtils.extractXmlValue(result, "<ind>", "</ind>");
							final String mode =UiUtils.extractXmlValue(result, "<mode>", "</mode>");
							final String max =UiUtils.extractXmlValue(result, "<max>", "</max>");
							final String save =UiUtils.extractXmlValue(result, "<save>", "</save>");
							
							 // The view's context is cast to Activity here and in every later
							 // post, so this view must be hosted directly in an Activity.
							 Activity act = (Activity) SettingWifiSetting.this.getContext();
							 act.runOnUiThread(new Runnable() {
							    @Override
							    public void run() {

							    	// Only the exact string 1 selects Enable; any other value,
							    	// including null, selects Disable.
							    	if("1".equals(ind)){
										enableRadio.setChecked(true);
									}
									else{
										disableRadio.setChecked(true);
									}  
							    	
							    	try{
								    	if(mode!=null&&wlanModeSpinner!=null){
								    		// device mode 0 = AP, 2 = WDS, 3 = AP+WDS
								    		Integer cm = Integer.valueOf (mode);
								    		int sel = 0;
							    			// Maps the router mode to a spinner index, 0 to 0, 2
							    			// to 1 and 3 to 2; any other number keeps index 0, and
							    			// non-numeric text throws and is printed, leaving the
							    			// selection as it was.
							    			if(cm == 0) {
							    				sel = 0;
											} else if (cm == 2) {
												 sel = 1;
											} else if (cm == 3) {
												 sel = 2;
											}
								    		wlanModeSpinner.setSelection(sel, true);  
								    	} 
					    			}  
						    		catch (Exception e) {
										e.printStackTrace();
									}
							    	
							    	try{
								    	if(max!=null&&maxUserSpinner!=null){
								    		Integer cm = Integer.valueOf (max);  
								    		// Out-of-range values, zero or less and above 31,
								    		// become 1; the spinner holds 1 to 31 at index value
								    		// minus one, e.g. max 8 selects index 7.
								    		if(cm <= 0) cm = 1;
								    		if(cm > 31) cm = 1;
								    		maxUserSpinner.setSelection(cm -1 , true);  
								    	} 
					    			}  
						    		catch (Exception e) {
										e.printStackTrace();
									}
							    	
					    
							    	if(RouterConfig.ssid!=null){
										ssidEdit.setText(RouterConfig.ssid) ;
									}
							    	 
							    	// Built only when no channel adapter exists yet and a channel
							    	// value was read.
							    	if(channelAdapter==null&&RouterConfig.channel!=null){
										ArrayList<String> items = new ArrayList<String>();
										// Auto sits at index 0 so that each index equals its
										// channel number; the parsed channel is used directly as
										// the position, and applySettings sends the position back
										// as ch.
										items.add("Auto");
										items.add("1");
										items.add("2");
										items.add("3");
										items.add("4");
										items.add("5");
										items.add("6");
										items.add("7");
										items.add("8");
										items.add("9");
										items.add("10");
										items.add("11"); 
										channelAdapter = new SpinnerTextAdapter(items, textSize, SettingWifiSetting.this.getContext());
										channelSpinner.setAdapter(channelAdapter);
										channelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
									
											public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
											}  
											public void onNothingSelected(AdapterView<?> arg0) {
											}
										});  
										
										try{
											int p = Integer.valueOf(RouterConfig.channel);   
											// Channel numbers above 11 fall back to Auto; e.g.
											// channel 13 selects index 0.
											if(p > 11) {
												p = 0;
											}
											channelSpinner.setSelection(p, true);
										}
										catch (Exception e) {
											e.printStackTrace();
										}
									}
							    	// Index equals the router's encryption code, from 0 for
							    	// Disabled to 4 for WPA-PSK/WPA2-PSK; applySettings sends the
							    	// position back as enc_type.
							    	if(securityAdapter==null&&RouterConfig.encryption!=null){
										ArrayList<String> items = new ArrayList<String>();
										items.add("Disabled");
										items.add("WEP");
										items.add("WPA-PSK");
										items.add("WPA2-PSK");
										items.add("WPA-PSK/WPA2-PSK"); 
										securityAdapter = new SpinnerTextAdapter(items, textSize, SettingWifiSetting.this.getContext());
										securitySpinner.setAdapter(securityAdapter);
										securitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
									
											// Disabled hides the key, show-key and WPA rows; any
											// other choice shows them again.
											public void onItemSelected(AdapterView<?> parent,	View view, int position, long id) {
												if(position==0){
													keyLayout.setVisibility(View.GONE);
													showKeyLayout.setVisibility(View.GONE);	
													wpaLayout.setVisibility(View.GONE);
													wpaLayout.setVisibility(View.GONE);
												}
												else{
													keyLayout.setVisibility(View.VISIBLE);
													showKeyLayout.setVisibility(View.VISIBLE);	
													wpaLayout.setVisibility(View.VISIBLE);
													wpaLayout.setVisibility(View.VISIBLE);
												}
												
											}
											public void onNothingSelected(AdapterView<?> arg0) {
											}
										});  
										
										try{
											int p = Integer.valueOf(RouterConfig.encryption);  
											int posEnc = Integer.valueOf(RouterConfig.encryption);
											// Encryption 0 selects Disabled and hides the key
											// rows; nonzero codes show them, and a code above 4
											// falls back to index 0.
											if(posEnc==0){
												//disable
												securitySpinner.setSelection(0, true);
												keyLayout.setVisibility(View.GONE);
												showKeyLayout.setVisibility(View.GONE);
											}
											else{ 
												keyLayout.setVisibility(View.VISIBLE);
												showKeyLayout.setVisibility(View.VISIBLE);  
												if(p>4){
													p = 0;
												}
												securitySpinner.setSelection(p, true);	
											}
											// Auth modes 1 to 3 become WPA indexes 0 to 2 by
											// decrementing; anything above 3, or below 1 after
											// decrementing, becomes 2. E.g. 2 gives AES, 0 gives
											// -1 and then 2, and 5 gives 2.
											int pa = Integer.valueOf(RouterConfig.authMode);
											if(pa>3){
												pa = 2;
											}
											else{
												pa--;
											}
											if(pa<0){
												pa = 2;
											}
											wpaSpinner.setSelection(pa, true);	
										}
										catch (Exception e) {
											e.printStackTrace();
										}
									} 
									if( RouterConfig.wifiKey!=null){
										keyEdit.setText(RouterConfig.wifiKey) ;
									} 
									 
									if(RouterConfig.broadcast!=null){
										// The string 1 checks Enable and any other non-null value
										// checks Disable; a null value leaves both buttons
										// unchecked.
										if(RouterConfig.broadcast.equals("1")){
											broadcastEnableButton.setChecked(true);
										}
										else{
											broadcastDisableButton.setChecked(true);
										}
									}
									
							    }
							});
						 
						}
						// A body without the required tags sends an auth-lost broadcast if it is a
						// login page, and a fail broadcast otherwise.
						if (!shouldShowData) {
							if(UiUtils.isLoginPage(result)) {
								Intent updateUI = new Intent();  
	   				  			updateUI.setAction("com.sydalia.webserver.auth.lost"); 
	   				  			getContext().sendBroadcast(updateUI);
							} else {
								Intent updateUI = new Intent();  
								updateUI.setAction("com.sydalia.fail.get.data"); 
								getContext().sendBroadcast(updateUI); 
							}
						} else {
							// Waits 500 ms on the worker thread, then posts the loader stop, which
							// runs after the form-filling runnable posted earlier.
							Thread.sleep(500);
							Activity act = (Activity) SettingWifiSetting.this.getContext();
							 act.runOnUiThread(new Runnable() {
								   @Override
								public void run() {
									DialogHelper.stopLoader();
								   }
							 });
						}
					} else {
						throw new java.io.IOException("HTTP status " + response.getStatusLine().getStatusCode());
					}
				} catch (Exception e) {
					// Any exception, including a non-200 status, a missing enc_type or a network
					// error, ends with a toast and a fail broadcast on the UI thread.
					e.printStackTrace();
					Activity act = (Activity) SettingWifiSetting.this.getContext();
					 act.runOnUiThread(new Runnable() {
						   @Override
						public void run() {
							   DialogHelper.stopLoader();
							   Toast.makeText(SettingWifiSetting.this.getContext(), R.string.getting_data_failed, Toast.LENGTH_SHORT).show();
							   Intent updateUI = new Intent();  
							   updateUI.setAction("com.sydalia.fail.get.data"); 
							   SettingWifiSetting.this.getContext().sendBroadcast(updateUI); 
						   }
					 });
				}
			}

		});
		thread.start();
	}
	/**
	 * Gives every label and field black text at the fitted size; only EditText instances are also
	 * forced to a single line.
	 */
	private void setupLabelStyle(TextView label1) {
		label1.setTextColor(Color.BLACK);
		label1.setTextSize(textSize);
		if(label1 instanceof EditText)
			label1.setSingleLine();
	}
	/**
	 * Appends the row at the current end of rootLayout, so it must run after the WLAN mode row and
	 * before the button row is added.
	 */
	private void addMaxUserRow() {
		ArrayList<Object> wlanModeLayoutResult = com.sydalia.ui.common.DialogHelper.createTextSpinnerRow(this.getContext(), labelWidth, "Max User", textSize);
		LinearLayout wlanModeLayout = (LinearLayout)wlanModeLayoutResult.get(0);
		
		TextView textView3 =(TextView)wlanModeLayoutResult.get(1);
		setupLabelStyle(textView3);
		maxUserSpinner = (Spinner)wlanModeLayoutResult.get(2);
		ArrayList<String> items2 = new ArrayList<String>();
		// The bound i < 32 yields 31 entries, "1" to "31", so position p stands for p + 1 users.
		for(int i = 1; i < 32; i++) {
			items2.add(String.valueOf(i));
		}
		 
		maxUserAdapter = new SpinnerTextAdapter(items2, textSize, this.getContext());
		maxUserSpinner.setAdapter(maxUserAdapter);
		
		maxUserSpinner.setSelection(0, true);
		wlanModeLayout.setPadding(0, UiUtils.dpToPx(getContext(), 10), 0, 0);
		rootLayout.addView(wlanModeLayout);
	}
	/**
	 * Runs on a worker thread, reading the widgets directly, posting the form and checking the
	 * router's echo tags stage by stage; the result is shown from the UI thread.
	 */
	public final void applySettings() {

		this.getContext().getString(R.string.please_wait);
		DialogHelper.startLoaderCancelled(this.getContext());
		Thread thread = new Thread( new Runnable() {
			@Override
			public void run() {
				
				String urlString = null;
				// LTE is tested first here, the opposite order to the loader; the slash check
				// avoids a doubled or missing slash, e.g. a base without a trailing slash gets
				// /wxml/setting_wifi.xml.
				if(UiUtils.isLteMode()){
					if (MainActivity.getServerUrl().endsWith("/")) {
						urlString = MainActivity.getServerUrl()
								+ "wxml/setting_wifi.xml";
					} else {
						urlString = MainActivity.getServerUrl()
								+ "/wxml/setting_wifi.xml";
					}
				}
				else if(UiUtils.isProd6600Mode()) {
					if (MainActivity.getServerUrl().endsWith("/")) {
						urlString = MainActivity.getServerUrl()
								+ "setting_wifi.xml";
					} else {
						urlString = MainActivity.getServerUrl()
								+ "/setting_wifi.xml";
					}
				}
				
				StringBuffer buffer = new StringBuffer();
				// The SSID is escaped first and added with appendParam as the first field; the
				// rest use appendUrlParam.
				String ssidValue = UiUtils.escapeUrlParam(ssidEdit.getText().toString());
				 
				HttpUtil.appendParam(buffer, "ssid", ssidValue);
				// ch is the spinner position, so 0 means Auto and 1 to 11 are the channel numbers.
				String ch = String.valueOf( channelSpinner.getSelectedItemPosition());
				HttpUtil.appendUrlParam(buffer, "ch", ch);
				String enc_type = String.valueOf(securitySpinner.getSelectedItemPosition());  
				// WPA position plus one, matching the codes the loader decrements.
				String wpa = String.valueOf(wpaSpinner.getSelectedItemPosition()+1);
				HttpUtil.appendUrlParam(buffer, "enc_type", enc_type); 
				HttpUtil.appendUrlParam(buffer, "wpa", wpa); 
				
				
				String wifiKeyValue = UiUtils.escapeUrlParam(keyEdit.getText().toString());
				 
				HttpUtil.appendUrlParam(buffer, "key", wifiKeyValue);
				// brd is 1 unless Disable is checked, so with neither button checked 1 is sent; sw
				// below is 0 unless Enable is checked.
				String brd = "1";
				if(broadcastDisableButton.isChecked()){
					brd = "0";
				}
				HttpUtil.appendUrlParam(buffer, "brd", brd);
				String sw = "0";
				if(enableRadio.isChecked()){
					sw = "1";
				}
				HttpUtil.appendUrlParam(buffer, "sw", sw);
				 
				// The mode is sent only while the spinner reports itself visible, with positions
				// mapped back to codes 0, 2 and 3.
				if (wlanModeSpinner != null) {
					if (wlanModeSpinner.getVisibility() == View.VISIBLE) {
						int val = wlanModeSpinner.getSelectedItemPosition();
						String mode = "0";
						if (val == 0) {
							mode = "0";
						} else if (val == 1) {
							// 2,wds
							mode = "2";
						} else if (val == 2) {
							// 3 AP + WDS
							mode = "3";
						}
						HttpUtil.appendUrlParam(buffer, "mode", mode);
					}
				}
				if (maxUserSpinner != null) {
					int p = maxUserSpinner.getSelectedItemPosition();
					// A position of -1, meaning nothing selected, sends 31; otherwise the position
					// plus one is sent.
					String maxStr = p!=-1?String.valueOf(p+1):"31";
					HttpUtil.appendUrlParam(buffer, "max", maxStr);
				}
				// Positions 0 to 4 map to save values 0, 10, 20, 30 and 40; other positions send
				// no save parameter.
				if (saveSpinner !=null) {
					int p = saveSpinner.getSelectedItemPosition();
					if (p == 0) {
						HttpUtil.appendUrlParam(buffer, "save", "0");
					} else if (p == 1) {
						HttpUtil.appendUrlParam(buffer, "save", "10");
					} else if (p == 2) {
						HttpUtil.appendUrlParam(buffer, "save", "20");
					} else if (p == 3) {
						HttpUtil.appendUrlParam(buffer, "save", "30");
					} else if (p == 4) {
						HttpUtil.appendUrlParam(buffer, "save", "40");
					}
				}
				// LTE posts with restart=0 first; a second post with restart=1 goes out only after
				// every field has been confirmed.
				if (UiUtils.isLteMode()) { 
					HttpUtil.appendUrlParam(buffer, "restart", "0");
				}
				
				// Only a statusCode of 0 from HttpUtil leads into the body checks; any other value
				// leaves flag at 0 and shows the failure toast.
				HttpUtil.HttpResult  v6910Result = HttpUtil.httpPost(urlString,buffer.toString());
				int flag = 0;
		        if(v6910Result.statusCode == 0){     
		        	
		        		String result = v6910Result.body;
						String ssid = UiUtils.extractXmlValue(result,"<ssid>", "</ssid>");
						// With no ssid tag, a login page triggers the auth-lost toast and
						// broadcast; otherwise the helper reports failure. Both paths return
						// before the result runnable below.
						if(ssid==null){
							if(UiUtils.isLoginPage(result)){
								//auth lost
								Activity act = (Activity) SettingWifiSetting.this.getContext();
								act.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(SettingWifiSetting.this.getContext(), R.string.auth_lost, Toast.LENGTH_SHORT).show();
										DialogHelper.stopLoader();
									} 
								});
								 Intent updateUI = new Intent();  
					  			 updateUI.setAction("com.sydalia.webserver.auth.lost"); 
					  			 SettingWifiSetting.this.getContext().sendBroadcast(updateUI);
					  			return;
							}
							else{
								HttpUtil.showGetDataFailure(SettingWifiSetting.this.getContext());
								return;
							}
							
						}
						else{
							try{
								// The ssid tag carries a number; a positive value stores the
								// edited SSID in RouterConfig, while a non-numeric value is
								// printed and ignored.
								int i = Integer.valueOf(ssid);
								if ( i > 0) {
									RouterConfig.ssid = ssidEdit.getText().toString();
								}
							}
							catch (Exception e) {
								e.printStackTrace();
							}
							// Each stage needs its tag to read 1 before the next is checked, and
							// RouterConfig is updated as each stage passes, so a later failure
							// leaves earlier fields stored.
							if(result.indexOf("<ch>1</ch>")!=-1&&flag==0){
								RouterConfig.channel = ch;
								if(result.indexOf("<enc_type>1</enc_type>")!=-1){
									//chanel ok.
									RouterConfig.encryption = enc_type;
									RouterConfig.authMode = wpa;
									boolean keyAccepted = true;
									if(UiUtils.isLteMode()){
										if(result.indexOf("<key>1</key>")!=-1){
											RouterConfig.wifiKey = keyEdit.getText().toString();
										}
										else{
											keyAccepted = false;
										}
										
									}
									else if(UiUtils.isProd6600Mode())  {
										// this device echoes the key length
										String len = String.valueOf(keyEdit.getText().toString().length());
										if(result.indexOf("<key>"+len+"</key>")!=-1){
											RouterConfig.wifiKey = keyEdit.getText().toString();
										}
										else{ 
											keyAccepted = false;
										}
									}
									if(keyAccepted&&result.indexOf("<brd>1</brd>")!=-1){
										 RouterConfig.broadcast = brd;
										// sw must be confirmed in every mode; LTE also needs mode
										// and max confirmed before success is declared.
										if(result.indexOf("<sw>1</sw>")!=-1&&(  
												!UiUtils.isLteMode() || (
												result.indexOf("<mode>1</mode>")!=-1&&result.indexOf("<max>1</max>")!=-1) 
												)){
											//ALL OK!
											if(UiUtils.isLteMode()){
												//send restart cmd
												HttpUtil.httpPost(urlString,
														buffer.toString().replace("restart=0", "restart=1"));
											}
											// flag becomes 1 only here, after every stage has
											// passed.
											flag = 1;
										}
										
									}
								}
							}
						}
		        	
        	}
        	
		        final  int resultFlag = flag;
		        
		        Activity act = (Activity) SettingWifiSetting.this.getContext();
				 act.runOnUiThread(new Runnable() {
					   @Override
					public void run() {
						   // On success the Activity finishes with RESULT_OK and an extra END? set
						   // to true, so the caller learns the settings were applied.
						   if(resultFlag == 1){
				        	 Toast.makeText(SettingWifiSetting.this.getContext(), R.string.operation_succeeds, Toast.LENGTH_SHORT).show();
				        	 
				        	 Intent data=new Intent();  
			 			    Bundle mbundle=new Bundle();  
			 			    mbundle.putBoolean("END?",true);  
			 			    data.putExtras(mbundle);
			 			    ((Activity) SettingWifiSetting.this.getContext()).setResult(Activity.RESULT_OK, data);
			 			   ((Activity) SettingWifiSetting.this.getContext()).finish();
					 }
					 else if(resultFlag==0){
						 Toast.makeText(SettingWifiSetting.this.getContext(), R.string.operation_failed, Toast.LENGTH_SHORT).show();
						 
					 }
					 else{
						 Toast.makeText(SettingWifiSetting.this.getContext(), R.string.operation_failed, Toast.LENGTH_SHORT).show();
					 }
		        	 // Runs after either toast, so the loader is closed whichever result was
		        	 // shown.
		        	 DialogHelper.stopLoader();
						   }
				 });
		}
		});
		thread.start();
	}
	/**
	 * Rejects the form with a toast on the first failed length check; only a form that passes
	 * every check reaches the confirmation dialog.
	 */
	public final void validateAndConfirm() {
		// The SSID needs at least 4 UTF-8 bytes; e.g. "abc" is rejected.
		if(UiUtils.getUtf8ByteLength(ssidEdit.getText().toString())<4){
			Toast.makeText(this.getContext(), "ssid too short", Toast.LENGTH_SHORT).show();
			return;
		}
		// WEP, at position 1, needs a key of exactly 5 or 13 UTF-8 bytes; e.g. a 10-byte key is
		// rejected.
		if(this.securitySpinner.getSelectedItemPosition()==1){
			int k = UiUtils.getUtf8ByteLength(keyEdit.getText().toString());		
			if(k!=5&&k!=13){
				Toast.makeText(this.getContext(), "KEY WEP length must be 5 or 13", Toast.LENGTH_SHORT).show();
				return;
			}
		}
		// The WPA modes, positions 2 and above, need at least 8 UTF-8 bytes; Disabled at position
		// 0 skips every key check.
		if(this.securitySpinner.getSelectedItemPosition()>1){
			if(UiUtils.getUtf8ByteLength(keyEdit.getText().toString())<8){
				Toast.makeText(this.getContext(), "KEY too short(Minimum 8 characters).", Toast.LENGTH_SHORT).show();
				return;
			}	
		}
		
		 // Only the confirm button calls applySettings; the cancel button's empty listener just
		 // lets the dialog close.
		 new AlertDialog.Builder(this.getContext())
		.setMessage( "The Wi-Fi module will be reset, it will cause the Wi-Fi disconnection.Sure to continue?")
		.setPositiveButton(R.string.confirm,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						applySettings();
					}
				})
		.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create().show();
	}
}
