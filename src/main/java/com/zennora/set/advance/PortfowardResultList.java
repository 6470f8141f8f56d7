/*
 * Lists port-forwarding entries as rows of a name and an "Address: address:wanPort" line. The
 * constructor stores the source list but shows nothing until applyFilter copies the entries that
 * have all four fields set into filteredItems, which is what ResultAdapter reads. Changes to items
 * or address are shown once applyFilter runs again, since it also notifies the adapter.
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

import com.sydalia.ui.UiUtils;
import com.sydalia.ui.theme.Theme;
import com.zennora.set.advance.PortFowardList.PortForwardEntry;

import java.util.ArrayList;

public class PortfowardResultList extends ListView{

	/**
	 * extraRow has no children; it is only shown or hidden together with addressRow.
	 */
	public class PortwardResultView extends LinearLayout {
		public TextView nameView;
		public LinearLayout addressRow;
		public TextView addressView;
		public LinearLayout extraRow;
		
		public PortwardResultView(Context context) {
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
			//addressRow
			{
				addressRow = new LinearLayout(context);
				UiUtils.applyMatchWidthWrapHeightParams(addressRow);
				addView(addressRow);
				
				addressView = new TextView(context);
				addressView.setTextSize(13);
				addressView.setTextColor(Color.BLACK);
				addressRow.addView(addressView);
			}
			//extraRow
			{
				extraRow = new LinearLayout(context);
				UiUtils.applyMatchWidthWrapHeightParams(extraRow);
				addView(extraRow);
			}
		}
	}
	
	public final class ResultAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return filteredItems.size();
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
		 * Reuses convertView only when it is a PortwardResultView; any other view gets a new row.
		 */
		public View getView(int position, View convertView, ViewGroup group) {

			View view = null;
			
			if (convertView == null) {
				view = new PortwardResultView(getContext());
			}
			else if(!(convertView instanceof PortwardResultView)) {
				view = new PortwardResultView(getContext());
			}
			else {
				view = convertView;
			}
			
			
			PortForwardEntry item = PortfowardResultList.this.filteredItems.get(position);
			
			PortwardResultView itemView = (PortwardResultView) view;
			
			// An entry with all four fields "-" shows just "-" with both lower rows hidden;
			// otherwise both rows are set visible again, since the view may be recycled from such
			// an entry.
			if(item.name.equals("-") && item.localPort.equals("-") && item.macAddress.equals("-") && item.wanPort.equals("-")){
				itemView.nameView.setText("-");
				itemView.addressRow.setVisibility(View.GONE);
				itemView.extraRow.setVisibility(View.GONE);
			}else{
				itemView.nameView.setText(item.name);
				itemView.addressRow.setVisibility(View.VISIBLE);
				itemView.extraRow.setVisibility(View.VISIBLE);
				
				// address is read from the outer field at bind time, so with address "host" and
				// wanPort "8080" the line reads "Address: host:8080".
				itemView.addressView.setText("Address: " + PortfowardResultList.this.address + ":" + item.wanPort);
			}
			return view;
		}

	}
	
	public PortfowardResultList(Context context, ArrayList<PortForwardEntry> entries) {
		super(context);
		
		Theme.applyThemeBorder(this);

		int pad = UiUtils.dpToPx(getContext(), 5);
		setPadding(pad, pad, pad, pad);
		
		this.items = entries;
		setFooterDividersEnabled(true);
		adapter = new ResultAdapter();
		setAdapter(adapter);
	}
	
	public String address = "";
	public boolean enabled = true;
	ResultAdapter adapter;
	public ArrayList<PortForwardEntry> items;
	static int resultCount = 0;
	private ArrayList<PortForwardEntry> filteredItems = new ArrayList<PortForwardEntry>();
	
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	    // Same large AT_MOST height as in PortFowardList, so the list measures to the full height
	    // of its rows.
	    heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
	    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	/**
	 * Rebuilds the filtered list from scratch on each call, so repeated calls do not duplicate
	 * rows. An entry is kept only if none of its four fields is "-": an entry named "cam" with
	 * macAddress "-" is dropped.
	 */
	public final void applyFilter()
	{
		filteredItems.clear();
		for(int i = 0; i < items.size(); i++){
			PortForwardEntry entry = items.get(i);
			if(!entry.name.equals("-") && !entry.localPort.equals("-") && !entry.macAddress.equals("-") && !entry.wanPort.equals("-")){
				filteredItems.add(entry);
			}
		}
		// Redraws the list from the new filtered contents.
		adapter.notifyDataSetChanged();
	}
}
