/*
 * Fragment that builds the picture grid in code: a LinearLayout holding a GridView backed by a new
 * PicAdapter, which also handles item clicks and long clicks. Each onCreateView makes a fresh
 * adapter, and so a fresh scan of the picture directory. onResume calls DialogHelper.stopLoader.
 */
package com.sydalia.ui.PIC;

import android.app.Fragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.sydalia.ui.DialogHelper;
import com.sydalia.ui.UiUtils;

@SuppressWarnings("deprecation")
public class PicDlg extends Fragment {

    /**
     * Replaced on every onCreateView.
     */
    public PicAdapter adapter;
    private GridView gridView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        adapter = new PicAdapter(getActivity());
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        gridView = new GridView(getActivity());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        gridView.setLayoutParams(layoutParams);
        int padding = UiUtils.dpToPx(getActivity(), 10.0F);

        gridView.setPaddingRelative(padding, padding, padding, padding);
        gridView.setVerticalSpacing(padding);
        gridView.setHorizontalSpacing(padding);
        // MATCH_PARENT and GridView.AUTO_FIT are both -1, so the column count is fitted to the
        // width using 120dp columns. Example: 400dp minus 20dp of padding leaves 380dp, which
        // holds 3*120 + 2*10 = 380 exactly, so 3 columns. STRETCH_COLUMN_WIDTH shares any leftover
        // width among the columns.
        gridView.setNumColumns(LinearLayout.LayoutParams.MATCH_PARENT);
        gridView.setColumnWidth(UiUtils.dpToPx(getActivity(), 120.0F));
        gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        gridView.setGravity(Gravity.CENTER);
        gridView.setAdapter(adapter);
        // The adapter also serves as the click and long-click listener, so the mode it tracks
        // stays with the grid's data.
        gridView.setOnItemClickListener(adapter);
        gridView.setOnItemLongClickListener(adapter);

        layout.addView(gridView);
        return layout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the first one.
        DialogHelper.stopLoader();
    }

}
