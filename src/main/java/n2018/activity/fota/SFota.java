/*
 * Hosts the firmware update page. onCreate shows a wait view and binds the heat service, and
 * onRetry asks the FotaPageView to refresh. On ready, the status views give way to the faded-in
 * page. On a login request, the value from getWifiStatus decides between rebinding, auto-login,
 * the SLogin screen (result under request code 1) or a retry view.
 */
package n2018.activity.fota;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.sydalia.cn.nubia.m3z.R;

import n2018.activity.SN2018BaseActivity;
import n2018.activity.login.LoginHelper;
import n2018.activity.login.SLogin;
import n2018.util.Logger;

public class SFota extends SN2018BaseActivity {
	private FotaPageView pageView2;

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

		setTitleRes(R.string.title_fota);
		setTitleBarType(1);
		setRightText("检测新版本");

		pageView2 = new FotaPageView(activity);
		bindHeatService();
		showWaitView();
	}


	@Override
	protected final void onHeatServiceConnected() {
	}

	@Override
	protected void onDestroy() {
		// Stops the page view's refreshing before the service is unbound and the activity torn
		// down.
		pageView2.stopRefreshing();
		unbindHeatService(null);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				// Login succeeded, so the refresh is tried again; backing out of login closes the
				// page.
				onRetry();
			} else if (resultCode == RESULT_CANCELED) {
				finish();
			}
		} else if (requestCode == 2) {
			if (resultCode == RESULT_OK) {
			} else if (resultCode == RESULT_CANCELED) {
				showToastRes(R.string.title_save_data_cancel);
			}
		}
	}

	public final int getLoginState() {
		return getWifiStatus();
	}

	public final int getStatus() {
		return getDeviceStatus();
	}


	public final void reloadPage() {
		bindHeatService();
	}

	@Override
	public final void onRetry() {
		pageView2.callRefresh(new FotaCallback() {
			@Override
			public void onReady() {
				hideStatusViews();
				addPageView(pageView2, true);
				fadeInSlow(new View[]{getPageView()});
			}

			@Override
			public void onLoginRequired() {
				int loginState = getLoginState();
				Logger.log("loginState -> " + loginState);
				// -1 rebinds the service and still falls through to the retry view; 0 tries an
				// automatic login and returns early, so no retry view appears.
				if (loginState == -1) {
					reloadPage();
				} else if (loginState == 0) {
					LoginHelper.autoLoginIfEnabled(activity, new LoginHelper.LoginCallback() {
						@Override
						public void onLoginSuccess() {
							onRetry();
						}

						@Override
						public void onLoginFailure() {
							// Posted to the UI thread so the login screen starts there, whatever
							// thread reports the failure.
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
				showRetryView();
			}
		});
	}
}
