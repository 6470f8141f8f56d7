package com.service;

import java.io.Serializable;

/**
 * Serializable record of one connected user, holding name, IP and MAC text.
 */
public final class UserListItem extends BaseModel implements Serializable {

    private static final long serialVersionUID = 10002L;

    public String name;
    public String ip;
    public String mac;

    @Override
    public final String toString() {
        // Prints the three values in parentheses after a fixed label.
        String retVal = "BLMUserListItem (" + name + ", " + ip + ", " + mac + ")";
        return retVal;
    }
}
