/*
 * Lazily builds, on first call, one shared list of seven connection-status strings; entries 0, 4,
 * 5 and 6 are all "Connected". Each call returns the same list instance, so a change made by one
 * caller is seen by all.
 */
package com.sydalia.ui.theme;

import java.util.ArrayList;

public final class StatusLabels {
    static ArrayList<String> labels;

    public static ArrayList<String> getLabels() {
        if (labels == null) {
            labels = new ArrayList<>();
            labels.add("Connected");
            labels.add("Disconnected");
            labels.add("Connecting...");
            labels.add("Tearing down...");
            labels.add("Connected");
            labels.add("Connected");
            labels.add("Connected");
        }
        return labels;
    }
}
