/*
 * Builds a login form and drives it through a login or logout attempt. The constructor picks one
 * of four layouts from Theme.themeType, but each layout fills the same shared fields: the two
 * inputs, the button, the progress bar, the error line and, in the themed layouts only, a remember
 * checkbox. The other methods then work on those fields without knowing which layout was built.
 * onClick saves the entered values to default shared preferences, locks the form and starts
 * LoginThread or LogoutThread. handleResult and updateLoginState reopen the form and turn a result
 * code into a message, refresh reloads the saved values, and in the default theme a result can
 * also update the OpenGL file grid.
 */
package zallaVel.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.LoginHost;
import com.sydalia.ui.LoginThread;
import com.sydalia.ui.LogoutThread;
import com.sydalia.ui.Main.LeftPage;
import com.sydalia.ui.MainActivity;
import com.sydalia.ui.OccupyView;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.common.FontCheckBox;
import com.sydalia.ui.openGl.CacheGroup;
import com.sydalia.ui.openGl.CameraListLoader;
import com.sydalia.ui.openGl.FileGridScene;
import com.sydalia.ui.openGl.MainGlView;
import com.sydalia.ui.openGl.WifiFileListLoader;
import com.sydalia.ui.theme.BorderStyles;
import com.sydalia.ui.theme.Theme;
import com.sydalia.ui.theme.Theme.ThemeType;

import java.util.ArrayList;

import zallaVel.LoginView;
import zallaVel.MetroMainAct;

/**
 * The layout is itself the form view, listens to its own button, and implements LoginView so that
 * callers can set its loading state, reload it and pass it a login result.
 */
public class LoginPageLayoutCmn1 extends LinearLayout implements View.OnClickListener, LoginView {
    /**
     * A failed result whose message is exactly this string leaves the error line hidden in
     * updateLoginState. Its text is still assigned, but it is never shown.
     */
    public static String judgeOnOffFlag = "JUDGE_ON_OFF";
    public static String usernameLabel = "Name";
    public static String usernameHint = "Please input name";
    public static String passwordLabel = "Pass";
    public static String passwordHint = "Please input password";
    /**
     * These labels are static and mutable. Each themed constructor branch overwrites loginText,
     * logoutText and loggingInText. Every instance, and onClick's text comparisons, read whatever
     * value is current, so building one themed form changes the labels that any later form uses.
     */
    public static String loginText = "Log On";
    public static String logoutText = "Log Out";
    public static String loggingInText = "Logining...";
    public static String deviceNotConnectedText = "Device is not connected.";
    public static String operationFailedText = "Operation failed.";
    public static String wrongCredentialsText = "Name or password is incorrect.";
    public static String loginTimeoutText = "Login timeout.";
    public static String hackingDetectedText = "Hacking detected.";
    /**
     * ARGB fill used only by the first themed branch. Its touch listener swaps in
     * pressedButtonColor while a finger is down on the enabled button and restores this colour on
     * up or cancel.
     */
    public static int normalButtonColor = 0xffed4137;
    public static int pressedButtonColor = 0xffab2922;
    /**
     * Provides the Context for every view and preference lookup, and is handed to the login and
     * logout threads. setLoading and handleResult cast the context to MainActivity, so it must
     * belong to that activity or those casts throw.
     */
    LoginHost host;
    /**
     * Every branch assigns these fields except rememberCheckBox, which the default branch leaves
     * null. That is why onClick and refresh null-check only the checkbox.
     */
    EditText usernameEdit;
    EditText passwordEdit;
    Button loginButton;
    FontCheckBox rememberCheckBox;
    ProgressBar progressBar;
    TextView errorText;

    /**
     * Returns a fixed 320 dp converted through UiUtils.dpToPx, so the pixel value follows screen
     * density and does not depend on which branch built the form.
     */
    @Override
    public final int getDialogHeight() {
        return UiUtils.dpToPx(getContext(), 320);
    }

    /**
     * Builds the whole view tree in one pass. Exactly one branch runs, chosen by the static
     * Theme.themeType at construction time, and nothing is rebuilt if the theme changes later. The
     * super call uses the host's context, which is what getContext() returns below.
     */
    public LoginPageLayoutCmn1(LoginHost host) {
        super(host.getContext());
        this.host = host;
        if (Theme.themeType == ThemeType.HAIER_SMARTFREN_METRO) {
            // The button below gets the literal "LOGIN", which equals loginText here, and that
            // match is what lets onClick recognise a login press. Because loggingInText is also
            // "LOGIN", the label does not change during an attempt; only the progress bar and the
            // disabled controls show it.
            loginText = "LOGIN";
            logoutText = "LOGIN OUT";
            loggingInText = "LOGIN";

            // add space
            this.addView(new OccupyView(getContext(), 1, UiUtils.dpToPx(
                    getContext(), 5)));

            Context context = host.getContext();

            // logo
            ImageView smartIcon = new ImageView(getContext());
            UiUtils.setBackgroundCompat(smartIcon,
                    UiUtils.loadAssetDrawable(getContext(),
                            "res/smartfren_haier/smartfren4gLTE.png"));
            LayoutParams lParamS = new LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lParamS.gravity = Gravity.CENTER_HORIZONTAL
                    | Gravity.CENTER_VERTICAL;
            smartIcon.setLayoutParams(lParamS);
            this.addView(smartIcon);

            // Two spacing units used below: padding separates each label from its input, and
            // pagePadding is the margin around the form column.
            int padding = UiUtils.dpToPx(host.getContext(), 3);
            int pagePadding = UiUtils.dpToPx(host.getContext(), 10);

            // This row holds three weighted children, a 0.15 spacer, the 0.7 form column and a
            // 0.15 spacer, which add up to the weight sum of 1. Their base widths are zero, so the
            // free width after the column's side margins is split by weight alone. For example,
            // 1000 px gives about 150, 700 and 150 px.
            LinearLayout loginLayout = new LinearLayout(host.getContext());
            loginLayout.setWeightSum(1);
            this.addView(loginLayout);
            loginLayout.setGravity(Gravity.NO_GRAVITY);

            // space
            OccupyView space = new OccupyView(context, true);
            space.setLayoutParams(new LinearLayout.LayoutParams(0,
                    LayoutParams.WRAP_CONTENT, 0.15f));
            loginLayout.addView(space);

            // form column
            LinearLayout smartLayout = new LinearLayout(context);
            smartLayout.setOrientation(LinearLayout.VERTICAL);
            // The column has zero width and weight 0.7, so it takes 70% of the row. Its gravity
            // centres it vertically inside that horizontal row.
            LayoutParams lParams = new LayoutParams(0,
                    LayoutParams.WRAP_CONTENT, 0.7f);
            lParams.gravity = Gravity.CENTER_HORIZONTAL
                    | Gravity.CENTER_VERTICAL;
            lParams.setMargins(pagePadding, pagePadding, pagePadding,
                    pagePadding);
            smartLayout.setLayoutParams(lParams);
            // login name
            TextView labelTv = new TextView(context);
            UiUtils.applyMatchWidthWrapHeightParams(labelTv);

            labelTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            labelTv.setTextColor(0xffffffff);
            labelTv.setText("USERNAME");
            labelTv.setPadding(0, 0, 0, padding);
            smartLayout.addView(labelTv);

            // Stored in the shared field so that onClick, refresh and the result handlers reach
            // this input whichever branch created it.
            usernameEdit = new EditText(context);
            LayoutParams lParams3 = new LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            usernameEdit.setLayoutParams(lParams3);
            usernameEdit.setBackgroundResource(R.drawable.square_border);
            usernameEdit.setSingleLine(true);
            usernameEdit.setHint(usernameHint);
            usernameEdit.setHintTextColor(0xff666666);
            usernameEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            // The keyboard's NEXT key moves focus to the view named by nextFocusDownId, which is
            // set to the password field a few steps below.
            usernameEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            smartLayout.addView(usernameEdit);
            // login password
            labelTv = new TextView(context);
            UiUtils.applyMatchWidthWrapHeightParams(labelTv);
            labelTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            labelTv.setTextColor(0xffffffff);
            labelTv.setText("PASSWORD");
            labelTv.setPadding(0, padding, 0, padding);
            smartLayout.addView(labelTv);

            passwordEdit = new EditText(context);
            LayoutParams lParams4 = new LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            passwordEdit.setLayoutParams(lParams4);
            passwordEdit.setSingleLine(true);
            passwordEdit.setHint(passwordHint);
            passwordEdit.setBackgroundResource(R.drawable.square_border);
            passwordEdit
                    .setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            passwordEdit.setHintTextColor(0xff666666);
            passwordEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            passwordEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
            // The password field gets a fixed resource id so the username field can name it as its
            // next focus target. Both calls must use the same id for NEXT to land on the password.
            int nextEditId = R.id.login_next_edit;
            passwordEdit.setId(nextEditId);
            usernameEdit.setNextFocusDownId(nextEditId);
            // Pressing DONE on the keyboard acts like tapping the button. It goes through
            // onClick's label check, so it only starts a login while the button shows loginText.
            passwordEdit
                    .setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView v, int actionId,
                                KeyEvent event) {
                            if (actionId == EditorInfo.IME_ACTION_DONE) {
                                onClick(loginButton);
                            }
                            // Returning false leaves the action unconsumed, so the framework's own
                            // handling of DONE still runs after the click.
                            return false;
                        }
                    });
            smartLayout.addView(passwordEdit);
            // add space
            OccupyView blankSpc = new OccupyView(context);
            blankSpc.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, UiUtils.dpToPx(context, 10)));
            smartLayout.addView(blankSpc);
            // login button
            loginButton = new Button(context);
            UiUtils.applyMatchWidthWrapHeightParams(loginButton);
            loginButton.setText("LOGIN");
            loginButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            loginButton.setOnClickListener(this);
            loginButton.setFocusable(true);
            loginButton.setBackgroundColor(normalButtonColor);
            loginButton.setTextColor(0xffffffff);
            // A plain colour background has no pressed state of its own, so this listener swaps
            // colours by hand. The swap is skipped while the button is disabled during an attempt,
            // so it keeps whatever colour it had.
            loginButton.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (loginButton.isEnabled()) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            loginButton.setBackgroundColor(pressedButtonColor);
                        } else if (event.getAction() == MotionEvent.ACTION_UP
                                || event.getAction() == MotionEvent.ACTION_CANCEL) {
                            loginButton.setBackgroundColor(normalButtonColor);
                        }
                    }
                    // Returning false lets the button still handle the event itself, so the click
                    // listener fires after the colour change.
                    return false;
                }
            });
            smartLayout.addView(loginButton);

            // remember password
            LinearLayout rememberLayout = new LinearLayout(getContext());
            rememberLayout.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            UiUtils.applyMatchWidthWrapHeightParams(rememberLayout);

            TextView rememberText = new TextView(getContext());
            rememberText.setTextSize(13);
            rememberText.setTextColor(0xffffffff);
            rememberText.setText("remember password");
            rememberLayout.addView(rememberText);

            rememberCheckBox = new FontCheckBox(context);
            rememberCheckBox.setTextColor(0xffffffff);
            rememberCheckBox.setTextSize(30);
            rememberCheckBox.setPadding(UiUtils.dpToPx(getContext(), 5), 0, 0,
                    0);
            rememberLayout.addView(rememberCheckBox);

            smartLayout.addView(rememberLayout);
            // restore saved name and password
            SharedPreferences dp = PreferenceManager
                    .getDefaultSharedPreferences(context);
            String Sname = dp.getString("usrname", "");
            usernameEdit.setText(Sname);
            boolean ischeck = dp.getBoolean("ischecked", false);
            if (ischeck) {
                rememberCheckBox.setChecked(true);
                String pasw = dp.getString("pasww", "");
                passwordEdit.setText(pasw);
            }

            // name
            TextView appName = new TextView(context);
            UiUtils.applyMatchWidthWrapHeightParams(appName);
            appName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            appName.setTextColor(0xffffffff);
            appName.setText(getContext().getString(R.string.app_name));
            appName.setPadding(0, padding, 0, padding);
            UiUtils.applyMatchWidthWrapHeightParams(appName);
            appName.setGravity(Gravity.CENTER);
            smartLayout.addView(appName);

            // Status row: a right-gravity stripe with one weight-1 container that takes its full
            // width. Inside is a 30 dp frame where the progress bar and the error text sit on top
            // of each other.
            LinearLayout statusStripe = new LinearLayout(context);
            statusStripe.setLayoutParams(new LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            statusStripe.setGravity(Gravity.RIGHT);
            LinearLayout statusContainer = new LinearLayout(context);
            statusContainer.setLayoutParams(new LayoutParams(0,
                    LayoutParams.MATCH_PARENT, 1));
            statusContainer.setOrientation(LinearLayout.VERTICAL);
            statusContainer.setGravity(Gravity.CENTER);
            FrameLayout errorLayout = new FrameLayout(context);
            errorLayout.setLayoutParams(new LayoutParams(
                    LayoutParams.MATCH_PARENT, UiUtils.dpToPx(context, 30)));
            // invisible placeholder keeping the row height
            blankSpc = new OccupyView(getContext());
            blankSpc.setLayoutParams(new LayoutParams(
                    LayoutParams.MATCH_PARENT, UiUtils.dpToPx(context, 30)));
            blankSpc.setVisibility(View.INVISIBLE);
            errorLayout.addView(blankSpc);
            // progressbar
            progressBar = new ProgressBar(context, null,
                    android.R.attr.progressBarStyleHorizontal);
            progressBar.setLayoutParams(new LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            progressBar.setIndeterminate(true);
            progressBar.setVisibility(View.GONE);
            errorLayout.addView(progressBar);
            // error
            errorText = new TextView(context);
            errorText.setText(wrongCredentialsText);
            errorText.setTextColor(0xfff24b5a);
            errorText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            errorText.setVisibility(View.GONE);
            errorText.setPadding(UiUtils.dpToPx(context, 5), 0, 0, 0);
            errorText.setGravity(Gravity.CENTER);
            errorLayout.addView(errorText);

            statusContainer.addView(errorLayout);
            statusStripe.addView(statusContainer);
            smartLayout.addView(statusStripe);
            // 20 dp of top padding inside the column, added to the pagePadding margin around it.
            smartLayout.setPadding(0, UiUtils.dpToPx(context, 20), 0, 0);
            loginLayout.addView(smartLayout);

            OccupyView space2 = new OccupyView(context, true);
            space2.setLayoutParams(new LinearLayout.LayoutParams(0,
                    LayoutParams.WRAP_CONTENT, 0.15f));
            loginLayout.addView(space2);

            // This branch's background is set by a static helper on MetroMainAct, called after
            // every child view has been added.
            MetroMainAct.gloSetSmartBgForLoginPage(this);
        } else if (Theme.themeType == ThemeType.COMMON1_HAIER_SMART) {
            loginText = "LOGIN";
            logoutText = "LOGIN OUT";
            loggingInText = "LOGIN";

            setBackgroundColor(0xffffffff);
            int padding = UiUtils.dpToPx(getContext(), 3);
            // title
            TextView titleTv = new TextView(getContext());
            titleTv.setTextColor(0xff388e3a);
            titleTv.setTextSize(android.util.TypedValue.COMPLEX_UNIT_SP, 20);
            titleTv.setPadding(0, padding, 0, padding);
            UiUtils.applyMatchWidthWrapHeightParams(titleTv);
            titleTv.setText("LOGIN");
            titleTv.setGravity(Gravity.CENTER);
            addView(titleTv);
            //divider
            OccupyView dv = new OccupyView(getContext());
            UiUtils.applyFixedHeightParams(dv, UiUtils.dpToPx(getContext(),1));
            dv.setBackgroundColor(0xff388e3a);
            addView(dv);
            
            int margin = UiUtils.dpToPx(host.getContext(), 10);
            int padding2 = UiUtils.dpToPx(host.getContext(), 3);

            // Same 0.15 / 0.7 / 0.15 weighted row as the first branch, so the column again gets
            // about 70% of the width.
            LinearLayout loginLayout = new LinearLayout(host.getContext());
            loginLayout.setWeightSum(1);
            this.addView(loginLayout);

            // space
            OccupyView space = new OccupyView(getContext(), true);
            space.setLayoutParams(new LinearLayout.LayoutParams(0,
                    LayoutParams.WRAP_CONTENT, 0.15f));
            loginLayout.addView(space);

            // form column
            LinearLayout smartLayout = new LinearLayout(getContext());
            smartLayout.setOrientation(LinearLayout.VERTICAL);
            smartLayout.setGravity(Gravity.CENTER);
            // The column gets only side margins here, while the other themed branches also add top
            // and bottom margins.
            LayoutParams lParams = new LayoutParams(0,
                    LayoutParams.WRAP_CONTENT, 0.7f);
            lParams.setMargins(margin, 0, margin, 0);
            smartLayout.setLayoutParams(lParams);
            // login name
            TextView labelTv = new TextView(getContext());
            UiUtils.applyMatchWidthWrapHeightParams(labelTv);
            labelTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            labelTv.setTextColor(0xff000000);
            labelTv.setText("USERNAME");
            labelTv.setPadding(0, 0, 0, padding2);
            smartLayout.addView(labelTv);

            usernameEdit = new EditText(getContext());
            LayoutParams lParams3 = new LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            usernameEdit.setLayoutParams(lParams3);
            // The input border comes from BorderStyles instead of a drawable resource. The rest of
            // the input setup matches the first branch.
            BorderStyles.applyBorder(usernameEdit);
            usernameEdit.setSingleLine(true);
            usernameEdit.setHint(usernameHint);
            usernameEdit.setHintTextColor(0xff666666);
            usernameEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            usernameEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            smartLayout.addView(usernameEdit);
            // login password
            labelTv = new TextView(getContext());
            UiUtils.applyMatchWidthWrapHeightParams(labelTv);
            labelTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            labelTv.setTextColor(0xff000000);
            labelTv.setText("PASSWORD");
            labelTv.setPadding(0, padding2, 0, padding2);
            smartLayout.addView(labelTv);

            passwordEdit = new EditText(getContext());
            LayoutParams lParams4 = new LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            passwordEdit.setLayoutParams(lParams4);
            passwordEdit.setSingleLine(true);
            passwordEdit.setHint(passwordHint);
            BorderStyles.applyBorder(passwordEdit);
            passwordEdit
                    .setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            passwordEdit.setHintTextColor(0xff666666);
            passwordEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            passwordEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
            int nextEditId = R.id.login_next_edit;
            passwordEdit.setId(nextEditId);
            usernameEdit.setNextFocusDownId(nextEditId);
            passwordEdit
                    .setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView v, int actionId,
                                KeyEvent event) {
                            if (actionId == EditorInfo.IME_ACTION_DONE) {
                                onClick(loginButton);
                            }
                            return false;
                        }
                    });
            smartLayout.addView(passwordEdit);
            // add space
            OccupyView blankSpc = new OccupyView(getContext());
            blankSpc.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, UiUtils.dpToPx(getContext(), 10)));
            smartLayout.addView(blankSpc);
            // login button
            loginButton = new Button(getContext());
            UiUtils.applyMatchWidthWrapHeightParams(loginButton);
            loginButton.setText("LOGIN");
            loginButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            loginButton.setOnClickListener(this);
            loginButton.setFocusable(true);
            loginButton.setBackgroundColor(0xff388e3a);
            loginButton.setTextColor(0xffffffff);
            // Same press feedback, but with literal green shades instead of the static colour
            // fields, so changing normalButtonColor does not affect this branch.
            loginButton.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (loginButton.isEnabled()) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            loginButton.setBackgroundColor(0xff277d2b);
                        } else if (event.getAction() == MotionEvent.ACTION_UP
                                || event.getAction() == MotionEvent.ACTION_CANCEL) {
                            loginButton.setBackgroundColor(0xff388e3a);
                        }
                    }
                    return false;
                }
            });
            smartLayout.addView(loginButton);

            // remember password
            LinearLayout rememberLayout = new LinearLayout(getContext());
            rememberLayout.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            UiUtils.applyMatchWidthWrapHeightParams(rememberLayout);

            TextView rememberText = new TextView(getContext());
            rememberText.setTextSize(13);
            rememberText.setTextColor(0xff000000);
            rememberText.setText("remember password");
            rememberLayout.addView(rememberText);

            rememberCheckBox = new FontCheckBox(getContext());
            rememberCheckBox.setTextColor(0xff000000);
            rememberCheckBox.setTextSize(30);
            rememberCheckBox.setPadding(UiUtils.dpToPx(getContext(), 5), 0, 0,
                    0);
            rememberLayout.addView(rememberCheckBox);
            
            // The remember row uses black text so it shows against this branch's white background.
            smartLayout.addView(rememberLayout);
            // restore saved name and password
            SharedPreferences dp = PreferenceManager.getDefaultSharedPreferences(getContext());
            String Sname = dp.getString("usrname", "");
            usernameEdit.setText(Sname);
            boolean ischeck = dp.getBoolean("ischecked", false);
            if (ischeck) {
                rememberCheckBox.setChecked(true);
                String pasw = dp.getString("pasww", "");
                passwordEdit.setText(pasw);
            }

            // error
            FrameLayout errorLayout = new FrameLayout(getContext());
            UiUtils.applyMatchParentParams(errorLayout);
            // progressbar
            progressBar = new ProgressBar(getContext(), null,
                    android.R.attr.progressBarStyleHorizontal);
            progressBar.setLayoutParams(new LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            // Replaces the LinearLayout params set just above with frame params of the same size,
            // matching the FrameLayout this bar is added to.
            UiUtils.applyFrameParams(progressBar,
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            progressBar.setIndeterminate(true);
            progressBar.setVisibility(View.GONE);
            errorLayout.addView(progressBar);
            // error
            errorText = new TextView(getContext());
            errorText.setText(wrongCredentialsText);
            errorText.setTextColor(0xfff24b5a);
            errorText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            errorText.setVisibility(View.GONE);
            errorText.setPadding(UiUtils.dpToPx(getContext(), 5), 0, 0, 0);
            errorText.setGravity(Gravity.CENTER);
            errorLayout.addView(errorText);

            smartLayout.addView(errorLayout);
            smartLayout.setPadding(0, UiUtils.dpToPx(getContext(), 22), 0, 0);
            loginLayout.addView(smartLayout);

            OccupyView space2 = new OccupyView(getContext(), true);
            space2.setLayoutParams(new LinearLayout.LayoutParams(0,
                    LayoutParams.WRAP_CONTENT, 0.15f));
            loginLayout.addView(space2);
            
            
        } else if (Theme.themeType == ThemeType.ZTE_MTS) {
            loginText = "LOGIN";
            logoutText = "LOGIN OUT";
            loggingInText = "LOGIN";

            // add space
            this.addView(new OccupyView(getContext(), 1, UiUtils.dpToPx(
                    getContext(), 5)));

            Context context = host.getContext();

            int padding = UiUtils.dpToPx(host.getContext(), 3);
            int pagePadding = UiUtils.dpToPx(host.getContext(), 10);

            LinearLayout loginLayout = new LinearLayout(host.getContext());
            loginLayout.setWeightSum(1);
            this.addView(loginLayout);
            loginLayout.setGravity(Gravity.NO_GRAVITY);

            // space
            OccupyView space = new OccupyView(context, true);
            space.setLayoutParams(new LinearLayout.LayoutParams(0,
                    LayoutParams.WRAP_CONTENT, 0.15f));
            loginLayout.addView(space);

            LinearLayout smartLayout = new LinearLayout(context);
            smartLayout.setOrientation(LinearLayout.VERTICAL);
            LayoutParams lParams = new LayoutParams(0,
                    LayoutParams.WRAP_CONTENT, 0.7f);
            lParams.gravity = Gravity.CENTER_HORIZONTAL
                    | Gravity.CENTER_VERTICAL;
            lParams.setMargins(pagePadding, pagePadding, pagePadding,
                    pagePadding);
            smartLayout.setLayoutParams(lParams);
            // login name
            TextView labelTv = new TextView(context);
            UiUtils.applyMatchWidthWrapHeightParams(labelTv);
            labelTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            labelTv.setTextColor(0xffffffff);
            labelTv.setText("USERNAME");
            labelTv.setPadding(0, 0, 0, padding);
            smartLayout.addView(labelTv);

            usernameEdit = new EditText(context);
            LayoutParams lParams3 = new LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            usernameEdit.setLayoutParams(lParams3);
            // 0x80FFFFFF is white with alpha 0x80, which is 128 of 255 or about half opacity, so
            // the page background shows through the input.
            usernameEdit.setBackgroundColor(0x80FFFFFF);
            usernameEdit.setSingleLine(true);
            usernameEdit.setHint(usernameHint);
            usernameEdit.setHintTextColor(0xff666666);
            usernameEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            usernameEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            smartLayout.addView(usernameEdit);
            // login password
            labelTv = new TextView(context);
            UiUtils.applyMatchWidthWrapHeightParams(labelTv);
            labelTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            labelTv.setTextColor(0xffffffff);
            labelTv.setText("PASSWORD");
            labelTv.setPadding(0, padding, 0, padding);
            smartLayout.addView(labelTv);

            passwordEdit = new EditText(context);
            LayoutParams lParams4 = new LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            passwordEdit.setLayoutParams(lParams4);
            passwordEdit.setSingleLine(true);
            passwordEdit.setHint(passwordHint);
            passwordEdit.setBackgroundColor(0x80FFFFFF);
            passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            passwordEdit.setHintTextColor(0xff666666);
            passwordEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            passwordEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
            int nextEditId = R.id.login_next_edit;
            passwordEdit.setId(nextEditId);
            usernameEdit.setNextFocusDownId(nextEditId);
            passwordEdit
                    .setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView v, int actionId,
                                KeyEvent event) {
                            if (actionId == EditorInfo.IME_ACTION_DONE) {
                                onClick(loginButton);
                            }
                            return false;
                        }
                    });
            smartLayout.addView(passwordEdit);
            // add space
            OccupyView blankSpc = new OccupyView(context);
            blankSpc.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, UiUtils.dpToPx(context, 10)));
            smartLayout.addView(blankSpc);
            // login button
            loginButton = new Button(context);
            UiUtils.applyMatchWidthWrapHeightParams(loginButton);
            loginButton.setText("LOGIN");
            loginButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            loginButton.setOnClickListener(this);
            loginButton.setFocusable(true);
            // The normal and pressed reds are literals here as well, independent of
            // normalButtonColor and pressedButtonColor.
            loginButton.setBackgroundColor(0xFFF33B3B);
            loginButton.setTextColor(0xffffffff);

            loginButton.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (loginButton.isEnabled()) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            loginButton.setBackgroundColor(0xFFC53030);
                        } else if (event.getAction() == MotionEvent.ACTION_UP
                                || event.getAction() == MotionEvent.ACTION_CANCEL) {
                            loginButton.setBackgroundColor(0xFFF33B3B);
                        }
                    }
                    return false;
                }
            });

            smartLayout.addView(loginButton);

            // remember password
            LinearLayout rememberLayout = new LinearLayout(getContext());
            // Centred, unlike the right-aligned remember rows in the other two themed branches.
            rememberLayout.setGravity(Gravity.CENTER);
            UiUtils.applyMatchWidthWrapHeightParams(rememberLayout);

            TextView rememberText = new TextView(getContext());
            rememberText.setTextSize(13);
            rememberText.setTextColor(0xffffffff);
            rememberText.setText("remember password");
            rememberLayout.addView(rememberText);

            rememberCheckBox = new FontCheckBox(context);
            rememberCheckBox.setTextColor(0xffffffff);
            rememberCheckBox.setTextSize(30);
            rememberCheckBox.setPadding(UiUtils.dpToPx(getContext(), 5), 0, 0,
                    0);
            rememberLayout.addView(rememberCheckBox);

            smartLayout.addView(rememberLayout);
            // restore saved name and password
            SharedPreferences dp = PreferenceManager
                    .getDefaultSharedPreferences(context);
            String Sname = dp.getString("usrname", "");
            usernameEdit.setText(Sname);
            boolean ischeck = dp.getBoolean("ischecked", false);
            if (ischeck) {
                rememberCheckBox.setChecked(true);
                String pasw = dp.getString("pasww", "");
                passwordEdit.setText(pasw);
            }

            LinearLayout statusStripe = new LinearLayout(context);
            statusStripe.setLayoutParams(new LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            statusStripe.setGravity(Gravity.RIGHT);
            LinearLayout statusContainer = new LinearLayout(context);
            statusContainer.setLayoutParams(new LayoutParams(0,
                    LayoutParams.MATCH_PARENT, 1));
            statusContainer.setOrientation(LinearLayout.VERTICAL);
            statusContainer.setGravity(Gravity.CENTER);
            FrameLayout errorLayout = new FrameLayout(context);
            errorLayout.setLayoutParams(new LayoutParams(
                    LayoutParams.MATCH_PARENT, UiUtils.dpToPx(context, 30)));
            // invisible placeholder keeping the row height
            blankSpc = new OccupyView(getContext());
            blankSpc.setLayoutParams(new LayoutParams(
                    LayoutParams.MATCH_PARENT, UiUtils.dpToPx(context, 30)));
            blankSpc.setVisibility(View.INVISIBLE);
            errorLayout.addView(blankSpc);
            // progressbar
            progressBar = new ProgressBar(context, null,
                    android.R.attr.progressBarStyleHorizontal);
            progressBar.setLayoutParams(new LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            progressBar.setIndeterminate(true);
            progressBar.setVisibility(View.GONE);
            errorLayout.addView(progressBar);
            // error
            errorText = new TextView(context);
            errorText.setText(wrongCredentialsText);
            errorText.setTextColor(0xfff24b5a);
            errorText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            errorText.setVisibility(View.GONE);
            errorText.setPadding(UiUtils.dpToPx(context, 5), 0, 0, 0);
            errorText.setGravity(Gravity.CENTER);
            errorLayout.addView(errorText);

            statusContainer.addView(errorLayout);
            statusStripe.addView(statusContainer);
            smartLayout.addView(statusStripe);
            smartLayout.setPadding(0, UiUtils.dpToPx(context, 20), 0, 0);
            loginLayout.addView(smartLayout);

            OccupyView space2 = new OccupyView(context, true);
            space2.setLayoutParams(new LinearLayout.LayoutParams(0,
                    LayoutParams.WRAP_CONTENT, 0.15f));
            loginLayout.addView(space2);

            // Set after the children are added. This replaces any background this view had, with
            // an image loaded from the app's assets.
            UiUtils.setBackgroundCompat(this,
                    UiUtils.loadAssetDrawable(getContext(), "res/mts/LoginBk.png"));

        } else {
            // Default branch: one framed block with the two inputs and a button row, with no
            // labels, no remember checkbox and no DONE-key handling. rememberCheckBox stays null,
            // and the inputs start empty until refresh loads the saved values.
            Context context = host.getContext();
            final int MARGIN = UiUtils.dpToPx(context, 10);

            LinearLayout userLayout = new LinearLayout(context);
            userLayout.setOrientation(LinearLayout.VERTICAL);
            userLayout.setBackgroundResource(R.drawable.login_input);
            LayoutParams userParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            // MARGIN applies 10 dp on all four sides of the block. The 20 dp top padding set near
            // the end of this branch is inside that margin.
            userParams.setMargins(MARGIN, MARGIN, MARGIN, MARGIN);
            userLayout.setLayoutParams(userParams);

            // focus sink so the inputs do not grab focus first
            TextView blankTv = new TextView(context);
            blankTv.setLayoutParams(new LayoutParams(10, 1));
            blankTv.setFocusableInTouchMode(true);
            userLayout.addView(blankTv);
            // username
            usernameEdit = new EditText(context);
            usernameEdit.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT));
            usernameEdit.setSingleLine(true);
            usernameEdit.setHint(usernameHint);
            usernameEdit.setHintTextColor(0xff666666);
            usernameEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            userLayout.addView(usernameEdit);
            // password
            passwordEdit = new EditText(context);
            passwordEdit.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT));
            passwordEdit.setSingleLine(true);
            passwordEdit.setHint(passwordHint);
            // Combining the text class with the password variation masks the typed characters;
            // setInputType is called after setSingleLine here.
            passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            passwordEdit.setHintTextColor(0xff666666);
            passwordEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            userLayout.addView(passwordEdit);
            // buttons
            LinearLayout buttonsLayout = new LinearLayout(context);
            buttonsLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT));
            buttonsLayout.setGravity(Gravity.RIGHT);

            LinearLayout statusContainer = new LinearLayout(context);
            statusContainer.setLayoutParams(new LayoutParams(0,
                    LayoutParams.MATCH_PARENT, 1));
            statusContainer.setOrientation(LinearLayout.VERTICAL);
            statusContainer.setGravity(Gravity.CENTER);

            FrameLayout errorLayout = new FrameLayout(context);
            errorLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT));
            // progressbar
            progressBar = new ProgressBar(context, null,
                    android.R.attr.progressBarStyleHorizontal);
            progressBar.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT));
            progressBar.setIndeterminate(true);
            progressBar.setVisibility(View.GONE);
            errorLayout.addView(progressBar);
            // error
            errorText = new TextView(context);
            errorText.setText(wrongCredentialsText);
            errorText.setTextColor(0xfff24b5a);
            errorText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            errorText.setVisibility(View.GONE);
            errorText.setPadding(UiUtils.dpToPx(context, 5), 0, 0, 0);
            errorLayout.addView(errorText);

            statusContainer.addView(errorLayout);
            buttonsLayout.addView(statusContainer);

            loginButton = new Button(context);
            // Uses whatever static loginText is current, which may already be "LOGIN" if a themed
            // form was built earlier. onClick compares against the same static, so the check still
            // matches.
            loginButton.setText(loginText);
            loginButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            loginButton.setOnClickListener(this);
            loginButton.setFocusable(true);
            buttonsLayout.addView(loginButton);
            userLayout.addView(buttonsLayout);
            userLayout.setPadding(0, UiUtils.dpToPx(context, 20), 0, 0);
            this.addView(userLayout);
        }
    }

    /**
     * Handles taps on the button and the DONE key. The button's current label picks the action:
     * loginText starts a login, logoutText starts a logout, and any other label does nothing,
     * including loggingInText when it differs from both.
     */
    @Override
    public void onClick(View v) {
        if (v == loginButton) {
            if (loginButton.getText().equals(loginText)) {
                // The values are saved before the attempt starts, so the name is kept even if the
                // login then fails. The password and the ischecked flag follow the remember box. A
                // box that is unchecked or absent writes false and an empty password, so the next
                // refresh or constructor leaves the password field empty.
                SharedPreferences dp = PreferenceManager
                        .getDefaultSharedPreferences(host.getContext());
                SharedPreferences.Editor editor = dp.edit();
                editor.putString("usrname", usernameEdit.getText().toString());
                boolean remember = rememberCheckBox != null && rememberCheckBox.isChecked();
                if (remember) {
                    String password = passwordEdit.getText().toString();
                    editor.putBoolean("ischecked", true);
                    editor.putString("pasww", password);
                } else {
                    editor.putBoolean("ischecked", false);
                    editor.putString("pasww", "");
                }
                // commit writes the values synchronously on the calling thread before the login
                // thread starts, so the stored name equals the one sent.
                editor.commit();
                // All three controls are disabled so the form cannot be edited or submitted again
                // while the thread runs. updateLoginState enables the button again when a result
                // is handled.
                errorText.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                loginButton.setText(loggingInText);
                usernameEdit.setEnabled(false);
                passwordEdit.setEnabled(false);
                loginButton.setEnabled(false);
                // The text is read after the inputs are disabled. Disabling does not change their
                // content, so these are the same values that were just saved.
                new LoginThread(host, usernameEdit.getText().toString(),
                        passwordEdit.getText().toString()).start();
            } else if (loginButton.getText().equals(logoutText)) {
                errorText.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                loginButton.setText(logoutText);
                usernameEdit.setEnabled(false);
                passwordEdit.setEnabled(false);
                loginButton.setEnabled(false);
                new LogoutThread(host).start();
            }
        }
    }

    /**
     * Ends an attempt by hiding the progress bar. On success it keeps the inputs locked and makes
     * the enabled button offer logout. On failure it unlocks the inputs, restores the login label
     * and chooses an error message.
     */
    private void updateLoginState(boolean success, String smsg) {
        progressBar.setVisibility(View.GONE);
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
            // A null message has no code to match, so it gets the generic operationFailedText.
            if (smsg == null) {
                errorText.setText(operationFailedText);
            } else {
                // The codes map to fixed texts: "0", "1" or "2" give wrongCredentialsText, "4"
                // gives loginTimeoutText and "5" gives hackingDetectedText. Any other string, "3"
                // included, is shown exactly as received.
                if (smsg.equals("0") || smsg.equals("1") || smsg.equals("2")) {
                    errorText.setText(wrongCredentialsText);
                } else if (smsg.equals("4")) {
                    errorText.setText(loginTimeoutText);
                } else if (smsg.equals("5")) {
                    errorText.setText(hackingDetectedText);
                } else {
                    errorText.setText(smsg);
                }
            }

            // no error shown for the on/off judge flag
            if (smsg != null && smsg.equals(judgeOnOffFlag)) {
                errorText.setVisibility(View.GONE);
            } else {
                errorText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Acts only while MainActivity.connected is false, and otherwise changes nothing. The loading
     * flag directly sets whether the inputs and button are enabled, so setLoading(false) leaves
     * the form locked, labelled loginText, with neither progress nor error shown.
     */
    @Override
    public final void setLoading(boolean loading) {
        if (!((MainActivity) getContext()).connected) {
            usernameEdit.setEnabled(loading);
            passwordEdit.setEnabled(loading);
            loginButton.setText(loginText);
            loginButton.setEnabled(loading);
            errorText.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Resets the form through handleResult with a failure result, then reloads the saved values.
     * Unlike the constructor, it empties the password field when ischecked is false.
     */
    @Override
    public final void refresh() {
        // Passes LeftPage.judgeOnOffKey as the message. When it equals judgeOnOffFlag,
        // updateLoginState leaves the error line hidden, so the reset shows no message. In the
        // default theme this call can also queue a file grid update.
        handleResult(false, LeftPage.judgeOnOffKey);

        SharedPreferences dp = PreferenceManager
                .getDefaultSharedPreferences(host.getContext());
        String Sname = dp.getString("usrname", "");
        usernameEdit.setText(Sname);
        boolean ischeck = dp.getBoolean("ischecked", false);
        // Reads the same keys onClick writes. The checkbox check covers the default branch, where
        // the checkbox was never created.
        if (ischeck) {
            if (rememberCheckBox != null) rememberCheckBox.setChecked(true);
            String pasw = dp.getString("pasww", "");
            passwordEdit.setText(pasw);
        } else {
            passwordEdit.setText("");
        }
    }

    /**
     * Routes a result by the current Theme.themeType. Themed layouts only update the form, while
     * the default layout may also start a Wi-Fi file list load and refresh the OpenGL grid.
     */
    @Override
    public final void handleResult(boolean success, String msg) {
        // All three themed branches make the same updateLoginState call; the checks are split
        // across two conditions but do the same thing.
        if (Theme.themeType == ThemeType.HAIER_SMARTFREN_METRO || Theme.themeType == ThemeType.COMMON1_HAIER_SMART) {
            updateLoginState(success, msg);
        } else if (Theme.themeType == ThemeType.ZTE_MTS) {
            updateLoginState(success, msg);
        } else {
            boolean query = false;
            // On a supported Wi-Fi connection, a success starts WifiFileListLoader on the shared
            // album list and the form shows the result, while a failure marks the grid for an
            // update. Off supported Wi-Fi, the form is reset through setLoading(false) and the
            // grid is always updated.
            if (UiUtils.isOnSupportedWifi(host.getContext())) {
                if (success) {
                    MainActivity activity = (MainActivity) host.getContext();
                    new WifiFileListLoader(MainGlView.albums, activity.glView).start();
                }
                updateLoginState(success, msg);
                query = !success;
            } else {
                setLoading(false);
                query = true;
            }
            if (query) {
                ArrayList<CacheGroup> groups = MainGlView.albums;
                final MainGlView glView = ((MainActivity) host.getContext()).glView;
                final ArrayList<CacheGroup> shareItems = new ArrayList<CacheGroup>();
                final ArrayList<CacheGroup> selectedGroups = new ArrayList<CacheGroup>();
                // Locks the shared album list while scanning it, so the scan runs one at a time
                // with any other code that synchronises on the same list. Only local lists are
                // filled inside the lock.
                synchronized (groups) {
                    int i;
                    for (i = 0; i < groups.size(); i++) {
                        if (CameraListLoader.isShareItem(groups.get(i))) {
                            break;
                        }
                    }
                    // i equals the size only when the first loop found no share item. For example,
                    // three groups without one give i == 3, so one new share item is created. An
                    // existing share item prevents a duplicate.
                    if (i == groups.size()) {
                        shareItems.add(CameraListLoader.createShareItem());
                    }
                    // Only groups reporting isFinished are passed on to the scene, so unfinished
                    // ones stay out of this update.
                    for (i = 0; i < groups.size(); i++) {
                        CacheGroup group = groups.get(i);
                        if (group.isFinished()) {
                            selectedGroups.add(group);
                        }
                    }
                }
                // Skips the GL round trip when there is nothing to pass. The final local lists are
                // handed to queueEvent, which runs the scene update on the GL thread and then
                // requests a new frame.
                if (!shareItems.isEmpty() || !selectedGroups.isEmpty()) {
                    glView.queueEvent(new Runnable() {
                        public void run() {
                            FileGridScene scene = glView.getRootLayer();
                            scene.updateItems(selectedGroups, shareItems);
                            scene.relayoutCells();
                            glView.requestRender();
                        }
                    });
                }
            }
        }
    }
}
