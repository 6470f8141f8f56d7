package com.sydalia.ui.common;

import android.content.Context;
import android.widget.CheckBox;

import com.sydalia.ui.theme.ThemeUtils;

/**
 * Check box drawn with the app font.
 */
public class FontCheckBox extends CheckBox {

	public FontCheckBox(Context context) {
		super(context);
		// There is only a Context constructor, so create this in code. XML inflation needs a
		// (Context, AttributeSet) constructor.
		setTypeface(ThemeUtils.getTypeface(context));
	}
}
