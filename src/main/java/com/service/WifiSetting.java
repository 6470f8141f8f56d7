package com.service;

import android.content.Context;
import android.text.TextUtils;

import com.sydalia.cn.nubia.m3z.R;

/**
 * Holds the main and guest Wi-Fi configuration: switch, broadcast, SSID, security, keys, channel,
 * bandwidth, user limit, isolation and a dead-time value. copyFrom moves settings from one
 * instance to another. formatDeadTime turns the stored deadTime text into a mapped code and a
 * localized hours-and-minutes label. toString lists most fields on one line.
 */
public final class WifiSetting extends BaseModel {

    public int wifiSwitch;
    public int wifiBroadcastState;
    public String ssid;
    public int securityMode;
    public int wpaOption;
    public String wifiKey;
    public String wepKey;
    public String loginPassword;
    public int state;
    public int ieeeBGN;
    public int channel;
    public int bandwidth;
    public int maxUserCount;
    public int isolation;
    public int saveTime;
    public boolean isNeedRestart;
    public int mode;
    public String deadTime;
    public String extraInfo;

    /**
     * The guest fields mirror the main network's SSID, security mode, WPA option, key, switch and
     * broadcast values.
     */
    public String ssidGuest;

    public int securityModeGuest;

    public int wpaOptionGuest;

    public String wifiKeyGuest;

    public int wifiSwitchGuest;

    public int wifiBroadcastStateGuest;

    /**
     * Only the value 1 counts as on; 0 and every other value count as off.
     */
    public final boolean isGuestWifiOn()
    {
        return wifiSwitchGuest == 1;
    }
    // Splits deadTime ("<code>,<seconds>") into a mapped code and an hours/minutes text.
    public final String[] formatDeadTime(Context context) {
        // j holds the mapped code and stays 2 when the incoming code is 4.
        int j = 2;
        String[] parts;
        // Null or empty deadTime returns null; text that does not split into exactly two parts is
        // returned split but otherwise unchanged.
        if (TextUtils.isEmpty(deadTime)) {
            parts = null;
        } else {
            parts = deadTime.split(",");
            if (parts.length == 2) {
                int i = stringToInteger(parts[0]);
                // Mapping: 0 becomes 0, 1 becomes 1, 4 becomes 2, and any other number becomes 3.
                if (i == 0) {
                    j = 0;
                } else if (i == 1) {
                    j = 1;
                } else if (i != 4) {
                    j = 3;
                }
                parts[0] = String.valueOf(j);
                int k = stringToInteger(parts[1]);
                // Hours are always included, even when zero, and leftover seconds are dropped.
                // Example: "1,5400" gives 1 hour and 30 minutes, so the result is "1" and "1" +
                // hour label + "30" + minute label.
                int m = k / 60 / 60;
                int n = k % 3600 / 60;
                parts[1] = (String.valueOf(m) + context.getString(R.string.value_hour) + String.valueOf(n) + context.getString(R.string.value_minute));
            }
        }
        return parts;
    }
    /**
     * Copies every field except isNeedRestart, which keeps this object's own value; strings are
     * shared references, and a null argument throws NullPointerException.
     */
    public final void copyFrom(WifiSetting wifiSetting) {
        wifiSwitch = wifiSetting.wifiSwitch;
        wifiBroadcastState = wifiSetting.wifiBroadcastState;
        ssid = wifiSetting.ssid;
        securityMode = wifiSetting.securityMode;
        wpaOption = wifiSetting.wpaOption;
        wifiKey = wifiSetting.wifiKey;
        wepKey = wifiSetting.wepKey;
        loginPassword = wifiSetting.loginPassword;
        state = wifiSetting.state;
        ieeeBGN = wifiSetting.ieeeBGN;
        channel = wifiSetting.channel;
        bandwidth = wifiSetting.bandwidth;
        maxUserCount = wifiSetting.maxUserCount;
        isolation = wifiSetting.isolation;
        saveTime = wifiSetting.saveTime;
        mode = wifiSetting.mode;
        ssidGuest = wifiSetting.ssidGuest;
        securityModeGuest = wifiSetting.securityModeGuest;
        wpaOptionGuest = wifiSetting.wpaOptionGuest;
        wifiKeyGuest = wifiSetting.wifiKeyGuest;
        wifiSwitchGuest = wifiSetting.wifiSwitchGuest;
        wifiBroadcastStateGuest = wifiSetting.wifiBroadcastStateGuest;
        deadTime = wifiSetting.deadTime;
        extraInfo = wifiSetting.extraInfo;
    }

    @Override
    public final String toString() {
        // wepKey, loginPassword and extraInfo are left out of this text, while isNeedRestart is
        // printed.
        return "BLMWifiSetting [wifiSwitch=" + wifiSwitch + ", wifiBroadcastState="
                + wifiBroadcastState + ", ssid=" + ssid + ", securityMode=" + securityMode
                + ", wpaOption=" + wpaOption + ", wifiKey=" + wifiKey + ", state=" + state
                + ", ieeeBGN=" + ieeeBGN + ", channel=" + channel + ", bandwidth=" + bandwidth
                + ", maxUserCount=" + maxUserCount + ", isolation=" + isolation + ", saveTime="
                + saveTime + ", ssidGuest=" + ssidGuest + ", securityModeGuest=" + securityModeGuest
                + ", wpaOptionGuest=" + wpaOptionGuest + ", wifiKeyGuest=" + wifiKeyGuest
                + ", wifiSwitchGuest=" + wifiSwitchGuest + ", wifiBroadcastStateGuest="
                + wifiBroadcastStateGuest + ", mode=" + mode + ", deadTime=" + deadTime
                + ", isNeedRestart=" + isNeedRestart 
                + "]";
    }
}
