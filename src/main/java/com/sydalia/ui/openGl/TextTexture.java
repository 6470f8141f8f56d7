package com.sydalia.ui.openGl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;

import com.cooliris.media.bi;

public final class TextTexture extends BaseTexture {
	/** Font and layout settings used when rendering a TextTexture. */
	public static final class TextStyle {
		/** The default style. */
		public static final TextStyle defaultStyle = new TextStyle();

		/** Style that shrinks the text until it fits the texture width. */
		public static final TextStyle boldStyle = new TextStyle((byte) 0);

		/** The size of the text in pixels. */
		public float textSize = 20.0f;

		/** Red color component of the text. */
		public float red = 1.0f;

		/** Green color component of the text. */
		public float green = 1.0f;

		/** Blue color component of the text. */
		public float blue = 1.0f;

		/** Alpha component of the text. */
		public float alpha = 1.0f;

		/**
		 * Shadow radius to be applied to the text. The text will have a shadow
		 * that makes it easier to read especially on bright backgrounds.
		 */
		public int shadowRadius = (int) MainGlView.density * 4;

		/** Whether the text is underlined. */
		public boolean underline = false;

		/** Whether the text is bold. */
		public boolean bold = false;

		/** Whether the text is italic. */
		public boolean italic = false;

		/**
		 * Whether the text has a horizontal line going through it like
		 * strike-through.
		 */
		public boolean strikeThrough = false;

		/** Mininum width for the texture; can be overridden. */
		public int minWidth = 256;

		/** Minimum height for the texture; can be overridden. */
		public int minHeight = 32;

		/** The horizontal alignment: 1 left, 2 right, 0 center. */
		public int alignment = 1;

		/** The vertical alignment: 3 top, 4 bottom, anything else centered. */
		public int verticalAlign = 5;

		/**
		 * Sizing mode for the text: 1 shrinks the text to fit, 2 sizes from the
		 * text bounds, 3 sizes the texture to the text.
		 */
		public int sizingMode = 2;

		/** Mode to be used when wrapping text; 2 fades out the overflow. */
		public int wrapMode = 2;

		public TextStyle() {
		}

		private TextStyle(byte marker) {
			sizingMode = 1;
		}
	}

	/** Holds the measured dimensions of the rendered text. */
	public float textWidth;
	public float textHeight;
	public float scale;
	public float scaleY;
	private Paint paint;
	private TextStyle style;
	private String text;
	private int bottomOffset;

	float alphaLimit = 65535.0f;
	private TextTexture(String text, TextStyle style, int width, int height) {
		this.text = text;
		this.style = style;
		this.width = width;
		this.height = height;
	}

	public final String getText() {
		return text;
	}

	/**
	 * Width in pixels the text needs in this style, including a fixed margin of 10 density-scaled
	 * pixels; only the bold flag and text size of the style are used.
	 */
	public final static int measure(final String string, final TextStyle style) {
		return measureText(style.textSize, style.bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT, string);
	}

	private final static Paint measurePaint = new Paint();

	private static int measureText(final float textSize, final Typeface typeface, final String text) {
		// The shared Paint is reconfigured on every call, so the lock keeps concurrent callers
		// from measuring with each other's size or typeface.
		synchronized (measurePaint) {
			measurePaint.setAntiAlias(true);
			measurePaint.setTypeface(typeface);
			measurePaint.setTextSize(textSize);
			int length = (int) (10.0f * MainGlView.density);
			length += (int) Math.ceil(measurePaint.measureText(text));
			return length;
		}
	}

	public final void setScale(float scale) {
		this.scale = scale;
	}

	/**
	 * Constructs a TextTexture object from the text supplied.
	 *
	 * @param text
	 *            The text to render.
	 * @param style
	 *            The style that holds the font preferences for the text.
	 */
	public TextTexture(String text, TextStyle style) {
		this(text, style, style.minWidth, style.minHeight);
	}

	/**
	 * Creates a bitmap from the text held by this object.
	 *
	 * @param canvas
	 *            The view the texture is created for.
	 * @return Bitmap object which will be used to generate the texture.
	 */
	@Override
	protected final Bitmap createBitmap(final MainGlView canvas) {
		// Returns null when there is no text or when the computed size is not positive, so callers
		// must handle a missing bitmap.
		Bitmap bitmap = null;
		if (text == null) {
			return null;
		}

		Paint p;
		// The Paint is built once and reused, so changing the style after the first call has no
		// effect on later bitmaps.
		if (paint != null) {
			p = paint;
		} else {
			p = paint = new Paint();
			p.setAntiAlias(true);
			TextStyle objStyle = style;
			// Color components are expected in 0..1; each is scaled to 0..255, e.g. alpha 0.5
			// becomes 127.
			p.setColor(Color.argb((int) (objStyle.alpha * 255.0f), (int) (objStyle.red * 255.0f),
					(int) (objStyle.green * 255.0f), (int) (objStyle.blue * 255.0f)));
			p.setShadowLayer(objStyle.shadowRadius, 0, 0, 0xFF000000);
			p.setUnderlineText(objStyle.underline);
			p.setTypeface(objStyle.bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
			p.setStrikeThruText(objStyle.strikeThrough);

			if (objStyle.alignment == 1) {
				p.setTextAlign(Paint.Align.LEFT);
			} else if (objStyle.alignment == 2) {
				p.setTextAlign(Paint.Align.RIGHT);
			} else {
				p.setTextAlign(Paint.Align.CENTER);
			}

			if (objStyle.italic) {
				// A negative skew slants glyph tops to the right to imitate italics.
				p.setTextSkewX(-0.25f);
			}
			String s = text;
			p.setTextSize(objStyle.textSize);

			float size;
			// Shrink the text until it fits the texture width.
			if (objStyle.sizingMode == 1) {
				// Shrinks by one pixel per pass while the text is at least 20 pixels wider than
				// the texture, stopping once the size reaches 6 or below.
				do {
					size = p.getTextSize();
					if (p.measureText(s) < width + 20) {
						break;
					}
					p.setTextSize(size - 1);
				} while (size > 6);
			}

		}

		final String text = this.text;
		final TextStyle objStyle = style;

		// Mode 3 sizes the bitmap from the measured text plus the shadow padding on each side.
		if (style.sizingMode == 3) {
			Bitmap.Config config16 = Bitmap.Config.ARGB_4444;
			final Paint.FontMetricsInt fm = p.getFontMetricsInt();
			int shadowRadius = objStyle.shadowRadius;
			// The shadow radius plus one pixel is used as padding so the blurred shadow is not
			// clipped at the edges.
			final int shadowRadiusEqualHeight = shadowRadius + 1;
			final int yTop = fm.ascent - shadowRadiusEqualHeight;
			final int yBottom = fm.descent + shadowRadiusEqualHeight;
			int w = width;
			int h = height;
			final Rect textBounds = new Rect();
			final String s = this.text;
			p.getTextBounds(s, 0, s.length(), textBounds);
			final int textWidth = textBounds.width();
			w = textWidth + (2 * shadowRadiusEqualHeight);
			this.textWidth = w;
			// Height spans ascent to descent with padding on both ends plus one more padding, e.g.
			// ascent -19, descent 5, padding 5 gives 5 + 5 - (-19 - 5) + 5 = 39.
			h = yBottom - yTop + (shadowRadiusEqualHeight);
			this.textHeight = h;
			int textureWidth = w;
			int textureHeight = h;
			// Empty text gives zero width and no bitmap.
			if (textureWidth <= 0 || h <= 0) {
				return null;
			}

			w = bi.b(w);
			h = bi.b(h);
			bitmap = Bitmap.createBitmap(w, h, config16);
			this.width = w;
			this.height = h;
			// scaleY relates the enlarged bitmap height to the text height, so the quad can show
			// only the text part of the texture.
			this.scaleY = this.scale * this.height / this.textHeight;
			if (this.width > 1024) {
				this.textWidth = this.textWidth * 1024 / this.width;
			}
			final Canvas canvas2 = new Canvas(bitmap);
			float x = 0;
			if (objStyle.alignment == 1) {
				x = shadowRadiusEqualHeight;
			} else if (objStyle.alignment == 2) {
				x = textureWidth - shadowRadiusEqualHeight;
			} else if (objStyle.alignment == 0) {
				// Centers on the text width, then shifts by half of the extra width added by bi.b.
				x = textureWidth / 2 + (w - textureWidth) / 2;
			}

			float y = 0;
			if (objStyle.verticalAlign == 3) {
				y = shadowRadiusEqualHeight + -fm.top;
			} else if (objStyle.verticalAlign == 4) {
				y = textureHeight - yBottom;
			} else {
				// Centers the ascent-to-descent span inside the final bitmap height.
				y = (h - (yBottom + yTop)) / 2;
			}

			canvas2.drawText(s, x, y, p);
		} else {
			Bitmap.Config config16 = Bitmap.Config.ARGB_4444;
			final Paint.FontMetricsInt fm = p.getFontMetricsInt();
			final int yTop = fm.ascent - (objStyle.shadowRadius + 1);
			final int yBottom = fm.descent + (objStyle.shadowRadius + 1);
			int w = width;
			int h = height;
			final Rect textBounds = new Rect();
			final String s = text;
			p.getTextBounds(s, 0, s.length(), textBounds);
			// Only mode 2 derives the size from the text; other modes keep the texture size, which
			// only decides whether anything is drawn.
			if (objStyle.sizingMode == 2) {
				final int textWidth = textBounds.width();
				w = textWidth + (2 * (objStyle.shadowRadius + 1));
				h = yBottom - yTop + (objStyle.shadowRadius + 1);
			}

			if (w > 0 && h > 0) {
				final int textWidth = w;
				final int textHeight = h;
				// The bitmap size comes from the size computed above, run through bi.b.
				w = bi.b(textWidth);
				h = bi.b(textHeight);
				bitmap = Bitmap.createBitmap(w, h, config16);
				this.width = w;
				this.height = h;
				final Canvas canvas2 = new Canvas(bitmap);

				float x = 0;
				if (style.alignment == 1) {
					x = objStyle.shadowRadius + 1;
				} else if (style.alignment == 2) {
					x = textWidth - (objStyle.shadowRadius + 1);
				} else {
					x = textWidth / 2;
				}

				x += (w - textWidth) / 2;
				float y = 0;
				if (style.verticalAlign == 3) {
					y = -fm.top + (objStyle.shadowRadius + 1);
				} else if (style.verticalAlign == 4) {
					y = textHeight - yBottom;
				} else {
					y = (textHeight - (yBottom + yTop)) / 2;
				}

				// Compensates for the bitmap being taller than the text bounds.
				y += (h - textHeight) / 2;
				canvas2.drawText(s, x, y, p);
				if (textBounds.width() > textWidth) {
					if (objStyle.wrapMode == 2) {
						// Fade out the last 30 pixels of the overflowing text.
						final int left = textWidth - 30;
						final int right = textWidth;
						final Shader shader = new LinearGradient(left, 0, right, 0, 0xFFFFFFFF, 0x00FFFFFF, Shader.TileMode.CLAMP);
						final Paint shaderPaint = new Paint();
						shaderPaint.setShader(shader);
						shaderPaint.setDither(true);
						shaderPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
						canvas2.drawRect(left, 0, right, textHeight, shaderPaint);
					}
				}

				// Remembers how far the text reaches below the baseline, including shadow padding.
				bottomOffset = fm.bottom + (objStyle.shadowRadius + 1);
			}
		}

		return bitmap;
	}
}
