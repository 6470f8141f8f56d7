package com.zennora.set;

/**
 * One APN profile as the router lists it (apn_name, user, pwd, apn_apn, number).
 */
public final class ApnEntry {

    /**
     * name holds apn_name, password pwd and apn apn_apn; user and number keep the router's names.
     */
    public String name;
    public String user;
    public String password;
    public String apn;
    public String number;

    /**
     * Fields start empty, never null; apn and number are only filled when the router sends them.
     */
    public ApnEntry() {
        name = "";
        user = "";
        password = "";
        apn = "";
        number = "";
    }
}
