/*
 * Shows live network status that a daemon thread refreshes about every two seconds until refresh()
 * clears running. The thread first fits textSize so a widest-case dotted address fits half the
 * screen. It then loops: initViews, then sleep for the rest of the interval. initViews requests
 * the home document, stores the parsed result in status on status 200, and posts a UI task that
 * turns status into title/value rows in items. The adapter reads items and textSize when binding
 * rows.
 */
package com.page.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.service.ClientsResponse;
import com.widget.dialog.WaitingDialog;
import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.Main.Reloadable;
import com.widget.util.TextSizeUtils;
import com.widget.util.router.ResponseCallback;
import com.widget.util.router.RouterClient;
import com.widget.util.router.XmlResponseParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import n2018.util.ScreenInfo;

public class DeviceStatusView extends Page implements Reloadable {
    /**
     * Target length of one cycle, measured from the start of initViews, not added after it.
     */
    private static long refreshIntervalMs = 2000;

    ListView listView = null;
    StatusAdapter adapter = null;
    ArrayList<Map<String, String>> items = null;
    Thread refreshThread = null;
    /**
     * Set true by the refresh thread when it starts and cleared by refresh(); the loop checks it
     * once per cycle.
     */
    boolean running = false;
    float textSize = 16f;
    /**
     * Keeps the last parsed response. A non-200 reply leaves it unchanged, so the next UI pass
     * shows the previous data again.
     */
    ClientsResponse status = null;

    public DeviceStatusView(Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);

        enabled = false;

        View view = LayoutInflater.from(this.context).inflate(R.layout.page_about, this, false);
        listView = (ListView) view.findViewById(R.id.lv1);
        listView.setDivider(new ColorDrawable());
        listView.setDividerHeight(2);
        items = new ArrayList<Map<String, String>>();
        adapter = new StatusAdapter();
        listView.setAdapter(adapter);

        scrollContent.addView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        WaitingDialog.showWaiting(this.context).show();
        refreshThread = new Thread(new Runnable() {

            @Override
            public void run() {
                running = true;

                // Adjust text size
                final float textSize = DeviceStatusView.this.textSize;
                ScreenInfo scrInfo = ScreenInfo.get(DeviceStatusView.this.context);
                // The value column gets half the width after 50dp of margins. For example, at
                // 1080px wide and density 3: (1080 - 150) / 2 = 465px.
                float availableWidth = (scrInfo.width - 50f * scrInfo.density) / 2;
                // Fitted once, before the loop, against the longest dotted IPv4 form, so every
                // refresh shares one size that fits any such address.
                TextSizeUtils.fitTextSize("255.255.255.255", TextSizeUtils.spToPx(DeviceStatusView.this.context, textSize), availableWidth, new TextSizeUtils.TextFitCallback() {
                    @Override
                    public void onTextSizeFit(float result) {
                        DeviceStatusView.this.textSize = TextSizeUtils.pxToSp(DeviceStatusView.this.context, result);
                    }
                });

                while (running) {
                    long start = System.currentTimeMillis();
                    initViews();
                    // For example, if initViews takes 300ms the thread sleeps 1700ms. At 2000ms or
                    // more it does not sleep and starts the next cycle at once.
                    long elapsed = System.currentTimeMillis() - start;
                    if (elapsed < refreshIntervalMs) {
                        try {
                            Thread.sleep(refreshIntervalMs - elapsed);
                        } catch (InterruptedException e) {
                            // An interrupt is only logged. The loop continues, so only running
                            // becomes false ends it.
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        // As a daemon it does not keep the process alive on its own.
        refreshThread.setDaemon(true);
        refreshThread.start();
    }

    final class StatusItemHolder {
        TextView titleView;
        TextView valueView;
    }

    /**
     * Same binding as the about page: one entry per row map, with textSize read at bind time.
     */
    final class StatusAdapter extends BaseAdapter {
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
            StatusItemHolder holder = null;
            if (null == convertView) {
                convertView = LayoutInflater.from(context).inflate(R.layout.list_item_about, null);
                holder = new StatusItemHolder();
                holder.titleView = (TextView) convertView.findViewById(R.id.tv1);
                holder.valueView = (TextView) convertView.findViewById(R.id.tv1_1);
                convertView.setTag(holder);
            } else {
                holder = (StatusItemHolder) convertView.getTag();
            }

            for (Map.Entry<String, String> e : items.get(position).entrySet()) {
                holder.titleView.setText(e.getKey());
                holder.valueView.setText(e.getValue());

                holder.titleView.setTextSize(textSize);
                holder.valueView.setTextSize(textSize);
            }

            return convertView;
        }
    }

    @Override
    public EditText[] getEdts() {
        return null;
    }

    @Override
    public View[] getIgnore() {
        return null;
    }

    @Override
    public void refresh() {
        // Only stops the loop. The thread notices at the next while check, after any pending
        // sleep, so it can run up to one more interval.
        running = false;
    }

    private static Map<String, String> createRow(Context context, int strId, String value) {
        Map<String, String> map = new HashMap<String, String>();
        map.put(context.getString(strId), value);
        return map;
    }

    public void initViews() {
        RouterClient.requestPath("mark_home.w.xml", new ResponseCallback() {
            @Override
            public void onResponse(int statusCode, String content) {
                if (200 == statusCode) {
                    // Only a 200 reply replaces status; other codes keep the previous value.
                    status = XmlResponseParser.parseNetworkStatus(content);
                }
            }
        });

        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // status is null until the first successful parse. In that case no rows change,
                // but the dialog below is still dismissed.
                if (null != status) {
                    ClientsResponse network = status;

                    ArrayList<Map<String, String>> latestItems = new ArrayList<Map<String, String>>();

                    // Network mode
                    String txt = "";
                    // Mode 0 shows the auto title and 1 shows "4G"; any other value, such as 2,
                    // shows "3G".
                    if (0 == network.networkMode) {
                        txt = context.getString(R.string.title_auto);
                    } else {
                        txt = (1 == network.networkMode ? "4G" : "3G");
                    }
                    latestItems.add(createRow(context, R.string.title_network_mode, txt));

                    // Network status
                    String netType = network.networkType.toUpperCase(Locale.ENGLISH);
                    if (netType.contains("UNKOWN")) {
                        netType = context.getString(R.string.title_no_server);
                    } else if (netType.contains("LTE")) {
                        netType = "4G";
                    } else if (netType.contains("WCDMA")) {
                        netType = "3G";
                    } else if (netType.contains("GSM")) {
                        netType = "2G";
                    }
                    // Only networkStatus 9 counts as connected.
                    txt = " " + (9 == network.networkStatus ? context.getString(R.string.title_connected) : context.getString(R.string.title_disconnected));
                    // The value is the type, a space, then the state; for example, LTE with status
                    // 9 becomes "4G" followed by the connected title.
                    latestItems.add(createRow(context, R.string.title_network_status, netType + txt));

                    // A WAN IP containing "-1" means no address; in that case both the WAN IP and
                    // DNS rows are left out.
                    if (!network.wanIp.contains("-1")) {
                        // WAN IP
                        latestItems.add(createRow(context, R.string.title_wan_ip, network.wanIp));

                        // DNS
                        String dns1 = network.dns1.equals("-1") ? "" : network.dns1;
                        String dns2 = network.dns2.equals("-1") ? "" : network.dns2;
                        StringBuilder ss = new StringBuilder();
                        if (TextUtils.isEmpty(dns1) || TextUtils.isEmpty(dns2)) {
                            if (!TextUtils.isEmpty(dns1)) {
                                ss.append(dns1);
                            } else {
                                ss.append(dns2);
                            }
                        } else {
                            ss.append(dns1).append("\n").append(dns2);
                        }
                        txt = ss.toString();

                        if (!TextUtils.isEmpty(txt)) {
                            latestItems.add(createRow(context, R.string.title_dns, txt));
                        }
                    }

                    // Wifi status
                    txt = (0 == network.wifiStatus ? context.getString(R.string.title_wifi_status_off) : context.getString(R.string.title_wifi_status_on));
                    // wifiStatus 0 shows the off title; any other value shows the on title.
                    latestItems.add(createRow(context, R.string.title_wifi_status, txt));

                    // Attached devices
                    latestItems.add(createRow(context, R.string.title_user_count, network.userCount + ""));

                    // The rows are rebuilt in full each cycle, so rows dropped this time, such as
                    // DNS, disappear from the list.
                    items.clear();
                    items.addAll(latestItems);
                    adapter.notifyDataSetChanged();
                }
                // Runs every cycle whether or not status is set, so the constructor's dialog ends
                // after the first cycle even without data.
                WaitingDialog.dismissWaiting();
            }
        });
    }
}
