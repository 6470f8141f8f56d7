/*
 * Shows port-forwarding entries read from device XML as a ListView of three-row items.
 * PortForwardEntry.parseList pulls repeated pf_list blocks from a TitleContextHolder, parses each
 * into an entry and stops at five entries. The caller passes that list to the constructor, which
 * keeps it for ItemAdapter to read, and calls refresh after changing it so the rows are redrawn.
 * Each row's name, MAC and port texts come from one entry, and an entry whose four fields are all
 * "-" is drawn as a bare "-" row.
 */
package com.zennora.set.advance;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.TitleContextHolder;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.theme.Theme;

import java.util.ArrayList;

public class PortFowardList extends ListView {

	/**
	 * Each field starts as "-", which the adapters treat as an empty value; an entry still holding
	 * "-" in all four fields is a placeholder.
	 */
	public static final class PortForwardEntry {
		public String name = "-";
		public String macAddress = "-";
		public String localPort = "-";
		public String wanPort = "-";
		
		public static PortForwardEntry parse(String xml) {
			return parseEntry(xml);
		}
		
		/**
		 * Reads cfg_name, mac_addr, um and rm from one block, storing um as wanPort and rm as
		 * localPort, and formats the MAC. In 6600 mode a port of "0" becomes "-", so um 0 shows as
		 * "Wan Port:-"; in other modes "0" is kept as text.
		 */
		private static PortForwardEntry parseEntry(String xml) {
			PortForwardEntry entry = new PortForwardEntry();
			entry.name = UiUtils.extractXmlValue(xml, "<cfg_name>",  "</cfg_name>");
			entry.macAddress = UiUtils.extractXmlValue(xml, "<mac_addr>",  "</mac_addr>");
			entry.macAddress = UiUtils.formatMacAddress(entry.macAddress);
			entry.wanPort = UiUtils.extractXmlValue(xml, "<um>",  "</um>");
			entry.localPort = UiUtils.extractXmlValue(xml, "<rm>",  "</rm>");
			if(UiUtils.isProd6600Mode()){
				if(entry.wanPort.equals("0")){
					entry.wanPort = "-";
				}
				if(entry.localPort.equals("0")){
					entry.localPort = "-";
				}
			}
			return entry;
		}
		
		/**
		 * Loops until extractBetweenTags returns null, so it depends on each call on the same
		 * holder yielding the next pf_list block. Entries are appended to the given list, not to a
		 * fresh one.
		 */
		public static void parseList(TitleContextHolder cxt, ArrayList<PortForwardEntry> entries) {

			while (true) {

				String entryXML = UiUtils.extractBetweenTags(cxt, "<pf_list>", "</pf_list>");
				if (entryXML == null) {
					break;
				}

				PortForwardEntry entry = PortForwardEntry.parseEntry(entryXML);
				// The cap is checked after parsing and counts entries already in the list, so with
				// five present the next block is parsed, dropped, and the loop ends.
				if(entries.size() >= 5)
					break;
				entries.add(entry);
			}
		}
	}
	
	/**
	 * Inner class, so it reads the outer list's portLabelPrefix and static portTextWidth. macRow
	 * and portRow are fields so the adapter can hide them for placeholder entries.
	 */
	public class PortwardView extends LinearLayout {
		public TextView nameView;
		public LinearLayout macRow;
		public TextView macView;
		public LinearLayout portRow;
		public TextView localView;
		public TextView wanView;
		
		
		public PortwardView(Context context) {
			super(context);
			setOrientation(VERTICAL);
			
			UiUtils.dpToPx(getContext(), 10);
			
			//nameRow
			{
				LinearLayout nameRow = new LinearLayout(context);
				UiUtils.applyMatchWidthWrapHeightParams(nameRow);
				addView(nameRow);
				
				nameView = new TextView(context);
				nameView.setTextSize(17);
				nameView.setTextColor(Color.BLACK);
				nameView.getPaint().setFakeBoldText(true);
				nameRow.addView(nameView);
			}
			//macRow
			{
				macRow = new LinearLayout(context);
				UiUtils.applyMatchWidthWrapHeightParams(macRow);
				addView(macRow);
				
				macView = new TextView(context);
				macView.setTextSize(13);
				macView.setTextColor(Color.BLACK);
				macRow.addView(macView);
			}
			//portRow
			{
				portRow = new LinearLayout(context);
				UiUtils.applyMatchWidthWrapHeightParams(portRow);
				addView(portRow);
				
				localView = new TextView(context);
				localView.setTextSize(13);
				localView.setTextColor(Color.BLACK);

				// Measured once per process because the field is static; the width is for the
				// label prefix plus 65535, the largest port number. portLabelPrefix is set in the
				// outer constructor before any row is built.
				if(portTextWidth == 0)
					portTextWidth = (int)localView.getPaint().measureText(portLabelPrefix +"65535");
				portRow.addView(localView);
				
				wanView = new TextView(context);
				wanView.setTextSize(13);
				wanView.setPadding(UiUtils.dpToPx(getContext(), 10), 0, 0, 0);
				wanView.setTextColor(Color.BLACK);
				portRow.addView(wanView);
			}
		}
	}
	
	public final class ItemAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return entries.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Reuses convertView only when it is a PortwardView; any other view gets a new row.
		 */
		public View getView(int position, View convertView, ViewGroup group) {

			View view = null;
			if (convertView == null) {
				
				view = new PortwardView(getContext());
			}
			else if(!(convertView instanceof PortwardView)) {
				
				view = new PortwardView(getContext());
			}
			else {
				
				view = convertView;
			}
			
			PortForwardEntry entry = entries.get(position);
			
			PortwardView itemView = (PortwardView) view;
			// A placeholder shows only "-" and hides both detail rows. The else branch makes the
			// rows visible again because a recycled row may have been hidden by an earlier
			// placeholder.
			if(entry.name.equals("-") && entry.localPort.equals("-") && entry.macAddress.equals("-") && entry.wanPort.equals("-")){
				itemView.nameView.setText("-");
				itemView.macRow.setVisibility(View.GONE);
				itemView.portRow.setVisibility(View.GONE);
			}else{
				itemView.nameView.setText(entry.name);
				itemView.macRow.setVisibility(View.VISIBLE);
				itemView.portRow.setVisibility(View.VISIBLE);
				itemView.macView.setText("Mac Address:"+ entry.macAddress);
				itemView.localView.setText(portLabelPrefix + entry.localPort);
				itemView.wanView.setText("Wan Port:"+ entry.wanPort);
			}

			
			return view;
		}

	}
	
	LinearLayout headerLayout;
	TextView titleView;
	static int portTextWidth = 0;
	
	public PortFowardList(Context context, ArrayList<PortForwardEntry> entries) {
		super(context);
		
		// Set before the adapter exists, since every row's port label starts with this text.
		portLabelPrefix = context.getResources().getString(R.string.portforwardsetting_createnew_localport) + ":";
		
		UiUtils.dpToPx(getContext(), 2);
		
		titleView = new TextView(getContext());
		titleView.setTextSize(13);
		titleView.setText(context.getResources().getString(R.string.portforwardsetting_list_title));
		UiUtils.applyMatchWidthWrapHeightParams(titleView);
		titleView.setTextColor(Color.WHITE);
		titleView.setBackgroundColor(Theme.getAccentColor(getContext()));
		
		Theme.applyThemeBorder(this);

		int pad = UiUtils.dpToPx(getContext(), 5);
		setPadding(pad, pad, pad, pad);
		
		headerLayout = new LinearLayout(getContext());
		headerLayout.addView(titleView);

		// Held by reference: later changes by the caller appear after refresh.
		this.entries = entries;
		setFooterDividersEnabled(true);
		adapter = new ItemAdapter();
		// The header sits above the adapter's rows and is added before setAdapter, which older
		// platform releases require for header views.
		addHeaderView(headerLayout);
		setAdapter(adapter);
	}
	
	public final void refresh() {
		
		adapter.notifyDataSetChanged();
	}
	
	public String portLabelPrefix = null;

	public ArrayList<PortForwardEntry> entries;
	ItemAdapter adapter;
	
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	    // Replaces the parent's height limit with AT_MOST of Integer.MAX_VALUE >> 2, which is
	    // 536870911 and fits the 30-bit size field of a MeasureSpec. The list therefore measures
	    // to the full height of its rows instead of the space it is offered.
	    heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
	    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
