/*
 * Gives a view a transparent background with a one-pixel stroke in a fixed ARGB colour, applied
 * through UiUtils.setBackgroundCompat.
 */
package com.sydalia.ui.theme;

import android.graphics.drawable.GradientDrawable;
import android.view.View;

import com.sydalia.ui.UiUtils;

public final class BorderStyles {

    public static void applyBorder(View view) {
        GradientDrawable drawable = new GradientDrawable();
        // Colour 0 is fully transparent ARGB, so only the stroke is drawn.
        drawable.setColor(0);
        int strokeWidth = 1;
        drawable.setStroke(strokeWidth, -13070790);
        UiUtils.setBackgroundCompat(view, drawable);
    }
}
