/*
 * Shows and changes a router's power-saving mode from an Android screen. onRetry fetches the
 * system settings on a worker thread and parses them into serverSettings. On the UI thread it then
 * builds five selectable rows once and highlights the mode stored on the router. Tapping another
 * row records that mode, and saveSettings posts a copy of every fetched setting with the new save
 * value back, then reports the outcome by toast. When a reply is not authorised, both paths try an
 * automatic login and otherwise open the login screen; onActivityResult resumes loading or saving
 * from its result.
 */
package n2018.activity.battery;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.widget.util.router.ResponseCallback;
import com.widget.util.router.RouterClient;
import com.widget.util.router.XmlResponseParser;
import com.sydalia.cn.nubia.m3z.R;

import java.util.HashMap;
import java.util.Map;

import n2018.activity.SN2018BaseActivity;
import n2018.activity.login.LoginHelper;
import n2018.activity.login.SLogin;
import n2018.model.BatterySaveModel;
import n2018.util.Logger;

public class SBattery extends SN2018BaseActivity {
	
	/**
	 * One row per mode, indexed 0 to 4; child 0 holds the label and child 1 is the part shown only
	 * for the selected row.
	 */
	private ViewGroup modeGroup0, modeGroup1, modeGroup2, modeGroup3, modeGroup4;

	/**
	 * Last settings read from the router; saveSettings copies every field from it, so it must be
	 * set before any save, which holds because the rows get click listeners only after a
	 * successful load.
	 */
	private BatterySaveModel serverSettings = null;
	/**
	 * Copy being posted; the worker thread in saveSettings reads it instead of serverSettings so
	 * the fetched values stay untouched.
	 */
	private BatterySaveModel pendingSettings = null;
	
	private int selectedMode;

	/**
	 * Written by the save callback: 0 means no 200 reply, 1 an unauthorised reply, 2 commit was
	 * "1", 3 any other commit value.
	 */
	int saveResult;
	/**
	 * Keeps the layout from being built again when onRetry runs a second time.
	 */
	boolean firstLoad = true;
	
	@Override
	protected final void onHeatServiceConnected() {
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 1 comes from a failed login while loading: success reloads, cancelling closes
		// the screen.
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				onRetry();		
			} else if (resultCode == RESULT_CANCELED) {
				finish();
			}
		} else if (requestCode == 2) {
			// Request 2 comes from a failed login while saving: success repeats the save,
			// cancelling only shows a toast.
			if (resultCode == RESULT_OK) {
				saveSettings();
			} else if (resultCode == RESULT_CANCELED) {
				showToastRes(R.string.title_save_data_cancel);
			}
		}
	}

	@Override
	public final View[] getTouchableViews() {
		return null;
	}

	@Override
	public final EditText[] getEditTexts() {
		return null;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleRes(R.string.title_power_save);
		setTitleBarType(1);
		// Starts at -1 so the first selectMode call counts as a change whatever mode the router
		// reports.
		selectedMode = -1;
		bindHeatService();
		showWaitView();
	}
	
	@Override
	protected void onDestroy() {
		unbindHeatService(null);
		super.onDestroy();
	}
	
	/**
	 * Returns true only when the mode differs from the current one, so tapping the selected row
	 * sends nothing.
	 */
	private boolean selectMode(int mode) {
		boolean result = false;
		if (selectedMode != mode) {
			selectedMode = mode;
			switch (selectedMode) {
			case 0:
				showAll(modeGroup0.getChildAt(1));
				invisibleAll(modeGroup1.getChildAt(1),
						modeGroup2.getChildAt(1),
						modeGroup3.getChildAt(1),
						modeGroup4.getChildAt(1));
				break;
			case 1:
				showAll(modeGroup1.getChildAt(1));
				invisibleAll(modeGroup0.getChildAt(1),
						modeGroup2.getChildAt(1),
						modeGroup3.getChildAt(1),
						modeGroup4.getChildAt(1));
				break;
			case 2:
				showAll(modeGroup2.getChildAt(1));
				invisibleAll(modeGroup0.getChildAt(1),
						modeGroup1.getChildAt(1),
						modeGroup3.getChildAt(1),
						modeGroup4.getChildAt(1));
				break;
			case 3:
				showAll(modeGroup3.getChildAt(1));
				invisibleAll(modeGroup0.getChildAt(1),
						modeGroup1.getChildAt(1),
						modeGroup2.getChildAt(1),
						modeGroup4.getChildAt(1));
				break;
			case 4:
				showAll(modeGroup4.getChildAt(1));
				invisibleAll(modeGroup0.getChildAt(1),
						modeGroup1.getChildAt(1),
						modeGroup2.getChildAt(1),
						modeGroup3.getChildAt(1));
				break;
			// A mode outside 0 to 4 is still stored and still returns true, but no row changes.
			default:
				break;
			}
			result = true;
		}
		return result;
	}
	
	@Override
	public final void onRetry() {
		super.onRetry();
		new Thread(new Runnable() {
			public final void run() {
				// The result is checked right after this call, so loading relies on the callback
				// having run before requestPath returns.
				RouterClient.requestPath("mark_set_sys.w.xml", new ResponseCallback() {
					@Override
					public final void onResponse(int code, String res) {
						if (200 == code) {
							if (XmlResponseParser.isAuthResult(res)) {
								BatterySaveModel model = new BatterySaveModel();
								model.username = XmlResponseParser.getXmlMarkContent(res, "login_username");	//用户名
								model.password = XmlResponseParser.getXmlMarkContent(res, "login_pwd");	//密码
								model.timeout = XmlResponseParser.getXmlMarkContent(res, "login_timeout");	//登录超时
								model.save = XmlResponseParser.getXmlMarkContent(res, "save");	//省电
								model.timezone = XmlResponseParser.getXmlMarkContent(res, "timezone");	//时区
								model.daylight = XmlResponseParser.getXmlMarkContent(res, "daylight");	//夏令时
								// Time is not read from the reply but given a fixed text, which
								// saveSettings later posts as the time parameter.
								model.time = "-- ::";	//时间
								model.ntpEnabled = XmlResponseParser.getXmlMarkContent(res, "ntp_enabled");	//是否启用自动校时
								model.ntpId = XmlResponseParser.getXmlMarkContent(res, "server_id");	//服务器id
								model.ip1 = XmlResponseParser.getXmlMarkContent(res, "server_ip1");	//服务地址一
								model.ip2 = XmlResponseParser.getXmlMarkContent(res, "server_ip2");	//服务地址2
								model.ntpState = XmlResponseParser.getXmlMarkContent(res, "ntp_state");	//校时结果
								serverSettings = model;
								Logger.log("获取数据成功");
							}
						}
					}
				});
				// Any failure leaves serverSettings null on the first load, whether from a status
				// other than 200 or an unauthorised reply; after that it keeps the previous model.
				boolean success = null != serverSettings;
				if (success) {
					Logger.log("model -> " + serverSettings.toString());
					activity.runOnUiThread(new Runnable() {
						public final void run() {
							if (firstLoad) {
								hideStatusViews();
								addPage(R.layout.n2018_layout_battery_save, true);
								View parent = getPageView();
								modeGroup0 = (ViewGroup) parent.findViewById(R.id.vg0);
								modeGroup1 = (ViewGroup) parent.findViewById(R.id.vg1);
								modeGroup2 = (ViewGroup) parent.findViewById(R.id.vg2);
								modeGroup3 = (ViewGroup) parent.findViewById(R.id.vg3);
								modeGroup4 = (ViewGroup) parent.findViewById(R.id.vg4);
								String[] texts = activity.getResources().getStringArray(R.array.battery_saves);
								((TextView) modeGroup0.getChildAt(0)).setText(texts[0]);
								((TextView) modeGroup1.getChildAt(0)).setText(texts[1]);
								((TextView) modeGroup2.getChildAt(0)).setText(texts[2]);
								((TextView) modeGroup3.getChildAt(0)).setText(texts[3]);
								((TextView) modeGroup4.getChildAt(0)).setText(texts[4]);
								modeGroup0.setOnClickListener(new View.OnClickListener() {
									@Override
									public final void onClick(View v) {
										// Each row saves at once when its mode changes; there is
										// no separate confirm step.
										if (selectMode(0)) saveSettings();
									}
								});
								modeGroup1.setOnClickListener(new View.OnClickListener() {
									@Override
									public final void onClick(View v) {
										if (selectMode(1)) saveSettings();
									}
								});
								modeGroup2.setOnClickListener(new View.OnClickListener() {
									@Override
									public final void onClick(View v) {
										if (selectMode(2)) saveSettings();
									}
								});
								modeGroup3.setOnClickListener(new View.OnClickListener() {
									@Override
									public final void onClick(View v) {
										if (selectMode(3)) saveSettings();
									}
								});
								modeGroup4.setOnClickListener(new View.OnClickListener() {
									@Override
									public final void onClick(View v) {
										if (selectMode(4)) saveSettings();
									}
								});
							}
							BatterySaveModel model = serverSettings;
							int mode;
							if (TextUtils.isEmpty(model.save)) {
								mode = 0;
							} else {
								// The router stores the mode times ten, so "30" gives mode 3 and
								// an empty value gives mode 0.
								mode = BatterySaveModel.stringToInteger(model.save) / 10;
							}
							// On a reload this only changes the views if the router's mode differs
							// from the one already selected.
							selectMode(mode);
							if (firstLoad) {
								// Only the first successful load fades the page in; later loads
								// just update the selection.
								fadeInSlow(getPageView());
							}
							firstLoad = false;
						}
					});
				} else {
					// -1 rebinds the service, 0 tries a login and returns without the retry view,
					// and any other status falls through to showRetryView.
					int loginState = getWifiStatus();
					Logger.log("loginState -> " + loginState);
					if (loginState == -1) {
						bindHeatService();
					} else if (getWifiStatus() == 0) {
						LoginHelper.autoLoginIfEnabled(activity, new LoginHelper.LoginCallback() {
							@Override
							public final void onLoginSuccess() {
								onRetry();
							}
							@Override
							public final void onLoginFailure() {
								activity.runOnUiThread(new Runnable() {
									public final void run() {
										launchAutoInActivityForResult(SLogin.class, 1);
									}
								});
							}
						});
						// Skips the retry view because the login callbacks either reload or open
						// the login screen.
						return;
					}
					showRetryView();
				}
			}
		}).start();
	}

	private void saveSettings() {
		// Copies the fetched model field by field and then replaces only save, so the router gets
		// back every other setting as it was read.
		pendingSettings = new BatterySaveModel();
		pendingSettings.username = serverSettings.username;
		pendingSettings.password = serverSettings.password;
		pendingSettings.timeout = serverSettings.timeout;
		pendingSettings.save = serverSettings.save;
		pendingSettings.timezone = serverSettings.timezone;
		pendingSettings.daylight = serverSettings.daylight;
		pendingSettings.time = serverSettings.time;
		pendingSettings.ntpEnabled = serverSettings.ntpEnabled;
		pendingSettings.ntpId = serverSettings.ntpId;
		pendingSettings.ip1 = serverSettings.ip1;
		pendingSettings.ip2 = serverSettings.ip2;
		pendingSettings.ntpState = serverSettings.ntpState;		
		// Stores the mode times ten, for example mode 2 becomes "20", matching the division used
		// when loading.
		pendingSettings.save = String.valueOf(selectedMode * 10);
		new Thread(new Runnable() {
			public final void run() {
				BatterySaveModel model = pendingSettings;
				Map<String, String> params = new HashMap<String, String>();
				params.put("username", model.username);
				params.put("password", model.password);
				params.put("timeout", model.timeout);
				params.put("save", model.save);
				params.put("timezone", model.timezone);
				params.put("daylight", model.daylight);
				params.put("time", model.time);
				params.put("ntp_enabled", model.ntpEnabled);
				params.put("ntp_id", model.ntpId);
				params.put("ip1", model.ip1);
				params.put("ip2", model.ip2);
				// Reset before each post so a request that never reaches the 200 branch is
				// reported as case 0.
				saveResult = 0;
				RouterClient.requestPost("wxml/set_sys.xml", params, new ResponseCallback() {
					@Override
					public final void onResponse(int code, String res) {
						if (200 == code) {
							if (XmlResponseParser.isAuthResult(res)) {
								String commit = XmlResponseParser.getXmlMarkContent(res, "commit");
								// Reads commit only for authorised replies and compares it to "1";
								// any other value counts as a failed save.
								if (commit.equals("1")) {
									saveResult = 2;
								} else {
									saveResult = 3;
								}
							} else {
								saveResult = 1;
							}
						}
					}
				});
				// The outcome is handled on this worker thread, and each toast is posted to the UI
				// thread.
				switch (saveResult) {
				case 1:
					// After an automatic login the save is repeated on the UI thread with the same
					// selected mode; if login fails, request code 2 brings the result back to
					// onActivityResult.
					LoginHelper.autoLoginIfEnabled(activity, new LoginHelper.LoginCallback() {
						@Override
						public final void onLoginSuccess() {
							activity.runOnUiThread(new Runnable() {
								public final void run() {
									saveSettings();
								}
							});
						}
						@Override
						public final void onLoginFailure() {
							activity.runOnUiThread(new Runnable() {
								public final void run() {
									launchAutoInActivityForResult(SLogin.class, 2);								
								}
							});
						}
					});
					break;
				case 3:
					activity.runOnUiThread(new Runnable() {
						public void run() {
							showToast(activity.getString(R.string.title_save_data_fail));
						}
					});
					break;
				case 2:
					activity.runOnUiThread(new Runnable() {
						public void run() {
							showToast(activity.getString(R.string.title_save_data_success));
						}
					});
					break;
				case 0:
					activity.runOnUiThread(new Runnable() {
						public void run() {
							showToast("网络出错");
						}
					});
				default:
					break;
				}
			}
		}).start();
	}
	
}
