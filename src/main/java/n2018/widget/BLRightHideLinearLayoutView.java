/*
 * Implements a horizontal strip that the user can drag to slide a content view out to the right
 * and back. The panel is moved by changing the control view's left margin, `offsetX`, which stays
 * between 0 (opened) and `contentWidth` (closed). `onTouchEvent` starts tracking only when the
 * press lands on the control view. While the finger moves, the offset follows at two-thirds of the
 * finger's travel. On release, a fling or how far the drag went decides whether to call `close` or
 * run the opening animation. Both animations are run by `ScrollerCompat` instances, which
 * `computeScroll` polls on every frame, feeding each position back through `applyOffset`.
 */
package n2018.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.widget.ScrollerCompat;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sydalia.cn.nubia.m3z.R;

import n2018.util.Logger;

public class BLRightHideLinearLayoutView extends LinearLayout {

    private static final int TOUCH_STATE_NONE = 0;
    private static final int TOUCH_STATE_X = 1;
    private static final int TOUCH_STATE_Y = 2;
    /**
     * `TOUCH_STATE_X` means the press landed on the control; the first move turns it into
     * `TOUCH_STATE_Y`, meaning a drag is in progress. `TOUCH_STATE_NONE` makes MOVE events be
     * ignored.
     */
    private int touchState = TOUCH_STATE_NONE;
    private float downX;
    private View contentView;
    /**
     * Index 0 is shown on the control while opened and index 1 while closed; both stay null until
     * `loadIcons` runs.
     */
    private Drawable[] icons = new Drawable[2];
    private View controlView;
    /**
     * Measured once in the constructor; it sets the full travel of the panel and the scale of
     * animation durations.
     */
    private int contentWidth;
    private int rightMarginDp = 3;
    private int leftMarginDp = 5;
    /**
     * Mirrors the control's current left margin in pixels, always clamped by `applyOffset` to
     * 0..`contentWidth`.
     */
    private int offsetX;
    private int scrollDistance;
    private int flingDirection;
    private boolean isFling;
    /**
     * Field initializers run after the superclass constructor, so `getContext` is already
     * available to `dpToPx` here.
     */
    private int flingDistance = this.dpToPx(15);
    private int flingVelocity = this.dpToPx(500);
    private GestureDetector.OnGestureListener gestureListener;
    private GestureDetectorCompat gestureDetector;

    private static final int PANEL_OPENED = 2;
    private static final int PANEL_CLOSED = 3;
    private Interpolator openInterpolator;
    private Interpolator closeInterpolator;
    private ScrollerCompat openScroller;
    private ScrollerCompat closeScroller;
    private DragListener dragListener;
    /**
     * Holds `PANEL_OPENED` or `PANEL_CLOSED`; together with `hideState` it selects which scroller
     * `computeScroll` polls.
     */
    private int panelState;
    private int hideState;



    private BLRightHideLinearLayoutView(final Context context) {
        super(context);
    }

    /**
     * `controlView` must be an `ImageView`, because the icon swaps cast it. Null interpolators
     * give both scrollers their default interpolation.
     */
    public BLRightHideLinearLayoutView(final View contentView, final View controlView) {

        this(contentView, controlView, null, null);
    }

    private BLRightHideLinearLayoutView(final View contentView, final View controlView,
                                        final Interpolator openInterpolator, final Interpolator closeInterpolator) {

        this(contentView.getContext());
        this.openInterpolator = openInterpolator;
        this.closeInterpolator = closeInterpolator;
        this.contentView = contentView;
        this.controlView = controlView;


        // The fields are converted in place, so after construction they hold pixels, not dp.
        this.rightMarginDp = this.dpToPx(this.rightMarginDp);
        this.leftMarginDp = this.dpToPx(this.leftMarginDp);
        // The panel starts opened, which matches the initial `offsetX` of 0.
        this.setTouchState(true);
        this.gestureListener = new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(final MotionEvent e) {

                BLRightHideLinearLayoutView.this.isFling = false;
                return true;
            }

            @Override
            public boolean onSingleTapUp(final MotionEvent e) {

                return super.onSingleTapUp(e);
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

                // A fling needs both more than 15 dp of raw horizontal travel and more than 500
                // dp/s of horizontal speed. Positive velocity (rightward) records direction 1 and
                // leftward records direction 2.
                if (Math.abs(e1.getRawX() - e2.getRawX()) > BLRightHideLinearLayoutView.this.flingDistance && Math.abs(velocityX) > BLRightHideLinearLayoutView.this.flingVelocity) {

                    BLRightHideLinearLayoutView.this.isFling = true;
                    if (velocityX > 0) {
                        BLRightHideLinearLayoutView.this.flingDirection = 1;
                    } else {
                        BLRightHideLinearLayoutView.this.flingDirection = 2;
                    }
                }
                Logger.debug("impose="+flingVelocity +", velocityX = " +velocityX );

                return super.onFling(e1, e2, velocityX, velocityY);
            }
        };
        this.gestureDetector = new GestureDetectorCompat(this.getContext(), this.gestureListener);
        if (null != this.closeInterpolator) {
            this.closeScroller = ScrollerCompat.create(this.getContext(), this.closeInterpolator);
        } else
            this.closeScroller = ScrollerCompat.create(this.getContext());
        if (null != this.openInterpolator) {
            this.openScroller = ScrollerCompat.create(this.getContext(), this.openInterpolator);
        } else
            this.openScroller = ScrollerCompat.create(this.getContext());

        // The content keeps any id it already has; otherwise it gets 1, and the control always
        // gets 2.
        if (contentView.getId() <= 0) contentView.setId(1);
        this.controlView.setId(2);

        this.setOrientation(HORIZONTAL);
        // Both children are measured with no constraint to obtain their natural widths; the
        // content's width becomes the sliding distance.
        this.controlView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        contentView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);

        // The control is added first, so a left margin on it pushes both it and the content to the
        // right.
        this.addView(this.controlView);
        this.addView(contentView);
        this.contentWidth = contentView.getMeasuredWidth();

        Logger.verbose("控制View.width=" + this.controlView.getMeasuredWidth());
        Logger.verbose("内容View.width=" + contentView.getMeasuredWidth());
    }

    /**
     * True sets the opened pair (`PANEL_OPENED`, hideState 0); false sets the closed pair
     * (`PANEL_CLOSED`, hideState 1).
     */
    private void setTouchState(boolean isSwitchOn) {
        if (isSwitchOn) {
            this.panelState = PANEL_OPENED;
            this.hideState = 0;
        } else {
            this.panelState = PANEL_CLOSED;
            this.hideState = 1;
        }
    }

    /**
     * Adding 0.5 before truncation rounds to the nearest pixel: 15 dp at density 1.5 is 22.5,
     * which becomes 23.
     */
    private int dpToPx(final int dpValue) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue,
                this.getContext().getResources().getDisplayMetrics()) + 0.5F);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }



    @Override
    public boolean onTouchEvent(final MotionEvent event) {

        boolean result = true;
        // The detector sees every event before the switch, so `isFling` is already set when
        // ACTION_UP is handled.
        this.gestureDetector.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                this.downX = event.getX();
                this.touchState = TOUCH_STATE_NONE;
                int right = this.controlView.getRight();
                int left = this.controlView.getLeft();
                Logger.verbose("left="+left+",right="+right+",downX="+downX);
                // Only a press strictly inside the control's horizontal bounds arms dragging;
                // other presses leave the state at none.
                if (this.downX < right && this.downX > left)
                {

                    this.touchState = TOUCH_STATE_X;
                    Logger.verbose("按下");
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                Logger.verbose("抬起,isFling="+isFling+",mTouchState="+touchState);
                // Gestures that did not start on the control are passed to the default
                // `LinearLayout` handling.
                if (this.touchState != TOUCH_STATE_X && this.touchState != TOUCH_STATE_Y) {
                    result = super.onTouchEvent(event);
                    break;
                }
                if (this.isFling) {

                    Logger.verbose("flingDirection="+flingDirection);
                    // A rightward fling closes the panel, a leftward one falls through to the
                    // opening animation and any other direction ends handling.
                    if (this.flingDirection == 1) {
                        close();
                        break;
                    }
                    if (this.flingDirection != 2) {
                        break;
                    }
                } else if (this.touchState == TOUCH_STATE_Y) {
                    // Rightward travel is positive and scaled by 1/1.5, as during the move. With
                    // `contentWidth` 300 the threshold is 100: dragging right 180 px gives 120 and
                    // closes, while dragging right 90 px gives 60 and snaps back open.
                    int last = (int) ((event.getX() - this.downX) / 1.5f);
                    int dis = contentWidth;
                    if (this.panelState == PANEL_OPENED) {
                        int tmp = (int) ((float) dis / 3f);
                        boolean beyondThird = last > tmp;
                        Logger.verbose("last > half ? " + beyondThird);
                        Logger.verbose("last="+last+",temp="+tmp+",last > temp ?= "+beyondThird);
                        if (beyondThird) {
                            // Exactly `contentWidth` of travel only updates the state and icon;
                            // any other distance beyond a third animates the close.
                            if (last != dis) {
                                close();
                                break;
                            }
                            this.panelState = PANEL_CLOSED;
                            ((ImageView) controlView).setImageDrawable(icons[1]);
                            break;
                        }
                        // Zero travel keeps the panel opened without animating; other small drags
                        // reach the opening animation below.
                        if (last == 0) {
                            this.panelState = PANEL_OPENED;
                            ((ImageView) controlView).setImageDrawable(this.icons[0]);
                            break;
                        }
                    } else {
                        // From the closed state, any rightward drag or a leftward drag of at most
                        // a third closes again. For `contentWidth` 300, dragging left 180 px gives
                        // -120, which exceeds 100 and opens.
                        if (-last <= (int) ((float) dis / 3f)) {
                            if (last != dis) {
                                close();
                                break;
                            }
                            this.panelState = PANEL_CLOSED;
                            ((ImageView) controlView).setImageDrawable(this.icons[1]);
                            break;
                        }
                        if (last == 0) {
                            this.panelState = PANEL_OPENED;
                            ((ImageView) controlView).setImageDrawable(this.icons[0]);
                            break;
                        }
                    }
                } else if (this.hideState == 3) {
                    close();
                    break;
                }

                // every remaining case animates the panel open
                this.panelState = PANEL_OPENED;
                this.hideState = 0;
                ((ImageView) controlView).setImageDrawable(this.icons[0]);
                Logger.info("打开");
                int dis = this.contentWidth;
                Logger.debug("mControlView.getLeft()="+controlView.getLeft());
                Logger.verbose("offsetX="+offsetX);
                // The opening animation scrolls x from -offsetX up to 0, which `applyOffset` turns
                // into a margin going from `offsetX` down to 0.
                int last = this.offsetX;
                this.scrollDistance = last;
                // A full-width travel lasts 350 ms, scaled linearly; from `offsetX` 100 with
                // `contentWidth` 300, it lasts 116 ms.
                int duration = (int) ((float) this.scrollDistance / dis * 350.0f);
                Logger.verbose("mOpenScroller.startScroll("+
                        (-last) +
                        ", 0, "
                        +scrollDistance+
                        ", " +duration +")");
                this.openScroller.startScroll(-last, 0, this.scrollDistance, 0, duration);
                // The invalidate leads to `computeScroll`, which drives the animation frame by
                // frame.
                this.postInvalidate();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // MOVE events are ignored unless the press started on the control.
                if (this.touchState != TOUCH_STATE_X && this.touchState != TOUCH_STATE_Y) {
                    break;
                }
                this.touchState = TOUCH_STATE_Y;
                // Leftward travel is positive here, the opposite sign of ACTION_UP, so dragging
                // right yields a negative value that `applyOffset` turns into a positive margin.
                int last = (int) (this.downX - event.getX());
                last = (int) ((float) last / 1.5f);
                if (this.panelState == PANEL_OPENED) {
                    this.applyOffset(last);
                } else {
                    // When closed, the offset starts from -contentWidth. With width 300, dragging
                    // left 150 px gives 100 - 300 = -200, which pulls the margin back from 300 to
                    // 200.
                    int dis = last - this.contentWidth;
                    Logger.verbose("滑动,dis="+dis);
                    this.applyOffset(dis);
                }
                break;
            }
            default:
                break;
        }
        return result;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * The state and icon switch right away, before the close animation starts.
     */
    private void close() {
        this.panelState = PANEL_CLOSED;
        this.hideState = 1;
        ((ImageView) controlView).setImageDrawable(this.icons[1]);

        Logger.info("关闭");
        int dis = this.contentWidth;
        // The scroll goes from -offsetX to -contentWidth, so the margin ends at `contentWidth`.
        // From `offsetX` 100 with width 300, the distance is -200 and the duration 200/300 × 350 =
        // 233 ms.
        this.scrollDistance = -(dis - this.offsetX);
        final int duration = (int) ((float) Math.abs(this.scrollDistance) / dis * 350.0f);
        Logger.verbose("mCloseScroller.startScroll("+
                (-offsetX) +
                ", 0, "
                +scrollDistance+
                ", " +duration +")");
        this.closeScroller.startScroll(-this.offsetX, 0, this.scrollDistance, 0, duration);
        this.postInvalidate();
    }

    private void applyOffset(int disOffsetX) {
        // The offset is clamped to -contentWidth..0, then negated into the margin. The margin
        // therefore never goes negative or beyond the content width.
        if (disOffsetX < -contentWidth) {
            disOffsetX = -contentWidth;
        }
        if (disOffsetX > 0) {
            disOffsetX = 0;
        }
        Logger.verbose("实际移动dis->"+disOffsetX);
        final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) this.controlView.getLayoutParams();
        params.leftMargin = -disOffsetX;
        offsetX = params.leftMargin;
        // Reassigning the layout params makes the parent lay out again, which moves both children.
        controlView.setLayoutParams(params);
        Logger.verbose("设置OK");
        // Each applied offset posts another frame, so `computeScroll` keeps polling until the
        // active scroller finishes.
        postInvalidate();
    }




    @Override
    public void computeScroll() {
        // `panelState` only holds `PANEL_OPENED` or `PANEL_CLOSED`, so any state not marked closed
        // polls the open scroller. The scroller left unpolled keeps its own state but no longer
        // moves the view.
        if (panelState != PANEL_CLOSED && hideState != 1) {
            if (panelState == PANEL_OPENED || hideState == 0) {
                Logger.verbose("--打开动画执行中--");
                if (this.openScroller.computeScrollOffset()) {
                    int dis = this.openScroller.getCurrX();
                    Logger.verbose("mOpenScroller.getCurrX()="+dis);
                    this.applyOffset(dis);
                }
            }
        } else {
            Logger.verbose("--关闭动画执行中--");
            if (closeScroller.computeScrollOffset()) {
                int dis = this.closeScroller.getCurrX();
                Logger.verbose("mCloseScroller.getCurrX()="+dis);
                applyOffset(dis);
            }
        }

    }


    /**
     * Must run before the first state change, or the icon swaps set a null drawable on the
     * control.
     */
    public final void loadIcons() {
        Drawable down = getResources().getDrawable(R.drawable.iv_usage_download1);
        Drawable up = getResources().getDrawable(R.drawable.iv_usage_upload1);
        this.icons[0] = down;
        this.icons[1] = up;
    }

    public interface DragListener {

    }

    /**
     * The listener is only stored; `DragListener` declares no methods.
     */
    public void setOnDragGestureListener(DragListener listener) {
        this.dragListener = listener;
    }

}
