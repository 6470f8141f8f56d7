// Stand-in for com.cooliris.media.v (obfuscated Gallery3D code, not served by a registry): the app only constructs it.
package com.cooliris.media;

/** Drawables of a grid whose items are width x height. */
public final class v {
    final int width;
    final int height;

    public v(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
