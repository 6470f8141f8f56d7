/*
 * Turns rows of a RecyclerView into swipe-to-delete rows, and reports taps, long presses and
 * deletes to an OnItemActionListener. On ACTION_DOWN it picks the row under the finger and caches
 * that row's itemLayout, adapter position and delete button width. ACTION_MOVE latches a direction
 * once the drag passes 3 px, then scrolls itemLayout horizontally within 0..deleteWidth. ACTION_UP
 * either reports a click or starts a Scroller run that snaps the row open or closed; computeScroll
 * plays that run and then settles swipeState. touchState and a Handler-posted runnable share the
 * long-press decision, and only the one cached row is moved at a time.
 */
package com.widget.recyclerview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.sydalia.cn.nubia.m3z.R;

import n2018.util.Logger;

public class ItemRemoveRecyclerView extends RecyclerView {

    /** 水平方向 */
    private boolean isHorizontal;
    /** 垂直方向 */
    private boolean isVertical;
    /** 上次触摸位置 */
    private int lastX, lastY;

    /** 正在执行滚动动画 */
    private boolean isAnimating;
    /** 拖动速率采集 */
    private VelocityTracker velocityTracker;

    /**
     * Created with new Handler(), so it is bound to the Looper of the thread that ran the
     * constructor; it only posts and cancels longPressRunnable.
     */
    Handler handler;
    
    /** 滚动辅助类 */
    private Scroller scroller;
    /** 删除按钮 */
    private TextView deleteButton;
    /** 删除按钮宽度 */
    private int deleteWidth;

    /** 接收点击、删除、长按消息 */
    private OnItemActionListener listener;

    /** 列表项布局（包含全部） */
    private LinearLayout itemLayout;
    /**
     * Adapter position of the row picked on the last ACTION_DOWN on a row. The click, long-press
     * and delete callbacks all report this value, so it stays fixed until the next such down.
     */
    private int position;

    /**
     * Holds a TOUCH_STATE value; it is reset to UP on ACTION_UP or ACTION_CANCEL.
     */
    private int touchState;

    /** 菜单状态，取值见 SWIPE_STATE */
    private int swipeState;
    
    /** 0: 菜单是收起的, 1:菜单滑动收起过程 2:菜单打开动画效果 3: 菜单完全打开时 */
    private static class SWIPE_STATE{
        private static final int 
         CLOSE     = 0,
         CLOSEING  = 1,
         OPENING   = 2,
         OPEN      = 3;
    }

    /** 0: 触点是抬起的, 1:触点有抬起时点击的潜在可能 2:触发长按事件 3: 触点滑动 */
    private static class TOUCH_STATE{
        private static final int 
         UP        = 0,
         TAP       = 1,
         LONG      = 2,
         SWIPE     = 3;
    }

    /**
     * Fires 1200 ms after a down on a row unless a move, up or cancel stops it first. Setting LONG makes
     * the following ACTION_UP skip onItemClick.
     */
    private Runnable longPressRunnable = new Runnable() {

        @Override public void run() {
            // A move past the threshold has already set SWIPE, and an up or cancel has set UP, so
            // only a still-pending tap becomes a long press.
            if (touchState == TOUCH_STATE.TAP) {
                touchState = TOUCH_STATE.LONG;
                if (listener != null) {
                    listener.onItemLongPress(position);
                }
            }
        }
    };

    public ItemRemoveRecyclerView(Context context) {
        this(context, null);

    }

    public ItemRemoveRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ItemRemoveRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        handler = new Handler();
        scroller = new Scroller(context, new LinearInterpolator());
        // Obtained here, recycled in onDetachedFromWindow and obtained again on the next touch.
        velocityTracker = VelocityTracker.obtain();
    }

    Context context;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //重置标记
                isVertical = false;

                // A new row is picked only while no menu is open or animating; in any other state
                // the down at most closes the open menu.
                if (swipeState == SWIPE_STATE.CLOSE) {
                    //当前菜单关闭状态
                    View view = findChildViewUnder(x, y);
                    if (view != null) {
                        //点位置有列表项
                        if (touchState == TOUCH_STATE.UP) {
                            touchState = TOUCH_STATE.TAP;
                            handler.postDelayed(longPressRunnable, 1200);
                        }
                        //获取菜单（列表项）
                        itemLayout = ((SmsViewHolder) getChildViewHolder(view)).itemLayout;
                        //获取当前位置
                        position = ((SmsViewHolder) getChildViewHolder(view)).getPosition();
                        //获取删除按钮
                        deleteButton = (TextView) itemLayout.findViewById(R.id.item_delete);
                        //获取删除按钮宽度
                        deleteWidth = deleteButton.getWidth();
                        //设置删除按钮的监听器
                        deleteButton.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                //执行删除
                                listener.onItemDelete(position);
                                //将侧边显示打开的菜单关闭
                                itemLayout.scrollTo(0, 0);
                                swipeState = SWIPE_STATE.CLOSE;
                            }
                        });
                    } else {
                        //点位置没有列表项，不处理
                        return false;
                    }

                } else {
                    // OPENING and CLOSEING fall through with no action; only a fully open menu is
                    // closed.
                    if (swipeState == SWIPE_STATE.OPEN) {
                        //当前菜单打开状态

                        //关闭菜单
                        scroller.startScroll(itemLayout.getScrollX(), 0, -deleteWidth, 0, 200);
                        invalidate();
                        swipeState = SWIPE_STATE.CLOSE;
                    }
                    // Returning false for ACTION_DOWN declines the gesture, so no row is picked
                    // and super.onTouchEvent is not reached.
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                //菜单界面移动坐标
                int scrollX = lastX - x;
                //如果已判定为垂直方向，水平位移为0
                if (isVertical) {
                    scrollX = 0;
                }
                int scrollY = lastY - y;
                //如果已判定为水平方向，垂直位移为0
                if (isHorizontal) {
                    scrollY = 0;
                }

                Logger.log("dx = " + scrollX + ",dy = " + scrollY);

                //判断现在移动方向，如果还没有方向 
                if (Math.max(Math.abs(scrollX), Math.abs(scrollY)) > 3) {
                    //取消长按判断
                    if (touchState != TOUCH_STATE.SWIPE) {
                        touchState = TOUCH_STATE.SWIPE;
                        handler.removeCallbacks(longPressRunnable);
                    }
                    // A drag is treated as vertical whenever |dy| is greater than |dx|.
                    if (Math.abs(scrollY) > Math.abs(scrollX)) {
                        //如果判定方向为垂直
                        isVertical = true;
                    } else {
                        // The direction latches for the whole gesture; isHorizontal is cleared
                        // only on ACTION_UP or ACTION_CANCEL.
                        isHorizontal = true;
                    }
                } else {
                    //释放判定
                    if (!isVertical) {
                        // Small moves never scroll the row, because scrollX ends at 0 here whether
                        // or not the gesture is vertical.
                        scrollX = 0;
                    }
                }

                //如果此刻有水平移动
                if (isHorizontal) {
                    int currentScrollX = itemLayout.getScrollX();
                    //最左端位置不能在滑动
                    if (currentScrollX + scrollX <= 0) {
                        itemLayout.scrollTo(0, 0);
                        return true;
                    }
                    //最右端位置不能再滑动
                    if (currentScrollX + scrollX >= deleteWidth) {
                        itemLayout.scrollTo(deleteWidth, 0);
                        return true;
                    }
                    //移动（scrollBy 是移动的增量）
                    itemLayout.scrollBy(scrollX, 0);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // Unlike ACTION_UP, a cancel starts no snap animation and leaves the row where the
                // drag left it.
                handler.removeCallbacks(longPressRunnable);
                isHorizontal = false;
                touchState = TOUCH_STATE.UP;
                break;
            case MotionEvent.ACTION_UP:
                // A click needs no latched direction and no long press that has already fired.
                if (!isHorizontal && !isVertical) {
                    if (listener != null && touchState != TOUCH_STATE.LONG) {
                        // Stops the still-pending long-press timer before the click is reported.
                        if (touchState != TOUCH_STATE.SWIPE) {
                            handler.removeCallbacks(longPressRunnable);
                        }
                        listener.onItemClick(position);
                    }
                }
                isHorizontal = false;
                touchState = TOUCH_STATE.UP;

                //速度计算类(计算单位：像素/1000ms)
                velocityTracker.computeCurrentVelocity(1000);
                //水平方向速度
                float xVelocity = velocityTracker.getXVelocity();
                //垂直方向速度
                float yVelocity = velocityTracker.getYVelocity();
                //x方向移动距离，y移动距离
                int startX = itemLayout.getScrollX(), dx = 0, dy;

                //方向判定
                //判断此刻需要往左移动还是往右移动
                if (Math.abs(xVelocity) > 100 && Math.abs(xVelocity) > Math.abs(yVelocity)) {
                    //水平速度大于100且大于垂直速度
                    if (xVelocity <= -100) {
                        //打开菜单
                        dx = deleteWidth - startX;
                        //触发菜单界面的打开
                        swipeState = SWIPE_STATE.OPENING;
                    } else if (xVelocity > 100) {
                        //手动关闭菜单
                        dx = -startX;
                        //触发菜单界面的关闭
                        swipeState = SWIPE_STATE.CLOSEING;
                    }
                } else {
                    //水平方向速度不够大，那么根据当前移动的位置，如果超过一半（删除按钮），则完全打开，否则关闭
                    if (startX >= deleteWidth / 2) {
                        // A slow release snaps by position. With deleteWidth 200 and startX 120,
                        // 120 >= 100, so dx = 80 and the menu opens. With startX 60, dx = -60 and
                        // the menu closes.
                        dx = deleteWidth - startX;
                        swipeState = SWIPE_STATE.OPENING;
                    } else if (startX < deleteWidth / 2) {
                        //手动关闭菜单
                        dx = -startX;
                        //触发菜单界面的关闭
                        swipeState = SWIPE_STATE.CLOSEING;
                    }
                }
                dy = 0;
                //平滑滚动
                scroller.startScroll(startX, 0, dx, dy, 200);
                //开启移动动画
                isAnimating = true;
                invalidate();
                // Drops this gesture's samples so that the next gesture starts with no velocity
                // history.
                velocityTracker.clear();
                break;
        }
        lastX = x;
        lastY = y;
        // While a horizontal drag is latched, RecyclerView's own handling is skipped so the list
        // does not scroll. ACTION_UP and ACTION_CANCEL clear the latch just before this line, so
        // those events still reach super.
        return isHorizontal ? true : super.onTouchEvent(event);
    }

    @Override
    public void computeScroll() {
        // The framework calls computeScroll while drawing. Each frame moves itemLayout, not this
        // list, to the Scroller's position, then invalidates to get the next frame. A new Scroller
        // starts finished, so this branch is skipped before any row is cached.
        if (scroller.computeScrollOffset()) {
            itemLayout.scrollTo(scroller.getCurrX(), scroller.getCurrY());
            invalidate();
        } else {
            // Only runs started by ACTION_UP are settled here: CLOSEING becomes CLOSE and OPENING
            // becomes OPEN.
            if (isAnimating) {
                isAnimating = false;
                if (swipeState == SWIPE_STATE.CLOSEING) {
                    swipeState = SWIPE_STATE.CLOSE;
                }
                if (swipeState == SWIPE_STATE.OPENING) {
                    swipeState = SWIPE_STATE.OPEN;
                }
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        //释放
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
        super.onDetachedFromWindow();
    }

    /**
    * 设置事件监听器
     */
    public void setOnItemClickListener(OnItemActionListener l) {
        // Replaces any earlier listener; with null, taps and long presses are no longer reported.
        listener = l;
    }

}
