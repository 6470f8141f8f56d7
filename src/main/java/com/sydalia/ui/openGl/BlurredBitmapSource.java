package com.sydalia.ui.openGl;

import android.graphics.Bitmap;

/**
 * Texture of a bitmap decoded beforehand.
 */
public final class BlurredBitmapSource extends BaseTexture {
	private final Bitmap source;

	public BlurredBitmapSource(Bitmap bitmap) {
		source = bitmap;
	}

	/**
	 * A copy, because the view recycles the bitmaps it uploads.
	 */
	@Override
	protected Bitmap createBitmap(MainGlView view) {
		// false makes the copy immutable. source itself is never handed out, so it can be uploaded
		// again after the view recycles a copy.
		return source.copy(source.getConfig(), false);
	}
}
