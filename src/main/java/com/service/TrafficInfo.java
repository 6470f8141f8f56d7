package com.service;

// Traffic counters from simplifed_mark_m_status: the current session and the totals (t_*).
public final class TrafficInfo extends BaseModel {

    /**
     * The counters are Strings; convert them, for example with stringToInteger, before doing
     * arithmetic.
     */
    public String tx;
    public String rx;
    public String all;
    public String activeTime;
    public String totalTx;
    public String totalRx;
    public String totalAll;
    public String totalActiveTime;
    public int userCount;
}
