/*
 * Limits this ScrollView to at most two fifths of the screen height by replacing the parent's
 * height spec in onMeasure.
 */
package com.widget.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import n2018.util.ScreenInfo;

/**
 * 可以限定的最大的高度的ScrollView
 * 
 */

public class BLWMaxHeightScrollView extends ScrollView {
	private Context context;

	public BLWMaxHeightScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public BLWMaxHeightScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BLWMaxHeightScrollView(Context context) {
		super(context);
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		try {
			// With screenHeight 2000 this gives AT_MOST 800, whatever the parent asked for. If the
			// lookup throws, the trace is printed and the original spec is used unchanged.
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(
					(int) (ScreenInfo.get(context).screenHeight / 5f * 2f),
					MeasureSpec.AT_MOST);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
