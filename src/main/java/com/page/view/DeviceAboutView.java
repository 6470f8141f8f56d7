/*
 * Shows a read-only list of device version and identity values fetched from the router. The
 * constructor builds the list and its adapter over the shared items list, shows a waiting dialog,
 * and starts a background thread. That thread sends a reset request and then calls initViews.
 * initViews requests the about document; on status 200 it parses it into deviceInfo and fits
 * textSize so the widest of the six values fits. It then posts a UI task that rebuilds items from
 * deviceInfo or shows a failure toast. getView reads both items and textSize at bind time.
 */
package com.page.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.service.DeviceInfo;
import com.widget.dialog.WaitingDialog;
import com.sydalia.cn.nubia.m3z.R;
import com.widget.util.TextSizeUtils;
import com.widget.util.router.ResponseCallback;
import com.widget.util.router.RouterClient;
import com.widget.util.router.XmlResponseParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import n2018.util.ScreenInfo;

public class DeviceAboutView extends Page {
    ListView listView = null;
    InfoAdapter adapter = null;
    /**
     * Each element is a one-entry map from a localized title to its value; the adapter builds one
     * row per element.
     */
    ArrayList<Map<String, String>> items = null;
    /**
     * Size in sp, starting at 16. The fit callback replaces it, and getView applies whatever value
     * is current when a row is bound.
     */
    float textSize = 16f;

    /**
     * Stays null until a status-200 response is parsed; the posted UI task branches on this.
     */
    DeviceInfo deviceInfo = null;

    public DeviceAboutView(Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);

        enabled = false;

        View view = LayoutInflater.from(this.context).inflate(R.layout.page_about, this, false);
        listView = (ListView) view.findViewById(R.id.lv1);
        // A default ColorDrawable is transparent, so the 2-pixel divider acts as a gap between
        // rows.
        listView.setDivider(new ColorDrawable());
        listView.setDividerHeight(2);
        items = new ArrayList<Map<String, String>>();
        adapter = new InfoAdapter();
        listView.setAdapter(adapter);

        scrollContent.addView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // The waiting dialog is dismissed once the request is answered; a failed request also
        // shows a failure toast.
        WaitingDialog.showWaiting(this.context).show();
        // The network work runs off the UI thread; initViews posts its own list update back to the
        // UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Sent on the same thread just before initViews, so the about request always
                // follows it. Its result is ignored.
                RouterClient.requestPost("wxml/login_reset.xml", null, null);
                initViews();
            }
        }).start();
    }

    /**
     * Caches the two text views of a row so that recycled rows skip findViewById.
     */
    final class AboutItemHolder {
        TextView titleView;
        TextView valueView;
    }

    /**
     * Reads items directly, so items must only change on the UI thread and be followed by
     * notifyDataSetChanged, as the posted task does.
     */
    final class InfoAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AboutItemHolder holder = null;
            if (null == convertView) {
                convertView = LayoutInflater.from(context).inflate(R.layout.list_item_about, null);
                holder = new AboutItemHolder();
                holder.titleView = (TextView) convertView.findViewById(R.id.tv1);
                holder.valueView = (TextView) convertView.findViewById(R.id.tv1_1);
                convertView.setTag(holder);
            } else {
                holder = (AboutItemHolder) convertView.getTag();
            }

            // createRow puts exactly one entry in each map, so this loop runs once. With more
            // entries, only the last would remain visible.
            for (Map.Entry<String, String> e : items.get(position).entrySet()) {
                holder.titleView.setText(e.getKey());
                holder.valueView.setText(e.getValue());

                // Rows bound before the fit callback runs keep 16sp until they are rebound.
                holder.titleView.setTextSize(textSize);
                holder.valueView.setTextSize(textSize);
            }

            return convertView;
        }
    }

    @Override
    public EditText[] getEdts() {
        // No editable fields; null is returned instead of an empty array.
        return null;
    }

    @Override
    public View[] getIgnore() {
        return null;
    }

    /**
     * Returns the string that measures wider with the given paint. On equal widths it returns
     * txt2.
     */
    private static String widerText(Paint pt, String txt1, String txt2) {
        float w1 = pt.measureText(txt1);
        float w2 = pt.measureText(txt2);

        if (w1 > w2) {
            return txt1;
        } else {
            return txt2;
        }
    }

    /**
     * The key is the localized title and the value is shown beside it. A one-entry HashMap keeps
     * each row's title paired with its value.
     */
    private static Map<String, String> createRow(Context context, int strId, String value) {
        Map<String, String> map = new HashMap<String, String>();
        map.put(context.getString(strId), value);
        return map;
    }

    public void initViews() {
        RouterClient.requestPath("mark_about.w.xml", new ResponseCallback() {
            @Override
            public void onResponse(int statusCode, String content) {
                if (200 == statusCode) {
                    deviceInfo = XmlResponseParser.parseDeviceInfo(content);

                    // A default Paint is only used to compare widths, so its text size does not
                    // matter for choosing the widest string.
                    Paint pt = new Paint();
                    // Chained so that contents ends up as the widest of the six values.
                    String contents = widerText(pt, deviceInfo.webUiVersion, deviceInfo.softwareVersion);
                    contents = widerText(pt, contents, deviceInfo.hardwareVersion);
                    contents = widerText(pt, contents, deviceInfo.imei);
                    contents = widerText(pt, contents, deviceInfo.macAddress);
                    contents = widerText(pt, contents, deviceInfo.imsi);

                    // Adjust text size
                    final float textSize = DeviceAboutView.this.textSize;
                    ScreenInfo scrInfo = ScreenInfo.get(context);
                    // The value column gets three fifths of the screen width after 50dp of
                    // margins. For example, at 1080px wide and density 3: (1080 - 150) / 5 * 3 =
                    // 558px.
                    float availableWidth = (scrInfo.width - 50f * scrInfo.density) / 5 * 3;
                    // The starting size is 16sp converted to pixels; the callback converts the
                    // fitted pixel size back to sp for getView.
                    TextSizeUtils.fitTextSize(contents, TextSizeUtils.spToPx(context, textSize), availableWidth, new TextSizeUtils.TextFitCallback() {
                        @Override
                        public void onTextSizeFit(float result) {
                            DeviceAboutView.this.textSize = TextSizeUtils.pxToSp(context, result);
                        }
                    });

                }

            }
        });

        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // This posted task reads deviceInfo. It fills the list only if the value was set
                // by the time the task runs; otherwise it reports the failure.
                if (null != deviceInfo) {
                    // Rows are built in a separate list first, in fixed order: web UI, software,
                    // hardware, IMEI, MAC, IMSI.
                    ArrayList<Map<String, String>> latestItems = new ArrayList<Map<String, String>>();
                    latestItems.add(createRow(context, R.string.title_webui_version, deviceInfo.webUiVersion));
                    latestItems.add(createRow(context, R.string.title_software_version, deviceInfo.softwareVersion));
                    latestItems.add(createRow(context, R.string.title_hardware_version, deviceInfo.hardwareVersion));
                    latestItems.add(createRow(context, R.string.title_imei, deviceInfo.imei));
                    latestItems.add(createRow(context, R.string.title_mac_address, deviceInfo.macAddress));
                    latestItems.add(createRow(context, R.string.title_imsi, deviceInfo.imsi));

                    // Swapping contents and notifying in one UI pass means the ListView never sees
                    // a half-filled list.
                    items.clear();
                    items.addAll(latestItems);
                    adapter.notifyDataSetChanged();

                    WaitingDialog.dismissWaiting();
                } else {
                    // The dialog is dismissed on both branches, so a failed request does not leave
                    // it showing.
                    WaitingDialog.dismissWaiting();
                    showShortToast(context.getString(R.string.getting_data_failed));
                }
            }
        });
    }

}
