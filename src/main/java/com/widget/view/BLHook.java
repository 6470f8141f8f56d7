/*
 * Strokes a two-segment tick inside a centred box of 80% of the view, with its ends pulled in by
 * the stroke width. The stroke scales with the view size. The color comes from the Hook styleable
 * only in the two-argument constructor and is 0 in the others until setColor.
 */
package com.widget.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

import com.sydalia.cn.nubia.m3z.R;

public class BLHook extends View {

	Paint paint;
	private float strokeWidth = 5.0f;
	private int color;
	private int width;
	private int height;
	
	public BLHook(Context context) {
		super(context);
		this.init();
	}

	public BLHook(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Must be read before init, which copies color into the new paint.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Hook);
		color = a.getColor(0, 0xfff78f1e);
		a.recycle();
		this.init();
	}

	public BLHook(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.init();
	}

	/**
	 * Stores the value and sets it on the paint, so the next draw uses it.
	 */
	public void setColor(int c) {
		this.color = c;
		this.paint.setColor(c);
	}

	/**
	 * Keeps the stroke at a twentieth of the smaller side, at least 1: 60 by 40 gives 2 and 10 by
	 * 10 gives 1.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		this.height = h;
		this.width = w;
		
		float val = Math.min(this.height, this.width) / 20f;
		this.strokeWidth = val < 1f ? 1f : val;
		this.paint.setStrokeWidth(this.strokeWidth);
	}

	private void init() {

		this.getContext();
		this.paint = new Paint();

		this.paint.setAntiAlias(true);
		this.paint.setDither(true);
		this.paint.setStyle(Paint.Style.STROKE);
		this.paint.setStrokeWidth(this.strokeWidth);
		this.paint.setColor(this.color);

	}

	/**
	 * With a 100 by 100 view and stroke 5, the 10-pixel margin puts the three points at (15,
	 * 57.5), (29.2, 85) and (85, 15).
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		Size s = new Size(this.width, this.height, strokeWidth);

		Path p = new Path();

		float x, y;
		x = (s.width - (s.width * 0.8f)) / 2f + s.strokeWidth;
		y = (s.height * 0.8f) + (s.height - (s.height * 0.8f)) / 2f - 0.40625f * (s.height * 0.8f);
		PointF pt = new PointF(x, y);
		p.moveTo(pt.x, pt.y);
		x = (s.width * 0.8f) * 0.23958333f + (s.width - (s.width * 0.8f)) / 2f;
		y = (s.height * 0.8f) + (s.height - (s.height * 0.8f)) / 2f - s.strokeWidth;
		pt = new PointF(x, y);
		p.lineTo(pt.x, pt.y);
		x = (s.width * 0.8f) * 1f + (s.width - (s.width * 0.8f)) / 2f - s.strokeWidth;
		y = (s.height * 0.8f) * 0f + (s.height - (s.height * 0.8f)) / 2f + s.strokeWidth;
		pt = new PointF(x, y);
		p.lineTo(pt.x, pt.y);

		canvas.drawPath(p, this.paint);

	}

	/**
	 * A float copy of the size and stroke width for the point arithmetic.
	 */
	final class Size {
		float width;
		float height;
		float strokeWidth;

		public Size(int w, int h, float strokeWidth) {
			this.width = w;
			this.height = h;
			this.strokeWidth = strokeWidth;
		}
	}

}
