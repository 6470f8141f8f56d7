package com.service;

import java.io.Serializable;

/**
 * Serializable description of a Wi-Fi extender link: BSSID, SSID, id, mode, ciphers, key
 * management, WPA state, IP and UUID, all null or 0 until set. DeviceStatus embeds it and reads
 * wpaState and ip to decide whether the extender is on. toString prints every field as one
 * parenthesized, comma-separated list.
 */
public final class WifiExtenderInfo extends BaseModel implements Serializable {

    private static final long serialVersionUID = 100002L;

    public String bssid = null;
    public String ssid = null;
    public int id = 0;
    public String mode = null;
    public String pairwiseCipher = null;
    public String groupCipher = null;
    public String keyMgmt = null;
    public String wpaState = null;
    public String ip = null;
    public String uuid = null;

    @Override
    public final String toString() {
        String result = "(" + bssid + "," + ssid + "," + id + "," + mode + "," + pairwiseCipher
                + ","
                + groupCipher + "," + keyMgmt + "," + wpaState + "," + ip + "," + uuid + ")";
        return result;
    }
}
