/*
 * Shows Wi-Fi profile entries as RecyclerView rows, each with a name, a lock icon and a
 * signal-strength widget. updateData replaces the rows from a ProfileInfo and sorts them by name,
 * ignoring case. Each row's adapter position is stored as its view tag when it is bound, and the
 * adapter's own onClick reads it back to tell the item listener which row was tapped. The removal
 * methods rebind the rows after the removed one, so those tags stay in step with the list.
 */
package com.page.view.wifiextender;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.service.ProfileEntry;
import com.service.ProfileInfo;
import com.sydalia.cn.nubia.m3z.R;
import com.widget.status.WdgWifiSignal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import n2018.util.Logger;

public class WifilistAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    private Context context;
    private LayoutInflater inflater;
    private OnItemClickListener itemClickListener = null;
    private ArrayList<ProfileEntry> items;

    /**
     * Orders entries by their names upper-cased in the English locale, so "alpha" sorts before
     * "Beta"; an entry with a null name throws during the sort.
     */
    final class NameComparator implements Comparator {
        NameComparator() {
        }

        public final int compare(Object obj, Object obj2) {
            ProfileEntry profileEntry = (ProfileEntry) obj;
            ProfileEntry profileEntry2 = (ProfileEntry) obj2;
            return profileEntry.name.toUpperCase(Locale.ENGLISH).compareTo(profileEntry2.name.toUpperCase(Locale.ENGLISH));
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int i);
    }

    /**
     * The position tag set here is the value onClick later passes to the item listener, so a row
     * reports the position it had when it was last bound.
     */
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        WifilistViewHolder wifilistViewHolder = (WifilistViewHolder) viewHolder;
        ProfileEntry profileEntry = this.items.get(i);
        wifilistViewHolder.itemView.setTag(Integer.valueOf(i));
        wifilistViewHolder.nameView.setText(profileEntry.name);
        // The lock shows only for a non-empty note; INVISIBLE rather than GONE keeps the row
        // layout the same width either way.
        if (TextUtils.isEmpty(profileEntry.note)) {
            wifilistViewHolder.lockView.setVisibility(View.INVISIBLE);
        } else {
            wifilistViewHolder.lockView.setVisibility(View.VISIBLE);
        }
        WdgWifiSignal wdgWifiSignal = wifilistViewHolder.signalView;
        // For example, -50 is not above -31 but is above -66, giving index 1; exactly -31 also
        // gives 1, because each comparison is strict.
        int signal = profileEntry.end;
        // Map the signal level (dBm) to a power index, 0 being the strongest
        wdgWifiSignal.setPower(signal > -31 ? 0 : signal > -66 ? 1 : signal > -91 ? 2 : 3);
    }

    /**
     * Every row shares this adapter as its click listener, and onClick tells rows apart by their
     * position tag.
     */
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View inflate = this.inflater.inflate(R.layout.wifilist_litem, viewGroup, false);
        RecyclerView.ViewHolder wifilistViewHolder = new WifilistViewHolder(inflate);
        inflate.setOnClickListener(this);
        return wifilistViewHolder;
    }

    /**
     * loadItems(null) changes nothing here, so the list starts empty until updateData supplies
     * profiles.
     */
    public WifilistAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.items = new ArrayList();
        loadItems(null);
    }

    /**
     * A null ProfileInfo, or one with null profiles, leaves the current items in place instead of
     * clearing them.
     */
    private void loadItems(ProfileInfo profileInfo) {
        if (!(profileInfo == null || profileInfo.profiles == null)) {
            this.items.clear();
            this.items.addAll(profileInfo.profiles);
            Collections.sort(this.items, new NameComparator());
        }
    }

    /**
     * The views are redrawn even when loadItems kept the old list.
     */
    public final void updateData(ProfileInfo profileInfo) {
        loadItems(profileInfo);
        notifyDataSetChanged();
        Logger.debug("重新加载内容");
    }

    public final void clearItems() {
        this.items.clear();
        notifyDataSetChanged();
    }

    public final void removeByName(String str) {
        // getItemCount is read on each pass, so the bound shrinks as items are removed. The index
        // is stepped back after a removal, so a match directly after a removed match is still
        // checked.
        for (int i = 0; i < getItemCount(); i++) {
            if (this.items.get(i).name.equals(str)) {
                removeItem(i);
                i--;
            }
        }
    }

    /**
     * An index outside the list throws from remove before any notification is sent.
     */
    public final ProfileEntry removeItem(int i) {
        ProfileEntry profileEntry = this.items.remove(i);
        // The rows after the removed one are bound again, so their position tags follow the items.
        notifyItemRemoved(i);
        // For example, removing index 2 of five items leaves four, so positions 2 to 3 (a count of
        // 2) are rebound.
        notifyItemRangeChanged(i, getItemCount() - i);
        return profileEntry;
    }

    public final ProfileEntry getItem(int i) {
        return this.items.get(i);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }

    public int getItemCount() {
        return this.items.size();
    }

    /**
     * Taps are ignored until a listener is set; the tag holds the position from the last bind.
     */
    public void onClick(View view) {
        if (this.itemClickListener != null) {
            int intValue = ((Integer) view.getTag()).intValue();
            this.itemClickListener.onItemClick(intValue);
        }
    }
}
