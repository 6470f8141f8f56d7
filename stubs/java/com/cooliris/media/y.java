// Stand-in for com.cooliris.media.y (obfuscated Gallery3D code, not served by a registry): only the members this app calls.
package com.cooliris.media;

/** Grid layout: a lines of items, b and c the spacing between them horizontally and vertically. */
public final class y implements aj {
    public int a;
    public int b;
    public int c;

    public y(int lines) {
        a = lines;
    }

    @Override
    public void a(int index, int itemWidth, int itemHeight, br out) {
        int line = index % a;
        int column = index / a;
        out.a(column * (itemWidth + b), line * (itemHeight + c), 0.0f);
    }
}
