/*
 * Changes the admin password of the router. The three password fields are checked locally against
 * the stored password and each other, and then the new password is posted from a worker thread.
 * The reply callback records an outcome in submitResult, and the code that follows on the worker
 * thread switches on it once requestPost returns. The four outcomes are retry after auto-login,
 * success, failure and lost data, and each updates the UI on the main thread. The heat service is
 * bound in onCreate and unbound in onDestroy.
 */
package n2018.activity.admin;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.widget.util.KeyboardUtils;
import com.widget.util.router.ResponseCallback;
import com.widget.util.router.RouterClient;
import com.widget.util.router.XmlResponseParser;
import com.sydalia.cn.nubia.m3z.R;
import com.widget.view.BLWPasswordView;

import java.util.HashMap;
import java.util.Map;

import n2018.activity.SN2018BaseActivity;
import n2018.activity.login.LoginHelper;
import n2018.model.StringHolder;
import n2018.util.Logger;
import n2018.util.PrefStore;

public class SAdminSetting extends SN2018BaseActivity {

	@Override
	public final View[] getTouchableViews() { return new View[] { oldPassword, newPassword, repeatPassword }; }
	@Override
	public final EditText[] getEditTexts() { return new EditText[] { oldPassword, newPassword, repeatPassword }; }

	@Override
	protected final void onHeatServiceConnected() { }

	BLWPasswordView oldPassword;
	BLWPasswordView newPassword;
	BLWPasswordView repeatPassword;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitleRes (R.string.title_admin_login);
		// Title bar type 2 provides a right-hand action that submits the change. The back click
		// does nothing here.
		setTitleBarType (2);
		setOnTitleBarListener (new SN2018BaseActivity.TitleBarListener() {
			@Override public void onBackClick() { }
			@Override public void onRightClick() { submitPasswordChange ();}});
		
		addPage(R.layout.n2018_layout_admin_reset, true);
		
		View pageView = getPageView();
		oldPassword = (BLWPasswordView) pageView.findViewById(R.id.edtPasswordOld);
		newPassword = (BLWPasswordView) pageView.findViewById(R.id.edtPasswordNew);
		repeatPassword = (BLWPasswordView) pageView.findViewById(R.id.edtPasswordRepeat);
		
		BLWPasswordView[] passwords = new BLWPasswordView[] {
				oldPassword, newPassword, repeatPassword
		};
		
		for (int i = 0; i < passwords.length; ++i) {
			passwords[i].setVersionType(1);
			passwords[i].setFilters(createNameFilters());
		}
		
		repeatPassword.setOnEditorActionListener  (new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				Logger.log("actionId = " + actionId);
				// IME_NULL covers the Enter key from a hardware keyboard. Returning false lets the
				// default editor handling run as well.
				if (actionId == EditorInfo.IME_ACTION_DONE ||
					actionId == EditorInfo.IME_NULL) {
					repeatPassword.clearFocus();
					KeyboardUtils.hideKeyboard(repeatPassword, activity);
				}
				
				return false;
			}
		});
		
		oldPassword.requestFocus();
		Logger.log("弹出软键盘");
		KeyboardUtils.showKeyboard(oldPassword, activity);

		bindHeatService();
	}
	
	@Override
	protected void onDestroy() {
		unbindHeatService(null);
		super.onDestroy();
	}

	/**
	 * 0 means no usable reply, 1 means the reply was not an auth result, 2 means success, and 3
	 * means the router rejected the change. It is reset to 0 before each post.
	 */
	int  submitResult;
	public final void submitPasswordChange() {
		final String oldPasswordCurrent = PrefStore.getString(activity, "password");
		final String oldPwd     = oldPassword.getText().toString();
		final String newPwd     = newPassword.getText().toString();
		final String newPwdCopy = repeatPassword.getText().toString();
		
		// The checks run in order and stop at the first failure: a blank field, a wrong old
		// password, a mismatched repeat, a new password equal to the old one, and then a length
		// under 5. Only the wrong-old and same-as-old cases clear fields.
		if (TextUtils.isEmpty(oldPwd) || TextUtils.isEmpty(newPwd)
				    || TextUtils.isEmpty(newPwdCopy)) {
			showToast("请完成密码填写！");
		} else if (!oldPasswordCurrent.equals(oldPwd)) {
			showToast("原始密码不正确！");
			oldPassword.setText(null);
			newPassword.setText(null);
			repeatPassword.setText(null);
		} else if (!newPwd.equals(newPwdCopy)) {
			showToast("两次输入的新密码不一致！");
		} else if (oldPwd.equals(newPwd)) {
			showToast("旧密码与新密码相同，请重新设置新密码!");
			newPassword.setText(null);
			repeatPassword.setText(null);
		} else if (newPwd.length() < 5) {
			showToast("管理员密码长度太短！！密码长度最少为5位。");
		} else {
			new Thread(new Runnable() {
				public void run() {
					// The reset matters on a retry from case 1, so a reply that never arrives is
					// treated as 0 rather than keeping the last outcome.
					submitResult = 0;
					StringHolder confirmPwd = new StringHolder();
					confirmPwd.value = newPwd;
					
					Map<String, String> posts = new HashMap<String, String>();
					posts.put("username", "admin");
					posts.put("password", confirmPwd.value);
					
					RouterClient.requestPost("wxml/set_sys.xml", posts, new ResponseCallback() {
						public void onResponse(int responseCode, String responseString) {
							if (responseCode == 200) {
								// A 200 reply that is not an auth result leads to case 1. A reply
								// that is one needs both the user and pwd marks to equal "1" for
								// success.
								if (!XmlResponseParser.isAuthResult(responseString))
									submitResult = 1;
								else {
									String userResult = XmlResponseParser.getXmlMarkContent(responseString, "user");
									String passResult = XmlResponseParser.getXmlMarkContent(responseString, "pwd");
									
									boolean success = (userResult.equals("1") && passResult.equals("1"));
									if (success)
										submitResult = 2;
									else
										submitResult = 3;
								}
							}
						}
					});
					
					switch (submitResult) {
						case 1:
							// After a successful auto-login, the whole submit is rerun on the UI
							// thread, and it checks the fields again. If the login fails, the page
							// closes.
							LoginHelper.autoLoginIfEnabled(activity, new LoginHelper.LoginCallback() {
								@Override public void onLoginSuccess() {
									activity.runOnUiThread(new Runnable() {
										@Override public void run() {
											submitPasswordChange(); }
									});
								}

								@Override public void onLoginFailure() {
									activity.runOnUiThread(new Runnable() {
										@Override public void run() {
											finishPage (); }
									});
								}
							});
							break;
						case 2:
							activity.runOnUiThread(new Runnable() {
								@Override public void run() {
									showToast(activity.getString(R.string.title_save_data_success));
									// The new password is saved locally only after the router
									// confirms it, so the stored password used by the old-password
									// check matches the router.
									LoginHelper.saveCredentials(activity, null, newPwd);
									finishPage ();
								}
							});
							break;
						case 3:
							activity.runOnUiThread(new Runnable() {
								@Override public void run() {
									showToast(activity.getString(R.string.title_save_data_fail));
									oldPassword.setText("");
									newPassword.setText("");
									repeatPassword.setText("");
								}
							});
							break;
						// Reached when the reply was not 200, or when no callback ran before the
						// switch.
						case 0:
							activity.runOnUiThread(new Runnable() {
								@Override public void run() {
									showToast(activity.getString(R.string.toast_http_result_wifi_lose_data));
									finishPage ();
								}
							});
							break;
					}
				}
			}).start();
		}
	}
}
