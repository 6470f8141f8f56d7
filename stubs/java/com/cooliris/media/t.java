// Stand-in for com.cooliris.media.t (obfuscated Gallery3D code, not served by a registry): the app only constructs it.
package com.cooliris.media;

/** Drives a grid camera. */
public final class t {
    final s camera;

    public t(s camera) {
        this.camera = camera;
    }
}
