/*
 * Helpers for the ZTE_MTS look: a translucent asset background, a typeface cached after its first
 * load, and the button that Theme.createButton returns for ZTE_MTS. isZteTheme checks the build's
 * themeType.
 */
package com.sydalia.ui.theme;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.View;

import com.sydalia.ui.Main.MyButton;
import com.sydalia.ui.UiUtils;

public final class ThemeUtils {
    static Typeface typeface = null;

    public static void applyBackground(View view) {
        UiUtils.setBackgroundCompat(view, createBackgroundDrawable(view.getContext()));
    }

    public static BitmapDrawable createBackgroundDrawable(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        if (displayMetrics.widthPixels < 480) {
            int widthPixels = displayMetrics.widthPixels;
        }
        if (displayMetrics.heightPixels < 830) {
            int heightPixels = displayMetrics.heightPixels;
        }
        BitmapDrawable loadAssetDrawable = UiUtils.loadAssetDrawable(context, "res/mts/bk2.png");
        // Alpha 130 of 255 makes the background about half opaque, so views behind it show
        // through.
        loadAssetDrawable.setAlpha(130);
        return loadAssetDrawable;
    }

    public static Typeface getTypeface(Context context) {
        // The first caller's context loads the font; later calls return the cached Typeface and
        // ignore their context.
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), "font/mainfont.ttf");
        }
        return typeface;
    }

    /**
     * Padding is 15dp left and right and 10dp top and bottom, with white 15sp text, on fixed
     * normal and pressed ARGB colours.
     */
    public static MyButton createButton(Context context) {
        MyButton myButton = new MyButton(context, -836805, -3854288);
        myButton.setMinWidth(0);
        myButton.setMinHeight(0);
        int dpToPx = UiUtils.dpToPx(context, 10.0f);
        int dpToPx2 = UiUtils.dpToPx(context, 15.0f);
        myButton.setPadding(dpToPx2, dpToPx, dpToPx2, dpToPx);
        myButton.setTextColor(-1);
        myButton.setTextSize(15.0f);
        return myButton;
    }

    public static boolean isZteTheme() {
        return Theme.themeType == Theme.ThemeType.ZTE_MTS;
    }
}
