package com.service;

import java.util.List;

// Network state and connected clients from mark_home.
public final class ClientsResponse extends BaseModel {

    public int networkMode;         // 0 auto, 1 4G, other 3G
    public String networkType;      // LTE, WCDMA, GSM...
    public int networkStatus;       // 9 = connected
    public String wanIp;
    public String dns1;
    public String dns2;
    public int wifiStatus;
    public String selfMac;          // this phone's MAC, upper case without colons
    public int userCount;
    /**
     * Null until filled. userCount is set separately and is not kept equal to the list's size.
     */
    public List<UserListItem> clients;

    public int signal;
    public int battery;
    public boolean charging;
    public int simStatus;
    public String operator;
    public String deviceName;
}
