// Stand-in for com.wang.avi (not served by a registry): only the members this app calls.
package com.wang.avi;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows an Indicator and runs its animators while the view is attached to a window. It starts
 * with the three-dot indicator com.wang.avi.a.a.
 */
public class AVLoadingIndicatorView extends View {

    private Indicator indicator;
    private int color = 0xFFFFFFFF;

    public AVLoadingIndicatorView(Context context) {
        this(context, null);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Layout XML attributes such as indicatorName and indicatorColor are ignored in this stub,
        // unlike the library, which applies them.
        setIndicator(new com.wang.avi.a.a());
    }

    /**
     * Takes the indicator class of that name from com.wang.avi.a; while no class there has the
     * name, the current indicator stays.
     */
    public void setIndicator(String name) {
        Indicator found;
        try {
            found = (Indicator) Class.forName("com.wang.avi.a." + name).newInstance();
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
            return;
        }
        setIndicator(found);
    }

    private void setIndicator(Indicator next) {
        if (indicator != null) {
            indicator.stop();
        }
        indicator = next;
        indicator.attach(this);
        indicator.setColor(color);
        if (getWindowToken() != null) {
            indicator.start();
        }
        invalidate();
    }

    public void setIndicatorColor(int color) {
        this.color = color;
        indicator.setColor(color);
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        indicator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        indicator.stop();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        indicator.draw(canvas);
    }
}
