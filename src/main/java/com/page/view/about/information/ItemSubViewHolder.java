/*
 * Holds the text view and icon view of a child row, found once by id in the inflated layout so
 * that each rebind reuses them.
 */
package com.page.view.about.information;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydalia.cn.nubia.m3z.R;

public class ItemSubViewHolder extends RecyclerView.ViewHolder {

    TextView title;
    ImageView icon;

    public ItemSubViewHolder(View view) {
        super(view);
        title = (TextView) view.findViewById(R.id.tv);
        icon = (ImageView) view.findViewById(R.id.iv);
    }
}
