/*
 * Shows and edits a router's port-forwarding settings: a list of LAN clients, an enable checkbox,
 * and a table of up to five rules. On construction a worker thread GETs the current settings XML,
 * then posts to the UI thread to fill the client list and the displayItems rows that the table
 * sheet draws, adding an "xx-kk" marker row when fewer than five rules exist. Tapping a client
 * while forwarding is enabled rebuilds portRules from displayItems and opens an edit dialog for
 * the free slot, prefilled with that client's MAC. Confirmed values must pass validateRule before
 * they replace the slot in portRules and are added to the table. The apply button runs initViews,
 * which POSTs the enable flag and five name/um/rm/mac slots and closes the activity on success.
 */
package com.zennora.set.advance;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.text.InputType;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sydalia.session.HttpUtil;
import com.sydalia.session.HttpUtil.HttpResult;
import com.pages.other.utils.ViewFactory;
import com.pages.other.utils.WdgLinearLayout;
import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.DeviceConfig;
import com.sydalia.ui.DialogHelper;
import com.sydalia.ui.Main.Reloadable;
import com.sydalia.ui.MainActivity;
import com.sydalia.ui.TitleContextHolder;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.common.MyTableSheet;
import com.zennora.set.UserInfo;
import com.zennora.set.UserListIpMAC;
import com.zennora.set.advance.PortFowardList.PortForwardEntry;

import java.lang.reflect.Field;
import java.util.ArrayList;

import n2018.util.ScreenInfo;

public class SetPortForwardLayout extends WdgLinearLayout implements AdapterView.OnItemClickListener, Reloadable {
	/**
	 * Text size in sp, shared by the rule table and the edit dialog; the dialog converts it to
	 * pixels to size its labels.
	 */
	int textSize = 15;
	MyTableSheet tableSheet;
	/**
	 * Rows of the rule table, each "name,mac,localPort,wanPort" or the "xx-kk" marker; this same
	 * list object is handed to tableSheet, so the loader edits it in place and then calls
	 * refreshRows.
	 */
	ArrayList<String> displayItems;
	UserListIpMAC userListView;
	CheckBox enableCheckBox;
	View contentLayout;
	PortFowardList portForwardList;
	/**
	 * MAC of the device itself, read from the loaded XML; validateRule refuses rules aimed at it.
	 * It stays null until a load succeeds.
	 */
	String deviceMac;

	/**
	 * Rule objects indexed like displayItems; rebuilt from it on each client tap and read by the
	 * duplicate checks and the edit dialog.
	 */
	ArrayList<PortForwardEntry> portRules = new ArrayList<PortForwardEntry>();
	/**
	 * Clients shown by userListView, which is built over this same list and is refreshed after the
	 * list is refilled.
	 */
	ArrayList<UserInfo> clients = new ArrayList<UserInfo>();

	public SetPortForwardLayout(Context context) {
		super(context);
		displayItems = null;
		contentLayout = null;
		tableSheet = null;
		ScreenInfo screenInfo = ScreenInfo.get(mContext);

		LinearLayout llParent = new LinearLayout(mContext);
		llParent.setOrientation(LinearLayout.VERTICAL);
		llParent.setBackgroundResource(R.drawable.bg_shadow_layout_bottom);
		llParent.setPadding(0, screenInfo.topPadding, 0, screenInfo.bottomPadding);
		// Index 0 puts the client list above whatever scrollContent already holds.
		scrollContent.addView(llParent, 0, new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		userListView = new UserListIpMAC(getContext(), clients);
		UiUtils.applyMatchWidthWrapHeightParams(userListView);
		userListView.setOnItemClickListener(this);
		llParent.addView(userListView);

		// spacer
		View v = new View(mContext);
		// Zero-width spacer whose height is the top padding, separating the client list from the
		// checkbox row.
		scrollContent.addView(v, new LayoutParams(0, screenInfo.topPadding));

		enableCheckBox = ViewFactory
				.addCheckBoxRow(scrollContent, mContext
						.getString(R.string.portforwardsetting_enableportforward),
						mContext.getString(R.string.portforwardsetting_enableportforward_warning));
		enableCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public final void onCheckedChanged(CompoundButton compoundbutton, boolean flag) {
						// Unchecking uses INVISIBLE, which keeps the table's space, while the load
						// path below uses GONE.
						if (enableCheckBox.isChecked())
							contentLayout.setVisibility(View.VISIBLE);
						else
							contentLayout.setVisibility(View.INVISIBLE);
					}
				});

		LinearLayout ll = new LinearLayout(mContext);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setPadding(screenInfo.padding, 0, screenInfo.padding, 0);
		scrollContent.addView(ll, new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		contentLayout = ll;

		displayItems = new ArrayList<String>();
		tableSheet = new MyTableSheet(mContext, textSize, displayItems);
		tableSheet.setMode(1);

		LinearLayout.LayoutParams tableLayout = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		tableLayout.topMargin = screenInfo.margin;
		ll.addView(tableSheet, tableLayout);

		ViewFactory.addButton(bottomContainer, mContext.getString(R.string.apply))
				.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The apply button posts whatever displayItems holds now through initViews; rows
				// are not validated again there.
				initViews();
			}
		});

		// Any loader still running is stopped first, so only one is shown during the load.
		DialogHelper.stopLoader();
		getContext().getString(R.string.please_wait);
		DialogHelper.startLoaderCancelled(getContext());
		new Thread(new Runnable() {
			@Override
			public void run() {
				String url = MainActivity.getServerUrl()
						.endsWith("/") ? MainActivity.getServerUrl()
								+ "mark_set_pf.w.xml" : MainActivity.getServerUrl() + "/mark_set_pf.w.xml";

				HttpResult result = HttpUtil.httpGet(url);

				// Only statusCode 0 goes on to parsing; any other value takes the failure branch
				// at the end.
				if (result.statusCode == 0) {
					final String body = result.body;
					boolean flag = true;
					// All seven tags must be present; a body missing any of them is checked below
					// for a login page or reported as a failed fetch.
					if (body.indexOf("<dsc>") == -1 || body.indexOf("<user_cnt>") == -1
							|| body.indexOf("<user_list>") == -1 || body.indexOf("<pf_enable>") == -1
							|| body.indexOf("<pf_list>") == -1 || body.indexOf("<dev_mac>") == -1
							|| body.indexOf("<wan_ip>") == -1) {
						flag = false;
					}

					if (flag) {
						deviceMac = UiUtils.extractXmlValue(body, "<dev_mac>", "</dev_mac>");
						final String enable = UiUtils.extractXmlValue(body, "<pf_enable>", "</pf_enable>");
						final ArrayList<UserInfo> users = UserInfo.parseUsers(body);

						// The holder carries the body into the UI-thread runnable, where the
						// pf_list loop and the wan_ip lookup read it through extractBetweenTags
						// and extractTagFromBuffer.
						final TitleContextHolder titleHolder = new TitleContextHolder();
						titleHolder.title = body;

						((Activity) getContext()).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Clients are copied into the list the view was built over, so the
								// view must be refreshed afterwards to show them.
								clients.clear();
								for (int i = 0; i < users.size(); i++) {
									clients.add(users.get(i));
								}
								userListView.refresh();
								String star;
								displayItems.clear();
								// The loop ends only when extractBetweenTags returns null for
								// pf_list; each block it returns becomes at most one row.
								for (;;) {
									String block = UiUtils.extractBetweenTags(titleHolder,
											"<pf_list>", "</pf_list>");
									if (block == null) {
										break;
									}

									PortForwardEntry rule = new PortForwardEntry();
									rule.name = UiUtils.extractXmlValue(block,
											"<cfg_name>", "</cfg_name>");
									rule.macAddress = UiUtils.extractXmlValue(block,
											"<mac_addr>", "</mac_addr>");
									rule.macAddress = UiUtils.formatMacAddress(rule.macAddress);
									rule.wanPort = UiUtils.extractXmlValue(block,
											"<um>", "</um>");
									rule.localPort = UiUtils.extractXmlValue(block,
											"<rm>", "</rm>");

									// A slot whose four fields are all "-" is unused on the device
									// and is not shown, so loaded rows are never all "-".
									if (rule.name.equals("-") && rule.macAddress.equals("-")
											&& rule.localPort.equals("-") && rule.wanPort.equals("-")) {
										continue;
									}
									// The field order name, mac, local port, WAN port is what
									// initViews and onItemClick split on; e.g. name "web", local
									// 80, WAN 8080 gives "web,<mac>,80,8080".
									star = rule.name + "," + rule.macAddress
											+ "," + rule.localPort + ","
											+ rule.wanPort;
									Log.v("XX", "star = " + star);
									displayItems.add(star);
								}

								// With fewer than five rules, one "xx-kk" marker row is added;
								// initViews posts its slot as empty.
								if (displayItems.size() < 5) {
									displayItems.add("xx-kk");// empty
								}

								// With five loaded rules no marker is added, so a later client tap
								// finds no free slot.
								tableSheet.refreshRows();

								// WAN IP
								UiUtils.extractTagFromBuffer(titleHolder, "wan_ip");
								// Only the exact string "1" enables; setChecked fires the listener
								// when the state changes, and the explicit visibility set after it
								// wins, so a disabled table ends GONE.
								if (enable.equals("1")) {
									enableCheckBox.setChecked(true);
									contentLayout.setVisibility(View.VISIBLE);
								} else {
									enableCheckBox.setChecked(false);
									contentLayout.setVisibility(View.GONE);
								}
							}
						});
					}

					// For a body missing a tag, a login page broadcasts auth.lost and anything
					// else broadcasts fail.get.data.
					if (!flag) {
						if (UiUtils.isLoginPage(body)) {
							Intent intent = new Intent();
							intent.setAction("com.sydalia.webserver.auth.lost");
							getContext().sendBroadcast(intent);
						} else {
							Intent intent = new Intent();
							intent.setAction("com.sydalia.fail.get.data");
							getContext().sendBroadcast(intent);
						}
					}else {
						
						try {
							// The stop runnable is posted from this thread after the one that
							// fills the table, so it runs after the table is filled; the sleep
							// delays the stop by a further 500 ms.
							Thread.sleep(500);
						} catch (Exception e) {
							e.printStackTrace();
						}

						((Activity) getContext()).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								DialogHelper.stopLoader();
							}
						});
					}
				} else {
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
	}

	/**
	 * Returns true when the rule may be stored, otherwise shows a toast for the first failed check
	 * and returns false. Checks run in order: MAC format, device MAC, reserved WAN ports, LAN
	 * duplicate, WAN duplicate, port range. itemIndex is the slot being edited and is skipped in
	 * the duplicate scans, so a rule is not compared with its own old values.
	 */
	private boolean validateRule(String configname, String hostmac,
			String lanport, String wanport, int itemIndex) {
		// A rule with all four fields "-" is an empty slot and passes without any check.
		if (configname.equals("-")
				&& hostmac.equals("-")
				&& lanport.equals("-")
				&& wanport.equals("-"))
			return true;

		// 0. warn if lan port equals wan port
		if (lanport.equals(wanport)) {
			// This is only a warning: equal LAN and WAN ports still go on to the checks below.
			Toast.makeText(
					getContext(),
					getContext().getResources()
							.getString(
									R.string.portforwardsetting_warning_localport),
					Toast.LENGTH_SHORT).show();
		}

		// Any exception thrown inside this block, not only from parsing the ports, ends in the
		// invalid-port toast and false.
		try {
			// 1. check mac address valid
			if (!UiUtils.isValidMacAddress(hostmac)) {
				Toast.makeText(
						getContext(),
						getContext().getResources()
								.getString(
										R.string.portforwardsetting_warning_invalidmacaddress),
						Toast.LENGTH_SHORT).show();
				return false;
			}
			// 2. the device's own mac address cannot be used
			if (UiUtils.isSameMacAddress(hostmac, deviceMac)) {
				Toast.makeText(
						getContext(),
						getContext()
								.getResources()
								.getString(
										R.string.portforwardsetting_warning_wanportreservedforwifidisk),
						Toast.LENGTH_SHORT).show();
				return false;
			}
			// 2.5 wan ports 61726 and 80 are reserved
			if (wanport.equals("61726") || wanport.equals("80")) {
				Toast.makeText(
						getContext(),
						getContext()
								.getResources()
								.getString(
										R.string.portforwardsetting_warning_wanportreservedforwifidisk),
						Toast.LENGTH_SHORT).show();
				return false;
			}

			// 3. check lan port duplication
			boolean nodup_lan_port = true;
			// A clash needs both the same host MAC and the same local port as another slot; the
			// same port on a different host is allowed.
			for (int i = 0; i < portRules.size(); i++) {
				if (itemIndex != i) {
					PortForwardEntry rule = portRules.get(i);

					if (UiUtils.isSameMacAddress(hostmac, rule.macAddress)
							&& lanport.equals(rule.localPort)) {
						nodup_lan_port = false;
						break;
					}
				}
			}

			if (!nodup_lan_port) {
				Toast.makeText(
						getContext(),
						getContext().getResources()
								.getString(
										R.string.portforwardsetting_warning_localportduplicate),
						Toast.LENGTH_SHORT).show();
				return false;
			}

			// 4. check wan port duplication
			boolean nodup_wan_port = true;
			// The same rule applies to the WAN port: two rules for one host using WAN 8080 are
			// refused, one rule on each of two hosts is not.
			for (int i = 0; i < portRules.size(); i++) {
				if (itemIndex != i) {
					PortForwardEntry rule = portRules.get(i);

					if (UiUtils.isSameMacAddress(hostmac, rule.macAddress)
							&& wanport.equals(rule.wanPort)) {
						nodup_wan_port = false;
						break;
					}
				}
			}

			if (!nodup_wan_port) {
				Toast.makeText(
						getContext(),
						getContext().getResources()
								.getString(
										R.string.portforwardsetting_warning_wanportduplicate),
						Toast.LENGTH_SHORT).show();
				return false;
			}

			// 5. check that ports do not exceed 65535
			int lport = Integer.valueOf(lanport);
			int wport = Integer.valueOf(wanport);
			if (lport > 65535) {
				Toast.makeText(
						getContext(),
						getContext()
								.getResources()
								.getString(
										R.string.portforwardsetting_warning_wrongnumber),
						Toast.LENGTH_SHORT).show();
				return false;
			}

			if (wport > 65535) {
				Toast.makeText(
						getContext(),
						getContext()
								.getResources()
								.getString(
										R.string.portforwardsetting_warning_wrongnumber),
						Toast.LENGTH_SHORT).show();
				return false;
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			Toast.makeText(
					getContext(),
					getContext().getResources().getString(
							R.string.portforwardsetting_warning_invalidport),
					Toast.LENGTH_SHORT).show();
			return false;
		}

		return true;
	}

	/**
	 * itemIndex 1 edits portRules[index]; any other value starts a blank rule with its MAC taken
	 * from macs. Confirmed values replace portRules[index] and add a row to the table, so index
	 * must be inside portRules.
	 */
	private void showRuleEditDialog(int itemIndex, final int index, String macs) {
		int spacing = UiUtils.dpToPx(getContext(), 5);
		Paint paint = new Paint();
		paint.setTextSize(UiUtils.spToPx(getContext(), textSize));
		int resetLabelWidth = 0;

		// The label width is the measured pixel width of "Config Name:  " at textSize, so all four
		// labels line up in one column.
		int i = (int) (paint.measureText("Config Name: " + " "));
		resetLabelWidth = i;

		LinearLayout container = new LinearLayout(getContext());
		UiUtils.applyMatchWidthWrapHeightParams(container);
		container.setOrientation(LinearLayout.VERTICAL);

		final String configname, hostmac, lanport, wanport;
		if (itemIndex == 1) // Edit
		{
			PortForwardEntry rule = portRules.get(index);
			configname = rule.name;
			hostmac = rule.macAddress;
			lanport = rule.localPort;
			wanport = rule.wanPort;
		} else {
			PortForwardEntry rule = new PortForwardEntry();
			// A new rule starts with empty fields; its MAC box is filled from the tapped client
			// instead.
			rule.name = rule.macAddress = rule.localPort = rule.wanPort = "";
			configname = rule.name;
			hostmac = macs;
			lanport = rule.localPort;
			wanport = rule.wanPort;
		}

		final String _configname, _hostmac, _lanport, _wanport;
		// "-" marks an empty field in the device data, so it is shown as an empty box.
		_configname = configname.equals("-") ? "" : configname;
		_hostmac = hostmac.equals("-") ? "" : hostmac;
		_lanport = lanport.equals("-") ? "" : lanport;
		_wanport = wanport.equals("-") ? "" : wanport;

		TextView warning = new TextView(getContext());
		warning.setText(DeviceConfig.getString2(getContext(),
				R.string.portforwardsetting_warning_macignore));
		warning.setGravity(Gravity.CENTER);
		warning.setTextColor(0xdf8c97ec);
		LinearLayout.LayoutParams warningParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		warningParams.topMargin = 5;
		warningParams.bottomMargin = 5;
		container.addView(warning, warningParams);

		// Config Name: [ xxxxxxxxxxx ]
		// MAC[ xxxxxxxxxxxxxx ]
		// Local Port[ xxxxxxxxxxxxx ]
		// Wan Port[ xxxxxxxxxxxxxxx ]
		LinearLayout llConfigname = new LinearLayout(getContext());
		UiUtils.applyMatchWidthWrapHeightParams(llConfigname).setMargins(
				spacing, spacing, spacing, spacing);
		container.addView(llConfigname);

		TextView labelConfigname = new TextView(getContext());
		labelConfigname
				.setText(DeviceConfig
						.getString2(
								getContext(),
								R.string.portforwardsetting_createnew_configname));
		labelConfigname.setTextSize(textSize);
		UiUtils.applyFixedWidthParams(labelConfigname, resetLabelWidth);
		LayoutParams params = (LayoutParams) labelConfigname.getLayoutParams();
		params.gravity = Gravity.CENTER_VERTICAL;
		labelConfigname.setLayoutParams(params);
		llConfigname.addView(labelConfigname);

		final EditText text_configname = new EditText(getContext());
		UiUtils.setMaxLength(text_configname, 16);
		text_configname.setTextSize(textSize);
		text_configname.setSingleLine();
		UiUtils.setAsciiKeyListener(text_configname);
		text_configname.setText(_configname);
		text_configname.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		UiUtils.applyMatchWidthWrapHeightParams(text_configname);
		llConfigname.addView(text_configname);

		LinearLayout llMac = new LinearLayout(getContext());
		UiUtils.applyMatchWidthWrapHeightParams(llMac).setMargins(spacing,
				spacing, spacing, spacing);
		container.addView(llMac);

		TextView labelMac = new TextView(getContext());
		labelMac.setText(DeviceConfig.getString2(getContext(),
				R.string.portforwardsetting_createnew_mac));
		labelMac.setTextSize(textSize);
		UiUtils.applyFixedWidthParams(labelMac, resetLabelWidth);
		llMac.addView(labelMac);

		final EditText text_mac = new EditText(getContext());
		text_mac.setTextSize(textSize);
		UiUtils.setMaxLength(text_mac, 12);
		// Separators are removed so a MAC fits the 12-character hex limit, e.g.
		// "AA:BB:CC:DD:EE:FF" becomes "AABBCCDDEEFF".
		text_mac.setText(_hostmac.replace("-", "").replace(":", ""));
		text_mac.setSingleLine();
		text_mac.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		UiUtils.applyMatchWidthWrapHeightParams(text_mac);
		UiUtils.setAsciiKeyListener(text_mac);
		UiUtils.setHexKeyListener(text_mac);
		llMac.addView(text_mac);

		LinearLayout llLocalPort = new LinearLayout(getContext());
		UiUtils.applyMatchWidthWrapHeightParams(llLocalPort).setMargins(
				spacing, spacing, spacing, spacing);
		container.addView(llLocalPort);

		TextView labelLocalPort = new TextView(getContext());
		labelLocalPort.setText(DeviceConfig.getString2(getContext(),
				R.string.portforwardsetting_createnew_localport));
		labelLocalPort.setTextSize(textSize);
		UiUtils.applyFixedWidthParams(labelLocalPort, resetLabelWidth);
		llLocalPort.addView(labelLocalPort);

		final EditText text_localport = new EditText(getContext());
		text_localport.setTextSize(textSize);
		// Digits only, at most five; values above 65535 are left for validateRule to refuse.
		text_localport.setInputType(InputType.TYPE_CLASS_NUMBER);
		UiUtils.setMaxLength(text_localport, 5);
		text_localport.setText(_lanport);
		text_localport.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		UiUtils.applyMatchWidthWrapHeightParams(text_localport);
		llLocalPort.addView(text_localport);

		LinearLayout llWanPort = new LinearLayout(getContext());
		UiUtils.applyMatchWidthWrapHeightParams(llWanPort).setMargins(spacing,
				spacing, spacing, spacing);
		container.addView(llWanPort);

		TextView labelWanPort = new TextView(getContext());
		labelWanPort.setText(DeviceConfig.getString2(getContext(),
				R.string.portforwardsetting_createnew_wanport));
		labelWanPort.setTextSize(textSize);
		UiUtils.applyFixedWidthParams(labelWanPort, resetLabelWidth);
		llWanPort.addView(labelWanPort);

		final EditText text_wanport = new EditText(getContext());
		text_wanport.setTextSize(textSize);
		text_wanport.setInputType(InputType.TYPE_CLASS_NUMBER);
		text_wanport.setImeOptions(EditorInfo.IME_ACTION_DONE);
		UiUtils.setMaxLength(text_wanport, 5);
		text_wanport.setText(_wanport);
		UiUtils.applyMatchWidthWrapHeightParams(text_wanport);
		llWanPort.addView(text_wanport);

		AlertDialog dialog = new AlertDialog.Builder(getContext())
				.setView(container)
				.setPositiveButton(DeviceConfig.getString2(getContext(),
						R.string.confirm),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The boxes are read as typed; the MAC is still bare hex here and
								// is formatted only after validation passes.
								String newconfigname = text_configname
										.getText().toString();
								String newhostmac = text_mac.getText()
										.toString();
								String newlanport = text_localport.getText()
										.toString();
								String newwanport = text_wanport.getText()
										.toString();
								// validate these values
								if (!validateRule(newconfigname, newhostmac,
										newlanport, newwanport, index)) {
									// keep dialog to be shown
									try {
										// AlertDialog's superclass is Dialog; with its mShowing
										// set to false, the dismiss that follows the button click
										// sees the dialog as hidden, so it stays open for
										// correction. If reflection fails, the trace is printed
										// and the dialog closes.
										Field mShowing = dialog
												.getClass()
												.getSuperclass()
												.getDeclaredField("mShowing");
										mShowing.setAccessible(true);
										mShowing.set(dialog, false);
									} catch (Exception ex) {
										ex.printStackTrace();
									}
								} else {
									// save these values
									// let the dialog close
									try {
										// mShowing is set back to true because a failed earlier
										// confirm may have left it false, and the dismiss would
										// then do nothing.
										Field mShowing = dialog
												.getClass()
												.getSuperclass()
												.getDeclaredField("mShowing");
										mShowing.setAccessible(true);
										mShowing.set(dialog, true);
									} catch (Exception ex) {
										ex.printStackTrace();
									}

									PortForwardEntry newrule = new PortForwardEntry();
									newrule.name = newconfigname;
									newrule.macAddress = UiUtils
											.formatMacAddress(newhostmac);
									newrule.localPort = newlanport;
									newrule.wanPort = newwanport;

									// Removing and inserting at the same index keeps every other
									// slot in place.
									portRules.remove(index);
									portRules.add(index, newrule);
									// The table row uses the same comma format the loader writes.
									tableSheet.addRow(newrule.name + "," + newrule.macAddress + ","
											+ newrule.localPort + "," + newrule.wanPort);
								}
							}
						})
				.setNegativeButton(
						DeviceConfig.getString2(getContext(),
								R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// let the dialog close
								try {
									// Cancel also resets mShowing, so the dialog closes even after
									// a failed confirm.
									Field mShowing = dialog.getClass()
											.getSuperclass()
											.getDeclaredField("mShowing");
									mShowing.setAccessible(true);
									mShowing.set(dialog, true);
								} catch (Exception ex) {
									ex.printStackTrace();
								}
							}
						}).create();

		dialog.setTitle(DeviceConfig.getString2(getContext(),
				R.string.portforwardsetting_createnew_title));
		dialog.show();
	}

	/**
	 * Sends the current settings on a worker thread and reports the outcome on the UI thread; the
	 * apply button calls it.
	 */
	public final void initViews() {
		getContext().getString(R.string.please_wait);
		DialogHelper.startLoaderCancelled(getContext());

		new Thread(new Runnable() {
			@Override
			public void run() {
				final String url = MainActivity.getServerUrl()
						.endsWith("/") ? MainActivity.getServerUrl()
						+ "wxml/set_pf.xml" : MainActivity.getServerUrl()
						+ "/wxml/set_pf.xml";

				StringBuffer buf = new StringBuffer();
				// The enable flag follows the checkbox, whatever rows the table holds.
				if (enableCheckBox.isChecked()) {
					HttpUtil.appendParam(buf, "enable", "1");
				} else {
					HttpUtil.appendParam(buf, "enable", "0");
				}

				int totalrules = displayItems.size();

				// name0-4,um0-4,rm0-4,mac0-4
				for (int i = 0; i < 5; i++) {
					// Exactly five slots are always sent, slot i taken from row i; a marker or
					// missing row is sent as four "-". E.g. rows ["web,m,80,8080","xx-kk"] give
					// name0=web, um0=8080, rm0=80, mac0=m and "-" for slots 1 to 4.
					if (i < totalrules && !displayItems.get(i).equals("xx-kk")) {
						String str = displayItems.get(i);
						String[] items = str.split(",");
						if (items != null) {
							// Only the name is escaped; um takes the WAN port (field 3), rm the
							// local port (field 2) and mac field 1.
							HttpUtil.appendUrlParam(buf,
									"name" + String.valueOf(i),
									UiUtils.escapeUrlParam(items[0]));
							HttpUtil.appendUrlParam(buf, "um" + String.valueOf(i),
									items[3]);
							HttpUtil.appendUrlParam(buf, "rm" + String.valueOf(i),
									items[2]);
							HttpUtil.appendUrlParam(buf, "mac" + String.valueOf(i),
									items[1]);
						}
					} else {
						// fill the marker's slot and unused slots with "-"
						HttpUtil.appendUrlParam(buf, "name" + String.valueOf(i), "-");
						HttpUtil.appendUrlParam(buf, "um" + String.valueOf(i), "-");
						HttpUtil.appendUrlParam(buf, "rm" + String.valueOf(i), "-");
						HttpUtil.appendUrlParam(buf, "mac" + String.valueOf(i), "-");
					}
				}

				HttpResult result = HttpUtil.httpPost(url, buf.toString());
				if (result.statusCode == 0) {
					final String body = result.body;
					// On a login page the toast and loader stop are posted, while the auth.lost
					// broadcast goes out from this worker thread at once.
					if (UiUtils.isLoginPage(body)) {
						((Activity) getContext()).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(getContext(),
										R.string.auth_lost,
										Toast.LENGTH_SHORT).show();
								DialogHelper.stopLoader();
							}
						});

						Intent intent = new Intent();
						intent.setAction("com.sydalia.webserver.auth.lost");
						getContext().sendBroadcast(intent);
					} else {
						final boolean success;
						// With "<enable>1</enable>" in the response, any element anywhere whose
						// text is exactly 0 marks failure; e.g. "<enable>1</enable><r>0</r>"
						// fails.
						if (body.indexOf("<enable>1</enable>") != -1) {
							if (body.indexOf(">0<") == -1) {
								success = true;
							} else {
								success = false;
							}
						} else {
							// Without "<enable>1</enable>", an enable tag that can be extracted
							// means failure, and no enable tag at all is reported as a fetch
							// failure and returns before anything is posted.
							String enable = UiUtils.extractXmlTagValue(body, "enable");
							if (enable != null) {
								success = false;
							} else {
								HttpUtil.showGetDataFailure(getContext());
								return;
							}
						}

						((Activity) getContext()).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Success closes the hosting activity, so the screen is left after
								// a good apply.
								if (success) {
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
				} else {
					HttpUtil.showGetDataFailure(getContext());
				}
			}
		}).start();
	}

	/**
	 * A Reloadable no-op; in this class the data is loaded only by the constructor.
	 */
	@Override
	public final void refresh() {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View arg1, int position, long id) {
		if (parent == userListView) {
			// Position 0 is not a client, so the client index is position - 1.
			if (position == 0) {
				return;
			}
			// Taps do nothing while forwarding is disabled.
			if (!enableCheckBox.isChecked()) {
				return;
			}
			int clientIndex = position - 1;
			// the rules as the table holds them now; the add row is the free slot
			portRules.clear();
			for (String row : displayItems) {
				PortForwardEntry rule = new PortForwardEntry();
				// A marker row becomes a fresh entry with default fields, so portRules keeps the
				// same indexes as displayItems and as the slots initViews sends.
				if (!row.equals("xx-kk")) {
					String[] fields = row.split(",");
					rule.name = fields[0];
					rule.macAddress = fields[1];
					rule.localPort = fields[2];
					rule.wanPort = fields[3];
				}
				portRules.add(rule);
			}
			int i = 0;
			// Finds the first entry with all four fields "-". Loaded rows never match, since the
			// loader skips such slots, so the pick rests on the fresh entry made from the marker;
			// with five loaded rules there is no marker and the tap is ignored.
			for (i = 0; i < portRules.size(); i++) {
				PortForwardEntry rule = portRules.get(i);
				boolean isEmpty = (rule.name.equals("-") && rule.localPort.equals("-") && rule.wanPort.equals("-") && rule.macAddress.equals("-"));
				if (isEmpty)
					break;
			}
			// no free rule slot
			if (i == portRules.size())
				return;

			// Both the client list and its users are indexed from the first client, hence
			// clientIndex.
			UserInfo client = userListView.users.get(clientIndex);
			showRuleEditDialog(0, i, client.mac);
		} else if (parent == portForwardList) {
			if (position == 0) {
				return;
			}
			// As with the client list, position 0 is skipped and the rule index is position - 1.
			int ruleIndex = position - 1;
			ContextThemeWrapper ctw = new ContextThemeWrapper(getContext(),
					com.sydalia.cn.nubia.m3z.R.style.AlertDialogCustom);
			AlertDialog dialog = new AlertDialog.Builder(ctw)
					.setItems(
							new String[] {
									ctw.getResources()
											.getString(
													R.string.portfiltersetting_edit),
									ctw.getResources()
											.getString(
													R.string.portfiltersetting_delete) },
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									int int_which = (Integer) which;
									// Choice 0 is edit; any other choice deletes.
									if (int_which == 0) {
										showRuleEditDialog(1, ruleIndex, "");
									} else {
										// Delete replaces the rule with a fresh entry instead of
										// shrinking the list, so later slot indexes stay the same.
										portRules.remove(ruleIndex);
										portRules.add(ruleIndex,
												new PortForwardEntry());
										portForwardList.refresh();
									}
								}
							}).create();

			dialog.show();
		}
	}
}
