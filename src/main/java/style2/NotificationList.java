/*
 * Shows messages in a ListView whose adapter reads the public items list by position, so a change
 * to items shows only after refresh. parseNotifications turns one sms_box page into items numbered
 * from 1. That index and the page are what the delete and read requests send back. Rows are
 * NotifiView objects, reused when recycled and coloured darker when unread. onMeasure passes a
 * very large AT_MOST height, so the list measures itself tall enough for its rows.
 */
package style2;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sydalia.ui.TitleContextHolder;
import com.sydalia.ui.UiUtils;

import java.util.ArrayList;

public class NotificationList extends ListView 
{
	public ArrayList<NotificationItem> items = new  ArrayList<NotificationItem>();
	NotificationAdapter adapter = new NotificationAdapter();
	/**
	 * index is the 1-based position of the entry on its page, and page is the page it came from.
	 * Together they name the message in server requests.
	 */
	public static final class NotificationItem
	{
		String body;
		String id;
		String source;
		String status;
		String time;
		int index;
		int page;
	}
	 public final class NotificationAdapter
	 
	 extends BaseAdapter
	 {

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			NotifiView v = null;
			// A recycled view is reused only when it is a NotifiView. Anything else is replaced
			// with a new row.
			if(convertView != null)
			{
				if(convertView instanceof NotificationList.NotifiView)
				{
					v = (NotifiView) convertView;
				}else
					v = new NotifiView(getContext());
			}else
				v = new NotifiView(getContext());
			
			final NotificationItem item = items.get(position);
			v.bodyView.setText(item.body);
			v.timeView.setText(item.time);
			v.sourceView.setText(item.source);
			
			// Status "3" is unread and draws in the darker colour, and any other value draws as
			// read.
			if(item.status.equals("3")) // unread
			{
				v.setRead(false);
			}else
			{
				v.setRead(true);
			}
			
			 
			
			return v;
		}
		 
	 }
	 
	 static int readColor = 0xff505050;
	 static int unreadColor = 0xff000000;
	 
	 static int textSize = 13;
	 public NotificationList(Context context) {
		super(context);
		setAdapter(adapter);
	}
	  
	
	 
	public class NotifiView extends LinearLayout
	{
		private TextView createLabel() 
		{
			TextView textView = new TextView(getContext());
			textView.setTextSize(textSize);
			return textView;
		}
		TextView sourceView;
		TextView timeView;
		TextView bodyView;
		public void setRead(boolean read) {
			if(read)
			{
				sourceView.setTextColor(readColor);
				timeView .setTextColor(readColor);
				bodyView.setTextColor(readColor);
					
			}else
			{
				sourceView.setTextColor(unreadColor);
				timeView .setTextColor(unreadColor);
				bodyView.setTextColor(unreadColor);
			}
		}
		
		public NotifiView(Context context) {
			super(context);
			int padding = UiUtils.dpToPx(getContext(), 3);
			setPadding(0, padding, 0, padding);
			setOrientation(LinearLayout.VERTICAL);
			LinearLayout topLayout = new LinearLayout(context);
			addView(topLayout);
			{
				sourceView = createLabel();
				sourceView.setMaxLines(1);
				topLayout.addView(sourceView);
				
			}
			{
				timeView = createLabel();
				timeView.setMaxLines(1);
				UiUtils.applyMatchWidthWrapHeightParams(timeView);
				timeView.setGravity(Gravity.RIGHT);
				topLayout.addView(timeView);
			}
			{
				bodyView = createLabel();
				bodyView.setMaxLines(2);
				
				addView(bodyView);
			}
			
		}
	}

	// parses the sms entries of one page into items
	public static void parseNotifications(ArrayList<NotificationItem> items, String buffer, int page)
	{
		TitleContextHolder h = new TitleContextHolder();
		h.title = buffer;
		int index = 0;
		do
		{
			++index;
			String sms_src = UiUtils.extractTagFromBuffer(h, "sms_src");
			if(sms_src == null || sms_src.equals("-")) {
				break;
			}
			String sms_body = UiUtils.extractTagFromBuffer(h, "sms_body");
			if(sms_body == null) {
				break;
			}
			String sms_time = UiUtils.extractTagFromBuffer(h, "sms_time");
			if(sms_time == null)
				break;
			String sms_status = UiUtils.extractTagFromBuffer(h, "sms_status");
			if(sms_status == null)
				break;
			String sms_id = UiUtils.extractTagFromBuffer(h, "sms_id");
			if(sms_id == null)
				break;
			NotificationItem item = new NotificationItem();
			item.body = sms_body;
			item.id  = sms_id;
			item.source = sms_src;
			item.status = sms_status;
			item.time  = sms_time;
			item.index = index;
			item.page = page;
			items.add(item);

			
		}while(true);
	}
	
	public final void refresh()
	{
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE shifted right by two is the largest size a MeasureSpec can hold in its
		// 30 size bits.
		int spec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, spec);
	}
}
