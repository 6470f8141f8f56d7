// Stand-in for com.cooliris.media.p (obfuscated Gallery3D code, not served by a registry): the app only constructs it.
package com.cooliris.media;

/** A slot of a grid: the position an item is drawn at. */
public final class p {
    float x;
    float y;

    public p() {
    }
}
