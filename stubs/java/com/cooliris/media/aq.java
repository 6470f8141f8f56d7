// Stand-in for com.cooliris.media.aq (obfuscated Gallery3D code, not served by a registry): only the members this app calls.
package com.cooliris.media;

import java.util.ArrayList;

/** The media buckets picked in a grid. */
public final class aq {
    final ArrayList<Object> buckets = new ArrayList<Object>();

    public aq() {
    }

    /** Drops every bucket. */
    public void c() {
        buckets.clear();
    }
}
