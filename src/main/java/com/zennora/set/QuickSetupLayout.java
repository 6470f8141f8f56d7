/*
 * Runs a six-page quick-setup wizard inside one vertical LinearLayout, from welcome through APN
 * profile, dial-up mode, WLAN name and WLAN security to a summary. The constructor builds every
 * page, leaves only the welcome page visible, and starts two threads that fetch APN and WLAN
 * settings as XML and parse them on the UI thread into the widgets. Each successful parse enables
 * one Next button, so the user cannot pass the welcome or dial-up page before that data arrives.
 * onClick handles every button: it swaps the visible page, checks SSID and key lengths, fills the
 * summary and, on Finish, posts the form.
 */
package com.zennora.set;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import android.support.v4.content.ContextCompat;

import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.Anima.AnimationHelper;
import com.sydalia.ui.Main.MyButton;
import com.sydalia.ui.MainActivity;
import com.sydalia.ui.UiUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * All six pages are children of this layout, and only one is VISIBLE at a time. This object is the
 * click listener for every button, and onClick tells them apart by reference. The constructor's
 * context is cast to Activity for runOnUiThread and finish, so it must be an Activity.
 */
public class QuickSetupLayout extends LinearLayout implements OnClickListener{
	
	/**
	 * Positions in this array match the rows of encryptionSpinner, which is built from these three
	 * entries in order. The summary looks up its encryption text here by spinner position, so 0
	 * shows "TKIP" and 2 shows "AES+TKIP".
	 */
	public static final String[] ENCRYPTION_TYPES = {"TKIP","AES","AES+TKIP"};

	/**
	 * Loaded once in the constructor, before any page is built. The welcome Next button and every
	 * Cancel button use this pair, while each page's Back and Next buttons load their own pair.
	 */
	Drawable normalBackground,pressedBackground;
	
	
	/*
	 * welcome
	 */
	LinearLayout welcomeLayout;
	TextView welcomeText;
	/**
	 * Disabled in the constructor and enabled only at the end of a complete APN parse. This keeps
	 * the user on the welcome page until the profile data has arrived.
	 */
	MyButton welcomeNextButton;
	
	/*
	 * profile
	 */
	LinearLayout profileLayout;
	/**
	 * The three inputs on this page are filled from whichever APN entry the spinner selects. On
	 * Finish their text is sent as apn_name, user and pwd.
	 */
	TextView profileTitle,apnLabel,profileNameLabel,profileUserLabel,profilePasswordLabel;
	MyButton profileBackButton,profileNextButton,profileCancelButton;
	Spinner apnSpinner;
	/**
	 * Stays null until the first complete APN parse creates it. That parse also sets it as the
	 * spinner's adapter, and the null check there keeps it from being replaced later.
	 */
	SpinnerTextAdapter apnAdapter;
	EditText profileNameInput,profileUserInput,profilePasswordInput;
	
	
	/*
	 * dial-up
	 */
	LinearLayout dialupLayout;
	TextView dialupTitle,connectionModeLabel;
	/**
	 * The group keeps these two exclusive. The APN parse checks auto when dial_mode is 0 and
	 * manual otherwise, and Finish sends 0 for auto and 1 for manual.
	 */
	RadioButton autoModeRadio,manualModeRadio;
	RadioGroup connectionModeGroup;
	MyButton dialupBackButton,dialupNextButton,dialupCancelButton;
	
	
	/*
	 * wlan
	 */
	LinearLayout wlanLayout;
	TextView wlanTitle,ssidLabel,broadcastLabel;
	RadioGroup broadcastGroup;
	/**
	 * Checked by the WLAN parse from the brd value (0 means disable), and sent back on Finish as
	 * brd 1 or 0.
	 */
	RadioButton broadcastEnableRadio,broadcastDisableRadio;
	MyButton wlanBackButton,wlanNextButton,wlanCancelButton;
	/**
	 * Must reach a UiUtils.getUtf8ByteLength of 4 before the WLAN page's Next moves on.
	 */
	EditText ssidInput;
	
	
	/*
	 * security
	 */
	LinearLayout securityLayout;
	TextView securityTitle,authLabel,encryptionLabel,keyLabel;
	/**
	 * authSpinner positions run from 0 (Disabled) to 4 (WPA-PSK/WPA2-PSK). They decide which
	 * security rows are shown and which key-length rule applies, and the position is sent as
	 * enc_type. encryptionSpinner's position is sent as wpa.
	 */
	Spinner authSpinner,encryptionSpinner;
	EditText keyInput;
	CheckBox showPasswordBox;
	MyButton securityBackButton,securityNextButton,securityCancelButton;
	/**
	 * Kept as fields so that the authentication spinner's listener can show or hide these whole
	 * rows.
	 */
	LinearLayout encryptionRow,keyRow,showPasswordRow;
	
	
	/*
	 * summary
	 */
	LinearLayout summaryLayout;
	/**
	 * The Value views are rewritten from the other pages each time the security page's Next passes
	 * its checks.
	 */
	TextView summaryTitle,summaryHint,summaryProfileNameLabel,summaryProfileNameValue,summaryUserNameLabel,
						summaryUserNameValue,summaryConnectionModeLabel,summaryConnectionModeValue,
							summarySsidLabel,summarySsidValue,summaryBroadcastLabel,summaryBroadcastValue,summaryEncryptionLabel,summaryEncryptionValue;
	MyButton summaryBackButton,finishButton,summaryCancelButton;
	
	
	/**
	 * The order of steps matters. The drawables are loaded before the page builders use them.
	 * Every page is built before the threads start, because the parse runnables write into those
	 * widgets. Field initializers such as apnEntries have already run before this body, so the
	 * array exists when the threads start.
	 */
	public QuickSetupLayout(Context context) {
		super(context);
		
		// Fills the parent in both directions, so the pages can use MATCH_PARENT in turn.
		this.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		
		normalBackground = ContextCompat.getDrawable(getContext(), R.drawable.jquery_mobile_button_small1);
		pressedBackground = ContextCompat.getDrawable(getContext(), R.drawable.jquery_mobile_button_small1_down);
		
		// Each builder adds its page as the next child, giving the order welcome, profile,
		// dial-up, WLAN, security, summary. Every page except welcome is GONE.
		getWelcomeLayout();
		getProfileLayout();
		getDialupLayout();
		getWlanLayout();
		getSecurityLayout();
		getSummaryLayout();

		// Enabled again in the APN parse only after every field has been read.
		welcomeNextButton.setEnabled(false);
		
		// The HTTP request runs on this thread. The response text is handed to the UI thread,
		// which parses it and touches the views there.
		apnThread = new Thread(new Runnable() {
			public void run() {
				final String base_url = MainActivity.getServerUrl();
				// The file name is appended to the server URL, so that URL has to end with a
				// separator.
				HttpGet get = UiUtils.createHttpGet(base_url+"mark_m_apn.xml");

				try {
					HttpResponse response = UiUtils.createHttpClient().execute(get);
					// Only a 200 response is parsed. Any other status returns quietly, with no
					// toast, and the welcome Next stays disabled.
					if (response.getStatusLine().getStatusCode() == 200) {
						final String responseBody = EntityUtils.toString(response.getEntity(),"UTF-8");
						((Activity) getContext()).runOnUiThread(new Runnable() {
									@Override
									public void run() {
										String value = null;
										boolean flag = false;
										// The loop body runs once and uses break as an early exit.
										// flag becomes true only if every step finishes. A missing
										// tag breaks out with flag still false, and the failure
										// toast below is shown.
										do{
											
											if((value=UiUtils.extractXmlValue(responseBody, "<apn_active>", "</apn_active>"))==null)
												break;
											// Becomes the spinner position selected once the
											// adapter is built.
											apnActiveIndex = Integer.parseInt(value);
											
											if((value=UiUtils.extractXmlValue(responseBody, "<dial_mode>", "</dial_mode>"))==null)
												break;
											dialMode = Integer.parseInt(value);
											
											// each entry continues after the previous entry's <pwd> tag
											String rest = responseBody;
											
											// Reads up to three entries in document order. For the
											// text
											// <apn_name>A</apn_name><user>u</user><pwd>p</pwd><apn_name>B</apn_name>…,
											// the first pass takes name A, user u and password p.
											// rest then starts just after that <pwd>, so the
											// second pass finds B.
											for (int i = 0; i < 3; i++) {
												ApnEntry entry = new ApnEntry();
												int tagStart,tagEnd;
												final String nameBegin = "<apn_name>";
												final String nameEnd = "</apn_name>";
												final String userBegin = "<user>";
												final String userEnd = "</user>";
												final String pwdBegin = "<pwd>";
												final String pwdEnd = "</pwd>";
												
												if((tagStart = rest.indexOf(nameBegin))==-1)
													break;
												// sub is the text after the name's opening tag. The
												// user and pwd tags are searched for inside it, so
												// they have to come after this entry's name.
												String sub = rest.substring(tagStart + nameBegin.length());
												if((tagEnd = sub.indexOf(nameEnd))==-1)
													break;
												entry.name = sub.substring(0, tagEnd);

												if((tagStart = sub.indexOf(userBegin))==-1)
													break;
												sub = sub.substring(tagStart + userBegin.length());
												if((tagEnd = sub.indexOf(userEnd))==-1)
													break;
												entry.user = sub.substring(0, tagEnd);

												if((tagStart = sub.indexOf(pwdBegin))==-1)
													break;
												// rest is moved past this entry's <pwd> tag, which
												// is where the next pass starts its search.
												rest = sub.substring(tagStart + pwdBegin.length());
												if((tagEnd = rest.indexOf(pwdEnd))==-1)
													break;
												entry.password = rest.substring(0, tagEnd);

												// An entry is stored only when all six tags were
												// found. An early break leaves this slot and the
												// ones after it as they were.
												apnEntries[i] = entry;
											}
											
											
											// A name of "-" becomes "APN" followed by its index,
											// with an empty user and password. If slot 1 holds
											// "-", the spinner shows "APN 1" and its inputs are
											// blanked.
											for (int i = 0; i < apnEntries.length; i++) {
												ApnEntry entry = apnEntries[i];
												
												if(entry.name.equals("-")){
													entry.name = "APN "+i;
													entry.user = "";
													entry.password = "";
												}
												
											}
											
											
											// The names are in the same order as apnEntries, so a
											// spinner position can be used directly as an index
											// into the array.
											ArrayList<String> apnNames = new ArrayList<String>();
											for (int i = 0; i < apnEntries.length; i++) {
												apnNames.add(apnEntries[i].name);
											}
											// The adapter and listener are created only on the
											// first complete parse.
											if(apnAdapter == null){
												apnAdapter = new SpinnerTextAdapter(apnNames,15f,getContext());
												apnSpinner.setAdapter(apnAdapter);
												
												apnSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

													@Override
													public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
														// Copies the selected entry into the three inputs
														// and overwrites whatever the user typed there.
														ApnEntry entry = apnEntries[position];
														profileNameInput.setText(entry.name);
														profileUserInput.setText(entry.user);
														profilePasswordInput.setText(entry.password);
													}

													@Override
													public void onNothingSelected(AdapterView<?> parent) {
														
													}
													
												});
												// The listener is attached before this selection is
												// made, so the selection change can fill the inputs
												// from the active entry.
												apnSpinner.setSelection(apnActiveIndex,true);
											}
											
											// Applies the dial_mode read above to the dial-up
											// page's radios.
											if(dialMode == 0)
												autoModeRadio.setChecked(true);
											else
												manualModeRadio.setChecked(true);

											
											// Reached only after every tag above was found and
											// parsed.
											welcomeNextButton.setEnabled(true);
											flag = true;
											break;
										}while(true);
										// Shown when any tag was missing.
										if (flag == false) {
											Toast.makeText(getContext(), R.string.communicaton_fail, Toast.LENGTH_SHORT).show();
										}
									}
								});
					}
				} catch (Exception e) {
					((Activity) getContext()).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Any exception in the request or while reading the body ends up here.
							// The toast is posted to the UI thread because this code runs on the
							// loader thread.
							Toast.makeText(getContext(), R.string.communicaton_fail, Toast.LENGTH_SHORT).show();
						}
					});
					e.printStackTrace();
				}
			}
		});
		// Both loaders run at the same time and write to different widgets, so it does not matter
		// which one finishes first.
		apnThread.start();
		
		// Stays disabled until the WLAN parse is complete, so the user cannot leave the dial-up
		// page before the WLAN and security fields are filled.
		dialupNextButton.setEnabled(false);
		// Follows the same fetch-then-parse-on-UI-thread pattern as the APN loader, using the WLAN
		// document.
		wifiThread = new Thread(new Runnable() {
			public void run() {
				final String base_url = MainActivity.getServerUrl();
				HttpGet get = UiUtils.createHttpGet(base_url+"mark_m_wifi.xml");

				try {
					HttpResponse response = UiUtils.createHttpClient().execute(get);
					if (response.getStatusLine().getStatusCode() == 200) {
						final String responseBody = EntityUtils.toString(response.getEntity(),"UTF-8");
						((Activity) getContext()).runOnUiThread(new Runnable() {
									@Override
									public void run() {
										String value = null;
										boolean flag = false;
										do{
											
											if((value=UiUtils.extractXmlValue(responseBody, "<ssid>", "</ssid>"))==null)
												break;
											// Each value is written to its widget as soon as it is
											// read. A missing tag further down therefore leaves
											// the earlier widgets filled but Next still disabled.
											ssidInput.setText(value);
											
											if((value=UiUtils.extractXmlValue(responseBody, "<brd>", "</brd>"))==null)
												break;
											// A value of 0 selects Disable, and any other number
											// selects Enable.
											if(Integer.parseInt(value)==0)
												broadcastDisableRadio.setChecked(true);
											else
												broadcastEnableRadio.setChecked(true);
											
											if((value=UiUtils.extractXmlValue(responseBody, "<enc_type>", "</enc_type>"))==null)
												break;
											{
												// enc_type holds two numbers separated by a comma:
												// the authentication position first, then the
												// encryption value. For "3,4", authSpinner goes to
												// position 3, "WPA2-PSK".
												int commaIndex = value.indexOf(",");
												String authPart = value.substring(0,commaIndex);
												String encryptionPart = value.substring(commaIndex+1, value.length());
												int authType = Integer.parseInt(authPart);
												
												authSpinner.setSelection(authType, true);
												
												int encryptionType = Integer.parseInt(encryptionPart);
												// Values 3 to 5 are moved down to positions 0 to 2.
												// With "3,4", the 4 becomes 1 and selects "AES". A
												// value of 2 is used as it is and selects
												// "AES+TKIP".
												if(encryptionType >= 3)
													encryptionType -= 3;
												encryptionSpinner.setSelection(encryptionType,true);
											}
											
											// The key is the last required tag, and only after it
											// does the dial-up Next become usable.
											if((value=UiUtils.extractXmlValue(responseBody, "<key>", "</key>"))==null)
												break;
											keyInput.setText(value);
											
											dialupNextButton.setEnabled(true);
											flag = true;
											break;
										}while(true);
										if (flag == false) {
											Toast.makeText(getContext(), R.string.communicaton_fail, Toast.LENGTH_SHORT).show();
										}
									}
								});
					}
				} catch (Exception e) {
					((Activity) getContext()).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getContext(), R.string.communicaton_fail, Toast.LENGTH_SHORT).show();
						}
					});
					e.printStackTrace();
				}
			}
		});
		wifiThread.start();
		
	}
	
	
	/**
	 * Both are assigned in the constructor before it returns, so cancelLoading can be called any
	 * time after construction.
	 */
	Thread apnThread,wifiThread;
	
	
	/**
	 * Interrupts both loader threads. A parse runnable that has already been posted to the UI
	 * thread still runs.
	 */
	public final void cancelLoading(){
		apnThread.interrupt();
		wifiThread.interrupt();
	}
	
	/**
	 * Both values stay at -1 until the APN response is parsed.
	 */
	int apnActiveIndex = -1;
	/**
	 * 0 means auto, and any other parsed value means manual.
	 */
	int dialMode = -1;
	/**
	 * Three slots. The parse loop fills them by index, and they line up with the APN spinner's
	 * positions. Because this is a field initializer, it runs before the constructor starts the
	 * loader threads.
	 */
	ApnEntry[] apnEntries = new ApnEntry[3];
	
	
	/**
	 * Builds the page on the first call and returns the same instance after that. onClick calls
	 * the getters again and again and relies on getting the page that already exists.
	 */
	private LinearLayout getWelcomeLayout(){
		
		if(welcomeLayout == null){
			welcomeLayout = new LinearLayout(getContext());
			welcomeLayout.setOrientation(VERTICAL);
			// 10 dp converted to pixels for the current screen density. It is used for padding
			// here, and ten times it gives the 100 dp label width on other pages.
			int tenDip = UiUtils.dpToPx(getContext(), 10);
			welcomeLayout.setPadding(tenDip,0,tenDip,0);
			
			welcomeText = new TextView(getContext());
			welcomeText.setTextSize(15f);
			welcomeText.setText("Follow the onscreen instructions to configure your device quickly."+
					"On the following pages."+"click \"Next\" to continue or \"Back\" to return to the previous page.To exit without saving these settings."+
					"click \"Cancel\"");
			welcomeLayout.addView(welcomeText);
			
			// Uses the drawable pair loaded in the constructor, which is why the constructor loads
			// them before calling this builder.
			welcomeNextButton = new MyButton(getContext(), normalBackground, pressedBackground);
			welcomeNextButton.setText("Next");
			welcomeNextButton.setTextSize(17f);
			welcomeNextButton.setTextColor(Color.WHITE);
			welcomeNextButton.setOnClickListener(this);
			welcomeNextButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			welcomeLayout.addView(welcomeNextButton);
			
			// Added first, so it is the top child. It is the only page that is never set to GONE
			// here.
			this.addView(welcomeLayout);
		}
		return welcomeLayout;
	}
	
	
	private LinearLayout getProfileLayout(){
		
		if(profileLayout == null){
			int tenDip = UiUtils.dpToPx(getContext(), 10);
			
			profileLayout = new LinearLayout(getContext());
			// Fills the parent with a 10 dp margin on every side.
			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			p.setMargins(tenDip, tenDip, tenDip, tenDip);
			profileLayout.setLayoutParams(p);
			profileLayout.setOrientation(VERTICAL);
			
			profileTitle = new TextView(getContext());
			profileTitle.setTextSize(17f);
			profileTitle.setText("Configure profile settings");
			profileTitle.setPadding(0, tenDip, 0, tenDip);
			profileLayout.addView(profileTitle);
			
			
			{
				LinearLayout tempRow = new LinearLayout(getContext());
			    tempRow.setPadding(0,0,0,tenDip);
			    
			    apnLabel = new TextView(getContext());
				// A fixed 100 dp label width makes the inputs in each row start at the same x
				// position.
				apnLabel.setLayoutParams(new LinearLayout.LayoutParams(10*tenDip, LinearLayout.LayoutParams.WRAP_CONTENT));
				apnLabel.setText(getContext().getResources().getString(R.string.networksetting_profile_apnlist));
				apnLabel.setTextSize(15f);
				tempRow.addView(apnLabel);
			    
				// Has no adapter until the APN parse succeeds, so it stays empty until then.
				apnSpinner = new Spinner(getContext());
				apnSpinner.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		        tempRow.addView(apnSpinner);
		        
				profileLayout.addView(tempRow);
			}
			
			
			{
				LinearLayout tempRow = new LinearLayout(getContext());
			    tempRow.setPadding(0,0,0,tenDip);
			    
				profileNameLabel = new TextView(getContext());
				profileNameLabel.setLayoutParams(new LinearLayout.LayoutParams(10*tenDip, LinearLayout.LayoutParams.WRAP_CONTENT));
				profileNameLabel.setText(getContext().getResources().getString(R.string.networksetting_profile_profilename));
				profileNameLabel.setTextSize(15f);
				tempRow.addView(profileNameLabel);
				
				profileNameInput = new EditText(getContext());
				profileNameInput.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				profileNameInput.setTextSize(15f);
				UiUtils.styleEditText(profileNameInput);
				tempRow.addView(profileNameInput);
				
				profileLayout.addView(tempRow);
			}
			
			
			{
				LinearLayout tempRow = new LinearLayout(getContext());
			    tempRow.setPadding(0,0,0,tenDip);
			    
				profileUserLabel = new TextView(getContext());
				profileUserLabel.setLayoutParams(new LinearLayout.LayoutParams(10*tenDip, LinearLayout.LayoutParams.WRAP_CONTENT));
				profileUserLabel.setText(getContext().getResources().getString(R.string.networksetting_profile_username));
				profileUserLabel.setTextSize(15f);
				tempRow.addView(profileUserLabel);
				
				profileUserInput = new EditText(getContext());
				profileUserInput.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				profileUserInput.setTextSize(15f);
				UiUtils.styleEditText(profileUserInput);
				tempRow.addView(profileUserInput);
				
				profileLayout.addView(tempRow);
			}
			
			
			{
				LinearLayout tempRow = new LinearLayout(getContext());
			    tempRow.setPadding(0,0,0,tenDip);
			    
				profilePasswordLabel = new TextView(getContext());
				profilePasswordLabel.setLayoutParams(new LinearLayout.LayoutParams(10*tenDip, LinearLayout.LayoutParams.WRAP_CONTENT));
				profilePasswordLabel.setText(getContext().getResources().getString(R.string.networksetting_profile_password));
				profilePasswordLabel.setTextSize(15f);
				tempRow.addView(profilePasswordLabel);
				
				profilePasswordInput = new EditText(getContext());
				profilePasswordInput.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				profilePasswordInput.setTextSize(15f);
				UiUtils.styleEditText(profilePasswordInput);
				tempRow.addView(profilePasswordInput);
				
				profileLayout.addView(tempRow);
			}
			
			
			// Back and Next share this freshly loaded pair, while Cancel uses the constructor's
			// pair.
			Drawable normal = ContextCompat.getDrawable(getContext(), R.drawable.jquery_mobile_button_small1);
			Drawable pressed = ContextCompat.getDrawable(getContext(), R.drawable.jquery_mobile_button_small1_down);
			LinearLayout tempRow = new LinearLayout(getContext());
		    tempRow.setGravity(Gravity.CENTER_VERTICAL);
		    
		    profileBackButton = new MyButton(getContext(), normal, pressed);
		    profileBackButton.setText(getContext().getResources().getString(R.string.w_back));
		    profileBackButton.setTextSize(17f);
		    profileBackButton.setTextColor(Color.WHITE);
		    profileBackButton.setOnClickListener(this);
		    // Both buttons have zero width and weight 0.5, so they split the row equally whatever
		    // their text.
		    profileBackButton.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT,0.5f));
		    tempRow.addView(profileBackButton);
		    
		    profileNextButton = new MyButton(getContext(), normal, pressed);
		    profileNextButton.setText(getContext().getResources().getString(R.string.w_next));
		    profileNextButton.setTextSize(17f);
		    profileNextButton.setTextColor(Color.WHITE);
		    profileNextButton.setOnClickListener(this);
		    profileNextButton.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT,0.5f));
		    tempRow.addView(profileNextButton);
		    
			// When onClick receives this button, it finishes the hosting Activity.
			profileCancelButton = new MyButton(getContext(), normalBackground, pressedBackground);
			profileCancelButton.setText(getContext().getResources().getString(R.string.cancel));
			profileCancelButton.setTextSize(17f);
			profileCancelButton.setTextColor(Color.WHITE);
			profileCancelButton.setOnClickListener(this);
			
			profileLayout.addView(tempRow);
		    
			// Hidden until the welcome page's Next is clicked.
			profileLayout.setVisibility(GONE);
			
			this.addView(profileLayout);
			
		}
		
		return profileLayout;
	}
	
	
	private LinearLayout getDialupLayout(){
		
		if(dialupLayout == null){
			int tenDip = UiUtils.dpToPx(getContext(), 10);
			
			dialupLayout = new LinearLayout(getContext());
			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			p.setMargins(tenDip, tenDip, tenDip, tenDip);
			dialupLayout.setLayoutParams(p);
			dialupLayout.setOrientation(VERTICAL);
			
			dialupTitle = new TextView(getContext());
			dialupTitle.setTextSize(17f);
			dialupTitle.setText("Configure Dial-up Settings");
			dialupTitle.setPadding(0, tenDip, 0, tenDip);
			dialupLayout.addView(dialupTitle);
			
			{
				LinearLayout tempRow = new LinearLayout(getContext());
			    tempRow.setPadding(0,0,0,tenDip);
			    connectionModeLabel = new TextView(getContext());
				connectionModeLabel.setText("Connection Mode");
				connectionModeLabel.setTextSize(15f);
				tempRow.addView(connectionModeLabel);
				// Neither radio is checked until the APN parse applies dial_mode. The summary
				// shows MANUAL whenever auto is not checked.
				connectionModeGroup = new RadioGroup(getContext());
				connectionModeGroup.setOrientation(HORIZONTAL);
				autoModeRadio = new RadioButton(getContext());
				autoModeRadio.setTextSize(15f);
				autoModeRadio.setText(getContext().getResources().getString(R.string.networksetting_connectmode_auto));
				connectionModeGroup.addView(autoModeRadio);
				manualModeRadio = new RadioButton(getContext());
				manualModeRadio.setTextSize(15f);
				manualModeRadio.setText(getContext().getResources().getString(R.string.networksetting_connectmode_manual));
				connectionModeGroup.addView(manualModeRadio);
				tempRow.setGravity(Gravity.CENTER_VERTICAL);
				tempRow.addView(connectionModeGroup);
				dialupLayout.addView(tempRow);
			}
			
			
			Drawable normal = ContextCompat.getDrawable(getContext(), R.drawable.jquery_mobile_button_small1);
			Drawable pressed = ContextCompat.getDrawable(getContext(), R.drawable.jquery_mobile_button_small1_down);
			LinearLayout tempRow = new LinearLayout(getContext());
		    tempRow.setGravity(Gravity.CENTER_VERTICAL);
		    
		    dialupBackButton = new MyButton(getContext(), normal, pressed);
		    dialupBackButton.setText(getContext().getResources().getString(R.string.w_back));
		    dialupBackButton.setTextSize(17f);
		    dialupBackButton.setTextColor(Color.WHITE);
		    dialupBackButton.setOnClickListener(this);
		    dialupBackButton.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT,0.5f));
		    tempRow.addView(dialupBackButton);
		    
		    // Created here enabled. The constructor disables it right after this builder has run.
		    dialupNextButton = new MyButton(getContext(), normal, pressed);
		    dialupNextButton.setText(getContext().getResources().getString(R.string.w_next));
		    dialupNextButton.setTextSize(17f);
		    dialupNextButton.setTextColor(Color.WHITE);
		    dialupNextButton.setOnClickListener(this);
		    dialupNextButton.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT,0.5f));
		    tempRow.addView(dialupNextButton);
		    
		    dialupCancelButton = new MyButton(getContext(), normalBackground, pressedBackground);
		    dialupCancelButton.setText(getContext().getResources().getString(R.string.cancel));
		    dialupCancelButton.setTextSize(17f);
		    dialupCancelButton.setTextColor(Color.WHITE);
		    dialupCancelButton.setOnClickListener(this);
		    
		    dialupLayout.addView(tempRow);
		    
		    dialupLayout.setVisibility(GONE);
			
			this.addView(dialupLayout);
		}
		
		return dialupLayout;
	}
	
	
	private LinearLayout getWlanLayout(){
		
		if(wlanLayout == null){
			int tenDip = UiUtils.dpToPx(getContext(), 10);
			
			wlanLayout = new LinearLayout(getContext());
			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			p.setMargins(tenDip, tenDip, tenDip, tenDip);
			wlanLayout.setLayoutParams(p);
			wlanLayout.setOrientation(VERTICAL);
			
			wlanTitle = new TextView(getContext());
			wlanTitle.setTextSize(17f);
			wlanTitle.setText("Configure WLAN Settings");
			wlanTitle.setPadding(0, tenDip, 0, tenDip);
			wlanLayout.addView(wlanTitle);
			
			
			{
				LinearLayout tempRow = new LinearLayout(getContext());
			    tempRow.setPadding(0,0,0,tenDip);
			    
				
			    ssidLabel = new TextView(getContext());
			    ssidLabel.setLayoutParams(new LinearLayout.LayoutParams(10*tenDip, LinearLayout.LayoutParams.WRAP_CONTENT));
			    ssidLabel.setText("Name(SSID):");
			    ssidLabel.setTextSize(15f);
			    tempRow.addView(ssidLabel);

			    // Its text is set by the WLAN parse, checked for length by the WLAN Next, and sent
			    // as ssid on Finish.
			    ssidInput = new EditText(getContext());
			    ssidInput.setTextSize(15f);
			    ssidInput.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			    UiUtils.styleEditText(ssidInput);
			    tempRow.addView(ssidInput);
				
				wlanLayout.addView(tempRow);
			}
			
			
			{
				LinearLayout tempRow = new LinearLayout(getContext());
			    tempRow.setPadding(0,0,0,tenDip);

			    broadcastLabel = new TextView(getContext());
			    broadcastLabel.setLayoutParams(new LinearLayout.LayoutParams(10*tenDip, LinearLayout.LayoutParams.WRAP_CONTENT));
			    broadcastLabel.setText("SSID Broadcast:");
			    broadcastLabel.setTextSize(15f);
			    tempRow.addView(broadcastLabel);
				
				// The WLAN parse checks one of these two radios from brd. The summary and Finish
				// treat anything other than Enable as disabled.
				broadcastGroup = new RadioGroup(getContext());
				broadcastGroup.setOrientation(HORIZONTAL);
				broadcastEnableRadio = new RadioButton(getContext());
				broadcastEnableRadio.setTextSize(15f);
				broadcastEnableRadio.setText("Enable");
				broadcastGroup.addView(broadcastEnableRadio);
				broadcastDisableRadio = new RadioButton(getContext());
				broadcastDisableRadio.setTextSize(15f);
				broadcastDisableRadio.setText("Disable");
				broadcastGroup.addView(broadcastDisableRadio);
				tempRow.setGravity(Gravity.CENTER_VERTICAL);
				tempRow.addView(broadcastGroup);
				wlanLayout.addView(tempRow);
			}
			
			
			Drawable normal = ContextCompat.getDrawable(getContext(), R.drawable.jquery_mobile_button_small1);
			Drawable pressed = ContextCompat.getDrawable(getContext(), R.drawable.jquery_mobile_button_small1_down);

			{
				LinearLayout tempRow = new LinearLayout(getContext());
				tempRow.setGravity(Gravity.CENTER_VERTICAL);
				
				wlanBackButton = new MyButton(getContext(), normal, pressed);
				wlanBackButton.setText("Back");
				wlanBackButton.setTextSize(17f);
				wlanBackButton.setTextColor(Color.WHITE);
				wlanBackButton.setOnClickListener(this);
				wlanBackButton.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT,0.5f));
				tempRow.addView(wlanBackButton);
			    
				wlanNextButton = new MyButton(getContext(), normal, pressed);
			    wlanNextButton.setText("Next");
			    wlanNextButton.setTextSize(17f);
			    wlanNextButton.setTextColor(Color.WHITE);
			    wlanNextButton.setOnClickListener(this);
			    wlanNextButton.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT,0.5f));
			    tempRow.addView(wlanNextButton);
			    
			    // When onClick receives this button, it finishes the hosting Activity.
			    wlanCancelButton = new MyButton(getContext(), normalBackground, pressedBackground);
			    wlanCancelButton.setText("Cancel");
			    wlanCancelButton.setTextSize(17f);
			    wlanCancelButton.setTextColor(Color.WHITE);
			    wlanCancelButton.setOnClickListener(this);
			    
			    wlanLayout.addView(tempRow);
			}
			
		    
			wlanLayout.setVisibility(GONE);
			this.addView(wlanLayout);
		}
		
		return wlanLayout;
	}
	
	
	private LinearLayout getSecurityLayout(){
		
		if(securityLayout == null){
			int tenDip = UiUtils.dpToPx(getContext(), 10);
			
			securityLayout = new LinearLayout(getContext());
			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			p.setMargins(tenDip, tenDip, tenDip, tenDip);
			securityLayout.setLayoutParams(p);
			securityLayout.setOrientation(VERTICAL);
			
			securityTitle = new TextView(getContext());
			securityTitle.setTextSize(17f);
			securityTitle.setText("Configure WLAN Security");
			securityTitle.setPadding(0, tenDip, 0, tenDip);
			securityLayout.addView(securityTitle);
			
			{
				LinearLayout tempRow = new LinearLayout(getContext());
				tempRow.setPadding(0,0,0,tenDip);
			    tempRow.setGravity(Gravity.CENTER_VERTICAL);
			    authLabel = new TextView(getContext());
				authLabel.setLayoutParams(new LinearLayout.LayoutParams(10*tenDip, LinearLayout.LayoutParams.WRAP_CONTENT));
				authLabel.setText("802.11 authentication:");
				authLabel.setTextSize(15f);
				
				tempRow.addView(authLabel);
			    
			    authSpinner = new Spinner(getContext());
			    // The list order sets the meaning of each position: 0 hides all key rows, 1 (WEP)
			    // needs a 5- or 13-length key, and 2 to 4 need at least 8.
			    ArrayList<String> tempList = new ArrayList<String>();
			    tempList.add("Disabled");
			    tempList.add("WEP");
			    tempList.add("WPA-PSK");
			    tempList.add("WPA2-PSK");
			    tempList.add("WPA-PSK/WPA2-PSK");
			    authSpinner.setAdapter(new SpinnerTextAdapter(tempList,15f,getContext()));
			    authSpinner.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			    tempRow.addView(authSpinner);
			    
			    securityLayout.addView(tempRow);
			    
			    // encryptionRow, keyRow and showPasswordRow are created in later blocks of this
			    // method. The listener reads those fields when it runs, not when it is attached.
			    authSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
						// Disabled hides encryption, key and show-password. WEP shows the key rows
						// but hides encryption. Every WPA choice shows all three.
						if(position == 0){
							encryptionRow.setVisibility(View.GONE);
							keyRow.setVisibility(View.GONE);
							showPasswordRow.setVisibility(View.GONE);
						}else if(position == 1){
							encryptionRow.setVisibility(View.GONE);
							keyRow.setVisibility(View.VISIBLE);
							showPasswordRow.setVisibility(View.VISIBLE);
						}else{
							encryptionRow.setVisibility(View.VISIBLE);
							keyRow.setVisibility(View.VISIBLE);
							showPasswordRow.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
			    });
			}
			
			{
				// Creates the row and stores it in the field in one step, so the authentication
				// listener can toggle it.
				LinearLayout tempRow = encryptionRow = new LinearLayout(getContext());
				tempRow.setPadding(0,0,0,tenDip);
			    tempRow.setGravity(Gravity.CENTER_VERTICAL);
			    encryptionLabel = new TextView(getContext());
				encryptionLabel.setLayoutParams(new LinearLayout.LayoutParams(10*tenDip, LinearLayout.LayoutParams.WRAP_CONTENT));
				encryptionLabel.setText("Encryption mode:");
				encryptionLabel.setTextSize(15f);
				tempRow.addView(encryptionLabel);
			    
			    encryptionSpinner = new Spinner(getContext());
			    ArrayList<String> tempList = new ArrayList<String>();
			    // Built from ENCRYPTION_TYPES in order, so a spinner position doubles as an index
			    // into that array.
			    tempList.add(ENCRYPTION_TYPES[0]);
			    tempList.add(ENCRYPTION_TYPES[1]);
			    tempList.add(ENCRYPTION_TYPES[2]);
			    encryptionSpinner.setAdapter(new SpinnerTextAdapter(tempList,15f,getContext()));
			    encryptionSpinner.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			    tempRow.addView(encryptionSpinner);
			    
			    securityLayout.addView(tempRow);
			}
			
			{
				LinearLayout tempRow = keyRow = new LinearLayout(getContext());
				tempRow.setPadding(0,0,0,tenDip);
			    tempRow.setGravity(Gravity.CENTER_VERTICAL);
			    keyLabel = new TextView(getContext());
				keyLabel.setLayoutParams(new LinearLayout.LayoutParams(10*tenDip, LinearLayout.LayoutParams.WRAP_CONTENT));
				keyLabel.setText("WPA pre-shared key:");
				keyLabel.setTextSize(15f);
				tempRow.addView(keyLabel);
			    
			    keyInput = new EditText(getContext());
			    keyInput.setTextSize(15f);
			    keyInput.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			    tempRow.addView(keyInput);
			    
			    // The key starts masked. The Show Password box switches it between this type and
			    // plain text.
			    keyInput.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
			    
			    UiUtils.styleEditText(keyInput);
			    
			    securityLayout.addView(tempRow);
			}
			
			{
				LinearLayout tempRow = showPasswordRow = new LinearLayout(getContext());
				tempRow.setPadding(0, 0, 0, tenDip);
			    tempRow.setGravity(Gravity.RIGHT);
			    showPasswordBox = new CheckBox(getContext());
			    showPasswordBox.setTextSize(15f);
			    showPasswordBox.setText("Show Password");
			    showPasswordBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// Changing the input type swaps between showing the key in clear and
						// masking it.
						if(isChecked)
							keyInput.setInputType(InputType.TYPE_CLASS_TEXT);
						else
							keyInput.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
					}
				});
			    tempRow.addView(showPasswordBox);
			    
			    securityLayout.addView(tempRow);
			}
			
			
			
			Drawable normal = ContextCompat.getDrawable(getContext(), R.drawable.jquery_mobile_button_small1);
			Drawable pressed = ContextCompat.getDrawable(getContext(), R.drawable.jquery_mobile_button_small1_down);
			LinearLayout tempRow = new LinearLayout(getContext());
		    tempRow.setGravity(Gravity.CENTER_VERTICAL);
		    
		    securityBackButton = new MyButton(getContext(), normal, pressed);
		    securityBackButton.setText("Back");
		    securityBackButton.setTextSize(17f);
		    securityBackButton.setTextColor(Color.WHITE);
		    securityBackButton.setOnClickListener(this);
		    securityBackButton.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT,0.5f));
		    tempRow.addView(securityBackButton);
		    
		    securityNextButton = new MyButton(getContext(), normal, pressed);
		    securityNextButton.setText("Next");
		    securityNextButton.setTextSize(17f);
		    securityNextButton.setTextColor(Color.WHITE);
		    securityNextButton.setOnClickListener(this);
		    securityNextButton.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT,0.5f));
		    tempRow.addView(securityNextButton);
		    
		    // When onClick receives this button, it finishes the hosting Activity.
		    securityCancelButton = new MyButton(getContext(), normalBackground, pressedBackground);
		    securityCancelButton.setText(getContext().getResources().getString(R.string.cancel));
		    securityCancelButton.setTextSize(17f);
		    securityCancelButton.setTextColor(Color.WHITE);
		    securityCancelButton.setOnClickListener(this);
		    
		    securityLayout.addView(tempRow);
		    
		    securityLayout.setVisibility(GONE);
			
			this.addView(securityLayout);
		}
		
		return securityLayout;
	}
	
	
	
	/**
	 * Every Value text set in this builder is replaced by the security page's Next before this
	 * page is first shown.
	 */
	private LinearLayout getSummaryLayout(){
		if(summaryLayout == null){
			int tenDip = UiUtils.dpToPx(getContext(), 10);
			
			summaryLayout = new LinearLayout(getContext());
			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			p.setMargins(tenDip, tenDip, tenDip, tenDip);
			summaryLayout.setLayoutParams(p);
			summaryLayout.setOrientation(VERTICAL);
			
			summaryTitle = new TextView(getContext());
			summaryTitle.setTextSize(17f);
			summaryTitle.setText("Configure Summary");
			summaryTitle.setPadding(0, tenDip, 0, tenDip);
			summaryLayout.addView(summaryTitle);
			
			summaryHint = new TextView(getContext());
			summaryHint.setTextSize(15f);
			summaryHint.setText("Click \"Finish\" to save the settings.");
			summaryLayout.addView(summaryHint);
			

			{
				LinearLayout tempRow = new LinearLayout(getContext());
			    // A row 1 dp high with a grey background, used as a divider under the hint.
			    tempRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UiUtils.dpToPx(getContext(), 1)));
			    tempRow.setBackgroundColor(0xFFC8C8C8);
			    summaryLayout.addView(tempRow);
			}
			
			
			{
				LinearLayout tempRow = new LinearLayout(getContext());
			    tempRow.setPadding(0,tenDip,0,tenDip);
			    tempRow.setGravity(Gravity.CENTER_VERTICAL);
				summaryProfileNameLabel = new TextView(getContext());
				summaryProfileNameLabel.setLayoutParams(new LinearLayout.LayoutParams(10*tenDip, LinearLayout.LayoutParams.WRAP_CONTENT));
				summaryProfileNameLabel.setText("Profile Name:");
				summaryProfileNameLabel.setTextSize(15f);
				// Fake bold makes only the label text look bold, leaving the values in normal
				// weight.
				summaryProfileNameLabel.getPaint().setFakeBoldText(true);
				tempRow.addView(summaryProfileNameLabel);
				summaryProfileNameValue = new TextView(getContext());
				summaryProfileNameValue.setText("fh");
				summaryProfileNameValue.setTextSize(15f);
				tempRow.addView(summaryProfileNameValue);
			    summaryLayout.addView(tempRow);
			}
			
			{
				LinearLayout tempRow = new LinearLayout(getContext());
			    tempRow.setPadding(0,0,0,tenDip);
			    tempRow.setGravity(Gravity.CENTER_VERTICAL);
				summaryUserNameLabel = new TextView(getContext());
				summaryUserNameLabel.setLayoutParams(new LinearLayout.LayoutParams(10*tenDip, LinearLayout.LayoutParams.WRAP_CONTENT));
				summaryUserNameLabel.setText("User name:");
				summaryUserNameLabel.setTextSize(15f);
				summaryUserNameLabel.getPaint().setFakeBoldText(true);
				tempRow.addView(summaryUserNameLabel);
				summaryUserNameValue = new TextView(getContext());
				summaryUserNameValue.setText("fdsafdsf");
				summaryUserNameValue.setTextSize(15f);
				tempRow.addView(summaryUserNameValue);
			    summaryLayout.addView(tempRow);
			}
			
			{
				LinearLayout tempRow = new LinearLayout(getContext());
			    tempRow.setPadding(0,0,0,tenDip);
			    tempRow.setGravity(Gravity.CENTER_VERTICAL);
				summaryConnectionModeLabel = new TextView(getContext());
				summaryConnectionModeLabel.setLayoutParams(new LinearLayout.LayoutParams(10*tenDip, LinearLayout.LayoutParams.WRAP_CONTENT));
				summaryConnectionModeLabel.setText("Connection Mode:");
				summaryConnectionModeLabel.setTextSize(15f);
				summaryConnectionModeLabel.getPaint().setFakeBoldText(true);
				tempRow.addView(summaryConnectionModeLabel);
				summaryConnectionModeValue = new TextView(getContext());
				summaryConnectionModeValue.setText("fdsafdsf");
				summaryConnectionModeValue.setTextSize(15f);
				tempRow.addView(summaryConnectionModeValue);
			    summaryLayout.addView(tempRow);
			}
			
			{
				LinearLayout tempRow = new LinearLayout(getContext());
			    tempRow.setPadding(0,0,0,tenDip);
			    tempRow.setGravity(Gravity.CENTER_VERTICAL);
				summarySsidLabel = new TextView(getContext());
				summarySsidLabel.setLayoutParams(new LinearLayout.LayoutParams(10*tenDip, LinearLayout.LayoutParams.WRAP_CONTENT));
				summarySsidLabel.setText("Name(SSID):");
				summarySsidLabel.setTextSize(15f);
				summarySsidLabel.getPaint().setFakeBoldText(true);
				tempRow.addView(summarySsidLabel);
				summarySsidValue = new TextView(getContext());
				summarySsidValue.setText("fdsafdsf");
				summarySsidValue.setTextSize(15f);
				tempRow.addView(summarySsidValue);
			    summaryLayout.addView(tempRow);
			}
			
			{
				LinearLayout tempRow = new LinearLayout(getContext());
			    tempRow.setPadding(0,0,0,tenDip);
			    tempRow.setGravity(Gravity.CENTER_VERTICAL);
				summaryBroadcastLabel = new TextView(getContext());
				summaryBroadcastLabel.setLayoutParams(new LinearLayout.LayoutParams(10*tenDip, LinearLayout.LayoutParams.WRAP_CONTENT));
				summaryBroadcastLabel.setText("SSID Broadcast:");
				summaryBroadcastLabel.setTextSize(15f);
				summaryBroadcastLabel.getPaint().setFakeBoldText(true);
				tempRow.addView(summaryBroadcastLabel);
				summaryBroadcastValue = new TextView(getContext());
				summaryBroadcastValue.setText("ENABLE");
				summaryBroadcastValue.setTextSize(15f);
				tempRow.addView(summaryBroadcastValue);
			    summaryLayout.addView(tempRow);
			}
			
			{
				LinearLayout tempRow = new LinearLayout(getContext());
			    tempRow.setPadding(0,0,0,tenDip);
			    tempRow.setGravity(Gravity.CENTER_VERTICAL);
				summaryEncryptionLabel = new TextView(getContext());
				summaryEncryptionLabel.setLayoutParams(new LinearLayout.LayoutParams(10*tenDip, LinearLayout.LayoutParams.WRAP_CONTENT));
				summaryEncryptionLabel.setText("Encryption Mode:");
				summaryEncryptionLabel.setTextSize(15f);
				summaryEncryptionLabel.getPaint().setFakeBoldText(true);
				tempRow.addView(summaryEncryptionLabel);
				summaryEncryptionValue = new TextView(getContext());
				summaryEncryptionValue.setText("TKIP");
				summaryEncryptionValue.setTextSize(15f);
				tempRow.addView(summaryEncryptionValue);
			    summaryLayout.addView(tempRow);
			}
			
			
			
			Drawable normal = ContextCompat.getDrawable(getContext(), R.drawable.jquery_mobile_button_small1);
			Drawable pressed = ContextCompat.getDrawable(getContext(), R.drawable.jquery_mobile_button_small1_down);
			LinearLayout tempRow = new LinearLayout(getContext());
		    tempRow.setGravity(Gravity.CENTER_VERTICAL);
		    
		    summaryBackButton = new MyButton(getContext(), normal, pressed);
		    summaryBackButton.setText("Back");
		    summaryBackButton.setTextSize(17f);
		    summaryBackButton.setTextColor(Color.WHITE);
		    summaryBackButton.setOnClickListener(this);
		    summaryBackButton.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT,0.5f));
		    tempRow.addView(summaryBackButton);
		    
		    finishButton = new MyButton(getContext(), normal, pressed);
		    finishButton.setText("Finish");
		    finishButton.setTextSize(17f);
		    finishButton.setTextColor(Color.WHITE);
		    finishButton.setOnClickListener(this);
		    finishButton.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT,0.5f));
		    tempRow.addView(finishButton);
		    
		    // When onClick receives this button, it finishes the hosting Activity.
		    summaryCancelButton = new MyButton(getContext(), normalBackground, pressedBackground);
		    summaryCancelButton.setText("Cancel");
		    summaryCancelButton.setTextSize(17f);
		    summaryCancelButton.setTextColor(Color.WHITE);
		    summaryCancelButton.setOnClickListener(this);
		    
			summaryLayout.addView(tempRow);
		    

			summaryLayout.setVisibility(GONE);
			this.addView(summaryLayout);
		}
		return summaryLayout;
	}
	

	/**
	 * Forward steps call this instance's slideOutToLeft and the static slideInFromRight, both with
	 * 500. Back steps use the slideOutToRight and slideInFromLeft overloads that take no duration.
	 */
	AnimationHelper animator = new AnimationHelper();
	/**
	 * Set when the view is created, so clicks in the first 500 ms after construction are ignored
	 * too.
	 */
	long lastClickTime = SystemClock.uptimeMillis();
	/**
	 * Compares the click source with each stored button by reference. Each page change slides the
	 * old page out, sets it to GONE, makes the new page VISIBLE, and slides it in.
	 */
	@Override
	public void onClick(View v) {
		long now = SystemClock.uptimeMillis();
		// Only accepted clicks update the timestamp. If the last accepted click was at 1000 ms, a
		// click at 1300 ms is dropped and one at 1600 ms goes through.
		if (now - lastClickTime < 500) {
			return;
		}
		lastClickTime = now;

		if (v == welcomeNextButton) {
			animator.slideOutToLeft(welcomeLayout, 500);
			welcomeLayout.setVisibility(View.GONE);
			getProfileLayout().setVisibility(View.VISIBLE);
			AnimationHelper.slideInFromRight(getProfileLayout(), 500);
	}else if(v == profileNextButton){
		animator.slideOutToLeft(getProfileLayout(), 500);
		getProfileLayout().setVisibility(View.GONE);
		getDialupLayout().setVisibility(View.VISIBLE);
		AnimationHelper.slideInFromRight(getDialupLayout(), 500);
	}else if(v == profileBackButton){
			// Back uses the slide overloads that take no duration and moves in the opposite
			// direction to Next.
			animator.slideOutToRight(getProfileLayout());
			getProfileLayout().setVisibility(View.GONE);
			getWelcomeLayout().setVisibility(View.VISIBLE);
			AnimationHelper.slideInFromLeft(getWelcomeLayout());
	}else if(v == profileCancelButton){//cancel
			((Activity) getContext()).finish();
	}else if(v == dialupBackButton){
			animator.slideOutToRight(getDialupLayout());
			getDialupLayout().setVisibility(View.GONE);
			getProfileLayout().setVisibility(View.VISIBLE);
			AnimationHelper.slideInFromLeft(getProfileLayout());
	}else if(v == dialupNextButton){
			animator.slideOutToLeft(getDialupLayout(), 500);
			getDialupLayout().setVisibility(View.GONE);
			getWlanLayout().setVisibility(View.VISIBLE);
			AnimationHelper.slideInFromRight(getWlanLayout(), 500);
	}else if(v == dialupCancelButton){
			((Activity) getContext()).finish();
	}else if(v == wlanBackButton){
			animator.slideOutToRight(getWlanLayout());
			getWlanLayout().setVisibility(View.GONE);
			getDialupLayout().setVisibility(View.VISIBLE);
			AnimationHelper.slideInFromLeft(getDialupLayout());
	}else if(v == wlanNextButton){
		// For example, "abc" has length 3 and keeps the user on the WLAN page with a toast, while
		// "home" has length 4 and is allowed through.
		if(UiUtils.getUtf8ByteLength(ssidInput.getText().toString()) < 4){
			Toast.makeText(getContext(), "ssid too short", Toast.LENGTH_SHORT).show();
			return;
		}
		animator.slideOutToLeft(getWlanLayout(), 500);
		getWlanLayout().setVisibility(View.GONE);
		getSecurityLayout().setVisibility(View.VISIBLE);
		AnimationHelper.slideInFromRight(getSecurityLayout(), 500);
	}else if(v == securityBackButton){
			animator.slideOutToRight(getSecurityLayout());
			getSecurityLayout().setVisibility(View.GONE);
			getWlanLayout().setVisibility(View.VISIBLE);
			AnimationHelper.slideInFromLeft(getWlanLayout());
	}else if(v == securityNextButton){
		// Position 1 is WEP. A key length of 10 is rejected, while 5 or 13 passes.
		if(authSpinner.getSelectedItemPosition()==1){
			int where = UiUtils.getUtf8ByteLength(keyInput.getText().toString());
			if(where != 5 && where != 13){
				Toast.makeText(getContext(), "KEY WEP length must be 5 or 13", Toast.LENGTH_SHORT).show();
				return;
			}
		}
		// Positions 2 to 4 are the WPA choices, and each needs a key length of at least 8. With
		// Disabled (position 0), the key is not checked at all.
		if(authSpinner.getSelectedItemPosition()>1){
			if(UiUtils.getUtf8ByteLength(keyInput.getText().toString()) < 8){
				Toast.makeText(getContext(), "KEY too short(Minimum 8 characters).", Toast.LENGTH_SHORT).show();
				return;
			}
		}
		// The page changes only after the length checks above have passed, because each failed
		// check returns early.
		animator.slideOutToLeft(getSecurityLayout(), 500);
		getSecurityLayout().setVisibility(View.GONE);
		getSummaryLayout().setVisibility(View.VISIBLE);
		AnimationHelper.slideInFromRight(getSummaryLayout(), 500);

		// The summary is rebuilt on every forward pass, so edits made after going Back show up the
		// next time this page is reached.
		if(autoModeRadio.isChecked())
			summaryConnectionModeValue.setText("AUTO");
		else
			summaryConnectionModeValue.setText("MANUAL");
		summaryProfileNameValue.setText(profileNameInput.getText());
		summaryUserNameValue.setText(profileUserInput.getText());
		summarySsidValue.setText(ssidInput.getText());
		if(broadcastEnableRadio.isChecked())
			summaryBroadcastValue.setText("ENABLE");
		else
			summaryBroadcastValue.setText("DISABLE");
		// The text comes from the spinner position, whether or not the encryption row was shown
		// for the chosen authentication.
		summaryEncryptionValue.setText(ENCRYPTION_TYPES[encryptionSpinner.getSelectedItemPosition()]);
	}else if(v == securityCancelButton){
			((Activity) getContext()).finish();
	}
	else if(v == summaryBackButton){
			animator.slideOutToRight(getSummaryLayout());
			getSummaryLayout().setVisibility(View.GONE);
			getSecurityLayout().setVisibility(View.VISIBLE);
			AnimationHelper.slideInFromLeft(getSecurityLayout());
	}else
			if (v == finishButton) {
				// The settings are sent only after the user confirms this dialog.
				new AlertDialog.Builder(getContext())
						.setMessage(
								"This action will disconnect your WiFi connection."
										+ "Do you still want to continue?")
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Disabled while the request is in flight, so the same
										// settings cannot be submitted twice. It is enabled again
										// on the UI thread whatever the result.
										finishButton.setEnabled(false);

										new Thread(new Runnable() {

											@Override
											public void run() {

												// Stays false unless a 200 response has the expected
												// content. Any exception also leaves it false.
												boolean success = false;

												try {
													String base_url = MainActivity
															.getServerUrl();
													HttpPost post = UiUtils.createHttpPost(base_url + "set_m_quick.xml");

													List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
													// Uses the same mapping as the APN parse: 0 for
													// auto, 1 for manual.
													valuePairs
															.add(new BasicNameValuePair(
																	"dial_mode",
																	autoModeRadio.isChecked() ? "0" : "1"));
													// The spinner position, which is the same index used
													// for apnEntries.
													valuePairs
															.add(new BasicNameValuePair(
																	"apn_index",
																	String
																			.valueOf(apnSpinner
																					.getSelectedItemPosition())));
													valuePairs
															.add(new BasicNameValuePair(
																	"apn_name",
																	profileNameInput
																			.getText()
																			.toString()));
													valuePairs
															.add(new BasicNameValuePair(
																	"user",
																	profileUserInput
																			.getText()
																			.toString()));
													valuePairs
															.add(new BasicNameValuePair(
																	"pwd",
																	profilePasswordInput
																			.getText()
																			.toString()));
													valuePairs
															.add(new BasicNameValuePair(
																	"ssid",
																	ssidInput
																			.getText()
																			.toString()));
													valuePairs
															.add(new BasicNameValuePair(
																	"pwd",
																	profilePasswordInput
																			.getText()
																			.toString()));
													// Carries only the authentication spinner's
													// position, from 0 to 4. The encryption position
													// goes separately as wpa.
													valuePairs
															.add(new BasicNameValuePair(
																	"enc_type",
																	String
																			.valueOf(authSpinner
																					.getSelectedItemPosition())));
													// The encryption spinner's position, from 0 to 2.
													valuePairs
															.add(new BasicNameValuePair(
																	"wpa",
																	String
																			.valueOf(encryptionSpinner
																					.getSelectedItemPosition())));
													valuePairs
															.add(new BasicNameValuePair(
																	"key",
																	keyInput.getText()
																			.toString()));
													if (broadcastEnableRadio
															.isChecked())
														valuePairs
																.add(new BasicNameValuePair(
																		"brd",
																		"1"));
													else
														valuePairs
																.add(new BasicNameValuePair(
																		"brd",
																		"0"));

													// The pairs are sent as a URL-encoded form in UTF-8.
													post.setEntity(new UrlEncodedFormEntity(
															valuePairs, "UTF-8"));

													// A new client is created for each submission.
													DefaultHttpClient client = new DefaultHttpClient();
													HttpResponse response = client
															.execute(post);
													if (response
															.getStatusLine()
															.getStatusCode() == 200) {

														String body = EntityUtils
																.toString(
																		response.getEntity(),
																		"UTF-8");

														// Success means a 200 status and a body containing
														// the dial_mode opening tag.
														if (body.indexOf("<dial_mode>") != -1)
															success = true;
													}

												} catch (Exception e) {
													e.printStackTrace();
												}

												// A final copy of the flag, so the UI runnable below
												// can read it.
												final boolean r = success;
												((Activity) getContext())
														.runOnUiThread(new Runnable() {

															@Override
															public void run() {
																// On success the hosting Activity is closed. On
																// failure the user stays on the summary page and can
																// try again.
																if (r) {
																	Toast.makeText(
																			getContext(),
																			R.string.operation_succeeds,
																			Toast.LENGTH_SHORT)
																			.show();
																	((Activity) getContext())
																			.finish();
																} else {
																	Toast.makeText(
																			getContext(),
																			R.string.operation_failed,
																			Toast.LENGTH_SHORT)
																			.show();
																}
																// Runs in both branches, including after finish has
																// been requested.
																finishButton
																		.setEnabled(true);
															}
														});
											}
										}).start();
									}
								})
						.setNegativeButton("Cancel",
								new DialogInterface.OnClickListener() {
									// Has no action of its own, so the dialog just closes and the
									// summary page stays open.
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
									}
								}).create().show();
			} else if (v == summaryCancelButton) {
				((Activity) getContext()).finish();
			}
	}
	
}
