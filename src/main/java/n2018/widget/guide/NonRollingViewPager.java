/*
 * A ViewPager whose swiping can be switched off. While scrollEnabled is false, both touch methods
 * return false without calling the ViewPager versions, so drags neither get intercepted nor move
 * pages.
 */
package n2018.widget.guide;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class NonRollingViewPager extends ViewPager {

	private boolean scrollEnabled = true;

    public NonRollingViewPager(Context context) {
        super(context);
    }

    public NonRollingViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

	public void setScanScroll(boolean enable) {
		scrollEnabled = enable;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Because && short-circuits, the superclass never sees the event while scrolling is
		// disabled.
		return scrollEnabled && super.onInterceptTouchEvent(ev);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return scrollEnabled && super.onTouchEvent(ev);
	}
}
