/*
 * Builds and runs a DHCP settings form with the router LAN IP, subnet mask, a disable/enable radio
 * pair, the DHCP start and end addresses and the lease time. The constructor creates the fields
 * and attaches watchers that keep the start and end addresses on the router IP's first three
 * octets. It then fetches the current settings on a worker thread and fills the form on the UI
 * thread. The apply button calls initViews, which checks the input in a fixed order and posts the
 * settings from another worker thread. Before any setText call in code, the matching ignore flag
 * is set, so that field's watcher skips exactly one callback and does not react to its own change.
 */
package com.zennora.set.advance;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.sydalia.session.HttpUtil;
import com.pages.other.utils.WdgLinearLayout;
import com.pages.other.utils.ViewFactory;
import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.DeviceConfig;
import com.sydalia.ui.DialogHelper;
import com.sydalia.ui.Main.Reloadable;
import com.sydalia.ui.MainActivity;
import com.sydalia.ui.UiUtils;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

public class SetDHCPLayout extends WdgLinearLayout implements Reloadable {

	/**
	 * Recomputed by every constructor call from the measured bold label width plus 10dp. Because
	 * it is static, readers see the value from the most recently built instance.
	 */
	public static int labelWidth = 20;
	/**
	 * Text size in sp. The constructor replaces the starting 15 with whatever fitTextSizeToWidth
	 * returns for the sample string in 25dp.
	 */
	int textSize = 15;

	/**
	 * Does nothing for the Reloadable contract, because loading happens once, in the constructor.
	 */
	@Override
	public final void refresh() {
	}

	public SetDHCPLayout(Context context) {
		super(context);
		textSize = com.sydalia.ui.common.DialogHelper.fitTextSizeToWidth(getContext(), textSize,
				UiUtils.dpToPx(getContext(), 25.0f), "-Lease Time(s)-:--Nonaktifkan---Aktifkan-");

		Paint labelPaint = new Paint();
		labelPaint.setTypeface(Typeface.DEFAULT_BOLD);
		labelPaint.setTextSize(UiUtils.spToPx(getContext(), (float) textSize));

		// Adding 0.5 before the int cast rounds to the nearest pixel instead of truncating, so
		// 97.6 becomes 98.
		labelWidth = (int) (labelPaint.measureText("Lease Time(s) ")
				+ UiUtils.dpToPx(getContext(), 10.0f) + 0.5f);

		UiUtils.dpToPx(getContext(), 10.0f);
		setOrientation(LinearLayout.VERTICAL);

		ipAddress = ViewFactory.addInputField(scrollContent,
				context.getString(R.string.dhcpsetting_ipaddress),
				32, false);
		subnetMask = ViewFactory.addInputField(
				scrollContent,
				context.getString(R.string.dhcpsetting_subnetmask),
				32, false);
		dhcpServerGroup = ViewFactory
				.addRadioGroup(
						scrollContent,
						context.getString(R.string.dhcpsetting_dhcpserver),
						new String[] {
								context.getString(R.string.dhcpsetting_dhcpserver_disable),
								context.getString(R.string.dhcpsetting_dhcpserver_enable) });
		// The code takes child 0 as the disable option and child 1 as the enable option, the same
		// order as the labels array.
		disableButton = (RadioButton) dhcpServerGroup.getChildAt(0);
		enableButton = (RadioButton) dhcpServerGroup.getChildAt(1);

		startIpEdit = ViewFactory.addInputField(
				scrollContent,
				context.getString(R.string.dhcpsetting_startip),
				32, false);
		endIpEdit = ViewFactory.addInputField(scrollContent,
				context.getString(R.string.dhcpsetting_endip),
				32, false);
		leaseTimeEdit = ViewFactory.addInputField(
				scrollContent,
				context.getString(R.string.dhcpsetting_leasetime),
				32, false);
		// Lease time accepts digits only, but initViews still checks its length and numeric range.
		leaseTimeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);

		// The rows that hold these fields are kept so that the whole row, label included, can be
		// hidden or shown when DHCP is toggled.
		startIpRow = (LinearLayout) startIpEdit.getParent();
		endIpRow = (LinearLayout) endIpEdit.getParent();
		leaseTimeRow = (LinearLayout) leaseTimeEdit.getParent();

		View apply = ViewFactory.addButton(bottomContainer, 0,
				context.getString(R.string.apply));
		apply.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				initViews();
			}
		});
		ipAddress.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// A set flag means this change came from a setText in code, so the flag is
				// consumed and the change is ignored.
				if (ignoreIpChange) {
					ignoreIpChange = false;
				} else {
					String editIp = s.toString();
					String firstPart = "192.168.";
					// Forces the "192.168." prefix. For example, deleting back to "192.168" is
					// reset to "192.168.", and any longer text that lacks the prefix keeps
					// everything after its first eight characters behind the prefix.
					if (!editIp.startsWith(firstPart)) {
						if (editIp.length() <= firstPart.length()) {
							editIp = firstPart;
						} else {
							editIp = editIp.substring(firstPart.length());
							editIp = firstPart + editIp;
						}
						// The setText below fires this watcher again. The flag makes that nested
						// call return, and editIp already holds the corrected text for the steps
						// below.
						ignoreIpChange = true;
						ipAddress.setText(editIp);
						ipAddress.setSelection(editIp.length());
					}
					int dotCount = editIp.length() - editIp.replace(".", "").length();
					if (dotCount == 2) {
						// 编辑
						Log.v("ADDC", "编辑");
						// With three octets typed, start and end are overwritten with the same
						// prefix. Their flags stop their own watchers from rewriting it.
						ignoreStartIpChange = true;
						startIpEdit.setText(editIp);
						ignoreEndIpChange = true;
						endIpEdit.setText(editIp);
					} else if (dotCount == 3) {
						Log.v("ADDC", "---");
						// 编辑IP段
						String startIp = startIpEdit.getText().toString();
						int firstDot = startIp.indexOf(".", firstPart.length());
						Log.v("ADDC", "index=" + firstDot);
						String startIpPrefix;
						if (firstDot == -1) {
							startIpPrefix = ".";
						} else {
							startIpPrefix = startIp.substring(startIp.lastIndexOf("."));
						}
						String endIp = endIpEdit.getText().toString();
						String endIpPrefix;
						firstDot = endIp.indexOf(".", firstPart.length());
						if (firstDot == -1) {
							endIpPrefix = ".";
						} else {
							endIpPrefix = endIp.substring(endIp.lastIndexOf("."));
						}
						editIp = editIp.substring(0, editIp.lastIndexOf("."));
						ignoreStartIpChange = true;
						startIpEdit.setText(editIp+startIpPrefix);
						ignoreEndIpChange = true;
						endIpEdit.setText(editIp+endIpPrefix);
					}
				}
			}
		});
		dhcpServerGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if (ignoreRadioChange) {
							ignoreRadioChange = false;
						} else {
							// Disabling needs confirmation. Confirm hides the range rows, and
							// cancel checks enable again, which fires this listener once more
							// through the enable branch.
							if (disableButton.isChecked()) {
								new AlertDialog.Builder(getContext())
										.setMessage(
												DeviceConfig
														.getString2(
																getContext(),
																R.string.dhcpsetting_dhcpserver_disable_warning))
										.setPositiveButton(
												R.string.confirm,
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														startIpRow
																.setVisibility(View.GONE);
														endIpRow.setVisibility(View.GONE);
														leaseTimeRow
																.setVisibility(View.GONE);
													}
												})
										.setNegativeButton(
												R.string.cancel,
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														enableButton
																.setChecked(true);
													}
												}).create().show();
							} else if (enableButton.isChecked()) {
								startIpRow.setVisibility(View.VISIBLE);
								endIpRow.setVisibility(View.VISIBLE);
								leaseTimeRow.setVisibility(View.VISIBLE);
							}
						}
					}
				});
		startIpEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (ignoreStartIpChange) {
					ignoreStartIpChange = false;
				} else {
					String mainIp = ipAddress.getText().toString();
					String newIp = s.toString();
					String[] mainParts = mainIp.split("\\.");
					int mainCount = mainParts.length;
					String[] newParts = newIp.split("\\.");
					int newCount = newParts.length;
					if (newCount < mainCount) {
						// 按删除处理
						if (mainCount == 4
								&& newCount < 4) {
							int newEnd = mainIp.lastIndexOf(".") + 1;
							if (newEnd <= mainIp.length()) {
								String mainPrefix = mainIp.substring(0, newEnd);
								if (!mainPrefix.equals(newIp)) {
									ignoreStartIpChange = true;
									startIpEdit.setText(mainPrefix);
								}
							}
						}
					} else {
						if (mainCount == 4
								&& newCount == 4) {
							int mainEnd = mainIp.lastIndexOf(".") + 1;
							int newEnd = newIp.lastIndexOf(".") + 1;
							String checkMain = mainIp.substring(0, mainEnd);
							String checkNew = newIp.substring(0, newEnd);
							if (!checkMain.equals(checkNew)) {
								ignoreStartIpChange = true;
								startIpEdit.setText(checkMain);
							}
						} else if (mainCount == 3) {
							ignoreStartIpChange = true;
							startIpEdit.setText(mainIp);
						}
					}
				}
			}
		});
		// Same rules as the start watcher, applied to the end field with its own flag.
		endIpEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (ignoreEndIpChange) {
					ignoreEndIpChange = false;
				} else {
					String mainIp = ipAddress.getText().toString();
					String newIp = s.toString();
					String[] mainParts = mainIp.split("\\.");
					int mainCount = mainParts.length;
					String[] newParts = newIp.split("\\.");
					int newCount = newParts.length;
					if (newCount < mainCount) {
						// 按删除处理
						if (mainCount == 4
								&& newCount < 4) {
							int newEnd = mainIp.lastIndexOf(".") + 1;
							if (newEnd <= mainIp.length()) {
								String mainPrefix = mainIp.substring(0, newEnd);
								if (!mainPrefix.equals(newIp)) {
									ignoreEndIpChange = true;
									endIpEdit.setText(mainPrefix);
								}
							}
						}
					} else {
						if (mainCount == 4
								&& newCount == 4) {
							int mainEnd = mainIp.lastIndexOf(".") + 1;
							int newEnd = newIp.lastIndexOf(".") + 1;
							String checkMain = mainIp.substring(0, mainEnd);
							String checkNew = newIp.substring(0, newEnd);
							if (!checkMain.equals(checkNew)) {
								ignoreEndIpChange = true;
								endIpEdit.setText(checkMain);
							}
						} else if (mainCount == 3) {
							ignoreEndIpChange = true;
							endIpEdit.setText(mainIp);
						}
					}
				}
			}
		});
		// Clears any earlier loader before showing a cancellable one for this fetch.
		DialogHelper.stopLoader();
		getContext().getString(R.string.please_wait);
		DialogHelper.startLoaderCancelled(getContext());
		// Network I/O runs off the UI thread, because Android forbids it on the main thread. Every
		// widget update is posted back with runOnUiThread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpGet httpRequest = UiUtils.createHttpGet(MainActivity.getServerUrl()
							+ "mark_set_dhcp.w.xml");
					org.apache.http.client.HttpClient httpclient = UiUtils
							.createHttpClient();
					HttpResponse httpResponse = httpclient
							.execute(httpRequest);

					boolean reloaded = false;
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						String xmlContent = EntityUtils.toString(httpResponse
								.getEntity());
						// Only ip, submask and enable must be present. The start, end and time
						// tags are read without a presence check.
						if (xmlContent.indexOf("<ip>") != -1
								&& xmlContent.indexOf("<submask>") != -1
								&& xmlContent.indexOf("<enable>") != -1) {
							final String ip = UiUtils.extractXmlValue(xmlContent, "<ip>",
									"</ip>");
							final String submask = UiUtils.extractXmlValue(xmlContent,
									"<submask>", "</submask>");
							final String enable = UiUtils.extractXmlValue(xmlContent,
									"<enable>", "</enable>");
							final String start = UiUtils.extractXmlValue(xmlContent,
									"<start>", "</start>");
							final String end = UiUtils.extractXmlValue(xmlContent, "<end>",
									"</end>");
							final String time = UiUtils.extractXmlValue(xmlContent,
									"<time>", "</time>");
							((Activity) getContext()).runOnUiThread(new Runnable() {

								@Override
								public void run() {
									// Only the exact text "0" counts as disabled, and any other
									// value shows the range rows. ignoreRadioChange stops the
									// confirmation dialog from appearing during the fill.
									if (enable.equals("0")) {
										startIpRow.setVisibility(View.GONE);
										endIpRow.setVisibility(View.GONE);
										leaseTimeRow.setVisibility(View.GONE);
										ignoreRadioChange = true;
										disableButton.setChecked(true);
									} else {
										startIpRow.setVisibility(View.VISIBLE);
										endIpRow.setVisibility(View.VISIBLE);
										leaseTimeRow.setVisibility(View.VISIBLE);
										ignoreRadioChange = true;
										enableButton.setChecked(true);
									}
									// Subnet mask and lease time have no watchers, so only the
									// three watched fields need their flags set first.
									ignoreIpChange = true;
									ipAddress.setText(ip);
									subnetMask.setText(submask);
									ignoreStartIpChange = true;
									startIpEdit.setText(start);
									ignoreEndIpChange = true;
									endIpEdit.setText(end);
									leaseTimeEdit.setText(time);

								}
							});
							reloaded = true;
						}
						// A 200 response without the required tags is either a login page, which
						// sends the auth-lost broadcast, or anything else, which sends the
						// data-fetch failure broadcast.
						if (reloaded == false) {
							if (UiUtils.isLoginPage(xmlContent)) {
								Intent intent = new Intent();
								intent.setAction("com.sydalia.webserver.auth.lost");
								getContext().sendBroadcast(intent);
							} else {
								Intent intent = new Intent();
								intent.setAction("com.sydalia.fail.get.data");
								getContext().sendBroadcast(intent);
							}
						} else {
							// After a successful fill, the worker waits half a second and then
							// dismisses the loader on the UI thread.
							Thread.sleep(500);
							((Activity) getContext())
									.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											DialogHelper.stopLoader();
										}
									});
						}
					} else {
						// A non-200 status is raised as an exception so that the catch block
						// handles it. That block shows a toast, stops the loader and sends the
						// failure broadcast.
						throw new java.io.IOException("HTTP status "
								+ httpResponse.getStatusLine().getStatusCode());
					}
				} catch (Exception e) {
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

	}

	/**
	 * Compares only the fourth octet, as integers and strictly. Start .100 with end .200 gives
	 * true, while .150 with .150 gives false. A value that does not parse also gives false through
	 * the catch. Indexing [3] needs four parts, and initViews calls this only after both addresses
	 * pass isValidIpAddress.
	 */
	private boolean isStartIpBeforeEnd() {
		String startIp = startIpEdit.getText().toString();
		String startIpSuffix = startIp.split("\\.")[3];
		String endIp = endIpEdit.getText().toString();
		String endIpSuffix = endIp.split("\\.")[3];
		boolean isBefore = false;
		try {
			int startIpIntValue = Integer.valueOf(startIpSuffix);
			int endIpIntValue = Integer.valueOf(endIpSuffix);
			if (startIpIntValue < endIpIntValue) {
				isBefore = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isBefore;
	}

	/**
	 * True only when Integer.valueOf parses the text. Empty text, non-digits and values above the
	 * int range all return false.
	 */
	private static boolean isNumeric(String str) {
		boolean numeric;
		try {
			Integer.valueOf(str);
			numeric = true;
		} catch (Exception e) {
			e.printStackTrace();
			numeric = false;
		}
		return numeric;
	}


	/**
	 * Clears the lease field and focuses it, so the user retypes it from scratch.
	 */
	private void showLeaseTimeWarning() {
		Toast.makeText(getContext(),
				DeviceConfig.getString2(getContext(), R.string.dhcpsetting_leasetime_warning),
				Toast.LENGTH_SHORT).show();
		leaseTimeEdit.setText("");
		leaseTimeEdit.requestFocus();
	}

	/**
	 * Validates the form and, if every check passes, submits it. While DHCP is enabled, lease time
	 * is checked first using string comparison, and compareTo agrees with numeric order only for
	 * strings of equal length.
	 */
	public final void initViews() {

		String ip = ipAddress.getText().toString();
		String submask = subnetMask.getText().toString();
		String startIp = startIpEdit.getText().toString();
		String endIp = endIpEdit.getText().toString();
		String leaseTime = leaseTimeEdit.getText().toString();
		// DHCP为禁用的时候start ip end ip lease time
		// 均不进行检查，就算是空也不检查
		boolean dhcpOn = !disableButton.isChecked();

		// lease time 范围
		String ipFormatWarning = DeviceConfig.getString2(getContext(),
				R.string.dhcpsetting_ip_invalidwarning);
		if (dhcpOn) {
			int len = leaseTime.length();
			// "", "5" or "59" is rejected. Lengths 3 to 9 skip this block entirely.
			if (len < "60".length()) {
				showLeaseTimeWarning();
				return;
			} else if (len == "60".length()) {
				if (leaseTime.compareTo("60") < 0) {
					showLeaseTimeWarning();
					return;
				}
			} else if (len >= "2147483647".length()) {
				if (len == "2147483647".length()) {
					if (leaseTime.compareTo("2147483647") > 0) {
						showLeaseTimeWarning();
						return;
					}
				} else {
					if (leaseTime.compareTo("2147483647") > 0) {
						showLeaseTimeWarning();
						return;
					}
				}
			}
		}

		/*
		 * 1.ip地址需小于开始ip，或者大于结束ip
		 * 2.开始地址要小于结束地址
		 * 3.DHCP禁用时，ip有效但开始或结束ip无效，自动修正开始、结束ip
		 */
		// 检查ip号段
		boolean ipValid = UiUtils.isValidIpAddress(ip);
		if (ipValid && !dhcpOn) {
			if (!UiUtils.isValidIpAddress(startIp)) {
				String startIpPrefix = ip.substring(0, ip.lastIndexOf(".") + 1);

				startIp = startIpPrefix + "100";
				ignoreStartIpChange = true;
				startIpEdit.setText(startIp);
			}
			if (!UiUtils.isValidIpAddress(endIp)) {
				String endIpPrefix = ip.substring(0, ip.lastIndexOf(".") + 1);
				endIp = endIpPrefix + "200";
				ignoreEndIpChange = true;
				endIpEdit.setText(endIp);
			}
			// 自动修正开始ip，结束ip
		}
		// ip是主的，修正的都是dhcp分配的开头和结束ip号。

		if (!ipValid) {
			Toast.makeText(getContext(), ipFormatWarning, Toast.LENGTH_SHORT)
					.show();
			ipAddress.requestFocus();
		} else if (!UiUtils.isValidNetmask(submask)) {
			Toast.makeText(
					getContext(),
					DeviceConfig.getString2(getContext(),
							R.string.dhcpsetting_subnetmask_warning),
					Toast.LENGTH_SHORT).show();
			subnetMask.requestFocus();
		} else if (dhcpOn && !UiUtils.isValidIpAddress(startIp)) {
			Toast.makeText(getContext(), ipFormatWarning, Toast.LENGTH_SHORT)
					.show();
			startIpEdit.requestFocus();
		} else if (dhcpOn && !UiUtils.isValidIpAddress(endIp)) {
			Toast.makeText(getContext(), ipFormatWarning, Toast.LENGTH_SHORT)
					.show();
			endIpEdit.requestFocus();

		} else if (dhcpOn && !isStartIpBeforeEnd()) {
			Toast.makeText(
					getContext(),
					DeviceConfig.getString2(getContext(),
							R.string.dhcpsetting_ip_startbiggerthanendwarning),
					Toast.LENGTH_SHORT).show();
			endIpEdit.requestFocus();
		} else if (dhcpOn && !isNumeric(leaseTime)) {// 租期须为整数
			Toast.makeText(getContext(),
					DeviceConfig.getString2(getContext(), R.string.dhcpsetting_leasetime_warning),
					Toast.LENGTH_SHORT).show();
			leaseTimeEdit.requestFocus();
		} else {
			// 检查是否在ip段
			String ipSuffxiStr = ip.substring(ip.lastIndexOf(".") + 1);
			String startIpSuffixStr = startIp.substring(startIp
					.lastIndexOf(".") + 1);
			String endIpSuffixStr = endIp.substring(endIp.lastIndexOf(".") + 1);
			int ipSuffixInt = Integer.valueOf(ipSuffxiStr);
			int startIpSuffixInt = Integer.valueOf(startIpSuffixStr);
			int endIpSuffixInt = Integer.valueOf(endIpSuffixStr);
			if (ipSuffixInt < startIpSuffixInt
					|| ipSuffixInt > endIpSuffixInt) {
				// 当前ip没有在ip段内
			} else {
				Toast.makeText(
						getContext(),
						DeviceConfig.getString2(getContext(),
								R.string.dhcpsetting_serverip_warning),
						Toast.LENGTH_SHORT).show();
				ipAddress.requestFocus();
				return;
			}

			getContext().getString(R.string.please_wait);
			DialogHelper.startLoaderCancelled(getContext());
			new Thread(new Runnable() {

				@Override
				public void run() {
					String httpUrl;
					// Adds the separator only when the server URL lacks one, so the path never
					// gets a double or missing slash.
					if (MainActivity.getServerUrl().endsWith("/")) {
						httpUrl = MainActivity.getServerUrl() + "wxml/set_dhcp.xml";
					} else {
						httpUrl = MainActivity.getServerUrl() + "/wxml/set_dhcp.xml";
					}
					StringBuffer sbParams = new StringBuffer();
					HttpUtil.appendParam(sbParams, "srv_ip", ipAddress.getText().toString());
					HttpUtil.appendUrlParam(sbParams, "submask", subnetMask.getText()
							.toString());
					// The enabled state is sent as "0" or "1", the same encoding the load request
					// reads back.
					if (disableButton.isChecked()) {
						HttpUtil.appendUrlParam(sbParams, "enable", "0");
					} else {
						HttpUtil.appendUrlParam(sbParams, "enable", "1");
					}
					HttpUtil.appendUrlParam(sbParams, "start", startIpEdit.getText()
							.toString());
					HttpUtil.appendUrlParam(sbParams, "end", endIpEdit.getText()
							.toString());
					HttpUtil.appendUrlParam(sbParams, "time", leaseTimeEdit
							.getText().toString());
					HttpUtil.HttpResult result = HttpUtil.httpPost(httpUrl, sbParams.toString());
					// A status code of 0 is treated as a completed request. Any other code reports
					// a data failure.
					if (result.statusCode == 0) {
						String xmlContent = result.body;
						// The server answered with its login page, so the code shows a toast,
						// stops the loader and sends the auth-lost broadcast.
						if (UiUtils.isLoginPage(xmlContent)) {
							((Activity) getContext())
									.runOnUiThread(new Runnable() {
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
							boolean setSucceeds = false;
							// Success requires both srv_ip and submask to report 1. A reply with
							// no srv_ip tag at all is treated as a data failure, and any other
							// reply shows "operation failed".
							if (xmlContent
									.indexOf("<srv_ip>1</srv_ip>") != -1
									&& xmlContent
									.indexOf("<submask>1</submask") != -1) {
								setSucceeds = true;
							} else {
								String retOk = UiUtils.extractXmlTagValue(xmlContent,
										"srv_ip");
								if (retOk == null) {
									HttpUtil.showGetDataFailure(getContext());
									return;
								}
							}
							final boolean setOk = setSucceeds;
							((Activity) getContext())
									.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											if (setOk) {
												Toast.makeText(getContext(),
														R.string.operation_succeeds,
														Toast.LENGTH_SHORT).show();
												((Activity) getContext()).finish();
											} else {
												Toast.makeText(getContext(),
														R.string.operation_failed,
														Toast.LENGTH_SHORT)
														.show();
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

	}

	EditText ipAddress;
	EditText subnetMask;
	RadioGroup dhcpServerGroup;

	/**
	 * Set just before a setChecked call in code, so the radio listener skips that one callback
	 * instead of showing the disable confirmation.
	 */
	boolean ignoreRadioChange = false;
	RadioButton disableButton;
	RadioButton enableButton;

	/**
	 * Each flag pairs with one watched EditText. It is set right before a setText in code and
	 * reset by that field's next afterTextChanged.
	 */
	boolean ignoreIpChange = false;
	boolean ignoreStartIpChange = false;
	boolean ignoreEndIpChange = false;
	EditText startIpEdit;
	EditText endIpEdit;
	EditText leaseTimeEdit;

	/**
	 * Parent rows of the range and lease fields. They are hidden while DHCP is disabled and shown
	 * when it is enabled.
	 */
	LinearLayout startIpRow;
	LinearLayout endIpRow;
	LinearLayout leaseTimeRow;
}
