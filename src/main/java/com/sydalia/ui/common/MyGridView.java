package com.sydalia.ui.common;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.sydalia.cn.nubia.m3z.R;

/**
 * Grid of the SD card categories: all images, videos, audio, apps, documents, and search. The
 * cell at a position shows titles[position].
 */
public class MyGridView extends GridView {

	public String[] titles;

	public MyGridView(Context context) {
		super(context);
		// Order fixes the category by position: 0 images, 1 videos, 2 audio, 3 apps, 4 documents,
		// 5 search.
		titles = new String[] {
				context.getString(R.string.w_allimages),
				context.getString(R.string.w_allvideos),
				context.getString(R.string.w_allaudios),
				context.getString(R.string.w_allpackages),
				context.getString(R.string.w_alldocuments),
				context.getString(R.string.w_searchfile) };
		// Three columns, so the six titles fill two rows.
		setNumColumns(3);
		setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, titles));
	}
}
