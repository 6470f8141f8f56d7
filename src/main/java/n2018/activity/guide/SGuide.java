/*
 * Runs a three-step setup guide for the admin password, wifi and network. It reads the current
 * settings through RouterClient, fills the pages, collects edits in formData and posts back only
 * what changed. loadGuideState and saveSettings make their request on a new thread and return UI
 * work through runOnUiThread. When a load finds no data, the bound service's login state decides
 * between an error, an automatic login and a login screen. Login results return through
 * onActivityResult, with request 1 for loading and 2 for saving. In factory mode a login comes
 * first, and leaving needs two back presses.
 */
package n2018.activity.guide;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.service.BLHomeHeatService;
import com.widget.util.router.ResponseCallback;
import com.widget.util.router.RouterClient;
import com.widget.util.router.XmlResponseParser;
import com.sydalia.cn.nubia.m3z.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import n2018.activity.BaseFragment;
import n2018.activity.SNBaseFragmentActivity;
import n2018.activity.guide.callback.GuideCallback;
import n2018.activity.guide.fragment.AdminFragment;
import n2018.activity.guide.fragment.NetworkFragment;
import n2018.activity.guide.fragment.WifiFragment;
import n2018.activity.login.LoginHelper;
import n2018.activity.login.SLogin;
import n2018.dialog.preset.ConfirmDialog;
import n2018.model.GuideModel;
import n2018.util.Logger;
import n2018.widget.guide.NonRollingViewPager;

/**
 * 设置向导
 */
public class SGuide extends SNBaseFragmentActivity implements GuideCallback {

	/**
	 * Pages in pager order; the adapter serves these same instances, and fragmentMap finds them by
	 * class name for typed access.
	 */
	private List<Fragment> fragments;
	private Map<String, BaseFragment> fragmentMap;

    /**
     * Index of the page shown, written by GuidePageListener and read by GuideTitleBarListener.
     */
    int pageIndex;
	/**
	 * True until the first successful load fills the pages; while true, the input view getters
	 * return null and a load also builds the pager.
	 */
	private boolean dataPending;

    /**
     * Read from the factory_auto_in extra; it selects the login screen, the back handling and how
     * the activity finishes.
     */
    private boolean factoryMode;
	
	/**
	 * Non-null only while a bind is held; onPause clears it so that onResume binds again.
	 */
	private ServiceConnection serviceConnection;
	
	/**
	 * 页面切换过程中控件变动的数据
	 */
	final class GuideFormData {
		String wifiName, wifiKey;
		String adminPassword, adminPasswordConfirm;
		boolean networkEnabled;
	}

	/**
	 * Working copy edited by the pages; submitGuide builds the posted model from it.
	 */
	GuideFormData formData = new GuideFormData();
	
	/**
	 * Values last read from the device; null until a load succeeds, and submitGuide compares
	 * against it, so it must be loaded first.
	 */
	private GuideModel settings = null;

    /**
     * Set once the bind connects; until then getLoginState reports -1.
     */
    private BLHomeHeatService heatService = null;

    @Override
	protected void onResume() {
		super.onResume();
		bindHeatService();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Unbinding and clearing both fields lets the next onResume bind afresh.
		if (serviceConnection != null) {
			unbindService(serviceConnection);
			serviceConnection = null;
			heatService = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 1 is a login started while loading: OK retries the load, and cancel leaves the
		// guide, passing the cancel on to the caller in factory mode.
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				loadGuideState();
			} else if (resultCode == RESULT_CANCELED) {
                if (factoryMode) setResult(RESULT_CANCELED);
				finish();
			}
		} else if (requestCode == 2){
			if (resultCode == RESULT_OK) {
	            submitGuide();
			} else if (resultCode == RESULT_CANCELED) {
				showToast(R.string.title_save_data_cancel);
			}
		}
	}

	/**
	 * Time of the last back press in factory mode; leaving needs a second press within 2000 ms.
	 */
	long lastBackPressTime;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		activity = SGuide.this;
        pageIndex = 0;
		dataPending = true;
		// Starts just over 2000 ms back so that the first press only shows the hint.
		lastBackPressTime = System.currentTimeMillis() - 2001;
		setTitleText("");
        setTitleBarType(0);

		fragmentMap = new HashMap<>();
		fragments = new ArrayList<>();
		AdminFragment fragment0 = new AdminFragment();
		WifiFragment fragment1 = new WifiFragment();
		NetworkFragment fragment2 = new NetworkFragment();
		fragments.add(fragment0);
		fragments.add(fragment1);
		fragments.add(fragment2);
		// Keyed by class name so the typed getters below return the same instances the pager
		// shows.
		fragmentMap.put(AdminFragment.class.getName(), fragment0);
		fragmentMap.put(WifiFragment.class.getName(), fragment1);
		fragmentMap.put(NetworkFragment.class.getName(), fragment2);

        factoryMode = getIntent().getBooleanExtra("factory_auto_in", false);

        // Factory mode opens the forced login first, and the load then runs on its OK result in
        // onActivityResult.
        if (factoryMode) {
            Intent intent = new Intent(activity, SGuideLogin.class);
            intent.putExtra("is_auto_in", true);
            intent.putExtra("is_need_force_login", true);
            startActivityForResult(intent, 1);
            startEnterAnimation(activity);
        } else {
            loadGuideState();
        }
    }

	/**
	 * Binds only when no connection is held, so calls from onResume and from a failed load do not
	 * stack binds; heatService stays null until onServiceConnected runs.
	 */
	private void bindHeatService() {
		if (serviceConnection == null) {
			serviceConnection = new ServiceConnection() {
				@Override
				public final void onServiceDisconnected(ComponentName name) {}

				@Override
				public final void onServiceConnected(ComponentName name, IBinder service) {
					BLHomeHeatService.LocalBinder binder = (BLHomeHeatService.LocalBinder) service;
					heatService = binder.getService();
				}
			};
			Intent serviceIntent = new Intent();
			Logger.info("绑定服务");
			serviceIntent.setClassName(SGuide.this.getPackageName(), BLHomeHeatService.class.getName());
			bindService(serviceIntent, serviceConnection, BIND_AUTO_CREATE);
		}
	}

	/**
	 * Returns -1 while the service is not connected, 1 if it reports logged in, and 0 otherwise.
	 */
	protected final int getLoginState() {
		return (heatService == null) ? -1 : (heatService.isLoginState() ? 1 : 0);
	}
	
	private AdminFragment getAdminFragment() {
		return (AdminFragment) fragmentMap.get(AdminFragment.class.getName());
	}
	
	private WifiFragment getWifiFragment() {
		return (WifiFragment) fragmentMap.get(WifiFragment.class.getName());
	}
	
	@Override
	public final View[] getTouchExcludedViews() {
		// Null until the pages have been filled by a load.
		return !dataPending ? getAllEditTexts() : null;
	}
	
	@Override
	public final EditText[] getInputViews() {
		return !dataPending ? getAllEditTexts() : null;
	}

	@Override
	public void onBackPressed() {
        if (factoryMode) {
            // If more than 2000 ms have passed since the last press, it shows the hint and
            // restarts the window; otherwise it leaves with RESULT_CANCELED.
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                String toastString = getResources().getString(R.string.toast_press_again_to_exit);
                Logger.info("返回按键被点击----" + toastString);
                Toast.makeText(getApplicationContext(), toastString, Toast.LENGTH_SHORT).show();
                lastBackPressTime = System.currentTimeMillis();

            } else {
                if (factoryMode) {
                    setResult(RESULT_CANCELED);
                    finish();
                } else {
                    finishWithSlideOut();
                }

            }
        } else {
			// Outside factory mode, leaving needs confirmation in a dialog.
			ConfirmDialog dialog = new ConfirmDialog(activity);
			dialog.setContent(R.string.dialog_title_drop_out_guide,
					R.string.dialog_message_drop_out_guide,
                    R.string.dialog_left_button_drop_out_guide, R.string.dialog_right_button_drop_out_guide,
                    null, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finishWithSlideOut();
                        }
                    });
			dialog.show();
		}
	}

	/**
	 * Joins the admin page's fields, then the wifi page's, into one array; a page that returns
	 * null adds nothing. For example, with 2 admin and 2 wifi fields the length is 4, offset is 2,
	 * and the wifi fields land at indexes 2 and 3.
	 */
	private EditText[] getAllEditTexts() {
        AdminFragment fragment0 = getAdminFragment();
        WifiFragment fragment1 = getWifiFragment();
		int length = 0;
		if (fragment0.resetState() != null) {
			length = fragment0.resetState().length;
		}
		if (fragment1.resetState() != null) {
			length += fragment1.resetState().length;
		}
		
		EditText[] texts = new EditText[length];
		int offset = 0;
		if (fragment0.resetState() != null) {
			offset = fragment0.resetState().length;
			for (int i = 0; i < fragment0.resetState().length; i++) {
				texts[i] = fragment0.resetState()[i];
			}
		}
		if (fragment1.resetState() != null) {
			for (int i = offset; i < length; i++) {
				texts[i] = fragment1.resetState()[i - offset];
			}
		}
		return texts;
	}

	@Override
	public final void onSettingChanged(String pageId, final String... strs) {
		if (pageId.equals("admin")) {
			Logger.debug("页面内容改变 - > admin");
			formData.adminPassword = strs[0];
			formData.adminPasswordConfirm = strs[1];
		} else if (pageId.equals("wifi")) {
			Logger.debug("页面内容改变 - > [0]=" + strs[0]);
			formData.wifiName = strs[0];
			formData.wifiKey = strs[1];
		} else if (pageId.equals("network")) {
			Logger.debug("页面内容改变 - > [0]=" + strs[0]);
			formData.networkEnabled = strs[0].equals("on");
		}
	}

	@Override
	public final void onSettingSubmitted(String pageId, final String... strs) {

		Logger.debug("submit - > " + pageId);
		if (pageId.equals("admin")) {
			// Both stored password fields must be non-empty before the passed values are compared.
			if (!TextUtils.isEmpty(formData.adminPassword) && !TextUtils.isEmpty(formData.adminPasswordConfirm)) {
				if (strs[0].equals(strs[1])) {
					// A matching pair is kept as both password and confirmation before the move to
					// the wifi page.
					formData.adminPassword = formData.adminPasswordConfirm = strs[0];
					viewPager.setCurrentItem(1, true);
				} else {
					Toast.makeText(SGuide.this, R.string.title_guide_admin_pwd_different, Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(SGuide.this, R.string.title_guide_admin_pwd_unready, Toast.LENGTH_SHORT).show();
			}
		} else if (pageId.equals("wifi")) {
			// Both name and key must be non-empty; only then are they kept and the pager moves to
			// the last page.
			if (!TextUtils.isEmpty(strs[0]) && !TextUtils.isEmpty(strs[1])) {
				viewPager.setCurrentItem(2, true);
				formData.wifiName = strs[0];
				formData.wifiKey = strs[1];
			} else {
				if (!TextUtils.isEmpty(strs[0]) || !TextUtils.isEmpty(strs[1])) {
					if (!TextUtils.isEmpty(formData.wifiName)) {
					}
				}
				Toast.makeText(SGuide.this, R.string.title_guide_wifi_pwd_unready, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Created on the first successful load; the title bar listener is attached at the same time,
	 * so its clicks find it set.
	 */
	NonRollingViewPager viewPager;

	@Override
	protected final void onLoadingShown() {
		loadGuideState();
	}
	
	/**
	 * Fetches the guide settings on a new thread. With data, it fills the pages on the UI thread.
	 * Without data, it decides by login state. If the service is not connected yet, it rebinds and
	 * shows an error. If the user is not logged in, it tries an automatic login: success reloads,
	 * and failure opens a login screen with request 1. If the user is logged in, it shows an
	 * error.
	 */
	public final void loadGuideState() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				RouterClient.requestPath("mark_set_guide.w.xml", new ResponseCallback() {
					@Override
					public void onResponse(int statusCode, String xmlString) {
						// Only a 200 reply that passes the auth check fills settings; any other
						// reply leaves it as it was.
						if (statusCode == 200) {
							boolean isAuthResult = XmlResponseParser.isAuthResult(xmlString);
							if (isAuthResult) {
								// Reuses an existing model, so a reload updates the values in
								// place.
								if (settings == null) {
									settings = new GuideModel();
								}
								GuideModel model = settings;
								model.wifiName = XmlResponseParser.getXmlMarkContent(xmlString, "wifi_name");
								model.wifiKey = XmlResponseParser.getXmlMarkContent(xmlString, "wifi_key");
								model.adminPassword = XmlResponseParser.getXmlMarkContent(xmlString, "admin_password");
								model.mode = XmlResponseParser.getXmlMarkContent(xmlString, "network_status");
							}
						}
					}
				});
				
				// Read after requestPath returns, so a non-null value means this load or an
				// earlier one succeeded.
				if (settings == null) {
					int loginState = getLoginState();
					Logger.debug("loginState -> " + loginState);

					if (loginState == -1) {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								bindHeatService();
								showError();
							}
						});
					} else {
						// Reads the state again; 0 means the service reports not logged in.
						if (getLoginState() == 0) {
							LoginHelper.autoLoginIfEnabled(activity, new LoginHelper.LoginCallback() {
								@Override
								public void onLoginSuccess() {
									loadGuideState();
								}

								@Override
								public void onLoginFailure() {
									if (factoryMode) {
										Intent intent = new Intent(activity, SGuideLogin.class);
										intent.putExtra("is_auto_in", true);
										startActivityForResult(intent, 1);
										startEnterAnimation(activity);
									} else {
										Intent intent = new Intent(activity, SLogin.class);
										intent.putExtra("is_auto_in", true);
										startActivityForResult(intent, 1);
										startEnterAnimation(activity);
									}

								}
							});
						} else {
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									showError();
								}
							});
						}
					}
				} else {
					Logger.debug("model -> " + settings.toString());

					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Pager, adapter and listeners are set up only on the first fill;
							// later loads just refill the fields.
							if (dataPending) {
								hideStateViews();
								showGuide();

								setTitleBarType(4);
								setTitleRes(R.string.title_guide_title_first_step);
								setRightButtonText(R.string.title_guide_next_step);
								
								viewPager = (NonRollingViewPager) getGuideView().findViewById(R.id.vp);
								viewPager.setScanScroll(false);
								viewPager.setAdapter(new GuidePagerAdapter(getSupportFragmentManager()));
								viewPager.setOnPageChangeListener(new GuidePageListener(SGuide.this));
								setOnTitleBarListener(new GuideTitleBarListener(SGuide.this));
							}
							
							AdminFragment fragment0 = getAdminFragment();
							WifiFragment fragment1 = getWifiFragment();
							NetworkFragment fragment2 = (NetworkFragment) fragmentMap.get(NetworkFragment.class.getName());
							// The network page starts enabled on every fill; the loaded mode is
							// not used here.
							formData.networkEnabled = true;
							
							fragment0.setPassword(settings.adminPassword);
							fragment1.setCredentials(settings.wifiName, settings.wifiKey);
							fragment2.setEnabledState(formData.networkEnabled);

                            // Cleared last, after the fields hold the loaded values, which turns
                            // on the input view getters.
                            dataPending = false;
						}
					});
				}
			}
		}).start();
	}
	
	/**
	 * Serves the fixed fragments list; both destroyItem overrides do nothing, so pages leaving the
	 * screen are not detached.
	 */
	final class GuidePagerAdapter extends FragmentPagerAdapter {

		public GuidePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public final int getCount() {
			return fragments.size();
		}

		@Override
		public final void destroyItem(View container, int position, Object object) {
		}

		@Override
		public final void destroyItem(ViewGroup container, int position, Object object) {
		}

		@Override
		public final Fragment getItem(int arg0) {
			return fragments.get(arg0);
		}
	}
	
	// 0: 请求失败, 1: 需要登录, 2: 保存成功, 3: 保存失败
	int saveResult;
	
	/**
	 * Builds a model from formData and posts it only if it differs from the loaded settings;
	 * otherwise it finishes at once, with RESULT_OK outside factory mode. For example, with the
	 * same name, key and password, mode "9" and networkEnabled true, nothing is posted. The wifi
	 * name, key and password in formData must be set, because equals is called on them.
	 */
	final void submitGuide() {
		GuideModel model = new GuideModel();
		model.wifiName = formData.wifiName;
		model.wifiKey = formData.wifiKey;
		model.adminPassword = formData.adminPassword;
		if (formData.networkEnabled) {
			model.setConnectionTypeZero();
		} else {
			model.setConnectionTypeOne();
		}

		// network_status 为 "9" 时表示网络已开启
		if (model.wifiName.equals(settings.wifiName) && model.wifiKey.equals(settings.wifiKey)
				&& model.adminPassword.equals(settings.adminPassword)
				&& (!TextUtils.isEmpty(settings.mode) && settings.mode.equals("9")) == formData.networkEnabled) {
            if (factoryMode) {
                finishWithFade();
            } else {
                setResult(RESULT_OK);
                finishWithSlideOut();
            }
		} else {
			saveSettings(model);
		}
	}
	
	/**
	 * Posts the model's form on a new thread, sets saveResult from the reply, then acts on that
	 * value once requestPost returns.
	 */
	private void saveSettings(final GuideModel model) {
		new Thread(new Runnable() {
			@Override
			public final void run() {
				// Reset first, so a reply that never sets it, such as a non-200 status, counts as
				// a failed request.
				saveResult = 0;
				RouterClient.requestPost("wxml/set_guide.xml", model.getForm(), new ResponseCallback() {
					@Override
					public void onResponse(int statusCode, String xmlString) {
						if (statusCode == 200) {
							boolean isAuthResult = XmlResponseParser.isAuthResult(xmlString);

							if (!isAuthResult) {
								saveResult = 1; // 需要登录
							} else {
								// Counts as saved only if wifi_name echoes the length of the sent
								// name and the other three marks read "1"; for example, an
								// 8-character name needs wifi_name "8".
								boolean valid = XmlResponseParser.getXmlMarkContent(xmlString, "wifi_name").equals(String.valueOf(model.wifiName.length()))
										&& XmlResponseParser.getXmlMarkContent(xmlString, "wifi_key").equals("1")
										&& XmlResponseParser.getXmlMarkContent(xmlString, "admin_password").equals("1")
										&& XmlResponseParser.getXmlMarkContent(xmlString, "connection_type").equals("1");
								if (valid) {
									saveResult = 2;
								} else {
									saveResult = 3; // 失败
								}
							}
						}
					}
				});
				
				switch (saveResult) {
				// Failed request: the toast depends on whether wifi is connected, and the guide
				// still closes, with result code 2 in factory mode.
				case 0:
					activity.runOnUiThread(new Runnable() {
						@Override
						public final void run() {
                            if (!isWifi()) {
                                showToast(R.string.toast_http_result_wifi_lose_data);
                            } else {
                                showToast(R.string.toast_http_result_error);
                            }

                            Logger.debug("isFactoryIn=" + factoryMode);
                            if (factoryMode) {
                                setResult(2);
                                finishWithFade();
                            } else {
                                setResult(RESULT_OK);
                                finishWithSlideOut();
                            }
						}
					});
					break;
				// Needs login: an automatic login that succeeds reruns this save. If it fails, a
				// login screen opens with request 2, and its OK result reruns submitGuide.
				case 1:
					LoginHelper.autoLoginIfEnabled(activity, new LoginHelper.LoginCallback() {
						@Override
						public void onLoginSuccess() {
							saveSettings(model);
						}

						@Override
						public void onLoginFailure() {
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (factoryMode) {
										Intent intent = new Intent(activity, SGuideLogin.class);
										intent.putExtra("is_auto_in", true);
										startActivityForResult(intent, 2);
										startEnterAnimation(activity);
									} else {
										Intent intent = new Intent(activity, SLogin.class);
										intent.putExtra("is_auto_in", true);
										startActivityForResult(intent, 2);
										startEnterAnimation(activity);
									}
								}
							});
						}
					});
					break;
				case 2:
					activity.runOnUiThread(new Runnable() {
						@Override
						public final void run() {
                            if (factoryMode) {
                                finishWithFade();
                            } else {
							 	setResult(RESULT_OK);
							 	finishWithSlideOut();
                            }
						}
					});
					break;
				// Rejected save: shows a toast and keeps the guide open so the user can submit
				// again.
				case 3:
					activity.runOnUiThread(new Runnable() {
						@Override
						public final void run() {
							showToast(activity.getString(R.string.title_save_data_fail));
						}
					});
					break;
				}
			}
		}).start();
	}
}
