/*
 * Builds a title strip in code: the root holds a full-width vertical bar with side padding and a
 * nine-patch background, and inside that bar an empty weighted row that serves as a slot for title
 * content.
 */
package com.sydalia.ui.file;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.UiUtils;

public class FileLayout extends LinearLayout {

	public FileLayout(Context context) {
		super(context);
		
		// 10 dp converted to pixels for the screen density, used as the bar's left and right
		// padding.
		int titleSideMargin=UiUtils.dpToPx(getContext(), 10);
		LinearLayout secondaryTitleLayout=new LinearLayout(getContext());
		secondaryTitleLayout.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		secondaryTitleLayout.setOrientation(LinearLayout.VERTICAL);
		secondaryTitleLayout.setPadding(titleSideMargin, 0, titleSideMargin, 0);
		secondaryTitleLayout.setGravity(Gravity.CENTER_VERTICAL);
		secondaryTitleLayout.setBackgroundDrawable(UiUtils.loadNinePatchDrawable(getContext(),R.drawable.secondary_title_background));
		addView(secondaryTitleLayout);
		LinearLayout hLayout=new LinearLayout(getContext());
		hLayout.setLayoutParams(new LayoutParams(0,
				ViewGroup.LayoutParams.WRAP_CONTENT,1.0f));
		hLayout.setGravity(Gravity.CENTER_VERTICAL);
		secondaryTitleLayout.addView(hLayout);
	}
}
