/*
 * A `ScrollView` whose flings start at a quarter of the requested vertical velocity, so they
 * travel less far.
 */
package n2018.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class BLSlowScrollView extends ScrollView {

	public BLSlowScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public BLSlowScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BLSlowScrollView(Context context) {
		super(context);
	}

	@Override
	public void fling(int velocityY) {
		// Integer division truncates toward zero, so a velocity of 4003 becomes 1000 and any value
		// from -3 to 3 becomes 0.
		super.fling(velocityY/4);
	}
	
	
}
