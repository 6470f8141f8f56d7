// Stand-in for com.a.a.i, an obfuscated float animator (not served by a registry): only the members this app calls.
package com.a.a;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;

/**
 * Animates a float through the given values on an android.animation.ValueAnimator. a(float...) keeps the
 * values, c() creates the animator (so it comes before the other calls), a() starts it.
 */
public class i {

    /** Update listener: a(i) is called for each frame. */
    public interface b {
        void a(i animation);
    }

    private final float[] values;
    private ValueAnimator animator;

    private i(float[] values) {
        this.values = values;
    }

    public static i a(float... values) {
        return new i(values);
    }

    public void c() {
        animator = ValueAnimator.ofFloat(values);
    }

    public void a(TimeInterpolator interpolator) {
        animator.setInterpolator(interpolator);
    }

    public void a(final b listener) {
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                listener.a(i.this);
            }
        });
    }

    public Object d() {
        return animator.getAnimatedValue();
    }

    public void a() {
        animator.start();
    }
}
