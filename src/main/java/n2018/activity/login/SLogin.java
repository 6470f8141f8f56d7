/*
 * Admin login and logout screen for the router. Once the base activity reports its service
 * connected, it picks a login state from the force-login extra, the saved auto-login flag and the
 * Wi-Fi connection. It then inflates the page and shows either the password form or the logout
 * panel. Login runs through LoginHelper and logout through ExitTask, both on worker threads, and
 * their callbacks hop back to the UI thread to re-enable controls and swap panels. A receiver for
 * close-system-dialog broadcasts hides the keyboard when the home or recent-apps key is pressed.
 */
package n2018.activity.login;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.widget.util.KeyboardUtils;
import com.sydalia.cn.nubia.m3z.R;

import n2018.activity.SN2018BaseActivity;
import n2018.activity.admin.SAdminSetting;
import n2018.util.Logger;
import n2018.widget.BasePopup;

public class SLogin extends SN2018BaseActivity {
    EditText passwordInput;
    Button loginButton;
    ViewGroup loginPanel;
    ViewGroup logoutPanel;
    Button logoutButton;
    /**
     * autoLogin comes from the is_auto_in extra. When it is true, a successful login finishes the
     * activity with RESULT_OK instead of showing the logout panel.
     */
    boolean autoLogin;
    /**
     * Holds one of the values listed in the enum comment below; the login click reads it to decide
     * whether to use the saved password.
     */
    int loginState;
    /**
     * Armed by onCreate and by each login click, so the first edit after either replaces the field
     * with just the newly typed text.
     */
    boolean textWatchEnabled;
    /**
     * When set by the is_need_force_login extra, the saved auto-login flag and Wi-Fi state are
     * ignored and the empty password form is always shown.
     */
    private boolean forceLogin;
    private SystemDialogReceiver closeDialogReceiver;

    /*
      登录状态枚举
      -1 初始状态
      0 开启自动登录且已连接 在 onHeatServiceConnected 设置
      1 开启自动登录未连接
      2 未开启自动登录
     */

    @Override
    public final View[] getTouchableViews() { return new View[]{passwordInput}; }

    @Override
    public final EditText[] getEditTexts() { return new EditText[]{passwordInput}; }

    final class PasswordTextWatcher implements TextWatcher {

        @Override
        public final void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        @Override
        public final void onTextChanged(CharSequence s, int start, int before, int count) {
            // on the first change after a login attempt, keep only the newly typed text
            if (textWatchEnabled) {
                // The flag is cleared before setText, because setText calls onTextChanged again
                // and that nested call must do nothing.
                textWatchEnabled = false;
                // Example: the field holds "secret" and the user types "a" at the end, so start is
                // 6 and count is 1, and the field becomes "a" with the cursor after it.
                String str = s.toString().substring(start, start + count);
                passwordInput.setText(str);
                passwordInput.setSelection(str.length());
            }
        }

        @Override
        public final void afterTextChanged(Editable s) { }
    }

    /**
     * Builds the page only after the service is bound, so the auto-login state can be decided
     * before any view is shown.
     */
    @Override
    protected final void onHeatServiceConnected() {
        if (!forceLogin) {
            boolean wifiState = isWifiConnected();
            boolean enableAutoLogin = LoginHelper.getSavedCredentials(activity)[0].equals("1");
            if (enableAutoLogin && wifiState) loginState = 0;
            else if (enableAutoLogin) loginState = 1;
            else loginState = 2;
        } else {
            loginState = 2;
        }
        // A local copy of the field; the click listener below reads the field itself at click
        // time.
        int loginState = this.loginState;
        addPage(R.layout.n2018_layout_login, true);
        View loginPage = getPageView();
        loginPanel = (ViewGroup) loginPage.findViewById(R.id.vgLogin);
        logoutPanel = (ViewGroup) loginPage.findViewById(R.id.vgLogout);
        // The logout button is taken as the first child of the logout panel.
        logoutButton = (Button) logoutPanel.getChildAt(0);
        passwordInput = (EditText) loginPage.findViewById(R.id.edtPwd);
        loginButton = (Button) loginPage.findViewById(R.id.btnLogin);
        TextView linkButton = (TextView) loginPage.findViewById(R.id.tvSetAdminPwd);
        passwordInput.setFilters(createNameFilters());
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        if (loginState == 0) {
            goneAll(loginPanel);
            showAll(logoutPanel);
        } else {
            showAll(loginPanel);
            goneAll(logoutPanel);
            if (loginState == 1) {
                // A placeholder that only gets past the empty check; on click, state 1 swaps in
                // the saved password, and the disabled controls stop any edit.
                passwordInput.setText("xxxxxx");
                passwordInput.setEnabled(false);
                loginButton.setEnabled(false);
            } else if (loginState == 2) {
                passwordInput.requestFocus();
                Logger.debug("弹出软键盘");
                KeyboardUtils.showKeyboard(passwordInput, activity);
            }
        }

        passwordInput.addTextChangedListener(new PasswordTextWatcher());

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Armed before the empty check, so even a rejected click makes the next keystroke
                // clear the field.
                textWatchEnabled = true;
                String passwd = passwordInput.getText().toString();
                if(passwd.length()<=0){
                    showToastRes(R.string.toast_password_can_not_empty);
                    return;
                }
                // In state 1 the saved password is sent instead of the placeholder text in the
                // field.
                if (SLogin.this.loginState == 1) {
                    String[] savedCredentials = LoginHelper.getSavedCredentials(activity);
                    passwd = savedCredentials[2];
                }

                // Both controls stay disabled until one of the callbacks below re-enables them on
                // the UI thread.
                passwordInput.setEnabled(false);
                loginButton.setEnabled(false);
                LoginHelper.LoginCallback listener = new LoginHelper.LoginCallback() {

                    @Override
                    public void onLoginSuccess() {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                passwordInput.setText(null);
                                if (autoLogin) {
                                    setResult(Activity.RESULT_OK);
                                    finish();
                                    overridePendingTransition(0, R.anim.n2018_login_auto_out);
                                }
                                else {
                                    passwordInput.setEnabled(true);
                                    loginButton.setEnabled(true);
                                    goneAll(loginPanel);
                                    SLogin.this.fadeIn(logoutPanel);
                                }
                            }
                        });
                    }

                    @Override
                    public void onLoginFailure() {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                passwordInput.setEnabled(true);
                                loginButton.setEnabled(true);
                            }
                        });
                    }
                };
                // A null user name makes loginAsync log in as "admin".
                LoginHelper.loginAsync(activity, null, passwd, listener);
            }
        });
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only status 1 sends the logout request; for any other status only local state is
                // changed.
                int newState = getWifiStatus();
                if(newState == 1){
                    final Activity threadActivity = activity;
                    logoutButton.setEnabled(false);
                    LoginHelper.ExitCallback listener = new LoginHelper.ExitCallback() {
                        @Override
                        public void onExitSuccess() {
                            threadActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    logoutButton.setEnabled(true);
                                    goneAll(logoutPanel);
                                    fadeIn(loginPanel);
                                }
                            });
                        }

                        @Override
                        public void onExitFailure() {
                            threadActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    logoutButton.setEnabled(true);
                                    // Even when the exit request fails, auto-login is cleared and
                                    // the login form is shown again.
                                    LoginHelper.clearAutoLogin(activity);
                                    goneAll(logoutPanel);
                                    fadeIn(loginPanel);
                                }
                            });
                        }
                    };
                    // ExitTask makes a blocking network call, so it runs on its own thread.
                    new Thread(new ExitTask(threadActivity, listener)).start();
                }else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // No request is sent: only the auto-login flag is cleared and the
                            // panels are swapped.
                            LoginHelper.clearAutoLogin(activity);
                            goneAll(logoutPanel);
                            fadeIn(loginPanel);
                        }
                    });
                }

            }
        });

        linkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int wifi = getWifiStatus();
                // Admin settings open only when the Wi-Fi status is 1; otherwise the tap does
                // nothing.
                if(wifi == 1){
                    launchActivity(SAdminSetting.class);
                }
            }
        });

        // Text sizes, layout and padding all go through the base activity's scaling helpers and
        // are applied before the page fades in.
        setTextSizeScaled(loginButton, 50);
        setTextSizeScaled(logoutButton, 50);
        setTextSizeScaled(passwordInput, 35);
        setTextSizeScaled(linkButton, 30);
        adjustLayout(logoutPanel, -1, -3, 320);
        setPaddingScaled(logoutPanel, 110, -3, 110, -3);
        adjustLayout(loginPanel, -1, -3, 320);
        setPaddingScaled(loginPanel, 110, -3, 110, -3);
        adjustSize(linkButton, -3, -3, 50, -3);
        fadeInSlow(loginPage);
    }

    /**
     * The result is always RESULT_CANCELED. In auto-login mode finishPage is used instead of the
     * default back handling.
     */
    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_CANCELED);

        if (autoLogin) finishPage();
        else super.onBackPressed();
    }

    /**
     * Reads the launch extras and registers the receiver, then binds the service. The page is
     * built later in onHeatServiceConnected.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loginState = -1;
        textWatchEnabled = true;
        Intent intent = getIntent();
        autoLogin = intent.getBooleanExtra("is_auto_in", false);
        forceLogin = intent.getBooleanExtra("is_need_force_login", false);
        String title = intent.getStringExtra("activity_title_bar_name");
        if (title != null) setTitle(title);
        setupTitleBar();
        closeDialogReceiver = new SystemDialogReceiver();
        IntentFilter closeDialogFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(closeDialogReceiver, closeDialogFilter);
        // Binding comes last, after the state fields and the receiver are ready for the connection
        // callback.
        bindHeatService();
    }

    public void setupTitleBar() {
        this.setTitleBarType(1);
        this.setTitleRes(R.string.title_admin_login);
    }

    /**
     * Undoes onCreate: hides the keyboard, unregisters the receiver registered there and unbinds
     * the service.
     */
    @Override
    protected void onDestroy() {
        BasePopup.hideKeyboard(activity);
        unregisterReceiver(closeDialogReceiver);
        unbindHeatService(null);
        super.onDestroy();
    }

    /**
     * Hides the soft keyboard when the system closes dialogs because the home or recent-apps key
     * was pressed. Other reasons are ignored.
     */
    final class SystemDialogReceiver extends BroadcastReceiver {
        final String reasonExtra = "reason";
        final String recentAppsReason = "recentapps";
        final String homeKeyReason = "homekey";

        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                String reason = intent.getStringExtra(reasonExtra);
                if (reason != null) {
                    if (reason.equals(homeKeyReason)) {
                        Logger.info("Home键被监听");
                        BasePopup.hideKeyboard(activity);
                    } else if (reason.equals(recentAppsReason)) {
                        Logger.info("多任务键被监听");
                        BasePopup.hideKeyboard(activity);
                    }
                }
            }
        }
    }
}
