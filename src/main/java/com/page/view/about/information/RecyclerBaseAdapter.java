/*
 * Turns a list of groups into one flat RecyclerView list, in which each group is a header row
 * followed, while expanded, by one row per child. expandedStates runs parallel to groups and
 * drives getItemCount and getItemPosition; getItemPosition maps a flat position back to a group
 * and child index, and both view types and binding go through it. A header click flips the group's
 * state, tells the subclass through onGroupToggled, then notifies the inserted or removed child
 * range so the rows below shift without a full rebind.
 */
package com.page.view.about.information;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import n2018.util.Logger;

public abstract class RecyclerBaseAdapter<GVH, SVH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<ExpandableGroup<ItemInfo, ItemInfo>> groups = new ArrayList<>();
    /**
     * One flag per group, aligned by index with groups. Every flag starts false, so all groups
     * begin collapsed.
     */
    private List<Boolean> expandedStates = new ArrayList<Boolean>();

    public final void updateGroups(List<ExpandableGroup<ItemInfo, ItemInfo>> groups) {
        this.groups = groups;

        for (int i = 0; i < this.groups.size(); ++i) {
            expandedStates.add(false);
        }

        notifyDataSetChanged();
    }

    public abstract RecyclerView.ViewHolder onCreateGroupViewHolder(ViewGroup parent);

    public abstract void onBindGroupViewHolder(RecyclerView.ViewHolder holder, int groupItemIndex);

    public abstract void onGroupToggled(Boolean isExpanded, GVH holder, int groupItemIndex);

    public abstract RecyclerView.ViewHolder onCreateSubViewHolder(ViewGroup parent);

    public abstract void onBindSubViewHolder(RecyclerView.ViewHolder holder, int groupIndex, int childIndex);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {

        RecyclerView.ViewHolder viewHolder = null;
        if (type == ItemPosition.TYPE_GROUP) {
            viewHolder = onCreateGroupViewHolder(parent);
        } else if (type == ItemPosition.TYPE_SUB) {
            viewHolder = onCreateSubViewHolder(parent);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final ItemPosition itemPosition = getItemPosition(position);
        // Looked up at bind time. The click listener reuses this group and its index, which stay
        // valid because toggling changes positions but not group indexes.
        final ExpandableGroup<ItemInfo, ItemInfo> expandableGroup = groups.get(itemPosition.getGroupIndex());
        if (itemPosition.getType() == ItemPosition.TYPE_GROUP) {
            onBindGroupViewHolder(holder, itemPosition.getGroupIndex());
            //expand or collapse the group on click
            holder.itemView.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public final void onClick(View view) {
                            int groupItemIndex = itemPosition.getGroupIndex();
                            int adapterPosition = holder.getAdapterPosition();
                            if (adapterPosition == RecyclerView.NO_POSITION) {
                                // The holder has no settled position, for instance during a
                                // removal, so there is no range to notify.
                                return;
                            }

                            Logger.log("groupItemIndex = " + groupItemIndex);

                            if (!expandedStates.get(groupItemIndex)) {
                                onGroupToggled(false, (GVH) holder, groupItemIndex);

                                // The state must change before the notify call, since the
                                // RecyclerView then asks getItemCount and getItemViewType about
                                // the new rows.
                                expandedStates.set(groupItemIndex, true);
                                // the header's current adapter position is read at click time.
                                notifyItemRangeInserted(adapterPosition + 1, expandableGroup.getItems().size());
                            } else {
                                onGroupToggled(true, (GVH) holder, groupItemIndex);

                                expandedStates.set(groupItemIndex, false);
                                notifyItemRangeRemoved(adapterPosition + 1, expandableGroup.getItems().size());
                            }
                        }
                    }
            );
        } else if (itemPosition.getType() == ItemPosition.TYPE_SUB) {
            onBindSubViewHolder(holder, itemPosition.getGroupIndex(), itemPosition.getChildIndex());
        }
    }

    @Override
    public int getItemCount() {

        int count = 0;
        if (expandedStates.size() != 0) {
            for (int i = 0; i < groups.size(); ++i) {
                if (expandedStates.get(i)) {
                    // An expanded group counts its header plus each child. For example, sizes 19,
                    // 1, 1, 1 with only the first group expanded give 20 + 1 + 1 + 1 = 23 rows.
                    count += 1 + groups.get(i).getItems().size();
                } else {
                    count += 1;
                }
            }
        }
        return count;

    }

    @Override
    public int getItemViewType(int position) {
        ItemPosition itemPosition = getItemPosition(position);
        return itemPosition.getType();
    }

    private ItemPosition getItemPosition(int position) {
        ItemPosition itemPosition = new ItemPosition();
        // offset is the flat position of group i's header. Once it passes the target, the target
        // lies among the previous group's children.
        int offset = 0;
        int i = 0;
        while (i < expandedStates.size()) {
            if (offset == position) {
                itemPosition.setType(ItemPosition.TYPE_GROUP);
                itemPosition.setGroupIndex(i);
                break;
            } else if (offset > position) {
                itemPosition.setType(ItemPosition.TYPE_SUB);
                itemPosition.setGroupIndex(i - 1);
                // Example with sizes 19, 1, 1, 1 and the first group expanded: position 5 reaches
                // i = 1 with offset 20, giving child 5 - (20 - 19) = 4 of group 0.
                itemPosition.setChildIndex(position - (offset - groups.get(i - 1).getItems().size()));
                break;
            } else {
                offset++;
                if (expandedStates.get(i)) {
                    offset += groups.get(i).getItems().size();
                }
            }
            ++i;
        }
        // The loop ran out without a break, so the position is a child of the last group, which is
        // expanded. For example, with only the last group (size 1) expanded, position 4 ends with
        // offset 5 and gives child 4 - (5 - 1) = 0.
        if (i >= expandedStates.size()) {
            itemPosition.setGroupIndex(i - 1);
            itemPosition.setType(ItemPosition.TYPE_SUB);
            itemPosition.setChildIndex(position - (offset - groups.get(i - 1).getItems().size()));
        }
        return itemPosition;
    }

}
