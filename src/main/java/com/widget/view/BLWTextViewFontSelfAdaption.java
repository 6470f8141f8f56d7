/*
 * Shrinks a TextView's font one pixel at a time until the text fits the width inside the padding,
 * stopping at a floor of 10px. The starting size is the text size at construction, or 20px if that
 * is 10px or less. A text change or a width change reruns the fit.
 */
package com.widget.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * 带自适应大小的控件
 * 
 */

public class BLWTextViewFontSelfAdaption extends TextView {
	/**
	 * 初始文字的大小
	 */
	private float currentFontSize;
	/**
	 * 最小文字的大小
	 */
	private static float minFontSize = 10f;
	/**
	 * 默认文字的大小
	 */
	private static float initialFontSize = 20f;

	private Paint paint;
	/**
	 * 自适应时最小的text size
	 */
	private float floorFontSize;

	public BLWTextViewFontSelfAdaption(Context context, AttributeSet attrs,
									   int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public BLWTextViewFontSelfAdaption(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public BLWTextViewFontSelfAdaption(Context context) {
		super(context);
		init();
	}

	private void init() {
		// 新建一个paint用于测量文字宽度
		paint = new Paint();
		// A copy of the view's paint lets trial sizes be measured without touching the paint that
		// draws the text.
		paint.set(this.getPaint());

		// getTextSize is in pixels, so the 10 and 20 thresholds are pixels too.
		currentFontSize = getTextSize();
		// 文字太小时使用默认大小
		if (currentFontSize <= minFontSize)
			currentFontSize = initialFontSize;

		floorFontSize = minFontSize;
	}

	private void fitText(String text, int width) {
		// The width is 0 before layout; onSizeChanged fits the text once the width is known.
		if (width <= 0)
			return;
		int targetWidth = width - this.getPaddingLeft() - this.getPaddingRight();
		float trySize = currentFontSize;
		// Starting at 20px, if the text measures 150 against a target of 120, the loop tries 19,
		// 18 and so on until the text fits or the size reaches 10.
		while (true) {
			paint.setTextSize(trySize);
			if (trySize <= floorFontSize || paint.measureText(text) <= targetWidth)
				break;
			if (--trySize <= floorFontSize) {
				trySize = floorFontSize;
				break;
			}
		}
		// getTextSize returned px, so the size is applied in px as well.
		this.setTextSize(TypedValue.COMPLEX_UNIT_PX, trySize);
	}

	@Override
	protected void onTextChanged(final CharSequence text, final int start,
								 final int before, final int after) {
		super.onTextChanged(text, start, before, after);
		// Each edit restarts from currentFontSize, so shorter text can grow back.
		fitText(text.toString(), this.getWidth());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Only width changes affect the fit; a height-only change does nothing.
		if (w != oldw) {
			fitText(this.getText().toString(), w);
		}
	}
}
