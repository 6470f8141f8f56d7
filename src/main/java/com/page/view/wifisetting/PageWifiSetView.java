/*
 * Shows the Wi-Fi settings menu as a list of three rows titled from string resources. Tapping a
 * row starts CommonActivity with a CONTENT extra that holds a content-type ordinal. The guest and
 * extender rows start it plainly, while the channel row starts it for a result with request code
 * 207. The row order built in getList must match the positions handled in the click switch.
 */
package com.page.view.wifisetting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.page.view.Page;
import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.Main.CommonActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import n2018.util.Logger;

public class PageWifiSetView extends Page {
    ListView listView;

    /**
     * Backs the list with maps whose "title" entry is the row text; the given list is copied, and
     * null gives an empty list.
     */
    final class MapListAdapter extends BaseAdapter {
        public List<Map<String, Object>> items = new ArrayList();

        public MapListAdapter(List<Map<String, Object>> list) {
            if (list != null) {
                this.items.addAll(list);
            }
        }

        public final int getCount() {
            return this.items.size();
        }

        public final Object getItem(int i) {
            return this.items.get(i);
        }

        public final long getItemId(int i) {
            return (long) i;
        }

        @SuppressLint("InflateParams")
        public final View getView(int i, View view, ViewGroup viewGroup) {
            TitleHolder titleHolder;
            // Recycled rows reuse the TitleHolder kept in their tag, so findViewById runs only
            // when a row is first inflated.
            if (view == null) {
                // Inflating with a null parent ignores the root layout params set in the item
                // layout.
                view = LayoutInflater.from(PageWifiSetView.this.context).inflate(R.layout.listview_item_settings, null);
                titleHolder = new TitleHolder();
                titleHolder.titleView = (TextView) view.findViewById(R.id.tvTitle);
                view.setTag(titleHolder);
            } else {
                titleHolder = (TitleHolder) view.getTag();
            }
            Map<String, Object> map = this.items.get(i);
            // The "title" value must be a String, as createItem stores it.
            titleHolder.titleView.setText((String) map.get("title"));
            return view;
        }
    }

    final class TitleHolder {
        TextView titleView;

        TitleHolder() {
        }
    }

    public EditText[] getEdts() {
        return null;
    }

    public View[] getIgnore() {
        return null;
    }

    public PageWifiSetView(Context context) {
        super(context);
        View inflate = LayoutInflater.from(this.context).inflate(R.layout.page_set_wifi, this, false);
        // Unlike the channel page, this content goes into the scroll area.
        this.scrollContent.addView(inflate, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        this.listView = (ListView) inflate.findViewById(R.id.lv);
        this.listView.setAdapter(new MapListAdapter(getList()));
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public final void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
                Logger.trace("跳转-position=" + i);
                // Positions follow getList: 0 is guest, 1 is channel, 2 is extender; reordering
                // one list means updating the other.
                switch (i) {
                    case 0:
                        PageWifiSetView.this.openPage(CommonActivity.ContentType.MACRO_CONTENT_SETTING_WIFI_GUEST.ordinal());
                        return;
                    case 1:
                        // The channel page finishes with result code 4 after a successful save.
                        PageWifiSetView.this.openPageForResult(CommonActivity.ContentType.MACRO_CONTENT_SETTING_WIFI_CHANNEL.ordinal());
                        return;
                    case 2:
                        PageWifiSetView.this.openPage(CommonActivity.ContentType.MACRO_CONTENT_WifiExtender.ordinal());
                        return;
                    default:
                        return;
                }
            }
        });
    }

    /**
     * The order of the rows here sets the positions used by the click switch.
     */
    private List<Map<String, Object>> getList() {
        List<Map<String, Object>> arrayList = new ArrayList();
        arrayList.add(createItem(R.string.title_wifi_guest));
        arrayList.add(createItem(R.string.title_wifi_channel));
        arrayList.add(createItem(R.string.title_wifi_extender));
        return arrayList;
    }

    private Map<String, Object> createItem(int i) {
        Map<String, Object> hashMap = new HashMap();
        hashMap.put("title", this.context.getString(i));
        return hashMap;
    }

    /**
     * Mode 0 starts the page plainly; the request code of 0 is then unused.
     */
    public final void openPage(int i) {
        startPage(0, 0, i);
    }

    public final void openPageForResult(int i) {
        startPage(1, 207, i);
    }

    /**
     * Only mode 1 starts the activity for a result with request code i2; for example,
     * openPageForResult(x) calls startPage(1, 207, x), which calls startActivityForResult with
     * 207. Any other mode calls startActivity.
     */
    private void startPage(int i, int i2, int i3) {
        Activity activity = (Activity) this.context;
        Intent intent = new Intent(this.context, CommonActivity.class);
        intent.putExtra("CONTENT", i3);
        if (i == 1) {
            activity.startActivityForResult(intent, i2);
        } else {
            activity.startActivity(intent);
        }
        // The slide plays in both modes and is reversed when the channel page finishes.
        activity.overridePendingTransition(R.anim.translate_right_in, R.anim.translate_left_out);
    }
}
