// Stand-in for com.animation.core (not served by a registry): only the members this app calls.
package com.animation.core;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;

/**
 * Holds the android.animation.ValueAnimator that does the work; subclasses create it.
 */
public class BaseAnimator {

    public interface EndListener {
        void onEnd();
    }

    protected ValueAnimator animator;

    public void setInterpolator(TimeInterpolator interpolator) {
        animator.setInterpolator(interpolator);
    }

    public void addEndListener(final EndListener listener) {
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                listener.onEnd();
            }
        });
    }

    public void start() {
        animator.start();
    }
}
