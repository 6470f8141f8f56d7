/*
 * Adds a one-tap clear icon and a length cap to a text field. The icon sits in the right
 * compound-drawable slot, and touching inside its bounds empties the text. Focus changes and text
 * edits update the shared clearDrawable and hasFocus fields to show or hide it. A text watcher
 * cuts text longer than maxLength, and the cap is halved when any character falls in
 * U+4E00–U+9FA5.
 */
package com.pages.other.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.sydalia.cn.nubia.m3z.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CleanableEditText extends EditText {

    private Drawable clearDrawable = null;
    private boolean hasFocus = false;
    private int maxLength = 32;

    public CleanableEditText(Context context) {
        super(context);
        init();
    }

    public CleanableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CleanableEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // getCompoundDrawables() returns left, top, right, bottom, so index 2 is the clear icon.
        // Only a finger lift while it is shown is hit-tested.
        if (!(event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null)) {
            return super.onTouchEvent(event);
        }
        int eventX = (int) event.getX();
        int eventY = (int) event.getY();
        // The horizontal hit zone runs from where the right drawable area begins to where the
        // right padding starts.
        boolean isInnerWidth = eventX > (getWidth() - getTotalPaddingRight())
                && eventX < (getWidth() - getPaddingRight());
        int clearDrawableHeight = getCompoundDrawables()[2].getBounds().height();
        // Assumes the icon is centred vertically. With height 100 and icon height 40, a touch
        // counts when y is between 30 and 70.
        int clearDrawableVerticalPosition = (getHeight() - clearDrawableHeight) / 2;
        boolean isInnerHeight = eventY > clearDrawableVerticalPosition
                && eventY < (clearDrawableVerticalPosition + clearDrawableHeight);
        if (isInnerWidth && isInnerHeight) {
            setText("");
        }
        // Passes the event to super even after clearing, so normal cursor and focus handling still
        // run.
        return super.onTouchEvent(event);
    }

    private void init() {
        // Keeps a right drawable set in layout XML and falls back to the app resource only when
        // none is given.
        clearDrawable = getCompoundDrawables()[2];
        if (null == clearDrawable) {
            clearDrawable = getResources().getDrawable(R.drawable.app_help);
        }

        // Sets the bounds explicitly so the height read in onTouchEvent matches the drawable's
        // intrinsic size.
        clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(),
                clearDrawable.getIntrinsicHeight());
        setOnFocusChangeListener(new FocusListener());
        setClearDrawableVisible(false);
        addTextChangedListener(new MaxLengthWatcher(this));
    }

    private void setClearDrawableVisible(boolean visible) {
        // Passing null hides the icon, and the other three slots are passed back unchanged.
        Drawable clear = visible ? clearDrawable : null;
        setCompoundDrawablesWithIntrinsicBounds(getCompoundDrawables()[0],
                getCompoundDrawables()[1], clear, getCompoundDrawables()[3]);
    }

    private final class FocusListener implements OnFocusChangeListener {

        @Override
        public final void onFocusChange(View v, boolean focused) {
            hasFocus = focused;
            if (hasFocus) {
                // On gaining focus the icon is shown only when there is text to clear.
                boolean notEmpty = getText().toString().length() > 0;
                setClearDrawableVisible(notEmpty);
            } else {
                setClearDrawableVisible(false);
            }
        }
    }

    private final class MaxLengthWatcher implements TextWatcher {
        private EditText editText = null;

        public MaxLengthWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public final void onTextChanged(CharSequence s, int start, int before,
                                        int count) {
            Editable editable = editText.getText();
            int length = editable.length();
            // With the default of 32, the cap becomes 16 once any CJK character is present.
            int temp = maxLength;
            if (length != 0) {
                char[] chars = editable.toString().toCharArray();
                boolean hasCh = false;
                Pattern p = Pattern.compile("[\u4E00-\u9FA5]");
                for (char aChar : chars) {
                    Matcher m = p.matcher(aChar + "");
                    if (m.matches()) {
                        hasCh = true;
                        break;
                    }
                }

                // Text containing CJK characters is limited to half the length
                if (hasCh) {
                    temp = maxLength / 2;
                }
            }

            // For example, 20 characters including one CJK character are cut to the first 16. That
            // setText fires this method again, which sees 16 ≤ 16 and stops.
            if (length > temp) {
                int selEndIndex = Selection.getSelectionEnd(editable);
                String str = editable.toString();
                String newStr = str.substring(0, temp);
                editText.setText(newStr);
                editable = editText.getText();
                int newLen = editable.length();
                // Clamps the saved cursor position so it cannot point past the shortened text.
                if (selEndIndex > newLen) {
                    selEndIndex = editable.length();
                }
                Selection.setSelection(editable, selEndIndex);
            }
        }

        @Override
        public final void beforeTextChanged(CharSequence s, int start,
                                            int count, int after) {
        }

        @Override
        public final void afterTextChanged(Editable s) {
            // Runs after every change, including the truncating setText. It shows the icon
            // whenever there is text, without checking hasFocus.
            boolean notEmpty = getText().toString().length() > 0;
            setClearDrawableVisible(notEmpty);
        }
    }
}
