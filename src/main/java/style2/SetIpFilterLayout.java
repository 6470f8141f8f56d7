/*
 * Builds the IP filter settings screen: an enable checkbox, an introduction, a list of IP entries,
 * a hidden tip and an Apply button. The constructor starts a worker thread that fetches the
 * current settings from an XML URL chosen by device mode, then fills ipAddresses and the checkbox
 * on the UI thread. applyIpFilter checks the entries and posts the enable flag with up to ten IP
 * parameters, and closes the Activity on success. Network calls run off the UI thread and view
 * updates go through runOnUiThread, so the Context must be an Activity.
 */
package style2;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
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
import com.zennora.set.top_tek_QR_list;

import java.util.ArrayList;

public class SetIpFilterLayout extends MTSCmnLayout_WithScroll implements Reloadable {
	int textSize = 15;
	LinearLayout container = null;
	CheckBox enableCheckBox;
	top_tek_QR_list ipListView;
	/**
	 * The list view is built with this list instance and is given it again after loading;
	 * applyIpFilter reads its entries.
	 */
	ArrayList<String> ipAddresses;

	public SetIpFilterLayout(Context context) {
		super(context);
		int padding = UiUtils.dpToPx(getContext(), 10);

		LinearLayout main = new LinearLayout(getContext());
		main.setOrientation(LinearLayout.VERTICAL);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		main.setPadding(padding, padding, padding, padding);
		main.setLayoutParams(params);
		addView(main);
		container = main;

		// Must run before the fetch thread starts, because that thread uses enableCheckBox,
		// ipListView and ipAddresses.
		buildFilterControls();

		final TextView tip = new TextView(getContext());
		tip.setTextSize(13);
		tip.setTextColor(Color.BLACK);
		tip.setText(
				"Please clear the file cache on your browser setting after click 'APPLY' button.For details,see the IP Filter introduction in the Help file.");
		tip.setVisibility(View.GONE);
		main.addView(tip);

		LinearLayout saveLayout = new LinearLayout(getContext());
		UiUtils.applyMatchWidthWrapHeightParams(saveLayout);
		saveLayout.setPadding(0, UiUtils.dpToPx(getContext(), 10), 0, 0);
		TextView saveButton = Theme.createButton(getContext());
		saveButton.setText(DeviceConfig.getString2(getContext(), R.string.apply));
		UiUtils.applyWrapParams(saveButton);
		saveLayout.setGravity(Gravity.RIGHT);
		saveLayout.addView(saveButton);
		main.addView(saveLayout);

		saveButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				applyIpFilter();
			}
		});

		// Any loader already showing is dismissed before a new one is started.
		DialogHelper.stopLoader();
		getContext().getString(R.string.please_wait);
		DialogHelper.startLoaderCancelled(getContext());

		new Thread(new Runnable() {

			public void run() {
				String url = null;

				// The file name is joined to the server URL with exactly one slash: a base ending
				// in "/" takes "mark_set_ip.w.xml" directly, and any other base gets
				// "/mark_set_ip.w.xml".
				if (UiUtils.isLteMode()) {
					if (MainActivity.getServerUrl().endsWith("/"))
						url = MainActivity.getServerUrl() + "mark_set_ip.w.xml";
					else
						url = MainActivity.getServerUrl() + "/mark_set_ip.w.xml";
				} else if (UiUtils.isProd6600Mode()) {
					if (MainActivity.getServerUrl().endsWith("/"))
						url = MainActivity.getServerUrl() + "mark_set_ip.xml";
					else
						url = MainActivity.getServerUrl() + "/mark_set_ip.xml";
				}

				HttpUtil.HttpResult result = HttpUtil.httpGet(url);
				// A status code of 0 counts as a response, but the body is only used if it
				// contains all three of <dsc>, <enable> and <ip_filter>.
				if (result.statusCode == 0) {
					boolean satisfied = false;
					String body = result.body;

					if ((body.indexOf("<dsc>") != -1) && (body.indexOf("<enable>") != -1)
							&& (body.indexOf("<ip_filter>") != -1)) {
						satisfied = true;
					}
					if (satisfied) {

						final String enable = UiUtils.extractXmlValue(body, "<enable>", "</enable>");
						// The loop below keeps calling extractBetweenTags on this holder until it
						// returns null, so each call must move past the <ip> pair it just
						// returned.
						final TitleContextHolder titleHolder = new TitleContextHolder();
						titleHolder.title = body;
						((Activity) getContext()).runOnUiThread(new Runnable() {
							public void run() {
								// The ten "-" placeholders are dropped, so the list then holds
								// exactly the <ip> values the server returned, however many there
								// are.
								ipAddresses.clear();

								String wlanClientIp = null;

								while ((wlanClientIp = UiUtils.extractBetweenTags(titleHolder, "<ip>",
										"</ip>")) != null) {
									ipAddresses.add(wlanClientIp);
								}
								// An enable value of "0" unchecks the box and hides the list; any
								// other value checks it and shows the list.
								if (enable.equals("0")) {
									enableCheckBox.setChecked(false);
									ipListView.items = ipAddresses;
									ipListView.refresh();
									ipListView.setVisibility(View.GONE);
								} else {
									enableCheckBox.setChecked(true);
									ipListView.items = ipAddresses;
									ipListView.refresh();
									ipListView.setVisibility(View.VISIBLE);
								}
							}
						});

					}

					if (!satisfied) {

						// A login page in place of the settings means the session was lost, so an
						// auth-lost broadcast is sent and the thread ends here.
						if (UiUtils.isLoginPage(body)) {

							Intent i = new Intent();
							i.setAction("com.sydalia.webserver.auth.lost");
							getContext().sendBroadcast(i);

							return;
						}
					}
					if (!satisfied) {
						((Activity) getContext()).runOnUiThread(new Runnable() {
							public void run() {
								DialogHelper.stopLoader();
								Toast.makeText(getContext(), R.string.getting_data_failed, Toast.LENGTH_SHORT).show();

								Intent i = new Intent();
								i.setAction("com.sydalia.fail.get.data");
								getContext().sendBroadcast(i);
							}
						});
					}

					// Keeps the loader up at least 500 ms after the response. The dismissal is
					// posted after any list update, so it runs after that update on the UI thread.
					try {
						Thread.sleep(500);
					} catch (Exception e1) {
						e1.printStackTrace();
					}

					((Activity) getContext()).runOnUiThread(new Runnable() {
						public void run() {
							DialogHelper.stopLoader();
						}
					});
					return;
				}

				((Activity) getContext()).runOnUiThread(new Runnable() {
					public void run() {
						DialogHelper.stopLoader();
						Toast.makeText(getContext(), R.string.getting_data_failed, Toast.LENGTH_SHORT).show();

						Intent i = new Intent();
						i.setAction("com.sydalia.fail.get.data");
						getContext().sendBroadcast(i);
					}
				});
			}
		}).start();
	}

	/**
	 * Does nothing; settings are loaded only once, in the constructor.
	 */
	@Override
	public final void refresh() {

	}

	@Override
	public final void setActionBar(ActionBar bar) {
		bar.setTitle("IP Filter");
	}

	public final void applyIpFilter() {
		boolean haveErrorInput = false;
		// An entry passes if it is a valid IP, the "-" placeholder or empty. The first failing
		// entry stops the check, shows a toast, and no request is sent.
		for (int i = 0; i < ipAddresses.size(); i++) {
			String ip = ipAddresses.get(i);

			if (UiUtils.isValidIpAddress(ip) || ip.equals("-") || ip.isEmpty()) {
				continue;
			} else {
				haveErrorInput = true;
				break;
			}
		}

		if (haveErrorInput) {
			Toast.makeText(getContext(), "Please Input Valid IP Address!", Toast.LENGTH_SHORT).show();
			return;
		}

		getContext().getString(R.string.please_wait);
		DialogHelper.startLoaderCancelled(getContext());
		new Thread(new Runnable() {
			public void run() {
				String url = null;
				// Mode order is the reverse of the load request; the two modes use different paths
				// ("set_ip.xml" against "wxml/set_ip.xml").
				if (UiUtils.isProd6600Mode()) {
					if (MainActivity.getServerUrl().endsWith("/"))
						url = MainActivity.getServerUrl() + "set_ip.xml";
					else
						url = MainActivity.getServerUrl() + "/set_ip.xml";
				}

				else if (UiUtils.isLteMode()) {
					if (MainActivity.getServerUrl().endsWith("/"))
						url = MainActivity.getServerUrl() + "wxml/set_ip.xml";
					else
						url = MainActivity.getServerUrl() + "/wxml/set_ip.xml";
				}

				StringBuffer data = new StringBuffer();

				if (enableCheckBox.isChecked()) {
					HttpUtil.appendParam(data, "enable", "1");
				} else {
					HttpUtil.appendParam(data, "enable", "0");
				}

				for (int i = 0; i < ipAddresses.size(); i++) {
					if (i > 9) {
						break;
					}
					String tag = "ip" + String.valueOf(i);
					String value = ipAddresses.get(i);

					if (value.equals("-")) {
						continue;
					}
					HttpUtil.appendUrlParam(data, tag, value);
				}
				HttpUtil.HttpResult result = HttpUtil.httpPost(url, data.toString());
				// Success needs status 0, no login page, an <enable> tag, and the literal
				// "<enable>1</enable>" in the body. Any other response leads to the failure toast.
				boolean enabled = false;
				if (result.statusCode == 0) {
					String body = result.body;
					if (UiUtils.isLoginPage(body)) {
						((Activity) getContext()).runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(getContext(), R.string.auth_lost, Toast.LENGTH_SHORT).show();
								DialogHelper.stopLoader();
							}
						});

						Intent i = new Intent();
						i.setAction("com.sydalia.webserver.auth.lost");
						getContext().sendBroadcast(i);

						return;
					}

					String enable = UiUtils.extractXmlTagValue(body, "enable");
					// With no enable value in the reply, a get-data failure is reported and the
					// thread returns before the result toast below.
					if (enable == null) {
						HttpUtil.showGetDataFailure(getContext());
						return;
					}
					if (body.indexOf("<enable>1</enable>") != -1)
						enabled = true;
				}
				final boolean succeeded = enabled;

				((Activity) getContext()).runOnUiThread(new Runnable() {
					public void run() {
						if (succeeded) {
							Toast.makeText(getContext(), R.string.operation_succeeds, Toast.LENGTH_SHORT).show();
							((Activity) getContext()).finish();
						} else {
							Toast.makeText(getContext(), R.string.operation_failed, Toast.LENGTH_SHORT).show();
						}
						DialogHelper.stopLoader();
					}
				});

			}
		}).start();
	}

	/**
	 * Adds the checkbox, introduction and IP list to container, so container must already be set.
	 * The checkbox listener tests ipListView for null because it is registered before the list
	 * exists.
	 */
	private void buildFilterControls() {
		enableCheckBox = new CheckBox(getContext());
		enableCheckBox.setTextSize(textSize);
		enableCheckBox.setTextColor(Color.BLACK);
		enableCheckBox.setText("Enable IP Filter");
		container.addView(enableCheckBox);
		enableCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (ipListView != null) {
					if (enableCheckBox.isChecked()) {
						ipListView.setVisibility(View.VISIBLE);
					} else {
						ipListView.setVisibility(View.GONE);
					}
				}
			}
		});

		TextView introduction = new TextView(getContext());
		introduction.setTextSize(13);
		introduction.setTextColor(Color.BLACK);
		introduction.setText(
				"The function to filter IP addresses in the wireless local area network (WLAN),it can be used to restrict the user access to the specifc internet services.");
		container.addView(introduction);

		// Starts with ten "-" placeholders, one for each ip0 to ip9 slot that applyIpFilter can
		// send.
		ipAddresses = new ArrayList<String>();
		for (int i = 0; i < 10; i++) {
			ipAddresses.add("-");
		}
		ipListView = new top_tek_QR_list(getContext(), ipAddresses, com.zennora.set.top_tek_QR_list.ListMode.IP);
		container.addView(ipListView);
	}
}
