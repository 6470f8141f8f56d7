/*
 * Caps this FrameLayout's measured height at a maximum fixed once during construction, taken from
 * an optional XML dimension and a ratio of the display height. The attribute-taking constructors
 * read the attributes first, and then every constructor resolves the cap. onMeasure only rewrites
 * the height spec before handing off to FrameLayout.
 */
package com.widget.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.sydalia.cn.nubia.m3z.R;

public class BLWMaxHeightFrameLayout extends FrameLayout {

    /**
     * Fraction of the display height. It is 0.6 unless the attribute at styleable index 0
     * overrides it.
     */
    private float ratio = 0.6f;
    /**
     * Zero or less means no explicit dimension was given. After updateMaxHeight it holds the final
     * cap in pixels.
     */
    private float maxHeight = 0;

    public BLWMaxHeightFrameLayout(Context context) {
        super(context);
        updateMaxHeight();
    }

    public BLWMaxHeightFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(context, attrs);
        updateMaxHeight();
    }

    public BLWMaxHeightFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadAttributes(context, attrs);
        updateMaxHeight();
    }

    private void loadAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightView);
        // getIndexCount only visits attributes actually set, so anything unset keeps its field
        // default.
        for (int i = 0, count = a.getIndexCount(); i < count; i++) {
            int attr = a.getIndex(i);
            if (attr == 0) {
                ratio = a.getFloat(attr, 0.6f);
            } else if (attr == 1) {
                maxHeight = a.getDimension(attr, 0);
            }
        }
        // The TypedArray is shared and must be recycled once read.
        a.recycle();
    }

    /**
     * The cap is the explicit size or ratio times screen height, whichever is smaller. With a
     * 2000px screen and ratio 0.6, no dimension gives 1200, 1500 gives 1200 and 800 stays 800.
     */
    private void updateMaxHeight() {
        if (maxHeight <= 0) {
            maxHeight = ratio * getScreenHeight(getContext());
        } else {
            maxHeight = Math.min(maxHeight, ratio * getScreenHeight(getContext()));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Clamp the height to the computed maximum
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // An EXACTLY spec larger than the cap shrinks to the cap but stays EXACTLY.
        if (mode == MeasureSpec.EXACTLY && height > maxHeight) {
            height = (int) maxHeight;
        }

        if (mode == MeasureSpec.UNSPECIFIED) {
            height = (int) maxHeight;
            mode = MeasureSpec.AT_MOST;
        }

        if (mode == MeasureSpec.AT_MOST && height > maxHeight) {
            height = (int) maxHeight;
        }

        // EXACTLY and AT_MOST keep their mode and only the size is capped. An UNSPECIFIED spec
        // becomes AT_MOST maxHeight, so children cannot grow past it.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, mode);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Returns the default display's height in pixels.
     */
    private static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getHeight();
    }
}
