/*
 * Shows a Wi-Fi network name and security type taken from the launching intent, collects a
 * password when the network is secured, and returns that password to the caller as the activity
 * result. onCreate reads the extras, sets the title bar's right button to call confirmExit, and
 * for secured networks enables that button only while the password length is valid.
 * PasswordTextWatcher turns each text change into a length and passes it to the single listener
 * held in passwordChangedListener. The securityType field, set in onCreate, drives isSecured for
 * the rest of the screen's life. Stored passwords are read from and written to PrefStore by
 * network name.
 */
package n2018.activity.wifiextender;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.sydalia.cn.nubia.m3z.R;
import com.widget.view.BLWPasswordView;

import n2018.activity.SN2018BaseActivity;
import n2018.dialog.preset.ConfirmDialog;
import n2018.util.Logger;
import n2018.util.PrefStore;

public class SWifiExtenderAppend extends SN2018BaseActivity {

    BLWPasswordView passwordView;
    TextView ssidView, infoView, securityView;

    @Override
    final public View[] getTouchableViews() {
        return new EditText[]{passwordView};
    }

    @Override
    final public EditText[] getEditTexts() {
        return new EditText[]{passwordView};
    }

    @Override
    protected final void onHeatServiceConnected() {
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setTitle("");
        setTitleBarType(2);
        setRightTextRes(R.string.title_join);
        Intent intent = getIntent();
        // Either extra may be missing; a null security value is handled below the same way as an
        // empty one.
        final String name = intent.getStringExtra("wifi_name");
        String security = intent.getStringExtra("wifi_security");

        setOnTitleBarListener(new TitleBarListener() {
            @Override
            public final void onBackClick() {
            }

            @Override
            public final void onRightClick() {
                confirmExit();
            }
        });

        addPage(R.layout.n2018_layout_wifi_extender_append, true);
        // 密码框
        View pv = getPageView();
        passwordView = (BLWPasswordView) pv.findViewById(R.id.edtSecurity);
        // ssid
        ssidView = (TextView) pv.findViewById(R.id.tvSsid);
        // 描述
        infoView = (TextView) pv.findViewById(R.id.tvInfo);
        // 加密类型
        securityView = (TextView) pv.findViewById(R.id.tvSecurity);

        passwordView.setVersionType(1);
        passwordView.setFilters(createNameFilters());
        passwordView.setImeOptions(EditorInfo.IME_ACTION_DONE);
        passwordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                Logger.info("actionId = " + actionId);
                // IME_ACTION_UNSPECIFIED is accepted too, so an enter key that reports no specific
                // action still clears focus and hides the keyboard.
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
                    passwordView.clearFocus();
                    hideKeyboard(passwordView, activity);
                    return true;
                }
                return false;
            }
        });

        Logger.debug("name=" + name + ",security=" + security);
        // A missing or empty security type means an open network, so join is enabled at once and
        // no watcher is installed; the length rules below never apply.
        if (TextUtils.isEmpty(security)) {
            setRightEnabled(true);
        } else {
            // A plain substring test, so a value such as "WEP" or "WEP-Shared" counts as WEP and
            // "WPA2-PSK" does not.
            final boolean isWep = security.contains("WEP");
            setRightEnabled(false);
            // The watcher checks for a null listener, so the listener can be attached after it;
            // both are in place before the saved password is put into the field further down, so
            // that setText fires the length check.
            passwordView.addTextChangedListener(new PasswordTextWatcher());
            setOnPasswordChangedListener(new PasswordLengthListener() {
                @Override
                public final void onLengthChanged(int length) {
                    if (isWep) {
                        // WEP accepts only exactly 5 or 13 characters; for example, a 10-character
                        // entry keeps join disabled.
                        if (length == 5 || length == 13) {
                            setRightEnabled(true);
                        } else {
                            setRightEnabled(false);
                        }
                    } else {
                        // Non-WEP needs at least 8 characters: a 7-character entry disables join
                        // and an 8-character one enables it.
                        if (length > 7) {
                            setRightEnabled(true);
                        } else {
                            setRightEnabled(false);
                        }
                    }
                }
            });
        }

        ssidView.setText(name);
        // Must be assigned before isSecured is called just below, and before confirmExit or
        // finishWithResult can run, since both branch on it.
        securityType = security;

        if (isSecured()) {
            String password = PrefStore.readPassword(activity, name);
            // Setting the stored text triggers the watcher, so a remembered password that fits the
            // length rule enables join without any typing.
            passwordView.setText(password);
            // Produces the password title followed by the type in brackets, e.g. the title then "
            // [ WPA2-PSK ]".
            securityView.setText(new StringBuilder(getString(R.string.title_password)).append(" [ ").append(security).append(" ]").toString());
            infoView.setText(getString(R.string.info_extender_append));
            // Runs after the text is set so that the caret placed by showKeyboard lands at the end
            // of the restored password.
            showKeyboard(passwordView, activity);
        } else {
            // The whole parent container of the password field is hidden, not only the field, so
            // any label grouped with it disappears as well.
            View layout = (View) passwordView.getParent();
            layout.setVisibility(View.GONE);
            infoView.setText(getString(R.string.info_extender_append3));
        }
    }

    @Override
    protected void onDestroy() {
        // Unbinds before the base class tears down, while the activity is still in a usable state.
        unbindHeatService(null);
        super.onDestroy();
    }

    String securityType;

    private boolean isSecured() {
        return !TextUtils.isEmpty(securityType);
    }

    public final String getSsid() {
        return ssidView.getText().toString();
    }

    public final String getPassword() {
        return passwordView.getText().toString();
    }

    /**
     * Result codes in use are 1 and 2 from confirmExit. For secured networks the SSID and password
     * are saved again; the password is returned under "wifi_password", empty for open networks.
     */
    final private void finishWithResult(int resultCode) {
        // The local variable refers to the same object as the field; every later call goes through
        // it.
        Activity activity = this.activity;
        Intent intent = new Intent();
        if (isSecured()) {
            // 保存名字和密码
            PrefStore.savePassword(this.activity, new String[]{getSsid(), getPassword()});
        }
        intent.putExtra("wifi_password", getPassword());
        activity.setResult(resultCode, intent);
        activity.finish();
        // The transition is set right after finish so that the closing animation slides out to the
        // right.
        activity.overridePendingTransition(R.anim.translate_left_in, R.anim.translate_right_out);
    }

    /**
     * Open networks finish straight away with code 1; secured ones first ask through a dialog.
     */
    public final void confirmExit() {
        if (isSecured()) {
            final ConfirmDialog dialog = new ConfirmDialog(activity);
            dialog.setCancelSetting("0s");
            // Both button handlers save the SSID and password and dismiss the dialog, and they
            // differ only in the result code: the first finishes with 2, the second with 1.
            dialog.setContent(R.string.title_attention,
                    R.string.info_wifi_extender_resetwifi,
                    R.string.title_wifi_extender_resetwifi,
                    R.string.title_wifi_extender_keep,
                    new View.OnClickListener() {
                        @Override
                        public final void onClick(View v) {
                            // 保存名字和密码
                            PrefStore.savePassword(activity, new String[]{getSsid(), getPassword()});
                            dialog.dismiss();
                            finishWithResult(2);
                        }
                    },
                    new View.OnClickListener() {
                        @Override
                        public final void onClick(View v) {
                            // 保存名字和密码
                            PrefStore.savePassword(activity, new String[]{getSsid(), getPassword()});
                            dialog.dismiss();
                            finishWithResult(1);
                        }
                    });
            dialog.show();
        } else {
            finishWithResult(1);
        }
    }

    public static void hideKeyboard(EditText passwordEditText, Context paramContext) {
        // 关闭软键盘
        Logger.info("关闭软键盘");
        InputMethodManager inputMethodManager = (InputMethodManager) paramContext.getSystemService(Context.INPUT_METHOD_SERVICE);

        // 隐藏软键盘
        if (!inputMethodManager.isActive())
            return;
        if (passwordEditText == null)
            return;
        if (passwordEditText.getWindowToken() == null)
            return;
        inputMethodManager.hideSoftInputFromWindow(passwordEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

    }

    private void showKeyboard(final EditText edittext, final Context paramContext) {
        Logger.info("弹出软键盘");
        InputMethodManager inputMethodManager = (InputMethodManager) paramContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Asks for the keyboard on this field, then requests focus and moves the caret to the end,
        // using the text length as the index.
        inputMethodManager.showSoftInput(edittext, InputMethodManager.SHOW_FORCED);
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_NOT_ALWAYS);
        edittext.requestFocus();
        edittext.setSelection(edittext.length());
    }

    /**
     * Holds at most one listener; each setOnPasswordChangedListener call replaces the previous
     * one.
     */
    private PasswordLengthListener passwordChangedListener;

    final class PasswordTextWatcher implements TextWatcher {
        @Override
        public final void afterTextChanged(Editable s) {
        }

        @Override
        public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public final void onTextChanged(CharSequence s, int start, int before, int count) {
            // Length is read from the view's current text rather than from the callback's
            // sequence; both hold the same contents at this point.
            int pass = (passwordView.getText()).length();
            if (passwordChangedListener != null) {
                passwordChangedListener.onLengthChanged(pass);
            }
        }
    }

    public void setOnPasswordChangedListener(PasswordLengthListener l) {
        this.passwordChangedListener = l;
    }

    /**
     * Receives the password's full character count after every edit, including deletions, so it
     * can re-evaluate validity each time.
     */
    public static interface PasswordLengthListener {
        public void onLengthChanged(int count);
    }
}
