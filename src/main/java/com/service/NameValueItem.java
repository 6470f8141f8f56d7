package com.service;

/**
 * Holds an SSID, a channel, a key and a mode for one entry.
 */
public final class NameValueItem extends BaseModel {

    public String ssid;
    public int channel;
    public String key;
    public String mode;
}
