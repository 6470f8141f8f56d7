/*
 * Shows and edits the router's Wi-Fi settings. onRetry fetches the configuration on a background
 * thread into currentModel, builds the page on the first success, and refreshViews copies the
 * model into the switches, text fields and pickers. Picker choices are kept as zero-based indexes
 * in choices. submitSettings merges the screen and those indexes into a new WifiSetting, stores it
 * in pendingModel and calls postSettings, which posts it on another thread and branches on
 * saveState. If the session is gone, auto-login is tried first; otherwise the login screen opens
 * with request code 1 (loading) or 2 (saving), and onActivityResult routes the result back to
 * onRetry or submitSettings.
 */
package n2018.activity.wifi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import ch.ielse.view.BLSwitchView;
import ch.ielse.view.SwitchView;

import com.bigkoo.pickerview.a_2;
import com.widget.util.router.RequestParams;
import com.widget.util.router.ResponseCallback;
import com.widget.util.router.RouterClient;
import com.widget.util.router.XmlResponseParser;
import com.service.WifiSetting;
import com.sydalia.cn.nubia.m3z.R;
import com.widget.view.BLWPasswordView;

import java.util.Map;

import n2018.activity.SN2018BaseActivity;
import n2018.activity.login.LoginHelper;
import n2018.activity.login.SLogin;
import n2018.dialog.preset.ConfirmDialog;
import n2018.util.Logger;

public class SWifiSetting extends SN2018BaseActivity{
	private EditText wifiName;
	private Button channelButton;
	BLSwitchView wifiSwitch,broadcastSwitch,usbSwitch;
	TextView securityMode,wpaMode,channel,userCount;
	BLWPasswordView wifiPassword;
	ViewGroup securityGroup;
	/**
	 * currentModel is the last successfully fetched configuration: refreshViews draws from it and
	 * every save starts from a copy of it. pendingModel is the exact object postSettings sends, so
	 * it must be assigned before postSettings runs.
	 */
	WifiSetting currentModel,pendingModel;
    int saveState;//保存状态: 0－登录失效，1－尝试登录，2－保存成功，3－保存失败
    /**
     * Picker positions live here rather than in the views, so submitSettings can map them back to
     * model values.
     */
    Selection2 choices = new Selection2();
	@Override
	public final View[] getTouchableViews() {
		return new View[]{wifiName, wifiPassword};
	}

	@Override
	public final EditText[] getEditTexts() {
		return new EditText[]{wifiName, wifiPassword};
	}

	@Override
	protected final void onHeatServiceConnected() {}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 comes from the load path in onRetry and 2 from the save path in
		// postSettings, so a successful login resumes whichever step was interrupted.
		if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                onRetry();//重新登录成功，重新获取数据
            }else if(resultCode == Activity.RESULT_CANCELED){
                finish();//重新登录失败，退出
            }
        }else if(requestCode == 2){
            if (resultCode == Activity.RESULT_OK) {//重新登录成功,提交数据
                submitSettings();
            }else if(resultCode == Activity.RESULT_CANCELED){//重新登录失败，取消保存
            	showToastRes(R.string.title_save_data_cancel);
            }
        }
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleBarType(2);
		setTitleRes(R.string.title_wifi_setting);
		// The title bar's right button asks for confirmation before saving. Only the last listener
		// passed to setContent submits; the null slot gives the other button no action from this
		// code.
		setOnTitleBarListener(new TitleBarListener() {
			
			@Override
			public void onRightClick() {
			    ConfirmDialog dialog = new ConfirmDialog(activity);
			    dialog.setContent(Integer.valueOf(R.string.dialog_title_wifi_change_main_switch),
			   			Integer.valueOf(R.string.dialog_message_wifi_change_main_switch),
						Integer.valueOf(R.string.dialog_left_button_wifi_change_main_switch),
						Integer.valueOf(R.string.dialog_right_button_wifi_change_mian_switch),
						null,
			    		new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
	                            submitSettings();
                            }

                        });
			    dialog.show();
				
			}
			
			@Override
			public void onBackClick() {

			}
		});
        // Only the wait view is shown here; the page content is built later, inside onRetry, once
        // a model has been fetched.
        bindHeatService();
        showWaitView();
	}

	@Override
	protected void onDestroy() {
	    // Unbinding comes before super.onDestroy so the service connection is released while the
	    // activity is still valid.
	    unbindHeatService(null);
		super.onDestroy();
	}
	/**
	 * Cleared after the first successful load, so the page layout and its listeners are built only
	 * once and later loads only redraw values.
	 */
	private boolean firstLoad = true;
	@Override
	public final void onRetry() {
		// Network work runs off the UI thread, and every view change below is posted back with
		// runOnUiThread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				int status = 0;
				RouterClient.requestPath("mark_set_wifi_handphone.w.xml", new ResponseCallback() {
					@Override
					public void onResponse(int statusCode, String xml) {
						if(200 == statusCode && XmlResponseParser.isAuthResult(xml)){
                            currentModel = XmlResponseParser.parseWifiConfig(xml);
                            Logger.info("获取数据成功");
                        }
					}
					
				});
				// Success is judged only by whether currentModel is non-null at this point. A
				// non-200 or unauthenticated response does not assign it, so any earlier model
				// stays in place.
				status = currentModel == null ? 0 : 1;
				if (status != 0) {
				    Logger.info("model -> "+currentModel.toString());
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if(firstLoad){
							    hideStatusViews();
							    addPage(R.layout.n2018_layout_wifi_set, true);
							    View content = getPageView();
							    // Each row's control is read as its second child (getChildAt(1)),
							    // so the layout must keep that child order in every row used here.
							    ViewGroup vgWifi = (ViewGroup)content.findViewById(R.id.vgWifi);
							    wifiSwitch = (BLSwitchView)vgWifi.getChildAt(1);
							    ViewGroup vgBroadcast = (ViewGroup)content.findViewById(R.id.vgWifiBroadcast);
							    broadcastSwitch = (BLSwitchView)vgBroadcast.getChildAt(1);
							    ViewGroup vgUsb = (ViewGroup)content.findViewById(R.id.vgUsb);
							    usbSwitch = (BLSwitchView)vgUsb.getChildAt(1);
							    wifiName = (EditText)content.findViewById(R.id.edtWifiName);
							    ViewGroup vgSecurityMode = (ViewGroup)content.findViewById(R.id.vgSecurityMode);
							    securityMode = (TextView)vgSecurityMode.getChildAt(1);
							    securityGroup = (ViewGroup)content.findViewById(R.id.vgSecurity);
							    final ViewGroup vgWpa = (ViewGroup)content.findViewById(R.id.vgWpa);
							    wpaMode = (TextView)vgWpa.getChildAt(1);
							    wifiPassword = (BLWPasswordView)content.findViewById(R.id.edtWifiPwd);
							    final ViewGroup vgWifiChannel = (ViewGroup)content.findViewById(R.id.vgWifiChannel);
							    channel = (TextView)vgWifiChannel.getChildAt(1);
							    channelButton = (Button)content.findViewById(R.id.btnWifiChannel);
							    final ViewGroup vgUserCount = (ViewGroup)content.findViewById(R.id.vgWifiUserCount);
							    userCount = (TextView)vgUserCount.getChildAt(1);
							    refreshViews();
							    // The same filter set from createNameFilters is applied to both
							    // the name and the password fields.
							    InputFilter[] filters = createNameFilters();
							    wifiName.setFilters(filters);
							    wifiPassword.setVersionType(1);
								wifiPassword.setFilters(createNameFilters());
								wifiPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() { //软键盘完成键：隐藏软键盘
									@Override
									public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
										Logger.debug("actionId = " + actionId);
										// Both the IME done action and a plain enter key clear
										// focus and hide the keyboard; returning true consumes the
										// event.
										if(actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL ) { //如果actionId是完成或者回车
											wifiPassword.clearFocus();
											InputMethodManager imm = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
											if (imm.isActive()&&null != wifiPassword&&null!=wifiPassword.getWindowToken()){
												imm.hideSoftInputFromWindow(wifiPassword.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
											}
											return true;
										}
										return false;
									}
								});
							    // Turning the USB switch on opens a confirmation first. The first
							    // listener dismisses the dialog and closes the switch again; the
							    // second dismisses it and passes true to the switch.
							    usbSwitch.setOnStateChangedListener(new SwitchView.a() {

									@Override
									public void a() {
									    final ConfirmDialog dialog = new ConfirmDialog(activity);
									    dialog.setContent(Integer.valueOf(R.string.dialog_title_wifi_open_usb_switch),
									   			Integer.valueOf(R.string.dialog_message_wifi_open_usb_switch),
												Integer.valueOf(R.string.dialog_left_button_wifi_open_usb_switch),
												Integer.valueOf(R.string.dialog_right_button_wifi_open_usb_switch),
										   		new View.OnClickListener() {

                                                        @Override
                                                        public void onClick(View v) {
                                                            dialog.dismiss();
                                                            usbSwitch.setOpened(false);
                                                        }

                                                    },
									    		new View.OnClickListener() {

                                                    @Override
                                                    public void onClick(View v) {
                                                        dialog.dismiss();
                                                        usbSwitch.a(true);
                                                    }

                                                });
									    dialog.show();
									}

									@Override
									public void b() {
										usbSwitch.a(false);
									}
								});
							    wifiSwitch.setOnStateChangedListener(new SwitchView.a() {
									
									@Override
									public void a() {
										wifiSwitch.a(true);
									}
									
									@Override
									public void b() {
										wifiSwitch.a(false);
									}
								});
							    broadcastSwitch.setOnStateChangedListener(new SwitchView.a() {
									
									@Override
									public void a() {
										broadcastSwitch.a(true);
									}
									
									@Override
									public void b() {
										broadcastSwitch.a(false);
									}
								});
							    vgSecurityMode.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										final String[] options = activity.getResources().getStringArray(R.array.security_mode);
										a_2<String> picker = showPicker(options, new PickListener() {
											
											@Override
											public void onSelected(int wheel1) {
												choices.securityIndex = wheel1;
												String option = options[wheel1];
												securityMode.setText(option);
												// Index 0 hides the whole security group, index 1
												// shows only the password without the WPA row, and
												// any higher index shows both. This matches the
												// visibility rules in refreshViews.
												if (wheel1 == 0) {
													fadeOutAndHide(new View[]{securityGroup});
												}else if(wheel1 == 1){
													goneAll(new View[]{vgWpa});
													showAll(wifiPassword);
													fadeIn(new View[]{securityGroup});
												}else{
													showAll(vgWpa, wifiPassword);
													fadeIn(new View[]{securityGroup});
												}
											}
										});
										// The picker opens at the stored index, so reopening it
										// resumes the last choice, or the value loaded by
										// refreshViews.
										picker.a(choices.securityIndex);
										picker.c();
									}
								});
							    vgWpa.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										final String[] options = activity.getResources().getStringArray(R.array.wpa_option);
										a_2<String> picker = showPicker(options, new PickListener() {
											
											@Override
											public void onSelected(int wheel1) {
												choices.wpaIndex = wheel1;
												String option = options[wheel1];
												wpaMode.setText(option);
											}
										});
										picker.a(choices.wpaIndex);
										picker.c();
									}
								});
							    vgWifiChannel.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										final String[] options = activity.getResources().getStringArray(R.array.wifi_channel);
										a_2<String> picker = showPicker(options, new PickListener() {
											
											@Override
											public void onSelected(int wheel1) {
											    choices.channelIndex = wheel1;
											    String option = options[wheel1];
												channel.setText(option);
											}
										});
										picker.a(choices.channelIndex);
										picker.c();
									}
								});
							    channelButton.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
									    // This button sends a copy of the loaded model, not the
									    // on-screen edits, with only the channel reset to 0.
									    pendingModel = new WifiSetting();
									    pendingModel.copyFrom(currentModel);
									    pendingModel.channel = 0;
									    postSettings();
									}
								});
							    vgUserCount.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										// The wheel offers "1" to "31": index i means i + 1 users,
										// matching the + 1 in submitSettings. For example, index
										// 30 shows "31".
										final String[] options = new String[31];
										for (int i = 0; i < options.length; i++) {
											options[i] = String.valueOf(i + 1);
										}
										a_2<String> picker = showPicker(options, new PickListener() {
											
											@Override
											public void onSelected(int wheel1) {
												choices.userCountIndex = wheel1;
												String option = options[wheel1];
												userCount.setText(option);
											}
										});
										picker.a(choices.userCountIndex);
										picker.c();
									}
								});
							}
							// This runs on every successful load, so a retry redraws the latest
							// fetched values. firstLoad is cleared only afterwards, so the fade-in
							// inside refreshViews happens just for the first page.
							refreshViews();
							firstLoad = false;
						}
					});
				}else{
					// This is the failure path: the heat-service wifi status decides whether to
					// rebind, try a login, or offer a retry.
					int loginState = getWifiStatus();
					Logger.info("loginState -> "+loginState);
					if (loginState == -1) {
						bindHeatService();
					}else if(getWifiStatus() == 0){
	                    LoginHelper.autoLoginIfEnabled(activity, new LoginHelper.LoginCallback() {
	                        @Override
	                        public void onLoginSuccess() {
	                            onRetry();
	                        }
	    
	                        @Override
	                        public void onLoginFailure() {
	                            //显示登录界面
	                            activity.runOnUiThread(new Runnable() {

	                                @Override
	                                public void run() {
	                                    launchAutoInActivityForResult(SLogin.class, 1);
	                                }
	                            });
	                        
	                        }
	                    });
					    return;
					}
                    // Reached after the -1 rebind and for any status other than -1 or 0.
                    showRetryView();
				}
			}
		}).start();
	}

	/**
	 * Requires a non-null currentModel and bound views. securityMode and channel are used directly
	 * as array indexes, so they must fall within the security_mode and wifi_channel arrays.
	 */
	private void refreshViews(){
		wifiSwitch.setOpened(currentModel.wifiSwitch == 1);
		broadcastSwitch.setOpened(currentModel.wifiBroadcastState == 1);
		// USB sharing counts as on only when extraInfo is exactly "2"; a null or empty value
		// counts as off.
		usbSwitch.setOpened(TextUtils.isEmpty(currentModel.extraInfo)?false:currentModel.extraInfo.equals("2"));
		wifiName.setText(currentModel.ssid);
		int security = currentModel.securityMode;
		// wpaOption is stored one-based, and the picker uses zero-based indexes.
		int wpa = currentModel.wpaOption - 1;
		if (security == 1) {
			goneAll((View)wpaMode.getParent());
			showAll(wifiPassword);
		}else if(security == 0){
			goneAll((View)wpaMode.getParent(),(View)wifiPassword);
		}else{
			showAll((View)wpaMode.getParent(),(View)wifiPassword.getParent());
		}
		wifiPassword.setText(currentModel.wifiKey);
		securityMode.setText(activity.getResources().getStringArray(R.array.security_mode)[security]);
		// Out-of-range WPA values fall back to index 2. For example, wpaOption 0 gives -1 and
		// becomes 2, wpaOption 4 gives 3 and becomes 2, and wpaOption 2 stays 1.
		wpa = wpa > 2 || wpa < 0 ? 2 : wpa;
		wpaMode.setText(activity.getResources().getStringArray(R.array.wpa_option)[wpa]);
		int channel_ = currentModel.channel;
		channel.setText(activity.getResources().getStringArray(R.array.wifi_channel)[channel_]);
		// The one-based user count becomes a zero-based picker index; for example, 8 users gives
		// index 7, which displays "8".
		int user = currentModel.maxUserCount - 1;
		userCount.setText(String.valueOf(currentModel.maxUserCount));
		// These replace the Selection2 defaults, so the pickers open on the loaded values.
		choices.securityIndex = security;
		choices.channelIndex = channel_;
		choices.wpaIndex = wpa;
		choices.userCountIndex = user;
		if (firstLoad) {
			fadeInSlow(new View[]{getPageView()});
		}
	}

	/**
	 * Works as the inverse of refreshViews. Copying currentModel first keeps any fields the screen
	 * doesn't edit, and only the on-screen values are overwritten.
	 */
	private void submitSettings(){
		    WifiSetting model = new WifiSetting();
		    model.copyFrom(currentModel);
		    model.ssid = wifiName.getText().toString();
		    model.channel = choices.channelIndex;
		    model.securityMode = choices.securityIndex;
		    // Adds back the one removed in refreshViews: picker index 2 is sent as wpaOption 3.
		    model.wpaOption = choices.wpaIndex + 1;
		    model.wifiKey = wifiPassword.getText().toString();
		    model.wifiBroadcastState = broadcastSwitch.a() ? 1 : 0;
		    model.wifiSwitch = wifiSwitch.a() ? 1 : 0;
		    model.maxUserCount = choices.userCountIndex + 1;
		    // Sends "2" for on and "0" for off, matching the "2" check in refreshViews.
		    model.extraInfo = usbSwitch.a() ? "2" : "0";
		    pendingModel = model;
		    postSettings();
	}

    /**
     * Sends whatever pendingModel holds when the thread runs. saveState is reset to 0 before the
     * thread starts, and the switch below acts on its value after the request call.
     */
    final void postSettings(){
        saveState = 0;
        new Thread(new Runnable() {
            
            @Override
            public void run() {
                // The request parameters are built from this single read of pendingModel.
                WifiSetting model = pendingModel;
                Map<String, String> params = RequestParams.statusParams(model);
                params.put("wfthrough", model.extraInfo);//扩展参数 extraInfo，保存usb网络共享状态值
                RouterClient.requestPost("wxml/setting_wifi_handphone.xml", params,
                        new ResponseCallback() {
                            @Override
                            public void onResponse(int statusCode, final String xml) {}
                        });
                switch (saveState) {
                    case 0:
                        // State 0 shows a long toast and leaves the page through finishPage.
                        activity.runOnUiThread(new Runnable() {
                            
                            @Override
                            public void run() {
                                showLongToast(activity.getString(R.string.toast_http_result_wifi_lose_data));
                                finishPage();
                            }
                        });
                        break;
                    case 1:
                        // State 1 tries auto-login. On success, submitSettings runs on the UI
                        // thread and rebuilds the model from the current screen; on failure, the
                        // login screen opens with request code 2, handled in onActivityResult.
                        LoginHelper.autoLoginIfEnabled(activity, new LoginHelper.LoginCallback() {
                            
                            @Override
                            public void onLoginSuccess() {
                                activity.runOnUiThread(new Runnable() {
                                    
                                    @Override
                                    public void run() {
                                        submitSettings();
                                    }
                                });

                            }

                            @Override
                            public void onLoginFailure() {
                                //重新打开登录页面
                                activity.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        launchAutoInActivityForResult(SLogin.class, 2);
                                    }
                                });
                            }
                        });
                        break;
                    case 2:
                        // States 2 and 3 only show a toast; no reload follows, so currentModel
                        // keeps its earlier values.
                        activity.runOnUiThread(new Runnable() {
                            
                            @Override
                            public void run() {
                                showToast(activity.getString(R.string.title_save_data_success));
                            }
                        });
                        break;
                    case 3:
                        activity.runOnUiThread(new Runnable() {
                            
                            @Override
                            public void run() {
                                showToast(activity.getString(R.string.title_save_data_fail));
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
	 * Default picker indexes used until refreshViews overwrites them with the loaded model's
	 * values.
	 */
	final class Selection2 {

		int securityIndex = 1;
		int wpaIndex = 2;
		int channelIndex = 5;
		int userCountIndex = 3;
	}

}
