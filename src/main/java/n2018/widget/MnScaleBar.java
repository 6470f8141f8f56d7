/*
 * Draws a horizontal ruler of tickCount ticks spaced tickSpacing px apart, with a long labelled
 * tick at every tenth, and a red marker showing the current value at the middle of the screen.
 * Dragging moves a Scroller by the finger's change in x, and computeScroll copies the scroller's
 * position into the view's scroll. onDraw derives currentValue from the scroller's final x. On
 * release the value is clamped to 0..tickCount and the scroller's target moves to that value's
 * tick.
 */
package n2018.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Scroller;

public class MnScaleBar extends View {
	private OnScrollListener scrollListener;

	/** Context */
	private Context context;
 
	/** 最大值 */
	private int tickCount = 200;
 
	/** 屏幕宽度 */
	private int screenWidth = 720;
 
	/** 控件高度 150px */
	private int height = 150;
 
	/** 滚尺宽度 */
	private int totalWidth = tickCount * 15;
 
	/** 画笔 */
	Paint paint;
	/** 滚轮作用Rect */
	private Rect bounds;
 
	/** 当前值 */
	private int currentValue;
 
	private Scroller scroller;
 
	/** 线间隔 */
	private int tickSpacing = 15;

	/** 上次触摸的x坐标 */
	private int lastTouchX;
 
	/** 初始尺左边位置 */
	private int halfScreenTicks = screenWidth / tickSpacing / 2;
	/**
	 * 屏幕中间停留的数值
	 */
	private int initialHalfTicks = (screenWidth) / tickSpacing / 2;
 
	/** 短线高度 */
	private int shortTickLength = 20;
 
	/** 长线高度 */
	private int longTickLength = shortTickLength * 2;
 
	public MnScaleBar(Context context) {
		this(context, null);
	}
 
	public MnScaleBar(Context context, AttributeSet attrs) {
		this(context, attrs, -1);
		initView();
	}
 
	/**
	 * The context must be an Activity, since the cast reads the screen width from its window and
	 * both half-screen counts are recomputed from that width.
	 */
	public MnScaleBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) this.context).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		screenWidth = dm.widthPixels;
		// halfScreenTicks is overwritten with currentValue on each drag step, while
		// initialHalfTicks keeps the half-screen count for the snap on release; with a 1080 px
		// screen both start at 1080 / 15 / 2 = 36.
		halfScreenTicks = screenWidth / tickSpacing / 2;
		initialHalfTicks = (screenWidth) / tickSpacing / 2;
		scroller = new Scroller(this.context);
		initView();
	}
 
	private void initView() {
		// The view is sized to the whole ruler, totalWidth 200 × 15 = 3000 px by 150 px, fixed
		// when the fields are initialised; the frame rect has the same size.
		setLayoutParams(new LinearLayout.LayoutParams(totalWidth, height));
		bounds = new Rect(0, 0, totalWidth, height);
		paint = new Paint();
		paint.setColor(Color.GRAY);
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setStyle(Paint.Style.STROKE);
	}
 
	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawRect(bounds, paint);
		if (canvas != null) {
			Paint paint = new Paint();
			paint.setColor(Color.GRAY);
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setTextSize(20);
			// Ticks 1 to 199 are drawn, and every tenth one is twice as long with its number 10 px
			// above its top.
			for (int i = 0; i < tickCount; i++) {
				if (i == 0 || i == tickCount)
					continue;
				else if (i % 10 == 0) {
					canvas.drawLine(i * tickSpacing, height, tickSpacing * i,
							height - longTickLength, paint);
					canvas.drawText(String.valueOf(i), tickSpacing * i, height
							- longTickLength - 10, paint);
				} else {
					canvas.drawLine(i * tickSpacing, height, tickSpacing * i,
							height - shortTickLength, paint);
				}
			}
		}
		if (canvas != null) {
			Paint paint = new Paint();
			paint.setColor(Color.RED);
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setTextSize(20);
			// Recomputed from the screen width each frame instead of read from the field, which
			// ACTION_MOVE changes.
			int halfScreenTicks = screenWidth / tickSpacing / 2;
			int currentX = scroller.getFinalX();
			// The value is the scroller's final x in whole ticks plus half a screen of ticks: on a
			// 1080 px screen, finalX 150 gives 10 + 36 = 46.
			currentValue = (int) Math.rint((double) currentX / tickSpacing)
					+ halfScreenTicks;
			if (scrollListener != null) {
				// the listener interface declares no callback to notify
				OnScrollListener listener = scrollListener;
				int value = currentValue;
			}
			// Drawn in content coordinates half a screen past the scroll target, so once the
			// view's scroll reaches that target the marker shows at the screen's middle.
			canvas.drawLine(halfScreenTicks * tickSpacing + currentX, height,
					halfScreenTicks * tickSpacing + currentX, height
							- longTickLength, paint);
			canvas.drawText(String.valueOf(currentValue), halfScreenTicks
					* tickSpacing + currentX, height - longTickLength - 10,
					paint);
		}
		super.onDraw(canvas);
	}
 
	/**
	 * Called by a parent to request that a child update its values for mScrollX
	 * and mScrollY if necessary. This will typically be done if the child is
	 * animating a scroll using a {@link Scroller Scroller} object.
	 */
	@Override
	public void computeScroll() {
		// While the scroller runs, each call moves the view's scroll to its current x and posts
		// another frame.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), 0);
			postInvalidate();
		}
		super.computeScroll();
	}
 
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean consume = true;
		int eventX = (int) event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (scroller != null) {
				// Stops any running scroll so the new drag starts where the content is.
				if (!scroller.isFinished()) {
					scroller.abortAnimation();
				}
			}
			lastTouchX = eventX;
			break;
		case MotionEvent.ACTION_MOVE:
			// dx is positive when the finger moves left, which raises x and so the value.
			int dx = lastTouchX - eventX;
			// The drag goes to View and no scroll starts when the value is already below 0 and dx
			// would lower it, or above tickCount and dx would raise it, as long as the
			// halfScreenTicks test also holds.
			if ((currentValue - halfScreenTicks < 0 && currentValue < 0 && dx < 0)
					|| (currentValue - halfScreenTicks > 0
							&& currentValue > tickCount && dx > 0)) {
				consume = super.onTouchEvent(event);
				break;
			}
			// Each step starts from the previous target rather than the current position, so quick
			// moves add up even before earlier animations finish.
			scroller.startScroll(scroller.getFinalX(), scroller.getFinalY(), dx,
					0);
			lastTouchX = eventX;
			postInvalidate();
			halfScreenTicks = currentValue;
			break;
		case MotionEvent.ACTION_UP:
			if (currentValue < 0) {
				currentValue = 0;
			}
			if (currentValue > tickCount) {
				currentValue = tickCount;
			}
			// Inverse of onDraw's formula: value 46 with 36 half-screen ticks gives finalX 150,
			// which onDraw rounds back to 46.
			int finalX = (currentValue - initialHalfTicks) * tickSpacing;
			scroller.setFinalX(finalX);
			postInvalidate();
			break;
		default:
			consume = super.onTouchEvent(event);
			break;
		}
		return consume;
	}
 
	public void setOnScrollListener(OnScrollListener scrollListener) {
		this.scrollListener = scrollListener;
	}
 
	public interface OnScrollListener {
 
	}
}
