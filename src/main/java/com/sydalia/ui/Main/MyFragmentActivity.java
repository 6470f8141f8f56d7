/*
 * Base FragmentActivity that builds a white vertical root and gives subclasses a weighted child
 * container through setupContent. It locks the screen to portrait on resume and slides out with
 * custom animations on finish. It also records the system status bar height once in the shared
 * PageInsets field.
 */
package com.sydalia.ui.Main;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.LinearLayout;

import com.pages.other.activitys.PageInsets;
import com.sydalia.cn.nubia.m3z.R;

public class MyFragmentActivity extends FragmentActivity {

	protected FragmentActivity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		activity = this;
		super.onCreate(savedInstanceState);
		int resourceId;
		// Looked up only while the shared value is still 0; if the system has no such dimension,
		// the value stays 0 and the lookup repeats on the next create.
		if (PageInsets.statusBarHeight == 0) {
			resourceId = getResources().getIdentifier("status_bar_height",
					"dimen", "android");
			PageInsets.statusBarHeight = resourceId > 0 ? getResources()
					.getDimensionPixelSize(resourceId) : 0;
		}
		LinearLayout fr = new LinearLayout(this);
		fr.setOrientation(LinearLayout.VERTICAL);
		fr.setBackgroundColor(Color.WHITE);
		setContentView(fr);
		LinearLayout v = new LinearLayout(activity);
		v.setOrientation(LinearLayout.VERTICAL);
		// Height 0 with weight 1 makes the container fill the root's height.
		LinearLayout.LayoutParams prms = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0);
		prms.weight = 1;
		fr.addView(v, prms);

		// Called last, after setContentView, so subclasses add views to a container that is
		// already attached.
		setupContent(v);
	}

	@Override
	protected void onResume() {
		// Requests portrait only when a different orientation is currently requested.
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		super.onResume();
	}

	/**
	 * Empty hook; subclasses override it to fill the weighted container.
	 */
	public void setupContent(LinearLayout parent) {
	}

	@Override
	public void finish() {
		super.finish();
		// Placed right after super.finish() so the slide-left-in, slide-right-out animations
		// replace the default transition.
		overridePendingTransition(R.anim.translate_left_in,
				R.anim.translate_right_out);
	}

}
