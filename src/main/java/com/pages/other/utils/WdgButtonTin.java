/*
 * Builds a clickable tile from code. It holds a centred horizontal row with an icon and a text
 * label, plus a round count badge pinned to the right. Icon size, paddings and margins come from
 * ScreenInfo for the current screen. setCount shows the badge for positive values, resizing it to
 * fit the number and fading it in only when the number changes. Zero or less hides it.
 */
package com.pages.other.utils;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydalia.cn.nubia.m3z.R;

import n2018.util.ScreenInfo;

public class WdgButtonTin extends RelativeLayout {

	private Context context;
	private ImageView icon;
	private TextView  label;
	private LinearLayout container;

	private TextView countBadge;
	
	private int count = 0; 
	private Animation inAnimation = null;
	private Animation outAnimation = null;

	public WdgButtonTin(Context context) {
		this(context, null);
	}

	public WdgButtonTin(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WdgButtonTin(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		this.context = context;
		this.setClickable(true);
		final ScreenInfo si = ScreenInfo.get(this.context);
		// The icon is about one eleventh of the screen width minus the padding; for example, 1080
		// px gives 98 minus the padding.
		int iconSize = Math.round(si.width / 11F) - si.padding;

		inAnimation= createFadeAnimation(0.0f, 1.0f);
		outAnimation = createFadeAnimation(1.0f, 0.0f); 	
		
		container = new LinearLayout(this.context);
		container.setOrientation(LinearLayout.HORIZONTAL);
		container.setPadding(si.padding, si.verticalPadding, si.padding, si.verticalPadding);
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT, 
			ViewGroup.LayoutParams.WRAP_CONTENT);
		rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
		this.addView(container, rlp);

		
		countBadge = new TextView(this.context);
		countBadge.setTextSize(12F);
		countBadge.setGravity(Gravity.CENTER);
		countBadge.setTextColor(Color.WHITE);
		if (!(isInEditMode())) {
		// setBackground exists only from API 16, so older devices use the older setter. Edit mode
		// skips this resource lookup entirely.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				countBadge.setBackground(ContextCompat.getDrawable(
						this.context, R.drawable.bg_btn_homepage_count)); 
			} else {
				countBadge.setBackgroundDrawable(ContextCompat.getDrawable(
						this.context, R.drawable.bg_btn_homepage_count)); 
			}
		}
		RelativeLayout.LayoutParams rlp2 = new RelativeLayout.LayoutParams(
			ViewGroup.LayoutParams.WRAP_CONTENT, 
			ViewGroup.LayoutParams.WRAP_CONTENT);
		
		countBadge.setVisibility(INVISIBLE);
		// Added after the container, so the badge draws on top of the icon row.
		this.addView(countBadge, rlp2);
		
		icon = new ImageView(this.context);
		icon.setScaleType(ImageView.ScaleType.FIT_XY);
		LinearLayout.LayoutParams llp = 
			new LinearLayout.LayoutParams(iconSize, iconSize);
		llp.gravity = Gravity.CENTER_VERTICAL;
		llp.leftMargin = si.iconMargin;
		container.addView(icon, llp);
		
		label = new TextView(this.context);
		label.setTextSize(16F);
		label.setTextColor(Color.WHITE);
		LinearLayout.LayoutParams llp2 = 
			new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, 
				ViewGroup.LayoutParams.WRAP_CONTENT);
		llp2.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
		llp2.leftMargin = si.labelMargin;
		container.addView(label, llp2);
		label.setText("USSD"); 
	}

	/**
	 * Every default fade lasts 200 ms; the in animation fades from transparent to opaque.
	 */
	private static AlphaAnimation createFadeAnimation(float fromAlpha,float toAlpha){ 
		AlphaAnimation aa = new AlphaAnimation(fromAlpha, toAlpha);
		aa.setDuration(200);
		return aa;
	}
	
	public void setInAnimation(Animation in){
		if ( in == null) {
			// Passing null restores the default fade-in instead of storing null, which
			// startAnimation would later receive.
			this.inAnimation = createFadeAnimation(0.0f, 1.0f);
		}else{
				this.inAnimation = in;
		}
	}
	
	public void setImageResourceId(int resId) {
		icon.setImageResource(resId);
	}

	public void setText(String text) {
		label.setText(text);
	}

	public void setCount(int newCount) {
		if (newCount > 0) {
			ScreenInfo si = ScreenInfo.get(this.context);
			countBadge.setText(newCount + "");
			// A spec of 0 is UNSPECIFIED for both sides, so the badge reports its natural size for
			// the new text.
			countBadge.measure(0, 0);
			int d = countBadge.getMeasuredWidth();			
			// The larger side becomes both width and height, so the badge stays square. For
			// example, text measured 20 by 30 gives d = 30 and a size of 30 plus badgePadding.
			if(countBadge.getMeasuredWidth() > countBadge.getMeasuredHeight() ){
				d = countBadge.getMeasuredWidth() ;
			}else{
				d = countBadge.getMeasuredHeight() ;
			}
			RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
					(d) +si.badgePadding,
					(d) +si.badgePadding);
			rlp.rightMargin = si.verticalPadding;
			rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			
			countBadge.setVisibility(VISIBLE);		
			countBadge.setLayoutParams(rlp);
			// The fade runs only on a change, so setting the same count again does not flash the
			// badge.
			if (count != newCount) {
				countBadge.startAnimation(inAnimation);
			}
		} else {
			countBadge.setText("");
			countBadge.setVisibility(INVISIBLE);			
		}
		// The value is stored even when the badge is hidden, so going from 0 to 3 counts as a
		// change and fades the badge in.
		count = newCount;
	}
	
}
