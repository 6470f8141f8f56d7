/*
 * Holds the title text view and the arrow view of a group header row, found once by id in the
 * inflated layout so that each rebind reuses them.
 */
package com.page.view.about.information;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.sydalia.cn.nubia.m3z.R;

import n2018.widget.BLArrowHalf;

public class ItemGroupViewHolder extends RecyclerView.ViewHolder {
    TextView title;
    BLArrowHalf arrow;

    public ItemGroupViewHolder(View view) {
        super(view);
        title = (TextView) view.findViewById(R.id.tv);
        arrow = (BLArrowHalf) view.findViewById(R.id.arrow);
    }
}
