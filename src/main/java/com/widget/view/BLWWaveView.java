/*
 * A View holding wave parameters with default values. The class adds no drawing or measuring of
 * its own, and its shorter constructors chain to the three-argument one.
 */
package com.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 波动的控件
 * 
 */

public class BLWWaveView extends View {
	float amplitude = 50;
	float wavelength = 300;
	float speed = 2;
	float offset = 0;
	
	public BLWWaveView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public BLWWaveView(Context context, AttributeSet attrs) {
		// defStyle 0 means no default style attribute.
		this(context, attrs, 0);
	}

	public BLWWaveView(Context context) {
		this(context, null);
	}
}
