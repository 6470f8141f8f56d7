/*
 * Builds a screen that shows signal, network type, connection status and data usage read from an
 * HTTP server, and lets the user dial or hang up and clear the usage history. The constructor lays
 * out the rows, wires the click listeners and starts a background thread. Every second that thread
 * fetches two XML documents, joins them and posts an update to the UI thread, which parses tags
 * into the views. Clicks send form posts on short-lived threads. The dial flow records what it
 * asked for in dialRecord, and the netStatus field is shared, so later polls pick the button
 * caption and decide when to close the loading dialog. A login page, a missing core tag or a
 * request exception sends an auth-lost broadcast; stopPolling or refresh interrupt the poll
 * thread, which exits at its next check.
 */
package com.zennora.set;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pages.other.utils.WdgLinearLayout;
import com.pages.other.utils.ViewFactory;
import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.DeviceConfig;
import com.sydalia.ui.DialogHelper;
import com.sydalia.ui.Main.ActionBarCallbacks;
import com.sydalia.ui.Main.MyButton;
import com.sydalia.ui.Main.Reloadable;
import com.sydalia.ui.MainActivity;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.UiUtils.ServerMode;
import com.sydalia.ui.theme.Theme;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import n2018.util.ScreenInfo;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * Both stopPolling and refresh only interrupt pollThread, and this class never creates a second
 * poll thread, so after either call the screen stops updating.
 */
public class SetMobileLayout extends WdgLinearLayout implements
		Reloadable, ActionBarCallbacks, View.OnClickListener, Stoppable {
	/**
	 * Text size used by styleLabel and by the sent, received, duration and user-count rows that
	 * the constructor builds.
	 */
	int labelTextSize = 15;
	/**
	 * Label column width, counted in 10 dp margins; with the default 20, every label in the
	 * constructor's detail rows is twenty margins wide. It is static, so a change affects only
	 * instances built afterwards.
	 */
	public static int labelWidthScale = 20;
	MyButton clearButton;
	Button dialHangButton;
	MyButton dialButton;
	TextView networkTypeText;
	TextView connectionStatusText;
	TextView signalValueText;
	StatisticLayout currentUsageLayout;
	StatisticLayout totalUsageLayout;
	Button clearHistoryButton;
	ImageView signalImage;
	/**
	 * Every constructor call fills these from resources, and all instances share them. The
	 * legacy-mode status code from the netstatus tag is used directly as the index, so codes 0 to
	 * 4 map to the five entries.
	 */
	public static String[] legacyStatusNames = null;
	/**
	 * Indexed by the status code in LTE mode; its length comes from the string-array resource.
	 */
	public static String[] lteStatusNames = null;
	/**
	 * Button captions, also static and overwritten by every constructor call; the click handlers
	 * and the poll update choose among them.
	 */
	public static String connectLabel = null;
	public static String connectingLabel = null;
	public static String disconnectingLabel = null;
	public static String disconnectLabel = null;
	/**
	 * Started at the end of the public constructor and never restarted. It ends only when
	 * interrupted, or through the return taken after a login page.
	 */
	public Thread pollThread;
	/**
	 * Cache for getClassName, filled on the first call.
	 */
	static String canonicalClassName = null;
	/**
	 * Written by the click handlers on the UI thread, then read and reset by the poll update. This
	 * lets a poll tell a pending dial from a pending hang-up and time either one out.
	 */
	DialRecord dialRecord = new DialRecord();
	private boolean threadStarted;
	/**
	 * none means no click-started change is waiting; dialing and disconnecting are set only in LTE
	 * mode, by a click.
	 */
	public enum DialState {
		dialing, disconnecting, none
	};

	/**
	 * Last code parsed from the netstatus tag, written on the UI thread by the poll update; it is
	 * -1 until the first parse. The click handlers read it to pick both the caption and the conn
	 * value they post.
	 */
	int netStatus = -1;
	LinearLayout dialHangRow;
	/**
	 * Indexed by the sig tag value in LTE mode; six entries, indices 0 to 5.
	 */
	public static final int[] signalIcons = new int[] {
		R.drawable.iv_signal0,R.drawable.iv_signal1, R.drawable.iv_signal2, R.drawable.iv_signal3, R.drawable.iv_signal4, R.drawable.iv_signal5
	};
	/**
	 * How long a pending dial or hang-up keeps its in-progress caption. For example, after a click
	 * at uptime 10000 ms, a poll at 12500 gives 2500 and the change keeps waiting; a poll at 14100
	 * gives 4100 > 4000 and settles the caption.
	 */
	public static long dialTimeoutMillis = 4000;

	/**
	 * On the first call, builds a throwaway instance through the private constructor, so no views,
	 * strings or poll thread are set up, and caches its canonical name; later calls return the
	 * cached string.
	 */
	public static String getClassName(Context ctx) {
		if (canonicalClassName == null) {
			canonicalClassName = new SetMobileLayout(ctx, (byte) 0).getClass().getCanonicalName();
		}
		return canonicalClassName;
	}
	/**
	 * The byte parameter only separates this signature from the public constructor; it runs
	 * nothing but the superclass constructor.
	 */
	private SetMobileLayout(Context ctx, byte unused) {
		super(ctx);
	}

	/**
	 * Builds the whole screen and starts polling, so creating an instance starts network traffic
	 * at once. Status rows go into the centered content; the dial/hang row, both usage panels and
	 * a caption go into scrollContent; the clear-history button goes into bottomContainer.
	 */
	public SetMobileLayout(final Context ctx) {
		super(ctx);
		setOrientation(VERTICAL);
		Resources res = ctx.getResources();
		// Order matters: the legacy status code from the server is the index into this array.
		legacyStatusNames = new String[] { res.getString(R.string.w_connected),
				res.getString(R.string.w_disconnected),
				res.getString(R.string.w_connecting),
				res.getString(R.string.w_tearingdown),
				res.getString(R.string.w_dormant)};
		lteStatusNames = res.getStringArray(R.array.connection_item_netstatus);
		connectLabel = res.getString(R.string.w_connect);
		connectingLabel = res.getString(R.string.w_connecting);
		disconnectingLabel = res.getString(R.string.w_disconnecting);
		disconnectLabel = res.getString(R.string.w_disconnect);
		ScreenInfo si = ScreenInfo.get(mContext);
		LinearLayout contentLayout = new LinearLayout(mContext);
		contentLayout.setOrientation(VERTICAL);
		addCenteredView(contentLayout);

		View avSignal = ViewFactory.addStatusRow(contentLayout,
				mContext.getString(R.string.connection_signallevel));
		// Ids 201 and 202 are looked up inside the row that addStatusRow builds; if that row uses
		// other ids, these fields are null.
		signalImage = (ImageView)avSignal.findViewById(201);
		signalValueText = (TextView)avSignal.findViewById(202);

		networkTypeText = ViewFactory.addKeyValueRow(contentLayout,
				mContext.getString(R.string.connection_networktype));

		connectionStatusText = ViewFactory.addKeyValueRow(contentLayout,
				mContext.getString(R.string.connection_connectionstatus));

		dialHangButton = ViewFactory.addLabelButtonRow(scrollContent,
				mContext.getString(R.string.connection_dialhang));
		dialHangButton.setText(mContext.getString(
				R.string.connection_dialhang_connect));
		// Kept so the poll update can show or hide the whole row; it stays hidden until a poll
		// reports a non-zero dial_mode.
		dialHangRow = (LinearLayout) dialHangButton.getParent();
		dialHangRow.setVisibility(View.GONE);
		dialHangButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String msg = getContext().getString(R.string.please_wait);
				// This loader stays open until a poll sees a settled status with requestSent set,
				// or until the post below fails.
				DialogHelper.startLoader(getContext());
				// Clicks do nothing while the status is 6 or 7 in LTE mode, or 2 or 3 otherwise;
				// the loader opened above stays open in that case.
				boolean canProcess;
				if (UiUtils.serverMode == ServerMode.prod_LTE) {
					canProcess = netStatus != 6 && netStatus != 7;
				} else {
					canProcess = netStatus != 2 && netStatus != 3;
				}

				if (canProcess) {
					// In LTE mode, codes 1, 3, 5 and 9 start a hang-up and every other allowed
					// code starts a dial. The state and uptime stamp let the poll time the change
					// out after dialTimeoutMillis.
					if (UiUtils.serverMode == ServerMode.prod_LTE) {
						if (netStatus == 1 || netStatus == 3 || netStatus == 5
								|| netStatus == 9) {
							dialHangButton.setText(disconnectLabel);
							dialRecord.state = DialState.disconnecting;
							dialRecord.startTime = SystemClock.uptimeMillis();
						} else if (netStatus != 6) {
							dialHangButton.setText(connectingLabel);
							dialRecord.state = DialState.dialing;
							dialRecord.startTime = SystemClock.uptimeMillis();
						}
					} else {
						// Legacy mode records nothing in dialRecord, so its caption is settled
						// only by the next polled status code.
						if (netStatus == 1) {
							dialHangButton.setText(connectingLabel);
						} else {
							dialHangButton.setText(disconnectingLabel);
						}
					}
					
					// The post runs off the UI thread, and the conn value is worked out inside it
					// from netStatus as read when the thread runs.
					new Thread(new Runnable() {
						@Override
						public void run() {
							// op mirrors the caption choice above. In LTE mode, codes 1, 3, 5 or 9
							// send 1 and any other code except 6 sends 0; in legacy mode, code 1
							// sends 0 and any other code sends 1. Example: LTE status 4 sends
							// conn=0.
							String op = "1";
							if (UiUtils.serverMode == ServerMode.prod_LTE) {
								if (netStatus == 1 || netStatus == 3
										|| netStatus == 5
										|| netStatus == 9) {
									op = "1";
								} else if (netStatus != 6) {
									op = "0";
								}
							} else {
								if (netStatus == 1) {
									op = "0";
								} else {
									op = "1";
								}
							}
							try {
								HttpClient httpClient;
								HttpPost request;
								HttpResponse response;
								String urlMkStatus;
								// LTE servers take the post under a wxml path; other servers take
								// it at the root of the server URL.
								if (UiUtils.serverMode == ServerMode.prod_LTE) {
									urlMkStatus = MainActivity.getServerUrl()
											+ "wxml/conn.xml";
								} else {
									urlMkStatus = MainActivity.getServerUrl()
											+ "conn.xml";
								}
								request = UiUtils
										.createHttpPost(urlMkStatus);
								// The single form field conn carries op, URL-encoded as UTF-8.
								List<NameValuePair> params = new ArrayList<NameValuePair>();
								params.add(new BasicNameValuePair("conn", op));
								UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
										params, HTTP.UTF_8);
								request.setEntity(entity);
								httpClient = UiUtils.createHttpClient();
								response = httpClient.execute(request);
								int ret = response.getStatusLine()
										.getStatusCode();
								Log.v("NU", "ret->" + ret);
								// Only a 200 reply sets requestSent, which leaves closing the
								// loader to the poll loop; the body is read and discarded. Any
								// other status closes the loader on the UI thread.
								if (ret == 200) {
									requestSent = true;
									EntityUtils.toString(
											response.getEntity(), "UTF-8");
								} else {
									((Activity) getContext())
											.runOnUiThread(new Runnable() {
												@Override
												public void run() {
													DialogHelper.stopLoader();
												}
											});
								}
							} catch (Exception e) {
								// Any failure, timeouts included, closes the loader on the UI
								// thread; the caption set on click stays until the next poll
								// replaces it.
								e.printStackTrace();
								((Activity) getContext())
										.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												DialogHelper.stopLoader();
											}
										});
							}
						}
					}).start();
				}
			}
		});
		dialHangButton.getParent();

		// Panel for the current session's upload, download, duration and total, filled by the poll
		// update.
		currentUsageLayout = new StatisticLayout(mContext);
		currentUsageLayout.setPadding(si.margin, si.margin, si.rightPadding, si.margin);
		LayoutParams lParam = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lParam.topMargin = si.margin;
		lParam.leftMargin = si.margin;
		lParam.rightMargin = si.margin;
		scrollContent.addView(currentUsageLayout, lParam);
		currentUsageLayout
				.setTitle(mContext.getString(R.string.connection_currentusage));

		// Panel for cumulative figures, filled from the t_tx, t_rx, t_all and t_active_time tags.
		totalUsageLayout = new StatisticLayout(mContext);
		totalUsageLayout.setPadding(si.margin, si.margin, si.spacing, si.margin);
		lParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		lParam.topMargin = si.spacing;
		lParam.leftMargin = si.margin;
		lParam.rightMargin = si.margin;
		scrollContent.addView(totalUsageLayout, lParam);
		totalUsageLayout
				.setTitle(mContext.getString(R.string.connection_totalusage));

		ViewFactory.addCaption(scrollContent, mContext.getString(
				R.string.connection_warning));

		clearHistoryButton = ViewFactory.addButton(bottomContainer, 0, mContext
				.getString(R.string.connection_clearhistory));
		// Asks for confirmation first; only the positive button sends the clear request.
		clearHistoryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(getContext())
						.setMessage(
								DeviceConfig.getString2(getContext(),
										R.string.connection_clearhistory_warning))
						.setPositiveButton(
								R.string.connection_clearhistory_ok,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int whichButton) {
										String msg = getContext().getString(R.string.please_wait);
										// The worker closes this loader on the UI thread in every
										// path, including the early return for a login page.
										DialogHelper.startLoaderCancelled(getContext());
										
										new Thread(new Runnable() {
											@Override
											public void run() {
												// Result code: 1 for success, -1 for a socket
												// timeout, 0 for any other outcome; the UI runnable
												// turns it into a toast.
												int successOrNot = 0;
												try {
													String urlMkStatus = MainActivity
															.getServerUrl()
															+ "/wxml/clear_ts.xml";
													HttpPost request = UiUtils
															.createHttpPost(
																	urlMkStatus);
													HttpClient httpClient = UiUtils
															.createHttpClient();
													HttpResponse response = httpClient
															.execute(request);
													if (response
															.getStatusLine()
															.getStatusCode() == 200) {
														String result = EntityUtils
																.toString(
																		response.getEntity(),
																		"UTF-8");

														// The server reports the outcome in the clear tag;
														// only the exact text 1 counts as success.
														String clearValue = UiUtils
																.extractXmlValue(
																		result,
																		"<clear>",
																		"</clear>");
														// A missing clear tag with a login page in its place
														// is handled as a lost login: a toast is posted, the
														// auth-lost broadcast is sent, and the worker
														// returns without the result toast.
														if (clearValue == null) {
															if (UiUtils
																	.isLoginPage(result)) {
																((Activity) getContext())
																		.runOnUiThread(new Runnable() {
																			@Override
																			public void run() {
																				Toast.makeText(
																						getContext(),
																						R.string.auth_lost,
																						Toast.LENGTH_SHORT)
																						.show();

																				DialogHelper
																						.stopLoader();
																			}
																		});
																Intent it = new Intent();
																// This action string must match the one in
																// broadcastAuthLost so the same receiver handles
																// both.
																it.setAction("com.sydalia.webserver.auth.lost");
																getContext()
																		.sendBroadcast(
																				it);
																return;
															}
														}
														if (clearValue
																.equals("1")) {
															successOrNot = 1;
														}
													}
												} catch (Exception e) {
													// Only a socket timeout gets its own code, though it
													// shows the same failure toast as code 0.
													if (e instanceof SocketTimeoutException) {
														successOrNot = -1;
													}
													e.printStackTrace();
												}
												// Copied into a final local so the UI-thread
												// runnable can read it.
												final int xxxx = successOrNot;
												((Activity) getContext())
														.runOnUiThread(new Runnable() {

															@Override
															public void run() {
																if (xxxx == 1) {
																	Toast.makeText(
																			getContext(),
																			R.string.operation_succeeds,
																			Toast.LENGTH_SHORT)
																			.show();
																} else if (xxxx == 0) {
																	Toast.makeText(
																			getContext(),
																			R.string.operation_failed,
																			Toast.LENGTH_SHORT)
																			.show();
																} else if (xxxx == -1) {
																	Toast.makeText(
																			getContext(),
																			R.string.operation_failed,
																			Toast.LENGTH_SHORT)
																			.show();
																}
																DialogHelper.stopLoader();
															}

														});
											}
										}).start();

									}
								})
						.setNegativeButton(
								R.string.connection_clearhistory_cancel,
								new DialogInterface.OnClickListener() {
									// Cancel only dismisses the dialog.
									public void onClick(DialogInterface dialog,
											int whichButton) {

									}
								}).create().show();
			}
		});

		// Base unit for the detail rows below: each row is padded by one margin, and each label is
		// labelWidthScale margins wide.
		int margin = UiUtils.dpToPx(getContext(), 10);
		LinearLayout networkNameLayout = new LinearLayout(getContext());
		networkNameLayout.setPadding(margin, margin, margin, margin);
		networkNameLayout.setGravity(Gravity.CENTER_VERTICAL);
		
		// Each detail row pairs a bold fixed-width label with a value view. Of the value views,
		// only networkNameText and wifiUserCountText are written again later in this class; the
		// others keep their initial text.
		networkNameLabel = new TextView(getContext());
		networkNameLabel.getPaint().setFakeBoldText(true);
		networkNameLabel.setText("Network Name:");
		styleLabel(networkNameLabel);
		networkNameLabel.setLayoutParams(new LinearLayout.LayoutParams(labelWidthScale * margin, LinearLayout.LayoutParams.WRAP_CONTENT));
		networkNameLayout.addView(networkNameLabel);
		
		networkNameText = new TextView(getContext());
		styleLabel(networkNameText);
		networkNameLayout.addView(networkNameText);
		
		LinearLayout ll2 = new LinearLayout(getContext());
		ll2.setPadding(margin, margin / 2, margin, margin / 2);
		ll2.setGravity(Gravity.CENTER_VERTICAL);
		
		sentLabel = new TextView(getContext());
		sentLabel.getPaint().setFakeBoldText(true);
		sentLabel.setText(DeviceConfig.getString2(getContext(), R.string.connection_sent) + ":");
		sentLabel.setTextSize(labelTextSize);
		sentLabel.setLayoutParams(new LinearLayout.LayoutParams(labelWidthScale * margin, LinearLayout.LayoutParams.WRAP_CONTENT));
		ll2.addView(sentLabel);
		
		sentValueText = new TextView(getContext());
		// The poll update writes usage into the StatisticLayout panels, not into this view.
		sentValueText.setText("0.00 byte");
		sentValueText.setTextSize(labelTextSize);
		ll2.addView(sentValueText);
		
		LinearLayout ll3 = new LinearLayout(getContext());
		ll3.setPadding(margin, margin / 2, margin, margin / 2);
		ll3.setGravity(Gravity.CENTER_VERTICAL);
		
		receivedLabel = new TextView(getContext());
		receivedLabel.getPaint().setFakeBoldText(true);
		receivedLabel.setText(DeviceConfig.getString2(getContext(), R.string.connection_received) + ":");
		receivedLabel.setTextSize(labelTextSize);
		receivedLabel.setLayoutParams(new LinearLayout.LayoutParams(labelWidthScale * margin, LinearLayout.LayoutParams.WRAP_CONTENT));
		ll3.addView(receivedLabel);
		
		receivedValueText = new TextView(getContext());
		receivedValueText.setText("0.00 byte");
		receivedValueText.setTextSize(labelTextSize);
		ll3.addView(receivedValueText);
		
		LinearLayout ll4 = new LinearLayout(getContext());
		ll4.setPadding(margin, margin / 2, margin, margin / 2);
		ll4.setGravity(Gravity.CENTER_VERTICAL);
		
		currentDurationLabel = new TextView(getContext());
		currentDurationLabel.getPaint().setFakeBoldText(true);
		currentDurationLabel.setText(DeviceConfig.getString2(getContext(), R.string.connection_currentduring));
		currentDurationLabel.setTextSize(labelTextSize);
		currentDurationLabel.setLayoutParams(new LinearLayout.LayoutParams(labelWidthScale * margin, LinearLayout.LayoutParams.WRAP_CONTENT));
		ll4.addView(currentDurationLabel);
		
		currentDurationText = new TextView(getContext());
		currentDurationText.setText("00:00:00");
		currentDurationText.setTextSize(labelTextSize);
		ll4.addView(currentDurationText);
		
		LinearLayout ll5 = new LinearLayout(getContext());
		ll5.setPadding(margin, margin / 2, margin, margin / 2);
		ll5.setGravity(Gravity.CENTER_VERTICAL);
		
		wifiUserLabel = new TextView(getContext());
		wifiUserLabel.getPaint().setFakeBoldText(true);
		wifiUserLabel.setText(DeviceConfig.getString2(getContext(), R.string.connection_currentwifiuser));
		wifiUserLabel.setTextSize(labelTextSize);
		wifiUserLabel.setLayoutParams(new LinearLayout.LayoutParams(labelWidthScale * margin, LinearLayout.LayoutParams.WRAP_CONTENT));
		ll5.addView(wifiUserLabel);
		
		// Updated by the poll from the user_cnt tag, but only once every usage tag read before it
		// is present.
		wifiUserCountText = new TextView(getContext());
		wifiUserCountText.setText("1");
		wifiUserCountText.setTextSize(labelTextSize);
		ll5.addView(wifiUserCountText);
		
		if(Theme.themeType != Theme.ThemeType.HAIER_SMARTFREN_METRO
				&& Theme.themeType != Theme.ThemeType.COMMON1_HAIER_SMART) {
		}

		// Each pass fetches the connection-status and device-status documents, joins them and
		// hands the text to a UI-thread update. The two request objects are built once and reused
		// on every pass.
		pollThread = new Thread(new Runnable() {
			@Override
			public void run() {
				threadStarted = true;
				String urlMkStatus;
				// The status document name depends on server mode; the connection-status document
				// is the same in both modes.
				if (UiUtils.serverMode == ServerMode.prod_LTE) {
					urlMkStatus = MainActivity.getServerUrl()
							+ "mark_m_status.w.xml";
				} else {
					urlMkStatus = MainActivity.getServerUrl()
							+ "mark_m_status.xml";
				}
				final HttpGet httpGet = UiUtils.createHttpGet(urlMkStatus);
				final HttpGet httpGetConnStatus = UiUtils
						.createHttpGet(MainActivity.getServerUrl()
								+ "mark_conn.w.xml");
				// Loop exit: an interrupt from stopPolling or refresh ends the thread here. The
				// sleep handler below sets the flag again, so an interrupt that arrives during
				// sleep is not lost.
				while (true) {
					if (Thread.currentThread().isInterrupted()) {
						return;
					}
					try {
						String result;
						// A new client is made each pass, and both requests use it in turn,
						// connection status first.
						DefaultHttpClient httpClient = UiUtils
								.createHttpClient();
						HttpResponse response = httpClient
								.execute(httpGetConnStatus);
						// When the connection-status reply is not 200, its part is empty, so the
						// tags are looked up in the device-status body alone.
						if (response.getStatusLine().getStatusCode() == 200) {
							result = EntityUtils.toString(
									response.getEntity(), "UTF-8");
						} else {
							result = "";
						}
						final String connResult = result;
						response = httpClient.execute(httpGet);
						if (response.getStatusLine().getStatusCode() == 200) {
							result = EntityUtils.toString(response.getEntity(),
									"UTF-8");
							// The bodies are joined so every tag lookup below searches one string,
							// with the connection status first.
							final String fresult = connResult + result;
							// a login page instead of status data means the session is gone
							if (UiUtils.isLoginPage(fresult)) {
								// This return ends the poll thread for good, not just this pass.
								broadcastAuthLost();
								return;
							}
							((Activity) getContext())
									.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											// Runs on the UI thread, so the views and netStatus
											// are written only here.
											String body = fresult;

											// network name
											String cspn = UiUtils
													.extractXmlValue(
															body,
															"<cspn>",
															"</cspn>");
											// cspn and net_type are required. If either is
											// missing, the auth-lost broadcast is sent and this
											// update stops, while the loop keeps polling.
											if (cspn != null) {
												networkNameText.setText(cspn);
											} else {
												broadcastAuthLost();
												return;
											}

											// network type
											String networkType = UiUtils
													.extractXmlValue(
															body,
															"<net_type>",
															"</net_type>");
											if (networkType == null) {
												broadcastAuthLost();
												return;
											}
											// Network type text and the signal icon are set only
											// in LTE mode; NO SERVICE always shows the first icon.
											if (UiUtils.serverMode == ServerMode.prod_LTE) {
												if(networkType.equals("NO SERVICE")) {
													networkTypeText.setText(networkType.toLowerCase(Locale.ENGLISH));
													signalImage.setImageResource(signalIcons[0]);
												}
												else {
													networkTypeText.setText(networkType.toLowerCase(Locale.ENGLISH));
													String s = UiUtils.extractXmlValue(
															body, "<sig>", "</sig>");
													try {
														// A sig of 6 also shows icon 0, so 3 shows
														// signalIcons[3] and 6 shows signalIcons[0]. A
														// missing or non-numeric value, or one outside 0 to
														// 6, throws; the exception is swallowed and the icon
														// keeps its last image.
														int x = Integer.valueOf(s);
														int y = x == 6 ? 0 : x;
														signalImage.setImageResource(signalIcons[y]);
													}
													catch(Exception e) {

													}
												}
											}

											String dialMode = UiUtils.extractXmlValue(
													body, "<dial_mode>",
													"</dial_mode>");
											// Without a dial_mode tag, the status, dial button and
											// usage fields all stay unchanged for this pass.
											if (dialMode != null) {
												int dm = Integer
														.parseInt(dialMode);
												// A dial_mode of 0 hides the dial/hang row; any
												// other value shows it.
												boolean dialModeAllowed = dm != 0;

												String netStatus = UiUtils.extractXmlValue(
														body, "<netstatus>",
														"</netstatus>");
												if (netStatus != null) {
													int netStatusCode = Integer
															.parseInt(netStatus);
													// Stored for the click handlers before any caption
													// is chosen.
													SetMobileLayout.this.netStatus = netStatusCode;
													// Code -1 only logs the joined body; the status text
													// keeps its previous value.
													if (netStatusCode == -1) {
														Log.d("*****", body);
													} else if (UiUtils.serverMode == ServerMode.prod_LTE) {
														connectionStatusText
																.setText(lteStatusNames[netStatusCode]);
													} else {
														connectionStatusText
																.setText(legacyStatusNames[netStatusCode]);
													}

													if (dialModeAllowed) {
														dialHangRow
																.setVisibility(View.VISIBLE);
														// stopRequest decides whether this status counts as
														// settled. If it does, and a dial/hang post
														// succeeded in the meantime, the loader is closed;
														// statuses shown with a connecting or disconnecting
														// caption keep it open.
														boolean stopRequest = true;
														if (UiUtils.serverMode == ServerMode.prod_LTE) {
															// LTE mode: 7 shows the connecting caption and keeps
															// the loader open. Codes 1, 3, 5 and 9 take the
															// hang-up side, and every other code takes the dial
															// side.
															if (netStatusCode == 7) {
																stopRequest = false;
																dialHangButton
																		.setText(connectingLabel);
															} else if (netStatusCode == 1
																	|| netStatusCode == 3
																	|| netStatusCode == 5
																	|| netStatusCode == 9) {
																stopRequest = true;
																long mx = SystemClock
																		.uptimeMillis();
																// A pending dial that now reports a code from this
																// group clears the record and shows the disconnect
																// caption.
																if (dialRecord.state == DialState.dialing) {
																	dialRecord.state = DialState.none;
																	dialHangButton
																			.setText(disconnectLabel);
																} else if (dialRecord.state == DialState.disconnecting) {
																	// A pending hang-up that still reports a code from
																	// this group keeps the disconnecting caption until
																	// more than dialTimeoutMillis has passed since the
																	// click, then settles to disconnect.
																	long delay = mx
																			- dialRecord.startTime;
																	if (delay > dialTimeoutMillis) {
																		stopRequest = true;
																		dialHangButton
																				.setText(disconnectLabel);
																		dialRecord.state = DialState.none;
																	} else {
																		stopRequest = false;
																		dialHangButton
																				.setText(disconnectingLabel);
																	}
																} else {
																	stopRequest = true;
																	dialHangButton
																			.setText(disconnectLabel);
																}
															} else {
																// For other codes, a pending dial shows connecting
																// until it times out and then shows connect; a
																// pending hang-up clears the record and shows
																// connect.
																stopRequest = false;
																long mx = SystemClock
																		.uptimeMillis();
																if (dialRecord.state == DialState.dialing) {
																	long delay = mx
																			- dialRecord.startTime;
																	if (delay > dialTimeoutMillis) {
																		stopRequest = true;
																		dialHangButton
																				.setText(connectLabel);
																		dialRecord.state = DialState.none;
																	} else {
																		stopRequest = false;
																		dialHangButton
																				.setText(connectingLabel);
																	}
																} else {
																	if (dialRecord.state == DialState.disconnecting) {
																		stopRequest = true;
																		dialHangButton
																				.setText(connectLabel);
																		dialRecord.state = DialState.none;
																	} else {
																		stopRequest = true;
																		dialHangButton
																				.setText(connectLabel);
																	}
																}
															}
														} else {
															// Legacy mode: code 2 shows connecting and keeps the
															// loader open, 0 and 4 show disconnect, and any
															// other code shows connect; no timing applies.
															if (netStatusCode == 2) {
																stopRequest = false;
																dialHangButton
																		.setText(connectingLabel);
															} else if (netStatusCode == 0
																	|| netStatusCode == 4) {
																dialHangButton
																		.setText(disconnectLabel);
															} else {
																dialHangButton
																		.setText(connectLabel);
															}
														}
														if (stopRequest) {
															// Only the dial/hang button's worker sets
															// requestSent, after a 200 reply, so the loader it
															// opened closes on the first settled status after
															// that.
															if (requestSent) {
																requestSent = false;
																DialogHelper
																		.stopLoader();
															}
														}
													} else {
														dialHangRow
																.setVisibility(View.GONE);
													}

													// In usage values, Bytes is shortened to B, so 12
													// Bytes becomes 12 B. The lookups are nested: each
													// later value is read only when every earlier one
													// was present, so one missing tag leaves it and all
													// later fields unchanged.
													String valueSent = UiUtils
															.extractXmlValue(body,
																	"<tx>", "</tx>");
													if (valueSent != null) {
														if (valueSent.contains("Bytes")) {
															valueSent = valueSent
																	.replace("Bytes",
																			"B");
														}
														UiUtils.setStyledText(
																currentUsageLayout.uploadView,
																valueSent);
														String valueReceived = UiUtils
																.extractXmlValue(body,
																		"<rx>", "</rx>");
														if (valueReceived
																.contains("Bytes")) {
															valueReceived = valueReceived
																	.replace("Bytes",
																			"B");
														}
														UiUtils.setStyledText(
																currentUsageLayout.downloadView,
																valueReceived);
														String activeTime = UiUtils
																.extractXmlValue(body,
																		"<active_time>",
																		"</active_time>");
														if (activeTime != null) {
															UiUtils.setStyledText(
																	currentUsageLayout.duringView,
																	activeTime);
															// valueSent is reused for each later figure in turn:
															// all, t_tx, t_rx and t_all.
															valueSent = UiUtils
																	.extractXmlValue(
																			body,
																			"<all>",
																			"</all>");
															if (valueSent != null) {
																if (valueSent
																		.contains("Bytes")) {
																	valueSent = valueSent
																			.replace(
																					"Bytes",
																					"B");
																}
																UiUtils.setStyledText(
																		currentUsageLayout.totalView,
																		valueSent);
																valueSent = UiUtils
																		.extractXmlValue(
																				body,
																				"<t_tx>",
																				"</t_tx>");
																if (valueSent != null) {
																	if (valueSent
																			.contains("Bytes")) {
																		valueSent = valueSent
																				.replace(
																						"Bytes",
																						"B");
																	}
																	UiUtils.setStyledText(
																			totalUsageLayout.uploadView,
																			valueSent);
																	valueSent = UiUtils
																			.extractXmlValue(
																					body,
																					"<t_rx>",
																					"</t_rx>");
																	if (valueSent != null) {
																		if (valueSent
																				.contains("Bytes")) {
																			valueSent = valueSent
																					.replace(
																							"Bytes",
																							"B");
																		}
																		UiUtils.setStyledText(
																				totalUsageLayout.downloadView,
																				valueSent);
																		valueSent = UiUtils
																				.extractXmlValue(
																						body,
																						"<t_all>",
																						"</t_all>");
																		if (valueSent != null) {
																			if (valueSent
																					.contains("Bytes")) {
																				valueSent = valueSent
																						.replace(
																								"Bytes",
																								"B");
																			}
																			UiUtils.setStyledText(
																					totalUsageLayout.totalView,
																					valueSent);
																			activeTime = UiUtils
																					.extractXmlValue(
																							body,
																							"<t_active_time>",
																							"</t_active_time>");
																			if (activeTime != null) {
																				UiUtils.setStyledText(
																						totalUsageLayout.duringView,
																						activeTime);
																				// activeTime is reused to hold the user count.
																				activeTime = UiUtils
																						.extractXmlValue(
																								body,
																								"<user_cnt>",
																								"</user_cnt>");
																				if (activeTime != null) {
																					wifiUserCountText
																							.setText(activeTime);
																				}

																			}
																		}
																	}
																}
															}
														}
													}
												}
											}

										}
									});
						}
					} catch (Exception e) {
						// Any exception in the requests, a timeout for example, is treated like a
						// lost login and broadcast, but the loop goes on after the sleep.
						e.printStackTrace();
						broadcastAuthLost();
					} finally {
						try {
							// A one-second gap between polls, taken after every pass, failed ones
							// included.
							Thread.sleep(1000);
						} catch (Exception e) {
							// sleep clears the interrupt flag when it throws, so the flag is set
							// again for the check at the top of the loop.
							Thread.currentThread().interrupt();
						}
					}
				}
			}
		});
		pollThread.start();

	}

	/**
	 * Sends the auth-lost broadcast; both the poll thread and the UI-thread update call it.
	 */
	private void broadcastAuthLost() {
		Intent it = new Intent();
		it.setAction("com.sydalia.webserver.auth.lost");
		getContext().sendBroadcast(it);
	}

	private View getUsageView() {
		return null;
	}

	@Override
	public final void setActionBar(ActionBar actionBar) {
		actionBar.setTitle(DeviceConfig.getString2(getContext(), R.string.leftmenu_connection));
	}

	/**
	 * Detail row views built by the constructor.
	 */
	TextView networkNameLabel;
	TextView networkNameText;
	
	TextView sentLabel;
	TextView sentValueText;
	
	TextView receivedLabel;
	TextView receivedValueText;
	
	TextView currentDurationLabel;
	TextView currentDurationText;
	
	TextView wifiUserLabel;
	TextView wifiUserCountText;
	
	/**
	 * Supplies no drawable; all views are created in the constructor.
	 */
	@Override
	public final Drawable initViews() {
		return null;
	}

	/**
	 * Handles clearButton with the same flow as the clear-history listener and dialButton with the
	 * dial/hang flow; a click on any other view does nothing.
	 */
	@Override
	public void onClick(View v) {
		if (v == clearButton) {
			new AlertDialog.Builder(getContext())
					.setMessage(
							DeviceConfig.getString2(getContext(),
									R.string.connection_clearhistory_warning))
					.setPositiveButton(
							R.string.connection_clearhistory_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									String msg = getContext().getString(R.string.please_wait);
									DialogHelper.startLoaderCancelled(getContext());
									
									new Thread(new Runnable() {
										@Override
										public void run() {
											int successOrNot = 0;
											try {
												String urlMkStatus = MainActivity
														.getServerUrl()
														+ "/wxml/clear_ts.xml";
												HttpPost request = UiUtils
														.createHttpPost(urlMkStatus);
												HttpClient httpClient = UiUtils
														.createHttpClient();
												HttpResponse response = httpClient
														.execute(request);
												if (response.getStatusLine()
														.getStatusCode() == 200) {
													String result = EntityUtils
															.toString(
																	response.getEntity(),
																	"UTF-8");

													String clearValue = UiUtils
															.extractXmlValue(
																	result,
																	"<clear>",
																	"</clear>");
													if (clearValue == null) {
														if (UiUtils
																.isLoginPage(result)) {
															((Activity) getContext())
																	.runOnUiThread(new Runnable() {
																		@Override
																		public void run() {
																			Toast.makeText(
																					getContext(),
																					R.string.auth_lost,
																					Toast.LENGTH_SHORT)
																					.show();

																			DialogHelper
																					.stopLoader();
																		}
																	});
															Intent it = new Intent();
															it.setAction("com.sydalia.webserver.auth.lost");
															getContext()
																	.sendBroadcast(
																			it);
															return;
														}
													}
													if (clearValue
															.equals("1")) {
														successOrNot = 1;
													}
												}
											} catch (Exception e) {
												if (e instanceof SocketTimeoutException) {
													successOrNot = -1;
												}
												e.printStackTrace();
											}
											final int xxxx = successOrNot;
											((Activity) getContext())
													.runOnUiThread(new Runnable() {

														@Override
														public void run() {
															if (xxxx == 1) {
																Toast.makeText(
																		getContext(),
																		R.string.operation_succeeds,
																		Toast.LENGTH_SHORT)
																		.show();
															} else if (xxxx == 0) {
																Toast.makeText(
																		getContext(),
																		R.string.operation_failed,
																		Toast.LENGTH_SHORT)
																		.show();
															} else if (xxxx == -1) {
																Toast.makeText(
																		getContext(),
																		R.string.operation_failed,
																		Toast.LENGTH_SHORT)
																		.show();
															}
															DialogHelper.stopLoader();
														}

													});
										}
									}).start();

								}
							})
					.setNegativeButton(
							R.string.connection_clearhistory_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

								}
							}).create().show();
		} else if(v == dialButton) {
			// Unlike the dial/hang listener, this path opens no loader and never sets requestSent,
			// so the poll has no loader to close for it; in LTE mode a hang-up here shows the
			// disconnecting caption.
			boolean canProcess;
			if (UiUtils.serverMode == ServerMode.prod_LTE) {
				canProcess = netStatus != 6 && netStatus != 7;
			} else {
				canProcess = netStatus != 2 && netStatus != 3;
			}

			if (canProcess) {
				if (UiUtils.serverMode == ServerMode.prod_LTE) {
					if (netStatus == 1 || netStatus == 3 || netStatus == 5
							|| netStatus == 9) {
						dialButton.setText(disconnectingLabel);
						dialRecord.state = DialState.disconnecting;
						dialRecord.startTime = SystemClock.uptimeMillis();
					} else if (netStatus != 6) {
						dialButton.setText(connectingLabel);
						dialRecord.state = DialState.dialing;
						dialRecord.startTime = SystemClock.uptimeMillis();
					}
				} else {
					if (netStatus == 1) {
						dialButton.setText(connectingLabel);
					} else {
						dialButton.setText(disconnectingLabel);
					}
				}
				
				new Thread(new Runnable() {
					@Override
					public void run() {
						// op is worked out exactly as in the dial/hang worker, from netStatus as
						// read when this thread runs.
						String op = "1";
						if (UiUtils.serverMode == ServerMode.prod_LTE) {
							if (netStatus == 1 || netStatus == 3
									|| netStatus == 5
									|| netStatus == 9) {
								op = "1";
							} else if (netStatus != 6) {
								op = "0";
							}
						} else {
							if (netStatus == 1) {
								op = "0";
							} else {
								op = "1";
							}
						}
						try {
							HttpClient httpClient;
							HttpPost request;
							HttpResponse response;
							String urlMkStatus;
							if (UiUtils.serverMode == ServerMode.prod_LTE) {
								urlMkStatus = MainActivity.getServerUrl()
										+ "wxml/conn.xml";
							} else {
								urlMkStatus = MainActivity.getServerUrl()
										+ "conn.xml";
							}
							request = UiUtils
									.createHttpPost(urlMkStatus);
							List<NameValuePair> params = new ArrayList<NameValuePair>();
							params.add(new BasicNameValuePair("conn", op));
							UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
									params, HTTP.UTF_8);
							request.setEntity(entity);
							httpClient = UiUtils.createHttpClient();
							response = httpClient.execute(request);
							int ret = response.getStatusLine()
									.getStatusCode();
							// The reply body is read and dropped; failures are only printed.
							if (ret == 200) {
								EntityUtils.toString(
										response.getEntity(), "UTF-8");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();
			}
		}
		
	}

	@Override
	public final void refresh() {
		// Same effect as stopPolling: the interrupt ends pollThread at its next check, and nothing
		// here reloads or restarts it.
		pollThread.interrupt();
	}
	
	/**
	 * Set by the dial/hang worker thread and cleared on the UI thread by the poll update when it
	 * closes the loader.
	 */
	private boolean requestSent;
	private int spareCounter = 0;
	
	/**
	 * Applies black, left-aligned text at labelTextSize.
	 */
	private void styleLabel(TextView label) {
		label.setTextColor(Color.BLACK);
		label.setTextSize(labelTextSize);
		label.setGravity(Gravity.LEFT);
	}

	/**
	 * startTime is the uptime in milliseconds of the last recorded dial or hang-up click, and the
	 * poll compares it against dialTimeoutMillis; uptime does not advance in deep sleep.
	 */
	protected final class DialRecord {
		public long startTime = SystemClock.uptimeMillis();
		public DialState state = DialState.none;
	}

	/**
	 * The poll thread exits at the top of its loop, after any request in progress returns; a sleep
	 * in progress is cut short.
	 */
	@Override
	public final void stopPolling() {
		pollThread.interrupt();
	}
}
