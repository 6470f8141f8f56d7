/*
 * Draws a circular download indicator whose look depends on an integer state. State 0 shows a grey
 * ring with a downward arrow that can fade, 1 a progress arc over a track, 2 a filled disc with a
 * tick, and 3 the progress arc with a cross. onMeasure sizes the rectangles and sign points;
 * startAnimation fades the arrow and then hands off to startProgress. startProgress advances the
 * arc on a background thread, and onDetachedFromWindow stops it through the shared running and
 * cancelled flags.
 */
package com.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.animation.core.BaseAnimator;
import com.animation.core.FloatAnimator;

import n2018.util.Logger;
import n2018.util.ScreenInfo;

public class BLDownload extends View {

	private Context context;

	private int grayColor = 0xff888888;
	private int progressColor = 0xff00ff00;
	private int trackColor = 0xff888888;
	private int signColor = 0xffffffff;
	private int innerColor = 0xffffffff;

	private Point center;
	/**
	 * The smaller centre coordinate after onMeasure, and the base for the stroke width and every
	 * sign point.
	 */
	private float radius;
	/**
	 * Sign opacity, starting at 1; the fade in startAnimation sets it and updateSignAlpha turns it
	 * into paint alpha.
	 */
	private float alphaValue;
	private RectF outerRect;
	private RectF progressRect;
	private RectF innerRect;
	
	/**
	 * Degrees of the progress arc, drawn from 90°, the bottom of the circle.
	 */
	private float sweepAngle = 0f;
	private float strokeWidth = 4f;
	private Paint strokePaint;
	private Paint signPaint;
	/**
	 * Segments for canvas.drawLines, four floats (x0, y0, x1, y1) per segment: two for the tick,
	 * three for the arrow and two for the cross.
	 */
	float[] tickPoints;
	float[] pausePoints;
	float[] arrowPoints;
	/**
	 * Chooses the onDraw branch, and values other than 0 to 3 draw nothing; the progress thread
	 * writes it and onDraw reads it.
	 */
	private int state;
	
	public BLDownload(Context context) {
		super(context);
		this.initPaints(context);
	}

	public BLDownload(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initPaints(context);
	}

	public BLDownload(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.initPaints(context);
	}


	private void initPaints(Context context) {

		this.context = context;

		this.center = new Point();
		this.outerRect = new RectF();
		this.progressRect = new RectF();
		this.innerRect = new RectF();
		
		this.sweepAngle = 160f;

		this.tickPoints = new float[8];
		this.pausePoints = new float[12];
		this.arrowPoints = new float[8];
		
		this.state = 0;
		this.alphaValue = 1.0f;
		
		this.strokePaint = new Paint();
		strokePaint.setAntiAlias(true);
		strokePaint.setDither(true);
		strokePaint.setStrokeJoin(Paint.Join.ROUND);
		strokePaint.setStrokeCap(Paint.Cap.ROUND);
		strokePaint.setStyle(Paint.Style.STROKE);
		
		this.signPaint = new Paint();
		signPaint.setAntiAlias(true);
		signPaint.setDither(true);
		signPaint.setStrokeJoin(Paint.Join.ROUND);
		signPaint.setStrokeCap(Paint.Cap.ROUND);
		signPaint.setStyle(Paint.Style.STROKE);
		
		
		this.updateStrokeWidth();
	}
	
	private void updateStrokeWidth() {
		strokePaint.setStrokeWidth(strokeWidth);
		signPaint.setStrokeWidth(strokeWidth);
	}

	private void setPaintColor(int color) {
		this.strokePaint.setColor(color);
	}
	
	private void setSignPaintColor(int color) {
		this.signPaint.setColor(color);
	}
	
	private void updateSignAlpha() {
		// Rounds to nearest and caps at 255, so alphaValue 0.5 gives 127.5 + 0.5 = 128.
		int al = (int)(this.alphaValue * 255f + 0.5f);
		al = al > 255 ? 255 : al;
		this.signPaint.setAlpha(al);
	}

	/**
	 * Lays everything out from the measured size. For example, 200 by 160 pixels at density 2
	 * gives centre (100, 80), radius 80 and stroke 80 / 2 / 10 = 4. With rp = 20 the outer rect is
	 * (40, 20, 160, 140), the progress rect is inset 4 more and the inner rect 8 more.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		ScreenInfo si = ScreenInfo.get(this.context);
		if(this.isInEditMode()) {
			this.center.x = (int)(50f * si.density);
			this.center.y = (int)(40f * si.density);
		} else {
			this.center.x = this.getMeasuredWidth() / 2;
			this.center.y = this.getMeasuredHeight() / 2;
		}

		// Uses the center from the measured size, so the rects and points match this measure.
		this.radius = Math.min(this.center.x, this.center.y);
		
		//调整线宽
		this.strokeWidth = this.radius / si.density / 10f;
		this.updateStrokeWidth();

		//圆圈区域
		float rp = this.center.y / 4f;
		this.outerRect.set(
				this.center.x - this.radius + rp,
				this.center.y - this.radius + rp,
				this.center.x + this.radius - rp, 
				this.center.y + this.radius - rp);
		
		float sw = this.strokePaint.getStrokeWidth();
		this.progressRect.set(
				this.center.x - this.radius + sw + rp,
				this.center.y - this.radius + sw + rp,
				this.center.x + this.radius - sw - rp, 
				this.center.y + this.radius - sw - rp);
		
		sw = this.strokePaint.getStrokeWidth() * 2;
		this.innerRect.set(
				this.center.x - this.radius + sw + rp,
				this.center.y - this.radius + sw + rp,
				this.center.x + this.radius - sw - rp, 
				this.center.y + this.radius - sw - rp);

		//标志符
		//-v
		float rd = this.radius;
		// Tick of two joined segments; with radius 80 and centre (100, 80), rd3 = 48 gives (68,
		// 80) to (94.7, 100) to (132, 53.3).
		float rd3 = Math.min(this.center.x, this.center.y) / 5f * 3f;
		sw = rd3;
		this.tickPoints[0] = this.center.x - rd + sw;
		this.tickPoints[1] = this.center.y;

		this.tickPoints[2] = this.center.x - rd * 2f / 3f + sw;
		this.tickPoints[3] = this.center.y + rd / 4f;

		this.tickPoints[4] = this.center.x - rd * 2f / 3f + sw;
		this.tickPoints[5] = this.center.y + rd / 4f;

		this.tickPoints[6] = this.center.x + rd - sw;
		this.tickPoints[7] = this.center.y - rd / 3f;

		
		// Downward arrow: two head strokes meet at (cx, cy + cy/3) and a shaft rises to cy * 2/3.
		// In the example the heads run from (80, 88) and (120, 88) to (100, 106.7), and the shaft
		// to (100, 53.3).
		rd = this.radius / 4f;
		rd3 = this.radius / 10f;
		this.pausePoints[0] = (this.center.x) - rd;
		this.pausePoints[1] = (this.center.y) + rd3;

		this.pausePoints[2] = (this.center.x);
		this.pausePoints[3] = (this.center.y) + (this.center.y / 3f);

		this.pausePoints[4] = (this.center.x);
		this.pausePoints[5] = (this.center.y) + (this.center.y / 3f);

		this.pausePoints[6] = rd + (this.center.x);
		this.pausePoints[7] = rd3 + (this.center.y);
		
		this.pausePoints[8] = (this.center.x);
		this.pausePoints[9] = (this.center.y) + (this.center.y / 3f);

		this.pausePoints[10] = (this.center.x);
		this.pausePoints[11] = (this.center.y) / 3f * 2f;
		
		
		// Cross: the two diagonals of a square with half-side radius/4 around the centre.
		rd = this.radius / 4f;
		this.arrowPoints[0] = (this.center.x) - rd;
		this.arrowPoints[1] = (this.center.y) - rd;

		this.arrowPoints[2] = (this.center.x) + rd;
		this.arrowPoints[3] = (this.center.y) + rd;
		
		this.arrowPoints[4] = (this.center.x) - rd;
		this.arrowPoints[5] = (this.center.y) + rd;

		this.arrowPoints[6] = (this.center.x) + rd;
		this.arrowPoints[7] = (this.center.y) - rd;
		
	}
	
	/**
	 * Updates only the centre and radius; the rects and sign points keep the values onMeasure set.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		this.center.x = w / 2;
		this.center.y = h / 2;

		// Uses the current stroke width; onMeasure recomputes the radius and stroke width from the
		// measured size.
		this.radius =  Math.min(w, h) / 2 - this.strokePaint.getStrokeWidth();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		switch (this.state) {
		// Draws the filled track disc, then an arc of sweepAngle from the bottom, then the inner
		// disc.
		case 1:
		{
			//back
			strokePaint.setStyle(Paint.Style.FILL);
			this.setPaintColor(trackColor);
			canvas.drawArc(this.outerRect , 0f , 360f, false, this.strokePaint);
			
			//progress
			strokePaint.setStyle(Paint.Style.STROKE);
			this.setPaintColor(progressColor);

			canvas.drawArc(this.progressRect , 90f , this.sweepAngle, false, this.strokePaint);

			//inner
			strokePaint.setStyle(Paint.Style.FILL);
			this.setPaintColor(innerColor);
			canvas.drawArc(this.innerRect , 0f , 360f, false, this.strokePaint);
		}
			break;
		case 0:
		{
			strokePaint.setStyle(Paint.Style.FILL);
			this.setPaintColor(grayColor);
			canvas.drawArc(this.outerRect , 0f , 360f, false, this.strokePaint);

			//inner
			this.setPaintColor(innerColor);
			canvas.drawArc(this.innerRect , 0f , 360f, false, this.strokePaint);

			this.setSignPaintColor(trackColor);
			this.updateSignAlpha();
			canvas.drawLines(this.pausePoints, this.signPaint);

		}
			break;
		case 2:
		{
			strokePaint.setStyle(Paint.Style.FILL);
			this.setPaintColor(trackColor);
			canvas.drawArc(this.outerRect , 0f , 360f, false, this.strokePaint);
			
			strokePaint.setStyle(Paint.Style.STROKE);
			this.setPaintColor(progressColor);
			// Doubled for the finished ring; this width stays on strokePaint until
			// updateStrokeWidth runs again in onMeasure.
			strokePaint.setStrokeWidth(this.strokeWidth + this.strokeWidth);
			canvas.drawArc(this.progressRect , 0f , 360f, false, this.strokePaint);
			
			strokePaint.setStyle(Paint.Style.FILL);
			this.setPaintColor(progressColor);
			canvas.drawArc(this.outerRect , 0f , 360f, true, this.strokePaint);

			
			this.setPaintColor(signColor);
			// drawLines strokes segments whatever the paint's style, so the tick uses the doubled
			// width.
			canvas.drawLines(this.tickPoints, this.strokePaint);
			
		}
			break;
		case 3:
		{
			//back
			strokePaint.setStyle(Paint.Style.FILL);
			this.setPaintColor(trackColor);
			canvas.drawArc(this.outerRect , 0f , 360f, false, this.strokePaint);
			
			//progress
			strokePaint.setStyle(Paint.Style.STROKE);
			this.setPaintColor(progressColor);

			canvas.drawArc(this.progressRect , 90f , this.sweepAngle, false, this.strokePaint);

			//inner
			strokePaint.setStyle(Paint.Style.FILL);
			this.setPaintColor(innerColor);
			canvas.drawArc(this.innerRect , 0f , 360f, false, this.strokePaint);
			
			this.setSignPaintColor(trackColor);
			this.updateSignAlpha();
			canvas.drawLines(this.arrowPoints, this.signPaint);

		}
			break;
		}
	}
	
	//开启动画
	public final void startAnimation() {
		// Resets to the arrow state, then fades it: each update stores the animated value as
		// alphaValue and requests a redraw, and the end listener starts the progress loop.
		this.state = 0;
		final FloatAnimator ani = FloatAnimator.of(1f, 0f);
		ani.init();
		ani.setInterpolator(new DecelerateInterpolator());
		ani.addUpdateListener(new FloatAnimator.UpdateListener() {
			@Override
			public final void onUpdate(FloatAnimator animation) {
				float f = (Float) animation.getAnimatedValue();
				BLDownload.this.alphaValue = f;
				BLDownload.this.postInvalidate();
			}
		});

		ani.addEndListener(new BaseAnimator.EndListener() {
			@Override
			public final void onEnd() {
				Logger.log("动画结束");
				BLDownload.this.startProgress();
			}
		});


		ani.start();
	}
	
	public final void setSweepAngle(long passed) {
		// Maps passed to degrees as a share of 87238128, so 43619064 gives 180.
		this.sweepAngle = ((float) passed / 87238128f) * 360f;
		this.postInvalidate();
	}

	/**
	 * Shared with the progress thread: running stays true until the total is reached, and
	 * cancelled is set on detach.
	 */
	boolean running;
	boolean cancelled;

	public final void startProgress() {

		this.cancelled = false;
		this.running = true;

		new Thread(new Runnable() {
			@Override
			public void run() {

				// Advances passed by 2972 per step, calling setSweepAngle each time. That makes
				// 29354 calls, the last at 87237116 (about 359.996°), before passed reaches
				// 87240088 and the loop ends.
				BLDownload.this.state = 1;

				long total = 87238128L;
				long passed = 0;
				long stepTime = 2972;

				while (running && !cancelled) {
					setSweepAngle(passed);
					passed += stepTime;
					// Once cancelled, running is no longer recomputed and the loop ends.
					if (!cancelled) {
						running = passed < total;
					}
				}

				// Set once the loop ends for any reason, cancellation included.
				BLDownload.this.state = 2;
			}
		}).start();
	}

	/**
	 * Ends the progress loop at its next check, after which the thread still sets state 2.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		this.cancelled = true;
		this.running = false;
	}



}
