/*
 * Builds the compose-SMS page: a receiver number field, a message field with a live character
 * counter, and a send button, all inside the page's bottom container. Sending starts from the
 * button or the keyboard's done action through initViews. That method checks both fields, shows a
 * waiting dialog and posts the request on a worker thread. SmsSendCallback writes the outcome into
 * sendStatus, and initViews hands it to the optional listener or to SendSuccessRunnable or
 * SendFailureRunnable, which close the activity on the UI thread. CommonActivity.isShowing is
 * raised while a send is in flight.
 */
package n2018.activity.sms;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.widget.util.router.RequestParams;
import com.widget.util.router.RouterClient;
import com.page.view.Page;
import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.Main.CommonActivity;
import com.sydalia.ui.Main.Reloadable;
import com.widget.dialog.WaitingDialog;
import com.widget.view.BLWImageView;

import java.util.regex.Pattern;

import n2018.util.Logger;
import n2018.util.ScreenInfo;

public class SmsAppendPageView extends Page implements Reloadable {

    /**
     * Outcome of the last send: 0 before a send or without a 200 response, otherwise 1 to 4 as set
     * by SmsSendCallback; only 2 counts as success here.
     */
    int sendStatus;
    EditText numberInput, contentInput;
    TextView wordCount;
    /**
     * Optional; it receives every status other than 2, including 0, and is called from the send
     * thread rather than the UI thread.
     */
    private IntResultListener listener;

    /**
     * Caps the message length as the user types and keeps the counter text in the form
     * length/limit.
     */
    private final class CharLimitWatcher implements TextWatcher {

        private EditText editText = null;

        public CharLimitWatcher(EditText edittext) {
            editText = edittext;
        }

        @Override
        public void afterTextChanged(Editable s) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // The limit is 612 for text with no character in the range below and 306 once any
            // character falls in it; an empty field keeps 612.
            int maxLimit = 612;
            Editable editable = editText.getText();
            int len = editable.length();

            // Any Chinese character halves the allowed length
            if(len != 0){
            char[] cc = editable.toString().toCharArray();
            int count2 = cc.length;
            Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
            boolean isChinese = false;

            // The loop stops at the first match, because one character is enough to switch to the
            // lower limit.
            for (int j = 0; j < count2; j++) {
                if (p.matcher("" + cc[j]).matches()) {
                    isChinese = true;
                    break;
                }
            }
            maxLimit = isChinese ? 306 : 612;
            }
            wordCount.setText(len + "/" + maxLimit);

            // Example: pasting 320 characters that include one matching character gives a limit of
            // 306, so the text is cut to its first 306 characters and a cursor at 320 is moved to
            // 306; setText runs this watcher again on the shorter text, which then only updates
            // the counter.
            if (len > maxLimit) {
                int selEndIndex = Selection.getSelectionEnd(editable);
                String str = editable.toString();
                String newStr = str.substring(0, maxLimit);
                editText.setText(newStr);
                editable = editText.getText();
                int newLen = editable.length();
                if (selEndIndex > newLen) {
                    selEndIndex = editable.length();
                }
                Selection.setSelection(editable, selEndIndex);
            }
        }

    }

    public SmsAppendPageView(Context c) {
        super(c);

        View view = LayoutInflater.from(context).inflate(R.layout.page_sms_edit, this, false);
        // The scrolling area is hidden, and the bottom container gets a fixed height of 3000
        // pixels and holds the inflated editor instead.
        scrollContent.setVisibility(View.GONE);
        bottomContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 3 * 1000));
        bottomContainer.addView(view);
        wordCount = (TextView) view.findViewById(R.id.tvLastWord);
        numberInput = (EditText) view.findViewById(R.id.edtReceivers);
        contentInput = (EditText) view.findViewById(R.id.edtContent);
        // The watcher only runs once the text changes, so the counter starts at the default limit
        // here.
        wordCount.setText("0/612");

        BLWImageView btnSend = (BLWImageView) view.findViewById(R.id.btnSend);
        // SRC_IN keeps only the arrow's shape and fills it with the normal button color.
        Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.btn_e_arrow_pressed, null);
        drawable.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.bg_button_normal), PorterDuff.Mode.SRC_IN));
        btnSend.setImageDrawable(drawable);
        btnSend.setColorById(R.color.bg_button_normal);
        btnSend.setColorPressedById(R.color.bg_button_pressed);
        btnSend.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // initViews performs the field checks and the send.
                initViews();
            }
        });

        setPhoneKeyListener(numberInput);
        // Receiver numbers are capped at 20 characters; the filter drops anything longer.
        numberInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        contentInput.addTextChangedListener(new CharLimitWatcher(contentInput));
        numberInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        contentInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        contentInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                Logger.debug("actionId = " + actionId);
                // IME_NULL is what arrives for the Enter key, so Enter sends the message just like
                // the done action.
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL) {
                    contentInput.clearFocus();
                    hideKeyboard(contentInput, SmsAppendPageView.this.getContext());
                    initViews();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public EditText[] getEdts() {
        return new EditText[]{numberInput, contentInput};
    }

    @Override
    public View[] getIgnore() {
        return new View[]{numberInput, contentInput};
    }


    /**
     * A choice of 1 focuses the number field and switches it to phone input, 2 focuses the message
     * field, and any other value does nothing.
     */
    public final void focusInput(int choice) {
        EditText focused;
        switch (choice) {
            case 1:
                focused = numberInput;
                focused.setInputType(InputType.TYPE_CLASS_PHONE);
                break;

            case 2:
                focused = contentInput;
                break;

            default:
                return;
        }

        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(focused, InputMethodManager.SHOW_FORCED);
        // showSoftInput targets the field, then toggleSoftInput is called with SHOW_FORCED; focus
        // is requested only after both, and the cursor goes to the end of the existing text.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_NOT_ALWAYS);
        focused.requestFocus();
        focused.setSelection(focused.length());
    }

    public static void hideKeyboard(EditText edt, Context context) {
        InputMethodManager inputMethodManager = (InputMethodManager) context
                .getSystemService(Context
                        .INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(edt.getWindowToken(), 0);
    }

    public void setNumber(String number) {
        // Null or empty input becomes an empty string, so the field is cleared instead of being
        // handed null.
        number = TextUtils.isEmpty(number) ? "" : number;
        numberInput.setText(number);
    }

    public void setMessage(String message) {
        message = TextUtils.isEmpty(message) ? "" : message;
        contentInput.setText(message);
    }

    /**
     * Returns a new listener on each call; it resizes the message field to fit the space left
     * whenever the keyboard changes.
     */
    public SSmsAppend.KeyboardShowListener getKeyboardShowListener() {
        return new SSmsAppend.KeyboardShowListener() {
            @Override
            public void onKeyboardChanged(int windowHeight, int keyboardBarHeight, int keyboardHeight) {
                ScreenInfo screenInfo = ScreenInfo.get(context);
                int toHeight = screenInfo.spacing << 2;
                int height = 1 + numberInput.getHeight();
                // Example: window 1920, bar 100, keyboard 800, number field 120 (plus 1), spacing
                // 20 (shifted to 80) and title 150 give 1920 - 100 - (121 + 800 + 80 + 150) = 669
                // pixels for the message field.
                int contentHeight = windowHeight - keyboardBarHeight - (height + keyboardHeight + toHeight + +screenInfo.titleHeight);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contentInput.getLayoutParams();
                params.height = contentHeight;
                contentInput.setLayoutParams(params);
            }
        };
    }

    public void setOnSmsAppendPageViewListener(IntResultListener listener) {
        this.listener = listener;
    }

    public final void initViews() {
        String number = numberInput.getText().toString(), content = contentInput.getText().toString();
        // Each empty field sets one bit, 1 for the number and 2 for the message, so 3 means both
        // are empty and only 0 leads to a send.
        boolean invalidNumber = TextUtils.isEmpty(number), invalidContent = TextUtils.isEmpty(content);
        int number_notEmpty = 0;
        if (invalidNumber) number_notEmpty |= 0x01;
        if (invalidContent) number_notEmpty |= 0x02;

        switch (number_notEmpty) {
            case 3:
                showShortToast(context.getString(R.string.toast_sms_empty_number) + ", " + context.getString(R.string.toast_sms_empty_message));
                break;

            case 2:
                showShortToast(context.getString(R.string.toast_sms_empty_message));
                break;

            case 1:
                showShortToast(context.getString(R.string.toast_sms_empty_number));
                break;
        }

        if (number_notEmpty == 0x00) {
            // The dialog is shown on the calling thread; SendSuccessRunnable and
            // SendFailureRunnable dismiss it.
            WaitingDialog.showWaiting(context).show();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    CommonActivity.isShowing = true;
                    // The fields are read again on the worker thread, so what is sent is their
                    // text when the thread runs.
                    String receiver = numberInput.getText().toString(),
                            content = contentInput.getText().toString();

                    // It is reset before each request, so a response whose code is not 200, which
                    // the callback ignores, reads as 0 below.
                    sendStatus = 0;
                    RouterClient.requestPost("wxml/sms_send.xml", RequestParams.smsParams(receiver, content), new SmsSendCallback(SmsAppendPageView.this));

                    // Only 2 closes the page as a success; every other value goes to the listener
                    // first, then every value except 1 closes the page with failure result 2,
                    // while 1 leaves the page open.
                    switch (sendStatus) {
                        case 2:
                            ((Activity) context).runOnUiThread(new SendSuccessRunnable(SmsAppendPageView.this));
                            break;

                        default:
                            if (null != listener)
                                listener.onResult(sendStatus);

                            if (sendStatus != 1) {
                                ((Activity) context).runOnUiThread(new SendFailureRunnable(SmsAppendPageView.this));
                            }
                            break;
                    }

                    // Cleared after every send whatever the outcome; the success runnable also
                    // clears it on the UI thread.
                    CommonActivity.isShowing = false;
                }
            }).start();
        }
    }


    @Override
    public final void refresh() {
        // Focus is cleared from both fields first, then the keyboard is hidden from whichever view
        // still holds the activity's focus; if no view has focus, nothing is hidden.
        numberInput.clearFocus();
        contentInput.clearFocus();
        Context context = this.context;
        Logger.debug("\u5173\u95ed\u8f6f\u952e\u76d8");
        View focusedView = ((Activity) context).getCurrentFocus();
        if (focusedView != null) {
            ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
        }
        Logger.info("\u5173\u95ed\u952e\u76d8-\u7ed3\u675f\u9875\u9762");
    }
}
