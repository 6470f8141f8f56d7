package com.zennora.set.advance;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sydalia.cn.nubia.m3z.R;

import java.util.ArrayList;

import n2018.util.ScreenInfo;

/**
 * Extends ListView to display WDS link.
 * During the construction it sets a customized ListAdapter with the
 * ArrayList object of WDS link.
 */
public class WDSList extends ListView {
    /**
     * ArrayList object of WDS link.
     */
    ArrayList<WdsEntry> items;
    /**
     * Notified after an item is deleted with its delete button.
     */
    OnDeleteListener deleteListener;

    /**
     * Listener when WDS item is deleted
     */
    public interface OnDeleteListener {
        /**
         * Called when WDS item is deleted
         * @param index Index of deleted item
         */
        void onDelete(int index);
    }

    /**
     * A helper class that holds reference to child views.
     */
    public final class CellHolder {
        TextView macView;
        TextView rateView;
        TextView commentView;
        Button deleteButton;
        View rootView = null;
    }

    /**
     * Adapter for this list view.
     */
    public final class WdsAdapter extends BaseAdapter {

        @Override
        public final int getCount() {
            return items.size();
        }

        @Override
        public final Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public final long getItemId(int position) {
            // Ids are just positions, so they shift when an item above is deleted.
            return position;
        }

        @Override
        public final View getView(final int position, View convertView,
                ViewGroup parent) {
            CellHolder cellHolder;
            if (convertView == null) {
                cellHolder = new CellHolder();
                convertView = getCell();
                // These ids are the values given to the value TextViews in addRow(); they must
                // stay equal to MAC_ADDRESS_ID, RATE_ID and COMMENT_ID.
                cellHolder.macView = (TextView) convertView.findViewById(201);
                cellHolder.rateView = (TextView) convertView.findViewById(202);
                cellHolder.commentView = (TextView) convertView.findViewById(203);
                // The delete button is the second child of the row, added after the three-line
                // column in getCell(); changing that order breaks this cast.
                cellHolder.deleteButton = (Button) ((ViewGroup)convertView).getChildAt(1);
                convertView.setTag(cellHolder);
            }
            else {
                cellHolder = (CellHolder) convertView.getTag();
            }

            final WdsEntry item = items.get(position);       

            // A new listener is set on every bind because recycled rows would otherwise delete the
            // item they showed first.
            cellHolder.deleteButton.setOnClickListener(new OnClickListener() {

                @Override
                public final void onClick(View arg0) {
                    // The position was captured when this row was bound; the list refreshes right
                    // after removal, so the row is rebound before it can be tapped again with a
                    // stale index.
                    items.remove(position);
                    WdsAdapter.this.notifyDataSetChanged();
                    if (deleteListener != null) {
                        // The listener runs after the item is already gone from items and the
                        // adapter has been notified, so the index refers to the list before
                        // removal.
                        deleteListener.onDelete(position);
                    }
                }
            });

            cellHolder.macView.setText(item.mac);
            cellHolder.rateView.setText(item.rate);
            cellHolder.commentView.setText(item.comment);
            return convertView;
        }
    }

    /**
     * Ids of the value TextViews in each cell, looked up again in getView().
     */
    static final int MAC_ADDRESS_ID = 201;
    static final int RATE_ID = 202;
    static final int COMMENT_ID = 203;

    public class WDSView extends LinearLayout {

        protected WDSView() {
            super(null);
        }
    }

    /**
     * Construct the CellView consists of 3 lines with a delete button.
     * WDS link information is shown in the 3 lines.
     * @return Created CellView
     */
    private ViewGroup getCell() {
        ScreenInfo si=ScreenInfo.get(this.context);

        LinearLayout rootView = new LinearLayout(this.context);
        rootView.setPadding(si.padding, si.verticalPadding, si.padding, si.verticalPadding);
        rootView.setOrientation(LinearLayout.HORIZONTAL);

        // 3 lines
        LinearLayout left = new LinearLayout(this.context);
        left.setOrientation(LinearLayout.VERTICAL);
        // Zero width with weight 1 lets the text column take all width left after the fixed-size
        // delete button.
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearParams.weight = 1;
        rootView.addView(left, linearParams);

        this.addRow(left, this.context, 0,
                this.context.getString(R.string.wdssetting_lst_mac), MAC_ADDRESS_ID);
        this.addRow(left, this.context, si.spacing, this.context.getString(R.string.wdssetting_lst_rate),        	
                RATE_ID);
        this.addRow(left, this.context, si.spacing, this.context.getString(R.string.wdssetting_lst_comment),
                COMMENT_ID);

        Button deleteButton = new Button(this.context);
        deleteButton.setBackgroundResource(R.drawable.btn_i_delete);
        linearParams=new LinearLayout.LayoutParams(si.buttonSize, si.buttonSize);
        linearParams.gravity=Gravity.CENTER_VERTICAL;
        rootView.addView(deleteButton, linearParams);
        return rootView;
    }

    float textSize = 16;
    int textColor =0xFF999999;

    /**
     * Add a line inside the CellView created by getCell().
     * A title TextView and its value TextView are added as a line.
     * @param left LinearLayout to add line to
     * @param context Context for generate view object.
     * @param margin_top Top margin of the line.
     * @param title Title text of the line.
     * @param id Allocated id of the value TextView added.
     */
    private void addRow(LinearLayout left, Context context, int margin_top,
            String title, int id) {
        ScreenInfo si=ScreenInfo.get(context);

        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        linearParams.topMargin = margin_top;
        left.addView(row, linearParams);

        TextView t2 = new TextView(context);
        t2.setTextSize(textSize);

        t2.setTextColor(textColor);
        t2.setText(title);

        linearParams = new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Title and value split the row width 2:3.
        linearParams.weight = 2;
        row.addView(t2, linearParams);

        TextView tc = new TextView(context);
        tc.setTextSize(textSize);

        tc.setTextColor(textColor);
        tc.setText("");
        tc.setId(id);
        linearParams = new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        linearParams.weight = 3;
        linearParams.rightMargin=si.spacing;
        row.addView(tc, linearParams);
    }

    int rowSpacing = 0;
    public WdsAdapter adapter;
    Context context;

    /**
     * Constructs new WDSList with an ArrayList items. Sets an
     * WdsAdapter.
     * @param context Context from outside View.
     * @param items ArrayList of WDS link to list in this View.
     */
    public WDSList(Context context, ArrayList<WdsEntry> items) {
        super(context);
        this.context = context;
        this.items = items;
        // items is shared, not copied: changes made outside show up only after refresh().
        adapter = new WdsAdapter();

        this.setAdapter(adapter);    
    }

    /**
     * Refresh content displayed by calling notifyDataSetChanged().
     */
    public final void refresh() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures with a very large AT_MOST height so the list reports the full height of all
        // rows, letting it sit inside a scrolling parent without clipping.
        int newHeightSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, newHeightSpec);
    }

    /**
     * Set a listener that is notified when delete is tapped by user.
     * @param l Listener to be notified.
     */
    public void setWDSOnDeleteListener(OnDeleteListener l)
    {
        deleteListener = l;
    }
}
