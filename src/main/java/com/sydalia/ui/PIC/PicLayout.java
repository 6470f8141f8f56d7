/*
 * The same picture grid as PicDlg, built in the constructor of a LinearLayout subclass, with a
 * light blue background on both the layout and the grid. Callers reach the grid through
 * getGridView and the adapter through the public field.
 */
package com.sydalia.ui.PIC;

import android.content.Context;
import android.view.Gravity;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.sydalia.ui.UiUtils;

@SuppressWarnings("deprecation")
public class PicLayout extends LinearLayout {

    public PicAdapter adapter;
    Context context;
    private GridView gridView;

    public PicLayout(Context context) {
        super(context);
        this.context = context;
        // Building the adapter scans the picture directory and decodes local thumbnails right
        // away.
        adapter = new PicAdapter(context);

        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
        setBackgroundColor(0xffddf1fb);
        setLayoutParams(layoutParams);

        gridView = new GridView(context);
        gridView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        int padding = UiUtils.dpToPx(context, 10.0F);

        gridView.setBackgroundColor(0xffddf1fb);
        gridView.setPaddingRelative(padding, padding, padding, padding);
        gridView.setVerticalSpacing(padding);
        gridView.setHorizontalSpacing(padding);
        // As in PicDlg, -1 means auto-fit, using 120dp columns stretched across the width.
        gridView.setNumColumns(LinearLayout.LayoutParams.MATCH_PARENT);
        gridView.setColumnWidth(UiUtils.dpToPx(context, 120.0F));
        gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        gridView.setGravity(Gravity.CENTER);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(adapter);
        gridView.setOnItemLongClickListener(adapter);

    }

    public final GridView getGridView() {
        return gridView;
    }
}
