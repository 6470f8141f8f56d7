/*
 * Grid cell view used by PicAdapter. It is a vertical LinearLayout: a FrameLayout holding a 100dp
 * image with a checkbox laid over it, then a small text label below. The adapter casts recycled
 * cells back to this class and sets the three public fields directly.
 */
package com.sydalia.ui.PIC;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydalia.ui.UiUtils;

public class ViewHolder extends LinearLayout {

    public ImageView imageView;
    public TextView label;
    public CheckBox checkBox;

    @SuppressWarnings("deprecation")
    public ViewHolder(Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);

        // The checkbox is added to the FrameLayout after the image, so it draws on top, aligned to
        // the bottom right.
        checkBox = new CheckBox(context);
        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.RIGHT);
        checkBox.setLayoutParams(frameParams);

        // With no focus and no clicks of its own, the checkbox lets touches reach the grid's item
        // listeners; PicAdapter flips it in onItemClick.
        checkBox.setFocusable(false);
        checkBox.setFocusableInTouchMode(false);
        checkBox.setClickable(false);
        checkBox.setPadding( -UiUtils.dpToPx(context, 5.0F), 0, 0,0);

        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        int px100 = UiUtils.dpToPx(context, 100.0F);
        imageView.setLayoutParams(new FrameLayout.LayoutParams(px100, px100, Gravity.CENTER));

        FrameLayout iconWrapper = new FrameLayout(context);
        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        iconWrapper.setLayoutParams(layoutParams);
        // 5dp of top padding separates the image from the cell's top edge.
        iconWrapper.setPadding(0, UiUtils.dpToPx(context, 5.0F),0, 0);
        iconWrapper.addView(imageView);
        iconWrapper.addView(checkBox);

        addView(iconWrapper);

        label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        // The label uses a 7sp text size.
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 7);
        addView(label);
    }
}
