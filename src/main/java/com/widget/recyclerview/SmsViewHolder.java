/*
 * Finds a row's views once, when the holder is made, partly by id and partly by child index. The
 * index lookups fix the layout's shape: item_content's first child is a row holding title text,
 * status view and body text at indices 0, 1 and 2, and its second child is the date text.
 * Reordering those children breaks these casts. itemLayout is the part that ItemRemoveRecyclerView
 * scrolls.
 */
package com.widget.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydalia.cn.nubia.m3z.R;

public class SmsViewHolder extends RecyclerView.ViewHolder{
    public SmsViewHolder(View itemView) {
        super(itemView);
        iconView = (ImageView) itemView.findViewById(R.id.item_image);
        deleteButton = (TextView) itemView.findViewById(R.id.item_delete);
        itemLayout = (LinearLayout) itemView.findViewById(R.id.item_layout);
        LinearLayout layout = (LinearLayout)itemView.findViewById(R.id.item_content);
        ViewGroup titleRow = (ViewGroup)layout.getChildAt(0);
        titleView = (TextView)titleRow.getChildAt(0); 
        statusView = titleRow.getChildAt(1);
        bodyView = (TextView)titleRow.getChildAt(2);
        dateView = (TextView)layout.getChildAt(1);
    }
    
    public TextView deleteButton;
    public LinearLayout itemLayout;
    
    public ImageView iconView;
    public TextView titleView;
    public View statusView;
    public TextView bodyView;
    public TextView dateView;
}
