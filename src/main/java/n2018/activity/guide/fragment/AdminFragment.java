/*
 * Builds an admin password screen with an entry field, a repeat field and a strength meter, and
 * reports the entries to the attached activity through GuideCallback under the key "admin". A
 * watcher on each field caps it at 32 characters, refreshes the shared values array (key, first
 * entry, repeat entry) and then sends onSettingChanged. Edits of the first field also recompute
 * the meter. Pressing done on the repeat field, or pressing the next button, sends
 * onSettingSubmitted. Every listener uses the callback stored in onAttach, so the fragment must be
 * attached before any of them fire.
 */
package n2018.activity.guide.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.sydalia.cn.nubia.m3z.R;
import com.widget.view.BLWPasswordView;

import n2018.activity.BaseFragment;
import n2018.activity.guide.callback.GuideCallback;
import n2018.util.Logger;
import n2018.util.SecurityLevels;
import n2018.widget.BLPasswordLevel;

public class AdminFragment extends BaseFragment {

    private View rootView;
    private BLWPasswordView passwordView;
    private BLWPasswordView repeatPasswordView;
    private BLPasswordLevel levelView;
    private TextView nextButton;

    /**
     * Host activity cast in onAttach; every listener here calls it without a null check.
     */
    private GuideCallback callback;
    /**
     * Value from setPassword that the next button writes into both fields and then submits.
     */
    private String password;
    /**
     * Shared by both watchers and both submit paths: slot 0 is the setting key, slot 1 the first
     * field's text, slot 2 the repeat field's text.
     */
    private String[] values = new String[3];

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置项类型 密码设置
        values[0] = "admin";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.n2018_layout_admin_set_simple, container, false);
        passwordView = (BLWPasswordView) rootView.findViewById(R.id.edtPwd);
        repeatPasswordView = (BLWPasswordView) rootView.findViewById(R.id.edtPwdRepeat);
        levelView = (BLPasswordLevel) rootView.findViewById(R.id.pl);
        nextButton = (TextView) rootView.findViewById(R.id.btnNext);
        TextView repeatPasswordLabel = (TextView) rootView.findViewById(R.id.tvPwdRepeat);
        TextView levelLabel = (TextView) rootView.findViewById(R.id.tvLevel);
        TextView passwordLabel = (TextView) rootView.findViewById(R.id.tvPwd);
        TextView infoLabel = (TextView) rootView.findViewById(R.id.tvInfo);
        // Starts the meter at level 0, the same level onPasswordChanged shows for an empty
        // password.
        levelView.setLevel(0);
        // Indexes 0 and 1 tell onPasswordChanged which slot the watched field owns; only index 0
        // rates strength.
        passwordView.addTextChangedListener(new AdminPasswordWatcher(passwordView, 0));
        repeatPasswordView.addTextChangedListener(new AdminPasswordWatcher(repeatPasswordView, 1));
        setCjkInputFilter(passwordView);
        setCjkInputFilter(repeatPasswordView);
        passwordView.setVersionType(1);
        repeatPasswordView.setVersionType(1);
        repeatPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            /**
             *  The user has performed an action with an input method.
             *
             * @param textview TextView that is the target of the action
             * @param actionId The actionId of the action
             * @param event key event.
             */
            @Override
            public final boolean onEditorAction(TextView textview, int actionId, KeyEvent event) {
                Logger.log("actionId = " + actionId);
                boolean bool = false;
                // 6 and 0 are EditorInfo.IME_ACTION_DONE and IME_ACTION_UNSPECIFIED; any other
                // action returns false so the default editor handling runs.
                if (actionId == 6 || actionId == 0) {
                    String firstInput = passwordView.getText().toString();
                    String secondInput = repeatPasswordView.getText().toString();
                    // A match only decides whether focus is cleared and the keyboard hidden; the
                    // submission below runs either way with both raw entries.
                    if (firstInput.equals(secondInput)) {
                        repeatPasswordView.clearFocus();
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm.isActive() && repeatPasswordView != null && repeatPasswordView.getWindowToken() != null) {
                            imm.hideSoftInputFromWindow(repeatPasswordView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                    }
                    bool = true;
                    callback.onSettingSubmitted(values[0], firstInput, secondInput);
                    return bool;
                }
                return bool;
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // setText fires both watchers synchronously, so the activity receives
                // onSettingChanged for these values before the submission below.
                passwordView.setText(password);
                repeatPasswordView.setText(password);
                callback.onSettingSubmitted(values[0], password, password);
            }
        });
        setTextSizeScaled(nextButton, 30);
        setTextSizeScaled(infoLabel, 30);
        setTextSizeScaled(passwordLabel, 40);
        setTextSizeScaled(passwordView, 40);
        setTextSizeScaled(levelLabel, 40);
        setTextSizeScaled(repeatPasswordLabel, 40);
        setTextSizeScaled(repeatPasswordView, 40);
        setLinearLayoutSizeScaled(nextButton, -3, -3, 30);
        setLinearLayoutSizeScaled(infoLabel, -3, -3, 30);
        setLinearLayoutSizeScaled(passwordLabel, -3, -3, 60);
        setLinearLayoutSizeScaled(passwordView, -3, 100, 36);
        setLinearLayoutSizeScaled((View) (levelLabel.getParent()), -3, -3, 30);
        setLinearLayoutSizeScaled(repeatPasswordLabel, -3, -3, 60);
        setLinearLayoutSizeScaled(repeatPasswordView, -3, 100, 36);
        return rootView;
    }

    /**
     * Returns the password fields that exist, in screen order; if neither has been created, the
     * single element is null.
     */
    public final EditText[] resetState() {
        if (passwordView != null && repeatPasswordView != null) {
            return new EditText[] { passwordView, repeatPasswordView };
        }
        if (passwordView != null) {
            return new EditText[] { passwordView };
        }
        return new EditText[] { repeatPasswordView };
    }

    /**
     *  Limits the field to 32 characters and reports the current values.
     */
    final class AdminPasswordWatcher implements TextWatcher {

        private EditText editText;
        /**
         * Fixed at 32 by the private constructor.
         */
        private int maxLength;
        private int fieldIndex;

        public AdminPasswordWatcher(EditText editText, int fieldIndex) {
            this(editText, fieldIndex, (byte) 0);
        }

        /**
         * The byte argument is unused; it only gives this constructor a distinct signature.
         */
        private AdminPasswordWatcher(EditText editText, int fieldIndex, byte shit) {
            this.editText = editText;
            maxLength = 32;
            this.fieldIndex = fieldIndex;
        }

        @Override
        public final void beforeTextChanged(CharSequence sequence, int p1, int p2, int p3) { }

        @Override
        public final void onTextChanged(CharSequence sequence, int p1, int p2, int p3) {
            Editable editableText = editText.getText();
            // Over-long input, such as a paste, is cut back to its first 32 characters. The
            // setText call re-enters this watcher, and that nested call takes the else branch
            // because the text now fits.
            if (editableText.length() > maxLength) {
                int selectIndex = Selection.getSelectionEnd(editableText);
                String newStr = editableText.toString().substring(0, maxLength);
                editText.setText(newStr);
                editableText = editText.getText();
                // Keeps the caret where it was unless it now lies past the end: a caret at 40
                // after a 40-character paste moves to 32, while a caret at 10 stays at 10.
                Selection.setSelection(editableText, selectIndex > editableText.length() ? editableText.length() : selectIndex);
                onPasswordChanged(fieldIndex, newStr);
            } else {
                onPasswordChanged(fieldIndex, editableText.toString());
            }
            // Sends all three slots, so the activity gets both fields' current text and not only
            // the field just edited.
            callback.onSettingChanged(values[0], values[1], values[2]);
        }

        @Override
        public final void afterTextChanged(Editable editable) { }
    }

    /**
     * Stores content in the slot owned by fieldIndex and rereads the other field from its view, so
     * both slots match the screen.
     */
    private void onPasswordChanged(int fieldIndex, String content) {
        SecurityLevels.Strength strength;
        if (fieldIndex == 0) {
            values[1] = content;
            values[2] = repeatPasswordView.getText().toString();
            int length = content.length();
            int numOfType = 0;
            // Builds a bit set of character classes, with 1 for a digit, 2 for an ASCII letter and
            // 4 for anything else, so "abc123" gives 3.
            for (int i = 0; i < length; i++) {
                char c = content.charAt(i);
                numOfType = numOfType | ((c >= '0' && c <= '9') ? 1
                        : ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z')) ? 2
                        : 4);
            }
            int classCount = 0;
            // Counts the set bits among the low three; for "abc123" the mask 3 gives 2 classes.
            for (int ii = 0; ii < 3; ii++) {
                if ((numOfType & 1) == 1) {
                    classCount += 1;
                }
                numOfType >>>= 1;
            }
            // Worked cases: "" is DEF, "ab1" is WEAK (under 6), "abcdefgh" is WEAK (one class,
            // under 10), "abcdefghij" and "abc123" are STRONG, and "ab1!xy" is SECURE.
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
        } else {
            // Repeat field edits only refresh the slots, so the meter reflects the first field
            // alone.
            values[1] = passwordView.getText().toString();
            values[2] = content;
        }
    }

    public final void setPassword(final String string) {
        password = string;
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
