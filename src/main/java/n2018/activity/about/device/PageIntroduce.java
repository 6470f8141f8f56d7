/*
 * Builds a help page of four expandable sections: an LED legend and three notice sections whose
 * titles come from a string array. The constructor hides the base page's scroll area and fills the
 * bottom container with a RecyclerView. It calls getDatas before handing the sections list to the
 * RecyclerAdapter. ItemInfo fields such as textColor and iconRes hold resource ids, which the item
 * helpers fill in differently for headers, colored legend rows and plain notices.
 */
package n2018.activity.about.device;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.page.view.Page;
import com.page.view.about.information.ExpandableGroup;
import com.page.view.about.information.ItemInfo;
import com.page.view.about.information.RecyclerAdapter;
import com.sydalia.cn.nubia.m3z.R;

import java.util.ArrayList;
import java.util.List;

import n2018.activity.sms.SmsItemDecoration;
import n2018.util.ScreenInfo;

public class PageIntroduce extends Page {

	@Override
	public EditText[] getEdts() { return null; }
	@Override
	public View[] getIgnore() { return null; }
	
	/**
	 * Filled only by getDatas. Every section's header is a plainItem, and its children are
	 * ItemInfo rows.
	 */
	private List<ExpandableGroup<ItemInfo, ItemInfo>> sections = new ArrayList<ExpandableGroup<ItemInfo,ItemInfo>>();
	public PageIntroduce(Context context) {
		super(context);
		
		// Hides the parent of the scroll content and lets the bottom container fill the page, so
		// this LinearLayout holds all the visible content.
		LinearLayout llayout = new LinearLayout(this.context);
		((View) scrollContent.getParent()).setVisibility(View.GONE);
		bottomContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		bottomContainer.addView(llayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		getDatas();
		
		// The divider inset is density * 40 / 3 pixels on each side. For example, density 3 gives
		// 40 px, and density 1.5 gives 20 px.
		int padding = (int) (ScreenInfo.get(this.context).density * 40.0f / 3.0f);
		SmsItemDecoration dividerItemDecoration = new SmsItemDecoration (this.context);
		dividerItemDecoration.loadDivider();
		dividerItemDecoration.setHorizontalInsets (padding, padding);
        
        RecyclerView mRecyclerView = new RecyclerView(this.context);
        llayout.addView (mRecyclerView);
        
        RecyclerAdapter mAdapter = new RecyclerAdapter(this.context);
        mAdapter.setGroups(sections);
        
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this.context));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.addItemDecoration(dividerItemDecoration);
        mRecyclerView.setAdapter(mAdapter);
	}

	/**
	 * Get datas for display.
	 */
	private void getDatas() {
		// The four sections read indexes 0 to 3 of this array, so it must have at least four
		// entries.
		String[] titles = context.getResources().getStringArray(R.array.about_information_titles);
		List<ItemInfo> led = new ArrayList<ItemInfo>();
		// Each indicator group starts with an iconItem header and is followed by boldItem rows.
		// Each of those rows carries the color resource of that LED state.
		led.add(iconItem(R.string.hotel_title_led_signal_indicator,			R.drawable.help_icon_network));
		led.add(boldItem(R.string.hotel_value_led_indicator_no_sim, 		R.color.red));
		led.add(boldItem(R.string.hotel_value_led_indicator_no_signal, 		R.color.red));
		led.add(boldItem(R.string.hotel_value_led_indicator_poor, 			R.color.green));
		led.add(boldItem(R.string.hotel_value_led_indicator_rich, 			R.color.blue));
		led.add(iconItem(R.string.hotel_title_led_battery_indicator, 		R.drawable.help_icon_battery));
		led.add(boldItem(R.string.hotel_value_led_battery_indicator_extreme_poverty, R.color.red));
		led.add(boldItem(R.string.hotel_value_led_battery_indicator_poor, 	R.color.red));
		led.add(boldItem(R.string.hotel_value_led_battery_indicator_low, 	R.color.green));
		led.add(boldItem(R.string.hotel_value_led_battery_indicator_normal, R.color.blue));
		led.add(boldItem(R.string.hotel_value_led_battery_indicator_full, 	R.color.yellow));
		led.add(boldItem(R.string.hotel_value_led_battery_indicator_charging, R.color.translate));
		led.add(iconItem(R.string.hotel_title_led_wifi_indicator, 			R.drawable.help_icon_wifi));
		led.add(boldItem(R.string.hotel_value_led_wifi_indicator_on, 		R.color.blue));
		led.add(boldItem(R.string.hotel_value_led_wifi_indicator_close, 	R.color.translate));
		led.add(iconItem(R.string.hotel_title_led_wps_indicator, 			R.drawable.help_icon_wps));
		led.add(boldItem(R.string.hotel_value_led_wps_indicator_on, 		R.color.blue));
		led.add(boldItem(R.string.hotel_value_led_wps_indicator_close, 		R.color.translate));
		// The closing notice has red text and no icon flag, unlike the boldItem rows above it,
		// which have black text.
		led.add(createItem(context.getString(R.string.hotel_value_led_indicator_notice), R.color.red, false, 0));
		sections.add(new ExpandableGroup<ItemInfo, ItemInfo>(plainItem(titles[0]), led));
		
		List<ItemInfo> wifiext = new ArrayList<ItemInfo>();
		wifiext.add(stringItem(R.string.hotel_value_wifi_extender_notice));
		sections.add(new ExpandableGroup<ItemInfo, ItemInfo>(plainItem(titles[1]), wifiext));
		
		List<ItemInfo> plan = new ArrayList<ItemInfo>();
		plan.add(stringItem(R.string.hotel_value_data_plan_notice));
		sections.add(new ExpandableGroup<ItemInfo, ItemInfo>(plainItem(titles[2]), plan));
		
		List<ItemInfo> channel = new ArrayList<ItemInfo>();
		channel.add(stringItem(R.string.hotel_value_wifi_channel_notice));
		sections.add(new ExpandableGroup<ItemInfo, ItemInfo>(plainItem(titles[3]), channel));
	}
	
	/**
	 * Sets only the text and a black text color. The icon fields keep the ItemInfo defaults.
	 */
	private static ItemInfo plainItem(String text) {
		ItemInfo item = new ItemInfo();
		item.text = text;
		item.textColor = R.color.black;
		return item;
	}
	
	/**
	 * Black text, no icon flag and iconRes 0, used for the single notice in each of the last three
	 * sections.
	 */
	private ItemInfo stringItem(int res) {
		return createItem(context.getString(res), R.color.black, false, 0);
	}
	
	/**
	 * Black text with hasIcon set, and the given color resource id stored in iconRes. The LED
	 * state color therefore travels in the icon field rather than in the text color.
	 */
	private ItemInfo boldItem(int res, int color) { 
		return createItem(context.getString(res), R.color.black, true, color);
	}
	
	/**
	 * The bold parameter is stored as hasIcon, and resid is stored as iconRes.
	 */
	private static ItemInfo createItem(String text, int color, boolean bold, int resid) {
		ItemInfo item = new ItemInfo();
		item.text = text;
		item.textColor = color;
		item.hasIcon = bold;
		item.iconRes = resid;
		return item;
	}

	/**
	 * Creates a title item with a black-tinted icon.
	 */
	private ItemInfo iconItem(int res, int drawable) {
		String title = context.getString(res);
		
		// SRC_IN keeps the drawable's shape and replaces its colors with black. The filter is set
		// on this drawable instance, which the item then holds as iconDrawable.
		Drawable pointDrawable = ResourcesCompat.getDrawable(context.getResources(), drawable, null);
		pointDrawable.setColorFilter(new PorterDuffColorFilter(context.getResources().getColor (R.color.black), PorterDuff.Mode.SRC_IN));
		
		ItemInfo item = new ItemInfo();
		item.text = title;
		item.textColor = R.color.black;
		item.iconDrawable = pointDrawable;
		item.hasIcon = true;
		item.hasDrawable = true;
		return item;
	}
}
