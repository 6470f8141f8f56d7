// Stand-in for com.cooliris.media.ad (obfuscated Gallery3D code, not served by a registry): only the members this app calls.
package com.cooliris.media;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;

/** A menu row: an optional icon bitmap, then the title, centred in its bounds. */
public final class ad extends Drawable {
    /** Row style: a is the icon column width, b the row height, c the title paint. */
    public static final class a {
        final int a;
        final int b;
        final TextPaint c;

        public a(int iconWidth, int height, TextPaint paint) {
            a = iconWidth;
            b = height;
            c = paint;
        }
    }

    private final String title;
    private final Object icon;
    private final a style;

    public ad(String title, Object icon, a style) {
        this.title = title;
        this.icon = icon;
        this.style = style;
    }

    @Override
    public int getIntrinsicWidth() {
        return style.a + (int) Math.ceil(style.c.measureText(title));
    }

    @Override
    public void draw(Canvas canvas) {
        Rect r = getBounds();
        if (icon instanceof Bitmap) {
            Bitmap b = (Bitmap) icon;
            canvas.drawBitmap(b, r.left + (style.a - b.getWidth()) / 2, r.centerY() - b.getHeight() / 2, null);
        }
        canvas.drawText(title, r.left + style.a, r.centerY() - (style.c.ascent() + style.c.descent()) / 2, style.c);
    }

    @Override
    public void setAlpha(int alpha) {
        style.c.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter filter) {
        style.c.setColorFilter(filter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
