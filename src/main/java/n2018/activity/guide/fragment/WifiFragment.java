/*
 * Builds a Wi-Fi setup screen with a network name field, a password field and a strength meter,
 * and reports to the attached activity through GuideCallback under the key "wifi". Watchers cap
 * each field at 32 characters, keep the values array as key, name and password, and send
 * onSettingChanged after every edit. Only password edits recompute the meter. The next button
 * writes the ssid and password stored by setCredentials into the fields and submits them with
 * onSettingSubmitted.
 */
package n2018.activity.guide.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.sydalia.cn.nubia.m3z.R;
import com.widget.view.BLWPasswordView;

import n2018.activity.BaseFragment;
import n2018.activity.guide.callback.GuideCallback;
import n2018.util.SecurityLevels;
import n2018.widget.BLPasswordLevel;

public class WifiFragment extends BaseFragment {

    private View rootView;
    private EditText nameEdit;
    private BLWPasswordView passwordView;
    private BLPasswordLevel levelView;
    private TextView nextButton;
    private GuideCallback callback;
    /**
     * Stored by setCredentials; the next button submits these stored strings rather than reading
     * the fields back.
     */
    private String ssid;
    private String password;
    /**
     * Slot 0 is the setting key, slot 1 the name field's text and slot 2 the password field's
     * text.
     */
    private String[] values = new String[3];

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置项类型 wifi
        values[0] = "wifi";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.n2018_layout_wifi_set_simple, container, false);
        nameEdit = (EditText) rootView.findViewById(R.id.edtWifiName);
        passwordView = (BLWPasswordView) rootView.findViewById(R.id.edtWifiPwd);
        levelView = (BLPasswordLevel) rootView.findViewById(R.id.pl);
        nextButton = (TextView) rootView.findViewById(R.id.btnNext);
        TextView nameLabel = (TextView) rootView.findViewById(R.id.tvWifiName);
        TextView passwordLabel = (TextView) rootView.findViewById(R.id.tvWifiPwd);
        TextView levelLabel = (TextView) rootView.findViewById(R.id.tvLevel);

        levelView.setLevel(0);
        // Both fields use the same watcher: index 0 marks the name and index 1 the password, and
        // only the password is rated.
        nameEdit.addTextChangedListener(new WifiPasswordWatcher(nameEdit, 0));
        passwordView.addTextChangedListener(new WifiPasswordWatcher(passwordView, 1));

        passwordView.setVersionType(1);
        setCjkInputFilter(passwordView);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Each setText fires the watchers synchronously, so the activity receives
                // onSettingChanged for both fields before the submission.
                nameEdit.setText(ssid);
                passwordView.setText(password);
                callback.onSettingSubmitted(values[0], ssid, password);
            }
        });

        setTextSizeScaled(nextButton, 30);
        setTextSizeScaled(nameLabel, 40);
        setTextSizeScaled(nameEdit, 40);
        setTextSizeScaled(passwordLabel, 40);
        setTextSizeScaled(passwordView, 40);
        setTextSizeScaled(levelLabel, 40);

        setLinearLayoutSizeScaled(nextButton, -3, -3, 30);
        setLinearLayoutSizeScaled(nameLabel, -3, -3, 60);
        setLinearLayoutSizeScaled(nameEdit, -3, 100, 36);
        setLinearLayoutSizeScaled(passwordLabel, -3, -3, 60);
        setLinearLayoutSizeScaled(passwordView, -3, 100, 36);
        setLinearLayoutSizeScaled((View) levelLabel.getParent(), -3, -3, 30);

        return rootView;
    }

    /**
     * Returns the fields that exist, in screen order; if neither has been created, the single
     * element is null.
     */
    public final EditText[] resetState() {
        if (nameEdit != null && passwordView != null) {
            return new EditText[] { nameEdit, passwordView };
        } else if (nameEdit != null) {
            return new EditText[] { nameEdit };
        } else {
            return new EditText[] { passwordView };
        }
    }

    /**
     *  Limits the field to 32 characters and reports the current values.
     */
    final class WifiPasswordWatcher implements TextWatcher {

        private EditText editText;
        private int maxLength;
        private int fieldIndex;

        public WifiPasswordWatcher(EditText editText, int fieldIndex) {
            this(editText, fieldIndex, (byte) 0);
        }

        private WifiPasswordWatcher(EditText editText, int fieldIndex, byte shit) {
            this.editText = editText;
            maxLength = 32;
            this.fieldIndex = fieldIndex;
        }

        @Override
        public final void beforeTextChanged(CharSequence sequence, int p1, int p2, int p3) { }

        @Override
        public final void onTextChanged(CharSequence sequence, int p1, int p2, int p3) {
            Editable editableText = editText.getText();
            // Over-long input is cut back to its first 32 characters, for the name as well as the
            // password. The nested watcher call from setText takes the else branch because the
            // text now fits.
            if (editableText.length() > maxLength) {
                int selectIndex = Selection.getSelectionEnd(editableText);
                String newStr = editableText.toString().substring(0, maxLength);
                editText.setText(newStr);
                editableText = editText.getText();
                // The caret keeps its position unless that position passed the new end: a caret at
                // 40 becomes 32, while a caret at 10 stays at 10.
                Selection.setSelection(editableText, selectIndex > editableText.length() ? editableText.length() : selectIndex);
                onPasswordChanged(fieldIndex, newStr);
            } else {
                onPasswordChanged(fieldIndex, editableText.toString());
            }
            // Sends both fields' current text whichever one was edited, since onPasswordChanged
            // refreshes both slots.
            callback.onSettingChanged(values[0], values[1], values[2]);
        }

        @Override
        public final void afterTextChanged(Editable editable) { }
    }

    /**
     * Stores content in the slot owned by fieldIndex and rereads the other field from its view.
     */
    private void onPasswordChanged(int fieldIndex, String content) {
        SecurityLevels.Strength strength;
        if (fieldIndex == 0) {
            values[1] = content;
            values[2] = passwordView.getText().toString();
        } else {
            values[1] = nameEdit.getText().toString();
            values[2] = content;
            int length = content.length();
            int numOfType = 0;
            for (int i = 0; i < length; i++) {
                char c = content.charAt(i);
                // Bit set of character classes, with 1 for a digit, 2 for an ASCII letter and 4
                // for anything else; "pass-1" gives 7.
                numOfType = numOfType | ((c >= '0' && c <= '9') ? 1
                        : ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z')) ? 2
                        : 4);
            }
            int classCount = 0;
            // Counts the set bits among the low three, so a mask of 7 gives 3 classes.
            for (int ii = 0; ii < 3; ii++) {
                if ((numOfType & 1) == 1) {
                    classCount += 1;
                }
                numOfType >>>= 1;
            }
            // Worked cases: "" is DEF, "abc" is WEAK (under 6), "abcdefgh" is WEAK (one class,
            // under 10), "abc123" is STRONG, and "pass-1" is SECURE.
            if (TextUtils.isEmpty(content)) {
                strength = SecurityLevels.Strength.DEF;
            } else if (length < 6 || (classCount == 1 && length < 10)) {
                strength = SecurityLevels.Strength.WEAK;
            } else if ((classCount == 2 && length >= 6) || (classCount == 1 && length >= 10)) {
                strength = SecurityLevels.Strength.STRONG;
            } else if (classCount == 3 && length >= 6) {
                strength = SecurityLevels.Strength.SECURE;
            } else {
                strength = SecurityLevels.Strength.WEAK;
            }
            // Maps DEF, WEAK, STRONG and SECURE to meter levels 0, 1, 3 and 5.
            if (strength == SecurityLevels.Strength.DEF) {
                levelView.setLevel(0);
            } else if (strength == SecurityLevels.Strength.WEAK) {
                levelView.setLevel(1);
            } else if (strength == SecurityLevels.Strength.STRONG) {
                levelView.setLevel(3);
            } else if (strength == SecurityLevels.Strength.SECURE) {
                levelView.setLevel(5);
            }
        }
    }

    /**
     * Call before the next button is pressed, since the button submits whatever is stored here.
     */
    public final void setCredentials(final String ssid, final String password) {
        this.ssid = ssid;
        this.password = password;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException unless the activity implements GuideCallback.
        callback = (GuideCallback) activity;
    }

    @Override
    protected final void onFragmentVisibleChange(boolean visible) {
        super.onFragmentVisibleChange(visible);
    }

    @Override
    protected final void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();
    }
}
