/*
 * Slides a full-screen center view sideways with the finger to uncover a left menu, inside a
 * RelativeLayout that also holds a right view. onInterceptTouchEvent decides when a horizontal
 * drag begins. onTouchEvent moves the center view's scrollX within bounds and, on release, picks
 * open or closed from the fling velocity or the half-way point, then starts the Scroller.
 * computeScroll steps the center view along that Scroller. A scrollX of closedScrollX (-1) means
 * closed, and -menuWidth means open. setLeftView, setRightView and setCenterView must all run
 * before touches arrive, because the touch code uses the three views without null checks.
 */
package com.sydalia.ui.Main;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.MainActivity;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.openGl.MainGlView;

public class SlidingMenu extends RelativeLayout {
	private Context context;
	/* 左侧显示视图 */
	private View leftView;

	/* 右侧显示视图 */
	private View rightView;

	/* 中心布局 */
	private View centerView;

	/* 用于计算手指滑动的速度 */
	private VelocityTracker velocityTracker;

	/* 横向滑动的最小值 */
	private int touchSlop;

	/* 手指触摸的点的横坐标 */
	private float lastX;

	/* 手指触摸的点的纵坐标 */
	private float lastY;

	/* 布局滚动对象 */
	private Scroller scroller;

	/* 是否处于拖动的状态 */
	private boolean dragging = true;

	/* 是否允许左侧菜单滑动 */
	private boolean leftMenuEnabled = true;

	/* 是否允许右侧菜单滑动 */
	private boolean rightMenuEnabled = false;

	/* 菜单关闭时是否需要恢复滑动设置 */
	private boolean pendingStateChange = false;

	private boolean wasAnimating = false;

	/* 滚动时是否需要重新布局左侧视图 */
	private boolean needsLayout = false;

	/* 是否允许左侧菜单滑动 */
	private boolean leftAllowed = true;

	/* 是否允许右侧菜单滑动 */
	private boolean rightAllowed = false;

	/* 屏幕的宽度 */
	private int screenWidth;

	/* 屏幕的高度 */
	private int screenHeight;

	/* 菜单视图的宽度 */
	private int menuWidth;

	/* 菜单关闭时中心视图的横向滚动位置 */
	private static int closedScrollX = -1;
	/**
	 * Public and also read through getLeftVisbility. It is written only when a drag is released.
	 */
	public boolean leftOpened = false;
	/**
	 * Written only on drag release, and only when the center view was at scrollX 0 or more. It is
	 * then true unless the target offset is negative.
	 */
	public boolean rightOpened = false;

	public SlidingMenu(final Context context) {
		super(context);
		init(context);
	}

	public SlidingMenu(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SlidingMenu(final Context context, final AttributeSet attrs,
	                   final int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Reads the touch slop and the default display's size once. The context must be an Activity,
	 * or the cast throws ClassCastException. The width and height become the center view's fixed
	 * size.
	 */
	private void init(final Context context) {
		this.context = context;
		scroller = new Scroller(getContext());
		final ViewConfiguration configuration = ViewConfiguration
				.get(getContext());
		touchSlop = configuration.getScaledTouchSlop();
		final Window localWindow = ((Activity)context).getWindow();
		final WindowManager localWindowManager = localWindow
				.getWindowManager();
		final Display localDisplay = localWindowManager.getDefaultDisplay();
		screenWidth = localDisplay.getWidth();
		screenHeight = localDisplay.getHeight();
	}

	/**
	 * Empty: the layout draws nothing of its own, while the background and children are drawn
	 * outside onDraw.
	 */
	@Override
	protected void onDraw(final Canvas canvas) {
	}

	public void setLeftView(final View paramView) {
		// menuWidth is set only here. It is both the menu's width and the drag's left limit
		// (scrollX = -menuWidth), so it stays 0 until a left view is set.
		menuWidth = UiUtils.dpToPx(getContext(), 250.0F);
		final RelativeLayout.LayoutParams localLayoutParams = new RelativeLayout.LayoutParams(
				menuWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
		localLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		paramView.setLayoutParams(localLayoutParams);
		addView(paramView);
		leftView = paramView;
	}

	public View getLeftView() {
		return leftView;
	}

	public View getRightView() {
		return rightView;
	}

	/**
	 * The right view is added only 10 px wide and aligned right. getDetailViewWidth reads that
	 * laid-out width as the limit for rightward content scrolling.
	 */
	public void setRightView(final View contentView) {
		final RelativeLayout.LayoutParams localLayoutParams = new RelativeLayout.LayoutParams(
				10, RelativeLayout.LayoutParams.MATCH_PARENT);
		localLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		addView(contentView, localLayoutParams);
		rightView = contentView;
	}

	public void setCenterView(final View view) {
		// Also sets this layout's background. The center view gets the full display size and is
		// centered.
		setBackgroundResource(R.drawable.winter_cut);
		RelativeLayout.LayoutParams localLayoutParams;
		localLayoutParams = new RelativeLayout.LayoutParams(screenWidth,
				screenHeight);
		localLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		addView(view, localLayoutParams);
		centerView = view;
		// Moves the content to closedScrollX, from 0 to -1, the offset every other method treats
		// as closed.
		centerView.scrollBy(closedScrollX, 0);
	}

	/**
	 * Scrolls this layout itself, not the center view, and schedules a redraw through
	 * postInvalidate, which works from any thread.
	 */
	@Override
	public void scrollTo(final int x, final int y) {
		super.scrollTo(x, y);
		postInvalidate();
	}

	/**
	 * Runs during drawing. While the Scroller is unfinished and still yields a position, the
	 * center view is moved to that position whenever it differs from the current one. The local
	 * flag ends false only while the Scroller is still producing frames.
	 */
	@Override
	public void computeScroll() {
		// 判断Scroller是否执行完毕：
		boolean computeScrollOffset = true;
		if (!scroller.isFinished()) {
			computeScrollOffset = false;
			if (scroller.computeScrollOffset()) {
				int oldX = centerView.getScrollX();
				int oldY = centerView.getScrollY();
				int x = scroller.getCurrX();
				int y = scroller.getCurrY();
				if (!(oldX == x && oldY == y) && centerView != null) {
					centerView.scrollTo(x, y);
				}
			} else {
				// Scroller执行完毕：
				computeScrollOffset = true;
			}
		}

		// Both branches end in leftView.requestLayout(), so every pass lays out the left view
		// again. needsLayout only decides whether it gets cleared, which happens on the first pass
		// made while the Scroller is still running.
		boolean relayout = false;

		// 滚动进行中且需要重新布局
		if (!computeScrollOffset && needsLayout) {
			leftView.requestLayout();
			needsLayout = false;
		} else {
			relayout = true;
		}

		if (relayout) {
			leftView.requestLayout();
		}
	}

	/**
	 * Sets the pair of flags that the touch code actually reads. leftMenuEnabled and
	 * rightMenuEnabled are copied in only when a pending change is applied on close.
	 */
	private void setMenuState(final boolean leftAllowed,
	                          final boolean rightAllowed) {
		this.leftAllowed = leftAllowed;
		this.rightAllowed = rightAllowed;
	}

	/**
	 * Steals the gesture from the children only once a mostly horizontal move passes touchSlop
	 * while left drags are allowed. A DOWN resets dragging to false and shows the view whose side
	 * is allowed. lastX moves only when a drag starts, so until then the distance is measured from
	 * the down point.
	 */
	@Override
	public boolean onInterceptTouchEvent(final MotionEvent ev) {
		final int action = ev.getAction();
		final float x = ev.getX();
		final float y = ev.getY();
		switch (action) {
			case MotionEvent.ACTION_DOWN: {
				lastX = x;
				lastY = y;
				dragging = false;

				// If both flags are set, the right view ends visible, because its check runs
				// second.
				if (leftAllowed) {
					leftView.setVisibility(View.VISIBLE);
					rightView.setVisibility(View.INVISIBLE);
				}
				if (rightAllowed) {
					leftView.setVisibility(View.INVISIBLE);
					rightView.setVisibility(View.VISIBLE);
				}
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				float fDeltaX = x - lastX;
				float fAbsDeltaX = Math.abs(fDeltaX);
				float fAbsDeltaY = Math.abs(y - lastY);
				// For example, with touchSlop 24, a down at x=100 followed by a move to x=130 at
				// the same y gives a delta of 30, which is above 24 and above the vertical delta
				// of 0, so the drag can start.
				if (fAbsDeltaX > (float)touchSlop &&
						fAbsDeltaX > fAbsDeltaY && this.leftAllowed) {
					// A scrollX below closedScrollX means the menu is at least partly open, so a
					// move in either direction starts the drag. When the menu is closed, only a
					// rightward finger move starts one.
					if((float)centerView.getScrollX() < (float)closedScrollX){
						dragging = true;
						lastX = x;
					}else if (fDeltaX > 0f) {
						dragging = true;
						lastX = x;
					}
				}
				break;
			}
			case MotionEvent.ACTION_CANCEL: {
				break;
			}
			case MotionEvent.ACTION_UP: {
				break;
			}
		}
		return dragging;
	}

	/**
	 * Moves the center content with the finger while dragging and settles it when the finger
	 * lifts. The VelocityTracker is created once and fed every event, so the release velocity
	 * covers the whole gesture.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (this.velocityTracker == null) {
			this.velocityTracker = VelocityTracker.obtain();
		}
		this.velocityTracker.addMovement(event);
		boolean handled = true;
		int action = event.getAction();
		float x = event.getX();
		float y = event.getY();

		switch (action) {
			case MotionEvent.ACTION_DOWN: {
				// A new touch stops any running settle animation where it is, so the finger picks
				// up from the current scroll position.
				if (!scroller.isFinished())
					scroller.abortAnimation();
				lastX = x;
				lastY = y;
				// Declines the gesture (returns false) when scrollX equals -menuWidth +
				// closedScrollX and the touch x is below menuWidth + closedScrollX. With a
				// menuWidth of 750 that means a scrollX of -751 and an x below 749.
				if (centerView.getScrollX() == -getMenuViewWidth()
						+ closedScrollX
						&& lastX < getMenuViewWidth() + closedScrollX)
					handled = false;
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				if (dragging) {
					// The delta is positive when the finger moves left. For example, with the old
					// scrollX at -1 and the finger moving 40 px right, the delta is -40 and the
					// new value is -41. That is within the closedScrollX cap, so the content
					// shifts 41 px right and uncovers the menu.
					float fnewX = lastX - x;
					lastX = x;
					float oldX = centerView.getScrollX();
					float fnewX2 = fnewX + oldX;
					if (leftAllowed && fnewX2 > (float) closedScrollX) {
						fnewX2 = (float) closedScrollX;
					}
					if (rightAllowed && fnewX2 < 0f) {
						fnewX2 = 0f;
					}
					// Once the menu is partly open, a rightward move is held within [-menuWidth,
					// 0]. When the content sits right of closed, a leftward move is held within
					// [0, detail width].
					if (fnewX < 0f) {
						if (oldX < (float) closedScrollX) {
							float minX = -getMenuViewWidth();
							if (fnewX2 > 0f) {
								fnewX2 = 0f;
							} else if (fnewX2 < minX) {
								fnewX2 = minX;
							}
						}
					} else if (fnewX > 0f && oldX > (float) closedScrollX) {
						float maxX = getDetailViewWidth();
						if (fnewX2 < 0f) {
							fnewX2 = 0f;
						} else if (fnewX2 > maxX) {
							fnewX2 = maxX;
						}
					}
					if (centerView != null) {
						centerView.scrollTo((int) fnewX2,
								centerView.getScrollY());
					}
				}
				break;
			}
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL: {
				// Runs on every release or cancel, whether a drag happened or not. The context
				// must be a MainActivity with its glView set; that view's root layer has its
				// pending reset cleared and a frame is requested.
				MainGlView glView = ((MainActivity) getContext()).glView;
				glView.getRootLayer().clearPendingReset();
				glView.requestRender();
				if (!dragging)
					break;

				VelocityTracker tracker = velocityTracker;
				// Uses units of 100 ms, so a threshold of ±50 means 50 px per 100 ms (500 px/s).
				tracker.computeCurrentVelocity(100);
				float velocityX = tracker.getXVelocity();
				int targetPos = 0;
				int scrollX = centerView.getScrollX();
				// Only a left-side settle is computed here. If scrollX is right of closedScrollX
				// or left drags are off, targetPos stays 0 and the Scroller runs in place.
				if (scrollX <= closedScrollX && leftAllowed) {
					if (velocityX > 50) {
						targetPos = -getMenuViewWidth();// leftPos
						targetPos = targetPos - scrollX;// leftPos

					} else if (velocityX < -50) {
						targetPos = closedScrollX;
						targetPos = targetPos - scrollX;
						// A menu-flag change deferred until close is applied only when the target
						// is the closed position.
						if (pendingStateChange) {
							pendingStateChange = false;
							setMenuState(leftMenuEnabled, rightMenuEnabled);
						}
					} else {
						// For example, with menuWidth 750 and a slow release at scrollX -300, -300
						// is not below -375, so the target is closed: targetPos = -1 - (-300) =
						// 299. At scrollX -500 the target is open instead: -750 + 500 = -250.
						if (scrollX < -getMenuViewWidth() / 2) {
							targetPos = -getMenuViewWidth();// leftPos
							targetPos = targetPos - scrollX;// leftPos
						} else if (scrollX >= -getMenuViewWidth() / 2){
							targetPos = closedScrollX;
							targetPos = targetPos - scrollX;
							if (pendingStateChange) {
								pendingStateChange = false;
								setMenuState(leftMenuEnabled, rightMenuEnabled);
							}
						}
					}
				}

				int oldScrollX = centerView.getScrollX();
				// Tells computeScroll that a settle has started.
				this.needsLayout = true;
				// startScroll takes a distance, not a position, which is why targetPos was made
				// relative to scrollX. The settle lasts 200 ms.
				scroller.startScroll(oldScrollX, centerView.getScrollY(),
						targetPos, centerView.getScrollY(), 200);

				// When the center view starts left of 0, the left menu counts as open only if the
				// scroll ends left of the closed position.
				if (oldScrollX < 0) {
					if (oldScrollX + targetPos < closedScrollX) {
						leftOpened = true;
					} else {
						leftOpened = false;
					}
				} else {
					if (targetPos >= 0) {
						rightOpened = true;
					} else {
						rightOpened = false;
					}
				}
				invalidate();
				break;
			}
			default:
				break;
		}
		return handled;
	}

	public int getMenuViewWidth() {
		return menuWidth;
	}

	/**
	 * Returns 0 until a right view is set. After that it returns that view's current laid-out
	 * width, which is also 0 before its first layout.
	 */
	public int getDetailViewWidth() {
		if (rightView == null) {
			return 0;
		} else {
			return rightView.getWidth();
		}
	}

	public boolean getLeftVisbility() {
		return leftOpened;
	}

	public boolean getRightVisbility() {
		return rightOpened;
	}
}
