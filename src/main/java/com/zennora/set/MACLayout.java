/*
 * Wraps a top_tek_QR_list in MAC mode, built from the given client strings, with side padding and
 * a top margin from ScreenInfo. refreshList passes straight through to that list's refresh.
 */
package com.zennora.set;

import android.content.Context;
import android.widget.LinearLayout;

import java.util.ArrayList;

import n2018.util.ScreenInfo;

public class MACLayout extends LinearLayout {

	public top_tek_QR_list macList;

	public static void reset() {
	}

	public MACLayout(Context context, ArrayList<String> clientList) {
		super(context);
		
		ScreenInfo si = ScreenInfo.get(context);
		setPadding(si.padding, 0, si.padding, 0);
		
		 macList = new top_tek_QR_list(context, clientList, top_tek_QR_list.ListMode.MAC);
		
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.topMargin = si.margin;
		addView(macList, lp);
	}
	
	public final void refreshList(){
		macList.refresh();
	}

}
