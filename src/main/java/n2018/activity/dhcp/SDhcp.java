/*
 * An activity that loads a router's DHCP settings, lets the user edit them and posts them back.
 * onCreate binds the service and shows a wait view; onRetry fetches the current values on a worker
 * thread into config, then on the UI thread builds the page once (guarded by firstLoad) and
 * refreshes the fields. saveDhcpConfig reads the fields, posts them, and records the outcome in
 * saveState, which picks a toast or a login attempt. Login screens started from either path report
 * back through onActivityResult, which reruns the fetch or the save depending on the request code.
 */
package n2018.activity.dhcp;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import ch.ielse.view.BLSwitchView;
import ch.ielse.view.SwitchView;

import com.sydalia.cn.nubia.m3z.R;
import com.widget.util.router.ResponseCallback;
import com.widget.util.router.RouterClient;
import com.widget.util.router.XmlResponseParser;

import java.util.HashMap;
import java.util.Map;

import n2018.activity.SN2018BaseActivity;
import n2018.activity.login.LoginHelper;
import n2018.activity.login.SLogin;
import n2018.dialog.preset.ConfirmDialog;
import n2018.model.DhcpModel;
import n2018.util.IpValidator;
import n2018.util.Logger;
import n2018.widget.dhcp.IpRangePopup;
import n2018.widget.dhcp.LeaseTimeDialog;

/**
 * 所属功能：DHCP设置
 */
public class SDhcp extends SN2018BaseActivity {
	
	/**
	 * Latest settings from a successful fetch; the UI is filled from it, and the IP and mask hints
	 * come from it.
	 */
	private DhcpModel config;
	
	/**
	 * True until the first successful fetch has built the page, so views and listeners are created
	 * only once.
	 */
	private boolean firstLoad = true;
	
	/**
	 * Per-field result flags from the last save reply, not the values that were sent.
	 */
	DhcpModel savedConfig;
	/**
	 * Outcome code of the current save; saveDhcpConfig's worker sets it to NETWORK_ERROR first and
	 * the response callback overwrites it.
	 */
	int saveState;
	
	EditText ipEdit;
	EditText maskEdit;
	BLSwitchView dhcpSwitch;
	ViewGroup switchContent;
	TextView startIpView;
	TextView endIpView;
	TextView leaseTimeView;
	
	@Override
	public final View[] getTouchableViews() {
		// The edit fields exist only after the first successful load, so before then there is
		// nothing to report.
		if (ipEdit == null || !ipEdit.isShown()) {
			return null;
		}
		return new View[]{ipEdit, maskEdit};
	}
	
	@Override
	public final EditText[] getEditTexts() {
		if (ipEdit == null || !ipEdit.isShown()) {
			return null;
		}
		return new EditText[]{ipEdit, maskEdit};
	}
	
	@Override
	protected final void onHeatServiceConnected() {
		// do nothing
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setTitleRes(R.string.title_dhcp_setting);
		setTitleBarType(2);
		
		bindHeatService();
		showWaitView();
	}
	
	@Override
	protected void onDestroy() {
		unbindHeatService(null);
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, 
			int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// A successful login reruns the fetch; a cancelled one closes the screen, since no
		// settings could be loaded without it. Other result codes are ignored.
		if (requestCode == REQ_LOGIN) {
			if (resultCode == RESULT_OK) {
				onRetry();
			} else if (resultCode == RESULT_CANCELED) {
				finish();
			}
		} else if (requestCode == REQ_SAVE_CONFIG) {
			// After a login that was triggered by an unauthorised save, the save is repeated from
			// the current field values.
			if (resultCode == RESULT_OK) {
				saveDhcpConfig();
			} else if (resultCode == RESULT_CANCELED) {
				showToastRes(R.string.title_save_data_cancel);
			}
		}
		
	}
	
	@Override
	public final void onRetry() {
		super.onRetry();
		
		// Network work runs off the UI thread, and every view change below is posted back with
		// runOnUiThread.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				RouterClient.requestPath("mark_set_dhcp.w.xml", new ResponseCallback() {
					
					@Override
					public void onResponse(int code, String xml) {
						if (200 == code && XmlResponseParser.isAuthResult(xml)) {
							DhcpModel model = new DhcpModel();
							model.ipAp = XmlResponseParser.getXmlMarkContent(xml, "ip");
							model.submask = XmlResponseParser.getXmlMarkContent(xml, "submask");
							model.enable = XmlResponseParser.getXmlMarkContent(xml, "enable");
							model.start = XmlResponseParser.getXmlMarkContent(xml, "start");
							model.end = XmlResponseParser.getXmlMarkContent(xml, "end");
							model.time = XmlResponseParser.getXmlMarkContent(xml, "time");
							config = model;
							Logger.log("获取数据成功");
						}
					}
				});
				// Runs right after RouterClient.requestPath returns, so it relies on the callback
				// having already run on this thread; config is only set on a 200 reply that passes
				// the auth check. Once set, config is never cleared, so a later retry shows the
				// old data if the refresh fails.
				if (config != null) {
					Logger.log("model -> " + config.toString());
					
					activity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							if (firstLoad) {
								hideStatusViews();
								addPage(
										R.layout.n2018_layout_dhcp_set, true);
								
								// init views
								View view = getPageView();
								
								ipEdit = (EditText) view
										.findViewById(R.id.edtIpAp);
								maskEdit = (EditText) view
										.findViewById(R.id.edtSubnetMask);
								dhcpSwitch = (BLSwitchView) ((ViewGroup) view
										.findViewById(R.id.vgSwitch))
										.getChildAt(1);
								switchContent = (ViewGroup) view
										.findViewById(R.id.vgSwitchContent);
								startIpView = (TextView) view
										.findViewById(R.id.tvStart);
								endIpView = (TextView) view
										.findViewById(R.id.tvEnd);
								leaseTimeView = (TextView) view
										.findViewById(R.id.tvDuring);
								IpRangePopup ipPopup = new IpRangePopup(
										SDhcp.this);
								LeaseTimeDialog leaseDialog = new LeaseTimeDialog(
										SDhcp.this);
								
								// add filter
								ipEdit.setFilters(createNumberFilters(15));
								maskEdit.setFilters(createNumberFilters(15));
								maskEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
								
								// set listener
								dhcpSwitch.setOnStateChangedListener(new SwitchView.a() {
									
									@Override
									public void b() {
										// The callback that shows the close dialog: its left
										// button puts the switch back to opened, and its right
										// button hides the range settings.
										ConfirmDialog dialog = new ConfirmDialog(activity);
										dialog.setContent(R.string.dialog_title_dhcp_close, 
												R.string.dialog_message_dhcp_close,
												R.string.dialog_left_button_dhcp_close,
												R.string.dialog_right_button_dhcp_close,
												new View.OnClickListener() {
													
													@Override
													public void onClick(View view) {
														dialog.dismiss();
														dhcpSwitch.setOpened(true);
													}
												}, new View.OnClickListener() {
													
													@Override
													public void onClick(View view) {
														dialog.dismiss();
														dhcpSwitch.a(false);
														
														fadeOut(new View[]{
																switchContent});
													}
												});
										dialog.show();
									}
									
									@Override
									public void a() {
										dhcpSwitch.a(true);
										fadeIn(new View[]{switchContent});
									}
								});
								
								((View) startIpView.getParent()).setOnClickListener(
										new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										String str = startIpView.getText().toString();
										boolean isIp = IpValidator.isValidIp(str);
										Logger.log("str = " + str);
										Logger.log("isIp = " + isIp);
										
										if (isIp) {
											int index = str.lastIndexOf(".");
											ipPopup.setData("起始IP", str.substring(0, index + 1), 
													str.substring(index + 1));
											ipPopup.setIndex(1);
											ipPopup.show();
										}
									}
								});
								
								((View) endIpView.getParent()).setOnClickListener(
										new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										String str = endIpView.getText().toString();
										boolean isIp = IpValidator.isValidIp(str);
										Logger.log("str = " + str);
										Logger.log("isIp = " + isIp);
										
										if (isIp) {
											int index = str.lastIndexOf(".");
											ipPopup.setData("终止IP", str.substring(0, index + 1), 
													str.substring(index + 1));
											ipPopup.setIndex(2);
											ipPopup.show();
										}
									}
								});
								
								((View) leaseTimeView.getParent()).setOnClickListener(
										new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										leaseDialog.setData("租约时间", 
												leaseTimeView.getText().toString());
										leaseDialog.show();
									}
								});
								ipPopup
										.setOnIpConfirmListener(new IpRangePopup.OnIpConfirmListener() {

									@Override
									public void onConfirm(int index,
											String fullIp) {
										// Index 1 belongs to the start row; any other index is
										// written to the end row.
										if (index == 1) {
											startIpView.setText(fullIp);
										} else {
											endIpView.setText(fullIp);
										}
									}
								});
								leaseDialog.setLeaseTimeListener(new LeaseTimeDialog.LeaseTimeListener() {
									
									@Override
									public void onTimeSelected(String time) {
										leaseTimeView.setText(time);
									}
								});
								
								setOnTitleBarListener(new TitleBarListener() {
									
									@Override
									public void onRightClick() {
										saveDhcpConfig();
									}
									
									@Override
									public void onBackClick() {
										// do nothing
									}
								});
							}
							
							// update data
							ipEdit.setHint(config.ipAp);
							maskEdit.setHint(config.submask);
							
							// The switch and the visibility of the range settings come from the
							// router only on the first load, so a later retry keeps the user's
							// switch choice. The start, end and lease fields below are overwritten
							// on every load.
							if (firstLoad) {
								boolean opened = false;
								DhcpModel model = config;
								// Only the exact string "1" counts as enabled; null or any other
								// value leaves DHCP shown as off.
								if (model.enable != null && model.enable.equals("1")) {
									opened = true;
								}
								
								dhcpSwitch.setOpened(opened);
								if (opened) {
									showAll(new View[]{switchContent});
								} else {
									invisibleAll(new View[]{switchContent});
								}
								
							}
							
							startIpView.setText(config.start);
							endIpView.setText(config.end);
							leaseTimeView.setText(config.time);
							
							if (firstLoad) {
								fadeInSlow(new View[]{getPageView()});
							}
							
							firstLoad = false;
						}
					});
				} else {
					// With no data, the status decides the next step: -1 rebinds the service and
					// offers a retry, 0 tries an automatic login, and any other value just offers
					// a retry.
					int loginState = getWifiStatus();
					Logger.log("loginState -> " + loginState);
					if (loginState == -1) {
						activity.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								bindHeatService();
								showRetryView();
							}
						});
					} else if (getWifiStatus() == 0) {
						// 尝试自动登录
						LoginHelper.autoLoginIfEnabled(activity,
								new LoginHelper.LoginCallback() {
							
							@Override
							public void onLoginFailure() {
								activity.runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										launchAutoInActivityForResult(
												SLogin.class, REQ_LOGIN);
									}
								});
							}
							
							@Override
							public void onLoginSuccess() {
								onRetry();
							}
						});
					} else {
						activity.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								showRetryView();
							}
						});
					}
				}
			}
		}).start();
	}
	
	/**
	 * Builds the request on the calling thread from the visible views, so it must run on the UI
	 * thread after the page exists; the login-success path posts it there for that reason.
	 */
	private void saveDhcpConfig() {
		DhcpModel model = new DhcpModel();
		
		String str = ipEdit.getText().toString();
		// An empty field sends the value loaded from the router, which was set as the hint.
		model.ipAp = TextUtils.isEmpty(str) ? 
				ipEdit.getHint().toString() : str;
		
		str = maskEdit.getText().toString();
		model.submask = TextUtils.isEmpty(str) ? 
				maskEdit.getHint().toString() : str;
		
		// The switch state is sent as "1" or "0", matching the enable value read when loading.
		model.enable = dhcpSwitch.a() ? "1" : "0";
		model.start = startIpView.getText().toString();
		model.end = endIpView.getText().toString();
		model.time = leaseTimeView.getText().toString();
		Logger.log(model.toString());
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Stays NETWORK_ERROR unless the callback runs with a 200 reply, so a failed
				// request or another status code ends as a network error toast.
				saveState = NETWORK_ERROR;
				Map<String, String> pairs = new HashMap<String, String>();
				pairs.put("srv_ip", model.ipAp);
				pairs.put("submask", model.submask);
				pairs.put("enable", model.enable);
				pairs.put("start", model.start);
				pairs.put("end", model.end);
				pairs.put("time", model.time);
				RouterClient.requestPost("wxml/set_dhcp.xml", pairs, new ResponseCallback() {
					
					@Override
					public void onResponse(int code, String xml) {
						if (200 == code) {
							// A 200 reply that fails the auth check means the session is not
							// logged in, which leads to an automatic login attempt below.
							if (!XmlResponseParser.isAuthResult(xml)) {
								saveState = NOT_LOGGED_YET;
							} else {
								DhcpModel result = new DhcpModel();
								result.ipAp = XmlResponseParser.getXmlMarkContent(xml, "srv_ip");
								result.submask = XmlResponseParser.getXmlMarkContent(xml, "submask");
								result.enable = XmlResponseParser.getXmlMarkContent(xml, "enable");
								result.start = XmlResponseParser.getXmlMarkContent(xml, "start");
								result.end = XmlResponseParser.getXmlMarkContent(xml, "end");
								result.time = XmlResponseParser.getXmlMarkContent(xml, "time");
								result.commit = XmlResponseParser.getXmlMarkContent(xml, "commit");
								savedConfig = result;
								
								// The reply carries one flag per field plus commit; a missing or
								// empty flag counts as a failed save.
								if (!TextUtils.isEmpty(savedConfig.ipAp) 
										&& !TextUtils.isEmpty(savedConfig.submask) 
										&& !TextUtils.isEmpty(savedConfig.enable) 
										&& !TextUtils.isEmpty(savedConfig.start)
										&& !TextUtils.isEmpty(savedConfig.end)
										&& !TextUtils.isEmpty(savedConfig.time)
										&& !TextUtils.isEmpty(savedConfig.commit)) {
									
									// Success requires every flag, including commit, to equal "1";
									// a single other value gives SAVE_FAIL.
									if (savedConfig.ipAp.equals("1")
											&& savedConfig.submask.equals("1")
											&& savedConfig.submask.equals("1")
											&& savedConfig.enable.equals("1")
											&& savedConfig.start.equals("1")
											&& savedConfig.end.equals("1")
											&& savedConfig.time.equals("1")
											&& savedConfig.commit.equals("1")) {
										saveState = SAVE_SUCCESS;
									} else {
										saveState = SAVE_FAIL;
									}
								} else {
									saveState = SAVE_FAIL;
								}
							}
						}
					}
				});
				
				// Read right after requestPost returns, so the outcome depends on the callback
				// having already run on this thread.
				switch (saveState) {
				case SAVE_SUCCESS:
					activity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							showToast(activity
									.getString(R.string.title_save_data_success));
						}
					});
					break;
				case SAVE_FAIL:
					activity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							showToast(activity
									.getString(R.string.title_save_data_fail));
						}
					});
					break;
				case NETWORK_ERROR:
					activity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							showToast("网络出错");
						}
					});
					break;
				case NOT_LOGGED_YET:
					// The automatic login decides whether to retry the save on the UI thread or
					// open the login screen, whose result returns as REQ_SAVE_CONFIG.
					LoginHelper.autoLoginIfEnabled(
							activity, new LoginHelper.LoginCallback() {

						@Override
						public void onLoginFailure() {
							activity.runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									launchAutoInActivityForResult(SLogin.class, 
											REQ_SAVE_CONFIG);
								}
							});
						}
						
						@Override
						public void onLoginSuccess() {
							activity.runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									saveDhcpConfig();
								}
							});
						}
					});
					break;

				default:
					break;
				}
			}
		}).start();
	}
	
	/**
	 * Save outcomes kept in saveState; NETWORK_ERROR is also the starting value for each attempt.
	 */
	private static final int NETWORK_ERROR = 0;
	private static final int NOT_LOGGED_YET = 1;
	private static final int SAVE_SUCCESS = 2;
	private static final int SAVE_FAIL = 3;
	
	/**
	 * Request codes that let onActivityResult tell a login for loading apart from a login for
	 * saving.
	 */
	private static final int REQ_LOGIN = 1;
	private static final int REQ_SAVE_CONFIG = 2;
	
}
