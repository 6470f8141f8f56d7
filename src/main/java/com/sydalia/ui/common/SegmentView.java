/*
 * A toggle of two side-by-side text segments, the first selected at start. Both constructors run
 * setupViews, which builds the segments and styles them by Theme.themeType. The click listeners
 * keep exactly one segment selected and report the newly chosen index, 0 or 1, to the optional
 * OnSegmentChangeListener, while isFirstSelected reads the current choice.
 */
package com.sydalia.ui.common;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.theme.Theme;

public class SegmentView extends LinearLayout {

	public SegmentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupViews();
	}

	private TextView firstSegment;
	private TextView secondSegment;
	private OnSegmentChangeListener listener;
	
	/**
	 * True from setup until the second segment is tapped.
	 */
	public final boolean isFirstSelected() {
		return firstSegment.isSelected();
	}
	
	public SegmentView(Context context) {
		super(context);
		setupViews();
	}
	
	private void setupViews() {
		firstSegment = new TextView(getContext());
		secondSegment = new TextView(getContext());
		
		LayoutParams params1 = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f);
		LayoutParams params2 = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f);
		firstSegment.setLayoutParams(params1);
		secondSegment.setLayoutParams(params2);
		
		firstSegment.setText(getContext().getResources().getString(R.string.w_allfiles));
		secondSegment.setText(getContext().getResources().getString(R.string.w_filefilter));
		
		// These two themes get fake-bold text, 14 dip, and their own text color selector and
		// backgrounds; every other theme uses the default selector, 16 dip, and the
		// seg_left/seg_right backgrounds.
		if (Theme.themeType == Theme.ThemeType.HAIER_SMARTFREN_METRO || Theme.themeType == Theme.ThemeType.ZTE_MTS) {
			
			ColorStateList textColors=null;
			XmlResourceParser xrp=null;
			
			if (Theme.themeType == Theme.ThemeType.HAIER_SMARTFREN_METRO) {
				xrp = getResources().getXml(R.drawable.seg_text_color_selector);
			} else if (Theme.themeType == Theme.ThemeType.ZTE_MTS) {
				xrp = getResources().getXml(R.drawable.seg_text_color_selector_mts);
			}
			
			firstSegment.getPaint().setFakeBoldText(true);
			secondSegment.getPaint().setFakeBoldText(true);
			
			// If the selector XML cannot be read, the empty catch leaves both segments with their
			// default text color.
			try
			{
				textColors = ColorStateList.createFromXml(getResources(),xrp);//从xml文件中创建ColorStateList对象
				firstSegment.setTextColor(textColors);
				secondSegment.setTextColor(textColors);
			}
			catch (Exception e)
			{
			}
			
			firstSegment.setGravity(Gravity.CENTER);
			secondSegment.setGravity(Gravity.CENTER);
			
			// setPadding takes pixels, so this padding does not scale with screen density the way
			// the dip text size does.
			firstSegment.setPadding(3, 6, 3, 6);
			secondSegment.setPadding(3, 6, 3, 6);
			
			setSegmentTextSize(14);
			if (Theme.themeType == Theme.ThemeType.HAIER_SMARTFREN_METRO) {
				firstSegment.setBackgroundResource(R.drawable.seg_left);
				secondSegment.setBackgroundResource(R.drawable.seg_right);
			} else if (Theme.themeType == Theme.ThemeType.ZTE_MTS) {
				firstSegment.setBackgroundResource(R.drawable.seg_left_mts);
				secondSegment.setBackgroundResource(R.drawable.seg_right_mts);
			}
			
		} else {
			
			ColorStateList textColors=null;
	     	XmlResourceParser xrp=getResources().getXml(R.drawable.seg_text_color_selector);
	     	
	     	// Same fallback as above: a failed parse keeps the default text color.
	     	try
            {
                textColors = ColorStateList.createFromXml(getResources(),xrp);//从xml文件中创建ColorStateList对象
                firstSegment.setTextColor(textColors);
                secondSegment.setTextColor(textColors);
            }
            catch (Exception e)
            {
            }
	     	
	     	firstSegment.setGravity(Gravity.CENTER);
	     	secondSegment.setGravity(Gravity.CENTER);
	     	
	     	firstSegment.setPadding(3, 6, 3, 6);
	     	secondSegment.setPadding(3, 6, 3, 6);
	     	
	     	setSegmentTextSize(16);
			
			firstSegment.setBackgroundResource(R.drawable.seg_left);
			secondSegment.setBackgroundResource(R.drawable.seg_right);
		}
		
		// The first segment starts selected, so isFirstSelected is true before any tap.
		firstSegment.setSelected(true);
		
		// Makes the two segments the only children at this point, in left-to-right order.
		removeAllViews();
		addView(firstSegment);
		addView(secondSegment);
		invalidate();
		
		firstSegment.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tap on the segment that is already selected changes nothing and does not call
				// the listener.
				if (firstSegment.isSelected() == false) {
					firstSegment.setSelected(true);
					secondSegment.setSelected(false);
					if (listener != null) {
						listener.onSegmentSelected(0);
					}
				}
			}
		});
		
		secondSegment.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (secondSegment.isSelected() == false) {
					secondSegment.setSelected(true);
					firstSegment.setSelected(false);
					if (listener != null) {
						listener.onSegmentSelected(1);
					}
				}
			}
		});
	}

	public void setSegmentTextSize(int textSize) {
		// Dip units make the text size scale with screen density.
		firstSegment.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
		secondSegment.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
	}
	
	public void setOnSegmentViewClickListener(
			OnSegmentChangeListener listener) {
		// May be null; taps then only switch the selection.
		this.listener = listener;
	}
	
	public static interface OnSegmentChangeListener {
		/**
		 * which is 0 for the first segment and 1 for the second.
		 */
		public void onSegmentSelected(int which);
	}
	
}
