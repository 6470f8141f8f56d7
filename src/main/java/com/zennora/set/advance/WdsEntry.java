package com.zennora.set.advance;

/**
 * A small data container for a WDS link.
 */
public final class WdsEntry {

    /**
     * MAC address of this WDS entry.
     */
    public String mac;
    /**
     * Rate of this WDS entry. 
     */
    public String rate;
    /**
     * Comment of this WDS entry.
     */
    public String comment;
    /**
     * Fields start empty, never null, so setText() always gets a string.
     */
    public WdsEntry() {
        mac = "";
        rate = "";
        comment = "";
    }
}
