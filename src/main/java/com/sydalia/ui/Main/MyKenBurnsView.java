/*
 * Builds a full-screen view from a center-cropped main bitmap, with a logo bottom-centered on top
 * of it, and zooms the main image in over 1.5 seconds. Each constructor first stores half the
 * display width in the static halfScreenWidth, which all instances share. The two-bitmap
 * constructor picks the logo sizing and the zoom target from Theme.themeType. The one-bitmap
 * constructor loads its logo from a drawable resource and always zooms to 1.2x.
 */
package com.sydalia.ui.Main;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.theme.Theme;

public class MyKenBurnsView extends FrameLayout {
    Context context;
    /**
     * Static and overwritten by each constructor with half the display width in pixels, so it is
     * 100 only until the first instance is built.
     */
    public static int halfScreenWidth = 100;
    ImageView mainImage;
    ImageView logoImage;

    public MyKenBurnsView(Context context, Bitmap mainBitmap, Bitmap logoBitmap) {
        super(context);
        this.context = context;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;
        halfScreenWidth = screenWidth / 2;

        mainImage = new ImageView(context);
        mainImage.setImageBitmap(mainBitmap);
        mainImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mainImage.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        logoImage = new ImageView(context);
        logoImage.setImageBitmap(logoBitmap);
        LinearLayout logoParentLayout = new LinearLayout(context);
        logoParentLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // For this theme type the logo is stretched to the full screen width, with its height kept
        // at the 1536:450 ratio. For example, a 1080 px wide screen gives 1080*450/1536 = 316 px
        // after integer division. Other themes keep the logo at its own size and lift it 50 dp off
        // the bottom with padding instead.
        if (Theme.themeType == Theme.ThemeType.HAIER_SMARTFREN_OPENGL) {
            logoParentLayout.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            LayoutParams logoParams = new LayoutParams(
                    screenWidth, screenWidth * 450 / 1536);
            logoImage.setLayoutParams(logoParams);
        } else {
            logoParentLayout.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            logoParentLayout.setPadding(0, 0, 0, UiUtils.dpToPx(getContext(), 50.0F));
        }
        logoParentLayout.addView(logoImage);

        // Child order sets draw order: mainImage is added first, so it is drawn beneath the logo
        // layer.
        addView(mainImage);
        addView(logoParentLayout);
        // The zoom target follows the same theme check as the logo sizing: 1.2x for that theme,
        // 1.1x otherwise.
        if (Theme.themeType == Theme.ThemeType.HAIER_SMARTFREN_OPENGL) {
            animateZoom(mainImage, 1.2f);
        } else {
            animateZoom(mainImage, 1.1f);
        }
    }

    /**
     * Variant that always shows the bundled sydalia_logo resource and always zooms to 1.2x.
     */
    public MyKenBurnsView(Context context, Bitmap bitmap) {
        super(context);
        this.context = context;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;
        halfScreenWidth = screenWidth / 2;

        mainImage = new ImageView(context);
        mainImage.setImageBitmap(bitmap);
        mainImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mainImage.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // The logo comes from a drawable resource, not from a caller-supplied bitmap.
        Bitmap logo = UiUtils.decodeRawResource(context, R.drawable.sydalia_logo);
        logoImage = new ImageView(context);
        logoImage.setImageBitmap(logo);
        LinearLayout logoParentLayout = new LinearLayout(context);
        logoParentLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        logoParentLayout.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        logoParentLayout.setPadding(0, 0, 0, UiUtils.dpToPx(getContext(), 50.0F));
        logoParentLayout.addView(logoImage);

        addView(mainImage);
        addView(logoParentLayout);
        animateZoom(mainImage, 1.2f);
    }

    /**
     * Resets scale and translation first, so each call starts from the unscaled, unshifted state.
     * It then animates to the given scale over 1500 ms. Translation stays 0, so the zoom grows
     * around the view's pivot, which is its center by default. On API levels up to
     * ICE_CREAM_SANDWICH nothing happens and the image stays still.
     */
    private static void animateZoom(View view, float scale) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            view.setScaleX(1);
            view.setScaleY(1);
            view.setTranslationX(0);
            view.setTranslationY(0);
            view.animate().translationX(0).translationY(0).scaleX(scale).scaleY(scale)
                    .setDuration(1500L).start();
        }
    }

}
