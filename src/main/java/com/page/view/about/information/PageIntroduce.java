/*
 * Builds a page that shows a list of collapsible sections, each a title row followed by text rows,
 * some with an icon. The constructor hides the inherited scroll area and fills the bottom
 * container with a new layout. It then builds groups from string and array resources and hands
 * that list to a RecyclerAdapter inside a RecyclerView with a divider decoration. The adapter
 * keeps a reference to the same list and sizes its expanded states from it when setGroups is
 * called, so the list must be filled first.
 */
package com.page.view.about.information;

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
import com.sydalia.cn.nubia.m3z.R;

import java.util.ArrayList;
import java.util.List;

public class PageIntroduce extends Page {

    /**
     * Header and child rows for every section. getDatas fills the list once, and the adapter
     * shares it by reference.
     */
    private List<ExpandableGroup<ItemInfo,ItemInfo>> groups = new ArrayList<>();

    public PageIntroduce(Context context) {
        super(context);

        LinearLayout layout = new LinearLayout(this.context);
        ((View)scrollContent.getParent()).setVisibility(View.GONE);
        LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
        bottomContainer.setLayoutParams(containerParams);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
        bottomContainer.addView(layout,layoutParams);
        // This must run before setGroups. The adapter records one collapsed state per group that
        // exists at that call, and with no groups it reports zero rows.
        getDatas();
        RecyclerView recyclerView = new RecyclerView(this.context);
        layout.addView(recyclerView);
        RecyclerAdapter adapter = new RecyclerAdapter(this.context);
        adapter.setGroups(groups);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.context));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(this.context));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public EditText[] getEdts() {
        return null;
    }

    @Override
    public View[] getIgnore() {
        return null;
    }

    private void getDatas() {

        // Section titles are read from this array at indexes 0 to 3, so it needs at least four
        // entries or the lookups below throw.
        String[] titles = context.getResources().getStringArray(R.array.about_information_titles);

        List<ItemInfo> items_group1 = new ArrayList<ItemInfo>();
        // The first section mixes title rows, which carry tinted drawables, with value rows whose
        // iconRes is a color resource id.
        items_group1.add(createDrawableItem(R.string.hotel_title_led_signal_indicator,R.drawable.help_icon_network));
        items_group1.add(createIconItem(R.string.hotel_value_led_indicator_no_sim,R.color.red));
        items_group1.add(createIconItem(R.string.hotel_value_led_indicator_no_signal,R.color.red));
        items_group1.add(createIconItem(R.string.hotel_value_led_indicator_poor,R.color.green));
        items_group1.add(createIconItem(R.string.hotel_value_led_indicator_rich,R.color.blue));
        items_group1.add(createDrawableItem(R.string.hotel_title_led_battery_indicator,R.drawable.help_icon_battery));
        items_group1.add(createIconItem(R.string.hotel_value_led_battery_indicator_extreme_poverty,R.color.red));
        items_group1.add(createIconItem(R.string.hotel_value_led_battery_indicator_poor,R.color.red));
        items_group1.add(createIconItem(R.string.hotel_value_led_battery_indicator_low,R.color.green));
        items_group1.add(createIconItem(R.string.hotel_value_led_battery_indicator_normal,R.color.blue));
        items_group1.add(createIconItem(R.string.hotel_value_led_battery_indicator_full,R.color.yellow));
        items_group1.add(createIconItem(R.string.hotel_value_led_battery_indicator_charging,R.color.translate));
        items_group1.add(createDrawableItem(R.string.hotel_title_led_wifi_indicator,R.drawable.help_icon_wifi));
        items_group1.add(createIconItem(R.string.hotel_value_led_wifi_indicator_on,R.color.blue));
        items_group1.add(createIconItem(R.string.hotel_value_led_wifi_indicator_close,R.color.translate));
        items_group1.add(createDrawableItem(R.string.hotel_title_led_wps_indicator,R.drawable.help_icon_wps));
        items_group1.add(createIconItem(R.string.hotel_value_led_wps_indicator_on,R.color.blue));
        items_group1.add(createIconItem(R.string.hotel_value_led_wps_indicator_close,R.color.translate));
        // A closing note in red text with no icon.
        items_group1.add(createStyledItem(context.getString(R.string.hotel_value_led_indicator_notice), R.color.red,false,0));
        groups.add(new ExpandableGroup<>(createItem(titles[0]),items_group1));

        List<ItemInfo> items_group2 = new ArrayList<ItemInfo>();
        items_group2.add(createTextItem(R.string.hotel_value_wifi_extender_notice));
        groups.add(new ExpandableGroup<>(createItem(titles[1]),items_group2));

        List<ItemInfo> items_group3 = new ArrayList<ItemInfo>();
        items_group3.add(createTextItem(R.string.hotel_value_data_plan_notice));
        groups.add(new ExpandableGroup<>(createItem(titles[2]),items_group3));

        List<ItemInfo> items_group4 = new ArrayList<ItemInfo>();
        items_group4.add(createTextItem(R.string.hotel_value_wifi_channel_notice));
        groups.add(new ExpandableGroup<>(createItem(titles[3]),items_group4));

    }

    /**
     * Header item with only text and a black color resource id. The adapter reads its text and its
     * flipped flag.
     */
    private static ItemInfo createItem(String text) {
        ItemInfo item = new ItemInfo();
        item.text = text;
        item.textColor = R.color.black;
        return item;
    }

    /**
     * A child row with black text and no icon.
     */
    private ItemInfo createTextItem(int text) {
        return createStyledItem(context.getString(text), R.color.black,false,0);
    }

    private ItemInfo createIconItem(int text, int resid) {
        return createStyledItem(context.getString(text), R.color.black,true,resid);
    }

    /**
     * textColor holds a color resource id, not a color value; RecyclerAdapter resolves it when
     * binding.
     */
    private static ItemInfo createStyledItem(String text, int color, boolean hasIcon, int iconRes) {
        ItemInfo item = new ItemInfo();
        item.text = text;
        item.textColor = color;
        item.hasIcon = hasIcon;
        item.iconRes = iconRes;
        return item;
    }

    private ItemInfo createDrawableItem(int text, int resid) {
        String value = context.getString(text);
        // Loaded with no theme, then tinted black with SRC_IN, which keeps the drawable's shape
        // and replaces its colors.
        Drawable drawable = ResourcesCompat.getDrawable(context.getResources(), resid, null);
        drawable.setColorFilter(new PorterDuffColorFilter(context.getResources().getColor(R.color.black), PorterDuff.Mode.SRC_IN));
        ItemInfo item = new ItemInfo();
        item.text = value;
        item.textColor = R.color.black;
        item.iconDrawable = drawable;
        item.hasIcon = true;
        // Both flags are set. The adapter tests hasDrawable first, so iconDrawable is shown rather
        // than iconRes.
        item.hasDrawable = true;
        return item;
    }
}
