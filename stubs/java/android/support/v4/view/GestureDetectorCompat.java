// Stand-in for the support library's GestureDetectorCompat (not served by Maven Central): only the members this app calls.
package android.support.v4.view;

import android.content.Context;
import android.view.GestureDetector;

/**
 * The platform GestureDetector does the work: onTouchEvent is inherited from it and reports taps,
 * scrolls and flings to the listener.
 */
public class GestureDetectorCompat extends GestureDetector {

    public GestureDetectorCompat(Context context, GestureDetector.OnGestureListener listener) {
        super(context, listener);
    }
}
