// Stand-in for com.animation.core (not served by a registry): only the members this app calls.
package com.animation.core;

import android.animation.ValueAnimator;

/**
 * Animates a float through the given values; init() creates the animator, so it comes before
 * the other calls.
 */
public class FloatAnimator extends BaseAnimator {

    public interface UpdateListener {
        void onUpdate(FloatAnimator animation);
    }

    private final float[] values;

    private FloatAnimator(float[] values) {
        this.values = values;
    }

    public static FloatAnimator of(float... values) {
        return new FloatAnimator(values);
    }

    public void init() {
        animator = ValueAnimator.ofFloat(values);
    }

    public void addUpdateListener(final UpdateListener listener) {
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                listener.onUpdate(FloatAnimator.this);
            }
        });
    }

    public Object getAnimatedValue() {
        return animator.getAnimatedValue();
    }
}
