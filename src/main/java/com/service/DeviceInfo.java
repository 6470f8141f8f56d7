package com.service;

// Device versions and identifiers from mark_about.
public final class DeviceInfo extends BaseModel {

    /**
     * Every field is a String and stays null until assigned.
     */
    public String webUiVersion;
    public String imsi;
    public String softwareVersion;   // its last two digits give the device mode
    public String hardwareVersion;
    public String imei;
    public String iccid;
    public String macAddress;
}
