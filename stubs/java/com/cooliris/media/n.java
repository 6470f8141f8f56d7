// Stand-in for com.cooliris.media.n (obfuscated Gallery3D code, not served by a registry): only the members this app calls.
package com.cooliris.media;

/** One shown item of a grid. */
public final class n {
    boolean dirty;

    /** Marks the item to be drawn again. */
    public void j() {
        dirty = true;
    }
}
