/*
 * Plain data for one row: its text, a color resource id, the arrow state and an optional icon.
 */
package com.page.view.about.information;

import android.graphics.drawable.Drawable;

public final class ItemInfo {

    public String text;
    public int textColor;
    public boolean flipped;

    public boolean hasIcon;
    public int iconRes;
    public boolean hasDrawable;
    public Drawable iconDrawable;

}
