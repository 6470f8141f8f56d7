/*
 * Shows a list of connected clients (name, IP and MAC) and keeps it current by polling on a
 * background daemon thread. The constructor builds the list and adapter, shows a waiting dialog
 * and starts the loop, which calls initViews about every refreshIntervalMs. initViews asks
 * RouterClient for an XML page, stores the parsed result in data, then posts a UI task that copies
 * its clients into the adapter's list. Detaching stops the loop and reattaching restarts it, while
 * refresh() stops it without a restart.
 */
package com.page.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pages.other.utils.WdgLinearLayout;
import com.widget.util.router.ResponseCallback;
import com.widget.util.router.RouterClient;
import com.widget.util.router.XmlResponseParser;
import com.service.ClientsResponse;
import com.service.UserListItem;
import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.Main.Reloadable;
import com.widget.dialog.WaitingDialog;

import java.util.ArrayList;

public class ClientsView extends WdgLinearLayout implements Reloadable {

    /**
     * The loop sleeps only what is left of this interval: if initViews takes 500 ms it sleeps 1500
     * ms, and if it takes 2000 ms or more it does not sleep.
     */
    private static long refreshIntervalMs = 2000;
    ListView listView = null;
    ClientsAdapter adapter = null;
    ArrayList<UserListItem> clients = null;

    /**
     * The loop checks that it is still this thread, so an older thread that has not yet exited
     * stops once a new one is assigned here.
     */
    volatile Thread refreshThread = null;
    Runnable refreshLoop = null;
    /**
     * Set only when a detach stopped a running loop, so attaching restarts polling only in that
     * case; refresh() clears it so a stopped view stays stopped.
     */
    boolean pausedByDetach = false;

    public ClientsView(Context context) {
        super(context);

        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater mInflater = LayoutInflater.from(this.context);
        View root = mInflater.inflate(R.layout.page_users, this, false);
        listView = (ListView) root.findViewById(R.id.lv1);
        listView.setDivider(new ColorDrawable());
        listView.setDividerHeight(2);
        clients = new ArrayList<>();
        adapter = new ClientsAdapter();
        listView.setAdapter(adapter);
        scrollContent.addView(root, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        WaitingDialog.showWaiting(this.context).show();
        // Poll the client list at a fixed interval until refresh() clears the running flag.
        refreshLoop = new Runnable() {
            @Override
            public void run() {
                while (running && refreshThread == Thread.currentThread()) {
                    long time = System.currentTimeMillis();
                    initViews();
                    long span = System.currentTimeMillis() - time;
                    if (span < refreshIntervalMs) {
                        try {
                            Thread.sleep(refreshIntervalMs - span);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };
        // Must be true before start(), or the loop condition fails at once and the thread exits
        // without polling.
        running = true;
        refreshThread = new Thread(refreshLoop);
        refreshThread.setDaemon(true);
        refreshThread.start();
    }


    /**
     * Written by the response callback and read by the UI task; it stays null until a 200 response
     * is parsed, so the waiting dialog stays up until then.
     */
    ClientsResponse data = null;

    public void initViews() {
        RouterClient.requestPath("mark_home.w.xml", new ResponseCallback() {
            @Override
            public void onResponse(int code, String xml) {
                // Any other code leaves the previous data in place, so the list keeps its last
                // contents.
                if (200 == code) {
                    data = XmlResponseParser.parseNetworkStatus(xml);
                }
            }
        });
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (data != null) {
                    // A response without a client list leaves the rows unchanged but still
                    // dismisses the dialog.
                    if (data.clients != null) {
                        clients.clear();
                        clients.addAll(data.clients);
                        adapter.notifyDataSetChanged();
                    }
                    WaitingDialog.dismissWaiting();
                }
            }
        });
    }

    /**
     * Volatile so a change made on the UI thread is seen by the polling thread's loop check.
     */
    volatile boolean running = false;

    @Override
    public void refresh() {
        running = false;
        pausedByDetach = false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (pausedByDetach) {
            pausedByDetach = false;
            running = true;
            refreshThread = new Thread(refreshLoop);
            refreshThread.setDaemon(true);
            refreshThread.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Does nothing if polling already stopped, so a detach after refresh() does not set up a
        // restart.
        if (running) {
            running = false;
            pausedByDetach = true;
            refreshThread.interrupt();
        }
        super.onDetachedFromWindow();
    }

    final class ClientsAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return clients.size();
        }

        @Override
        public Object getItem(int i) {
            return clients.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            ClientViewHolder holder = null;
            // Recycled rows reuse the TextViews cached in the tag instead of looking them up
            // again.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.list_item_users, null);
                holder = new ClientViewHolder();
                holder.nameText = (TextView) convertView.findViewById(R.id.tv1);
                holder.ipText = (TextView) convertView.findViewById(R.id.tv2_1);
                holder.macText = (TextView) convertView.findViewById(R.id.tv2_2);
                convertView.setTag(holder);
            } else {
                holder = (ClientViewHolder) convertView.getTag();
            }
            UserListItem client = clients.get(i);
            holder.nameText.setText(client.name);
            holder.ipText.setText("IP:" + client.ip);
            holder.macText.setText("MAC:" + client.mac);
            return convertView;
        }
    }

    final class ClientViewHolder {
        TextView nameText;
        TextView ipText;
        TextView macText;
    }
}
