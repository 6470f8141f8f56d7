// Stand-in for com.cooliris.media.u (obfuscated Gallery3D code, not served by a registry): the app only constructs it.
package com.cooliris.media;

import android.content.Context;

/** Draws a grid's display list through its camera. */
public final class u {
    final Context context;
    final s camera;
    final v drawables;
    final o displayList;
    final n[] items;
    final p[] slots;

    public u(Context context, s camera, v drawables, o displayList, n[] items, p[] slots) {
        this.context = context;
        this.camera = camera;
        this.drawables = drawables;
        this.displayList = displayList;
        this.items = items;
        this.slots = slots;
    }
}
