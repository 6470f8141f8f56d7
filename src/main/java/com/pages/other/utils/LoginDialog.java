/*
 * Builds the router login dialog from an inflated layout, checks that the username and password
 * each have at least 5 characters, and then logs in on a background thread. Either the Login
 * button or the keyboard's Done action starts that sequence. Credentials are saved to
 * SharedPreferences named after the package, or cleared there, before validation runs. The worker
 * thread first fetches a "rand" value, then posts the login, and hands the parsed result back to
 * the UI thread. A result of 3 notifies the OnLoginListener; any other result re-enables the form
 * and shows the login error. buildContent must have run before loadCredentials, cancel or
 * isShowing2, because they all use the views and the dialog it creates.
 */
package com.pages.other.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.service.NameValueItem;
import com.sydalia.cn.nubia.m3z.R;
import com.widget.util.router.RequestParams;
import com.widget.util.router.ResponseCallback;
import com.widget.util.router.RouterClient;
import com.widget.util.router.XmlResponseParser;
import n2018.util.ScreenInfo;

public final class LoginDialog extends BaseDialog {

	/**
	 * Set through setOnLoginListener and may be null. It is called on the UI thread, and only when
	 * the parsed login result equals 3.
	 */
	OnLoginListener loginListener;
	LinearLayout contentView;
	EditText usernameField;
	SecurEditText passwordField;
	CheckBox rememberCheckBox;
	TextView loginError;
	TextView usernameError;
	TextView passwordError;
	ProgressBar progressBar;
	Button loginButton;

	public LoginDialog(Context context) {
		super(context);
	}

	@Override
	protected final void buildContent() {
		LayoutInflater inflater = LayoutInflater.from(context);
		ScreenInfo screenInfo = ScreenInfo.get(context);
		// The dialog is 70% of the screen width, passed through ScreenInfo.scale; for example, a
		// width of 1080 gives 756 before scaling.
		int width = ScreenInfo.scale(screenInfo.width / 10.0F * 7.0F);

		// Inflating against a throwaway LinearLayout with attachToRoot false resolves the root's
		// layout attributes without attaching it; the dialog receives its own size params below.
		contentView = (LinearLayout) inflater.inflate(R.layout.dlg_log_in,
				new LinearLayout(context), false);
		// TouchDismissDialog is used instead of a plain Dialog so that touches outside the window
		// also hide the soft keyboard.
		dialog = new TouchDismissDialog(context);
		dialog.setCanceledOnTouchOutside(cancelable);
		dialog.setContentView(contentView, new ViewGroup.LayoutParams(width,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		// 获取页面控件
		usernameField = (EditText) contentView.findViewById(R.id.edtNormal);
		passwordField = (SecurEditText) contentView.findViewById(R.id.edtSecurity);
		rememberCheckBox = (CheckBox) contentView.findViewById(R.id.cbxRecord);
		loginError = (TextView) contentView.findViewById(R.id.tvErrorLogin);
		usernameError = (TextView) contentView.findViewById(R.id.tvErrorUsername);
		passwordError = (TextView) contentView.findViewById(R.id.tvErrorPassword);
		progressBar = (ProgressBar) contentView.findViewById(R.id.pbWait);
		loginButton = (Button) contentView.findViewById(R.id.btnLogin);
		TextView tvInfo = (TextView) contentView.findViewById(R.id.tvInfo);
		// The notice text is three string resources joined by newlines.
		tvInfo.setText(context.getString(R.string.info_login_notice) + "\n"
				+ context.getString(R.string.info_login_noticeusername) + "\n"
				+ context.getString(R.string.info_login_noticepassword));

		// Both fields accept only printable ASCII, through the shared acceptedChars table.
		setAsciiKeyListener(usernameField);
		setAsciiKeyListener(passwordField);

		// Next on the username field moves to the password field; Done on the password field runs
		// the handler below.
		usernameField.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		passwordField.setImeOptions(EditorInfo.IME_ACTION_DONE);
		passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// IME_NULL is the action id reported for a hardware Enter key, so that key also
				// submits the form.
				if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL) {
					hideKeyboard();
					Credentials credentials = new Credentials(usernameField.getText().toString(),
							passwordField.getText().toString(), rememberCheckBox.isChecked());
					// The credentials are saved before validation, so an invalid form still
					// overwrites what is stored; an unchecked box stores empty strings and false.
					if (credentials.remember) {
						saveCredentials(new Credentials(credentials.username, credentials.password, true));
					}else{
						saveCredentials(new Credentials("", "", false));
					}
					// check the input value
					loginError.setVisibility(View.GONE);
					usernameError.setVisibility(View.INVISIBLE);
					passwordError.setVisibility(View.INVISIBLE);
					String username = usernameField.getText().toString();
					String password = passwordField.getText().toString();
					boolean loginFormValid = true;
					// Both checks always run, so both errors can show at once; "admin" (5
					// characters) passes and "adm" (3) fails.
					if (username.length() < 5) {
						showError(usernameError,
								R.string.error_admin_username_length_invalide);
						loginFormValid = false;
					}
					if (password.length() < 5) {
						showError(passwordError,
								R.string.error_admin_password_length_invalide);
						loginFormValid = false;
					}
					if (loginFormValid) {
						// The form is disabled before the thread starts, so another tap cannot
						// start a second request and the dialog cannot be cancelled meanwhile.
						setFormEnabled(false);
						// request to login
						new Thread(new Runnable() {
							@Override
							public void run() {
								final NameValueItem item = new NameValueItem();
								// The fields are read again on the worker thread; item.key carries
								// the username and item.mode carries the password into
								// RequestParams.loginParams.
								item.key = usernameField.getText().toString();
								item.mode = passwordField.getText().toString();
								// get the rand value first
								RouterClient.requestPath("mark_lang.w.xml", new ResponseCallback() {
									@Override
									public void onResponse(int statusCode, String response) {
										if (statusCode == 200) {
											// parse the response xml
											String markContent = XmlResponseParser.getXmlMarkContent(response, "rand");
											if (markContent != null) {
												item.ssid = markContent;
											}
										}
									}
								});
								// request to login
								if (item.ssid != null) {
									RouterClient.requestPost("wxml/post_login.xml",
											RequestParams.loginParams(item.key, item.mode, item.ssid), new ResponseCallback() {
										@Override
										public void onResponse(int statusCode, String response) {
											if (statusCode == 200) {
												// get the login response
												item.channel = XmlResponseParser.parseLoginCheck(response);
											}
										}
									});
								}
								((Activity) context).runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// On success the form stays disabled and the dialog stays
										// open; cancel() re-enables and dismisses it. On failure
										// the form comes back and loginError is shown.
										if (item.channel == 3) {
											if (loginListener != null) {
												loginListener.onLoginSuccess();
											}
										} else {
											setFormEnabled(true);
											loginError.setVisibility(View.VISIBLE);
										}
									}
								});
							}
						}).start();
					}
				}
				// Returning false leaves the editor action unconsumed, so the default IME handling
				// still happens.
				return false;
			}
		});

		// The Login button runs the same save, validate and two-step request sequence as the Done
		// action above.
		loginButton.setOnClickListener(new View.OnClickListener() {
			public final void onClick(View view) {
				hideKeyboard();
				Credentials credentials = new Credentials(usernameField.getText().toString(),
						passwordField.getText().toString(), rememberCheckBox.isChecked());
				if (credentials.remember) {
					saveCredentials(new Credentials(credentials.username, credentials.password, true));
				}else{
					saveCredentials(new Credentials("", "", false));
				}
				// check the input value
				loginError.setVisibility(View.GONE);
				usernameError.setVisibility(View.INVISIBLE);
				passwordError.setVisibility(View.INVISIBLE);
				String username = usernameField.getText().toString();
				String password = passwordField.getText().toString();
				boolean loginFormValid = true;
				if (username.length() < 5) {
					showError(usernameError,
							R.string.error_admin_username_length_invalide);
					loginFormValid = false;
				}
				if (password.length() < 5) {
					showError(passwordError,
							R.string.error_admin_password_length_invalide);
					loginFormValid = false;
				}
				if (loginFormValid) {
					setFormEnabled(false);
					// request to login
					new Thread(new Runnable() {
						@Override
						public void run() {
							final NameValueItem item = new NameValueItem();
							item.key = usernameField.getText().toString();
							item.mode = passwordField.getText().toString();
							// get the rand value first
							RouterClient.requestPath("mark_lang.w.xml", new ResponseCallback() {
								@Override
								public void onResponse(int statusCode, String response) {
									if (statusCode == 200) {
										// parse the response xml
										String markContent = XmlResponseParser.getXmlMarkContent(response, "rand");
										if (markContent != null) {
											item.ssid = markContent;
										}
									}
								}
							});
							// request to login
							if (item.ssid != null) {
								RouterClient.requestPost("wxml/post_login.xml",
										RequestParams.loginParams(item.key, item.mode, item.ssid), new ResponseCallback() {
									@Override
									public void onResponse(int statusCode, String response) {
										if (statusCode == 200) {
											// get the login response
											item.channel = XmlResponseParser.parseLoginCheck(response);
										}
									}
								});
							}
							((Activity) context).runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (item.channel == 3) {
										if (loginListener != null) {
											loginListener.onLoginSuccess();
										}
									} else {
										setFormEnabled(true);
										loginError.setVisibility(View.VISIBLE);
									}
								}
							});
						}
					}).start();
				}
			}
		});

		// Any touch on the dialog body hides the keyboard; returning false lets the touch go on to
		// the child views.
		contentView.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public final boolean onTouch(View v, MotionEvent event) {
				hideKeyboard();
				return false;
			}
		});
	}

	/**
	 * This restores the saved fields and then shows the dialog. Missing keys give null texts,
	 * which clear the fields, and an unchecked box. loginError is hidden first so an earlier
	 * failure is not shown again.
	 */
	public final void loadCredentials() {
		loginError.setVisibility(View.GONE);
		SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), 0);
		Credentials credentials = new Credentials(preferences.getString("username", null),
				preferences.getString("password", null),
				preferences.getBoolean("record", false));
		usernameField.setText(credentials.username);
		passwordField.setText(credentials.password);
		rememberCheckBox.setChecked(credentials.remember);
		dialog.show();
	}

	/**
	 * The form is re-enabled before dismissing, so a dialog reopened after a successful login is
	 * not stuck in the busy state.
	 */
	public final void cancel() {
		setFormEnabled(true);
		dialog.dismiss();
	}
	
	public final boolean isShowing2() {
		return dialog.isShowing();
	}

	/**
	 * It hides the keyboard when a touch lands outside the window; the normal Dialog touch
	 * handling still runs afterwards.
	 */
	final class TouchDismissDialog extends Dialog {

		public TouchDismissDialog(Context context) {
			super(context, R.style.Dialog);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if (isShowing()) {
				final Context context = getContext();
				boolean shouldClose = false;

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					int x = (int) event.getX();
					int y = (int) event.getY();
					// A press counts as outside only beyond the decor view's bounds plus the
					// window touch slop; with a slop of 16 and a width of 700, x = -20 and x = 717
					// are outside, while x = -10 and x = 710 are not.
					final int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
					final View decorView = getWindow().getDecorView();
					shouldClose = x < -slop || y < -slop || x > decorView.getWidth() + slop
							|| y > decorView.getHeight() + slop;
				}
				if (shouldClose && getWindow().peekDecorView() != null) {
					hideKeyboard();
				}
			}
			// The call goes on to super either way, so cancel-on-touch-outside still applies as
			// set by setCanceledOnTouchOutside.
			return super.onTouchEvent(event);
		}
	}

	public interface OnLoginListener {
		void onLoginSuccess();
	}

	public final void setOnLoginListener(OnLoginListener loginListener) {
		this.loginListener = loginListener;
	}

	/**
	 * The keyboard is hidden using contentView's window token, and focus is then cleared from
	 * whichever of the two fields holds it.
	 */
	private void hideKeyboard() {
		View focusedView = contentView;
		EditText[] editTextArray = { usernameField, passwordField };
		InputMethodManager inputMethodManager = (InputMethodManager) focusedView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (inputMethodManager.isActive()) {
			inputMethodManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
		}
		for (EditText focusedEditText : editTextArray) {
			if (focusedEditText.isFocused()) {
				focusedEditText.clearFocus();
			}
		}
	}

	/**
	 * This is built lazily on first use and is static, so every ASCII key listener in every
	 * LoginDialog shares one array.
	 */
	private static char[] acceptedChars = null;

	private static void setAsciiKeyListener(EditText editText) {
		editText.setKeyListener(new DigitsKeyListener() {
			@Override
			public int getInputType() {
				// The listener tells the IME it wants a text keyboard with the visible-password
				// variation, even though DigitsKeyListener filters the characters.
				return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
			}

			@Override
			protected char[] getAcceptedChars() {
				if (acceptedChars == null) {
					StringBuilder sb = new StringBuilder(256);
					// The range runs from ' ' (0x20) to '~' (0x7E), which is all 95 printable
					// ASCII characters.
					for (char c = ' '; c <= '~'; c++) {
						sb.append(c);
					}
					acceptedChars = sb.toString().toCharArray();
				}
				return acceptedChars;
			}
		});
	}

	/**
	 * All three keys are written together to the package-named preferences in mode 0 (private);
	 * commit() writes synchronously on the calling thread.
	 */
	private void saveCredentials(final Credentials credentials) {
		String packageName = context.getPackageName();
		SharedPreferences.Editor editor = context.getSharedPreferences(packageName, 0).edit();
		editor.putString("username", credentials.username);
		editor.putString("password", credentials.password);
		editor.putBoolean("record", credentials.remember);
		editor.commit();
	}

	final class Credentials {
		String username;
		String password;
		boolean remember;

		public Credentials(String username, String password, boolean remember) {
			this.username = username;
			this.password = password;
			this.remember = remember;
		}
	}

    /**
     * This is left empty because the login dialog reports through OnLoginListener instead of
     * DialogListener.
     */
    @Override
    public final void setButtonClickListener(DialogListener dialogListener) {
    }

    /**
     * It switches between the busy state (progress visible, not cancelable, inputs locked) and the
     * editable state. The password field goes through its own setFree method, and the button is
     * only made unclickable, not disabled.
     */
    final void setFormEnabled(boolean isEnabled) {
        if (isEnabled) {
            progressBar.setVisibility(View.GONE);
            dialog.setCancelable(true);
        } else {
            progressBar.setVisibility(View.VISIBLE);
            dialog.setCancelable(false);
        }
        usernameField.setEnabled(isEnabled);
        passwordField.setFree(isEnabled);
        rememberCheckBox.setEnabled(isEnabled);
        loginButton.setClickable(isEnabled);
    }

    /**
     * The error view is made visible and its text is set from a string resource id.
     */
    private static void showError(TextView errorView, int messageResId) {
        errorView.setVisibility(View.VISIBLE);
        errorView.setText(messageResId);
    }
}
