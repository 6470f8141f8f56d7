package com.service;

import java.util.ArrayList;

/**
 * Wireless profile settings plus a list of ProfileEntry items; profiles starts as an empty list,
 * not null.
 */
public final class ProfileInfo {

    public String ssid;
    public boolean enabled;
    public int channel;
    public int maxUsers;
    public int type;
    public String securityMode;
    public String password;
    public ArrayList<ProfileEntry> profiles = new ArrayList<>();
}
