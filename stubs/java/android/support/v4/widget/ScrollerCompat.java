// Stand-in for the support library's ScrollerCompat (not served by Maven Central): only the members this app calls.
package android.support.v4.widget;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.OverScroller;

/**
 * The platform OverScroller does the work: startScroll, computeScrollOffset and getCurrX are
 * inherited from it.
 */
public class ScrollerCompat extends OverScroller {

    private ScrollerCompat(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    /** A scroller with the platform's default interpolator. */
    public static ScrollerCompat create(Context context) {
        return new ScrollerCompat(context, null);
    }

    public static ScrollerCompat create(Context context, Interpolator interpolator) {
        return new ScrollerCompat(context, interpolator);
    }
}
