/*
 * Holds the build's look as static state keyed on the constant themeType. The static initializer
 * sets the layout flags and UiUtils.serverMode before any other member is used; init exists only
 * to trigger that. Static helpers (createButton, getAccentColor, applyThemeBorder) branch on
 * themeType. getInstance picks the polymorphic object whose startThemed, startThemedForResult,
 * applySwipeBack and applyTransitionIn callers go through. The base class does plain launches with
 * no animation; MetroTheme overrides this.
 */
package com.sydalia.ui.theme;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.Main.CommonActNewActionBarWay;
import com.sydalia.ui.Main.MyButton;
import com.sydalia.ui.UiUtils;

public class Theme {

    /**
     * Cached by getInstance and never reset, so the first call fixes the subclass for the life of
     * the process.
     */
    static Theme instance = null;

    public static boolean useFixedWidth = false;
    public static boolean useCompactLayout = false;
    public static boolean useSimpleBackground = false;

    /**
     * Fixed at HAIER_SMARTFREN_METRO, so only the metro branches below run in this build.
     */
    public static final ThemeType themeType = ThemeType.HAIER_SMARTFREN_METRO;

    public static boolean hideToolbar = false;

    static {
        // With the metro type, enableLteMode sets useFixedWidth, useCompactLayout and
        // useSimpleBackground to true, leaves hideToolbar false and selects prod_LTE. Types
        // outside these two branches keep the field defaults and the current serverMode.
        if (themeType == ThemeType.HAIER_SMARTFREN_METRO
                || themeType == ThemeType.HAIER_SMARTFREN_OPENGL
                || themeType == ThemeType.COMMON1_HAIER_SMART) {
            MetroTheme.enableLteMode();
        }
        else if (themeType == ThemeType.ZTE_MTS) {
            hideToolbar = false;
            useFixedWidth = false;
            useCompactLayout = true;
            useSimpleBackground = true;
            UiUtils.serverMode = UiUtils.ServerMode.prod_6600;
        }
    }

    // Calling this makes sure the static theme setup above has run.
    public static void init() {
    }

    // Opens a style2 page; its callers are Style2Act and its pages, which run from the manifest
    // whatever the build's theme.
    public static void setActionBarTitle(String name, Context ctx) {
        CommonActNewActionBarWay.launchActivity(name, ctx);
    }

    /**
     * Returns null for theme types with no branch here, such as SYDALIA, RELIANCE and
     * HAIER_SMARTFREN_OPENGL.
     */
    public static MyButton createButton(Context ctx) {
        MyButton btn = null;
        if (themeType == ThemeType.COMMON1_HAIER_SMART) {
            btn = new MyButton(ctx, -13070790, -14189269);
            btn.setMinWidth(0);
            btn.setMinHeight(0);
            int p1 = UiUtils.dpToPx(ctx, 10.0f);
            int p2 = UiUtils.dpToPx(ctx, 15.0f);
            btn.setPadding(p2, p1, p2, p1);
            btn.setTextColor(-1);
            btn.setTextSize(15);
        } else if (themeType == ThemeType.HAIER_SMARTFREN_METRO) {
            btn = MetroTheme.createSmartButton(ctx);
        } else if (themeType == ThemeType.ZTE_MTS) {
            btn = ThemeUtils.createButton(ctx);
        }
        return btn;
    }

    /**
     * The three fixed values are opaque ARGB; with the current themeType the colour comes from the
     * smart_blue resource instead.
     */
    public static int getAccentColor(Context ctx) {
        if (Theme.themeType == ThemeType.COMMON1_HAIER_SMART) {
            return 0xff517d8a;
        } else if (Theme.themeType == ThemeType.HAIER_SMARTFREN_METRO) {
            return ctx.getResources().getColor(R.color.smart_blue);
        } else if (themeType == ThemeType.ZTE_MTS) {
            return 0xff666666;
        } else {
            return 0xffe0e0e0;
        }
    }

    public void applySwipeBack(Activity activity) {
    }

    public void applyTransitionIn(Context ctx) {
    }

    /**
     * Theme types with no branch leave the view's background as it was.
     */
    public static void applyThemeBorder(View v) {
        if (themeType == ThemeType.COMMON1_HAIER_SMART) {
            BorderStyles.applyBorder(v);
        } else if (themeType == ThemeType.HAIER_SMARTFREN_METRO) {
            v.setBackgroundResource(R.drawable.border_light_red_content_trans);
        } else if (themeType == ThemeType.ZTE_MTS) {
            GradientDrawable d = new GradientDrawable();
            d.setColor(0);
            d.setStroke(1, v.getResources().getColor(R.color.mts_loght_red));
            UiUtils.setBackgroundCompat(v, d);
        }
    }

    public static void startActivity(Context ctx, Intent intent) {
        ctx.startActivity(intent);
    }

    /**
     * ctx must be an Activity; any other Context throws ClassCastException at the cast.
     */
    public static void startActivityForResult2(Context ctx, Intent intent, int requestCode) {
        ((Activity) ctx).startActivityForResult(intent, requestCode);
    }

    /**
     * With the current themeType this always yields a MetroTheme.
     */
    public static Theme getInstance() {
        if (instance == null) {
            if (themeType == ThemeType.HAIER_SMARTFREN_METRO) {
                instance = new MetroTheme();
            } else {
                instance = new Theme();
            }
        }
        return instance;
    }

    public void startThemed(Context ctx, Intent intent) {
        ctx.startActivity(intent);
    }

    /**
     * A non-Activity context is ignored silently: nothing is started and nothing reports back.
     */
    public void startThemedForResult(Context ctx, Intent intent, int requestCode) {
        if (ctx instanceof Activity) {
            ((Activity) ctx).startActivityForResult(intent, requestCode);
        }
    }

    public enum ThemeType {
        SYDALIA,
        HAIER_SMARTFREN_METRO,
        HAIER_SMARTFREN_OPENGL,
        ZTE_MTS,
        COMMON1_HAIER_SMART,
        RELIANCE
    }
}
