/*
 * Static helpers that build fixed-width or centred-row layout params and that hide the soft
 * keyboard.
 */
package com.pages.other.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

//视图布局工具
public final class ViewLayoutUtils
{
	
	public static ViewGroup.LayoutParams createWidthParams(int width)
	{
		return new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
	}
	
	//设置一行布局
	public static void setRowLayoutParams(View container, int width, int height, int leftMargin)
	{
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
		lp.setMargins(leftMargin, 0, 0, 0);
		lp.gravity = Gravity.CENTER_VERTICAL;
		container.setLayoutParams(lp);
	}

	/**
	 * anyView supplies only the context and the window token, so any view attached to the dialog's
	 * window works. The keyboard is hidden only when the input method manager reports it is
	 * active. A null inputs array is skipped, and only fields that currently hold focus are
	 * cleared.
	 */
	public static void hideKeyboardAndClearFocus(View anyView, EditText... inputs)
	{
		InputMethodManager imm = (InputMethodManager) (anyView.getContext()).getSystemService(Context.INPUT_METHOD_SERVICE);  
		if (imm.isActive())
			imm.hideSoftInputFromWindow(anyView.getWindowToken(), 0); 
		if (inputs != null)
			for (EditText input : inputs)
				if (input.isFocused())	
					input.clearFocus();
	}
}
