/*
 * Custom round gauge view that draws a ring, a centered title, subtitle and tap hint, and then
 * either a static lower arc or, while animating, a moving sine-wave band at the height set by
 * waterLevel. initPaints builds the paints and the repaint Handler from dp sizes times the width
 * scale. onSizeChanged derives radius and angles from the final size, and onDraw reads them every
 * frame. While animating is true, the Handler drives the animation by invalidating and reposting
 * itself every 60 ms, and each animated draw advances phase. A press inside the circle highlights
 * it and, on release, opens the host activity's mobile settings.
 */
package zallaVel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.UiUtils;

public class WaterWaveView extends View {
	private int ringWidth = 15;
	private int borderWidth = 2;
	private int lineWidth = 1;

	private Paint ringPaint;
	private Paint borderPaint;
	private Paint fillPaint;
	private Paint linePaint;
	private Paint textPaint;
	private Paint subTextPaint;
	private Paint hintPaint;
	private Paint arcPaint;

	private boolean pressed = false;

	private int textColor = Color.WHITE;
	private int ringColor = Color.WHITE;
	private int arcColor = Color.WHITE;

	private Handler handler;
	/**
	 * Frame counter that shifts the wave; it is advanced only by animated onDraw calls and is
	 * saved across state restore.
	 */
	private long phase = 0;
	private boolean animating = false;
	private Path wavePath;

	/**
	 * Fraction of the view width the wave moves per frame. 1/0.033 is about 30 frames, roughly 1.8
	 * s at the 60 ms repost delay, for one full period.
	 */
	private final float waveFrequency = 0.033f;
	private int radius;

	private int offset = 50;
	private float amplitude = 10;
	private float waterLevel = 0.5f;//size 0~1
	private String titleText = "";
	private String subtitleText = "";
	private float arcStartAngle = 0;
	private int viewWidth;
	private int viewHeight;
	private int textOffset = 0;
	private final float textOffsetRatio = 0.07f;
	private float idleArcAngle = 0;
	private int idleOffset = 0;

	/**
	 * Read only inside initPaints, which runs in the constructors while this is still 1.0;
	 * assigning it later doesn't resize paints already built.
	 */
	public float scale = 1.0f;

	public WaterWaveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initPaints();
	}

	public WaterWaveView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		initPaints();
	}
	private Context context;
	@SuppressLint("NewApi")
	private void initPaints() {
		// The ring stroke is 10 dp, the border is 2/15 of that, and the wave amplitude is 8 dp,
		// each multiplied by the width scale and scale; the int casts truncate.
		ringWidth = (int) (UiUtils.dpToPx(getContext(),10f)
				* MetroMainAct.getWidthScale(getContext()) * scale);
		borderWidth = (int) (UiUtils.dpToPx(getContext(),10f)
				* MetroMainAct.getWidthScale(getContext()) * 2 / 15 * scale);
		
		amplitude = scale * UiUtils.dpToPx(getContext(),8f)
				* MetroMainAct.getWidthScale(getContext());
		
		ringPaint = new Paint();
		ringPaint.setColor(ringColor);
		ringPaint.setAlpha(100);
		ringPaint.setStyle(Style.STROKE);
		ringPaint.setAntiAlias(true);
		ringPaint.setStrokeWidth(ringWidth);

		fillPaint = new Paint();
		fillPaint.setColor(ringColor);
		fillPaint.setAlpha(50);
		fillPaint.setStyle(Style.FILL);
		fillPaint.setAntiAlias(true);
		fillPaint.setStrokeWidth(ringWidth);

		borderPaint = new Paint();
		borderPaint.setColor(textColor);
		borderPaint.setStyle(Style.STROKE);
		borderPaint.setAntiAlias(true);
		borderPaint.setStrokeWidth(borderWidth);

		linePaint = new Paint();
		linePaint.setColor(textColor);
		linePaint.setStyle(Style.STROKE);
		linePaint.setAntiAlias(true);
		linePaint.setStrokeWidth(lineWidth);

		textPaint = new Paint();
		textPaint.setColor(textColor);
		textPaint.setStyle(Style.FILL);
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(scale
				* UiUtils.dpToPx(getContext(),24f)
				* MetroMainAct.getWidthScale(getContext()));

		subTextPaint = new Paint();
		subTextPaint.setColor(textColor);
		subTextPaint.setStyle(Style.FILL);
		subTextPaint.setAntiAlias(true);
		subTextPaint.setTextSize(scale
				* UiUtils.dpToPx(getContext(),21f)
				* MetroMainAct.getWidthScale(getContext()));

		hintPaint = new Paint();
		hintPaint.setColor(textColor);
		hintPaint.setStyle(Style.FILL);
		hintPaint.setAntiAlias(true);
		hintPaint.setTextSize(scale
				* UiUtils.dpToPx(getContext(),10f)
				* MetroMainAct.getWidthScale(getContext()));

		arcPaint = new Paint();
		arcPaint.setStrokeWidth(1);
		arcPaint.setColor(arcColor);
		arcPaint.setAlpha(100);

		wavePath = new Path();

		// Created with no Looper argument, so it binds to the constructing thread's Looper.
		// Message 0 repaints and reschedules itself only while animating stays true, so clearing
		// the flag ends the loop after one more frame.
		handler = new Handler() {
			public final void handleMessage(Message msg) {
				if (msg.what == 0) {
					invalidate();
					if (animating) {
						handler.sendEmptyMessageDelayed(0, 60);
					}
				}
			}
		};
	}

	/**
	 * Uses the smaller measured side for both dimensions, keeping the view square so a radius
	 * derived from width alone also fits the height.
	 */
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = measureSize(widthMeasureSpec, true);
		int height = measureSize(heightMeasureSpec, false);

		if (width < height) {
			setMeasuredDimension(width, width);
		} else {
			setMeasuredDimension(height, height);
		}
	}

	/**
	 * EXACTLY returns the given size. Otherwise the result starts from the suggested minimum plus
	 * padding, and under AT_MOST it is combined with the spec size (max for width, min for
	 * height).
	 */
	private int measureSize(int measureSpec, boolean isWidth) {
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		int padding = isWidth ? getPaddingLeft() + getPaddingRight()
				: getPaddingTop() + getPaddingBottom();
		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else {
			result = isWidth ? getSuggestedMinimumWidth()
					: getSuggestedMinimumHeight();
			result += padding;
			if (specMode == MeasureSpec.AT_MOST) {
				if (isWidth) {
					result = Math.max(result, specSize);
				} else {
					result = Math.min(result, specSize);
				}
			}
		}
		return result;
	}

	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		viewWidth = w;
		viewHeight = h;
		// The stroke is centered on the path, so pulling the radius in by half the ring width
		// keeps the ring inside the view. For example, w=300 and ringWidth=30 give radius 135,
		// with the stroke spanning 120 to 150 from the center.
		radius = viewWidth / 2 - ringWidth / 2;
		
		// Angle in degrees at which a chord one amplitude below center meets the inner edge. An
		// amplitude of 12 over an inner radius of 120 gives asin(0.1), about 5.74 degrees. If the
		// amplitude exceeds the inner radius, asin returns NaN.
		arcStartAngle = (float) (Math.asin(amplitude
				/ (radius - ringWidth / 2))
				* 180 / Math.PI);

		// A radius of 135 gives 9 px, which shifts all three text rows down together.
		textOffset = (int) (radius * textOffsetRatio);

		idleArcAngle = 4.0107045f;
		idleOffset = (int) (radius * (1 - Math.sqrt(0.9951f)));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		float width_float;
		
		final int width = getWidth();
		final int height = getHeight();
		final int radius = this.radius;

		// The pressed state adds a translucent fill inside the ring; both states then draw the
		// thin border on the ring's inner edge.
		if (pressed) {
			canvas.drawCircle(viewWidth / 2, viewHeight / 2, radius, ringPaint);
			canvas.drawCircle(viewWidth / 2, viewHeight / 2, radius - ringWidth
					/ 2, fillPaint);
		} else {
			canvas.drawCircle(viewWidth / 2, viewHeight / 2, radius, ringPaint);
		}
		canvas.drawCircle(viewWidth / 2, viewHeight / 2, radius - ringWidth
				/ 2, borderPaint);

		width_float = textPaint.measureText(titleText);
		// (viewWidth << 2) / 8 equals viewWidth/2, so subtracting half the measured text width
		// centers each string. Rows sit at 4/8, 3/8 and 6/8 of the height plus textOffset, which
		// puts the subtitle above the title.
		canvas.drawText(titleText, (viewWidth << 2) / 8 - width_float / 2,
				(viewHeight << 2) / 8 + textOffset, textPaint);
		width_float = subTextPaint.measureText(subtitleText);
		canvas.drawText(subtitleText, (viewWidth << 2) / 8 - width_float / 2,
				(viewHeight * 3) / 8 + textOffset, subTextPaint);

		// The hint string is looked up from resources on every draw.
		String hint = getContext().getResources().getString(
				R.string.flow_tapnotice);
		width_float = hintPaint.measureText(hint);

		canvas.drawText(hint, (viewWidth << 2) / 8 - width_float / 2,
				(viewHeight * 6) / 8 + textOffset, hintPaint);

		// Both branches draw a lower arc symmetric about the vertical axis. Android angles run
		// clockwise from 3 o'clock, so start a with sweep 180-2a covers the bottom from a to
		// 180-a. The size check skips wave drawing before layout.
		if (animating && viewWidth != 0 && viewHeight != 0) {
			canvas.drawArc(new RectF(viewWidth / 2 - radius + ringWidth / 2,
					viewHeight / 2 - radius + ringWidth / 2, viewWidth / 2
							+ radius - ringWidth / 2, viewHeight / 2 + radius
							- ringWidth / 2), arcStartAngle, 180 - 2
					* arcStartAngle, false, arcPaint);

			// Wrapping keeps phase within int range, which the cast in onSaveInstanceState relies
			// on.
			if (phase >= Integer.MAX_VALUE >> 8) {
				phase = 0;
			}
			++phase;

			float waveY;

			// A waterLevel of 0.5 on a 300 px view puts the wave center at y=150; higher levels
			// move it up.
			waveY = viewHeight * (1.0f - waterLevel);

			float x, y, y_floor;

			int oldx = viewWidth / 2 - radius + ringWidth / 2;

			// Each column is a vertical line from the wave curve down to waveY+amplitude, so the
			// band is 0 to 2*amplitude tall with a flat bottom; one sine period spans width
			// pixels.
			y_floor = (int) (waveY + amplitude);
			wavePath.reset();
			// Iterates only across the ring's inner diameter, drawing one line per pixel column.
			for (x = oldx; x < viewWidth / 2 + radius - ringWidth / 2; ++x) {
				y = (int) (waveY - amplitude
						* Math.sin(Math.PI * 2
								* (x + phase * width * waveFrequency) / width));

				canvas.drawLine(x, y, x, y_floor, arcPaint);
			}
			canvas.restore();
		} else {
			canvas.drawArc(new RectF(viewWidth / 2 - radius + ringWidth / 2,
					viewHeight / 2 - radius + ringWidth / 2, viewWidth / 2
							+ radius - ringWidth / 2, viewHeight / 2 + radius
							- ringWidth / 2), idleArcAngle, 180 - 2
					* idleArcAngle, false, arcPaint);
		}
	}

	/**
	 * Only phase survives recreation, stored as an int; waterLevel, the texts and animating are
	 * not saved.
	 */
	static class SavedState extends BaseSavedState {
		int phase;

		SavedState(Parcelable state) {
			super(state);
		}

		private SavedState(Parcel in) {
			super(in);
			phase = in.readInt();
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			out.writeInt(phase);
		}

		public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
			public SavedState createFromParcel(Parcel in) {
				return new SavedState(in);
			}

			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		};
	}

	@Override
	public Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();
		SavedState ss = new SavedState(superState);
		ss.phase = (int) phase;
		return ss;
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		// Assumes the state came from onSaveInstanceState; any other Parcelable type throws
		// ClassCastException on this cast.
		SavedState ss = (SavedState) state;
		super.onRestoreInstanceState(ss.getSuperState());
		phase = ss.phase;
	}


	@SuppressLint("NewApi")
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		setLayerType(LAYER_TYPE_SOFTWARE, null);

	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}


	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			int x = (int) event.getX();
			int y = (int) event.getY();
			boolean inside = false;
			int width = getWidth();
			int height = getHeight();
			final int radius = this.radius;
			int centerX = width / 2;
			int centerY = height / 2;
			// The hit test uses the circle's bounding square at the view's current size, so the
			// corners outside the ring still count as inside.
			if (x >= (centerX - radius) && x <= (centerX + radius)
					&& y >= (centerY - radius) && y <= (centerY + radius)) {
				inside = true;
			}

			if (inside) {
				pressed = true;
				invalidate();
				// Consuming DOWN makes the following UP or CANCEL arrive here; a press outside
				// falls through to super.
				return true;
			}
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The context must be a MetroMainAct or the cast throws. pressed is cleared
			// afterwards, so one press opens the settings once.
			if (pressed) {
				((MetroMainAct) getContext()).openMobileSettings();
				pressed = false;
				invalidate();
			}
			break;
		}

		return super.onTouchEvent(event);
	}
}
