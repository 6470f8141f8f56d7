/*
 * A ListView that measures to the full height of its rows instead of a bounded viewport.
 */
package com.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class BLWListView extends ListView {

	public BLWListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public BLWListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BLWListView(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Shifting right by 2 fits the size into a MeasureSpec, whose top two bits hold the mode.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
