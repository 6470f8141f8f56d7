package com.sydalia.ui.PIC;

import android.graphics.Bitmap;

/**
 *the Domain class for picture dlg
 */
public final class PicItem {

    /**
     * Null until decoded; the grid shows a default image in its place.
     */
    public Bitmap thumbnail;

    String name = "";

    String path = "";

}
