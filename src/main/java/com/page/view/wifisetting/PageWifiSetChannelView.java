/*
 * Lets the user choose the Wi-Fi channel from a spinner. On creation a worker thread posts a login
 * reset, then initViews loads the current Wi-Fi config and, on the UI thread, selects its channel
 * and starts listening for changes. Picking another channel, or pressing the button, stores the
 * channel in config and, on a new thread, posts another login reset followed by saveSettings. A
 * successful save finishes the activity with a result; a failed one shows a toast. The config
 * field is written by worker threads and read on the UI thread, and applyChannel needs it to be
 * non-null.
 */
package com.page.view.wifisetting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.widget.util.router.RequestParams;
import com.widget.util.router.ResponseCallback;
import com.widget.util.router.RouterClient;
import com.widget.util.router.XmlResponseParser;
import com.page.view.OpResult;
import com.page.view.Page;
import com.service.WifiSetting;
import com.sydalia.cn.nubia.m3z.R;
import com.widget.dialog.WaitingDialog;
import com.zennora.set.SpinnerTextAdapter;

import java.util.ArrayList;

import n2018.util.Logger;

public class PageWifiSetChannelView extends Page {
    /**
     * Null until a load returns status 200; the button checks it, and the spinner listener is only
     * attached once it is set.
     */
    WifiSetting config;
    Spinner channelSpinner;
    SpinnerTextAdapter channelAdapter;
    SettingState state;

    final class SettingState {
        boolean authorized = false;

        SettingState() {
        }
    }

    public PageWifiSetChannelView(Context context) {
        super(context);
        View inflate = LayoutInflater.from(this.context).inflate(R.layout.page_set_wifi_channel, this, false);
        // Hide the default content area and show the page in the full-size container
        ((View) this.scrollContent.getParent()).setVisibility(View.GONE);
        // The page content fills the whole container instead of the hidden scroll area.
        this.bottomContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        this.bottomContainer.addView(inflate, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // Spinner positions are used directly as channel numbers: initViews selects position
        // config.channel and applyChannel stores the chosen position.
        ArrayList arrayList = new ArrayList();
        String[] stringArray = this.context.getResources().getStringArray(R.array.wifi_channel);
        for (String add : stringArray) {
            arrayList.add(add);
        }
        // This container must hold the label as its first child and the Spinner as its second.
        ViewGroup viewGroup = (ViewGroup) inflate.findViewById(R.id.spnWifiChannel);
        ((TextView) viewGroup.getChildAt(0)).setText(R.string.title_wifi_channel_current);
        this.channelSpinner = (Spinner) viewGroup.getChildAt(1);
        this.channelAdapter = new SpinnerTextAdapter(arrayList, 16.0F, this.context);
        this.channelSpinner.setAdapter(this.channelAdapter);
        // The button always writes channel 0, the first list entry, and does nothing until a
        // config has loaded.
        inflate.findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                if (PageWifiSetChannelView.this.config != null) {
                    PageWifiSetChannelView.this.applyChannel(0);
                }
            }
        });
        this.state = new SettingState();
        // The dialog is dismissed by the UI step at the end of initViews, or when the page
        // detaches.
        WaitingDialog.showWaiting(this.context).show();
        new Thread(new Runnable() {
            @Override
            public final void run() {
                // The reset is posted before the settings are read; its result is not checked.
                RouterClient.requestPost("wxml/login_reset.xml", null, null);
                PageWifiSetChannelView.this.initViews();
            }
        }).start();
    }

    /**
     * Dismissing here keeps the waiting dialog from outliving the page if it leaves during a load
     * or save.
     */
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        WaitingDialog.dismissWaiting();
    }

    public EditText[] getEdts() {
        return null;
    }

    public View[] getIgnore() {
        return null;
    }

    /**
     * Runs on the worker thread started by the constructor; only the posted Runnable touches
     * views.
     */
    public final void initViews() {
        // requestPath runs the callback before it returns, so the UI step below sees the config from
        // this response. It is posted even when the load failed, so the waiting dialog is dismissed.
        RouterClient.requestPath("mark_set_wifi.w.xml", new ResponseCallback() {
            public final void onResponse(int i, String str) {
                // Any other status leaves config null, so the spinner stays untouched and no
                // listener is attached.
                if (i == 200) {
                    PageWifiSetChannelView.this.config = XmlResponseParser.parseWifiConfig(str);
                }
            }
        });
            ((Activity) this.context).runOnUiThread(new Runnable() {
                public final void run() {
                    WaitingDialog.dismissWaiting();
                    if (PageWifiSetChannelView.this.config != null) {
                        int i = PageWifiSetChannelView.this.config.channel;
                        // Channels past the end select the last entry; for example, with 13
                        // entries a channel of 15 selects position 12.
                        if (i >= PageWifiSetChannelView.this.channelAdapter.getCount()) {
                            i = PageWifiSetChannelView.this.channelAdapter.getCount() - 1;
                        }
                        // The selection is set before the listener is attached, so loading the
                        // current channel does not trigger a save.
                        PageWifiSetChannelView.this.channelSpinner.setSelection(i, false);
                        final int initial = i;
                        PageWifiSetChannelView.this.channelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            public final void onItemSelected(AdapterView<?> adapterView, View view, int i, long j) {
                                // Selecting the loaded position sends nothing; any other position
                                // is sent as the new channel.
                                if (initial != i) {
                                    PageWifiSetChannelView.this.applyChannel(i);
                                }
                            }

                            public final void onNothingSelected(AdapterView<?> adapterView) {
                            }
                        });
                    }
                    Logger.info("加载完成");
                }
            });
    }

    /**
     * Changes the shared config before the save thread reads it; calling this with a null config
     * throws.
     */
    public final void applyChannel(int i) {
        this.config.channel = i;
        WaitingDialog.showWaiting(this.context).show();
        new Thread(new Runnable() {
            @Override
            public final void run() {
                RouterClient.requestPost("wxml/login_reset.xml", null, null);
                PageWifiSetChannelView.this.saveSettings();
            }
        }).start();
    }

    public final void saveSettings() {
        // A fresh OpResult makes sure a success from an earlier save does not carry over to this
        // one.
        this.actions = new OpResult();
        // The UI step below is posted whether or not actions.success was set. A failed save is
        // reported and leaves the page open; a successful one finishes it with result code 4.
        RouterClient.requestPost("wxml/setting_wifi.xml", RequestParams.statusParams(this.config), new ResponseCallback() {
            public final void onResponse(int i, String str) {
                // Success needs both status 200 and a response that XmlResponseParser.isAuthResult
                // accepts.
                if (i == 200 && XmlResponseParser.isAuthResult(str)) {
                    PageWifiSetChannelView.this.actions.success = true;
                }
            }
        });
        ((Activity) this.context).runOnUiThread(new Runnable() {
            public final void run() {
                Logger.info("设置完成");
                WaitingDialog.dismissWaiting();
                if (!PageWifiSetChannelView.this.actions.success) {
                    showShortToast(PageWifiSetChannelView.this.context.getString(R.string.toast_operate_failed));
                    return;
                }
                Activity act = (Activity) PageWifiSetChannelView.this.context;
                act.setResult(4, new Intent());
                act.finish();
                // This slide reverses the one PageWifiSetView plays when it opens this page.
                act.overridePendingTransition(R.anim.translate_left_in, R.anim.translate_right_out);
            }
        });
    }
}
