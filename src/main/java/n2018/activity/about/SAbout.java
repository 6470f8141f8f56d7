/*
 * Shows the router's device details (web UI, software and hardware versions, IMEI, MAC address and
 * IMSI) as a list of title and value rows. onCreate only shows the wait view. onRetry posts a
 * login reset on a worker thread and then runs loadInfo, which fetches and parses the details and
 * picks one text size that fits the widest value. It then hands off to the UI thread, which shows
 * the retry view when nothing was parsed, or builds the page once and refreshes the rows. The
 * adapter reads the shared items list and textSize field on every bind.
 */
package n2018.activity.about;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.service.DeviceInfo;
import com.widget.util.TextSizeUtils;
import com.widget.util.router.ResponseCallback;
import com.widget.util.router.RouterClient;
import com.widget.util.router.XmlResponseParser;
import com.sydalia.cn.nubia.m3z.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import n2018.activity.SN2018BaseActivity;
import n2018.util.ScreenInfo;

public class SAbout extends SN2018BaseActivity {

	@Override
	public final View[] getTouchableViews() { return null; }
	@Override
	public final EditText[] getEditTexts() { return null; }

	ListView listView = null;
	AboutAdapter adapter = null;
	ArrayList<Map<String, String>> items = null;
	
	/**
	 * Row text size in sp, shared by every row. Starts at 16 and is replaced by the fitted size
	 * once the details load.
	 */
	float textSize = 16;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitleRes (R.string.title_mifi_information);
		setTitleBarType (1);
		
		showWaitView();
	}
	
	/**
	 * Compares the two strings by their pixel width in the given paint, not by character count. It
	 * returns text1 only when text1 is strictly wider, so a tie returns text2.
	 */
	private static String longerText (Paint paint, String text1, String text2) {
		return  paint.measureText(text1) > paint.measureText(text2) ? text1 : text2;
	}

	@Override
	public final void onRetry() {
		// Runs on a worker thread because both the login reset post and loadInfo's request are
		// made directly here. The reset post passes no callback, so its reply is ignored before
		// loading.
		new Thread(new Runnable() { public void run() { RouterClient.requestPost("wxml/login_reset.xml", null, null);  loadInfo(); } }).start();
	}

	@Override
	protected final void onHeatServiceConnected() { }

	/**
	 * Load information from Route, and Create Listview data.
	 */
	private DeviceInfo deviceInfo = null;
	/**
	 * Fills the deviceInfo field declared above. The UI-thread block below reads that field right
	 * after requestPath returns, so it relies on the callback having run by then; otherwise it
	 * sees null and shows the retry view.
	 */
	public final void loadInfo() {
		// Must load information first in non-UI thread.
		RouterClient.requestPath("mark_about.w.xml", new ResponseCallback() {
			@Override
			public final void onResponse(int responseCode, String responseString) {
				if (200 == responseCode) {
					deviceInfo = XmlResponseParser.parseDeviceInfo(responseString);

					Paint mTextPaint = new Paint();
					// Chains longerText across all six values to find the one with the widest
					// measurement in a default Paint. That widest value is the one fitted, so
					// every other value fits at the same size.
					final String topic = longerText(mTextPaint, deviceInfo.webUiVersion, deviceInfo.softwareVersion);
					final String name1 = longerText(mTextPaint, topic, deviceInfo.hardwareVersion);
					final String name2 = longerText(mTextPaint, name1, deviceInfo.imei);
					final String name3 = longerText(mTextPaint, name2, deviceInfo.macAddress);
					final String name  = longerText(mTextPaint, name3, deviceInfo.imsi);
					
					final float maxWidthInSp = textSize;
					final ScreenInfo screenInfo = ScreenInfo.get(activity);
					// Allows three fifths of the screen width, after removing 50dp, for the value
					// text. For example, width 1080 px at density 3 gives (1080 - 150) / 5 * 3 =
					// 558 px.
					float maxWidth = (screenInfo.width - 50 * screenInfo.density) / 5.0f * 3;
					TextSizeUtils.fitTextSize(name,
							TextSizeUtils.spToPx(activity, maxWidthInSp), maxWidth,
							new TextSizeUtils.TextFitCallback() {
								@Override public void onTextSizeFit(float newTextSizeInPx) {
									// The fitted size comes back in pixels and is stored in sp,
									// because setTextSize with one argument takes sp units.
									textSize = TextSizeUtils.pxToSp(activity, newTextSizeInPx);
								}
							});
				}
			}
		});
		
		// New Items and notify adapter in UI thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (deviceInfo == null) { showRetryView(); }
				else {
					// first stays true until one load succeeds. Only that first success adds the
					// page and creates the list and adapter; later retries just refresh the rows.
					if (first) { hideStatusViews(); addPage(R.layout.page_about, true); initListView();}
					
					updateListView();
					// The fade-in also runs only on the first successful load, after the rows are
					// filled.
					if (first) { fadeIn(new View[] {  getPageView() }); }
					
					first = false;
				}
			}
		});
	}
	
	/**
	 * Caches the two row TextViews in the row's tag so that recycled rows skip findViewById.
	 */
	final class ViewHolder { TextView title;  TextView value; }

	// Make a Map in to an array item in ListView.
	private static Map<String, String> createInfoRow(Context c, int title, String value) {
		Map<String, String>map = new HashMap<String, String>();
		map.put(c.getString(title), value);
		return map;
	}
	
	/*
	 *  Init the ListView.
	 */
	private boolean first = true;
	private void initListView () {
		listView = (ListView) getPageView().findViewById(R.id.lv1);
		// A ColorDrawable with no color set is transparent, so the 2 px divider is drawn as an
		// empty gap between rows.
		listView.setDivider(new ColorDrawable());
		listView.setDividerHeight (2);
		
		items = new ArrayList<Map<String, String>>(); 
		adapter = new AboutAdapter();
		listView.setAdapter(adapter);
	}
	
	/**
	 * Fill the data into Listview and notify adapter to update the data.
	 */
	private void updateListView () {
		// Always builds the same six rows in a fixed order. It must only run after a successful
		// parse, because it reads the fields of deviceInfo.
		DeviceInfo device = deviceInfo;
		ArrayList<Map<String, String>> listData = new ArrayList<Map<String, String>>();
		
		listData.add(createInfoRow(activity, R.string.title_webui_version, device.webUiVersion));
		listData.add(createInfoRow(activity, R.string.title_software_version, device.softwareVersion));
		listData.add(createInfoRow(activity, R.string.title_hardware_version, device.hardwareVersion));
		listData.add(createInfoRow(activity, R.string.title_imei, device.imei));
		listData.add(createInfoRow(activity, R.string.title_mac_address, device.macAddress));
		listData.add(createInfoRow(activity, R.string.title_imsi, device.imsi));
		
		// Replaces the contents of the existing items list instead of assigning a new one, because
		// the adapter reads that same list object.
		items.clear();
		items.addAll(listData);
		adapter.notifyDataSetChanged ();
	}
	
	final class AboutAdapter extends BaseAdapter {

		@Override
		public int getCount() { return items.size(); }

		@Override
		public Object getItem(int arg0) { return items.get(arg0); }

		@Override
		public long getItemId(int arg0) { return arg0; }

		@SuppressLint("InflateParams")
		@Override
		public View getView(int arg0, View view, ViewGroup group) {
			ViewHolder holder = null;
			
			if (view == null) {
				// Inflates with no parent, so the row's own root layout parameters are not applied
				// by a parent here.
				view = LayoutInflater.from(activity).inflate(R.layout.list_item_about, null);
				holder = new ViewHolder();
				holder.title = (TextView) view.findViewById(R.id.tv1);
				holder.value = (TextView) view.findViewById(R.id.tv1_1);
				view.setTag (holder);
	        } else {
	        	holder = (ViewHolder) view.getTag();
	        }
			
			Map<String, String> item = items.get(arg0);
			// The loop runs once per row because each map holds one entry. It also reapplies the
			// current textSize, so recycled rows pick up a size that changed since they were first
			// bound.
			for (Map.Entry<String, String> entry : item.entrySet())
			{
				holder.title.setText(entry.getKey());
				holder.value. setText(entry.getValue());
				holder.title.setTextSize (textSize);
				holder.value.setTextSize (textSize);
			}
			
			return view;
		}
		
	}
}
