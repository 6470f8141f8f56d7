/*
 * Serializable snapshot of device state: login, signal, Wi-Fi, SD card, PIN, battery, operator,
 * roaming, upgrade and quota values, plus an optional nested WifiExtenderInfo. The extender flag
 * is derived rather than stored directly. checkIsWifiExtenderOn computes it from the nested
 * extender info and caches it. isWifiExtenderOn only returns that cached value, so the check must
 * run after the fields are filled. toString joins all seventeen public fields into one bracketed,
 * comma-separated line.
 */
package com.service;

import android.text.TextUtils;

import java.io.Serializable;

public final class DeviceStatus extends BaseModel implements Serializable {

    private static final long serialVersionUID = 100001L;

    public int login;                       // login status
    public int signal;                      // signal indicator status
    public int wifi;                        // Wi-Fi status
    public int sdcardStatus;                // sd card status
    public int pin;                         // pin status
    public int battery;                     // Battery status
    public int batteryPercent;              // Battery percentage info
    public String cspn;                     // operator name
    public String msisdn;                   // phone number
    public int networkStatus;
    public String networkOperatorMode;
    public int roaming;                     // roaming status
    public int fotaStatus;                  // upgrade status
    public String sms;
    public String rate;
    public WifiExtenderInfo wifiExtender;   // wifi extender
    public int quotaState;

    /**
     * Cached result of the last checkIsWifiExtenderOn call, false until that method runs; it is
     * not transient, so it is serialized with the other fields.
     */
    private boolean isWifiExtenderOn;

    /**
     * True only when extender info exists, its wpaState equals "COMPLETED" exactly (case matters)
     * and its ip is non-empty; the null checks run first so equals is never called on null, and
     * the result overwrites the cached flag.
     */
    public final boolean checkIsWifiExtenderOn() {
        isWifiExtenderOn = wifiExtender != null && wifiExtender.wpaState != null
                && wifiExtender.wpaState.equals("COMPLETED") && !TextUtils.isEmpty(wifiExtender.ip);
        return isWifiExtenderOn;
    }

    public final boolean isWifiExtenderOn() {
        return isWifiExtenderOn;
    }

    @Override
    public final String toString() {
        // The operator mode and sms values are wrapped in parentheses; the nested extender prints
        // through WifiExtenderInfo.toString, or as "null" when absent.
        String result = "[" + login + "," + signal + "," + wifi + "," + sdcardStatus + "," + pin
                + "," + battery + "," + batteryPercent + "," + cspn + "," + msisdn + ","
                + networkStatus + "," + "(" + networkOperatorMode + ")" + "," + roaming + ","
                + fotaStatus + "," + "(" + sms + ")" + "," + rate + "," + wifiExtender +","+quotaState+ "]";
        return result;
    }
}
