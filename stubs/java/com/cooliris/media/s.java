// Stand-in for com.cooliris.media.s (obfuscated Gallery3D code, not served by a registry): only the members this app calls.
package com.cooliris.media;

/** Camera over a grid: p, q the item size, t, u the viewed size, s and r_2 the item size in whole pixels. */
public final class s {
    public float p;
    public float q;
    public float t;
    public float u;
    public int r_2;
    public int s;
    private float position;
    private float target;

    public s(int itemWidth, int itemHeight) {
        p = t = itemWidth;
        q = u = itemHeight;
        s = itemWidth;
        r_2 = itemHeight;
    }

    /** Sets the position the camera moves to. */
    public void a(float x) {
        target = x;
    }

    /** Moves the camera to the position set last. */
    public void a() {
        position = target;
    }
}
