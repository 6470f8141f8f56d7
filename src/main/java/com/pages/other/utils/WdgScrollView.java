/*
 * Stacks its visible children top to bottom, each centered horizontally, and scrolls them
 * vertically with finger drags, flings and spring-back at the edges. onMeasure sums the children's
 * measured heights into contentHeight, which scrollBy, onTouchEvent and springBack use as the
 * scroll limit. onInterceptTouchEvent takes over a gesture once the finger moves past the touch
 * slop. onTouchEvent then scrolls by the finger's movement and, on release, either starts a
 * Scroller fling or springs back, while computeScroll advances Scroller animations frame by frame.
 * bottomInset is subtracted from the visible height in the bounds checks.
 */
package com.pages.other.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import n2018.util.Logger;

public class WdgScrollView extends ViewGroup {

    /**
     * One Scroller serves both flings and spring-back animations, and it is stopped on ACTION_DOWN
     * in onInterceptTouchEvent.
     */
    Scroller scroller;

    /**
     * 判断用户是否在上下拖动屏幕
     */
    int isDragging = 0;
    /**
     * Distance in pixels a finger must move from its down point before the view intercepts the
     * gesture.
     */
    int touchSlop = 0;
    /**
     * Y of the last handled event in pixels, the baseline for the next scroll delta.
     */
    int lastY = 0;
    /**
     * Sum of the measured heights of visible children, recomputed on each onMeasure. Margins and
     * padding are not included.
     */
    int contentHeight = 0;
    /**
     * Obtained lazily on the first onTouchEvent, then fed every touch event.
     */
    VelocityTracker velocityTracker;
    /**
     * 最大的拖动速度
     */
    int maxFlingVelocity = 0;
    /**
     * Pointer whose Y drives scrolling in ACTION_MOVE.
     */
    int activePointerId = 0;

    /**
     * Pixels taken off the visible height in the bounds checks. onSizeChanged resets it to 0.
     */
    int bottomInset = 0;

    public WdgScrollView(Context context) {
        super(context);
        this.initScroller();
    }

    public WdgScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initScroller();
    }

    private void initScroller() {
        scroller = new Scroller(getContext());
        // touchSlop and maxFlingVelocity come from the static ViewConfiguration getters rather
        // than the per-context values.
        touchSlop = ViewConfiguration.getTouchSlop();
        maxFlingVelocity = ViewConfiguration.getMaximumFlingVelocity();
    }

    /**
     * A wrap_content dimension gets an UNSPECIFIED spec with the parent size as a hint, so a child
     * can grow taller than this view, which is what makes scrolling possible. Other dimensions go
     * through getChildMeasureSpec with padding, plus margins when the child has
     * MarginLayoutParams, subtracted.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int count = getChildCount();
        final int maxWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        final int maxHeight = View.MeasureSpec.getSize(heightMeasureSpec);

        contentHeight = 0;
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() == GONE)
                continue;

            final LayoutParams params = child.getLayoutParams();
            final boolean wrapWidth = (params.width == LayoutParams.WRAP_CONTENT);
            final boolean wrapHeight = (params.height == LayoutParams.WRAP_CONTENT);

            int childWidthMeasureSpec;
            int childHeightMeasureSpec;

            if (child.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) params;

                // 计算子View的MeasureSpec
                if (wrapWidth) {
                    childWidthMeasureSpec = View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.UNSPECIFIED);
                } else {
                    childWidthMeasureSpec = getChildMeasureSpec(widthMeasureSpec, getPaddingLeft() + getPaddingRight()
                            + lp.leftMargin + lp.rightMargin, params.width);
                }
                if (wrapHeight) {
                    childHeightMeasureSpec = View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.UNSPECIFIED);
                } else {
                    childHeightMeasureSpec = getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom()
                            + lp.topMargin + lp.bottomMargin, lp.height);
                }
            } else {
                // 没有外边距时只计算内边距
                if (wrapWidth) {
                    childWidthMeasureSpec = View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.UNSPECIFIED);
                } else {
                    childWidthMeasureSpec = getChildMeasureSpec(widthMeasureSpec, getPaddingLeft() + getPaddingRight(),
                            params.width);
                }
                if (wrapHeight) {
                    childHeightMeasureSpec = View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.UNSPECIFIED);
                } else {
                    childHeightMeasureSpec = getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(),
                            params.height);
                }
            }

            // 将MeasureSpec传递给子View，由子View计算实际大小
            child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
            // For example, two visible children measured at 300 and 500 pixels leave contentHeight
            // at 800.
            contentHeight = contentHeight + child.getMeasuredHeight();
        }

        // The default View measurement sizes this view from the incoming specs, not from
        // contentHeight, so the content can be taller than the view.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    // 在ViewGroup中调用：child.layout(l,t,r,b);实现子View的布局
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // 获得子View总数
        final int count = getChildCount();
        if (count == 0)
            return;

        // childTop starts at the top padding and moves down past each child's height and vertical
        // margins.
        int childTop = getPaddingTop();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child == null || child.getVisibility() == GONE)
                continue;

            final LayoutParams params = child.getLayoutParams();
            int height = child.getMeasuredHeight();

            int lp, tp, rp, bp;
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams lmp = (ViewGroup.MarginLayoutParams) params;
                lp = lmp.leftMargin;
                tp = lmp.topMargin;
                rp = lmp.rightMargin;
                bp = lmp.bottomMargin;
            } else {
                lp = tp = rp = bp = 0;
            }

            childTop += tp;
            // 水平居中
            final int childLeft = lp + (getWidth() - lp - rp - child.getMeasuredWidth()) / 2;
            // 完成对子View的布局
            child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(), childTop + height);
            // 下一个子View的顶部位置
            childTop = childTop + height + bp;
        }
        getPaddingBottom();
    }

    // onInterceptTouchEvent：判断是否需要由自己处理触摸事件（是否拦截事件）
    // 移动距离超过touchSlop后进入拖动状态并拦截事件
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // getAction() is compared against the constants without masking, unlike onTouchEvent,
        // which uses getActionMasked().
        final int action = event.getAction();
        final int y = (int) event.getY();

        // 已经进入拖动状态返回"true"
        if (action == MotionEvent.ACTION_MOVE && isDragging != 0)
            return true;

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                /*记录按下位置并停止正在进行的滚动*/
                lastY = y;
                // A touch stops a fling or spring-back in progress, so the content halts under the
                // finger.
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                    scroller.forceFinished(true);
                }
                isDragging = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                /*判断点击到触摸移动动作距离*/
                if (Math.abs(lastY - y) > touchSlop) {
                    isDragging = 1;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                isDragging = 0;
                break;
            case MotionEvent.ACTION_POINTER_DOWN: {
                int index = event.getActionIndex();
                activePointerId = event.getPointerId(index);
                break;
            }
        }
        // Returning true makes the framework send ACTION_CANCEL to the child and route later
        // events to onTouchEvent.
        return isDragging != 0;
    }

    // 返回true，消耗后续的所有事件（手指触摸动作DOWN，MOVE，UP）
    @SuppressLint({"Recycle", "ClickableViewAccessibility"})
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        /*创建速度跟踪对象去追踪滑动动作*/
        int index = event.getActionIndex();
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        // Each event is recorded before the switch, so the velocity computed on ACTION_UP includes
        // the final movement.
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                activePointerId = event.getPointerId(0);
                lastY = (int) event.getY();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // findPointerIndex returns -1 once the pointer is gone, and index 0 is then used
                // instead.
                int i = event.findPointerIndex(activePointerId);
                if (i < 0)
                    i = 0;
                float y = event.getY(i);
                // Moving the finger up makes dy positive and scrolls the content up, e.g. lastY
                // 500 and y 470 gives scrollBy(0, 30).
                int dy = (int) (lastY - y);
                scrollBy(0, dy);
                // Updating lastY after every move makes each scroll step incremental rather than
                // measured from the down point.
                lastY = (int) event.getY(i);

                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                int pointerId = event.getPointerId(index);
                if (pointerId == activePointerId) {
                    // When the lifted finger was the active one, tracking moves to the other of
                    // the first two pointers, and the + 0.5f rounds its Y.
                    int newIndex = index == 0 ? 1 : 0;
                    activePointerId = event.getPointerId(newIndex);
                    lastY = (int) (event.getY(newIndex) + 0.5f);
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                // A newly pressed finger takes over scrolling from its own position.
                activePointerId = event.getPointerId(index);
                lastY = (int) (event.getY(index) + 0.5f);
                break;
            }
            case MotionEvent.ACTION_CANCEL:
                isDragging = 0;
                break;
            case MotionEvent.ACTION_UP:
                // Velocity is computed in pixels per second.
                velocityTracker.computeCurrentVelocity(1000);
                /*释放的时候滑动的状态速度大于规定的速度开始缓冲*/
                if (Math.abs(velocityTracker.getYVelocity()) > ViewConfiguration.getMinimumFlingVelocity()
                        && !(getScrollY() < 0 || getScrollY() + getHeight() - bottomInset > contentHeight)) {
                    scroller.fling(getScrollX(), getScrollY(), 0, -(int) velocityTracker.getYVelocity(), 0, 0, 0,
                            contentHeight - getHeight());
                    invalidate();
                } else {
                    /*超过规定的范围回弹*/
                    springBack();
                }
                isDragging = 0;

                break;
        }
        // Returning true for every action, ACTION_DOWN included, keeps the rest of the gesture
        // coming to this view.
        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        bottomInset = 0;
    }

    /*超出边界时只按三分之一的距离滚动*/
    @Override
    public void scrollBy(int offsetX, int offsetY) {
        // While already past the top or bottom, each offset is cut to a third using integer
        // division, e.g. 30 becomes 10 and 2 becomes 0, which gives a resistance effect. The check
        // uses the position before the move.
        if (getScrollY() < 0 || getScrollY() + getHeight() - bottomInset > contentHeight) {
            offsetY = offsetY / 3;
        }
        super.scrollBy(offsetX, offsetY);
    }

    /**
     * 继承的方法computeScroll()，
     * 需要自己通过调用Scroller的computeScrollOffset()来确定滚动是否完成，
     * 如果滚动未完成就滚动到当前位置并继续重绘
     */
    @Override
    public void computeScroll() {
        // The framework calls this while drawing. While the Scroller is still running, the view
        // jumps to its current Y and posts another invalidate so the next frame continues. X is
        // always set to 0.
        if (scroller.computeScrollOffset()) {
            scrollTo(0, scroller.getCurrY());
            postInvalidate();
            /*继续调用postInvalidate()去重绘界面*/
        }
    }

    /*判断滚动的是否碰到边界，碰到则回弹*/
    public final void springBack() {
        // bottom is the visible height less bottomInset.
        int bottom = getHeight() - bottomInset;
        // When scrolled above the top, or when the content is shorter than the visible area, the
        // view animates back to scrollY 0, e.g. scrollY -60 starts a scroll of +60.
        if (getScrollY() < 0 || bottom > contentHeight) {
            Logger.log("顶部回弹");
            Logger.log("getScrollY()=" + getScrollY());
            scroller.startScroll(0, getScrollY(), 0, -getScrollY());
            invalidate();
            // 判断到底
        } else if (getScrollY() + bottom > contentHeight) {
            Logger.log("底部回弹");
            Logger.log("getScrollY()=" + getScrollY()+",getScrollY() + height - mTotleLength="+(getScrollY() + bottom
                    - contentHeight));
            // Moves back by the overshoot so the visible bottom lines up with contentHeight, e.g.
            // contentHeight 2000, bottom 800 and scrollY 1300 give an overshoot of 100 and scrollY
            // ends at 1200.
            scroller.startScroll(0, getScrollY(), 0, -(bottom + getScrollY() - contentHeight));
            invalidate();
        } else {
            Logger.log("不回弹");
            Logger.log("getScrollY()=" + getScrollY());
        }
    }
}
