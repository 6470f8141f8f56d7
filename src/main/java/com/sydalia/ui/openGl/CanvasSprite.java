/*
 * Paints a subclass's content into a Bitmap through a Canvas, uploads it as a GLES20 texture and
 * draws it on a TexturedQuad. setSize records the new size and flags it. The next drawAt or
 * drawScaled then runs prepareTexture, which makes the texture on first use, replaces the bitmap
 * and quad when the size changes, and calls renderContent and uploads again only while the sprite
 * is dirty. markDirty asks for a repaint on the next draw. The draw methods issue GL calls and so
 * need a current GL context, while setSize and markDirty only set fields.
 */
package com.sydalia.ui.openGl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.cooliris.media.bi;
import com.sydalia.ui.UiUtils;

public abstract class CanvasSprite {
	private final Canvas canvas = new Canvas();
	private final Bitmap.Config config;
	private int width;
	private int height;
	private int textureWidth;
	private int textureHeight;
	private int textureId;
	private Bitmap bitmap = null;
	private float scaleX;
	private float scaleY;
	/**
	 * Built by prepareTexture together with the bitmap, so it stays null until a non-empty size is
	 * prepared; the draw methods use it only after prepareTexture returns true.
	 */
	TexturedQuad quad = null;
	protected float scale;
	private boolean dirty = false;
	private boolean sizeChanged = false;

	public CanvasSprite(Bitmap.Config config) {
		this.config = config;
	}

	public final void markDirty() {
		dirty = true;
	}

	public final int getWidth() {
		return width;
	}

	public final int getHeight() {
		return height;
	}

	public final void setSize(int width, int height) {
		this.width = width;
		this.height = height;
		sizeChanged = true;
		// -1 marks the texture size as unknown, so prepareTexture compares the new texture size
		// against no previous one.
		textureWidth = -1;
		textureHeight = -1;
		onSizeChanged();
	}

	private boolean prepareTexture(MainGlView view) {
		int width = this.width;
		int height = this.height;
		int textureId = this.textureId;
		int textureWidth = this.textureWidth;
		int textureHeight = this.textureHeight;
		final Canvas canvas = this.canvas;
		Bitmap bitmap = this.bitmap;

		// Runs on the first draw and after setSize; dirty is forced so the new bitmap is painted
		// before it is uploaded.
		if (sizeChanged || this.textureId == 0) {
			dirty = true;
			final int newTxWidth = bi.b(width);
			final int newTxHeight = bi.b(height);

			if (textureWidth != newTxWidth || textureHeight != newTxHeight || this.textureId == 0) {
				// Wrap and filter parameters are set only when the texture name is generated;
				// later size changes keep that name and only replace its image.
				if (textureId == 0) {
					int[] textures = new int[1];
					
					GLES20.glGenTextures(1, textures, 0);
					textureId = textures[0];
					sizeChanged = false;
					this.textureId = textureId;
					GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
					GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
					GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
					GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
					GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
				}

				this.textureWidth = newTxWidth;
				this.textureHeight = newTxHeight;
				// Fraction of the texture the content covers: a width of 100 in a texture 128 wide
				// gives 0.78125.
				scaleX = (float) width / newTxWidth;
				scaleY = (float) height / newTxHeight;

				// The old bitmap is recycled before the new one is made, so its pixel memory is
				// freed now rather than at garbage collection.
				if (bitmap != null) {
					bitmap.recycle();
					bitmap = null;
					this.bitmap = null;
				}

				// With a zero width or height no bitmap is created. The sprite is then not
				// drawn until a later size creates one.
				if (newTxWidth > 0 && newTxHeight > 0) {
					bitmap = Bitmap.createBitmap(newTxWidth, newTxHeight, config);
					canvas.setBitmap(bitmap);
					this.bitmap = bitmap;
					float screenWidth = view.getWidth();
					float screenHeight = view.getHeight();
					
					// The quad gets the view centre, the scale field and bi.b of the sprite size.
					quad = new TexturedQuad(screenWidth / 2, screenHeight / 2, scale, bi.b(this.width), bi.b(this.height), screenWidth, screenHeight, false);
				}
			}
		}

		boolean result = false;

		// Binding comes first so texImage2D replaces this sprite's image; a clean sprite skips
		// renderContent and the upload and reuses the last image.
		if (textureId != 0 && bitmap != null) {
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);

			if (dirty) {
				dirty = false;
				renderContent(canvas, bitmap, height);
				GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
			}

			result = true;
		}

		return result;
	}

	/**
	 * Translates by the root layer's scroll offset, then by the point's offset from the view
	 * centre, converted with UiUtils.scaleFromHalfSize and multiplied by (5 - scale); push and pop
	 * keep both translations off later draws.
	 */
	public final void drawAt(MainGlView view , int x1 , int y1) {
		
		if (prepareTexture(view)) {
			
			 GlMatrix.push();
             GlMatrix.translate(0 , view.getRootLayer().getScrollOffset() , 0); 
             GlMatrix.translate(UiUtils.scaleFromHalfSize(x1 - view.getWidth() / 2 , view.getWidth()) * (5-scale) * UiUtils.touchOffsetX , -UiUtils.scaleFromHalfSize(y1 - view.getHeight() / 2 , view.getHeight()) * (5-scale)  , 0);
             quad.draw();
             GlMatrix.pop();
             
             
		}

	}
	/**
	 * The scale parameter shadows the field of the same name used by drawAt.
	 */
	public final void drawScaled(MainGlView view, float x, float y, float scale) {
		
		if (prepareTexture(view)) {
			float w = width;
			float h = height;
			// Shifts the position so the scaled sprite stays anchored at its horizontal centre and
			// at 65% of its height: with w = h = 100, scale 2 and x = y = 0, x becomes 50 - 100 =
			// -50 and y becomes 65 - 130 = -65.
			if(scale!=1){
				
				 x = 0.5f * w  + x - w * scale * 0.5f;
	             y = 0.65f * h + y - 0.65f * (h * scale);
			}
			 GlMatrix.push();
             GlMatrix.translate(0 , view.getRootLayer().getScrollOffset() , 0); 
             GlMatrix.scale(scale , scale);
             // The offsets are divided by scale because this translation comes after
             // GlMatrix.scale, which would otherwise multiply them.
             GlMatrix.translate(UiUtils.scaleFromHalfSize(x
                       - view.getWidth() / 2 , view.getWidth()) * UiUtils.touchOffsetY/scale , UiUtils.scaleFromHalfSize(y
                       - view.getHeight() / 2 , view.getHeight()) * LayoutMetrics.scaleY/scale , 0);
            
             quad.draw();
             GlMatrix.pop();
		}
	}

	protected abstract void renderContent(Canvas canvas, Bitmap bitmap, int height);

	protected abstract void onSizeChanged();
}
