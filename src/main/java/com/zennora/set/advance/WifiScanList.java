/*
 * Shows Wi-Fi scan results as a list whose rows are built in code. The constructor fits the text
 * size so a sample row fits the screen width, then attaches WifiScanAdapter, which fills one
 * WifiScanView per position from the items list. WifiScanView reads that text size and, on first
 * use, caches the MAC and channel column widths in static fields shared by every list, so the
 * columns line up from row to row. measureRowHeight builds one row off-screen to get a row height
 * that includes the divider.
 */
package com.zennora.set.advance;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sydalia.ui.UiUtils;
import com.sydalia.ui.common.DialogHelper;

import java.util.ArrayList;

public class WifiScanList extends ListView {
    /**
     * Held by reference, not copied, so the caller's later changes show up only after the adapter
     * is notified.
     */
    ArrayList<WifiScanResult> items;
    public WifiScanAdapter adapter;
    
    public final class WifiScanAdapter extends BaseAdapter {

        @Override
        public final int getCount() {
            return items.size();            
        }
        @Override
        public final Object getItem(int position) {
            return null;
        }
        @Override
        public final long getItemId(int position) {
            return 0;
        }
        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            View v;
            // A recycled view is reused only when it is a WifiScanView; any other view gets a
            // fresh row, so the cast below cannot fail.
            if (convertView == null) {
                v = new WifiScanView(getContext());
            }
            else {
                if (!(convertView instanceof WifiScanView)) {
                    v = new WifiScanView(getContext());
                }
                else {
                    v = convertView;
                }
            }
            WifiScanResult res = items.get(position);
            WifiScanView holder = ((WifiScanView)v);
            holder.ssidView.setText(res.ssid);
            holder.macView.setText("MAC:" + res.mac);
            holder.channelView.setText("Channel:" + res.channel);
            // A minus sign is put before the stored value, so a signal of "55" appears as
            // "Signal:-55 dBm".
            holder.signalView.setText("Signal:-" + res.signal + " dBm");
            return v;
        }
    }
    
    /**
     * Starting size in sp; the constructor replaces it with a fitted size before any row is built.
     */
    int textSize = 13;
    
    public class WifiScanView extends LinearLayout {
		public TextView ssidView;
	    public TextView macView;
	    public TextView channelView;
	    public TextView signalView;
	  
	    public WifiScanView(Context context) {
	        super(context);
            this.setOrientation(VERTICAL);
            UiUtils.dpToPx(getContext(),10);
            LinearLayout line1 = new LinearLayout(context);
           
            UiUtils.applyMatchWidthWrapHeightParams(line1); 
            this.addView(line1);
            this.ssidView = new TextView(context);
            this.ssidView.setTextSize(textSize + 4);
            this.ssidView.getPaint().setFakeBoldText(true);
            line1.addView(this.ssidView);

            LinearLayout subView = new LinearLayout(context);

            UiUtils.applyMatchWidthWrapHeightParams(subView);

            this.addView(subView);
        
            this.macView = new TextView(context);
            this.macView.setTextSize(textSize);
            this.macView.setTextColor(0xFF000000);
            // Measured once and kept in the static field: the text is measured in pixels at
            // textSize, truncated to int and rounded up when there was a fraction, so 120.3
            // becomes 121.
            if (macWidth == 0) {
                Paint p = new Paint();		
                p.setTextSize(UiUtils.spToPx(getContext(), textSize));
                final float macW = p.measureText("MAC:DD-DD-DD-DD-DD-DD");
                macWidth = (int)macW;
                if (macWidth < macW) {
                	macWidth ++;
                }
            }
           
            // A fixed width keeps the channel column starting at the same x in every row.
            UiUtils.ensureLayoutParams(macView).width=macWidth;
            subView.addView(this.macView);
            this.channelView = new TextView(context);
            this.channelView.setTextSize(textSize );
            this.channelView.setTextColor(0xFF000000);
            this.channelView.setSingleLine();
            this.channelView.setPadding(UiUtils.dpToPx(getContext(),10), 0, 0, 0);
         
            if (channelWidth == 0) {
                Paint p = new Paint();		
                p.setTextSize(UiUtils.spToPx(getContext(), textSize));
                final float channelW = p.measureText("Channel:11");
                channelWidth = (int)channelW;
                if (channelWidth < channelW) {
                    channelWidth ++;
                }
            }
            // Layout width includes padding, so the 10dp left padding is added back to leave the
            // text its full measured room.
            UiUtils.ensureLayoutParams(channelView).width=channelWidth+channelView.getPaddingLeft();
            subView.addView(this.channelView);
            
            this.signalView = new TextView(context);
            this.signalView.setTextSize(textSize);
            this.signalView.setSingleLine();
            this.signalView.setTextColor(0xFF000000);
            this.signalView.setPadding(UiUtils.dpToPx(getContext(),10), 0, 0, 0);
            subView.addView(this.signalView);
           
	    }
    }

    /**
     * Zero means not measured yet; the first WifiScanView sets them and all later rows and lists
     * reuse them.
     */
    static int macWidth = 0, channelWidth = 0;

    public WifiScanList(Context context, ArrayList<WifiScanResult> list) {
        super(context);
        this.items = list;
        UiUtils.dpToPx(getContext(),2);
        this.setFooterDividersEnabled(false);
        // Available width is the screen width less 50dp, and fitTextSizeBold derives the size from
        // the starting size, that width and the sample text. This must run before the adapter
        // exists, because rows read textSize when built.
        int orignalTextSize = textSize;
        Resources r=getContext().getResources();
        String text = "MAC:DD-DD-DD-DD-DD-DD-Channel:11-Signal:-11dBm";
        DisplayMetrics metrics=r.getDisplayMetrics();
        int w = metrics.widthPixels;
        w-=UiUtils.dpToPx(getContext(),50);       
        textSize = DialogHelper.fitTextSizeBold(getContext(), orignalTextSize, w, text);       
        adapter = new WifiScanAdapter();
        this.setAdapter(adapter);        
    }
    
    public static int measureRowHeight(WifiScanList list) {
         // Builds the row for position 0, so the list must hold at least one item. measure(0, 0)
         // passes UNSPECIFIED specs, so the row takes its natural height.
         View v = list.adapter.getView(0, null, list);
         v.measure(0, 0);
         return v.getMeasuredHeight() + list.getDividerHeight();
    }

}
