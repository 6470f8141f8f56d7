/*
 * Turns a ListView into a list whose rows can be swiped sideways to remove them.
 * dispatchTouchEvent records the down point and row, and decides whether a move counts as a swipe.
 * onTouchEvent then drags that row with scrollBy and, on release, either snaps it back or starts a
 * Scroller run off screen. computeScroll applies each Scroller step to the row. When a dismissal
 * ends, it collapses the row's height and then reports the position to the RemoveListener, which
 * setRemoveListener must supply beforehand.
 */
package com.pages.other.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Scroller;

public class SlideCutListView extends ListView {
	public enum SlideDirection {
        RIGHT,
        LEFT;
     }

	/**
	 * Pixels per second, since getScrollVelocity computes velocity over 1000 ms; it is used both
	 * to start a swipe and to fling a row off.
	 */
	private static final int SNAP_VELOCITY = 600;

	RemoveListener removeListener;

	private VelocityTracker velocityTracker;
	private Scroller scroller;
	private int touchSlop;
	/**
	 * Width of the default display; it is both the full dismissal distance and, halved, the drag
	 * threshold for dismissing without a fling.
	 */
	private int screenWidth;

	private int downX;
	private int downY;

	private int touchPosition;
	private View slidingView;
	private boolean isSwiping = false;

	protected long animationDuration = 120;
	
	public interface RemoveListener {
		public void onItemRemoved(int position);
	}

	public SlideCutListView(Context context) {
		this(context, null);
	}

	public SlideCutListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SlideCutListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		screenWidth = wm.getDefaultDisplay().getWidth();
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}

	// Measures with an unbounded height so all rows are laid out (e.g. inside a ScrollView)
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The size is shifted right by two because a MeasureSpec keeps its mode in the top two
		// bits, so this is the largest size that fits with AT_MOST.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}


	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			trackVelocity(ev);
			// A row is still animating from the previous gesture, so the new touch must not
			// replace downX, touchPosition or slidingView.
			if (!scroller.isFinished()) {
				return super.dispatchTouchEvent(ev);
			}
			downX = (int) ev.getX();
			downY = (int) ev.getY();
			touchPosition = pointToPosition(downX, downY);

			if (touchPosition == AdapterView.INVALID_POSITION) {
				return super.dispatchTouchEvent(ev);
			}

			// Turns the adapter position into a child index; for example, position 12 with first
			// visible position 10 is child 2.
			slidingView = getChildAt(touchPosition - getFirstVisiblePosition());
			break;

		case MotionEvent.ACTION_MOVE:
			// A swipe starts on a fast horizontal fling, or when the finger has moved past touch
			// slop horizontally while staying within slop vertically.
			if (Math.abs(getScrollVelocity()) > SNAP_VELOCITY || (Math.abs(ev.getX() - downX) > touchSlop && Math.abs(ev.getY() - downY) < touchSlop)) {
				isSwiping = true;
			}
			break;
		case MotionEvent.ACTION_UP:
			break;
		}

		return super.dispatchTouchEvent(ev);
	}

	private void trackVelocity(MotionEvent event) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}

		velocityTracker.addMovement(event);
	}

	private int getScrollVelocity() {
		velocityTracker.computeCurrentVelocity(1000);
		int velocity = (int) velocityTracker.getXVelocity();

		return velocity;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean handled = true;
		if (isSwiping && touchPosition != AdapterView.INVALID_POSITION) {
			requestDisallowInterceptTouchEvent(true);
			trackVelocity(ev);
			
			final int action = ev.getAction();
			switch (action) {
			case MotionEvent.ACTION_UP:
				// Positive velocity means the finger moved right. Without a fling, the row's
				// scrollX decides the outcome: with a 1080 px screen, scrollX 600 goes left,
				// scrollX -600 goes right, and scrollX 200 snaps back.
				int velocityX = getScrollVelocity();
				
				if (velocityX > SNAP_VELOCITY) {
					dismissRight();
				} else if (velocityX < -SNAP_VELOCITY) {
					dismissLeft();
				} else if (slidingView.getScrollX() >= screenWidth / 2) {
					dismissLeft();
				}else if (slidingView.getScrollX() <= - screenWidth / 2) {
					dismissRight();
				} else {
					isDismissing = false;
					// Scrolls from the current offset back to 0 over 100 ms; computeScroll
					// performs the steps.
					int delta = -slidingView.getScrollX();
					Log.v("XX", "delta->" + delta);
					scroller.startScroll(slidingView.getScrollX(), 0, delta, 0, 100);
					postInvalidate();
				}
				
				if (this.velocityTracker != null) {
					this.velocityTracker.recycle();
					this.velocityTracker = null;
				}
				
				isSwiping = false;
				break;

			case MotionEvent.ACTION_MOVE:
				// Cancel the list's own handling of this gesture, then drag the row horizontally
				MotionEvent cancelEvent = MotionEvent.obtain(ev);
				// Keeps the pointer index bits in the action. The recursive call reaches this
				// method's default case, so ListView's own handler gets the cancel and stops
				// scrolling or pressing the row.
				cancelEvent.setAction(MotionEvent.ACTION_CANCEL | (ev.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
				onTouchEvent(cancelEvent);
				int moveX = (int) ev.getX();
				// downX is moved to each new point, so deltaX is only the distance since the last
				// move. A positive value (finger going left) raises scrollX and shifts the row
				// content left.
				int deltaX = downX - moveX;
				downX = moveX;
				slidingView.scrollBy(deltaX, 0);
				return handled;
			default:
				break;
			}
		}
		handled = super.onTouchEvent(ev);

		return handled;
	}
	
	boolean isDismissing = false;

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			
			// Runs on each redraw while the Scroller is active; the postInvalidate at the end asks
			// for the next step.
			slidingView.scrollTo(scroller.getCurrX(), scroller.getCurrY());
			
			if (scroller.isFinished() && isDismissing) {
				if (removeListener == null) {
					throw new NullPointerException("RemoveListener is null, we should called setRemoveListener()");
				}

				// Rows other than the last collapse their height to 0 over animationDuration
				// before the listener runs. The last row is reported at once.
				if(touchPosition + 1 < getCount()) {
			
					final View child = slidingView;
					final int position = touchPosition;
					final ViewGroup.LayoutParams lp = child.getLayoutParams();
	
					final int height = child.getHeight();
					final ValueAnimator animator = ValueAnimator.ofInt(height, 0).setDuration(animationDuration);
					animator.start();
					animator.addListener(new AnimatorListenerAdapter() {
	
						@Override
						public void onAnimationEnd(Animator animation) {
							if (removeListener != null) {
								removeListener.onItemRemoved(position);
							}
							// The view can be reused for another row, so its scroll and original
							// height are restored once the listener has run.
							child.scrollTo(0, 0);
							lp.height = height;
							child.setLayoutParams(lp);
						}
					});
	
					animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
	
						@Override
						public void onAnimationUpdate(ValueAnimator animation) {
							lp.height = (Integer) animation.getAnimatedValue();
							child.setLayoutParams(lp);
						}
					});
				}else {
					removeListener.onItemRemoved(touchPosition);
					slidingView.scrollTo(0, 0);
				}
			}
			
   			postInvalidate();
		}
	}

    SlideDirection slideDirection;

    private void dismissRight() {
    	isDismissing = true;
        slideDirection = SlideDirection.RIGHT;
        // Ends at scrollX -screenWidth, with the content off to the right; for example, scrollX
        // -300 on 1080 px gives dis 780 and an end at -1080.
        int dis = (screenWidth + slidingView.getScrollX());
        scroller.startScroll(slidingView.getScrollX(), 0,  - dis, 0, 200);
        postInvalidate();
    }

    private void dismissLeft() {
    	isDismissing = true;
        slideDirection = SlideDirection.LEFT;
        // Ends at scrollX screenWidth, with the content off to the left; for example, scrollX 600
        // on 1080 px scrolls 480 more.
        int dis = (screenWidth - slidingView.getScrollX());
        scroller.startScroll(slidingView.getScrollX(), 0,  dis, 0, 200);
        postInvalidate();
    }
	public void setRemoveListener(RemoveListener removeListener) {
		this.removeListener = removeListener;
	}
}
