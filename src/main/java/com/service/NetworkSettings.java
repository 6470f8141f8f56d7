package com.service;

// WAN settings from mark_set_net, posted back to set_net.
public final class NetworkSettings extends BaseModel {

    /**
     * Unset int fields read 0 and unset dns strings read null.
     */
    public int dialMode;
    public int netMode;
    public int netStatus;
    public int ipMode;
    public int apnMode;
    public int dnsMode;
    public String dns1;
    public String dns2;
    public int upnp;
    public int ping;
    public int wanAccess;
}
