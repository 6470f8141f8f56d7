// Stand-in for com.cooliris.media.aj (obfuscated Gallery3D code, not served by a registry): only the members this app calls.
package com.cooliris.media;

/** A layout that places the item at an index. */
public interface aj {

    /** Writes into out the position of item index for items of itemWidth x itemHeight. */
    void a(int index, int itemWidth, int itemHeight, br out);
}
