/*
 * An EditText for passwords with an eye icon drawn at its right edge. Tapping inside the icon's
 * area toggles between masked and plain text. Losing focus always masks the text again. The
 * versionType field picks the icon set, and iconState records the current icon so that it can be
 * redrawn when the set changes.
 */
package com.widget.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.sydalia.cn.nubia.m3z.R;

import n2018.util.ScreenInfo;

/**
 * 密码输入框
 */

public class BLWPasswordView extends EditText {

	private Context context;
	/**
	 * When false, icon taps do nothing, and setFree also disables the field.
	 */
	private boolean free = true;
	private boolean passwordVisible = false;
	/**
	 * 1 selects the n2018 icons; any other value, including the default 0, selects the eyes icons.
	 */
	private int versionType;
	/**
	 * 1 after showing plain text, 0 after masking.
	 */
	int iconState;

	public BLWPasswordView(Context context) {
		super(context);
		init();
	}

	public void setFree(boolean free) {
		this.free = free;
		setEnabled(free);
	}

	public BLWPasswordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public BLWPasswordView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		iconState = 1;
		context = getContext();
		// updateTransformation(false) on the next line overrides this icon, so the field starts
		// masked with icon 0.
		setRightDrawable(1);
		updateTransformation(this, false);
		setOnFocusChangeListener(new FocusHideListener());
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (this.free) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				// Index 2 is the right drawable; without it there is no icon to hit.
				if (getCompoundDrawables()[2] != null) {
					// 监测触摸是否在图标区域
					int x = (int) event.getX();
					// The icon occupies the strip between the right padding and the total right
					// padding. For width 600, totalPaddingRight 100 and paddingRight 20, x must
					// lie between 500 and 580.
					boolean isInnerWidth = (x > getWidth() - getTotalPaddingRight() &&
							x < getWidth() - getPaddingRight());
					if (isInnerWidth) {
						passwordVisible = !passwordVisible;
						updateTransformation(this, passwordVisible);
					}
				}
				break;
			default:
				break;
			}
		}

		// The event still reaches EditText, so cursor and keyboard handling work on icon taps too.
		return super.onTouchEvent(event);
	}

	/**
	 * 绘制输入框右方图标
	 *
	 * @param id
	 *            图标的类型
	 */
	private void setRightDrawable(int id) {
		// The layout preview skips ScreenInfo and drawable loading.
		if (isInEditMode()) {
			return;
		}
		ScreenInfo inst = ScreenInfo.get(context);
		Drawable rightDrawable;
		if (versionType == 1) {
			switch (id) {
			case 0:
				rightDrawable = getResources().getDrawable(
						R.drawable.n2018_icon_password_hide);
				break;
			case 1:
				rightDrawable = getResources().getDrawable(
						R.drawable.n2018_icon_password_show);
				break;
			default:
				rightDrawable = getResources().getDrawable(
						R.drawable.n2018_icon_password_hide);
				break;
			}
		} else {
			switch (id) {
			case 0:
				rightDrawable = getResources().getDrawable(R.drawable.eyes_close);
				break;
			case 1:
				rightDrawable = getResources().getDrawable(R.drawable.eyes_open);
				break;
			case 2:
				rightDrawable = getResources().getDrawable(R.drawable.eyes_close_focus);
				break;
			case 3:
				rightDrawable = getResources().getDrawable(R.drawable.eyes_open_focus);
				break;
			default:
				rightDrawable = getResources().getDrawable(R.drawable.eyes_close);
				break;
			}
		}
		// Square of 24dp, rounded. At density 2.0 this gives 24*2+0.5 = 48.5, truncated to 48px.
		rightDrawable.setBounds(0, 0,
				(int) (24 * inst.density + 0.5f),
				(int) (24 * inst.density + 0.5f));
		setCompoundDrawables(null, null, rightDrawable, null);
	}

	/** 切换EditText的内容为密码明文格式或隐文格式 */
	public final void updateTransformation(EditText target, boolean toPlain) {
		if (toPlain) {
			target.setTransformationMethod(HideReturnsTransformationMethod
					.getInstance());
			setRightDrawable(1);
			iconState = 1;
		} else {
			target.setTransformationMethod(PasswordTransformationMethod
					.getInstance());
			setRightDrawable(0);
			iconState = 0;
		}
		// Changing the transformation can move the cursor, so it is put back at the end of the
		// text.
		target.setSelection(TextUtils.isEmpty(target.getText()) ? 0 : target
				.length());
	}

	public void setVersionType(int versionType) {
		this.versionType = versionType;
		// Redraws the current icon from the newly chosen set.
		setRightDrawable(iconState);
	}

	private final class FocusHideListener implements OnFocusChangeListener {

		@Override
		public final void onFocusChange(View v, boolean hasFocus) {
			if (!hasFocus) {
				// hasFocus is false here, so this masks the text.
				updateTransformation(BLWPasswordView.this, hasFocus);
			}
		}
	}
}
