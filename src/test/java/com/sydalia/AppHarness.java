package com.sydalia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.service.BLHomeHeatService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import router.RouterStandIn;

/** What a device gives the app and Robolectric does not: the router, the Wi-Fi gateway and a running heartbeat service. */
public final class AppHarness {

    private static BLHomeHeatService service;

    private AppHarness() {
    }

    /** Starts the router stand-in, points the Wi-Fi gateway at this machine and lets bindService reach the service. */
    public static RouterStandIn start() throws Exception {
        RouterStandIn router = RouterStandIn.start();
        Application app = RuntimeEnvironment.getApplication();
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 0x0100007f; // 127.0.0.1, in the byte order the app reads
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
        if (service != null) {
            service.onDestroy(); // ends the polling thread of the previous test's service
        }
        service = Robolectric.buildService(BLHomeHeatService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BLHomeHeatService.class),
                service.onBind(new Intent(app, BLHomeHeatService.class)));
        return router;
    }

    /** The phone on the router's Wi-Fi: Wi-Fi is the active network, with the given SSID and this machine's address. */
    public static void connectWifi(String ssid) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo
                .newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setInetAddress(InetAddress.getLoopbackAddress());
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    /** Runs the main looper for about the given time while the app's threads work. */
    public static void run(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            step();
        }
        ShadowLooper.idleMainLooper();
    }

    /** Lets 50 ms pass, in real time for the app's threads and on the main looper's clock for its delayed messages. */
    private static void step() throws InterruptedException {
        Thread.sleep(50);
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
    }

    /** Runs the main looper until the condition holds, for at most the given time. */
    public static boolean runUntil(Callable<Boolean> condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return true;
            }
            step();
        }
        return false;
    }

    /** The texts of the shown views under root, in tree order. */
    public static String texts(View root) {
        StringBuilder sb = new StringBuilder();
        collect(root, sb, 0, false);
        return sb.toString();
    }

    /** The view tree under root, one view a line, with texts. */
    public static String tree(View root) {
        StringBuilder sb = new StringBuilder();
        collect(root, sb, 0, true);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb, int depth, boolean all) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        String text = v instanceof TextView ? ((TextView) v).getText().toString() : null;
        if (all) {
            sb.append("  ".repeat(depth)).append(v.getClass().getSimpleName());
            if (v.getId() > 0) {
                try {
                    sb.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
                } catch (RuntimeException e) {
                    sb.append(" #").append(v.getId());
                }
            }
            if (text != null && !text.isEmpty()) {
                sb.append(" \"").append(text.replace('\n', ' ')).append('"');
            }
            sb.append('\n');
        } else if (text != null && !text.isEmpty()) {
            sb.append(text).append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), sb, depth + 1, all);
            }
        }
    }
}
