package ch.ielse.view;

import android.content.Context;
import android.util.AttributeSet;

import com.sydalia.cn.nubia.m3z.R;

/**
 * The app's switch: SwitchView with its track in the n2018 brand colour when on.
 */
public class BLSwitchView extends SwitchView {

	public BLSwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Assigned after super returns, so this value replaces whatever SwitchView's constructor
		// left in colorOn.
		colorOn = context.getResources().getColor(R.color.n2018_navigation_bar);
	}
}
