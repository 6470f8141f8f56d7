// Stand-in for com.cooliris.media.o (obfuscated Gallery3D code, not served by a registry): the app only constructs it.
package com.cooliris.media;

import java.util.ArrayList;

/** The items a grid shows. */
public final class o {
    final ArrayList<n> items = new ArrayList<n>();

    public o() {
    }
}
