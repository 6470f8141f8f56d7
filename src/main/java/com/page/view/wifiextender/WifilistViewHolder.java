/*
 * Looks up a Wi-Fi list row's name text, lock icon and signal widget once per inflated row, so
 * WifilistAdapter can bind these fields directly without searching the layout again.
 */
package com.page.view.wifiextender;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydalia.cn.nubia.m3z.R;
import com.widget.status.WdgWifiSignal;

public class WifilistViewHolder extends RecyclerView.ViewHolder {
    TextView nameView;
    ImageView lockView;
    WdgWifiSignal signalView;

    /**
     * Each id must be in the row layout; otherwise findViewById returns null for that field.
     */
    public WifilistViewHolder(View view) {
        super(view);
        this.nameView = (TextView) view.findViewById(R.id.tvName);
        this.lockView = (ImageView) view.findViewById(R.id.lock);
        this.signalView = (WdgWifiSignal) view.findViewById(R.id.signal);
    }
}
