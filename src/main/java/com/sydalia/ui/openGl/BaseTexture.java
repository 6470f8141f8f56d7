/*
 * Holds the shared state of a texture backed by an Android bitmap. Subclasses supply the bitmap
 * through createBitmap, callers track a loaded flag and a size, and release frees both the GL
 * texture name and the bitmap.
 */
package com.sydalia.ui.openGl;

import android.graphics.Bitmap;
import android.opengl.GLES20;

public abstract class BaseTexture {
	protected abstract Bitmap createBitmap(MainGlView view);

	Bitmap bitmap;
	int textureId;
	int width;
	int height;
	int loaded;
	public int textureUnit = -1;
	/**
	 * Loading progress in percent.
	 */
	public int loadProgress;
	int offset = 0;

	public final void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public final void markLoaded() {
		loaded = 1;
	}

	public final boolean isLoaded() {
		return loaded == 1;
	}

	static final int[] textureNameBuffer = new int[1];

	public final void release() {
		// A textureId of 0 is treated as having no GL texture to delete.
		if (textureId != 0) {
			final int[] textureName = BaseTexture.textureNameBuffer;
			textureName[0] = textureId;
			GLES20.glDeleteTextures(1, textureName, 0);
		}

		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
	}

	public final int getWidth() {
		return width;
	}

	public final int getHeight() {
		return height;
	}
}
