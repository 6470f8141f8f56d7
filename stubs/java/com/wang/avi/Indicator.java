// Stand-in for com.wang.avi (not served by a registry): only the members this app calls.
package com.wang.avi;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Color;
import android.view.View;

import java.util.ArrayList;

/**
 * A loading animation drawn into an AVLoadingIndicatorView. Subclasses draw with the paint they
 * are given and return their animators from a(); c() and d() are the view's width and height,
 * b() redraws it.
 */
public abstract class Indicator {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private View view;
    private ArrayList<ValueAnimator> animators;

    public Indicator() {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
    }

    public abstract void draw(Canvas canvas, Paint paint);

    public abstract ArrayList<ValueAnimator> a();

    protected void b() {
        view.invalidate();
    }

    protected int c() {
        return view.getWidth();
    }

    protected int d() {
        return view.getHeight();
    }

    protected void addUpdateListener(ValueAnimator animator, ValueAnimator.AnimatorUpdateListener listener) {
        animator.addUpdateListener(listener);
    }

    void attach(View view) {
        this.view = view;
    }

    void setColor(int color) {
        paint.setColor(color);
    }

    void draw(Canvas canvas) {
        draw(canvas, paint);
    }

    void start() {
        if (animators == null) {
            animators = a();
        }
        for (ValueAnimator animator : animators) {
            animator.start();
        }
    }

    void stop() {
        if (animators == null) {
            return;
        }
        for (ValueAnimator animator : animators) {
            animator.cancel();
        }
    }
}
