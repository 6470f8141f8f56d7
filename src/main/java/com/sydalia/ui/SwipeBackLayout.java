/*
 * Wraps an activity's content in a layout that closes the activity when the user drags or flings
 * rightwards. attachToActivity must run first: it moves the window content into this layout, which
 * then scrolls its own children through contentView. onInterceptTouchEvent claims rightward drags
 * unless they land on a ViewPager past its first page. onTouchEvent scrolls the content and, on
 * release, starts a Scroller toward the edge or back to 0. computeScroll plays that animation and
 * finishes the activity when it ends past halfway.
 */
package com.sydalia.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.sydalia.cn.nubia.m3z.R;

import java.util.LinkedList;
import java.util.List;

public class SwipeBackLayout extends FrameLayout
{

	private static final String TAG = SwipeBackLayout.class.getSimpleName();

	public SwipeBackLayout(Context context)
	{
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		scroller = new Scroller(context);
		shadowDrawable = getResources().getDrawable(R.drawable.shadow_left);
		float screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		// Drags must start within the left three quarters of the screen; on a 1080 px screen that
		// means raw x up to 810.
		maxDragDistance = (int) (screenWidth * 3 / 4);

		gestureDetector = new GestureDetector(getContext(),
				new GestureDetector.OnGestureListener()
				{
					@Override
					public boolean onDown(MotionEvent e)
					{
						return false;
					}

					@Override
					public void onShowPress(MotionEvent e)
					{

					}

					@Override
					public boolean onSingleTapUp(MotionEvent e)
					{
						return false;
					}

					@Override
					public boolean onScroll(MotionEvent e1, MotionEvent e2,
											float distanceX, float distanceY)
					{
						return false;
					}

					@Override
					public void onLongPress(MotionEvent e)
					{

					}

					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2,
										   float velocityX, float velocityY)
					{
						// Uses the stored down position when the first event is missing. A fling
						// finishes the activity when vertical drift is at most 250 px, rightward
						// travel exceeds 120 px and horizontal speed exceeds 400.
						float x0 = downX;
						float y0 = downY;
						if (e1 != null)
						{
							x0 = e1.getX();
							y0 = e1.getY();
						}

						if (Math.abs(y0 - e2.getY()) <= FLING_Y_TOLERANCE)
						{
							if (e2.getX() - x0 > FLING_DISTANCE_MIN
									&& Math.abs(velocityX) > FLING_VELOCITY_MIN)
							{
								// 切换到上一个Activity
								activity.finish();
								activity.overridePendingTransition(0,
										R.anim.base_slide_right_out);
								return true;
							}
							else if (x0 - e2.getX() > FLING_DISTANCE_MIN
									&& Math.abs(velocityX) > FLING_VELOCITY_MIN)
							{
								// a fling to the left is not handled
							}
						}
						return false;
					}
				});
	}

	public SwipeBackLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		// Unlike the one-argument constructor, this one sets no drag limit or gesture detector, so
		// maxDragDistance stays 0 and gestureDetector null.
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		scroller = new Scroller(context);
		shadowDrawable = getResources().getDrawable(R.drawable.shadow_left);
	}

	public SwipeBackLayout(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	private Activity activity;
	private int touchSlop;
	private int downX;
	private int downY;
	private int lastX;
	private int maxDragDistance;

	private View contentView;
	private Scroller scroller;
	private Drawable shadowDrawable;
	private boolean dragging;
	private boolean shouldFinish;
	private int contentWidth;

	private List<ViewPager> viewPagers = new LinkedList<ViewPager>();

	/**
	 * 将该控件添加到Activity
	 * 
	 * @param activity
	 *            需要做滑动返回处理的Activity
	 */
	public void attachToActivity(Activity activity)
	{
		this.activity = activity;
		TypedArray a = activity.getTheme().obtainStyledAttributes(
				new int[] { android.R.attr.windowBackground });
		int background = a.getResourceId(0, 0);
		a.recycle();

		ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
		ViewGroup decorChild = (ViewGroup) decorView.getChildAt(0);
		// The window background is copied onto the moved content so it stays painted while
		// sliding. The child is added before setContentView, which reads its parent and so gets
		// this layout.
		decorChild.setBackgroundResource(background);
		decorView.removeView(decorChild);
		this.addView(decorChild);
		setContentView(decorChild);
		decorView.addView(this);
	}

	private void setContentView(View view)
	{
		// After attachToActivity the parent is this layout itself, so scrolling contentView moves
		// all of its children.
		contentView = (View) view.getParent();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		ViewPager targetPager = null;
		if (viewPagers != null && viewPagers.size() != 0)
		{
			Rect pagerRect = new Rect();
			for (ViewPager pager : viewPagers)
			{
				pager.getHitRect(pagerRect);
				if (pagerRect.contains((int) ev.getX(), (int) ev.getY()))
				{
					targetPager = pager;
					break;
				}
			}
		}

		// A touch inside a ViewPager that is not on its first page is left to the pager, so its
		// own swipe wins.
		if (targetPager != null && targetPager.getCurrentItem() != 0)
		{
			return super.onInterceptTouchEvent(ev);
		}
		else
		{
			switch (ev.getAction())
			{
				case MotionEvent.ACTION_DOWN:
					lastX = downX = (int) ev.getRawX();
					downY = (int) ev.getRawY();
					break;
				case MotionEvent.ACTION_MOVE:
					int moveX = (int) ev.getRawX();
					if (downX > maxDragDistance)
					{
						return false;
					}
					// Intercepts once the finger has moved right by more than touchSlop while
					// staying within twice touchSlop vertically.
					if (moveX - downX > touchSlop
							&& Math.abs((int) ev.getRawY() - downY) < touchSlop * 2)
					{
						return true;
					}
					break;
				default:
					break;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (downX > maxDragDistance)
		{
			return false;
		}

		if (gestureDetector != null && gestureDetector.onTouchEvent(event))
		{
			return true;
		}

		switch (event.getAction())
		{
			case MotionEvent.ACTION_MOVE:
				int moveX = (int) event.getRawX();
				// Moving right gives a negative delta, so scrollBy shifts the content right. This
				// happens only while the finger is right of the down point.
				int deltaX = lastX - moveX;
				lastX = moveX;
				if (moveX - downX > touchSlop
						&& Math.abs((int) event.getRawY() - downY) < touchSlop * 2)
				{
					dragging = true;
				}
				if (moveX - downX >= 0 && dragging)
				{
					contentView.scrollBy(deltaX, 0);
				}
				break;
			case MotionEvent.ACTION_UP:
				dragging = false;
				// Past half width the content slides to -contentWidth+1; otherwise it slides back
				// to 0, taking as many ms as pixels. With width 1000 and scrollX -600 it scrolls
				// by -399 over 400 ms; at -300 it scrolls by 300 over 300 ms.
				if (contentView.getScrollX() <= -contentWidth / 2)
				{
					shouldFinish = true;
					int distance = contentWidth + contentView.getScrollX();
					scroller.startScroll(contentView.getScrollX(), 0, -distance
							+ 1, 0, Math.abs(distance));
					postInvalidate();
				}
				else
				{
					int distance = contentView.getScrollX();
					scroller.startScroll(contentView.getScrollX(), 0, -distance,
							0, Math.abs(distance));
					postInvalidate();
					shouldFinish = false;
				}
				break;
			default:
				break;
		}
		return true;
	}

	private void findViewPagers(List<ViewPager> viewPagers,
			ViewGroup parentView)
	{
		int childCount = parentView.getChildCount();
		for (int i = 0; i < childCount; i++)
		{
			View child = parentView.getChildAt(i);
			if (child instanceof ViewPager)
			{
				// Recursion stops at a ViewPager, so pagers nested inside one are not collected.
				viewPagers.add((ViewPager) child);
			}
			else if (child instanceof ViewGroup)
			{
				findViewPagers(viewPagers, (ViewGroup) child);
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);
		if (changed)
		{
			contentWidth = getWidth();
			// Runs on every layout change and appends to the same list.
			findViewPagers(viewPagers, this);
			Log.i(TAG, "ViewPager size = " + viewPagers.size());
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas)
	{
		super.dispatchDraw(canvas);
		if (shadowDrawable != null && contentView != null)
		{
			// The shadow is a strip one intrinsic width wide just left of contentView, spanning
			// its height.
			int left = contentView.getLeft()
					- shadowDrawable.getIntrinsicWidth();
			int right = left + shadowDrawable.getIntrinsicWidth();
			int top = contentView.getTop();
			int bottom = contentView.getBottom();
			shadowDrawable.setBounds(left, top, right, bottom);
			shadowDrawable.draw(canvas);
		}
	}

    @Override
    public void computeScroll() {
        // Scroller returns true on the step that reaches the end, so a finishing slide finishes
        // the activity once, when it completes.
        if (scroller.computeScrollOffset()) {
            contentView.scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();

            if (scroller.isFinished() && shouldFinish) {
                activity.finish();
                activity.overridePendingTransition(0, R.anim.base_slide_right_out);
            }

        }
    }

    /**
     * Fling thresholds are in pixels, not scaled by density.
     */
    private final int FLING_DISTANCE_MIN = 120;
    private final int FLING_Y_TOLERANCE = 250;
    private final int FLING_VELOCITY_MIN = 400;
    private GestureDetector gestureDetector;
}
