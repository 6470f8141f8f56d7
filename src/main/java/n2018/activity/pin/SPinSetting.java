/*
 * Screen that shows and changes the SIM PIN state through a router's XML endpoints. onRetry
 * fetches the status from mark_set_pin.w.xml on a worker thread and stores it in currentModel. The
 * first time that succeeds it builds the page, and every time it redraws through updatePinView.
 * The switch, the reset popup and the title-bar button each fill pendingModel with an action code
 * and call submitPinModel, which posts to wxml/set_pin.xml. Depending on the outcome it then logs
 * in and resubmits, closes the screen, reloads the status, or reports a wrong code and reloads.
 * Network work runs on new threads, and all view changes are posted back with runOnUiThread.
 */
package n2018.activity.pin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.net.HttpURLConnection;

import ch.ielse.view.BLSwitchView;
import ch.ielse.view.SwitchView;

import com.service.PinResult;
import com.widget.util.router.RequestParams;
import com.widget.util.router.ResponseCallback;
import com.widget.util.router.RouterClient;
import com.widget.util.router.XmlResponseParser;
import com.sydalia.cn.nubia.m3z.R;

import n2018.activity.SN2018BaseActivity;
import n2018.activity.login.LoginHelper;
import n2018.activity.login.SLogin;
import n2018.util.Logger;
import n2018.widget.pin.PinInputPopup;
import n2018.widget.pin.ResetPinPopup;

public class SPinSetting extends SN2018BaseActivity {

	/**
	 * Parent of the enable-PIN row; with no SIM this whole group is hidden and only noSimText
	 * shows.
	 */
	View settingsGroup;
	ViewGroup enablePinLayout;
	ViewGroup resetPinLayout;

	ViewGroup pinLayout;
	ViewGroup pukLayout;
	EditText pinInput;
	EditText pukInput;
	EditText pukConfirmInput;
	BLSwitchView pinSwitch;
	TextView noticeText;
	TextView noSimText;

	/**
	 * currentModel holds the last parsed router status, and its state picks the layout in
	 * updatePinView. pendingModel holds the action being sent, with codes 0 to 4: 0 and 1 from the
	 * switch, 2 reset, 3 PIN unlock, 4 PUK unlock.
	 */
	PinResult currentModel = null;
	PinResult pendingModel = null;

	/**
	 * Stays true until the first successful load has built and shown the page, so that page setup,
	 * the initial switch position and the fade-in happen once.
	 */
	boolean initialSetup = true;

	/**
	 * Set when the screen is opened with the pin_from_home extra; a successful submit then closes
	 * the screen instead of reloading.
	 */
	private boolean fromHome;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleRes(R.string.title_pin_setting);
		setTitleBarType(1);

		fromHome = getIntent().getBooleanExtra("pin_from_home", false);
		bindHeatService();
		// The wait view stays up until a status load succeeds or a retry view replaces it.
		showWaitView();
	}

	@Override
	protected final void onHeatServiceConnected() {
	}

	@Override
	protected void onDestroy() {
		unbindHeatService(null);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After the login screen returns OK the status is loaded again; if login is cancelled this
		// screen closes too. A login started by a failed submit resends the same pendingModel.
		if (requestCode == REQUEST_LOGIN) {
			if (resultCode == Activity.RESULT_OK) {
				onRetry();
			} else if (resultCode == Activity.RESULT_CANCELED) {
				finish();
			}
		} else if (requestCode == REQUEST_LOGIN_IF_FAILED) {
			if (resultCode == Activity.RESULT_OK) {
				submitPinModel();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public final EditText[] getEditTexts() {
		return null;
	}

	@Override
	public final View[] getTouchableViews() {
		return null;
	}

	// 加载页面布局，绑定控件并设置监听
	private void initPageView() {
		// Several views are taken by child index (1, 3, 5), so reordering children in
		// n2018_layout_pin_set breaks these casts.
		addPage(R.layout.n2018_layout_pin_set, true);
		View pageView = getPageView();
		enablePinLayout = (ViewGroup) pageView.findViewById(R.id.vgEnablePin);
		settingsGroup = (View) enablePinLayout.getParent();
		pinSwitch = (BLSwitchView) enablePinLayout.getChildAt(1);
		resetPinLayout = (ViewGroup) pageView.findViewById(R.id.vgResetPin);
		pinLayout = (ViewGroup) pageView.findViewById(R.id.vgPin);
		pinInput = (EditText) pinLayout.getChildAt(3);
		pukLayout = (ViewGroup) pageView.findViewById(R.id.vgPuk);
		pukInput = (EditText) pukLayout.getChildAt(3);
		pukConfirmInput = (EditText) pukLayout.getChildAt(5);
		noticeText = (TextView) pageView.findViewById(R.id.tvNotice);
		noSimText = (TextView) pageView.findViewById(R.id.tvNoSim);
		final ResetPinPopup resetPinPopup = new ResetPinPopup(activity);
		final PinInputPopup pinInputPopup = new PinInputPopup(activity);
		// Both switch callbacks only record a pending model and open the PIN popup; nothing is
		// sent until the popup is confirmed.
		pinSwitch.setOnStateChangedListener(new SwitchView.a() {
			@Override
			public void a() {
				pendingModel = new PinResult();
				pendingModel.state = 0;
				pendingModel.input1 = pinInput.getText().toString();
				pinInputPopup.setTitleAndPrompt(getString(R.string.page_pin_pin_open), getString(R.string.page_pin_input_pin));
				pinInputPopup.showPopup();
			}

			@Override
			public void b() {
				pendingModel = new PinResult();
				pendingModel.state = 1;
				pendingModel.input1 = pinInput.getText().toString();
				pinInputPopup.setTitleAndPrompt(getString(R.string.page_pin_pin_close), getString(R.string.page_pin_input_pin));
				pinInputPopup.showPopup();
			}
		});
		resetPinLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				resetPinPopup.showPopup();
			}
		});
		// The reset popup sends action 2 with the old PIN as input1 and the new PIN as input2.
		resetPinPopup.setListener(new ResetPinPopup.ResultCallback() {
			@Override
			public void onConfirm(String oldPin, String newPin) {
				pendingModel = new PinResult();
				pendingModel.state = 2;
				pendingModel.input1 = oldPin;
				pendingModel.input2 = newPin;
				submitPinModel();
			}
		});
		pinInputPopup.setListener(new PinInputPopup.Callback() {
			@Override
			public void onConfirm(String pin) {
				pendingModel = new PinResult();
				// The action code is copied from the current state: state 0 sends action 0 and
				// state 1 sends action 1. Any other state sends nothing, and pendingModel is left
				// empty.
				if (currentModel.state == 0) {
					Logger.log("开启PIN");
					pendingModel.state = 0;
					pendingModel.input1 = pin;
					pendingModel.input2 = null;
					submitPinModel();
				} else if (currentModel.state == 1) {
					Logger.log("关闭PIN");
					pendingModel.state = 1;
					pendingModel.input1 = pin;
					pendingModel.input2 = null;
					submitPinModel();
				}
			}

			@Override
			public void onCancel() {
				// 取消输入时恢复开关状态
				if (currentModel.state == 1) {
					pinSwitch.a(true);
				} else if (currentModel.state == 0) {
					pinSwitch.a(false);
				}
			}
		});
		setOnTitleBarListener(new SN2018BaseActivity.TitleBarListener() {
			@Override
			public void onRightClick() {
				// The title-bar action is only shown in states 2 and 3. It sends the typed PIN as
				// action 3, or the PUK and its confirmation as action 4.
				switch (currentModel.state) {
				case 2:
					pendingModel = new PinResult();
					pendingModel.state = 3;
					pendingModel.input1 = pinInput.getText().toString();
					pendingModel.input2 = null;
					submitPinModel();
					break;
				case 3:
					pendingModel = new PinResult();
					pendingModel.state = 4;
					pendingModel.input1 = pukInput.getText().toString();
					pendingModel.input2 = pukConfirmInput.getText().toString();
					submitPinModel();
					break;
				default:
					break;
				}
			}

			@Override
			public void onBackClick() {
			}
		});
	}

	/**
	 * Outcome of the last submit. It is written inside the response callback and read right after
	 * requestPost returns.
	 */
	int authResult;

	@Override
	public final void onRetry() {
		// Runs on a new thread because RouterClient is called directly here; any view work is
		// posted to the UI thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final PinResult[] loaded = new PinResult[1];
				RouterClient.requestPath("mark_set_pin.w.xml", new ResponseCallback() {
					@Override
					public void onResponse(int statusCode, String response) {
						if (HttpURLConnection.HTTP_OK == statusCode) {
							if (XmlResponseParser.isAuthResult(response)) {
								// wifi已登录
								currentModel = loaded[0] = XmlResponseParser.parseSimStatus(response);
								Logger.log("获取数据成功");
							}
						}
					}
				});

				// Reading the result right after requestPath assumes requestPath delivers its
				// callback synchronously on this thread; a null here means the fetch failed or the
				// response was not an authorised one.
				boolean isModelSetted = loaded[0] != null;
				if (isModelSetted) {
					Logger.log("model -> " + currentModel.toString());
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// initPageView runs only before the first successful load, so
							// listeners and popups are created once. initialSetup is cleared after
							// updatePinView so that call still sees the first-load branch.
							if (initialSetup) {
								hideStatusViews();
								initPageView();
							}
							updatePinView();
							initialSetup = false;
						}
					});
				} else {
					Logger.log("model -> null");
					// With no status, the next step depends on the wifi status: -1 rebinds the
					// service and shows retry, 0 tries automatic login, and any other value shows
					// retry.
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
						LoginHelper.autoLoginIfEnabled(activity, new LoginHelper.LoginCallback() {
							@Override
							public void onLoginSuccess() {
								// A successful automatic login restarts the whole load; a failed
								// one opens the login screen, whose result is handled in
								// onActivityResult.
								onRetry();
							}

							@Override
							public void onLoginFailure() {
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										launchAutoInActivityForResult(SLogin.class, REQUEST_LOGIN);
									}
								});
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

	int clickCount;

	/**
	 * Forces the PIN-off layout without a network call. clickCount cycles 1, 2, 3, 4, 0: the fifth
	 * call takes it to 5, which resets it to 0.
	 */
	public void onTest(View view) {
		currentModel = new PinResult();
		currentModel.state = 0;
		updatePinView();
		clickCount++;
		if (clickCount > 4) {
			clickCount = 0;
		}
	}

	/**
	 * Clears all three inputs before switching layouts, so a typed PIN or PUK never survives a
	 * refresh. Needs initPageView to have run and currentModel to be set.
	 */
	final void updatePinView() {
		pinInput.setText(null);
		pukInput.setText(null);
		pukConfirmInput.setText(null);
		switch (currentModel.state) {
		// pin 锁已关闭
		case 0:
			setTitleBarType(1);
			showAll(settingsGroup, enablePinLayout, noticeText);
			goneAll(noSimText, pinLayout, pukLayout, resetPinLayout);
			if (initialSetup) {
				pinSwitch.setOpened(false);
			} else {
				// After a submit, the switch is set with setOpened when pendingModel's code
				// already matches this state. Otherwise pinSwitch.a(false) is called and the reset
				// row fades out; case 1 mirrors this with a fade-in.
				if (pendingModel.state == 0) {
					pinSwitch.setOpened(false);
				} else {
					pinSwitch.a(false);
					fadeOutAndHide(new View[] { resetPinLayout });
				}
			}
			// Shows the remaining PIN attempts from currentModel.pinCount; case 3 uses pukCount
			// instead.
			noticeText.setText(getString(R.string.page_pin_notice_pin_last, String.valueOf(currentModel.pinCount)));
			break;
		// pin 锁已开启
		case 1:
			setTitleBarType(1);
			showAll(settingsGroup, enablePinLayout, resetPinLayout, noticeText);
			goneAll(noSimText, pinLayout, pukLayout);
			if (initialSetup) {
				pinSwitch.setOpened(true);
			} else {
				if (pendingModel.state == 1) {
					pinSwitch.setOpened(true);
				} else {
					pinSwitch.a(true);
					fadeIn(new View[] { resetPinLayout });
				}
			}
			noticeText.setText(getString(R.string.page_pin_notice_pin_last, String.valueOf(currentModel.pinCount)));
			break;
		// pin 锁已锁定（需要解锁pin）
		case 2:
			setTitleBarType(2);
			setRightTextRes(R.string.page_pin_titlebar_right_text);
			showAll(settingsGroup, pinLayout, noticeText);
			goneAll(noSimText, enablePinLayout, pukLayout, resetPinLayout);
			noticeText.setText(getString(R.string.page_pin_notice_pin_last, String.valueOf(currentModel.pinCount)));
			break;
		// 需要解锁puk
		case 3:
			setTitleBarType(2);
			setRightTextRes(R.string.page_pin_titlebar_right_text);
			showAll(settingsGroup, pukLayout, noticeText);
			goneAll(noSimText, enablePinLayout, pinLayout, resetPinLayout);
			noticeText.setText(getString(R.string.page_pin_notice_puk_last, String.valueOf(currentModel.pukCount)));
			break;
		// 无卡
		default:
			setTitleBarType(1);
			showAll(new View[] { noSimText });
			goneAll(new View[] { settingsGroup });
			break;
		}
		// 初次显示需要渐入
		if (initialSetup) {
			fadeInSlow(new View[] { getPageView() });
		}
	}

	/**
	 * Sends pendingModel on a new thread and handles the outcome there. pendingModel must be set
	 * first; onActivityResult relies on it still holding the last action when it resends.
	 */
	public final void submitPinModel() {
		Logger.log("setModel -> " + pendingModel.toString());
		// Reset before each send, so a non-200 response, or no callback by the time requestPost
		// returns, ends as the network-error toast.
		authResult = RESULT_FAILED;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// actionParams sends its last argument first; the router takes the old PIN or the PUK
				// first (input1), then the new PIN (input2).
				RouterClient.requestPost("wxml/set_pin.xml", pendingModel.input2 == null
						? RequestParams.actionParams(pendingModel.state, pendingModel.input1, null)
						: RequestParams.actionParams(pendingModel.state, pendingModel.input2, pendingModel.input1),
						new ResponseCallback() {
							@Override
							public void onResponse(int statusCode, String response) {
								if (HttpURLConnection.HTTP_OK == statusCode) {
									if (!XmlResponseParser.isAuthResult(response)) {
										authResult = RESULT_LOGIN;
									} else {
										PinResult model = XmlResponseParser.parseSimResult(response);
										// Only iRet 2 with iResult 0 counts as success; any other
										// authorised reply is treated as a wrong PIN or PUK.
										if (model.iRet == 2 && model.iResult == 0) {
											authResult = RESULT_SUCCESS;
										} else {
											authResult = RESULT_PIN_OR_PUK_WRONG;
										}
									}
								}
							}
						});
				switch (authResult) {
				case RESULT_FAILED:
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showToast("网络出错");
						}
					});
					break;
				case RESULT_LOGIN:
					// A reply that fails isAuthResult means the session needs login. Automatic
					// login resends on the UI thread, which starts a new worker thread; if it
					// fails, the login screen is opened with REQUEST_LOGIN_IF_FAILED.
					LoginHelper.autoLoginIfEnabled(activity, new LoginHelper.LoginCallback() {
						@Override
						public void onLoginSuccess() {
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									submitPinModel();
								}
							});
						}

						@Override
						public void onLoginFailure() {
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									launchAutoInActivityForResult(SLogin.class, REQUEST_LOGIN_IF_FAILED);
								}
							});
						}
					});
					break;
				case RESULT_SUCCESS:
					// 从桌面快捷方式解锁pin锁
					if (fromHome) {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								showToastRes(R.string.toast_pin_home_in_unlock_success);
								setResult(Activity.RESULT_OK);
								finishPage();
							}
						});
					}
					// 重新请获取 model
					else {
						// Repeats the status load from onRetry inline on this worker thread,
						// including its login and retry fallbacks, so the page reflects the new
						// SIM state.
						final PinResult[] loaded = new PinResult[1];
						RouterClient.requestPath("mark_set_pin.w.xml", new ResponseCallback() {
							@Override
							public void onResponse(int statusCode, String response) {
								if (HttpURLConnection.HTTP_OK == statusCode) {
									if (XmlResponseParser.isAuthResult(response)) {
										// wifi已登录
										currentModel = loaded[0] = XmlResponseParser.parseSimStatus(response);
										Logger.log("获取数据成功");
									}
								}
							}
						});

						// 判断数据是否获取成功
						boolean isModelSetted = loaded[0] != null;
						if (isModelSetted) {
							Logger.log("model -> " + currentModel.toString());
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (initialSetup) {
										hideStatusViews();
										initPageView();
									}
									updatePinView();
									initialSetup = false;
								}
							});
						} else {
							Logger.log("model -> null");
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
								LoginHelper.autoLoginIfEnabled(activity, new LoginHelper.LoginCallback() {
									@Override
									public void onLoginSuccess() {
										onRetry();
									}

									@Override
									public void onLoginFailure() {
										activity.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												launchAutoInActivityForResult(SLogin.class, REQUEST_LOGIN);
											}
										});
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

						// The unlock-success toast is posted whether or not the reload above found
						// a status.
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								showToastRes(R.string.toast_pin_home_in_unlock_success);
							}
						});
					}
					break;
				case RESULT_PIN_OR_PUK_WRONG:
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Action 4 is the PUK unlock, so it gets the PUK message; every other
							// action gets the PIN message. The status is then reloaded to refresh
							// the attempt counts.
							if (pendingModel.state == 4) {
								showToastRes(R.string.toast_wrong_puk);
							} else {
								showToastRes(R.string.toast_wrong_pin);
							}
							onRetry();
						}
					});
					break;
				}

			}
		}).start();
	}

	/**
	 * Request codes for the login screen; onActivityResult tells a login for loading from a login
	 * for resubmitting by these codes.
	 */
	private static final int REQUEST_LOGIN = 0x01;

	private static final int REQUEST_LOGIN_IF_FAILED = 0x02;

	/**
	 * Outcomes of submitPinModel, stored in authResult and dispatched in its switch.
	 */
	private static final int RESULT_FAILED = 0;

	private static final int RESULT_LOGIN = 1;

	private static final int RESULT_SUCCESS = 2;

	private static final int RESULT_PIN_OR_PUK_WRONG = 3;

}
