/*
 * Shows the SMS list page and routes each action on it through login and the heat service.
 * onCreate wires a SmsPageView: its MessageWatcher opens SSmsAppend for reply, forward or rewrite,
 * and its SmsListener reports refresh events and per-operation result codes. Result code 1
 * triggers auto-login and a retry of the same operation, or else launches SLogin with a request
 * code that onActivityResult maps back to that operation. isLogined gates onRetry, so the SMS
 * boxes load only once it is true. The heat service is bound on create and after network errors,
 * and unbound on destroy.
 */
package n2018.activity.sms;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.sydalia.cn.nubia.m3z.R;
import com.widget.dialog.WaitingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import n2018.activity.SN2018BaseActivity;
import n2018.activity.login.LoginHelper;
import n2018.activity.login.LoginHelper.LoginCallback;
import n2018.activity.login.SLogin;
import n2018.util.Logger;

/**
 * 短消息列表页面
 */
public class SSms extends SN2018BaseActivity {
	//短消息显示页
	private SmsPageView pageView3 = null;
	/**
	 * Seeded from the is_logined extra and set true after any successful login; onRetry loads data
	 * only while it is true.
	 */
	private boolean isLogined=false;

	@Override
	protected final void onServiceUnbound() {
		super.onServiceUnbound();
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
	protected final void onHeatServiceConnected() {
	}

	@Override
	protected void onDestroy() {
		this.unbindHeatService(null);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request codes: 1 is the login for loading the list, 2 for delete, 3 for send, 4 for
		// read, and 5 the compose page. For request 1, 0 equals RESULT_CANCELED, so backing out of
		// login closes the list; other result codes are ignored.
		if(requestCode == 1) {
			if (resultCode==RESULT_OK){//登录成功
				isLogined = true;
				onRetry();
			}else if (resultCode==0){//登录失败
				finish();
			}
		}else if(requestCode == 2){
			// After a re-login for request 2, 3 or 4 the interrupted operation is repeated. A
			// cancel dismisses the waiting dialog left by that operation and shows a toast.
			switch (resultCode) {
				case RESULT_OK:
					pageView3.deleteSms();
					break;
				case RESULT_CANCELED:
					WaitingDialog.dismissWaiting();
					showToastRes(R.string.toast_sms_operate_cancel_delete);
					break;
			}
		}else if(requestCode==3){
			switch (resultCode) {
				case RESULT_OK:
					pageView3.sendSms();
					break;
				case RESULT_CANCELED:
					WaitingDialog.dismissWaiting();
					showToastRes(R.string.toast_sms_operate_cancel_resend);
					break;
			}
		}else if(requestCode==4){
			switch (resultCode) {
				case RESULT_OK:
					pageView3.readSms();
					break;
				case RESULT_CANCELED:
					WaitingDialog.dismissWaiting();
					showToastRes(R.string.toast_sms_operate_cancel_resend);
					break;
			}
		}else if (requestCode==5){
			// Only results 1 and 2 from the compose page reload the list.
			if (resultCode==1 || resultCode==2){
				onRetry();
			}

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleRes(R.string.title_sms);
		setTitleBarType(1);
		// Defaults to false, so without the extra the first onRetry tries auto-login before
		// loading.
		isLogined=SSms.this.getIntent().getBooleanExtra("is_logined",false);
		this.pageView3 = new SmsPageView(this.activity);
		setOnTitleBarListener(new TitleBarListener() {
			@Override
			public void onRightClick() {
                // The new-message button works only while the heat service reports connection
                // state 3 or 4; see isServerAvailable.
                if (isServerAvailable()){
                    launchActivity(SSmsAppend.class);
                }else {
                    showToastRes(R.string.toast_no_server);
                }

			}

			@Override
			public void onBackClick() {
			}
		});

		// All three actions open SSmsAppend under request 5 with a title extra. Reply and rewrite
		// pass the number, and forward (content tap) passes the message text; SSmsAppend uses
		// whichever is present to choose its focused input.
		this.pageView3.setOnMessageWatcher(new SmsPageView.MessageWatcher() {
			@Override
			public void onReply(String number) {
				List<HashMap<String,String>> extras = new ArrayList<>();
				extras.add(SSms.buildExtra("title",getString(R.string.title_sms_reply_message)));
				extras.add(SSms.buildExtra("number", number));
				launchActivityForResultWithExtras(SSmsAppend.class, extras, 5);
			}

			@Override
			public void onContentTap(String message) {
				List<HashMap<String,String>> extras = new ArrayList<>();
				extras.add(SSms.buildExtra("title",getString(R.string.title_sms_forward_message)));
				extras.add(SSms.buildExtra("message", message));
				launchActivityForResultWithExtras(SSmsAppend.class, extras, 5);
			}

			@Override
			public void onCancel(String number) {
				List<HashMap<String,String>> extras = new ArrayList<>();
				extras.add(SSms.buildExtra("title",getString(R.string.title_sms_rewrite_message)));
				extras.add(SSms.buildExtra("number", number));
				launchActivityForResultWithExtras(SSmsAppend.class, extras, 5);
			}
		});

		this.pageView3.setOnSmsPageViewListener(new SmsListener() {

			@Override
			public void onRefreshStart() {
				// When a refresh begins, the wait or retry views are hidden, the title bar
				// switches to type 2 with a new-message button, and the list page is added and
				// faded in.
				hideStatusViews();
				setTitleBarType(2);
				setRightTextRes(R.string.title_new_message);
				addPageView(pageView3, true);
				fadeInSlow(getPageView());
			}

			@Override
			public void onRefreshEnd() {
		        // The state comes from getWifiStatus. -1 rebinds the heat service and offers
		        // retry; 0 tries auto-login and falls back to the login page under request 1; any
		        // other value only offers retry.
		        int loginState = getLoginState();
                Logger.log("loginState -> "+loginState);
				if(loginState==-1){
					// UI work in these callbacks is posted with runOnUiThread so it runs on the
					// main thread whichever thread delivers the result.
					activity.runOnUiThread(new Runnable() {
						public void run() {
							bindHeatService();
							showRetryView();
						}
					});
				}else if(loginState==0){//去登陆
				    LoginHelper.autoLoginIfEnabled(activity, new LoginCallback() {
                        @Override
                        public void onLoginSuccess() {
                            onRetry();
                        }

                        @Override
                        public void onLoginFailure() {
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    launchAutoInActivityForResult(SLogin.class,1);
                                }
                            });
                        }
                    });
                }else{
					activity.runOnUiThread(new Runnable() {
						public void run() {
							showRetryView();
						}
					});
				}
			}

			@Override
			public void onSendResult(int code) {
				// Result codes: 0 is a network error, so the heat service is rebound and a toast
				// shown. 1 retries via auto-login, or via the login page under request 3. 3 and 4
				// only show a toast, and other codes are ignored.
				switch (code) {
					case 0:
						activity.runOnUiThread(new Runnable() {
							public void run() {
								bindHeatService();
								showToastRes(R.string.toast_http_result_error);
							}
						});
						break;

					case 1:
                        LoginHelper.autoLoginIfEnabled(activity, new LoginCallback() {
                            @Override
                            public void onLoginSuccess() {
                                activity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        pageView3.sendSms();
                                    }
                                });
                            }

                            @Override
                            public void onLoginFailure() {
                                activity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        launchAutoInActivityForResult(SLogin.class,3);
                                    }
                                });
                            }
                        });
						break;

					case 3:
						activity.runOnUiThread(new Runnable() {
							public void run() {
								showToastRes(R.string.toast_sms_operate_delete_fail);
							}
						});
						break;

					case 4:
						activity.runOnUiThread(new Runnable() {
							public void run() {
								showToastRes(R.string.error_unknown);
							}
						});
						break;
				}
			}

			@Override
			public void onReadResult(int code) {
				// Same scheme as sending, with request 4 for the login page and no case 4; a
				// successful auto-login repeats readSms.
				switch (code) {
					case 0:
						activity.runOnUiThread(new Runnable() {
							public void run() {
								bindHeatService();
								showToastRes(R.string.toast_http_result_error);
							}
						});
						break;

					case 1:
                        LoginHelper.autoLoginIfEnabled(activity, new LoginCallback() {
                            @Override
                            public void onLoginSuccess() {
                                activity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        pageView3.readSms();
                                    }
                                });
                            }

                            @Override
                            public void onLoginFailure() {
                                activity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        launchAutoInActivityForResult(SLogin.class,4);
                                    }
                                });
                            }
                        });
						break;

					case 3:
						activity.runOnUiThread(new Runnable() {
							public void run() {
								showToastRes(R.string.toast_fail_set_message_readed);
							}
						});
						break;
				}
			}

			@Override
			public void onDeleteResult(int code) {
				// Same scheme again for delete, with request 2; after a successful auto-login the
				// delete is repeated.
				switch (code) {
					case 0:
						activity.runOnUiThread(new Runnable() {
							public void run() {
								bindHeatService();
								showToastRes(R.string.toast_http_result_error);
							}
						});
						break;

					case 1:
                        LoginHelper.autoLoginIfEnabled(activity, new LoginCallback() {
                            @Override
                            public void onLoginSuccess() {
                                activity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        pageView3.deleteSms();
                                    }
                                });
                            }

                            @Override
                            public void onLoginFailure() {
                                activity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        launchAutoInActivityForResult(SLogin.class,2);
                                    }
                                });
                            }
                        });
						break;

					case 3:
						activity.runOnUiThread(new Runnable() {
							public void run() {
								showToastRes(R.string.toast_sms_operate_delete_fail);
							}
						});
						break;
				}
			}
		});
		// The wait view stays until a refresh start hides the status views.
		this.bindHeatService();
		this.showWaitView();
	}

	public final boolean isServerAvailable() {
		if (null != this.heatService) {
            int status = this.heatService.getConnectionState();
            // True only for state 3 or 4; for example, state 2 yields false, and a null service
            // also yields false.
            return !(status != 3 && status != 4);
        }else {
            return false;
        }
	}
    
    /**
     * Delegates to getWifiStatus; onRefreshEnd treats -1, 0 and any other value differently.
     */
    public final int getLoginState() {
        return getWifiStatus();
    }

	@Override
	public final void onRetry() {
		// With a known login the boxes load directly. Otherwise tryAutoLogin runs, and on success
		// it sets isLogined before recursing, so the second call loads. On failure the login page
		// opens under request 1, whose RESULT_OK sets isLogined and calls this again.
		if (isLogined) {
			this.pageView3.loadSmsBoxes();
		}else {
			LoginHelper.tryAutoLogin(activity, new LoginCallback() {
                @Override
                public void onLoginSuccess() {
					isLogined=true;
                    onRetry();
                }

                @Override
                public void onLoginFailure() {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            launchAutoInActivityForResult(SLogin.class,1);
                        }
                    });
                }
            });
		}
	}
}
