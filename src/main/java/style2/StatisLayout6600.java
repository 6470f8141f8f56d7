/*
 * Shows current and total traffic volumes and a user list, refreshing them about once a second
 * from mark_ts.xml on a background thread started in the constructor, and clears history through
 * clear_ts.xml after a confirmation dialog. Network calls run off the UI thread, and view changes
 * are handed to UiUtils.runOnUiThread3 or Activity.runOnUiThread. The poll loop ends when
 * stopPolling interrupts it, or on the first reply with a non-zero statusCode, a login page
 * (auth-lost broadcast) or missing tags (fail broadcast). The clear request reports 1, 0 or -1
 * through a toast and stops the loader DialogHelper started.
 */
package style2;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sydalia.session.HttpUtil;
import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.DialogHelper;
import com.sydalia.ui.Main.MyButton;
import com.sydalia.ui.MainActivity;
import com.sydalia.ui.OccupyView;
import com.sydalia.ui.TitleContextHolder;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.theme.Theme;
import com.zennora.set.StatisticLayout;
import com.zennora.set.Stoppable;
import com.zennora.set.UserInfo;
import com.zennora.set.UserListIpMAC;

import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;

public class StatisLayout6600 extends MTSCmnLayout_WithScroll implements
		OnClickListener, Stoppable {

	int buttonTextSize = 15;

	/**
	 * Background poller started by the constructor; it runs until stopPolling interrupts it or
	 * until a failed, unauthenticated or incomplete reply ends it.
	 */
	public Thread pollThread;
	StatisticLayout currentStats;
	StatisticLayout totalStats;
	LinearLayout contentLayout;
	UserListIpMAC ipMacList;
	MyButton clearHistoryButton;
	/**
	 * Initial, empty list given to ipMacList; each successful poll gives ipMacList a freshly
	 * parsed list instead of adding to this one.
	 */
	ArrayList<UserInfo> userInfos = new ArrayList<UserInfo>();

	@Override
	public final void stopPolling() {
		// Sets the interrupt flag, which the poll loop checks before each request; an interrupt
		// arriving during the sleep is caught and the flag restored so the loop still exits.
		pollThread.interrupt();
	}

	@Override
	public final void setActionBar(ActionBar actionBar) {
		actionBar.setTitle("STATISTICS");
	}

	@Override
	public void onClick(View v) {
		// Asks for confirmation first; only the positive button sends the clear request.
		if (v == clearHistoryButton) {
			new AlertDialog.Builder(getContext())
					.setMessage("Do you want to clear history record?")
					.setPositiveButton(R.string.confirm,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									getContext().getString(R.string.please_wait);
									// The loader started here is stopped on the UI thread in both
									// the auth-lost path and the final result runnable.
									DialogHelper.startLoaderCancelled(getContext());

									new Thread(new Runnable() {

										@Override
										public void run() {

											// Result code: stays 0 unless a 200 reply carries
											// <clear>1</clear>, which makes it 1; a
											// SocketTimeoutException makes it -1 and any other
											// exception 0.
											int ret = 0;

											try {
												HttpPost httppost = UiUtils
														.createHttpPost(new StringBuilder(
																String.valueOf(MainActivity
																		.getServerUrl()))
																.append("clear_ts.xml")
																.toString());
												HttpClient client = UiUtils
														.createHttpClient();
												HttpResponse response = client
														.execute(httppost);
												if (response.getStatusLine()
														.getStatusCode() == 200) {
													String tempstring = EntityUtils
															.toString(
																	response.getEntity(),
																	"UTF-8");
													String element = UiUtils
															.extractXmlValue(
																	tempstring,
																	"<clear>",
																	"</clear>");
													// A reply without a <clear> value that is a login
													// page means the session is gone: the toast and
													// loader stop are posted to the UI thread, the
													// auth-lost broadcast is sent, and the return skips
													// the normal result toast.
													if (element == null
															&& UiUtils.isLoginPage(tempstring)) {
														((Activity) getContext())
																.runOnUiThread(new Runnable() {
																	@Override
																	public void run() {
																		Toast.makeText(
																				getContext(),
																				R.string.auth_lost,
																				Toast.LENGTH_SHORT)
																				.show();
																		DialogHelper.stopLoader();
																	}
																});
														Intent authInvalid = new Intent();
														authInvalid
																.setAction("com.sydalia.webserver.auth.lost");
														getContext()
																.sendBroadcast(
																		authInvalid);
														return;
													}
													if (element.equals("1"))
														ret = 1;
												}
											} catch (Exception e) {
												ret = e instanceof SocketTimeoutException ? -1
														: 0;
												e.printStackTrace();
											}
											// Copied into a final local so the UI-thread runnable
											// can read it.
											final int finalRet = ret;
											((Activity) getContext())
													.runOnUiThread(new Runnable() {
														@Override
														public void run() {
															if (finalRet == 1) {
																Toast.makeText(
																		getContext(),
																		R.string.operation_succeeds,
																		Toast.LENGTH_SHORT)
																		.show();
															} else if (finalRet == 0) {
																Toast.makeText(
																		getContext(),
																		R.string.operation_failed,
																		Toast.LENGTH_SHORT)
																		.show();
															} else if (finalRet == -1) {
																// A timeout shows the same failure message as the 0
																// case.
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
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								// Cancel does nothing beyond the dialog closing.
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).create().show();
		}
	}

	/**
	 * Builds, top to bottom, the current-volume block, an OccupyView spacer, the total-volume
	 * block, a disclaimer, a right-aligned clear button and the user list, then starts pollThread,
	 * which keeps running until stopPolling or a bad reply ends it.
	 */
	public StatisLayout6600(Context context) {
		super(context);

		int tempset = UiUtils.dpToPx(context, 5);

		contentLayout = new LinearLayout(getContext());
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		addView(contentLayout);
		contentLayout.setPadding(tempset, tempset, tempset, tempset);

		currentStats = new StatisticLayout(context);
		contentLayout.addView(currentStats);

		currentStats.titleView.setText("Current Volume");

		OccupyView occupyView = new OccupyView(getContext(),
				1, UiUtils.dpToPx(getContext(), 5));
		contentLayout.addView(occupyView);

		totalStats = new StatisticLayout(context);
		contentLayout.addView(totalStats);

		totalStats.titleView.setText("Total Volume");

		TextView textView = new TextView(getContext());
		textView.setPadding(tempset, tempset, tempset, tempset);
		textView.setTextSize(13);
		textView.setTextColor(Color.BLACK);
		textView.setText("Volume statistics provided here are approximate.For accurate statistics "
				+ "and details of charges refer to your bills.");
		UiUtils.applyMatchWidthWrapHeightParams(textView);
		contentLayout.addView(textView);

		LinearLayout linearLayout = new LinearLayout(getContext());
		linearLayout.setPadding(tempset, 0, tempset, tempset);
		linearLayout.setGravity(Gravity.RIGHT);
		UiUtils.applyMatchWidthWrapHeightParams(linearLayout);

		MyButton button = clearHistoryButton = Theme.createButton(getContext());
		button.setTextColor(Color.WHITE);
		button.setTextSize(buttonTextSize);
		button.setText("CLEAR HISTORY");
		button.setOnClickListener(this);
		linearLayout.addView(button);
		contentLayout.addView(linearLayout);

		ipMacList = new UserListIpMAC(getContext(), userInfos);
		contentLayout.addView(ipMacList);

		// Polls the traffic statistics about once per second until interrupted
		pollThread = new Thread(new Runnable() {
			@Override
			public void run() {

				// The URL is built once per thread start, so a later change to the server URL does
				// not affect this loop.
				String tempurl = new StringBuilder(
						String.valueOf(MainActivity.getServerUrl())).append(
						"mark_ts.xml").toString();

				while (!Thread.currentThread().isInterrupted()) {

					// Start time is taken before the request so that the sleep below accounts for
					// the request's own duration.
					long t1 = SystemClock.uptimeMillis();

					HttpUtil.HttpResult httpresult = HttpUtil.httpGet(tempurl);

					// A non-zero statusCode ends polling for good: a toast and the fail broadcast
					// are posted to the UI thread and the thread returns.
					if (httpresult.statusCode != 0) {
						UiUtils.runOnUiThread3(getContext(), new Runnable() {
							@Override
							public void run() {
								Toast.makeText(getContext(),
										R.string.getting_data_failed,
										Toast.LENGTH_SHORT).show();
								Intent failIntent = new Intent();
								failIntent.setAction("com.sydalia.fail.get.data");
								getContext().sendBroadcast(failIntent);
							}
						});

						return;
					}

					String body = httpresult.body;
					
					// The reply is handed to the UI thread only when all six of these opening tags
					// are present; otherwise it is classed below as a login page or a failure.
					boolean haveAllExpectdFields = body.indexOf("<tx>") != -1
							&& body.indexOf("<rx>") != -1
							&& body.indexOf("<all>") != -1
							&& body.indexOf("<active_time>") != -1
							&& body.indexOf("<t_tx>") != -1
							&& body.indexOf("<t_rx>") != -1;

					if (haveAllExpectdFields) {
						UiUtils.runOnUiThread3(getContext(), new Runnable() {
							@Override
							public void run() {
								String ret;

								// Fields are read in a fixed order from the holder, and each null
								// check returns early, so views before a missing tag show new
								// values while the rest keep the previous poll's. For example, if
								// <all> is absent, current upload and download update, but the
								// current total and every later field stay as they were, and the
								// user list is not refreshed.
								TitleContextHolder contextHolder = new TitleContextHolder();
								contextHolder.title = body;

								ret = UiUtils.extractBetweenTags(contextHolder, "<tx>",
										"</tx>");
								if (ret == null) {
									return;
								}
								UiUtils.setStyledText(currentStats.uploadView, ret);

								ret = UiUtils.extractBetweenTags(contextHolder, "<rx>",
										"</rx>");

								UiUtils.setStyledText(currentStats.downloadView, ret);

								ret = UiUtils.extractBetweenTags(contextHolder, "<all>",
										"</all>");
								if (ret == null) {
									return;
								}
								UiUtils.setStyledText(currentStats.totalView, ret);

								ret = UiUtils.extractBetweenTags(contextHolder,
										"<active_time>", "</active_time>");
								if (ret == null) {
									return;
								}
								UiUtils.setStyledText(currentStats.duringView, ret);

								ret = UiUtils.extractBetweenTags(contextHolder, "<t_tx>",
										"</t_tx>");
								if (ret == null) {
									return;
								}
								UiUtils.setStyledText(totalStats.uploadView, ret);

								ret = UiUtils.extractBetweenTags(contextHolder, "<t_rx>",
										"</t_rx>");
								if (ret == null) {
									return;
								}
								UiUtils.setStyledText(totalStats.downloadView, ret);

								ret = UiUtils.extractBetweenTags(contextHolder, "<t_all>",
										"</t_all>");
								if (ret == null) {
									return;
								}
								UiUtils.setStyledText(totalStats.totalView, ret);

								ret = UiUtils.extractBetweenTags(contextHolder,
										"<t_active_time>", "</t_active_time>");
								if (ret == null) {
									return;
								}
								UiUtils.setStyledText(totalStats.duringView, ret);

								// Reached only when every field was found; the parsed list
								// replaces ipMacList.users before refresh is called.
								ArrayList<UserInfo> tempUserList = UserInfo
										.parseUsers(contextHolder.title);
								ipMacList.users = tempUserList;
								ipMacList.refresh();
							}
						});

						long t2 = SystemClock.uptimeMillis();
						long elapsed = t2 - t1;
						// Pads each cycle to about one second: a request taking 300 ms is followed
						// by a 700 ms sleep, while one taking over 1000 ms starts the next request
						// immediately.
						if (elapsed <= 1000) {
							try {
								Thread.sleep(1000 - elapsed);
							} catch (InterruptedException ie) {
								// Restoring the interrupt flag makes the while condition false,
								// ending the loop after stopPolling.
								Thread.currentThread().interrupt();
								ie.printStackTrace();
							}
						}
					} else {
						// A login page means authentication was lost: the auth-lost broadcast is
						// sent straight from this thread with no toast, and polling ends.
						if (UiUtils.isLoginPage(body)) {
							Intent authInvalid = new Intent();
							authInvalid.setAction("com.sydalia.webserver.auth.lost");
							getContext().sendBroadcast(authInvalid);
							return;
						} else {
							// Any other incomplete reply is treated as a data failure and also
							// ends polling.
							UiUtils.runOnUiThread3(getContext(), new Runnable() {
								@Override
								public void run() {
									Toast.makeText(getContext(),
											R.string.getting_data_failed,
											Toast.LENGTH_SHORT).show();
									Intent failIntent = new Intent();
									failIntent.setAction("com.sydalia.fail.get.data");
									getContext().sendBroadcast(failIntent);
								}
							});
							return;
						}
					}
				}

				Log.d("!!!!!!!!", "");
			}
		});
		pollThread.start();
	}

}
