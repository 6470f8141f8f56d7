/*
 * Builds a vertical row for an SMS list with three public text views that callers fill in
 * directly. A bold title sits above a full-width, right-aligned detail line inside an inner
 * column. A full-width count line sits below that column in the outer layout.
 */
package com.sydalia.ui.SMS;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydalia.ui.UiUtils;

public class SMSListItem extends LinearLayout {
    public TextView titleView;
    public TextView detailView;
    public TextView countView;

    public SMSListItem(Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        // The inner column groups title and detail, so countView always lays out after both.
        LinearLayout linearLayout = new LinearLayout(getContext());
        UiUtils.applyMatchWidthWrapHeightParams(linearLayout);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        addView(linearLayout);
        this.titleView = new TextView(getContext());
        this.titleView.getPaint().setFakeBoldText(true);
        this.titleView.setTextSize(15.0f);
        UiUtils.applyWrapParams(this.titleView);
        linearLayout.addView(this.titleView);
        this.detailView = new TextView(getContext());
        this.detailView.setTextSize(15.0f);
        UiUtils.applyMatchWidthWrapHeightParams(this.detailView);
        // Right gravity only has an effect because the detail view spans the full width.
        this.detailView.setGravity(Gravity.RIGHT);
        linearLayout.addView(this.detailView);
        this.countView = new TextView(getContext());
        UiUtils.applyMatchWidthWrapHeightParams(this.countView);
        addView(this.countView);
    }
}
