// Stand-in for the support library's DefaultItemAnimator (not served by Maven Central): only the members this app calls.
package android.support.v7.widget;

import android.view.View;
import android.view.ViewGroup;

/**
 * Fades in rows the adapter reports as inserted and fades out rows it reports as removed. A
 * removed row keeps drawing where it was until its fade ends.
 */
public class DefaultItemAnimator {

    /**
     * Library add and remove animations last 120 ms.
     */
    private static final long DURATION = 200;

    void animateAdd(View view) {
        view.setAlpha(0f);
        view.animate().alpha(1f).setDuration(DURATION);
    }

    /** Called before parent removes view. */
    void animateRemove(final ViewGroup parent, final View view) {
        parent.startViewTransition(view);
        view.animate().alpha(0f).setDuration(DURATION).withEndAction(new Runnable() {
            @Override
            public void run() {
                parent.endViewTransition(view);
            }
        });
    }
}
