/*
 * Password input that masks its text and switches to plain text when the eye icon on the right is
 * tapped. init adds a length-limiting TextWatcher and starts masked; onTouchEvent finds taps in
 * the icon's band and calls applyTransformation, which swaps the transformation method and,
 * through setRightDrawable, the eye drawable. setFree turns both the toggle and the field on or
 * off.
 */
package com.pages.other.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.sydalia.cn.nubia.m3z.R;
import n2018.util.ScreenInfo;

public class SecurEditText extends EditText 
{
    private Context context;
    /**
     * When false, touches no longer toggle the mask; setFree changes it together with the enabled
     * state.
     */
    private boolean isFree = true;
    private boolean showPassword = false;
    /**
     * Checked by MaxLengthWatcher on each change; setMaxLength affects only later edits, so text
     * already longer is cut at the next change.
     */
    private int maxLength = 32;
    
    public SecurEditText(Context context, AttributeSet attrs) 
    {
        super(context, attrs);
        init();
    }

    public SecurEditText(Context context) 
    {
        super(context);
        init();
    }
    
    public SecurEditText(Context context, AttributeSet attrs, int defStyle) 
    {
        super(context, attrs, defStyle);
        init();
    }
    
    public final void setMaxLength(int value) 
    {
        maxLength = value;
    }
    
    public void setFree(boolean free) 
    {
        isFree = free;
        setEnabled(free);
    }

    private void init() 
    {
        this.context = getContext();
        this.setOnFocusChangeListener(new NoOpFocusListener());
        
        MaxLengthWatcher watcher = new MaxLengthWatcher(this);
        addTextChangedListener(watcher);
        
        // Sets the open eye first; applyTransformation(false) then replaces it with the closed eye
        // and masks the text, so a new field starts hidden.
        setRightDrawable(1);
        showPassword = false;
        applyTransformation(this, showPassword);
    }

    @Override
	@SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) 
    {
        if (isFree) 
        {
            if (event.getAction() == MotionEvent.ACTION_UP) 
            {
                Drawable rightDraw = getCompoundDrawables()[2]; //right
                if (rightDraw != null) 
                {
                    int x = (int) event.getX();
                    int y = (int) event.getY();
                    int clickSize = rightDraw.getBounds().height();
                    
                    // The band runs from the left edge of the right compound padding (drawable
                    // plus its padding) to where the plain right padding starts, i.e. across the
                    // drawable's width.
                    boolean isInEyeArea = x > (getWidth() - getTotalPaddingRight()) && x < (getWidth() - getPaddingRight());
                    if (isInEyeArea) 
                    {
                        showPassword = !showPassword;
                        applyTransformation(this, showPassword);
                    }
                }
            }
        }
        // Normal EditText handling still runs for every touch, including taps on the eye.
        return super.onTouchEvent(event);
    }
    
    /**
     * Maps states 0 to 3 to the closed, open, closed-focused and open-focused eyes; the shown code
     * passes only 0 and 1. Skipped in the layout editor, where isInEditMode is true.
     */
    private void setRightDrawable(int state) 
    {
        if (!isInEditMode()) 
        {
            Drawable eye = null;
            
            ScreenInfo info = ScreenInfo.get(context);
            
            switch (state) 
            {
                case 0:
                    eye = getResources().getDrawable(R.drawable.eyes_close);
                    break;
                case 1:
                    eye = getResources().getDrawable(R.drawable.eyes_open);
                    break;
                case 2:
                    eye = getResources().getDrawable(R.drawable.eyes_close_focus);
                    break;
                case 3:
                    eye = getResources().getDrawable(R.drawable.eyes_open_focus);
                    break;
            }
            // Bounds are 24 dp rounded to pixels: at density 1.5, 24 * 1.5 + 0.5 = 36.5, truncated
            // to 36.
            eye.setBounds(0, 0, (int) (24 * info.density + 0.5f), (int) (24 * info.density + 0.5f));
            setCompoundDrawables(null, null, eye, null);
        }
    }
    
    private void applyTransformation(EditText editText, boolean show) 
    {
        if (show) 
        {
            editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            setRightDrawable(1);
        } 
        else 
        {
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            setRightDrawable(0);
        }
        //keep the cursor at the end of the text
        int pos = 0;
        Editable text = editText.getText();
        // Empty text leaves the cursor at 0.
        if (!TextUtils.isEmpty(text)) 
        {
            pos = editText.length();
        }
        editText.setSelection(pos);
    }
    
    private final class NoOpFocusListener implements OnFocusChangeListener
    {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
        }
    }
    
    private final class MaxLengthWatcher implements TextWatcher
    {
        private EditText editText = null;
        
        public MaxLengthWatcher(EditText editText) 
        {
            this.editText = editText;
        }
        
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) 
        {
            Editable editable = editText.getText();
            
            int len = editable.length();
            // setText below re-enters this watcher, but the new length equals maxLength, so this
            // branch does not run again. Example: with maxLength 32, pasting up to 40 characters
            // with the cursor at 40 keeps the first 32 and moves the cursor to 32; a cursor at 10
            // stays at 10.
            if (len > maxLength) 
            {
                int selEndIndex = Selection.getSelectionEnd(editable);
                String str = editable.toString();
                //截取新字符串 
                String newStr = str.substring(0, maxLength);
                editText.setText(newStr);
                editable = editText.getText();
                
                //新字符串的长度 
                int newLen = editable.length();
                //旧光标位置超过字符串长度 
                if (selEndIndex > newLen) 
                {
                    selEndIndex = editable.length();
                }
                //设置新光标所在的位置 
                Selection.setSelection(editable, selEndIndex);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) 
        {
        }

        @Override
        public void afterTextChanged(Editable s) 
        {
        }
    }
}
