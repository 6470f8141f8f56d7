/*
 * Builds a bordered card with an accent-colored "Battery" header strip above one value line, and
 * callers write the reading into the public valueView. Each construction also recomputes the
 * shared static labelWidth from a bold sample string.
 */
package com.zennora.set;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydalia.ui.UiUtils;
import com.sydalia.ui.theme.Theme;

public class BatteryLayout extends LinearLayout{

	/**
	 * Shared by every instance and overwritten by each construction. It holds the width of the
	 * sample label in bold at 15sp, rounded to the nearest pixel.
	 */
	static public int labelWidth = 20;
	public TextView valueView;
	
	LinearLayout container;
	
	public BatteryLayout(Context context) {
		super(context);
		
		Paint p = new Paint();
		p.setTypeface(Typeface.DEFAULT_BOLD);
		p.setTextSize(UiUtils.spToPx(getContext(),15));
		labelWidth = (int)(p.measureText("Network Status:") + 0.5f);
		
		int padding = UiUtils.dpToPx(getContext(),10);
		
		setOrientation(VERTICAL);
		container = new LinearLayout(getContext());
		container.setOrientation(VERTICAL);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
		// Half of the 10dp value goes on each side, so the inner content sits 5dp inside the
		// themed border.
		lp.setMargins(padding / 2, padding / 2, padding / 2, padding / 2);
		container.setLayoutParams(lp);
		Theme.applyThemeBorder(this);
		addView(container);
		
		TextView tv = new TextView(getContext());
		styleLabel(tv);
		// Must come after styleLabel, which sets 15sp; if the two calls swap, the header is drawn
		// at 15sp.
		tv.setTextSize(13);
		UiUtils.applyMatchWidthWrapHeightParams(tv);
		tv.setBackgroundColor(Theme.getAccentColor(getContext()));
		tv.setTextColor(0xffffffff);
		tv.setText("Battery");
		container.addView(tv);

		valueView = new TextView(getContext());
		styleLabel(valueView);
		container.addView(valueView);
	}
	
	static private void styleLabel(TextView tv){
		tv.setTextColor(0xff000000);
		tv.setTextSize(15);
		tv.setGravity(Gravity.LEFT);
	}
}
