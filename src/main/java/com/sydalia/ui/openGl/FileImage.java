package com.sydalia.ui.openGl;

import android.graphics.Bitmap;

/**
 * Thumbnail of a photo on the phone.
 */
public final class FileImage extends BaseTexture {
	private final String path;

	public FileImage(String path) {
		this.path = path;
	}

	@Override
	protected Bitmap createBitmap(MainGlView view) {
		// This uses the same sampling as router thumbnails, but the result is not written to the
		// cache, so it is decoded again each time.
		return CachedImageSource.decodeScaledBitmap(path);
	}
}
