// Stand-in for com.cooliris.media.ah (obfuscated Gallery3D code, not served by a registry): only the members this app calls.
package com.cooliris.media;

/** An index range a..b. */
public final class ah {
    public int a;
    public int b;

    public ah() {
    }

    public void a(int begin, int end) {
        a = begin;
        b = end;
    }
}
