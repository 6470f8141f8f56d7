/*
 * A settings form that reads the router's Wi-Fi name, security mode, Wi-Fi key, login password and
 * network mode, lets the user edit them, and writes them back over HTTP. The constructor builds
 * the rows and starts a worker thread that fetches the basic, network and Wi-Fi pages. The parsed
 * values go into the static RouterConfig fields and into this instance's fields, and
 * applyLoadedConfig then fills the widgets on the UI thread. On Apply, validateAndApply compares
 * the form with the saved snapshots, checks lengths and may ask about a restart. initViews then
 * posts the network settings and, only if that post succeeds, the Wi-Fi settings.
 */
package com.zennora.set;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.pages.other.utils.BaseDialog;
import com.pages.other.utils.DialogListener;
import com.pages.other.utils.MessageDialog;
import com.pages.other.utils.ViewFactory;
import com.pages.other.utils.ViewLayoutUtils;
import com.pages.other.utils.WdgLinearLayout;
import com.sydalia.session.HttpUtil;
import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.DialogHelper;
import com.sydalia.ui.DeviceConfig;
import com.sydalia.ui.Main.Reloadable;
import com.sydalia.ui.MainActivity;
import com.sydalia.ui.TitleContextHolder;
import com.sydalia.ui.UiUtils;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Rows go into scrollContent and the Apply button into bottomContainer, both inherited from
 * WdgLinearLayout; context is the inherited field that the string lookups use.
 */
public class SettingBasicSetting extends WdgLinearLayout implements Reloadable {
	/**
	 * Static, so every instance shares it, and each constructor call overwrites it; setTitleParams
	 * reads whatever value the most recent constructor left.
	 */
	public static int labelWidth = 20;
	/**
	 * Stays null until applyLoadedConfig builds the security choices, and that null check makes
	 * the build happen once only.
	 */
	SpinnerTextAdapter securityAdapter;
	EditText ssidEdit;
	Spinner securitySpinner;
	EditText wifiKeyEdit;
	View wifiKeyRow;
	EditText loginPasswordEdit;
	TextView ssidWarning;
	TextView wifiKeyWarning;
	TextView loginPasswordWarning;
	/**
	 * Network-mode spinner position as loaded (0, 1 or 2), compared with the current selection to
	 * detect a change.
	 */
	int savedNetModeIndex;
	/**
	 * The DNS, UPnP, ping and WAN-access values come from the network page and are sent back
	 * unchanged by saveNetSettings, because this form has no widgets for them.
	 */
	String dnsMode;
	String primaryDns;
	String secondaryDns;
	String upnpEnabled;
	String pingEnabled;
	String wanAccess;
	/**
	 * Spinner position captured in validateAndApply and posted as net_mode.
	 */
	private int selectedNetMode;
	protected int activeApnIndex;
	protected int dialMode;
	protected int netModeIndex;
	private String ipMode;
	/**
	 * Raw dial_mode text from the network page; dialMode holds the same value parsed as an int.
	 */
	public static String connectMode;
	/**
	 * Starting size in sp; the constructor may shrink it so the longest sample label fits.
	 */
	int textSize = 15;
	/**
	 * The saved* fields are snapshots taken at load time. A snapshot that is still null never
	 * equals the field's text, so a failed load makes validateAndApply treat the form as changed.
	 */
	String savedWifiKey = null;
	/**
	 * Becomes true only when the user confirms the reset dialog; it picks restart=1 on the second
	 * Wi-Fi post and skips the logout.
	 */
	private boolean needRestart = false;
	int savedSecurityIndex = 0;
	Spinner netModeSpinner;
	private String savedLoginPassword = null;
	private String savedSsid = null;
	SpinnerTextAdapter netModeAdapter;
	/**
	 * Three APN slots filled in document order from the network page; saveNetSettings sends only
	 * the slot at activeApnIndex.
	 */
	ApnEntry[] apnEntries = new ApnEntry[3];
	/**
	 * Becomes 1 when the network mode is the only change; it then blocks the logout and keeps the
	 * activity open after a successful save.
	 */
	int netModeOnly = 0;

	public SettingBasicSetting(Context context) {
		super(context);
		// Fits the text size to the widest expected label, a "Login Password:" caption followed by
		// a sample value, within the 25 dp the helper is given.
		textSize = com.sydalia.ui.common.DialogHelper.fitTextSizeToWidth(
				getContext(), textSize, UiUtils.dpToPx(getContext(), 25), " Login Password:  Carrierco-M25X1H-XXXX "); // Calculate
		// label
		// width
		// (use
		// max-length example to compute)
		Paint textPaint = new Paint();
		// The label column width is the bold "Login Password:" caption measured at the fitted
		// size, plus 10 dp of padding. Adding 0.5f before the int cast rounds to the nearest pixel
		// instead of truncating.
		textPaint.setTypeface(Typeface.DEFAULT_BOLD);
		textPaint.setTextSize(UiUtils.spToPx(getContext(), textSize));
		labelWidth = (int) (textPaint.measureText("Login Password:")
				+ UiUtils.dpToPx(getContext(), 10) + 0.5f);
		UiUtils.dpToPx(getContext(), 10);
		setOrientation(LinearLayout.VERTICAL);
		// The rows appear in the order they are added: SSID, security, Wi-Fi key, login password,
		// network mode.
		ssidEdit = ViewFactory.addInputField(scrollContent,
				this.context.getString(R.string.quicksetting_wifissid),
				32 /* Max length */, false /* Do not hide text */);
		securitySpinner = ViewFactory.addSpinner(scrollContent,
				this.context.getString(R.string.quicksetting_securitymode));
		wifiKeyEdit = ViewFactory.addInputField(scrollContent,
				this.context.getString(R.string.quicksetting_wifikey),
				32 /* Max length */, true /* Hide text */);
		// Keeping the key field's parent row lets the whole row (label, field and warning) be
		// hidden when security is open.
		wifiKeyRow = (View) wifiKeyEdit.getParent();
		loginPasswordEdit = ViewFactory.addInputField(scrollContent,
				this.context.getString(R.string.quicksetting_loginpassword),
				32 /* Max length */, true /* Hide text */);
		netModeSpinner = ViewFactory.addSpinner(scrollContent,
				this.context.getString(R.string.networksetting_networkmode));
		// Each input row's third child is taken as its warning label; validateAndApply shows these
		// and fills in their text.
		ssidWarning = (TextView) ((ViewGroup) ssidEdit.getParent())
				.getChildAt(2);
		wifiKeyWarning = (TextView) ((ViewGroup) wifiKeyEdit.getParent())
				.getChildAt(2);
		loginPasswordWarning = (TextView) ((ViewGroup) loginPasswordEdit
				.getParent()).getChildAt(2);
		// Entry order fixes the meaning of each position: 0 auto, 1 4G, 2 3G. applyLoadedConfig
		// maps netModeIndex onto these positions, and the position is posted back as net_mode.
		ArrayList<String> netmodeentries = new ArrayList<String>();
		netmodeentries.add(getContext().getResources().getString(
				R.string.networksetting_connectmode_auto));
		netmodeentries.add(getContext().getResources().getString(
				R.string.networksetting_4gmode));
		netmodeentries.add(getContext().getResources().getString(
				R.string.networksetting_3gmode));

		netModeAdapter = new SpinnerTextAdapter(netmodeentries, textSize,
				getContext());
		netModeSpinner.setAdapter(netModeAdapter);
		netModeSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> adapterView,
							View view, int pos, long id) {
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}

				});

		// Apply only validates here; any network work starts later from initViews.
		Button applyButton = ViewFactory.addButton(bottomContainer, 0,
				this.context.getString(R.string.apply));
		applyButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				validateAndApply();
			}
		});

		// Tapping empty space in the scroll area hides the soft keyboard and takes focus off the
		// three text fields. The area is made focusable so it can take that focus.
		scrollContent.setFocusable(true);
		scrollContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ViewLayoutUtils.hideKeyboardAndClearFocus(scrollContent,
						ssidEdit, wifiKeyEdit, loginPasswordEdit);
			}
		});

		// Initialize displayed data
		getContext().getString(R.string.please_wait);
		// The loader shown here is stopped by the success path after parsing or by the catch block
		// below.
		DialogHelper.startLoaderCancelled(getContext());
		// Blocking HTTP calls run off the UI thread, and every widget update is posted back
		// through runOnUiThread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The basic page comes from the device IP, while the network page comes from
					// the server URL. Both requests are sent before either status is checked.
					HttpGet httpRequest = UiUtils
							.createHttpGet("http://"
									+ DeviceConfig.getIpAddress()
									+ "/mark_set_basic.w.xml");
					DefaultHttpClient httpClient = UiUtils.createHttpClient();
					HttpResponse httpResponse = httpClient.execute(httpRequest);
					// 若状态码为200 ok
					int code = httpResponse.getStatusLine().getStatusCode();
					HttpGet httpRequest1 = UiUtils.createHttpGet(MainActivity
							.getServerUrl() + "mark_set_net.w.xml");
					DefaultHttpClient httpClient1 = UiUtils.createHttpClient();
					HttpResponse httpResponse1 = httpClient1
							.execute(httpRequest1);
					int ret1 = httpResponse1.getStatusLine().getStatusCode();
					Log.v("ADDC", "ret1的值：" + ret1);
					// Only a 200 on the basic page lets parsing begin. Any other status is thrown
					// as an IOException so it reaches the shared failure handling in the catch
					// block.
					if (code == 200) {
						String strResult = EntityUtils.toString(httpResponse
								.getEntity());
						// A login page here broadcasts the auth-lost action. If the page also
						// lacks the expected tags, parseSuccess is false and the same broadcast is
						// sent again below.
						if (UiUtils.isLoginPage(strResult)) {
							// Error: Page displays login page
							Intent intent = new Intent();
							intent.setAction("com.sydalia.webserver.auth.lost");
							getContext().sendBroadcast(intent);
						}
						// The page counts as parsed only when all four opening tags are present;
						// one missing tag sends the whole load down the failure branch.
						boolean parseSuccess = strResult.indexOf("<ssid>") != -1
								&& strResult.indexOf("<sec_mode>") != -1
								&& strResult.indexOf("<wifikey>") != -1
								&& strResult.indexOf("<loginpwd>") != -1;
						if (parseSuccess) {
							RouterConfig.ssid = UiUtils.extractXmlValue(
									strResult, "<ssid>", "</ssid>");
							String sec_mode = UiUtils.extractXmlValue(
									strResult, "<sec_mode>", "</sec_mode>");
							// sec_mode is read by character position, with index 0 giving
							// encryption and index 2 giving authMode. For a value such as "3,2",
							// encryption becomes "3" and authMode becomes "2", and the character
							// between them is skipped.
							RouterConfig.encryption = sec_mode.substring(0, 1);
							RouterConfig.authMode = sec_mode.substring(2, 3);
							RouterConfig.loginPassword = UiUtils
									.extractXmlValue(strResult,
											"<loginpwd>", "</loginpwd>");
							// These snapshots are what validateAndApply compares the form against.
							savedLoginPassword = RouterConfig.loginPassword;
							savedSsid = RouterConfig.ssid;

							// When the network page does not return 200, its fields keep their
							// defaults (0 or null). The APN slots then stay null, and
							// saveNetSettings returns false without posting.
							if (ret1 == 200) {
								String strResult1 = EntityUtils
										.toString(httpResponse1.getEntity());
								TitleContextHolder holder = new TitleContextHolder();
								holder.title = strResult1;
								connectMode = UiUtils.extractBetweenTags(holder, "<dial_mode>",
										"</dial_mode>");
								String netModeIndexs = UiUtils
										.extractBetweenTags(holder,
												"<mode>", "</mode>");
								Log.v("ADDC", "connectMode：" + connectMode);
								ipMode = UiUtils
										.extractBetweenTags(holder,
												"<ip_mode>", "</ip_mode>");
								Log.v("ADDC", "mIpMode打印值为：" + ipMode);
								// The three Integer.valueOf conversions below throw
								// NumberFormatException on a missing or non-numeric value. That
								// exception lands in the outer catch, which reports a data
								// failure.
								String activeApnIndexs = UiUtils
										.extractBetweenTags(holder,
												"<apn_active>", "</apn_active>");
								// Convert parsed strings to
								// integer
								// indices.
								netModeIndex = Integer.valueOf(netModeIndexs);
								dialMode = Integer.valueOf(connectMode);
								activeApnIndex = Integer
										.valueOf(activeApnIndexs);
								// Extract APN preset parameters
								String apnStr = UiUtils.extractBetweenTags(
										holder, "<apn>", "</apn>");
								// Each of the three successive <apn> reads fills the next slot. A
								// "-" name in slots 1 and 2 is replaced with a readable label;
								// slot 0 keeps whatever name it has.
								apnEntries[0] = parseApnEntry(apnStr);
								apnStr = UiUtils.extractBetweenTags(holder,
										"<apn>", "</apn>");
								apnEntries[1] = parseApnEntry(apnStr);
								if (apnEntries[1].name.equals("-")) {
									apnEntries[1].name = "APN 1";
								}
								apnStr = UiUtils.extractBetweenTags(holder,
										"<apn>", "</apn>");
								apnEntries[2] = parseApnEntry(apnStr);
								if (apnEntries[2].name.equals("-")) {
									apnEntries[2].name = "APN 2";
								}
								dnsMode = UiUtils
										.extractBetweenTags(holder,
												"<dns_mode>", "</dns_mode>");
								primaryDns = UiUtils.extractBetweenTags(holder,
										"<dns1>", "</dns1>");
								secondaryDns = UiUtils.extractBetweenTags(
										holder, "<dns2>", "</dns2>");
								// A missing DNS value, "0" and "-" all become an empty string, so
								// the form posts pri_dns and sec_dns as empty in those cases.
								if (primaryDns == null)
									primaryDns = "";
								if (secondaryDns == null)
									secondaryDns = "";
								if (primaryDns.equals("0")
										|| primaryDns.equals("-"))
									primaryDns = "";
								if (secondaryDns.equals("0")
										|| secondaryDns.equals("-"))
									secondaryDns = "";

								// These three are stored verbatim, without any null or "-"
								// cleanup.
								upnpEnabled = UiUtils.extractBetweenTags(
										holder, "<upnp>", "</upnp>");
								pingEnabled = UiUtils.extractBetweenTags(
										holder, "<ping>", "</ping>");
								wanAccess = UiUtils.extractBetweenTags(holder,
										"<wan_access>", "</wan_access>");

							}
							// The Wi-Fi key comes from a third page on a nested thread.
							// applyLoadedConfig runs only once this request returns 200, so a
							// failure here leaves the form unfilled without any message.
							new Thread(new Runnable() {
								@Override
								public void run() {
									try {
										HttpGet httpRequest = UiUtils
												.createHttpGet(MainActivity
														.getServerUrl()
														+ "mark_set_wifi.w.xml");
										DefaultHttpClient httpClient = UiUtils
												.createHttpClient();
										HttpResponse httpResponse = httpClient
												.execute(httpRequest);
										// 若状态码为200 ok
										if (httpResponse.getStatusLine()
												.getStatusCode() == 200) {
											String strResult = EntityUtils
													.toString(httpResponse
															.getEntity());
											RouterConfig.wifiKey = UiUtils.extractXmlValue(
													strResult, "<key>",
													"</key>");
											// savedWifiKey is set just before the UI update so the
											// key snapshot matches the text put into wifiKeyEdit.
											savedWifiKey = RouterConfig.wifiKey;
											// Update UI
											((Activity) getContext())
													.runOnUiThread(new Runnable() {
														public void run() {
															applyLoadedConfig(SettingBasicSetting.this);
														}
													});
										}
									} catch (ClientProtocolException e) {
										e.printStackTrace();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
							}).start();
						}
						// On failure a login page broadcasts auth-lost, and anything else
						// broadcasts the get-data-failed action. On success the thread waits 500
						// ms before stopping the loader; this runs independently of the nested
						// Wi-Fi thread.
						if (!parseSuccess) {
							if (UiUtils.isLoginPage(strResult)) {
								// Error: Page displays login page
								Intent intent = new Intent();
								intent.setAction("com.sydalia.webserver.auth.lost");
								getContext().sendBroadcast(intent);
							} else {
								// Generic error: Get data failed
								Intent intent = new Intent();
								intent.setAction("com.sydalia.fail.get.data");
								getContext().sendBroadcast(intent);
							}
						} else {
							// Hide progress dialog
							Thread.sleep(500);
							((Activity) getContext())
									.runOnUiThread(new Runnable() {
										public void run() {
											DialogHelper.stopLoader();
										}
									});
						}
					} else {
						// Routed to the catch block so that a bad status gets the same toast and
						// broadcast as a network error.
						throw new IOException("HTTP status " + code);
					}
				} catch (Exception e) {
					// Catches every exception from this thread, including I/O and number parsing.
					// It stops the loader, shows the failure toast and broadcasts get-data-failed
					// on the UI thread.
					e.printStackTrace();
					((Activity) getContext()).runOnUiThread(new Runnable() {
						public void run() {
							// Hide progress dialog
							DialogHelper.stopLoader();
							Toast.makeText(
									SettingBasicSetting.this.getContext(),
									R.string.getting_data_failed,
									Toast.LENGTH_SHORT).show();
							Intent intent = new Intent();
							intent.setAction("com.sydalia.fail.get.data");
							SettingBasicSetting.this.getContext().sendBroadcast(
									intent);
						}
					});
				}
			}
		}).start();

	}

	/**
	 * Must run on the UI thread because it sets widget state. It also records savedNetModeIndex
	 * and savedSecurityIndex, so the change detection in validateAndApply depends on this method
	 * having run.
	 */
	static void applyLoadedConfig(final SettingBasicSetting settingBasicSetting) {
		if (RouterConfig.ssid != null)
			settingBasicSetting.ssidEdit.setText(RouterConfig.ssid);
		// Values 1 and 2 select the 4G and 3G entries; any other value, including the default 0,
		// selects auto.
		if (settingBasicSetting.netModeIndex == 2) {
			settingBasicSetting.netModeSpinner.setSelection(2, true);
			settingBasicSetting.savedNetModeIndex = 2;
		} else if (settingBasicSetting.netModeIndex == 1) {
			settingBasicSetting.netModeSpinner.setSelection(1, true);
			settingBasicSetting.savedNetModeIndex = 1;
		} else {
			settingBasicSetting.netModeSpinner.setSelection(0, true);
			settingBasicSetting.savedNetModeIndex = 0;
		}

		// The security spinner stays empty until encryption is known. Because the adapter is then
		// non-null, a second call skips this whole block.
		if (settingBasicSetting.securityAdapter == null
				&& RouterConfig.encryption != null) {
			// Only an encryption of "0" counts as open (position 0); every other value shows as
			// secured (position 1).
			int secMode = RouterConfig.encryption.equals("0") ? 0 : 1;
			ArrayList<String> securitymodes = new ArrayList<String>();
			securitymodes.add(settingBasicSetting
					.getContext()
					.getResources()
					.getString(R.string.quicksetting_securitymode_open));
			securitymodes.add(settingBasicSetting
					.getContext()
					.getResources()
					.getString(R.string.quicksetting_securitymode_secur));
			settingBasicSetting.securityAdapter = new SpinnerTextAdapter(
					securitymodes, settingBasicSetting.textSize,
					settingBasicSetting.getContext());
			settingBasicSetting.securitySpinner
					.setAdapter(settingBasicSetting.securityAdapter);

			// Selecting open hides the key row, and selecting secured shows it again.
			settingBasicSetting.securitySpinner
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> arg0,
								View arg1, int position, long arg3) {

							if (position == 0) {
								// open
								settingBasicSetting.wifiKeyRow
										.setVisibility(View.GONE);
							} else {
								// secured
								settingBasicSetting.wifiKeyRow
										.setVisibility(View.VISIBLE);
							}
						}

						@Override
						public void onNothingSelected(AdapterView<?> arg0) {
						}
					});

			// Visibility is set directly here as well as through the listener, so the row is
			// correct as soon as the adapter is attached.
			if (secMode == 0) {
				settingBasicSetting.savedSecurityIndex = 0;
				settingBasicSetting.securitySpinner.setSelection(0, true);
				settingBasicSetting.wifiKeyRow.setVisibility(View.GONE);
			} else {
				settingBasicSetting.savedSecurityIndex = 1;
				settingBasicSetting.securitySpinner.setSelection(1, true);
				settingBasicSetting.wifiKeyRow.setVisibility(View.VISIBLE);
			}
		}
		// Null checks leave any fields that failed to load as they are.
		if (RouterConfig.wifiKey != null)
			settingBasicSetting.wifiKeyEdit.setText(RouterConfig.wifiKey);
		if (RouterConfig.loginPassword != null)
			settingBasicSetting.loginPasswordEdit
					.setText(RouterConfig.loginPassword);
	}

	/**
	 * Gives a caption the shared label width and centres it vertically. Call it only after a
	 * constructor has computed labelWidth, or the initial value of 20 is used.
	 */
	public static final void setTitleParams(TextView textView) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				labelWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_VERTICAL;
		textView.setLayoutParams(params);
	}

	/**
	 * A reload request does nothing here; the data is loaded once, in the constructor.
	 */
	@Override
	public final void refresh() {

	}

	/**
	 * The save runs on a worker thread because both posts block. The loader started here is
	 * stopped here when the network post fails, and otherwise by saveWifiSettings on its result
	 * paths.
	 */
	public final void initViews() {
		getContext().getString(R.string.please_wait);
		DialogHelper.startLoaderCancelled(getContext());
		new Thread(new Runnable() {

			@Override
			public void run() {
				// save netmode
				if (saveNetSettings(SettingBasicSetting.this)) {
					// Wi-Fi settings are posted only after the network post succeeded.
					// saveWifiSettings then stops the loader on its result paths.
					saveWifiSettings(SettingBasicSetting.this);
				} else {
					((Activity) getContext()).runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(getContext(),
									R.string.operation_failed,
									Toast.LENGTH_SHORT).show();
							DialogHelper.stopLoader();
						}
					});
				}
			}
		}).start();

	}

	/**
	 * Returns true when the post comes back with statusCode 0, and false otherwise. It returns
	 * false without posting when the APN slot at activeApnIndex is null, as it is when the network
	 * page never loaded.
	 */
	static boolean saveNetSettings(
			final SettingBasicSetting settingBasicSetting) {
		boolean posted = false;
		if (settingBasicSetting.apnEntries[settingBasicSetting.activeApnIndex] == null) {
			return posted;
		}
		String url;

		// Avoids a doubled or missing slash between the server URL and the path.
		if (MainActivity.getServerUrl().endsWith("/")) {
			url = MainActivity.getServerUrl() + "wxml/set_net.xml";
		} else {
			url = MainActivity.getServerUrl() + "/wxml/set_net.xml";
		}
		StringBuffer params = new StringBuffer();

		// The first field goes in with appendParam and every later one with appendUrlParam, the
		// same pattern saveWifiSettings uses.
		HttpUtil.appendParam(params, "dial_mode", settingBasicSetting.dialMode
				+ "");
		HttpUtil.appendUrlParam(params, "net_mode",
				settingBasicSetting.selectedNetMode + "");
		HttpUtil.appendUrlParam(params, "apn_index",
				settingBasicSetting.activeApnIndex + "");

		// All five APN fields come from the single slot selected by activeApnIndex.
		HttpUtil.appendUrlParam(params, "apn_name",
				settingBasicSetting.apnEntries[settingBasicSetting.activeApnIndex].name);
		HttpUtil.appendUrlParam(params, "user",
				settingBasicSetting.apnEntries[settingBasicSetting.activeApnIndex].user);
		HttpUtil.appendUrlParam(params, "pwd",
				settingBasicSetting.apnEntries[settingBasicSetting.activeApnIndex].password);
		HttpUtil.appendUrlParam(params, "apn",
				settingBasicSetting.apnEntries[settingBasicSetting.activeApnIndex].apn);
		HttpUtil.appendUrlParam(params, "number",
				settingBasicSetting.apnEntries[settingBasicSetting.activeApnIndex].number);

		// Sent exactly as they were loaded, so this form leaves these settings unchanged.
		HttpUtil.appendUrlParam(params, "upnp", settingBasicSetting.upnpEnabled);
		HttpUtil.appendUrlParam(params, "ping", settingBasicSetting.pingEnabled);
		HttpUtil.appendUrlParam(params, "wan_access",
				settingBasicSetting.wanAccess);
		HttpUtil.appendUrlParam(params, "dns_mode", settingBasicSetting.dnsMode);
		HttpUtil.appendUrlParam(params, "pri_dns",
				settingBasicSetting.primaryDns);
		HttpUtil.appendUrlParam(params, "sec_dns",
				settingBasicSetting.secondaryDns);

		HttpUtil.appendUrlParam(params, "ip_mode", settingBasicSetting.ipMode);

		// The request body carries APN credentials, so only the target is logged
		Log.v("ADDC", "发送:  " + url);
		// Blocks until the server responds, so callers must be off the UI thread.
		HttpUtil.HttpResult netsetresult = HttpUtil.httpPost(url, params.toString());
		if (netsetresult.statusCode == 0) {
			String responseString = netsetresult.body;

			posted = true;
		}
		return posted;
	}

	/**
	 * Posts the Wi-Fi form twice. The first post uses restart=0, and its response flags decide
	 * which RouterConfig fields to update. The second post repeats the same fields with the
	 * restart choice. Afterwards it may log out and close the page, or else report success or
	 * failure.
	 */
	static void saveWifiSettings(final SettingBasicSetting settingBasicSetting) {
		String url;
		if (MainActivity.getServerUrl().endsWith("/")) {
			url = MainActivity.getServerUrl() + "wxml/setting_basic.xml";
		} else {
			url = MainActivity.getServerUrl() + "/wxml/setting_basic.xml";
		}
		StringBuffer params = new StringBuffer();
		HttpUtil.appendParam(
				params,
				"ssid",
				UiUtils.escapeUrlParam(settingBasicSetting.ssidEdit.getText()
						.toString()));

		String encValue;
		String wpaValue;
		// Position 0 sends enc_type and wpa as "0". A secured choice keeps the loaded encryption
		// and auth values, except when both are "0": that pair, left over from an open network, is
		// replaced by enc "4" and wpa "3".
		if (settingBasicSetting.securitySpinner.getSelectedItemPosition() == 0) {
			// OPEN
			encValue = "0";
			wpaValue = "0";
		} else {
			if (RouterConfig.encryption.equals("0")
					&& RouterConfig.authMode.equals("0")) {
				encValue = "4";
				wpaValue = "3";
			} else {
				encValue = RouterConfig.encryption;
				wpaValue = RouterConfig.authMode;
			}
		}
		Log.v("ADDC", "enc_s->" + encValue);
		Log.v("ADDC", "wpa_s->" + wpaValue);
		// The SSID, key and password are escaped with escapeUrlParam before being added; the enc
		// and wpa codes are added as they are.
		HttpUtil.appendUrlParam(params, "enc_type", encValue);
		HttpUtil.appendUrlParam(params, "wpa", wpaValue);
		HttpUtil.appendUrlParam(
				params,
				"key",
				UiUtils.escapeUrlParam(settingBasicSetting.wifiKeyEdit
						.getText().toString()));
		HttpUtil.appendUrlParam(
				params,
				"password",
				UiUtils.escapeUrlParam(settingBasicSetting.loginPasswordEdit
						.getText().toString()));
		HttpUtil.appendUrlParam(params, "restart", "0");

		// Any statusCode other than 0 goes to the else branch near the end, which reports failure
		// and sets resultCode to 0.
		HttpUtil.HttpResult result = HttpUtil.httpPost(url, params.toString());
		int resultCode;
		if (result.statusCode == 0) {
			String responseString = result.body;
			String errorStr = UiUtils.extractXmlValue(responseString,
					"<ssid>", "</ssid>");
			// A missing <ssid> element in the reply means the save was not understood. A login
			// page triggers the auth-lost toast and broadcast; anything else shows the generic
			// data failure. Both branches return early.
			if (errorStr == null) {
				// Parse SSID element error
				if (UiUtils.isLoginPage(responseString)) {
					// Error: Page displays login page
					((Activity) settingBasicSetting.getContext())
							.runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(
											settingBasicSetting.getContext(),
											R.string.auth_lost,
											Toast.LENGTH_SHORT).show();
									DialogHelper.stopLoader();
								}
							});
					// Return to login page
					Intent intent = new Intent();
					intent.setAction("com.sydalia.webserver.auth.lost");
					settingBasicSetting.getContext().sendBroadcast(intent);
					return;
				} else {
					// Generic error: Show get data failure message
					HttpUtil.showGetDataFailure(settingBasicSetting
							.getContext());
					return;
				}
			}
			try {
				// RouterConfig.ssid takes the new name only when the reply's <ssid> value is a
				// positive integer. A non-numeric value is logged and ignored, and the method goes
				// on.
				int errorInt = Integer.valueOf(errorStr);
				if (errorInt > 0) {
					// Successful
					RouterConfig.ssid = settingBasicSetting.ssidEdit.getText()
							.toString();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Each setting is copied into RouterConfig only when the reply marks it with 1.
			if (responseString.indexOf("<sec_mode>1</sec_mode>") != -1) {
				RouterConfig.encryption = encValue;
				RouterConfig.authMode = wpaValue;
			}
			if (responseString.indexOf("<key>1</key>") != -1) {
				RouterConfig.wifiKey = settingBasicSetting.wifiKeyEdit
						.getText().toString();
			}
			if (responseString.indexOf("<login_pwd>1</login_pwd>") != -1) {
				RouterConfig.loginPassword = settingBasicSetting.loginPasswordEdit
						.getText().toString();
			}

			// Set parameters and save
			params = new StringBuffer();
			// The second post rebuilds the same fields from the current widgets and adds the
			// restart choice.
			HttpUtil.appendParam(
					params,
					"ssid",
					UiUtils.escapeUrlParam(settingBasicSetting.ssidEdit
							.getText().toString()));
			HttpUtil.appendUrlParam(params, "enc_type", encValue);
			HttpUtil.appendUrlParam(params, "wpa", wpaValue);
			HttpUtil.appendUrlParam(
					params,
					"key",
					UiUtils.escapeUrlParam(settingBasicSetting.wifiKeyEdit
							.getText().toString()));
			HttpUtil.appendUrlParam(
					params,
					"password",
					UiUtils.escapeUrlParam(settingBasicSetting.loginPasswordEdit
							.getText().toString()));
			if (settingBasicSetting.needRestart) {
				HttpUtil.appendUrlParam(params, "restart", "1");
			} else {
				HttpUtil.appendUrlParam(params, "restart", "0");
			}
			// The reply to this second post is not checked; reaching this point counts as success.
			HttpUtil.httpPost(url, params.toString());
			resultCode = 1;
		} else {
			// Error: Show get data failure message
			HttpUtil.showGetDataFailure(settingBasicSetting.getContext());
			resultCode = 0;
		}

		// A final copy is needed so the UI-thread runnable can read the result.
		final int ok = resultCode;
		boolean loggedOut = false;
		// Logout happens only after a successful save that needs no restart and is not a
		// network-mode-only change.
		if (!settingBasicSetting.needRestart && resultCode == 1
				&& settingBasicSetting.netModeOnly == 0) {
			// Logout
			HttpUtil.HttpResult res = HttpUtil.httpPost(
					MainActivity.getServerUrl() + "wxml/login_exit.xml",
					new String());
			if (res.statusCode == 0) {
				String responseString = res.body;
				// Only a reply containing <logout>1</logout> counts as a logout. In that case the
				// method broadcasts, shows the logout toast and finishes the activity, and the
				// success toast below is skipped.
				if (responseString.contains("<logout>1</logout>")) {
					loggedOut = true;
					// Display logout message
					Intent intent = new Intent();
					intent.setAction("com.sydalia.fail.get.data");
					settingBasicSetting.getContext().sendBroadcast(intent);
					((Activity) settingBasicSetting.getContext())
							.runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(
											settingBasicSetting.getContext(),
											R.string.quickaccess_logout,
											Toast.LENGTH_SHORT).show();
									// Finish current page
									((Activity) settingBasicSetting
											.getContext()).finish();
								}
							});
				}
			}
		}
		// This runs when no logout happened, including when the logout post failed or its reply
		// lacked the logout flag.
		if (!loggedOut) {
			((Activity) settingBasicSetting.getContext())
					.runOnUiThread(new Runnable() {
						public void run() {
							if (ok == 1) {
								Toast.makeText(
										settingBasicSetting.getContext(),
										R.string.operation_succeeds,
										Toast.LENGTH_SHORT).show();

								// The result carries "END?" = true under RESULT_OK for whichever
								// activity started this one.
								Intent data = new Intent();
								Bundle bundle = new Bundle();
								bundle.putBoolean("END?", true);
								data.putExtras(bundle);

								((Activity) settingBasicSetting.getContext())
										.setResult(Activity.RESULT_OK, data);

								// A network-mode-only change keeps the page open after success.
								if (settingBasicSetting.netModeOnly == 0) {
									((Activity) settingBasicSetting
											.getContext()).finish();
								}
							} else if (ok == 0) {
								Toast.makeText(
										settingBasicSetting.getContext(),
										R.string.operation_failed,
										Toast.LENGTH_SHORT).show();
							} else if (ok == -1) {
								Toast.makeText(
										settingBasicSetting.getContext(),
										R.string.operation_failed,
										Toast.LENGTH_SHORT).show();
							}
							// The loader is stopped on every outcome this runnable handles.
							DialogHelper.stopLoader();
						}
					});
		}
	}

	/**
	 * Reads the form and returns without saving when nothing differs from the snapshots. A
	 * network-mode-only change skips validation. Otherwise it checks field lengths and either
	 * saves directly or first asks to confirm a reset.
	 */
	public final void validateAndApply() {
		String ssid = ssidEdit.getText().toString();
		String wifiKey = wifiKeyEdit.getText().toString();
		int securityMode = securitySpinner.getSelectedItemPosition();
		selectedNetMode = netModeSpinner.getSelectedItemPosition();
		boolean parameterValid = true;
		String loginPwd = loginPasswordEdit.getText().toString();
		// All five values must match their snapshots; any snapshot that is still null makes the
		// form count as changed.
		if (ssid.equals(savedSsid) && wifiKey.equals(savedWifiKey)
				&& securityMode == savedSecurityIndex
				&& selectedNetMode == savedNetModeIndex
				&& loginPwd.equals(savedLoginPassword)) {
			// Nothing changed
			Toast.makeText(getContext(),
					context.getString(R.string.w_nothingchanged),
					Toast.LENGTH_SHORT).show();
		} else {

			// Only the network mode differs, so it saves with netModeOnly=1 and with no restart
			// and no length checks.
			if (ssid.equals(savedSsid) && wifiKey.equals(savedWifiKey)
					&& securityMode == savedSecurityIndex
					&& (selectedNetMode != savedNetModeIndex)
					&& loginPwd.equals(savedLoginPassword)) {
				// Only network mode changed
				netModeOnly = 1;
				needRestart = false;
				initViews();
			} else {
				// Key length is checked only for a secured choice. When the loaded encryption is
				// "1" the key must be exactly 5 or 13 characters; otherwise it needs at least 8,
				// so a 7-character key is rejected.
				if (securityMode == 1) {
					// Check WiFi key length
					int wikiKeyLength = wifiKey.length();
					if (RouterConfig.encryption.equals("1")) {
						if (wikiKeyLength != 5 && wikiKeyLength != 13) {
							wifiKeyWarning.setVisibility(View.VISIBLE);
							wifiKeyWarning.setText(context
									.getString(R.string.wep_wordslengthlimite));
							parameterValid = false;
						}
					} else {
						if (wikiKeyLength < 8) {
							wifiKeyWarning.setVisibility(View.VISIBLE);
							wifiKeyWarning
									.setText(context
											.getString(R.string.quicksetting_wifikey_lengthwarning2));
							parameterValid = false;
						}
					}
				}
				// The SSID needs at least 4 characters and the login password at least 5. Every
				// failing check shows its own warning, so several can appear at once.
				if (ssid.length() < 4) {
					ssidWarning.setVisibility(View.VISIBLE);
					ssidWarning
							.setText(context
									.getString(R.string.quicksetting_wifissid_lengthwarning));
					parameterValid = false;
				}
				if (loginPwd.length() < 5) {
					loginPasswordWarning.setVisibility(View.VISIBLE);
					loginPasswordWarning
							.setText(context
									.getString(R.string.quicksetting_loginpassword_lengthwarning));
					parameterValid = false;
				}
				// Warnings are cleared only once every check passes; a failed attempt keeps
				// earlier warnings visible.
				if (parameterValid) {
					ssidWarning.setVisibility(View.INVISIBLE);
					wifiKeyWarning.setVisibility(View.INVISIBLE);
					loginPasswordWarning.setVisibility(View.INVISIBLE);
					// Prompt if reset required
					if (ssid.equals(savedSsid)
							&& securityMode == savedSecurityIndex) {
						// SSID and security mode not changed
						if (securityMode == 1) {
							if (!wifiKey.equals(savedWifiKey)) {
								// Confirm whether to reset
								showResetWarning();
							} else {
								needRestart = false;
								initViews();
							}
						} else {
							// No need to reset
							needRestart = false;
							initViews();
						}
					} else {
						// SSID or security mode changed
						// Confirm whether to reset
						showResetWarning();
					}
				}
			}

		}
	}

	/**
	 * Only the negative callback acts: it sets needRestart, starts the save and then dismisses the
	 * dialog. The positive and neutral callbacks do nothing.
	 */
	private void showResetWarning() {
		MessageDialog dialog = new MessageDialog(context);
		dialog.setTitle(context.getString(R.string.quicksetting_resetwarning));
		dialog.showCancelButton();
		dialog.setButtonClickListener(new DialogListener() {
			@Override
			public void onPositiveClick(BaseDialog dialog) {
			}

			@Override
			public void onNegativeClick(BaseDialog dialog) {
				// Yes: Confirm to save and reset
				needRestart = true;
				initViews();
				dialog.dismissDialog();
			}

			@Override
			public void onNeutralClick() {
			}
		});
		dialog.showDialog();
	}

	/**
	 * Reads one APN block and turns "-" placeholders in user, password, apn and number into empty
	 * strings. When <apn_apn> is absent, apn and number are both set empty and <number> is not
	 * read.
	 */
	static ApnEntry parseApnEntry(String element) {
		ApnEntry apnEntry = new ApnEntry();
		apnEntry.name = UiUtils.extractXmlValue(element, "<apn_name>",
				"</apn_name>");
		apnEntry.password = UiUtils.extractXmlValue(element, "<pwd>", "</pwd>");

		apnEntry.user = UiUtils.extractXmlValue(element, "<user>", "</user>");
		String string = UiUtils.extractXmlValue(element, "<apn_apn>",
				"</apn_apn>");
		if (string != null) {
			apnEntry.apn = string;
			apnEntry.number = UiUtils.extractXmlValue(element, "<number>",
					"</number>");
		} else {
			apnEntry.apn = "";
			apnEntry.number = "";
		}

		if (apnEntry.user.equals("-")) {
			apnEntry.user = "";
		}

		if (apnEntry.password.equals("-")) {
			apnEntry.password = "";
		}

		if (apnEntry.apn.equals("-")) {
			apnEntry.apn = "";
		}
		if (apnEntry.number.equals("-")) {
			apnEntry.number = "";
		}

		return apnEntry;
	}

}
