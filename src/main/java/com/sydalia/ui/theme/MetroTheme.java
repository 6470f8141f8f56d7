/*
 * Metro variant of Theme, returned by Theme.getInstance when themeType is HAIER_SMARTFREN_METRO.
 * Its static enableLteMode is called from Theme's static initializer and sets Theme's shared
 * layout flags and the LTE server mode. startThemed and startThemedForResult tag launched intents
 * with the boolean extra "anim_ed" and play slide animations. applyTransitionIn, run by the
 * launched activity, reads that same extra to choose its own animation. The extra is what links
 * the launch side to the receiving side.
 */
package com.sydalia.ui.theme;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.Main.MyButton;
import com.sydalia.ui.SwipeBackLayout;
import com.sydalia.ui.UiUtils;

import zallaVel.LoginPageLayout;

public final class MetroTheme extends Theme {
    public static TransitionType transition = TransitionType.UNKNOWN;

    /**
     * Writes Theme's inherited static fields, so the call changes layout settings for every caller
     * of Theme.
     */
    public static void enableLteMode() {
        hideToolbar = false;
        useFixedWidth = true;
        useCompactLayout = true;
        useSimpleBackground = true;
        UiUtils.serverMode = UiUtils.ServerMode.prod_LTE;
    }

    public static boolean isSmartfrenTheme() {
        return themeType == ThemeType.HAIER_SMARTFREN_METRO || themeType == ThemeType.HAIER_SMARTFREN_OPENGL;
    }

    /**
     * Red background from resources and the pressed colour from LoginPageLayout; padding is 15dp
     * left and right and 4dp top and bottom. Text colour -1 is opaque white.
     */
    public static MyButton createSmartButton(Context context) {
        int color = context.getResources().getColor(R.color.smart_button_red);
        MyButton myButton = new MyButton(context, color,
                LoginPageLayout.buttonPressedColor);
        myButton.setMinWidth(0);
        myButton.setMinHeight(0);
        int dpToPx = UiUtils.dpToPx(context, 4.0f);
        int dpToPx2 = UiUtils.dpToPx(context, 15.0f);
        myButton.setPadding(dpToPx2, dpToPx, dpToPx2, dpToPx);
        myButton.setTextColor(-1);
        myButton.setTextSize(15.0f);
        return myButton;
    }

    @Override
    public void applySwipeBack(Activity activity) {
        new SwipeBackLayout(activity).attachToActivity(activity);
    }


    /**
     * Only activities launched with anim_ed set to true get the left-in/right-out animation; other
     * contexts and intents are left unchanged.
     */
    @Override
    public void applyTransitionIn(Context context) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            Intent intent = activity.getIntent();
            if (intent != null && intent.getBooleanExtra("anim_ed", false)) {
                activity.overridePendingTransition(R.anim.translate_left_in, R.anim.translate_right_out);
            }
        }
    }

    @Override
    public void startThemed(Context context, Intent intent) {
        // z says whether to override the pending transition after launch; it is cleared for
        // chooser intents and for non-Activity contexts, because overridePendingTransition needs
        // an Activity.
        boolean z = true;
        if (context instanceof Activity) {
            String action = intent.getAction();
            if (action == null) {
                // A null action is treated like an ordinary action: the intent is tagged for the
                // entry animation.
                intent.putExtra("anim_ed", true);
            } else if (action.equals("android.intent.action.CHOOSER")) {
                z = false;
            } else {
                intent.putExtra("anim_ed", true);
            }
        } else {
            z = false;
        }
        context.startActivity(intent);
        if (z) {
            ((Activity) context).overridePendingTransition(R.anim.translate_right_in, R.anim.translate_left_out);
        }
    }

    @Override
    public void startThemedForResult(Context context, Intent intent, int requestCode) {
        // Unlike startThemed, a non-Activity context launches nothing here. Activity launches use
        // the base_slide animations rather than translate.
        boolean z = true;
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            String action = intent.getAction();
            if (action != null) {
                if (action.equals("android.intent.action.CHOOSER")) {
                    z = false;
                } else {
                    intent.putExtra("anim_ed", true);
                }
            } else {
                intent.putExtra("anim_ed", true);
            }
            activity.startActivityForResult(intent, requestCode);
            if (z) {
                ((Activity) context).overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
            }
        }
    }

    public enum TransitionType {
        UNKNOWN,
        TIME_HAIER_SMARTFREN_711,
        TIME_HAIER_SMARTFREN_9X07_START
    }
}
