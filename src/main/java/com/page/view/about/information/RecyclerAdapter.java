/*
 * Binds section headers and their child rows for the expandable list, supplying the layouts, text,
 * colors, icons and arrow direction that the base class asks for by group and child index.
 * setGroups keeps the list here and passes the same list to the base, so the indexes used on both
 * sides match. Each header's arrow state lives in its flipped flag, so a rebound header shows the
 * direction the toggle animation ended on.
 */
package com.page.view.about.information;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.sydalia.cn.nubia.m3z.R;

import java.util.ArrayList;
import java.util.List;

public class RecyclerAdapter extends RecyclerBaseAdapter<ItemGroupViewHolder, ItemSubViewHolder> {

    private List<ExpandableGroup<ItemInfo, ItemInfo>> groups = new ArrayList<ExpandableGroup<ItemInfo, ItemInfo>>();

    private Context context;

    public RecyclerAdapter(Context context) {
        this.context = context;
    }
    /**
     * Call this only once the list is filled, because the base sizes its expanded states from the
     * list's size at this point.
     */
    public final void setGroups(List<ExpandableGroup<ItemInfo, ItemInfo>> groups) {
        this.groups = groups;
        updateGroups(groups);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateGroupViewHolder(ViewGroup group) {
        View view = LayoutInflater.from(group.getContext()).inflate(R.layout.about_information_listitem_group, group, false);
        return new ItemGroupViewHolder(view);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateSubViewHolder(ViewGroup group) {
        View view = LayoutInflater.from(group.getContext()).inflate(R.layout.about_information_listitem_sub, group, false);
        return new ItemSubViewHolder(view);
    }

    @Override
    public final void onBindGroupViewHolder(RecyclerView.ViewHolder holder, int groupItemIndex) {
        ItemInfo item = groups.get(groupItemIndex).getKey();
        ((ItemGroupViewHolder)holder).title.setText(item.text);
        // flipped is true while the group is expanded. These directions match the end points of
        // the animations in onGroupToggled.
        if(item.flipped) {
            ((ItemGroupViewHolder)holder).arrow.changeDirection(4);
        } else {
            ((ItemGroupViewHolder)holder).arrow.changeDirection(2);
        }
    }

    @Override
    public final void onBindSubViewHolder(RecyclerView.ViewHolder holder, int groupItemIndex, int childItemIndex) {
        ItemInfo item = groups.get(groupItemIndex).getItems().get(childItemIndex);
        ((ItemSubViewHolder)holder).title.setText(item.text);
        ((ItemSubViewHolder)holder).title.setTextColor(context.getResources().getColor(item.textColor));

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)((ItemSubViewHolder)holder).title.getLayoutParams();
        // hasDrawable is tested first because drawable items also set hasIcon.
        if(item.hasDrawable) {
            // 5 dp rounded to pixels: at density 2.0 this is 10.5, truncated to 10; at density 1.5
            // it is exactly 8.
            layoutParams.leftMargin = (int) (5 * dm.density + 0.5f);
            ((ItemSubViewHolder)holder).title.setLayoutParams(layoutParams);
            ((ItemSubViewHolder)holder).icon.setVisibility(View.VISIBLE);
            ((ItemSubViewHolder)holder).icon.setImageDrawable(item.iconDrawable);
        } else if(item.hasIcon) {
            // Here iconRes may be a color resource id, as PageIntroduce passes.
            layoutParams.leftMargin = (int) (5 * dm.density + 0.5f);
            ((ItemSubViewHolder)holder).title.setLayoutParams(layoutParams);
            ((ItemSubViewHolder)holder).icon.setImageResource(item.iconRes);
            ((ItemSubViewHolder)holder).icon.setVisibility(View.VISIBLE);
        } else {
            // Views are recycled, so the icon is cleared and hidden here. Without this, a
            // text-only row could show an icon left over from an earlier row.
            layoutParams.leftMargin = (int) (5 * dm.density + 0.5f);
            ((ItemSubViewHolder)holder).title.setLayoutParams(layoutParams);
            ((ItemSubViewHolder)holder).icon.setImageDrawable(null);
            ((ItemSubViewHolder)holder).icon.setVisibility(View.GONE);
        }

    }

    @Override
    public final void onGroupToggled(Boolean isExpanded, ItemGroupViewHolder holder, int groupItemIndex) {

        // isExpanded is the state before the click, so the stored flag becomes the new state and
        // later rebinds agree with the animation.
        groups.get(groupItemIndex).getKey().flipped = !isExpanded;
        if(isExpanded) {
            ((ItemGroupViewHolder)holder).arrow.animateToDirection(2);
        } else {
            ((ItemGroupViewHolder)holder).arrow.animateToDirection(4);
        }

    }

}
