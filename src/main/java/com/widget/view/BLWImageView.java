/*
 * While pressed, tints the drawable with the pressed color, or halves its red, green and blue if
 * none is set. On release it applies the normal color or clears the filter. Colors are kept as
 * decimal strings and parsed back with Integer.valueOf.
 */
package com.widget.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.AttributeSet;
import android.widget.ImageView;

// 底色变暗ImageView
public class BLWImageView extends ImageView {

	/**
	 * Scales each color channel by 0.5 and keeps alpha, so (200, 100, 50) becomes (100, 50, 25).
	 */
	final ColorMatrix dimMatrix = new ColorMatrix(new float[] { .5f, 0, 0, 0, 0, 0, .5f, 0, 0, 0, 0, 0, .5f, 0, 0, 0, 0, 0, 1, 0 });
	private String normalColorText = null;
	private String pressedColorText = null;

	public BLWImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public BLWImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BLWImageView(Context context) {
		super(context);
	}

	/**
	 * Stores the resolved color as decimal text; an opaque color is negative as an int, which the
	 * later parse accepts.
	 */
	public void setColorById(int id) {
		Resources res = getContext().getResources();
		normalColorText = res.getColor(id) + "";
	}

	public void setColorPressedById(int id) {
		Resources res = getContext().getResources();
		pressedColorText = res.getColor(id) + "";
	}

	@Override
	protected void dispatchSetPressed(boolean pressed) {
		super.dispatchSetPressed(pressed);

		if (getDrawable() == null) {
			return;
		}
		// SRC_IN keeps the drawable's alpha and replaces its color with the given one.
		if (pressed) {
			if (pressedColorText != null) {
				getDrawable().setColorFilter(new PorterDuffColorFilter(Integer.valueOf(pressedColorText), PorterDuff.Mode.SRC_IN));
			} else {
				getDrawable().setColorFilter(new ColorMatrixColorFilter(dimMatrix));
			}
		} else {
			// 如果初始化时没有定义normalColorText，则用null填充底色
			if (normalColorText != null)
				getDrawable().setColorFilter(
						new PorterDuffColorFilter(Integer.valueOf(normalColorText), PorterDuff.Mode.SRC_IN));
			else {
				getDrawable().setColorFilter(null);
			}
		}
	}
}
