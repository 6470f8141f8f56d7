/*
 * Shows a network settings page that reads the device's current connect mode, APN profiles, IP
 * mode and, outside 6600 mode, the DNS, UPnP, ping and WAN-admin options from an XML endpoint,
 * then lets the user edit them and post them back. The constructor builds every row into
 * contentLayout, then starts a background thread that fetches the settings, fills the fields, and
 * posts all view updates through runOnUiThread. saveSettings validates the form, sends the values
 * as a URL-encoded form on another thread, and judges success by tags found in the reply. Rows
 * that exist only outside 6600 mode leave their fields null, so later code checks those fields
 * before using them.
 */
package style2;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.pages.other.utils.ViewFactory;
import com.sydalia.session.HttpUtil;
import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.DeviceConfig;
import com.sydalia.ui.DialogHelper;
import com.sydalia.ui.Main.Reloadable;
import com.sydalia.ui.MainActivity;
import com.sydalia.ui.TitleContextHolder;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.theme.Theme;
import com.zennora.set.ApnEntry;
import com.zennora.set.ProfileLayout;
import com.zennora.set.SpinnerTextAdapter;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class SettingNetworkLayout extends MTSCmnLayout_WithScroll implements
		Reloadable {

	/**
	 * Starts at 15 and is replaced in the constructor by the fitted size. It is used as the text
	 * size for labels, radios and spinner adapters.
	 */
	int textSize = 15;
	/**
	 * Holds the three profiles read from the server, indexed by APN spinner position (0, 1, 2).
	 */
	ApnEntry[] apnProfiles = new ApnEntry[3];
	String dns1;
	String dns2;
	RadioButton autoRadio;
	RadioButton manualRadio;
	/**
	 * Server dial_mode value, where 0 checks the Auto radio and anything else checks Manual.
	 */
	int dialMode;
	/**
	 * Index of the profile to preselect in the APN spinner. It falls back to 0 when the apn_active
	 * tag does not parse as an integer.
	 */
	int apnActive;
	/**
	 * Raw dns_mode text, where "0" means auto and any other non-null value means manual. It stays
	 * null when the tag is missing, and the UI update then skips the DNS rows.
	 */
	String dnsMode;

	/**
	 * Each of these three holds the raw tag text, where "0" selects Disable and any other non-null
	 * value selects Enable.
	 */
	String upnpMode;
	String pingMode;
	String wanAccessMode;

	Spinner ipModeSpinner;
	SpinnerTextAdapter ipModeAdapter;

	ProfileLayout profileLayout;
	RadioGroup connectModeGroup;
	LinearLayout contentLayout;

	RadioGroup dnsModeGroup;
	RadioButton dnsAutoRadio;
	RadioButton dnsManualRadio;
	LinearLayout primaryDnsLayout;
	EditText primaryDnsEdit;
	LinearLayout secondaryDnsLayout;
	EditText secondaryDnsEdit;

	RadioGroup upnpGroup;
	RadioButton upnpDisableRadio;
	RadioButton upnpEnableRadio;

	RadioGroup pingGroup;
	RadioButton pingDisableRadio;
	RadioButton pingEnableRadio;

	RadioGroup wanAccessGroup;
	RadioButton wanAccessDisableRadio;
	RadioButton wanAccessEnableRadio;

	/**
	 * Static, so every new instance overwrites the width that all instances share.
	 */
	public static int labelWidth = 20;

	public SettingNetworkLayout(Context context) {
		super(context);

		// Fits the label text size against the widest sample row text, starting from 15 and a 25dp
		// allowance.
		textSize = com.sydalia.ui.common.DialogHelper.fitTextSizeToWidth(getContext(), textSize,
				UiUtils.dpToPx(getContext(), 25),
				"-Admin From Wan:---Disable---Enable---");

		Paint paint = new Paint();
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		paint.setTextSize(UiUtils.spToPx(getContext(), textSize));
		// Measures the longest label in bold at the fitted size and rounds to the nearest pixel.
		// For example, 123.6px plus 0.5 truncates to 124.
		labelWidth = (int) (paint.measureText("Admin From Wan:") + 0.5F);

		contentLayout = new LinearLayout(getContext());
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		int padding = UiUtils.dpToPx(getContext(), 10);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		contentLayout.setPadding(padding, 0, padding, padding);
		contentLayout.setLayoutParams(params);

		addView(contentLayout);
		UiUtils.applyMatchWidthWrapHeightParams(this);

		// The full page adds DNS, IP mode, UPnP, ping and WAN-admin rows. The 6600 branch adds
		// only connect mode, IP mode and profile, in that order.
		if (UiUtils.isProd6600Mode() == false) {
			addConnectModeRow();
			addProfileRow();

			ArrayList<Object> returnArray = null;
			LinearLayout textRadioLayout = null;
			TextView lable = null;

			// add dnsMode
			returnArray = com.sydalia.ui.common.DialogHelper.createTextRadioRow(getContext(),
					labelWidth, "DNS Mode", "Auto   ", "Manual", textSize);
			textRadioLayout = (LinearLayout) returnArray.get(0);
			lable = (TextView) returnArray.get(1);
			styleLabel(lable);
			dnsModeGroup = (RadioGroup) returnArray.get(2);
			dnsAutoRadio = (RadioButton) returnArray.get(3);
			dnsManualRadio = (RadioButton) returnArray.get(4);
			textRadioLayout.setPadding(0, UiUtils.dpToPx(getContext(), 10), 0,
					0);
			contentLayout.addView(textRadioLayout);

			// add primary dns row
			returnArray = com.sydalia.ui.common.DialogHelper.createTextEditRow(
					getContext(), labelWidth, "Primary DNS", textSize);
			primaryDnsLayout = (LinearLayout) returnArray.get(0);
			lable = (TextView) returnArray.get(1);
			styleLabel(lable);
			primaryDnsEdit = (EditText) returnArray.get(2);
			primaryDnsEdit.setHint("PRIMARY DNS");

			primaryDnsLayout.setPadding(0, UiUtils.dpToPx(getContext(), 10), 0,
					0);
			contentLayout.addView(primaryDnsLayout);
			// Hidden until manual DNS is chosen, either by the user through the listener below or
			// by the loaded dns_mode.
			primaryDnsLayout.setVisibility(View.GONE);

			// add secondary dns row
			returnArray = com.sydalia.ui.common.DialogHelper.createTextEditRow(
					getContext(), labelWidth, "Secondary DNS", textSize);
			secondaryDnsLayout = (LinearLayout) returnArray.get(0);
			lable = (TextView) returnArray.get(1);
			styleLabel(lable);
			secondaryDnsEdit = (EditText) returnArray.get(2);
			secondaryDnsEdit.setHint("SECONDARY DNS");

			secondaryDnsLayout.setPadding(0, UiUtils.dpToPx(getContext(), 10),
					0, 0);
			contentLayout.addView(secondaryDnsLayout);
			secondaryDnsLayout.setVisibility(View.GONE);

			// set change linster
			dnsModeGroup
					.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(RadioGroup group,
								int checkedId) {
							// The rows are keyed off the Auto button's state, not checkedId, so
							// any check change toggles both DNS edit rows together.
							if (dnsAutoRadio.isChecked()) {
								primaryDnsLayout.setVisibility(View.GONE);
								secondaryDnsLayout.setVisibility(View.GONE);
							} else {
								primaryDnsLayout.setVisibility(View.VISIBLE);
								secondaryDnsLayout.setVisibility(View.VISIBLE);
							}
						}
					});

			// Placed after the DNS rows here, while 6600 mode places the IP mode row before the
			// profile row.
			addIpModeRow();

			// add upnp
			returnArray = com.sydalia.ui.common.DialogHelper.createTextRadioRow(getContext(),
					labelWidth, "UPNP", "Disable", "Enable", textSize);
			textRadioLayout = (LinearLayout) returnArray.get(0);
			lable = (TextView) returnArray.get(1);
			styleLabel(lable);
			upnpGroup = (RadioGroup) returnArray.get(2);
			upnpDisableRadio = (RadioButton) returnArray.get(3);
			upnpEnableRadio = (RadioButton) returnArray.get(4);
			textRadioLayout.setPadding(0, UiUtils.dpToPx(getContext(), 10), 0,
					0);
			contentLayout.addView(textRadioLayout);

			// add Ping From Wan
			returnArray = com.sydalia.ui.common.DialogHelper.createTextRadioRow(getContext(),
					labelWidth, "Ping From Wan", "Disable", "Enable", textSize);
			textRadioLayout = (LinearLayout) returnArray.get(0);
			lable = (TextView) returnArray.get(1);
			styleLabel(lable);
			pingGroup = (RadioGroup) returnArray.get(2);
			pingDisableRadio = (RadioButton) returnArray.get(3);
			pingEnableRadio = (RadioButton) returnArray.get(4);
			textRadioLayout.setPadding(0, UiUtils.dpToPx(getContext(), 10), 0,
					0);
			contentLayout.addView(textRadioLayout);

			// add Admin From Wan
			returnArray = com.sydalia.ui.common.DialogHelper.createTextRadioRow(getContext(),
					labelWidth, "Admin From Wan", "Disable", "Enable", textSize);
			textRadioLayout = (LinearLayout) returnArray.get(0);
			lable = (TextView) returnArray.get(1);
			styleLabel(lable);
			wanAccessGroup = (RadioGroup) returnArray.get(2);
			wanAccessDisableRadio = (RadioButton) returnArray.get(3);
			wanAccessEnableRadio = (RadioButton) returnArray.get(4);
			textRadioLayout.setPadding(0, UiUtils.dpToPx(getContext(), 10), 0,
					0);
			contentLayout.addView(textRadioLayout);
		} else { // is 6600
			addConnectModeRow();
			addIpModeRow();
			addProfileRow();
		}

		LinearLayout buttonLayout = new LinearLayout(getContext());
		UiUtils.applyMatchWidthWrapHeightParams(buttonLayout);

		TextView saveBtn = Theme.createButton(getContext());
		saveBtn.setText(DeviceConfig.getString2(getContext(), R.string.apply));
		UiUtils.applyWrapParams(saveBtn);

		buttonLayout.setGravity(Gravity.RIGHT);
		buttonLayout.addView(saveBtn);
		buttonLayout.setPadding(0, UiUtils.dpToPx(getContext(), 10), 0, 0);
		contentLayout.addView(buttonLayout);

		saveBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				saveSettings();
			}
		});

		DialogHelper.stopLoader();
		getContext().getString(R.string.please_wait);
		// Shows a cancellable loader that stays up until the fetch thread stops it on success or
		// on failure.
		DialogHelper.startLoaderCancelled(getContext());

		// Fetches settings off the UI thread. Every view change below is posted back with
		// runOnUiThread, which needs the context to be an Activity.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String getSettingUrl = null;
					// 6600 mode is checked first, so it wins if both modes report true.
					if (UiUtils.isProd6600Mode()) {
						getSettingUrl = MainActivity.getServerUrl()
								+ "mark_set_net.xml";
					} else if (UiUtils.isLteMode()) {
						getSettingUrl = MainActivity.getServerUrl()
								+ "mark_set_net.w.xml";
					}
					HttpGet getServer = UiUtils.createHttpGet(getSettingUrl);
					HttpClient httpClient = UiUtils.createHttpClient();
					HttpResponse response = httpClient.execute(getServer);

					// Any status other than 200 is thrown at the end of this branch so it takes
					// the same failure path as network errors.
					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						String dataOriStr = EntityUtils.toString(response
								.getEntity());

						// All tag lookups below read from this one holder wrapping the raw
						// response text.
						TitleContextHolder titleContext = new TitleContextHolder();
						titleContext.title = dataOriStr;

						String dialModeStr = UiUtils.extractBetweenTags(
								titleContext, "<dial_mode>", "</dial_mode>");

						// A missing dial_mode tag means the reply is not settings data, so it is
						// treated as a login page or a fetch failure.
						if (dialModeStr != null) {

							try {
								dialMode = Integer.valueOf(dialModeStr);
							} catch (Exception e) {
								apnActive = 0;
							}

							String ipModeStr = UiUtils.extractBetweenTags(
									titleContext, "<ip_mode>", "</ip_mode>");

							String apnActiveStr = UiUtils.extractBetweenTags(titleContext, "<apn_active>",
									"</apn_active>");
							try {
								apnActive = Integer.valueOf(apnActiveStr);
							} catch (Exception e) {
								apnActive = 0;
							}

							// The same apn tag pair is read three times against the shared holder,
							// filling profiles 0, 1 and 2 in order.
							String apnStringArray[] = new String[3];
							String tempStr;
							tempStr = UiUtils.extractBetweenTags(titleContext, "<apn>", "</apn>");
							apnStringArray[0] = tempStr;
							apnProfiles[0] = parseApnEntry(apnStringArray[0]);

							tempStr = UiUtils.extractBetweenTags(titleContext, "<apn>", "</apn>");
							apnStringArray[1] = tempStr;
							apnProfiles[1] = parseApnEntry(apnStringArray[1]);
							// A name of "-" is replaced with a numbered label so the spinner never
							// shows a bare dash for profiles 1 and 2.
							if (apnProfiles[1].name.equals("-")) {
								apnProfiles[1].name = "APN 1";
							}

							tempStr = UiUtils.extractBetweenTags(titleContext, "<apn>", "</apn>");
							apnStringArray[2] = tempStr;
							apnProfiles[2] = parseApnEntry(apnStringArray[2]);
							if (apnProfiles[2].name.equals("-")) {
								apnProfiles[2].name = "APN 2";
							}

							dnsMode = UiUtils.extractBetweenTags(titleContext, "<dns_mode>", "</dns_mode>");
							dns1 = UiUtils.extractBetweenTags(titleContext, "<dns1>", "</dns1>");
							dns2 = UiUtils.extractBetweenTags(titleContext, "<dns2>", "</dns2>");
							// Missing DNS tags become empty strings first, so the equals checks
							// after this cannot hit null.
							if (dns1 == null) {
								dns1 = "";
							}
							if (dns2 == null) {
								dns2 = "";
							}
							// "0" and "-" both mean no address. They are shown as an empty field
							// rather than as literal text.
							if (dns1.equals("0") || dns1.equals("-")) {
								dns1 = "";
							}
							if (dns2.equals("0") || dns2.equals("-")) {
								dns2 = "";
							}

							upnpMode = UiUtils.extractBetweenTags(titleContext, "<upnp>", "</upnp>");
							pingMode = UiUtils.extractBetweenTags(titleContext, "<ping>", "</ping>");
							wanAccessMode = UiUtils.extractBetweenTags(titleContext, "<wan_access>", "</wan_access>");
							// Copied into a final local so the UI runnable can read it.
							final String finalipModeStr = ipModeStr;

							((Activity) getContext()).runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// The adapter and listener are installed only while apnHolder
									// is still null, so a repeated load would not rebuild the
									// spinner.
									if (profileLayout.apnHolder == null) {
										ArrayList<String> apnArray = new ArrayList<String>();
										apnArray.add(apnProfiles[0].name);
										apnArray.add(apnProfiles[1].name);
										apnArray.add(apnProfiles[2].name);

										profileLayout.apnHolder = new SpinnerTextAdapter(
												apnArray, textSize,
												getContext());
										profileLayout.apnSpinner
												.setAdapter(profileLayout.apnHolder);
										profileLayout.apnSpinner
												.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

													@Override
													public void onItemSelected(
															AdapterView<?> parent,
															View view,
															int position,
															long id) {
														// Profile 0 is shown read-only. Selecting profile 1
														// or 2 re-enables editing.
														if (position == 0) {
															profileLayout
																	.setFieldsEnabled(false);
														} else {
															profileLayout
																	.setFieldsEnabled(true);
														}

														// Copies the selected profile into the form fields.
														// The extra field shows the profile's number.
														final ApnEntry apn = apnProfiles[position];
														profileLayout.profileNameField
																.setText(apn.name);
														profileLayout.usernameField
																.setText(apn.user);
														profileLayout.passwordField
																.setText(apn.password);
														profileLayout.apnField
																.setText(apn.apn);
														profileLayout.extraField
																.setText(apn.number);
													}

													@Override
													public void onNothingSelected(
															AdapterView<?> parent) {
													}
												});

										// Selecting with animation true also fires onItemSelected,
										// which fills the form for the active profile.
										profileLayout.apnSpinner.setSelection(
												apnActive, true);
									}

									// The connect mode radios exist in both layouts, so no null
									// check is needed here.
									if (dialMode == 0) // auto
									{
										autoRadio.setChecked(true);
									} else {
										manualRadio.setChecked(true);
									}

									// The null checks skip the DNS, UPnP, ping and WAN-admin rows
									// in 6600 mode, where those views were never created.
									if (dnsMode != null
											&& primaryDnsLayout != null) {
										if (dnsMode.equals("0")) // auto
										{
											dnsAutoRadio.setChecked(true);
											primaryDnsLayout
													.setVisibility(View.GONE);
											secondaryDnsLayout
													.setVisibility(View.GONE);
										} else {
											dnsManualRadio.setChecked(true);
											primaryDnsEdit.setText(dns1);
											secondaryDnsEdit.setText(dns2);
											primaryDnsLayout
													.setVisibility(View.VISIBLE);
											secondaryDnsLayout
													.setVisibility(View.VISIBLE);
										}
									}

									if (upnpMode != null
											&& upnpDisableRadio != null) {
										if (upnpMode.equals("0")) // disable
										{
											upnpDisableRadio.setChecked(true);
										} else {
											upnpEnableRadio.setChecked(true);
										}
									}
									if (pingMode != null
											&& pingDisableRadio != null) {
										if (pingMode.equals("0")) // disable
										{
											pingDisableRadio.setChecked(true);
										} else {
											pingEnableRadio.setChecked(true);
										}
									}
									if (wanAccessMode != null
											&& wanAccessDisableRadio != null) {
										if (wanAccessMode.equals("0")) // disable
										{
											wanAccessDisableRadio
													.setChecked(true);
										} else {
											wanAccessEnableRadio
													.setChecked(true);
										}
									}

									// Maps the server's ip_mode value to a spinner position: "2"
									// selects 0 (IPv4/IPv6), "0" selects 1 (IPv4), and "1" selects
									// 2 (IPv6). Any other value leaves the selection unchanged.
									if ("2".equals(finalipModeStr)) {
										ipModeSpinner.setSelection(0, true);
									} else if ("0".equals(finalipModeStr)) {
										ipModeSpinner.setSelection(1, true);
									} else if ("1".equals(finalipModeStr)) {
										ipModeSpinner.setSelection(2, true);
									}
								}
							});

							// Waits half a second after posting the UI update before stopping the
							// loader.
							Thread.sleep(500);
							((Activity) getContext())
									.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											DialogHelper.stopLoader();
										}
									});
						} else {
							// A login page in place of data means the session has ended, and an
							// auth-lost broadcast is sent. Any other unexpected body sends the
							// fetch-failure broadcast.
							if (UiUtils.isLoginPage(dataOriStr) == true) {
								Intent intent = new Intent();
								intent.setAction("com.sydalia.webserver.auth.lost");
								getContext().sendBroadcast(intent);
							} else {
								Intent intent = new Intent();
								intent.setAction("com.sydalia.fail.get.data");
								getContext().sendBroadcast(intent);
							}
						}
					} else {
						throw new Exception("HTTP status " + response.getStatusLine().getStatusCode());
					}
				} catch (Exception e) {
					// Network, parse and status errors all end here. The loader is stopped, a
					// failure toast is shown, and the fetch-failure broadcast is sent.
					e.printStackTrace();
					((Activity) getContext()).runOnUiThread(new Runnable() {

						@Override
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
		// end get current settings
	}

	/**
	 * Does nothing, because the settings are loaded only once, by the constructor's fetch thread.
	 */
	@Override
	public final void refresh() {
	}

	@Override
	public final void setActionBar(ActionBar actionBar) {
		actionBar.setTitle("Network Settings");
	}

	/**
	 * Builds one profile from an apn fragment. The apn and number fields are set only when apn_apn
	 * is present, and number only when its tag is also found. Any "-" placeholder is cleared to an
	 * empty string.
	 */
	private static ApnEntry parseApnEntry(String apnString) {
		ApnEntry entry = new ApnEntry();
		String xml = apnString;

		entry.name = UiUtils.extractXmlValue(xml, "<apn_name>", "</apn_name>");
		entry.password = UiUtils.extractXmlValue(xml, "<pwd>", "</pwd>");
		entry.user = UiUtils.extractXmlValue(xml, "<user>", "</user>");

		String apn_apn = UiUtils.extractXmlValue(xml, "<apn_apn>", "</apn_apn>");
		if (apn_apn != null) {
			entry.apn = apn_apn;
			String numberVal = UiUtils.extractXmlValue(xml, "<number>",
					"</number>");
			if (numberVal != null) {
				entry.number = numberVal;
			}
		}

		// Calls equals on user, password, apn and number, so each must be non-null here. A null
		// throws a NullPointerException, which the fetch thread's catch turns into the failure
		// toast.
		if (entry.user.equals("-"))
			entry.user = "";
		if (entry.password.equals("-"))
			entry.password = "";
		if (entry.apn.equals("-"))
			entry.apn = "";
		if (entry.number.equals("-"))
			entry.number = "";

		return entry;
	}

	/**
	 * Gives every row label the same black, left-aligned text at the fitted size.
	 */
	private void styleLabel(TextView label) {
		label.setTextColor(Color.BLACK);
		label.setTextSize(textSize);
		label.setGravity(Gravity.LEFT);
	}

	/**
	 * Creates the Auto/Manual radio pair, which is stored in fields that the loader and
	 * saveSettings read. The label gets the shared labelWidth, so its radios line up with the
	 * other rows.
	 */
	private void addConnectModeRow() {
		LinearLayout connectModeLayout = new LinearLayout(getContext());
		TextView connectModeLabel = new TextView(getContext());
		connectModeLabel.setFocusableInTouchMode(true);
		connectModeLabel.setText("Connect Mode");

		connectModeGroup = new RadioGroup(getContext());
		autoRadio = new RadioButton(getContext());
		autoRadio.setText("Auto");
		manualRadio = new RadioButton(getContext());
		manualRadio.setText("Manual");

		RadioGroup g = this.connectModeGroup;
		RadioButton a = this.autoRadio;
		RadioButton m = this.manualRadio;

		connectModeLayout.setGravity(Gravity.CENTER_VERTICAL);
		UiUtils.applyMatchWidthWrapHeightParams(connectModeLayout);
		styleLabel(connectModeLabel);
		UiUtils.applyFixedWidthParams(connectModeLabel, labelWidth);
		connectModeLayout.addView(connectModeLabel);

		styleLabel(connectModeLabel);

		g.setOrientation(LinearLayout.HORIZONTAL);
		a.setTextSize(textSize);
		g.addView(a);
		m.setTextSize(textSize);
		g.addView(m);

		connectModeLayout.addView(g);
		connectModeLayout.setPadding(0, UiUtils.dpToPx(getContext(), 10), 0, 0);

		contentLayout.addView(connectModeLayout);
		int human = UiUtils.dpToPx(getContext(), 10);
		// In LTE mode, 10dp is added below the row on top of its existing bottom padding.
		if (UiUtils.isLteMode()) {
			connectModeLayout.setPadding(connectModeLayout.getPaddingLeft(),
					connectModeLayout.getPaddingTop(),
					connectModeLayout.getPaddingRight(),
					human + connectModeLayout.getPaddingBottom());
		}
	}

	/**
	 * Creates the profile editor and adds the Number input to it.
	 */
	private void addProfileRow() {
		profileLayout = new ProfileLayout(getContext(), textSize);
		// the profile's number, which this page shows under the profile
		profileLayout.extraField = ViewFactory.addInputField(profileLayout, "Number", 32, false);
		UiUtils.applyMatchWidthWrapHeightParams(profileLayout);
		contentLayout.addView(profileLayout);
	}

	/**
	 * Creates the IP mode spinner whose three positions the load and save code map to and from
	 * server values.
	 */
	private void addIpModeRow() {
		ArrayList<Object> returnArray;
		returnArray = com.sydalia.ui.common.DialogHelper.createTextSpinnerRow(getContext(),
				labelWidth, "IPv4/IPv6", textSize);

		LinearLayout ipModeLayout = (LinearLayout) returnArray.get(0);
		TextView ipModeLable = (TextView) returnArray.get(1);
		styleLabel(ipModeLable);
		ipModeSpinner = (Spinner) returnArray.get(2);
		// Order matters here, because positions 0, 1 and 2 are the indexes that the load and save
		// mappings rely on.
		final ArrayList<String> ipModeArrayList = new ArrayList<String>();
		ipModeArrayList.add("IPv4/IPv6");
		ipModeArrayList.add("IPv4");
		ipModeArrayList.add("IPv6");

		ipModeAdapter = new SpinnerTextAdapter(ipModeArrayList, textSize,
				getContext());
		ipModeSpinner.setAdapter(ipModeAdapter);

		int human = UiUtils.dpToPx(getContext(), 10);

		// In 6600 mode this row sits between connect mode and the profile, so it gets 10dp above
		// and 20dp below. Elsewhere it gets 10dp above only.
		if (UiUtils.isProd6600Mode() == true) {
			ipModeLayout.setPadding(0, human, 0,
					UiUtils.dpToPx(getContext(), 20));
		} else {
			ipModeLayout.setPadding(0, UiUtils.dpToPx(getContext(), 10), 0, 0);
		}
		contentLayout.addView(ipModeLayout);
	}

	/**
	 * Checks the form on the UI thread, then posts it on a background thread and reports the
	 * result with a toast. On success it also finishes the Activity.
	 */
	public final void saveSettings() {
		// A UTF-8 byte length of zero, meaning an empty profile name, stops the save.
		if (UiUtils.getUtf8ByteLength(profileLayout.profileNameField.getText()
				.toString()) <= 0) {
			Toast.makeText(getContext(), "APN name too short", Toast.LENGTH_SHORT)
					.show();
			return;
		}

		// the DNS rows only exist outside 6600 mode
		if (this.dnsManualRadio != null && this.dnsManualRadio.isChecked() == true) {
			String primaryDnsStr = primaryDnsEdit.getText().toString();
			String secondaryDnsStr = secondaryDnsEdit.getText().toString();

			// Both DNS fields must pass the IP check, so one valid address with the other blank is
			// rejected.
			if (UiUtils.isValidIpAddress(primaryDnsStr) == false
					|| UiUtils.isValidIpAddress(secondaryDnsStr) == false) {
				Toast.makeText(getContext(),
						"Please Input Valid DNS Address",
						Toast.LENGTH_SHORT).show();
				return;
			}
		}

		getContext().getString(R.string.please_wait);
		DialogHelper.startLoaderCancelled(getContext());
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean isSucceed = false;
				try {
					HttpPost loginServer = null;
					// LTE mode is checked first here, the reverse of the load order, and posts to
					// a different path than 6600 mode.
					if (UiUtils.isLteMode()) {
						loginServer = UiUtils.createHttpPost(MainActivity.getServerUrl()
								+ "/wxml/set_net.xml");
					} else if (UiUtils.isProd6600Mode()) {
						loginServer = UiUtils.createHttpPost(MainActivity.getServerUrl()
								+ "set_net.xml");
					}

					List<NameValuePair> params = new ArrayList<NameValuePair>();
					String dialModeValue;
					// Sends "0" for Auto and "1" for Manual, matching the dial_mode values the
					// loader reads.
					if (autoRadio.isChecked() == true) {
						dialModeValue = "0";
					} else {
						dialModeValue = "1";
					}
					params.add(new BasicNameValuePair("dial_mode", dialModeValue));

					// Sends the spinner position (0 to 2), the same index the loader used to
					// preselect apn_active.
					String apnIndexValue = String.valueOf(profileLayout.apnSpinner.getSelectedItemPosition());
					params.add(new BasicNameValuePair("apn_index", apnIndexValue));
					params.add(new BasicNameValuePair("apn_name", UiUtils.escapeUrlParam(profileLayout.profileNameField.getText().toString())));
					params.add(new BasicNameValuePair("user", UiUtils.escapeUrlParam(profileLayout.usernameField.getText().toString())));
					params.add(new BasicNameValuePair("pwd", UiUtils.escapeUrlParam(profileLayout.passwordField.getText().toString())));

					// The apn parameter is sent only in LTE mode.
					if (UiUtils.isLteMode()) {
						params.add(new BasicNameValuePair("apn", UiUtils.escapeUrlParam(profileLayout.apnField.getText().toString())));
					}

					// Reverses the load mapping. Position 1 sends "0" and position 2 sends "1",
					// while position 0 or none selected keeps the default "2".
					int ipModePos = ipModeSpinner.getSelectedItemPosition();
					String ipModeStr = "2";
					if (ipModePos == 1) {
						ipModeStr = "0";
					} else if (ipModePos == 2) {
						ipModeStr = "1";
					}
					params.add(new BasicNameValuePair("ip_mode", ipModeStr));

					// DNS, UPnP, ping and WAN-admin parameters are sent only when their views
					// exist, which is outside 6600 mode. The DNS addresses are added only in
					// manual mode.
					if (dnsManualRadio != null) {
						String dnsStr = "0";
						if (dnsManualRadio.isChecked() == true) {
							dnsStr = "1";
							params.add(new BasicNameValuePair("pri_dns",
									primaryDnsEdit.getText().toString()));
							params.add(new BasicNameValuePair("sec_dns",
									secondaryDnsEdit.getText().toString()));
						}
						params.add(new BasicNameValuePair("dns_mode", dnsStr));
					}

					if (upnpEnableRadio != null) {
						String upnpStr = "0";
						if (upnpEnableRadio.isChecked() == true) {
							upnpStr = "1";
						}
						params.add(new BasicNameValuePair("upnp", upnpStr));
					}

					if (pingEnableRadio != null) {
						String pingStr = "0";
						if (pingEnableRadio.isChecked() == true) {
							pingStr = "1";
						}
						params.add(new BasicNameValuePair("ping", pingStr));
					}

					if (wanAccessEnableRadio != null) {
						String wanAccessStr = "0";
						if (wanAccessEnableRadio.isChecked() == true) {
							wanAccessStr = "1";
						}
						params.add(new BasicNameValuePair("wan_access",
								wanAccessStr));
					}

					// Encodes the parameters as a UTF-8 form body.
					HttpEntity entity = new UrlEncodedFormEntity(params,
							HTTP.UTF_8);
					loginServer.setEntity(entity);

					HttpClient httpClient = UiUtils.createHttpClient();
					HttpResponse response = httpClient.execute(loginServer);

					// The reply must contain both exact substrings for the save to count as
					// successful.
					final String redirect = "<apn>1</apn>";
					final String disableAutoConnectStr = "<dial_mode>1</dial_mode>";

					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						String retSrc = EntityUtils.toString(response
								.getEntity(), "UTF-8");
						// For example, a 200 reply with dial_mode 1 but no apn tag of 1 is counted
						// as a failure.
						if ((retSrc.indexOf(redirect) != -1)
								&& (retSrc.indexOf(disableAutoConnectStr) != -1)) {
							isSucceed = true;
						} else {
							isSucceed = false;
						}
						// A failed 200 reply that is a login page, or that lacks a dial_mode tag,
						// returns early and skips the generic result block below.
						if (isSucceed == false) {
							if (UiUtils.isLoginPage(retSrc) == true) {
								((Activity) getContext())
										.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												Toast
														.makeText(
																getContext(),
																R.string.auth_lost,
																Toast.LENGTH_SHORT)
														.show();
												DialogHelper.stopLoader();
											}
										});
								Intent intent = new Intent();
								intent
										.setAction("com.sydalia.webserver.auth.lost");
								getContext().sendBroadcast(intent);
								return;
							} else if (UiUtils.extractXmlTagValue(
									retSrc, "dial_mode") == null) {
								// Reports the missing dial_mode through the shared failure helper
								// instead of the result toast.
								HttpUtil.showGetDataFailure(getContext());
								return;
							}
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				{
					final boolean succeeded = isSucceed;

					((Activity) getContext()).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// On success the hosting Activity is finished. On failure the page
							// stays open so the user can retry.
							if (succeeded == true) {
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
			}
		}).start();
	}
}
