/*
 * Builds the login panel: a bordered form with name and password fields, a status area that
 * switches between a progress bar and an error text, and a log-on button. A hidden not-connected
 * banner is stacked over the form in the same FrameLayout. The constructor leaves every input
 * disabled and prefilled, and nothing in this class enables them again. onClick treats the
 * button's label as its state and hands the credentials to a login or logout thread, passing the
 * hosting context as the LoginHost. resolveStatus turns a status code into a display message.
 */
package com.sydalia.ui.Main;

import android.content.Context;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.LoginHost;
import com.sydalia.ui.LoginThread;
import com.sydalia.ui.LogoutThread;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.theme.Theme;

public class LeftPage extends FrameLayout implements View.OnClickListener {
	EditText nameInput;
	EditText passwordInput;
	Button loginButton;
	Context context;
	LinearLayout statusLayout;
	TextView statusText;
	ProgressBar progressBar;

	/**
	 * Public, non-final labels that are read when the view is built. The two button labels are
	 * also compared against the button text in onClick, so changing logOnLabel or logOutLabel
	 * after a panel exists makes onClick stop recognising its state.
	 */
	public static String judgeOnOffKey="JUDGE_ON_OFF";
	public static String nameLabel="Name";
	public static String nameHint="Please input name";
	public static  String passLabel="Pass";
	public static String passwordHint="Please input password";
	public static String logOnLabel= "Log On";
	public static String logOutLabel="Log Out";
	public static String loggingInLabel="Logining...";
	
	public static String notConnectedMessage="Device is not connected.";

	public LeftPage(Context context) {
		super(context);

		this.context = context;

		int margin;
		FrameLayout.LayoutParams frbelay;
		TextView v;
		LinearLayout.LayoutParams lyprms;
		FrameLayout.LayoutParams vprms;

		margin = UiUtils.dpToPx(this.context, 10);

		LinearLayout layout = new LinearLayout(this.context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundResource(R.drawable.login_input);

		vprms = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		vprms.setMargins(margin, margin, margin, margin);
		layout.setLayoutParams(vprms);

		v = new TextView(this.context);
		// A tiny view that can take focus in touch mode, added to the form ahead of the inputs.
		v.setLayoutParams(new FrameLayout.LayoutParams(10, 1));
		v.setFocusableInTouchMode(true);
		layout.addView(v);

		nameInput = new EditText(this.context);
		nameInput.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		nameInput.setSingleLine(true);
		nameInput.setHint(nameHint);
		nameInput.setHintTextColor(0xFF666666);
		nameInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		layout.addView(nameInput);

		passwordInput = new EditText(this.context);
		passwordInput.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		passwordInput.setSingleLine(true);
		passwordInput.setHint(passwordHint);
		passwordInput
				.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		passwordInput.setHintTextColor(0xFF666666);
		passwordInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		layout.addView(passwordInput);

		LinearLayout btnPanel = new LinearLayout(this.context);
		btnPanel.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		btnPanel.setGravity(Gravity.RIGHT);

		LinearLayout lvw = new LinearLayout(this.context);
		// Zero width with weight 1 lets the status column take all the horizontal space the button
		// leaves free.
		lyprms = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
		lvw.setLayoutParams(lyprms);
		lvw.setOrientation(LinearLayout.VERTICAL);
		lvw.setGravity(Gravity.CENTER);

		// The progress bar and the error text share this FrameLayout and onClick never shows both
		// at once, so they occupy the same spot.
		FrameLayout flyw = new FrameLayout(this.context);
		lyprms = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		flyw.setLayoutParams(lyprms);

		progressBar = new ProgressBar(this.context, null,
				android.R.attr.progressBarStyleHorizontal);
		lyprms = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		progressBar.setLayoutParams(lyprms);
		progressBar.setIndeterminate(true);
		progressBar.setVisibility(View.GONE);
		flyw.addView(progressBar);

		statusText = new TextView(this.context);
		// Starts with the generic login error text and is hidden; onClick only ever hides it.
		statusText.setText(App.loginErrorMessage);
		statusText.setTextColor(0xFFF24B5A);
		statusText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		statusText.setVisibility(View.GONE);
		statusText.setPadding(UiUtils.dpToPx(this.context, 5), 0, 0, 0);
		flyw.addView(statusText);

		lvw.addView(flyw);
		btnPanel.addView(lvw);

		loginButton = new Button(this.context);
		loginButton.setText(logOnLabel);
		loginButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		loginButton.setOnClickListener(this);
		loginButton.setFocusable(true);
		btnPanel.addView(loginButton);

		layout.addView(btnPanel);
		layout.setPadding(0, UiUtils.dpToPx(this.context, 20), 0, 0);
		this.addView(layout);

		// The banner shares the FrameLayout with the form and, being added second, draws over the
		// form's top when made visible.
		LinearLayout clayout = new LinearLayout(this.context);
		statusLayout = clayout;

		frbelay = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		clayout.setLayoutParams(frbelay);
		clayout.setBackgroundColor(0xFFFFF5BA);
		TextView tview = new TextView(this.context);
		tview.setText(notConnectedMessage);
		tview.setTextColor(0xFFD9736B);
		clayout.addView(tview);
		clayout.setGravity(Gravity.CENTER);
		clayout.setVisibility(View.GONE);
		this.addView(clayout);

		loginButton.setEnabled(false);
		nameInput.setEnabled(false);
		passwordInput.setEnabled(false);
		
		boolean hideToolbar = Theme.hideToolbar;
		nameInput.setText("admin");
		passwordInput.setText("admin");
	}

	/**
	 * The button text decides the action: logOnLabel starts a login, logOutLabel a logout, and any
	 * other text, such as the in-progress label, is ignored, so a second tap during a login does
	 * nothing. Both branches hide the error, show the progress bar and disable all inputs before
	 * the thread starts. The context is cast to LoginHost, which fails if the hosting context does
	 * not implement it.
	 */
	@Override
	public void onClick(final View v) {
		if (v == loginButton) {
			if (loginButton.getText().equals(logOnLabel)) {
				statusText.setVisibility(View.GONE);

				progressBar.setVisibility(View.VISIBLE);
				loginButton.setText(loggingInLabel);
				nameInput.setEnabled(false);
				passwordInput.setEnabled(false);
				loginButton.setEnabled(false);
				new LoginThread((LoginHost) context, nameInput.getText()
						.toString(), passwordInput.getText().toString()).start();
			} else if (loginButton.getText().equals(logOutLabel)) {
				statusText.setVisibility(View.GONE);
				progressBar.setVisibility(View.VISIBLE);
				loginButton.setText(logOutLabel);
				nameInput.setEnabled(false);
				passwordInput.setEnabled(false);
				loginButton.setEnabled(false);

				new LogoutThread((LoginHost) context).start();
			}
		}
	}

	/**
	 * Maps a status code to a message: null gives the general error, "0", "1" and "2" the login
	 * error, "4" the timeout message and "5" the hack message. Any other string, for example "3",
	 * is returned unchanged as the message.
	 */
	public static String resolveStatus(String statusStr) {
		if (statusStr == null) {
			statusStr = App.errorHappenMessage;
		} else if (statusStr.equals("0") || statusStr.equals("1")
				|| statusStr.equals("2")) {
			statusStr = App.loginErrorMessage;
		} else if (statusStr.equals("4")) {
			statusStr = App.randTimeoutMessage;
		} else if (statusStr.equals("5")) {
			statusStr = App.loginHackMessage;
		}

		return statusStr;
	}

}
