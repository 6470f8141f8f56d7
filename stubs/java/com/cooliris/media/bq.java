// Stand-in for com.cooliris.media.bq (obfuscated Gallery3D code, not served by a registry): only the members this app calls.
package com.cooliris.media;

import android.graphics.Bitmap;

public final class bq {

    /** Scales bitmap so that its longer side is at most maxSize; a bitmap already small enough is returned as is. */
    public static Bitmap a(Bitmap bitmap, int maxSize) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int longer = Math.max(width, height);
        if (longer <= maxSize) {
            return bitmap;
        }
        float scale = (float) maxSize / longer;
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width * scale)), Math.max(1, Math.round(height * scale)), true);
    }
}
