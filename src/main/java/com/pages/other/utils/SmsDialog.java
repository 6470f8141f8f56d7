/*
 * Shows an SMS dialog inflated from a layout, with a title, a message and up to three buttons.
 * buildContent creates the Dialog and looks up its views. setMode then picks the button labels and
 * decides whether the neutral button is visible, setTitle and setMessage fill in the text, and
 * setButtonClickListener connects clicks to a DialogListener. setMode(2) must be called before
 * setButtonClickListener, because the neutral button gets a click handler only when
 * thirdButtonShown is already true.
 */
package com.pages.other.utils;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydalia.cn.nubia.m3z.R;
import n2018.util.ScreenInfo;

/**
 * @Description: 短信对话框
 */
public final class SmsDialog extends BaseDialog {
    
    private TextView titleView;
    private TextView messageView;
    private Button positiveButton;
    private Button negativeButton;
    private Button neutralButton;
    
    /**
     * Set only by setMode(2); setButtonClickListener reads it to decide whether to bind the
     * neutral button.
     */
    boolean thirdButtonShown;

    public SmsDialog(Context context) {
        super(context);
    }

    @SuppressLint("InflateParams")
    @Override
    protected void buildContent() {
        // Four fifths of the screen width, passed through ScreenInfo.scale; e.g. a width of 1000
        // gives 800 before scaling.
        int dialogWidth = ScreenInfo.scale(
                ScreenInfo.get(context).width / 5f * 4f);
        // The layout is inflated with no parent, so its width comes from the params given to
        // addContentView.
        LinearLayout buttonLayout = (LinearLayout) LayoutInflater.from(context)
                .inflate(R.layout.dlg_sms, null);
        buttonLayout.setOrientation(LinearLayout.VERTICAL);
        dialog = new Dialog(context, R.style.Dialog);
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.addContentView(buttonLayout,
                ViewLayoutUtils.createWidthParams(dialogWidth));
        
        titleView = (TextView) buttonLayout.findViewById(R.id.tvTitle);
        messageView = (TextView) buttonLayout.findViewById(R.id.tvMessage);
        positiveButton = (Button) buttonLayout
                .findViewById(R.id.btnPositive);
        negativeButton = (Button) buttonLayout
                .findViewById(R.id.btnNegative);
        neutralButton = (Button) buttonLayout
                .findViewById(R.id.btnNeutral);
    }

    public void setMode(int mode) {
        // Any mode outside 0 to 2 falls back to 0; e.g. 5 or -1 behaves like 0.
        if (mode > 2 || mode < 0) {
            mode = 0;
        }
        switch (mode) {
            case 0:
                // Modes 0 and 1 differ only in the negative button's label, and both hide the
                // neutral button.
                positiveButton.setText(R.string.title_cancel);
                negativeButton.setText(R.string.title_reply);
                neutralButton.setVisibility(View.GONE);
                break;
            case 1:
                positiveButton.setText(R.string.title_cancel);
                negativeButton.setText(R.string.title_rewrite_message);
                neutralButton.setVisibility(View.GONE);
                break;
            case 2:
                // Recorded so that a later setButtonClickListener call also binds the neutral
                // button that this mode makes visible.
                thirdButtonShown = true;
                positiveButton.setText(R.string.title_cancel);
                neutralButton.setText(R.string.title_resend_message);
                negativeButton.setText(R.string.title_another_message);
                neutralButton.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    public SmsDialog setMessage(String s) {
        messageView.setText(s);
        return this;
    }

    public SmsDialog setTitle(String s) {
        titleView.setText(s);
        return this;
    }

    /**
     * Returns a copy of the title currently shown as a String.
     */
    public String getTitle() {
        return titleView.getText().toString();
    }

    public void show() {
        dialog.show();
    }

    @Override
    public void setButtonClickListener(final DialogListener listener) {
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener is allowed; the click still dismisses the dialog.
                if (listener != null) {
                    listener.onNegativeClick(SmsDialog.this);
                }
                dismissDialog();
            }
        });

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPositiveClick(SmsDialog.this);
                }
                dismissDialog();
            }
        });

        // 只有显示第三个按钮时才绑定其点击事件
        if (thirdButtonShown) {
            neutralButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The neutral callback receives no dialog reference, unlike the other two.
                        listener.onNeutralClick();
                    }
                    dismissDialog();
                }
            });
        }
    }

}
