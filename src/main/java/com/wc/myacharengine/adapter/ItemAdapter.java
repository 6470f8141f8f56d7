/*
 * Serves a list of CharEntry to a ListView, drawing each row as a MyGridView with a 200 px title
 * cell and a subtitle cell that fills the rest of the parent's width, on alternating colours.
 */
package com.wc.myacharengine.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.wc.myacharengine.model.CharEntry;
import com.wc.myacharengine.view.MyGridView;
import com.sydalia.cn.nubia.m3z.R;

import java.util.ArrayList;
import java.util.List;

public final class ItemAdapter extends BaseAdapter {

	private Context context;
	
	private List<CharEntry> items = new ArrayList<CharEntry>();

	public ItemAdapter(Context context) {
		this.context = context;
	}

	@Override
	public final int getCount() {
		return items.size();
	}

	@Override
	public final Object getItem(int i) {
		return items.get(i);
	}

	@Override
	public final long getItemId(int i) {
		// The id is simply the position.
		return i;
	}

	@Override
	public final View getView(int i, View view, ViewGroup parent) {
		MyGridView row;
		if (view == null) {
			// The layout's root must be a MyGridView, because the view is cast to one below.
			view = LayoutInflater.from(context).inflate(
					R.layout.gridview_item, null);
		}
		row = (MyGridView) view;
		CharEntry entry = items.get(i);
		// Even positions get #f7ebfa and odd positions get #a1c9dc, so rows 0, 2 and 4 share one
		// colour.
		int color = (i % 2 == 0) ? Color.parseColor("#f7ebfa") : Color
				.parseColor("#a1c9dc");
		// A recycled view still carries the previous row's cells; resetting clears them before
		// this row's two cells are added.
		row.resetCells(color);
		row.addCell(entry.getTitle(), 200);
		// With a 1080 px parent, the subtitle cell is 1080 - 200 = 880 px wide.
		row.addCell(entry.getSubtitle(), parent.getWidth() - 200);
		row.setMinimumHeight(50);
		row.invalidate();
		return view;
	}

	/**
	 * @param items
	 *            the items to set
	 */
	public final void setItems(List<CharEntry> items) {
		// Keeps the given list itself rather than a copy, so later changes to it show up in later
		// getView calls.
		this.items = items;
	}
}
