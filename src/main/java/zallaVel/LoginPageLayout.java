/*
 * Builds the login panel that a LoginHost shows, choosing one of three layouts in the constructor
 * from Theme.themeType. Two themed layouts have a remember-password checkbox; the default layout
 * does not. The constructor and refresh read the saved user name and, when remembered, the
 * password from the default SharedPreferences, and onClick writes them back. onClick then swaps
 * the UI into a busy state and starts a LoginThread or LogoutThread on the host. handleResult
 * takes the outcome, restores the controls through showLoginResult, and in the default theme may
 * also push finished groups and a share item into the GL file grid.
 */
package zallaVel;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.method.PasswordTransformationMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.Main.LeftPage;
import com.sydalia.ui.MainActivity;
import com.sydalia.ui.OccupyView;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.DeviceConfig;
import com.sydalia.ui.LoginHost;
import com.sydalia.ui.LoginThread;
import com.sydalia.ui.LogoutThread;
import com.sydalia.ui.common.FontCheckBox;
import com.sydalia.ui.openGl.MainGlView;
import com.sydalia.ui.openGl.CameraListLoader;
import com.sydalia.ui.openGl.WifiFileListLoader;
import com.sydalia.ui.openGl.FileGridScene;
import com.sydalia.ui.openGl.CacheGroup;
import com.sydalia.ui.theme.Theme;
import com.sydalia.ui.theme.MetroTheme;

import java.util.ArrayList;
import java.util.Locale;

/**
 * One instance drives a single panel; the fields below are assigned by whichever constructor
 * branch runs and are then shared by the click, result and refresh paths.
 */
public class LoginPageLayout extends LinearLayout implements View.OnClickListener,
        LoginView {
    /**
     * These are the normal and pressed background colours of the login button in the first themed
     * layout. The touch listener swaps between them, so changing these static values changes every
     * later instance.
     */
    public static int buttonColor = 0xffed4137;
    public static int buttonPressedColor = 0xffab2922;
    /**
     * Supplies the Context for every child view and preference read, and is handed to the login
     * and logout threads.
     */
    LoginHost host;
    /**
     * Created in every branch. onClick reads their text and showLoginResult toggles their enabled
     * state.
     */
    EditText usernameEdit, passwordEdit;
    Button loginButton;
    ProgressBar progressBar;
    TextView statusText;
    /**
     * Assigned only in the two themed branches and stays null in the default layout, which onClick
     * guards against.
     */
    FontCheckBox rememberCheckBox;

    /**
     * The UI strings are static but are reassigned by every constructor call, so the newest
     * instance's context decides the text for all instances.
     */
    private static String usernameHint = null;
    private static String passwordHint = null;
    private static String loginText = null;
    private static String logoutText = null;
    private static String loggingInText = null;

    /**
     * Selected by showLoginResult for error codes "4" and "5".
     */
    private static String randTimeoutText = null;
    private static String hackText = null;
    
    /**
     * errorHappenText is shown for a null error code and errorText for codes "0" to "2". errorText
     * is also the initial text of statusText.
     */
    private static String errorHappenText = null;
    private static String errorText = null;

    /**
     * Loads the strings first, because the layout branches read the hint fields while building the
     * edits. It then builds exactly one of three view trees depending on Theme.themeType.
     */
    public LoginPageLayout(LoginHost host) {
        super(host.getContext());
        this.host = host;

        errorHappenText = DeviceConfig.getString2(getContext(),
                R.string.login_errorhappen);
        errorText = DeviceConfig.getString2(getContext(), R.string.login_error);
        logoutText = DeviceConfig.getString2(getContext(), R.string.login_logout);
        loginText = DeviceConfig.getString2(getContext(), R.string.login_log);
        // The busy label is the resource text with "..." appended. onClick puts it on the button
        // while a login runs.
        loggingInText = DeviceConfig.getString2(getContext(), R.string.login_logging) + "...";
        randTimeoutText = DeviceConfig.getString2(getContext(), R.string.login_randtimeout);
        hackText = DeviceConfig.getString2(getContext(), R.string.login_hack);
        passwordHint = DeviceConfig.getString2(getContext(),
                R.string.login_password_ihit);
        usernameHint = DeviceConfig.getString2(getContext(),
                R.string.login_username_ihit);
        
        // This is the first themed layout: a spacer, then a logo, then a centred form column
        // flanked by two weighted spacers.
        if (Theme.themeType == Theme.ThemeType.HAIER_SMARTFREN_METRO) {
            // Adds a fixed 10 dp spacer above the logo.
            OccupyView tmpLayout = new OccupyView(getContext(), 1, UiUtils.dpToPx(getContext(), 10));
            addView(tmpLayout);

            Context ctx = host.getContext();
            ImageView logo = new ImageView(getContext());
            UiUtils.setBackgroundCompat(logo, UiUtils.loadAssetDrawable(getContext(), "res/smartfren_haier/smartfren4gLTE_1.png"));
            
            // WRAP_CONTENT with CENTER gravity keeps the logo at its drawable size, centred
            // horizontally in this vertical parent.
            LinearLayout.LayoutParams logoParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            logoParams.gravity = Gravity.CENTER;
            logo.setLayoutParams(logoParams);
            addView(logo);

            int tinyPadding = UiUtils.dpToPx(host.getContext(), 3);
            int padding = UiUtils.dpToPx(host.getContext(), 10);
            
            // completeLayout is a horizontal row whose weight sum of 1.0 is split 0.15 + 0.7 +
            // 0.15 between the left spacer, the form column and the right spacer. The column
            // therefore gets 70% of the width.
            LinearLayout completeLayout = new LinearLayout(host.getContext());
            completeLayout.setWeightSum(1.0f);
            addView(completeLayout);
            completeLayout.setGravity(Gravity.NO_GRAVITY);
            
            OccupyView paddingLayout = new OccupyView(ctx, true);
            paddingLayout.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 0.15f));
            completeLayout.addView(paddingLayout);

            LinearLayout layout = new LinearLayout(ctx);
            layout.setOrientation(LinearLayout.VERTICAL);

            // A width of 0 together with weight 0.7 lets the parent assign the width. The margins
            // add 10 dp left, right and bottom.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 0.7f);
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
            layoutParams.setMargins(padding, 0, padding, padding);
            layout.setLayoutParams(layoutParams);
            
            TextView label = new TextView(ctx);
            UiUtils.applyMatchWidthWrapHeightParams(label);
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            label.setTextColor(Color.WHITE);
            label.setText(DeviceConfig.getString2(ctx,
					R.string.login_username));
			label.setPadding(0, 0, 0, tinyPadding);
            layout.addView(label);
            
            // Builds the user-name field: single line, ASCII key listener, and an IME Next action
            // that moves focus to the password field through the id wired below.
            usernameEdit = new EditText(ctx);
            usernameEdit.setLayoutParams(new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            usernameEdit.setBackgroundResource(R.drawable.square_border);
            usernameEdit.setSingleLine(true);
            usernameEdit.setHintTextColor(0xff666666);
            usernameEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            UiUtils.setAsciiKeyListener(usernameEdit);
            usernameEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            // The hint is wrapped in a span covering all of its characters, so it renders at 14
            // dip regardless of the field's own text size. It is then frozen into an immutable
            // SpannedString.
            SpannableString s = new SpannableString(usernameHint);
            s.setSpan(new AbsoluteSizeSpan(14, true), 0, s.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            usernameEdit.setHint(new SpannedString(s));
            layout.addView(usernameEdit);

            label = new TextView(ctx);
            UiUtils.applyMatchWidthWrapHeightParams(label);
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            label.setTextColor(Color.WHITE);
            label.setText(DeviceConfig.getString2(ctx,
					R.string.login_password));
			label.setPadding(0, tinyPadding, 0, tinyPadding);
            layout.addView(label);
            
            // The password field combines a text-password input type, the ASCII key listener and
            // an explicit PasswordTransformationMethod, so typed characters are masked.
            passwordEdit = new EditText(ctx);
            passwordEdit.setLayoutParams(new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            passwordEdit.setSingleLine(true);
            passwordEdit.setBackgroundResource(R.drawable.square_border);
            passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            passwordEdit.setHintTextColor(0xff666666);
            passwordEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            UiUtils.setAsciiKeyListener(passwordEdit);
            passwordEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
            // Giving the password edit an id and pointing the user-name edit's next-focus-down at
            // that id is what makes IME Next jump from user name to password.
            passwordEdit.setId(R.id.login_next_edit);
            usernameEdit.setNextFocusDownId(R.id.login_next_edit);
            // Sets the default typeface so the masked field keeps the same font as the other
            // fields.
            passwordEdit.setTypeface(Typeface.DEFAULT);
            passwordEdit.setTransformationMethod(new PasswordTransformationMethod());
            s = new SpannableString(passwordHint);
            s.setSpan(new AbsoluteSizeSpan(14, true), 0, s.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            passwordEdit.setHint(new SpannedString(s));
            // Pressing Done on the keyboard runs the same path as tapping the login button.
            // Returning false leaves the action unconsumed, so the default editor handling still
            // runs.
            passwordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textview,
                        int actionid, KeyEvent keyevent) {
                    if (actionid == EditorInfo.IME_ACTION_DONE) {
                        onClick(loginButton);
                    }
                    return false;
                }

            });
            layout.addView(passwordEdit);
            
			// Adds a 10 dp gap between the password field and the login button.
			OccupyView tmplayout = new OccupyView(ctx);
			tmplayout.setLayoutParams(new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, UiUtils.dpToPx(ctx, 10)));
			layout.addView(tmplayout);

            loginButton = new Button(ctx);
            UiUtils.applyMatchWidthWrapHeightParams(loginButton);
            loginButton.setText(DeviceConfig.getString2(ctx,
					R.string.login_login));
			loginButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            // Attaching the listener must happen after loginButton is assigned, because the themed
            // branches of attachLoginButtonListener read the field rather than the btn argument.
            attachLoginButtonListener(loginButton);
            layout.addView(loginButton);
		    
			// Builds a right-aligned row holding the caption, then the checkbox. Its checked state
			// decides in onClick whether the password is saved.
			LinearLayout mrememberpassword=new LinearLayout(getContext());
			mrememberpassword.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			UiUtils.applyMatchWidthWrapHeightParams(mrememberpassword);
	        TextView noticeText = new TextView(getContext());
			noticeText.setTextSize(13);
			noticeText.setTextColor(Color.WHITE);
	        noticeText.setText(DeviceConfig.getString2(ctx,R.string.login_recordpassword));
			mrememberpassword.addView(noticeText);
			rememberCheckBox= new FontCheckBox(ctx);
			rememberCheckBox.setTextColor(Color.WHITE);
			rememberCheckBox.setTextSize(30);
			rememberCheckBox
                    .setPadding(UiUtils.dpToPx(getContext(), 5), 0, 0, 0);
			mrememberpassword.addView(rememberCheckBox);
			layout.addView(mrememberpassword);

            // Pre-fills the form from the keys that onClick writes. The user name is always
            // restored; the password is restored only when "ischecked" was saved as true, and
            // otherwise stays empty.
            SharedPreferences prefs =
                    PreferenceManager.getDefaultSharedPreferences(ctx);

            String usrname = prefs.getString("usrname", "");
            usernameEdit.setText(usrname);

            boolean ischecked = prefs.getBoolean("ischecked", false);
            if (ischecked) {
                rememberCheckBox.setChecked(true);
                String pasww = prefs.getString("pasww", "");
                passwordEdit.setText(pasww);
            }

            // notice lines
            {
            	// This vertical container centres four small italic lines under the form. The
            	// first is white and the other three use a light pink.
            	LinearLayout mLayout=new LinearLayout(ctx);
		        LayoutParams tmpParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				mLayout.setOrientation(LinearLayout.VERTICAL);
				tmpParam.gravity = Gravity.CENTER;
			    layout.addView(mLayout, tmpParam);

                addNoticeLine(
                        mLayout,
                        DeviceConfig
                                .getString2(
                                        ctx,
                                        R.string.login_notice),
                        Color.WHITE);

                addNoticeLine(
                        mLayout,
                        DeviceConfig.getString2(ctx,
                                R.string.login_noticeusername),
                        0xfff5c8c8);
	    
	  	        addNoticeLine(
						mLayout,
						DeviceConfig.getString2(ctx,
								R.string.login_noticepassword),
						0xfff5c8c8);

		        addNoticeLine(
						mLayout,
						DeviceConfig
								.getString2(ctx,
										R.string.login_noticewarning),
						0xfff5c8c8);
            }

            // Builds the status row. A weight-1 column holds a 30 dp FrameLayout in which the
            // progress bar and the error text overlap.
            LinearLayout resultLayout = new LinearLayout(ctx);
            LinearLayout.LayoutParams layParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            resultLayout.setLayoutParams(layParams);
            resultLayout.setGravity(Gravity.RIGHT);
            
            LinearLayout linearLayout = new LinearLayout(ctx);
            linearLayout.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setGravity(Gravity.CENTER);

            FrameLayout frameLayout = new FrameLayout(ctx);
            frameLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, UiUtils.dpToPx(ctx, 30)));

            // This invisible 30 dp filler gives the frame its height even while both the progress
            // bar and the status text are GONE, so the form does not jump when either appears.
            OccupyView twin = new OccupyView(getContext());
            twin.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, UiUtils.dpToPx(ctx, 30)));
            twin.setVisibility(View.INVISIBLE);
            frameLayout.addView(twin);
            
            // An indeterminate horizontal bar, hidden until onClick shows it during a login or
            // logout.
            progressBar = new ProgressBar(ctx, null,
                    android.R.attr.progressBarStyleHorizontal);
            LinearLayout.LayoutParams p2 =
                    new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                            LayoutParams.WRAP_CONTENT);
            progressBar.setLayoutParams(p2);
            progressBar.setIndeterminate(true);
            progressBar.setVisibility(GONE);
            frameLayout.addView(progressBar);

            // The error line starts hidden. showLoginResult replaces its text and decides its
            // visibility.
            statusText = new TextView(ctx);
            statusText.setText(errorText);
            statusText.setTextColor(0xfff24b5a);
            statusText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            statusText.setVisibility(GONE);
		    statusText.setPadding(UiUtils.dpToPx(ctx, 5), 0, 0, 0);
            statusText.setGravity(Gravity.CENTER);
            frameLayout.addView(statusText);

            linearLayout.addView(frameLayout);
            resultLayout.addView(linearLayout);
            layout.addView(resultLayout);

            
            // Adds 10 dp of top padding inside the form column.
            layout.setPadding(0, UiUtils.dpToPx(ctx, 10), 0, 0);
            completeLayout.addView(layout);
            
            // The right spacer takes the last 0.15 of the weight sum, balancing the left spacer.
            paddingLayout = new OccupyView(ctx, true);
            paddingLayout.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 0.15f));
            completeLayout.addView(paddingLayout);

            // A theme helper sets the background of the whole page.
            MetroMainAct.gloSetSmartBgForLoginPage(this);
        } else if (Theme.themeType == Theme.ThemeType.ZTE_MTS) {
            // This is the second themed layout: the same form as the first, but with a 5 dp top
            // spacer, no logo, semi-transparent white edits and an asset image as the page
            // background.
            OccupyView tmpLayout = new OccupyView(getContext(), 1, UiUtils.dpToPx(getContext(), 5));
            addView(tmpLayout);

            Context ctx = host.getContext();
			int tinyPadding = UiUtils.dpToPx(host.getContext(), 3);
            int padding = UiUtils.dpToPx(host.getContext(), 10);
            
            LinearLayout completeLayout = new LinearLayout(host.getContext());
            completeLayout.setWeightSum(1.0f);
            addView(completeLayout);
            completeLayout.setGravity(Gravity.NO_GRAVITY);
            
            OccupyView paddingLayout = new OccupyView(ctx, true);
            // Unlike the first branch, the left spacer here is a fixed 10 px wide with no weight.
            // The column's 0.85 and the right spacer's 0.15 share all of the remaining width.
            paddingLayout.setLayoutParams(new LinearLayout.LayoutParams(10, LayoutParams.WRAP_CONTENT));
            completeLayout.addView(paddingLayout);

            LinearLayout layout = new LinearLayout(ctx);
            layout.setOrientation(LinearLayout.VERTICAL);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 0.85f);
			layoutParams.gravity = Gravity.CENTER;
			layoutParams.setMargins(padding, padding, padding, padding);
            layout.setLayoutParams(layoutParams);
            
            TextView label = new TextView(ctx);
            UiUtils.applyMatchWidthWrapHeightParams(label);
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            label.setTextColor(Color.WHITE);
            label.setText(DeviceConfig.getString2(ctx,
					R.string.login_username));
			label.setPadding(0, 0, 0, tinyPadding);
            layout.addView(label);
            
            usernameEdit = new EditText(ctx);
            usernameEdit.setLayoutParams(new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            // A 50%-alpha white background replaces the bordered drawable used in the first
            // branch.
            usernameEdit.setBackgroundColor(0x80ffffff);
            usernameEdit.setSingleLine(true);
            usernameEdit.setHintTextColor(0xff666666);
            usernameEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            UiUtils.setAsciiKeyListener(usernameEdit);
            usernameEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            // Here the hint span is 4 dip for the user name and 6 dip for the password, instead of
            // the first branch's 14.
            SpannableString s = new SpannableString(usernameHint);
            s.setSpan(new AbsoluteSizeSpan(4, true), 0, s.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            usernameEdit.setHint(new SpannedString(s));
            layout.addView(usernameEdit);

            label = new TextView(ctx);
            UiUtils.applyMatchWidthWrapHeightParams(label);
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            label.setTextColor(Color.WHITE);
            label.setText(DeviceConfig.getString2(ctx,
					R.string.login_password));
			label.setPadding(0, tinyPadding, 0, tinyPadding);
            layout.addView(label);
            
            passwordEdit = new EditText(ctx);
            passwordEdit.setLayoutParams(new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            passwordEdit.setSingleLine(true);
            passwordEdit.setBackgroundColor(0x80ffffff);
            passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            passwordEdit.setHintTextColor(0xff666666);
            passwordEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            // This password field gets no ASCII key listener, typeface or transformation method.
            // Masking comes only from the password input type.
            passwordEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
            passwordEdit.setId(R.id.login_next_edit);
            usernameEdit.setNextFocusDownId(R.id.login_next_edit);
            s = new SpannableString(passwordHint);
            s.setSpan(new AbsoluteSizeSpan(6, true), 0, s.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            passwordEdit.setHint(new SpannedString(s));
            passwordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textview,
                        int actionid, KeyEvent keyevent) {
                    if (actionid == EditorInfo.IME_ACTION_DONE) {
                        onClick(loginButton);
                    }
                    return false;
                }

            });
            layout.addView(passwordEdit);
            
			OccupyView tmplayout = new OccupyView(ctx);
			tmplayout.setLayoutParams(new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, UiUtils.dpToPx(ctx, 10)));
			layout.addView(tmplayout);

            loginButton = new Button(ctx);
            UiUtils.applyMatchWidthWrapHeightParams(loginButton);
            loginButton.setText(DeviceConfig.getString2(ctx,
					R.string.login_login));
			loginButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            attachLoginButtonListener(loginButton);
            layout.addView(loginButton);
		    
			// The remember row is centred here rather than right-aligned. The preference restore
			// below matches the first branch.
			LinearLayout mrememberpassword=new LinearLayout(getContext());
			mrememberpassword.setGravity(Gravity.CENTER);
			UiUtils.applyMatchWidthWrapHeightParams(mrememberpassword);
	        TextView noticeText = new TextView(getContext());
			noticeText.setTextSize(13);
			noticeText.setTextColor(Color.WHITE);
	        noticeText.setText(DeviceConfig.getString2(ctx,R.string.login_recordpassword));
			mrememberpassword.addView(noticeText);
			rememberCheckBox= new FontCheckBox(ctx);
			rememberCheckBox.setTextColor(Color.WHITE);
			rememberCheckBox.setTextSize(30);
			rememberCheckBox
                    .setPadding(UiUtils.dpToPx(getContext(), 5), 0, 0, 0);
			mrememberpassword.addView(rememberCheckBox);
			layout.addView(mrememberpassword);

            SharedPreferences prefs =
                    PreferenceManager.getDefaultSharedPreferences(ctx);

            String usrname = prefs.getString("usrname", "");
            usernameEdit.setText(usrname);

            boolean ischecked = prefs.getBoolean("ischecked", false);
            if (ischecked) {
                rememberCheckBox.setChecked(true);
                String pasww = prefs.getString("pasww", "");
                passwordEdit.setText(pasww);
            }

            LinearLayout resultLayout = new LinearLayout(ctx);
            LinearLayout.LayoutParams layParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            resultLayout.setLayoutParams(layParams);
            resultLayout.setGravity(Gravity.RIGHT);
            
            LinearLayout linearLayout = new LinearLayout(ctx);
            linearLayout.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setGravity(Gravity.CENTER);

            FrameLayout frameLayout = new FrameLayout(ctx);
            frameLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, UiUtils.dpToPx(ctx, 30)));

            OccupyView twin = new OccupyView(getContext());
            twin.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, UiUtils.dpToPx(ctx, 30)));
            twin.setVisibility(View.INVISIBLE);
            frameLayout.addView(twin);
            
            progressBar = new ProgressBar(ctx, null,
                    android.R.attr.progressBarStyleHorizontal);
            LinearLayout.LayoutParams p2 =
                    new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                            LayoutParams.WRAP_CONTENT);
            progressBar.setLayoutParams(p2);
            progressBar.setIndeterminate(true);
            progressBar.setVisibility(GONE);
            frameLayout.addView(progressBar);

            statusText = new TextView(ctx);
            statusText.setText(errorText);
            statusText.setTextColor(0xfff24b5a);
            statusText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            statusText.setVisibility(GONE);
		    statusText.setPadding(UiUtils.dpToPx(ctx, 5), 0, 0, 0);
            statusText.setGravity(Gravity.CENTER);
            frameLayout.addView(statusText);

            linearLayout.addView(frameLayout);
            resultLayout.addView(linearLayout);
            layout.addView(resultLayout);

            
            layout.setPadding(0, UiUtils.dpToPx(ctx, 20), 0, 0);
            completeLayout.addView(layout);
            
            paddingLayout = new OccupyView(ctx, true);
            paddingLayout.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 0.15f));
            completeLayout.addView(paddingLayout);

            // The page background comes from a packaged asset image instead of the theme helper
            // used in the first branch.
            UiUtils.setBackgroundCompat(this, UiUtils.loadAssetDrawable(getContext(), "res/mts/LoginBk.png"));
        } else {
            // This is the default layout: one bordered column with both edits, and a bottom row
            // where the status frame takes the spare width to the left of a wrap-sized login
            // button. It has no labels, no remember box and no preference pre-fill.
            Context ctx = host.getContext();
			int padding = UiUtils.dpToPx(ctx, 10);

            LinearLayout layout = new LinearLayout(ctx);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setBackgroundResource(R.drawable.login_input);

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(padding, padding, padding, padding);
            layout.setLayoutParams(layoutParams);

			// A 10 x 1 px view made focusable in touch mode, placed ahead of the edit fields in
			// the column.
			TextView paddingLayout = new TextView(ctx);
            paddingLayout.setLayoutParams(new LinearLayout.LayoutParams(10, 1));
            paddingLayout.setFocusableInTouchMode(true);
            layout.addView(paddingLayout);
            
            usernameEdit = new EditText(ctx);
            usernameEdit.setLayoutParams(new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            usernameEdit.setSingleLine(true);
            // Plain string hints, with no size span as in the themed branches.
            usernameEdit.setHint(usernameHint);
            usernameEdit.setHintTextColor(0xff666666);
            usernameEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            layout.addView(usernameEdit);

            passwordEdit = new EditText(ctx);
            passwordEdit.setLayoutParams(new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            passwordEdit.setSingleLine(true);
            passwordEdit.setHint(passwordHint);
            passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            passwordEdit.setHintTextColor(0xff666666);
            passwordEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            layout.addView(passwordEdit);

            // Despite its name, completeLayout here is the bottom row. The frame column takes
            // weight 1 and the login button is added after it at its natural width.
            LinearLayout completeLayout = new LinearLayout(ctx);
            LayoutParams layParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            completeLayout.setLayoutParams(layParams);
            completeLayout.setGravity(Gravity.RIGHT);

            LinearLayout linearLayout = new LinearLayout(ctx);
            linearLayout.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setGravity(Gravity.CENTER);
            
            FrameLayout frameLayout = new FrameLayout(ctx);
            frameLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

            progressBar = new ProgressBar(ctx, null,
                    android.R.attr.progressBarStyleHorizontal);
            LinearLayout.LayoutParams p2 =
                    new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                            LayoutParams.WRAP_CONTENT);
            progressBar.setLayoutParams(p2);
            progressBar.setIndeterminate(true);
            progressBar.setVisibility(GONE);
            frameLayout.addView(progressBar);

            statusText = new TextView(ctx);
            statusText.setText(errorText);
            statusText.setTextColor(0xfff24b5a);
            statusText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            statusText.setVisibility(GONE);
		    statusText.setPadding(UiUtils.dpToPx(ctx, 5), 0, 0, 0);
            frameLayout.addView(statusText);

            linearLayout.addView(frameLayout);
            completeLayout.addView(linearLayout);

            // Only this branch labels the button with loginText, which is the label onClick
            // compares against to start a login.
            loginButton = new Button(ctx);
            loginButton.setText(loginText);
            loginButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            attachLoginButtonListener(loginButton);
            completeLayout.addView(loginButton);

            layout.addView(completeLayout);
            
            layout.setPadding(0, UiUtils.dpToPx(ctx, 20), 0, 0);
            // Only this branch adds its form directly to the page, with no spacers around it.
            addView(layout);
        }
    }
    
    /**
     * Reports a fixed 360 dp height, converted to pixels for the current display density.
     */
    @Override
    public final int getDialogHeight() {
        return UiUtils.dpToPx(getContext(), 360);
    }

    /**
     * Wires the click listener and focusability, then styles loginButton for the two themed
     * layouts. The default layout keeps the stock button look.
     */
    protected void attachLoginButtonListener(View btn) {
        btn.setOnClickListener(this);
        btn.setFocusable(true);

        if (Theme.themeType == Theme.ThemeType.HAIER_SMARTFREN_METRO) {
            loginButton.setBackgroundColor(buttonColor);
            loginButton.setTextColor(Color.WHITE);

            // Shows press feedback by swapping the background colour on down, up and cancel. The
            // isEnabled check keeps a disabled, busy button from changing colour.
            loginButton.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    if (loginButton.isEnabled()) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            loginButton.setBackgroundColor(buttonPressedColor);
                        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                            loginButton.setBackgroundColor(buttonColor);
                        }
                    }

                    // Returning false lets the normal click handling still run, so onClick fires
                    // after the recolour.
                    return false;
                }
            });
        } else if (Theme.themeType == Theme.ThemeType.ZTE_MTS) {
            // The second themed layout uses hard-coded normal and pressed colours instead of the
            // static fields.
            loginButton.setBackgroundColor(0xfff33b3b);
            loginButton.setTextColor(Color.WHITE);

            loginButton.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    if (loginButton.isEnabled()) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            loginButton.setBackgroundColor(0xffc53030);
                        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                            loginButton.setBackgroundColor(0xfff33b3b);
                        }
                    }

                    return false;
                }
            });
        }
    }

    /**
     * Dispatches on the button's current label. A label equal to loginText starts a login, one
     * equal to logoutText starts a logout, and any other label does nothing.
     */
    @Override
    public void onClick(View view) {
        if (view == loginButton) {
            if (loginButton.getText().equals(loginText)) {
                Context ctx = host.getContext();
                SharedPreferences prefs =
                        PreferenceManager.getDefaultSharedPreferences(ctx);
                SharedPreferences.Editor editor = prefs.edit();
                
                // The user name is saved on every login attempt, successful or not, so the next
                // constructor or refresh pre-fills it.
                editor.putString("usrname", usernameEdit.getText().toString());
				
                // the default layout has no remember-password box
                if (rememberCheckBox != null && rememberCheckBox.isChecked()) {
                    // When the box is checked, the password is stored under "pasww" with
                    // "ischecked" true. Otherwise both are reset, so a later pre-fill clears the
                    // field.
                    String pasw = passwordEdit.getText().toString();

                    editor.putBoolean("ischecked", true);
                    editor.putString("pasww", pasw);
				} else {
                    editor.putBoolean("ischecked", false);
                    editor.putString("pasww", "");
                }
                // commit writes synchronously, so the preferences are stored before the login
                // thread starts.
                editor.commit();

		        // Enters the busy state: status hidden, bar shown, busy label, inputs and button
		        // disabled. showLoginResult or setLoading later reverses this.
		        statusText.setVisibility(GONE);
		        progressBar.setVisibility(VISIBLE);
		        loginButton.setText(loggingInText);
                usernameEdit.setEnabled(false);
                passwordEdit.setEnabled(false);
                loginButton.setEnabled(false);

                // The password is lower-cased with the default locale only under the first themed
                // layout combined with one specific MetroTheme.transition value. In every other
                // case it is sent as typed.
                String pass =
                        Theme.themeType == Theme.ThemeType.HAIER_SMARTFREN_METRO
                                &&
                                MetroTheme.transition == MetroTheme.TransitionType.TIME_HAIER_SMARTFREN_9X07_START ? passwordEdit
                                .getText().toString()
                                .toLowerCase(Locale.getDefault())
                                : passwordEdit.getText().toString();
                // The login runs on its own thread with the host and the entered credentials, so
                // the UI thread is not blocked.
                Thread t =
                        new LoginThread(host, usernameEdit.getText().toString(),
                                pass);
                t.start();
            } else if (loginButton.getText().equals(logoutText)) {
				// Same busy state as a login, but the button keeps the logout label and a
				// LogoutThread is started with only the host.
				statusText.setVisibility(GONE);
		        progressBar.setVisibility(VISIBLE);
		        loginButton.setText(logoutText);
                usernameEdit.setEnabled(false);
                passwordEdit.setEnabled(false);
                loginButton.setEnabled(false);
		        
                Thread t = new LogoutThread(host);
                t.start();
            }
        }
    }

    /**
     * Always hides the progress bar. On success it locks the fields and turns the button into a
     * logout button; on failure it unlocks the form, restores the login label and picks the error
     * text.
     */
    private void showLoginResult(boolean success,
            String errcode) {
        progressBar.setVisibility(GONE);

        if (success) {
            usernameEdit.setEnabled(false);
            passwordEdit.setEnabled(false);
            loginButton.setText(logoutText);
            loginButton.setEnabled(true);
        } else {
            usernameEdit.setEnabled(true);
            passwordEdit.setEnabled(true);
            loginButton.setText(loginText);
            loginButton.setEnabled(true);

            // Maps error codes to messages: null gives errorHappenText, "0", "1" and "2" give
            // errorText, "4" gives randTimeoutText and "5" gives hackText. Any other code, for
            // example "9", is shown verbatim.
            if (errcode == null)
                statusText.setText(errorHappenText);
            else if (errcode.equals("0") || errcode.equals("1") || errcode.equals("2"))
                statusText.setText(errorText);
            else if (errcode.equals("4"))
                statusText.setText(randTimeoutText);
            else if (errcode.equals("5"))
                statusText.setText(hackText);
            else
                statusText.setText(errcode);

            // A code equal to LeftPage.judgeOnOffKey resets the form without showing any message.
            // refresh relies on this to return to the login state silently.
            if (errcode != null && errcode.equals(LeftPage.judgeOnOffKey)) {
                statusText.setVisibility(GONE);
            } else {
                statusText.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Acts only while the MainActivity's connected flag is false, so it assumes the context is a
     * MainActivity.
     */
    @Override
    public final void setLoading(boolean loading) {
        // The loading argument goes straight to setEnabled, so the setLoading(false) call from
        // handleResult leaves the fields and button disabled, with the status and bar hidden.
        if (!((MainActivity) getContext()).connected) {
            usernameEdit.setEnabled(loading);
            passwordEdit.setEnabled(loading);
            loginButton.setText(loginText);
            loginButton.setEnabled(loading);
            statusText.setVisibility(GONE);
            progressBar.setVisibility(GONE);
        }
    }

    /**
     * Resets the controls through handleResult with the silent key, then reloads the saved
     * credentials.
     */
    @Override
    public final void refresh() {
        handleResult(false, LeftPage.judgeOnOffKey);

        Context ctx = host.getContext();
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(ctx);

        String username = prefs.getString("usrname", "");
        usernameEdit.setText(username);

        // Unlike the constructor, this clears the password field when nothing is remembered. When
        // "ischecked" is true it dereferences rememberCheckBox, which only the themed layouts
        // create.
        boolean ischecked = prefs.getBoolean("ischecked", false);
        if (ischecked) {
            rememberCheckBox.setChecked(true);
            String password = prefs.getString("pasww", "");
            passwordEdit.setText(password);
        }
        else {
            passwordEdit.setText("");
        }
    }

    /**
     * Both themed layouts only update the form. The default layout also decides whether to refresh
     * the GL file grid.
     */
    @Override
    public final void handleResult(boolean success,
            String errcode) {
        if (Theme.themeType == Theme.ThemeType.HAIER_SMARTFREN_METRO) {
            showLoginResult(success, errcode);
        } else if (Theme.themeType == Theme.ThemeType.ZTE_MTS) {
            showLoginResult(success, errcode);
        } else {
            // load starts true. On a supported Wi-Fi it becomes false after a successful login,
            // which instead starts a WifiFileListLoader for MainGlView.albums. Off Wi-Fi, the form
            // is passed to setLoading(false) and load stays true.
            boolean load = true;
            if (UiUtils.isOnSupportedWifi(host.getContext())) {
                if (success) {
                    MainActivity activity = (MainActivity) host.getContext();
                    (new WifiFileListLoader(MainGlView.albums, activity.glView))
                            .start();
                }
                showLoginResult(success, errcode);
                load = !success;
            } else {
                setLoading(false);
            }

            // Collects the work under the albums lock and applies it later on the GL view, so the
            // shared list is not read from two threads at once.
            if (load) {
                final ArrayList<CacheGroup> groups = MainGlView.albums;
                final MainGlView glView =
                        ((MainActivity) host.getContext()).glView;
                final ArrayList<CacheGroup> finished = new ArrayList<CacheGroup>();
                final ArrayList<CacheGroup> share = new ArrayList<CacheGroup>();
                synchronized (groups) {
                    // add the share item if it is missing
                    int idx = 0;
                    // Linear scan for the share item. If the scan reaches the end, for example
                    // with an empty list, one newly created share item is queued for insertion.
                    while (idx < groups.size() && !CameraListLoader.isShareItem(groups.get(idx)))
                        ++idx;
                    if (idx == groups.size())
                        share.add(CameraListLoader.createShareItem());

                    // Copies every group that reports isFinished into a local list, so the queued
                    // Runnable never touches the shared list.
                    for (int i = 0; i < groups.size(); ++i) {
                        CacheGroup gg = groups.get(i);
                        if (gg.isFinished())
                            finished.add(gg);
                    }
                }

                // Skips posting when there is nothing to add or update. Otherwise the grid update,
                // relayout and redraw run as one event queued on glView.
                if (!share.isEmpty() || !finished.isEmpty()) {
                    glView.queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            final FileGridScene scene = glView.getRootLayer();
                            scene.updateItems(finished, share);
                            scene.relayoutCells();
                            glView.requestRender();
                        }
                    });
                }
            }
        }
    }

    /**
     * Adds one centred, italic, 8-unit text line in the given colour to ly. It is used by the
     * first themed layout for its notice lines.
     */
    private void addNoticeLine(ViewGroup ly, String string, int color) {
        SpannableString ss = new SpannableString(string);
        // The italic span covers the whole string. Its inclusive end would also cover text
        // appended later.
        ss.setSpan(new StyleSpan(Typeface.ITALIC), 0, string.length(),
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        TextView text = new TextView(host.getContext());
        text.setTextSize(8);
        text.setTextColor(color);
        text.setText(ss);
        LayoutParams p =
                new LayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
        // Each margin is 0 multiplied by the display density, so all three evaluate to 0 px.
        p.leftMargin =
                (int) (0 * host.getContext().getResources().getDisplayMetrics().density);
        p.rightMargin =
                (int) (0 * host.getContext().getResources().getDisplayMetrics().density);
        p.topMargin =
                (int) (0 * host.getContext().getResources().getDisplayMetrics().density);
        p.gravity = Gravity.CENTER;
        text.setLayoutParams(p);
        ly.addView(text);
    }
}
