/*
 * Builds a scrolling storage-settings form with credentials, a storage-mode spinner and an address
 * row, fills it from the device's web server, and posts changes back. The constructor lays out the
 * rows, shows a loader and starts a thread that fetches XML, checks that the required tags are
 * present, and hands parsed values to UI-thread runnables that set the fields and the spinner.
 * Those runnables write savedMode, savedRebootFlag, modeValue and macAddress, which the spinner
 * listener, apply() and submitSettings() later read. The ignoreSelection flag lets the listener
 * tell programmatic spinner moves from user picks. URLs, tags and parameters differ between
 * UiUtils.isLteMode() and UiUtils.isProd6600Mode().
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
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.sydalia.session.HttpUtil;
import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.DeviceConfig;
import com.sydalia.ui.DialogHelper;
import com.sydalia.ui.Main.Reloadable;
import com.sydalia.ui.MainActivity;
import com.sydalia.ui.TitleContextHolder;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.theme.Theme;
import com.zennora.set.RouterConfig;
import com.zennora.set.SpinnerTextAdapter;
import com.zennora.set.advance.PortFowardList;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

/**
 * refresh() is empty, so data is loaded only once, from the constructor.
 */
public class SettingStorageSetting extends MTSCmnLayout_WithScroll
implements Reloadable{
	/**
	 * Static, so it is shared by all instances and each new instance overwrites it. The
	 * constructor replaces the initial 20 before any label uses it.
	 */
	public static int labelWidth = 20;
	/**
	 * Starts true so the selection callback fired when the adapter is first set is swallowed.
	 * Every programmatic setSelection below that changes the position sets it to true first, so only user picks open the
	 * reboot dialog.
	 */
	boolean ignoreSelection = true;
	/**
	 * Size in sp. The constructor passes 15 to a fitting helper and stores the size it returns,
	 * which every styled view then uses.
	 */
	int textSize = 15;
	/**
	 * Mode code last read from the device in LTE mode ("0", "1" or "2"). It also equals a spinner
	 * position there. The listener uses it to restore the spinner on cancel, and submitSettings()
	 * uses it to tell whether the mode changed.
	 */
	String savedMode = "1";
	/**
	 * Holds the usb_st value from the LTE load. A value of "0" adds the plug-in hint to the reboot
	 * dialog.
	 */
	String savedRebootFlag = "1";
	/**
	 * Written only by the isProd6600Mode load path, as "0", "1" or "2". apply() compares it with
	 * "2" to decide whether to show the power-cycle warning.
	 */
	String modeValue;
	/**
	 * Read from the "mac" tag. It is matched against port-forward entries on load and sent as mac5
	 * and mac6 when Internet Storage is submitted.
	 */
	String macAddress;
	LinearLayout contentLayout;
	EditText usernameInput;
	EditText passwordInput;
	Spinner modeSpinner;
	SpinnerTextAdapter modeAdapter;
	LinearLayout addressLayout;
	TextView addressText;
	public SettingStorageSetting(Context context) {
		super(context);
		textSize = com.sydalia.ui.common.DialogHelper.fitTextSizeToWidth(getContext(), 
		textSize, UiUtils.dpToPx(getContext(), 25), 
		 "-Storage Password:--Network-disconnected-");
		Paint paint = new Paint();
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		paint.setTextSize(UiUtils.spToPx(getContext(), textSize));
		// The label width is the bold width of the longest label plus 10dp, rounded by adding 0.5
		// before truncating. Example: a text width of 140.3 px plus 20 px (10dp at density 2)
		// gives (int)(160.8), which is 160.
		labelWidth = (int)(paint.measureText("Storage Password:") + 
				UiUtils.dpToPx(getContext(), 10) + 0.5f);
		final int padding = UiUtils.dpToPx(getContext(), 10);
		//Preference main content
		contentLayout = new LinearLayout(getContext());
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		FrameLayout.LayoutParams lp =
				new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.MATCH_PARENT);
		contentLayout.setPadding(
				padding,
				padding,
				padding,
				padding);
		contentLayout.setLayoutParams(lp);
		addView(contentLayout);
		
		// Each row is a horizontal layout with a label of width labelWidth and then its field, so
		// the fields line up in one column.
		LinearLayout usernamelayout = new LinearLayout(getContext());
		usernamelayout.setGravity(Gravity.CENTER_VERTICAL);
		UiUtils.applyMatchWidthWrapHeightParams( usernamelayout);
		TextView usernametext = new TextView(getContext());
		styleText(usernametext);
		usernametext.setFocusableInTouchMode(true);
		usernametext.setText("Storage Username");
		UiUtils.applyFixedWidthParams( usernametext, labelWidth);
		usernamelayout.addView(usernametext);
		usernameInput = UiUtils.addNewEditText( usernamelayout);
		styleText(usernameInput);
		// Limits input to 32 characters. apply() separately requires at least 5 UTF-8 bytes.
		UiUtils.setMaxLength(usernameInput, 32);
		contentLayout.addView(usernamelayout);
		
        LinearLayout passworddlayout = new LinearLayout(getContext());
		passworddlayout.setGravity(Gravity.CENTER_VERTICAL);
		UiUtils.applyMatchWidthWrapHeightParams( passworddlayout);
		TextView passwordtext = new TextView(getContext());
		styleText(passwordtext);
		passwordtext.setText("Storage Password");
		UiUtils.applyFixedWidthParams( passwordtext, labelWidth);
		passworddlayout.addView(passwordtext);
		passwordInput = UiUtils.addNewEditText( passworddlayout);
		styleText(passwordInput);
		UiUtils.setMaxLength(passwordInput, 32);
		// false starts the field hidden. The Show Password checkbox passes its checked state
		// through the same call.
		UiUtils.setPasswordInputType(passwordInput, false);
		final int preferenceLayoutPadding = UiUtils.dpToPx(getContext(), 10);
		passworddlayout.setPadding( 0, preferenceLayoutPadding,0, 0);
		contentLayout.addView(passworddlayout);
		
		LinearLayout checkBoxLayout = new LinearLayout(getContext());
		checkBoxLayout.setGravity(Gravity.CENTER_VERTICAL);
		UiUtils.applyMatchWidthWrapHeightParams( checkBoxLayout);
		
		// A blank label of label width keeps the checkbox aligned with the input fields above.
		TextView emptyLabel = new TextView(getContext());
		styleText(emptyLabel);
		emptyLabel.setText("");
		UiUtils.applyFixedWidthParams( emptyLabel, labelWidth);
		checkBoxLayout.addView(emptyLabel);
		
		CheckBox showPassword = new CheckBox(getContext());
		showPassword.setTextSize(textSize);
		showPassword.setText("Show Password");
		showPassword
				.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						UiUtils.setPasswordInputType(passwordInput, isChecked);
					}
				});
		checkBoxLayout.addView(showPassword);
		checkBoxLayout.setPadding(0, preferenceLayoutPadding, 0, 0);;
		contentLayout.addView(checkBoxLayout);
		
		LinearLayout modelayout = new LinearLayout(getContext());
		modelayout.setGravity(Gravity.CENTER_VERTICAL);
		UiUtils.applyMatchWidthWrapHeightParams( modelayout);
		TextView modetext = new TextView(getContext());
		styleText(modetext);
		modetext.setText("Storage Mode");
		UiUtils.applyFixedWidthParams( modetext, labelWidth);
        modelayout.addView(modetext);
		modeSpinner = new Spinner(getContext());
		modeSpinner.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
		modelayout.addView(modeSpinner);
		// With LTE mode the positions are 0 Local, 1 WiFi and 2 Internet, which match the mode
		// codes used by savedMode and the "mode" parameter. Without it there are two entries (0
		// WiFi, 1 Internet), so code elsewhere checks textCount() to pick positions.
		ArrayList<String> modes = new ArrayList<String>();
		if(UiUtils.isLteMode()) {
			modes.add("Local Storage");
		}
		modes.add("WiFi Storage");
		modes.add("Internet Storage");
		modeAdapter = new SpinnerTextAdapter(modes, textSize,getContext());
		modeSpinner.setAdapter(modeAdapter);
		// The listener is attached only in LTE mode, so only there can a spinner change open the
		// reboot dialog.
		if(UiUtils.isLteMode()) {
			modeSpinner
			.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					if (!ignoreSelection) {
						// The dialog appears when the user picks Local Storage or leaves a saved
						// Local mode. Example: with saved "1", picking position 2 shows nothing;
						// with saved "0", picking 1 shows the dialog.
						if (position == 0 || savedMode.equals("0")) {
							String message = "Device will be reboot to take effect, Do you want to Continue?";
							// The plug-in hint is appended only when switching to Local while the
							// USB flag read on load is "0".
							if (position == 0 && savedRebootFlag.equals("0")) {
								message += "Please Plug Device to Computer.";
							}
							new AlertDialog.Builder(getContext())
									.setMessage(message)
									.setPositiveButton(
											R.string.confirm,
											new DialogInterface.OnClickListener() {
												// Confirm keeps the new selection. Nothing is sent
												// until Apply is pressed.
												public void onClick(
														DialogInterface dialog,
														int which) {
												}
											})
									.setNegativeButton(
											R.string.cancel,
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													// Cancel moves the spinner back to the saved
													// position. The flag is raised first so that this
													// programmatic move does not reopen the dialog. A
													// non-numeric savedMode throws, is caught, and
													// leaves the user's pick in place.
													try {
														int oldSelection = Integer
																.valueOf(savedMode);
														ignoreSelection = true;
														modeSpinner.setSelection(
																oldSelection, true);
													} catch (Exception e) {
														e.printStackTrace();
													}
												}
											}).create().show();
						}
					} else {
						// Consumes exactly one callback and re-arms the listener for the next user
						// pick.
						ignoreSelection = false;
					}
				}
				public void onNothingSelected(AdapterView<?> parent) {

				}
			});
		}
		int preferenceValuesLeftMargin = UiUtils.dpToPx(getContext(), 10);
		modelayout.setPadding( 0,preferenceValuesLeftMargin,0, 0);
		contentLayout.addView( modelayout);
		
		LinearLayout addrlayout = new LinearLayout(getContext());
		addrlayout.setGravity(Gravity.CENTER_VERTICAL);
		UiUtils.applyMatchWidthWrapHeightParams( addrlayout);
		TextView addrtext = new TextView(getContext());
		addrtext.setTextColor(Color.BLACK);
		addrtext.setTextSize(textSize);
		addrtext.setText("Storage Address");
		UiUtils.applyFixedWidthParams( addrtext, labelWidth);
		addrlayout.addView(addrtext);
		TextView inputtext = new TextView(getContext());
		UiUtils.applyMatchWidthWrapHeightParams(inputtext);
		addrlayout.addView(inputtext);
		// The row and its two text views are read back by index 0, 1 and 2, so the add order here
		// must match those get() calls.
		ArrayList<View> list = new ArrayList<View>();
		list.add(addrlayout);
		list.add(addrtext);
		list.add(inputtext);
		addressLayout = (LinearLayout)list.get(0);
		int addressLayoutPadding = UiUtils.dpToPx(getContext(), 10);
		addressLayout.setPadding(0,addressLayoutPadding,0,0);
		contentLayout.addView(addressLayout);
		styleText((TextView)list.get(1));
		addressText= (TextView)list.get(2);
		styleText(addressText);
		// The explanatory note is added only in isProd6600Mode.
		if(UiUtils.isProd6600Mode()) {
			TextView internetStorageNote = new TextView(getContext());
			styleText(internetStorageNote);
			internetStorageNote.setTextColor(Color.BLACK);
			internetStorageNote.setText(
					"Internet Storage: It will work with in the Northwind network or Outside the Northwind network (Depend upon network)."+
					"\n\n"+"The URL is changed with the below condition, So please check the URL before sharing it or " +
					"if it\u2019s not work\n" +
					"1.The network side would reallocate IP every after 24 hours connection\n" +
					"2.When you switch off and switch on device\n" +
					"3.When you disconnect and connect device through web gui"+
					"\n\n"+"This may charge your data usage for uploading and downloading");
			internetStorageNote.setTextSize((float)13);
			contentLayout.addView(internetStorageNote);
			int internetStorageNotePadding = UiUtils.dpToPx(getContext(), 10);
			internetStorageNote.setPadding(0, internetStorageNotePadding, 0, 0);
		}
		LinearLayout buttonLayout= new LinearLayout(getContext());
		UiUtils.applyMatchWidthWrapHeightParams( buttonLayout);
		buttonLayout.setPadding( 0, UiUtils.dpToPx(getContext(), 10), 0, 0);
		TextView submitButton = Theme.createButton(getContext());
		submitButton.setText(DeviceConfig.getString2(getContext(), R.string.apply));
		UiUtils.applyWrapParams(submitButton);
		buttonLayout.setGravity(Gravity.RIGHT);
		buttonLayout.addView(submitButton);
		contentLayout.addView(buttonLayout);
		submitButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				apply();
			}
		});
		// Stops any loader already on screen before showing a new one.
		DialogHelper.stopLoader();
		getContext().getString(R.string.please_wait);
		DialogHelper.startLoaderCancelled(getContext());
		// Network requests run on this background thread. Every view update is posted back to the
		// UI thread.
		Runnable refreshRunnable = new Runnable(){
		@Override
		public void run() {
			try{
				String requestUrlGet = null;
				String responseBody1 = null;
				// LTE mode needs one request. isProd6600Mode first fetches mts_st.xml and keeps
				// its body only when HttpUtil reports statusCode 0, then requests mark_set_sd.xml.
				if (UiUtils.isLteMode()) {
					requestUrlGet = MainActivity.getServerUrl()
							+ "mark_set_sd.w.xml";
				} else if (UiUtils.isProd6600Mode()) {
					HttpUtil.HttpResult response1 = HttpUtil.httpGet(MainActivity
							.getServerUrl() + "mts_st.xml");
					if (response1.statusCode == 0) {
						responseBody1 = response1.body;
					}
					requestUrlGet = MainActivity.getServerUrl()
							+ "mark_set_sd.xml";
				}
				HttpGet request = UiUtils.createHttpGet(requestUrlGet);
				HttpResponse response = UiUtils
						.createHttpClient().execute(request);
				boolean dataValid = true;
				if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String responseBody = EntityUtils.toString(response.getEntity());
					// The first body is prepended so that the tag checks and the extraction below
					// search both documents as one string.
					if (responseBody1 != null) {
						responseBody = responseBody1 + responseBody;
					}
					// All listed tags must be present. The last check depends on the mode: sd_mode
					// in LTE mode, sd_exist otherwise. If any tag is missing, dataValid becomes
					// false and a broadcast is sent instead of filling the form.
					if (responseBody.indexOf("<rlogin_username>") == -1
							|| responseBody.indexOf("<rlogin_pwd>") == -1
							|| responseBody.indexOf("<wan_ip>") == -1
							|| responseBody.indexOf("<usb_st>") == -1
							|| responseBody.indexOf("<sd_st>") == -1
							|| ((UiUtils.isLteMode() ? responseBody
									.indexOf("<sd_mode>") == -1
									: responseBody.indexOf("<sd_exist>") == -1))) {
						dataValid = false;
					}
					if (dataValid) {
						if (UiUtils.isLteMode()) {
							// RouterConfig fields are static, so these credentials are visible
							// outside this view as well.
							RouterConfig.remoteUsername = UiUtils.extractXmlValue(
									responseBody, "<rlogin_username>",
									"</rlogin_username>");
							RouterConfig.remotePassword = UiUtils.extractXmlValue(
									responseBody, "<rlogin_pwd>", "</rlogin_pwd>");
							final String sdStatus = UiUtils.extractXmlValue(
									responseBody, "<sd_st>", "</sd_st>");
							final String usbStatus = UiUtils.extractXmlValue(
									responseBody, "<usb_st>", "</usb_st>");
							final String wanIp = UiUtils.extractXmlValue(
									responseBody, "<wan_ip>", "</wan_ip>");
							final String sdMode = UiUtils.extractXmlValue(
									responseBody, "<sd_mode>", "</sd_mode>");
							((Activity) getContext()).runOnUiThread(new Runnable() {

								@Override
								public void run() {
									String mode = sdMode;
									if (RouterConfig.remoteUsername != null) {
										usernameInput
												.setText(RouterConfig.remoteUsername);
									}
									if (RouterConfig.remotePassword != null) {
										passwordInput
												.setText(RouterConfig.remotePassword);
									}
									// An sd_st of "2" forces Local Storage (position 0) and mode
									// "0", whatever sd_mode says.
									if (sdStatus.equals("2")) {
										if (modeSpinner.getSelectedItemPosition() != 0) {
											ignoreSelection = true;
										}
										// Position 0 with animate set to true; ignoreSelection is
										// raised only when the position changes, so no dialog opens.
										modeSpinner.setSelection(0, true);
										mode = "0";
									} else {
										// Otherwise sd_mode is used directly as the spinner
										// position. A non-numeric value is caught, leaving the
										// spinner where it was, but mode is still saved below.
										try {
											int spinnerIndex = Integer
													.valueOf(mode);
											// The flag is raised only when the position will
											// change, because re-selecting the current position
											// fires no callback. A raised flag with no callback
											// would swallow the user's next pick.
											if (modeSpinner.getSelectedItemPosition() != spinnerIndex) {
												ignoreSelection = true;
											}
											modeSpinner.setSelection(
													spinnerIndex, true);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
									if (mode.equals("2")) {
										if (!wanIp.equals("-")
												&& !wanIp.equals("-1")) {
											addressText
													.setText("http://"
															+ wanIp);
										} else {
											addressText
													.setText("Network disconnected");
										}
									} else {
										addressLayout.setVisibility(View.GONE);
									}
									// These values are stored last, and the listener and
									// submitSettings() compare against them.
									savedMode = mode;
									savedRebootFlag = usbStatus;
								}
							});
						} else if (UiUtils.isProd6600Mode()) {
							// Copied into a final local so the inner runnable can read it.
							final String responseBodyFinal = responseBody;
							UiUtils.runOnUiThread3(getContext(), new Runnable() {
								@Override
								public void run() {
									String sdSt = UiUtils.extractXmlTagValue(
											responseBodyFinal, "sd_st");
									String usbSt = UiUtils.extractXmlTagValue(
											responseBodyFinal, "usb_st");
									String sdExist = UiUtils.extractXmlTagValue(
											responseBodyFinal, "sd_exist");
									macAddress = UiUtils.extractXmlTagValue(
											responseBodyFinal, "mac");
									// Local Storage is selected only when the list has three
									// entries. modeValue becomes "0" either way.
									if (sdSt.equals("2")) {
										// The listener exists only in LTE mode, and this branch
										// runs only when LTE mode is off, so these setSelection
										// calls need no ignoreSelection handling.
										if (modeAdapter.textCount() > 2) {
											modeSpinner.setSelection(0, true);
										}
										modeValue = "0";
									} else {
										boolean isOtherMode = true;
										String enable = UiUtils
												.extractXmlTagValue(
														responseBodyFinal,
														"pf_enable");
										// When pf_enable is anything but "0", the forward list
										// decides whether Internet Storage is active.
										if (!enable.equals("0")) {
											// Internet storage is set when both forward entries point at this device
											TitleContextHolder pfEntryHolder = new TitleContextHolder();
											// parseList reads the response through the holder's
											// title field, so the whole body is placed there.
											pfEntryHolder.title = responseBodyFinal;
											ArrayList<PortFowardList.PortForwardEntry> pfEntryList = new ArrayList<PortFowardList.PortForwardEntry>();
											PortFowardList.PortForwardEntry.parseList(
													pfEntryHolder, pfEntryList);
											// Mode "2" is recognised only when the first two
											// forward entries both carry this device's MAC and the
											// exact local and WAN ports compared here. With fewer
											// than two entries the mode is not matched.
											boolean mode1Valid = false;
											PortFowardList.PortForwardEntry entry1 = pfEntryList
													.size() > 1 ? pfEntryList.get(0) : null;
											if (entry1 != null && entry1.macAddress
													.equals(macAddress)
													&& entry1.localPort
															.equals("80")
													&& entry1.wanPort
															.equals("80")) {
												mode1Valid = true;
											}
											PortFowardList.PortForwardEntry entry2 = pfEntryList
													.size() > 1 ? pfEntryList.get(1) : null;
											boolean mode2Valid = false;
											if (mode1Valid
													&& entry2.macAddress
															.equals(macAddress)
													&& entry2.localPort
															.equals("61726")
													&& entry2.wanPort
															.equals("61726")) {
												mode2Valid = true;
											}
											// Internet Storage sits at index 2 in the three-entry
											// list and at index 1 in the two-entry list.
											if (mode2Valid) {
												isOtherMode = false;
												if (modeAdapter.textCount() > 2) {
													modeSpinner.setSelection(2,
															true);
												} else {
													modeSpinner.setSelection(1,
															true);
												}
												modeValue = "2";
											}
										}
										// Anything not recognised as Internet Storage is shown as
										// WiFi Storage, at position 1 or 0 depending on the list
										// length.
										if (isOtherMode) {
											if (modeAdapter.textCount() > 2) {
												modeSpinner.setSelection(1, true);
											} else {
												modeSpinner.setSelection(0, true);
											}
											modeValue = "1";
										}
									}
									String username = UiUtils
											.extractXmlTagValue(
													responseBodyFinal,
													"rlogin_username");
									String password = UiUtils
											.extractXmlTagValue(
													responseBodyFinal,
													"rlogin_pwd");
									usernameInput.setText(username);
									passwordInput.setText(password);
									// Here only "-" counts as disconnected. Any other wan_ip is
									// shown as an http address.
									if (modeValue.equals("2")) {
										String wanIp = UiUtils
												.extractXmlTagValue(
														responseBodyFinal,
														"wan_ip");
										if (!wanIp.equals("-")) {
											addressText.setText("http://"
													+ wanIp);
										} else {
											addressText
													.setText("Network disconnected");
										}
									} else {
										addressLayout.setVisibility(View.GONE);
									}
								}
							});
						}
					}

					// A login page in the response broadcasts auth-lost. Any other invalid body
					// broadcasts a data failure.
					if (!dataValid) {
						if(UiUtils.isLoginPage(responseBody)){
							Intent intent = new Intent();
							intent.setAction("com.sydalia.webserver.auth.lost");
							getContext().sendBroadcast(intent);
						}else {
							Intent intent = new Intent();
							intent.setAction("com.sydalia.fail.get.data");
							getContext().sendBroadcast(intent);
						}
					} else {
						// The loader is stopped 500 ms after the UI updates are posted. A non-200
						// status is handled by the catch below.
						Thread.sleep(500);
						((Activity) getContext()).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								DialogHelper.stopLoader();
							}
						});
					}
				} else {
					// A non-200 status is thrown so that it takes the same failure path as I/O
					// errors in the catch below.
					throw new Exception("Unexpected status "
							+ response.getStatusLine().getStatusCode());
				}
			}catch(Exception e){
				// On any failure the loader is stopped, a toast is shown and a data-failure
				// broadcast is sent, all on the UI thread.
				e.printStackTrace();
				((Activity) getContext()).runOnUiThread(new Runnable() {

					@Override
					public void run() {
						DialogHelper.stopLoader();
						Toast.makeText(getContext(), R.string.getting_data_failed, 
								Toast.LENGTH_SHORT).show();
						Intent intent = new Intent();
						intent.setAction("com.sydalia.fail.get.data");
						
						getContext().sendBroadcast(intent);
					}
				});
			}
		}
		};
		// The fetch starts as soon as the view is built, and the form stays under the loader until
		// it finishes.
		Thread th = new Thread(refreshRunnable);
		th.start();
	}
	@Override
	public void setActionBar(ActionBar toolbar) {
		toolbar.setTitle("Storage Settings");
	}
	/**
	 * Applies the shared colour, size and left gravity. Only EditText fields are made single-line.
	 */
	private void styleText(TextView tv) {
		tv.setTextColor(Color.BLACK);
		tv.setTextSize(textSize);
		tv.setGravity(Gravity.LEFT);
		if(tv instanceof EditText) {
			tv.setSingleLine();
		}
	}
	
	/**
	 * Left empty, so a reload request does not re-fetch data.
	 */
	@Override
	public void refresh() {
	}
public void apply() {
	// Length is counted in UTF-8 bytes, not characters. Example: "abcd" is 4 bytes and rejected,
	// while "ab€" is 5 bytes and accepted.
	if (UiUtils.getUtf8ByteLength(usernameInput.getText().toString()) < 5) {
		Toast.makeText(getContext(),
				"Storage username too short", 
				Toast.LENGTH_SHORT).show();
	} else if (UiUtils.getUtf8ByteLength(
			passwordInput.getText().toString()) < 5) {
		Toast.makeText(getContext(),
				"Storage password too short", 
				Toast.LENGTH_SHORT).show();
	} else if (UiUtils.isProd6600Mode()) {
		// In isProd6600Mode only the two-entry list is handled. With three entries no request is
		// sent.
		if (modeAdapter.textCount() == 2) {
			// A warning appears when switching from a device-reported Internet Storage (modeValue
			// "2") to WiFi at position 0.
			if(modeSpinner.getSelectedItemPosition() == 0 
					&& modeValue.equals("2")) {
				new AlertDialog.Builder(getContext()).setMessage(
						"After the operation," 
								+" You need to power off"
								+"&power on the device manually to take effect."
								+"Are you sure to continue?")
						.setPositiveButton(R.string.confirm,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {

										// The settings are submitted only after the user confirms.
										submitSettings();
									}
								})
						.setNegativeButton(R.string.cancel,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {

									}
								}).create().show();
			} else {
				submitSettings();
			}
		}
	} else if (UiUtils.isLteMode()) {
		// LTE mode submits straight away, because any reboot prompt was already shown by the
		// spinner listener.
		submitSettings();
	}
}
public void submitSettings() {
	getContext().getString(R.string.please_wait);
	DialogHelper.startLoaderCancelled(getContext());
	new Thread(new Runnable() {
	@Override
	public void run() {
		boolean success = false;
		String actionUrl = null;
		if (UiUtils.isLteMode()) {
			// The path is joined with exactly one slash.
			if (MainActivity.getServerUrl().endsWith("/")) {
				actionUrl = MainActivity.getServerUrl()
						+ "wxml/set_sd.xml";
			} else {
				actionUrl = MainActivity.getServerUrl()
						+ "/wxml/set_sd.xml";
			}
		} else if (UiUtils.isProd6600Mode()) {
			// As in the LTE branch, exactly one slash joins the server URL and the path.
			if (MainActivity.getServerUrl().endsWith("/")) {
				actionUrl = MainActivity.getServerUrl() + "set_sd.xml";
			} else {
				actionUrl = MainActivity.getServerUrl() + "/set_sd.xml";
			}
		}
		// Collects the form body. The credentials always go first, and mode-specific parameters
		// are appended after them.
		StringBuffer paramBuffer = new StringBuffer();
		HttpUtil.appendParam(
				paramBuffer, 
				"r_user", 
				UiUtils.escapeUrlParam(
						usernameInput.getText().toString()));
		HttpUtil.appendUrlParam(
				paramBuffer, 
				"r_pwd", 
				UiUtils.escapeUrlParam(
						passwordInput.getText().toString()));
		int itemSelected = modeSpinner.getSelectedItemPosition();
		if(UiUtils.isLteMode()) {
			// An unparsable savedMode becomes -1, so any selection then counts as a change.
			int selectedInt = -1;
			try {
				selectedInt = Integer.valueOf(savedMode);
			} catch(Exception e) {
				selectedInt = -1;
			}
			// mode and reboot=0 are appended only when the selection differs from the saved mode.
			// Otherwise only the credentials are sent. Example: saved "1" with position 2 selected
			// appends mode 2 and reboot 0.
			if (itemSelected != selectedInt) {
				if (itemSelected == 0) {
					HttpUtil.appendUrlParam(paramBuffer, 
							"mode", "0");
					HttpUtil.appendUrlParam(paramBuffer, 
							"reboot", "0");
				} else {
					if (itemSelected == 1) {
						HttpUtil.appendUrlParam(paramBuffer, 
								"mode", "1");
					} else if (itemSelected == 2) {
						HttpUtil.appendUrlParam(paramBuffer, 
								"mode", "2");
					}
					HttpUtil.appendUrlParam(paramBuffer, 
							"reboot", "0");
				}
			}
		} else if (UiUtils.isProd6600Mode()) {
			if (modeAdapter.textCount() == 2) {
				itemSelected = modeSpinner.getSelectedItemPosition();
				// WiFi clears forward slots 5 and 6. Internet fills them with this device's MAC
				// and the same ports the load path checks, so a saved Internet setting reads back
				// as Internet Storage.
				if (itemSelected == 0) {
					paramBuffer
							.append("&mount=1"
									+ "&name5=&um5=0&rm5=0&mac5="
									+ "&name6=&um6=0&rm6=0&mac6=");
				} else if (itemSelected == 1) {

					paramBuffer.append("&mount=1&enable=1" + 
					"&name5=storage&um5=80&rm5=80&mac5="
							+ macAddress + 
							"&name6=upload&um6=61726&rm6=61726&mac6="
							+ macAddress);
				}
			}
		}
		// HttpUtil reports success with statusCode 0. For any other code, success stays false and
		// the failure toast below is shown.
		HttpUtil.HttpResult postResp = HttpUtil.httpPost(actionUrl, paramBuffer.toString());
		if (postResp.statusCode == 0) {
			String postRespBody = postResp.body;
			// A login page ends the request with an auth-lost toast and broadcast, and skips the
			// result toast below.
			if (UiUtils.isLoginPage(postRespBody)) {
				((Activity) getContext()).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getContext(), 
							R.string.auth_lost, Toast.LENGTH_SHORT).show();
						DialogHelper.stopLoader();
					}
				});
				Intent intent = new Intent();
				intent.setAction("com.sydalia.webserver.auth.lost");
				getContext().sendBroadcast(intent);
				return;
			} else {
				// A response without a ruser tag is treated as a data failure and ends the request
				// here.
				if (UiUtils.extractXmlTagValue(postRespBody, "ruser") == null) {
					HttpUtil.showGetDataFailure(getContext());
					return;
				}
				// Success needs both the username and the password to be acknowledged with 1.
				if (postRespBody.indexOf("<ruser>1</ruser") != -1
						&& postRespBody.indexOf("<rpwd>1</rpwd>") != -1) {
					success = true;
				}
				// When a mode parameter was sent in LTE mode, the reply must also confirm the mode
				// with 1.
				if (UiUtils.isLteMode()
						&& paramBuffer.toString().indexOf("mode") != -1
						&& !(postRespBody.indexOf("<mode>1</mode>") != -1)) {
					success = false;
				}
				if (UiUtils.isLteMode()) {
					if (success) {
						// Send the same settings again, this time asking for a reboot
						if (itemSelected == 0
								|| savedMode.equals("0")) {
							HttpUtil.httpPost(
									actionUrl,
									paramBuffer.toString().replace(
											"reboot=0", "reboot=1"));
						}
					}
				}
			}
		}
		// Copied into a final local for the UI runnable.
		final boolean succeeded = success;
		((Activity) getContext()).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// On success the hosting activity is closed. On failure the form stays open so the
				// user can retry.
				if (succeeded) {
					Toast.makeText(getContext(), 
							R.string.operation_succeeds,
							Toast.LENGTH_SHORT).show();
					((Activity) getContext()).finish();
				} else {
					Toast.makeText(getContext(), 
						R.string.operation_failed,
						Toast.LENGTH_SHORT).show();
				}
				DialogHelper.stopLoader();
			}
		});
	}
	}).start();
	}
	}
