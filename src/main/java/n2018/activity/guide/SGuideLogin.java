/*
 * Login screen used by the guide. It reuses SLogin with its own title and shows a long toast when
 * wifi drops. Leaving needs two back presses within 2000 ms and returns RESULT_CANCELED to the
 * caller.
 */
package n2018.activity.guide;

import android.os.Bundle;
import android.widget.Toast;

import com.sydalia.cn.nubia.m3z.R;

import n2018.activity.SN2018BaseActivity;
import n2018.activity.login.SLogin;

public class SGuideLogin extends SLogin {
	private long lastBackPressTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Starts just over 2000 ms back so that the first back press only shows the hint.
		lastBackPressTime = System.currentTimeMillis() - 2001;
		setOnBroadcastListener(new SN2018BaseActivity.BroadcastListener() {
			@Override
			public final void onWifiDisconnected() {
				showLongToast(R.string.toast_guide_login_lose_wifi);
			}
		});
	}
	
	@Override
	public final void setupTitleBar() {
		setTitleBarType(0);
		setTitleRes(R.string.title_guide_login);
	}

	@Override
	public void onBackPressed() {

		if (System.currentTimeMillis() - lastBackPressTime > 2000) {
			String toastString = getResources().getString(R.string.toast_press_again_to_exit);
			Toast.makeText(getApplicationContext(), toastString, Toast.LENGTH_SHORT).show();
			lastBackPressTime = System.currentTimeMillis();

		} else {
			setResult(RESULT_CANCELED);
			finish();
		}
	}
}
