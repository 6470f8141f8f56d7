/*
 * Builds its popup window on the first show and reuses it afterwards; texts stored before that are
 * copied into the views when the window is built. show does not display the window itself: it
 * registers the keyboard listener, focuses the input and opens the keyboard after a delay.
 * onKeyboardHeightChanged, registered through setOnWindowChangedListener, then shows the popup and
 * sizes a bottom spacer to the reported height. Dismissing resets the spacer to zero, removes the
 * keyboard listener and hides the keyboard.
 */
package fanw.sd.widget;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sydalia.cn.nubia.m3z.R;

import n2018.util.Logger;
import n2018.util.ScreenInfo;
import n2018.widget.BasePopup;

/**
 * A popup window with a title, an input box and two buttons. An
 * {@link OnInputListener} receives the entered text when the right
 * button is clicked.
 */
public final class InputDialog extends BasePopup implements
        BasePopup.OnWindowChangedListener {

    /**
     * Used only to anchor the popup to this context's window decor view in
     * onKeyboardHeightChanged.
     */
    private Context context2;
    private String title = null;
    private String leftText = null;
    private String rightText = null;
    private String inputText = null;
    private String hint = null;
    private int contentHeight = 0;
    /**
     * These views stay null until the first show builds the popup, so the setters check them
     * before writing.
     */
    TextView titleView = null;
    EditText inputView = null;
    View bottomView = null;
    /**
     * When set, the right button hands it the text and leaves dismissing to it.
     */
    OnInputListener listener = null;

    public InputDialog(final Context context) {
        super(context);
        context2 = context;
    }

    /**
     * Only stores the texts; they reach the views when show first builds the popup, so calls after
     * that leave the displayed texts unchanged.
     */
    public final void setButtonTexts(final Object title, final Object input,
            final Object left, final Object right) {
        this.title = toText(title);
        this.inputText = toText(input);
        this.leftText = toText(left);
        this.rightText = toText(right);
    }

    /**
     * Unlike setButtonTexts, this also updates views that are already built; a null hint clears
     * the shown hint.
     */
    public final void setTitleAndInput(final Object title, final Object input,
            final Object hint) {
        this.title = toText(title);
        this.inputText = toText(input);
        this.hint = toText(hint);
        if(titleView != null)
            titleView.setText(this.title);
        if(inputView != null){
            inputView.setText(this.inputText);
            inputView.setHint(this.hint);
        }
    }

    /**
     * An Integer is resolved as a string resource id, a String is returned as is, and null or any
     * other type gives null, which clears that text when applied.
     */
    private String toText(final Object text){
        if(text != null){
            if(text instanceof Integer)
                return context.getString(((Integer)text).intValue());
            else if(text instanceof String)
                return (String)text;
        }
        return null;
    }

    /**
     * Also resets the stored text so the next show does not restore the old input.
     */
    public final void clearInput(){
        this.inputText = null;
        if(inputView != null)
            inputView.setText(inputText);
    }

    public final void show(final long delay) {
        if (popupWindow == null) {
            ScreenInfo screenInfo = ScreenInfo.get(context);
            LayoutInflater inflater = LayoutInflater.from(context);
            View alertDialog = inflater.inflate(R.layout.fanw_sd_show_dialog, null);
            alertDialog.setBackgroundColor(0);
            titleView = alertDialog.findViewById(R.id.tvTitle);
            inputView = alertDialog.findViewById(R.id.edtInput);
            final Button leftButton = alertDialog.findViewById(R.id.btnLeft);
            final Button rightButton = alertDialog.findViewById(R.id.btnRight);
            bottomView = alertDialog.findViewById(R.id.vBottom);
            // Full screen width, wrap-content height, and focusable so the EditText can take
            // keyboard input.
            popupWindow = new PopupWindow(alertDialog, screenInfo.width, LinearLayout.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setContentView(alertDialog);
            popupWindow.setOutsideTouchable(false);
            popupWindow.setAnimationStyle(R.style.popwindow_anim_style_downshow);
            titleView.setText(title);
            leftButton.setText(leftText);
            rightButton.setText(rightText);
            inputView.setText(inputText);
            inputView.setHint(hint);
            // Undoes what showing set up, so the next show starts with no keyboard padding and a
            // fresh keyboard registration.
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public final void onDismiss() {
                    InputDialog.this.unregisterKeyboardListener();
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)bottomView.getLayoutParams();
                    params.height = 0;
                    bottomView.setLayoutParams(params);
                    fadeWindow(false);
                    inputView.clearFocus();
                    hideKeyboard(context);
                }
            });
            leftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    popupWindow.dismiss();
                }
            });
            // With a listener set the popup stays open; the listener receives the current text and
            // must call dismiss itself.
            rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    if(listener != null){
                        listener.onInput(InputDialog.this.inputView.getText().toString());
                    } else {
                        popupWindow.dismiss();
                    }
                }
            });
            setOnWindowChangedListener(this);
        }
        Logger.debug("调用创建完成");
        // The popup only appears once onKeyboardHeightChanged reports a height, so this
        // registration must come before the keyboard is opened below.
        registerKeyboardListener();
        inputView.requestFocus();
        if(inputView != null)
            inputView.setText(inputText);
        // Puts the cursor after the restored text, e.g. at position 3 for "abc".
        inputView.setSelection(inputView.length());
        // Negative delays are clamped, e.g. -100 becomes 0, before the keyboard request is posted.
        final long delay2 = delay < 0 ? 0 : delay;
        handler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                showKeyboard(inputView);
            }
        }, delay2);
        Logger.debug("数据重设完成");
    }

    /**
     * Does nothing before the first show; otherwise the onDismiss cleanup runs.
     */
    public final void dismiss(){
        if(popupWindow != null){
            popupWindow.dismiss();
        }
    }

    public final int getContentHeight() {
        return this.contentHeight;
    }

    @Override
    public final void onKeyboardHeightChanged(final int height) {
        // The first report after show displays the popup at the bottom; every report resizes the
        // spacer so the input sits above the reported height.
        if (popupWindow != null) {
            if (!popupWindow.isShowing()) {
                fadeWindow(true);
                // The cast means context2 must be an Activity.
                popupWindow.showAtLocation(((Activity)(context2)).getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
            }
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)bottomView.getLayoutParams();
            params.height = height;
            bottomView.setLayoutParams(params);
        }
    }

    /**
     * Replaces any earlier listener; null makes the right button dismiss again.
     */
    public final void setOnInputListener(OnInputListener listener){
        this.listener = listener;
    }

    /**
     * Callback that receives the text entered in the InputDialog.
     */
    public interface OnInputListener {
        /**
         * Called with the entered text when the right button is clicked.
         * @param inputStr text the user entered
         */
        public void onInput(final String inputStr);
    }
}
