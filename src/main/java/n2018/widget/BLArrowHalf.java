/*
 * Draws a stroked arrow that can turn from one of four directions to another over an animation.
 * initialize reads the direction and the color from layout attributes. onSizeChanged sets the
 * stroke to a tenth of the height, and prepareArrow builds the resting shape for the current
 * direction. animateToDirection records the old direction and stores the new one; on each animator
 * callback, drawTransition rebuilds the shared path between the two shapes at the reported
 * progress, and the view is invalidated. changeDirection switches without animation, and onDraw
 * only strokes the path.
 */
package n2018.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.a.a.i;
import com.sydalia.cn.nubia.m3z.R;

import n2018.util.Logger;

/**
 * 这是实现了方向切换动画的箭头View
 */
public class BLArrowHalf extends View {

    private Context context;
    private Paint paint;
    private int color;
    /**
     * Rebuilt by drawTransition on every size change, every direct change and every animation
     * frame; onDraw strokes whatever the path last holds.
     */
    private Path path;
    /**
     * The target direction. animateToDirection updates it before the first frame, so getDirection
     * already reports the new value while the arrow is still turning.
     */
    private int direction;
    /**
     * Written only by setDenstinationDirection.
     */
    private int destinationDirection;

    /**
     * Every constructor ends in initialize; the one-argument form passes no attribute set.
     */
    public BLArrowHalf(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.initialize(context, attrs);
    }

    public BLArrowHalf(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BLArrowHalf(Context context) {
        super(context);
        this.initialize(context, null);
    }

    private void initialize(Context context, AttributeSet atrrs) {
        this.context = context;

        // Read by position: index 0 is taken as the direction, defaulting to 2 (DIRECTION_RIGHT),
        // and index 1 as the color.
        TypedArray arr = this.context.obtainStyledAttributes(atrrs, R.styleable.Arrow);
        this.direction = arr.getInt(0,2);
        int strokeColor = arr.getColor(1,-553186);

        arr.recycle();
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        // STROKE style draws the path as open lines, which the two-segment shapes in
        // drawTransition need.
        this.paint.setStyle(Paint.Style.STROKE);

        // A placeholder width; onSizeChanged always replaces it, since no width attribute is read
        // here.
        this.setPaintWidth(5);
        this.setColor(strokeColor);

        this.path = new Path();
    }

    /**
     * ovrride函数，改变宽和高时回调
     * @param w
     * @param h
     * @param oldw
     * @param oldh
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh){
        super.onSizeChanged(w,h,oldw,oldh);
        // The stroke is a tenth of the height and at least 1: a view 60 px tall gets 6, and one 5
        // px tall gets 1 instead of 0.5.
        float i = h / 10.0F;
        this.setPaintWidth(i > 1.0F ? i : 1.0F);
        // The path is built after the width is set because the inset is taken from the paint
        // width.
        this.prepareArrow(w,h);
    }

    /**
     * The drawing box for one build of the path. The constructor records only the size, so
     * setInset must run before any edge or inner size is read.
     */
    final class ArrowHalfBounds{
        float inset;
        int width;
        int height;

        float innerWidth;
        float innerHeight;

        float left;
        float top;
        float right;
        float bottom;

        public ArrowHalfBounds(int w, int h){
            this.width = w;
            this.height = h;
            Logger.log("宽 ："+width+" -- 高："+height);
        }

        public final void setInset(float inset) {
            this.inset = inset;
            // For a 40x60 view with inset 3: innerWidth 34, innerHeight 54, left 3, top 3, right
            // 37, bottom 57.
            this.innerHeight = (float)this.height - this.inset * 2.0F;
            this.innerWidth = (float)this.width - this.inset * 2.0F;
            this.left = inset;
            this.top = inset;
            this.right = (float)this.width - inset;
            this.bottom = (float)this.height - inset;
        }
    }

    private void setPaintColor(int color) {
        this.paint.setColor(color);
    }

    private void setPaintWidth(float width) {
        this.paint.setStrokeWidth(width);
    }

    /**
     * 公共接口，设置箭头的颜色
     *
     * @param color
     */
    public void setColor(int color) {
        this.color = color;
        this.setPaintColor(color);
    }

    /**
     * 公共接口，获取箭头颜色
     *
     * @return
     */
    public int getColor() {
        return this.color;
    }

    public static final int DIRECTION_LEFT = 1;
    public static final int DIRECTION_RIGHT = 2;
    public static final int DIRECTION_UP = 3;
    public static final int DIRECTION_DOWN = 4;

    /**
     * 不用动画触发
     * @param durection
     */
    public final void changeDirection(int durection){
        // setDirection only stores the value, so here the path is rebuilt at the current size and
        // redrawn. There is no range check; a value outside 1 to 4 leaves the path empty.
        setDirection(durection);
        prepareArrow(getWidth(),getHeight());
        invalidate();
    }
    /**
     * 公共接口，设置方向
     *
     * @param direction
     */
    public void setDirection(int direction) {
        // Stores the value only; the path is not rebuilt until prepareArrow runs, through
        // changeDirection or a size change.
        this.direction = direction;
    }

    /**
     * 公共接口，获取方向
     *
     * @return
     */
    public int getDirection() {
        return direction;
    }

    /**
     * Builds the resting shape: the same direction passed twice with progress 0 selects that
     * direction's resting branch in drawTransition.
     */
    private void prepareArrow(int w, int h) {
        ArrowHalfBounds arrowHalfBounds = new ArrowHalfBounds(w,h);
        arrowHalfBounds.setInset(this.paint.getStrokeWidth() / 2.0F);
        drawTransition(direction, direction, 0.0F, arrowHalfBounds);
    }

    public void setDenstinationDirection(int destinationDirection) {
        // A new value from 1 to 4 is stored; anything else only prints a stack trace from an
        // exception that is caught right here.
        if (this.destinationDirection != destinationDirection) {
            if (destinationDirection > 0 && destinationDirection <= 4) {
                this.destinationDirection = destinationDirection;
            } else {
                try {
                    throw new Exception("方向只能设置为：DIRECTION_LEFT DIRECTION_RIGHT DIRECTION_UP DIRECTION_DOWN");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 真正动画函数
     * @param direction
     */
    public final void animateToDirection(final int direction) {
        // An out-of-range direction only prints a stack trace; asking for the current direction
        // does nothing and causes no redraw.
        if (direction > 0 && direction <= 4) {
            if (this.direction != direction) {
                final int directionOld = this.direction;
                // The bounds are taken once, from the current size and stroke, and every frame of
                // this turn reuses them.
                final BLArrowHalf.ArrowHalfBounds bounds = new BLArrowHalf.ArrowHalfBounds(this.getWidth(), this.getHeight());
                bounds.setInset(this.paint.getStrokeWidth() / 2.0F);
                // Stored before the animation runs, so a later call compares against the target. A
                // prepareArrow call during the turn draws the target's resting shape until the
                // next frame rebuilds the path.
                this.direction = direction;
                // i.a is given 0 and 1 as its end values; drawTransition reads progress 0 as the
                // old shape and 1 as the new one.
                i animator = i.a(0.0F, 1.0F);
                animator.c();
                animator.a(new DecelerateInterpolator());
                animator.a(new i.b() {
                    @Override
                    public final void a(i animation) {
                        // The value from d() is cast to Float; directionOld and bounds are the
                        // ones captured when this turn started.
                        float value = (Float)animation.d();
                        drawTransition(direction, directionOld, value, bounds);
                        // onDraw strokes the rebuilt path on the redraw this requests.
                        invalidate();
                    }
                });
                animator.a();
            }
        } else {
            try {
                throw new Exception("方向只能设置为：DIRECTION_LEFT DIRECTION_RIGHT DIRECTION_UP DIRECTION_DOWN");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 按进度progress生成从directionOld到direction的箭头路径
     */
    private void drawTransition(int direction, int directionOld, float progress, ArrowHalfBounds arrowHalfBounds) {

        Logger.log("方向direction："+direction+" -- directionOld："+directionOld);

        // At progress 1 the old direction is replaced by the new one, so the last frame draws the
        // new direction's resting shape instead of the end of the blend.
        if (progress == 1.0F){
            directionOld = direction;
        }

        // Reset first, so each call replaces the shape instead of adding segments to it.
        path.reset();

        // The outer test is on the target direction and the inner tests are on the pair; a target
        // outside 1 to 4 leaves the path empty.
        if (direction == BLArrowHalf.DIRECTION_LEFT || direction == BLArrowHalf.DIRECTION_RIGHT){
            if (direction == BLArrowHalf.DIRECTION_RIGHT && directionOld == BLArrowHalf.DIRECTION_RIGHT){
                // 展示右箭头
                this.path.moveTo(arrowHalfBounds.left + arrowHalfBounds.innerWidth / 2.0F, arrowHalfBounds.top);
                // The resting right arrow fills only the right half of the box: it runs from the
                // top centre to the right edge and back to the bottom centre.
                this.path.lineTo(arrowHalfBounds.right, arrowHalfBounds.innerHeight / 2.0F);
                this.path.lineTo(arrowHalfBounds.left + arrowHalfBounds.innerWidth / 2.0F, arrowHalfBounds.bottom);
            }else if (direction == BLArrowHalf.DIRECTION_LEFT && directionOld == BLArrowHalf.DIRECTION_LEFT) {
                // 展示左箭头
                this.path.moveTo(arrowHalfBounds.right, arrowHalfBounds.top);
                // The resting left arrow spans the full width, with its tip on the left edge at
                // half height.
                this.path.lineTo(arrowHalfBounds.left, arrowHalfBounds.height / 2.0F);
                this.path.lineTo(arrowHalfBounds.right, arrowHalfBounds.bottom);
            }else if (direction == BLArrowHalf.DIRECTION_RIGHT && directionOld == BLArrowHalf.DIRECTION_LEFT){
                // Two separate segments whose ends move linearly with progress. In the 40x60 box
                // (top 3, innerHeight 54), at 0 they form the left chevron meeting at (3,30); at
                // 0.5 both lie flat, at y 16.5 and 43.5; at 1 they meet at (37,30) on the right
                // edge.
                this.path.moveTo(arrowHalfBounds.left, arrowHalfBounds.innerHeight * (1.0F - progress) / 2.0F + arrowHalfBounds.top);
                this.path.lineTo(arrowHalfBounds.right, arrowHalfBounds.innerHeight * progress / 2.0F + arrowHalfBounds.top);
                this.path.moveTo(arrowHalfBounds.left, arrowHalfBounds.innerHeight * (progress + 1.0F) / 2.0F + arrowHalfBounds.top);
                this.path.lineTo(arrowHalfBounds.right, arrowHalfBounds.innerHeight * (2.0F - progress) / 2.0F + arrowHalfBounds.top);
            }else if (direction == BLArrowHalf.DIRECTION_LEFT && directionOld == BLArrowHalf.DIRECTION_RIGHT){
                // The same flattening run backwards: at 0 the segments meet on the right edge at
                // half height, and at 1 on the left edge.
                this.path.moveTo(arrowHalfBounds.left, arrowHalfBounds.innerHeight * progress / 2.0F + arrowHalfBounds.top);
                this.path.lineTo(arrowHalfBounds.right, arrowHalfBounds.innerHeight * (1.0F - progress) / 2.0F + arrowHalfBounds.top);
                this.path.moveTo(arrowHalfBounds.left, arrowHalfBounds.innerHeight * (2.0F - progress) / 2.0F + arrowHalfBounds.top);
                this.path.lineTo(arrowHalfBounds.right, arrowHalfBounds.innerHeight * (progress + 1.0F) / 2.0F + arrowHalfBounds.top);
            }else if ((direction == DIRECTION_LEFT || direction == DIRECTION_RIGHT)
                    && (directionOld == DIRECTION_DOWN || directionOld == DIRECTION_UP)) {
                if (direction == DIRECTION_LEFT && directionOld == DIRECTION_DOWN) {

                    // Three points, with the middle one as the tip. Up to progress 0.5 the tip
                    // slides along the bottom edge from the centre to the bottom-left corner, then
                    // climbs the left edge to half height. At 0 this is a full-height down chevron
                    // and at 1 a full-width left chevron; both formulas for the tip give the
                    // bottom-left corner at 0.5, so it does not jump.
                    this.path.moveTo(arrowHalfBounds.left + arrowHalfBounds.innerWidth * progress, arrowHalfBounds.top);
                    if (progress <= .5f) this.path.lineTo(arrowHalfBounds.left + arrowHalfBounds.innerWidth * (1.0f - progress * 2.0f) / 2.0f, arrowHalfBounds.bottom);
                    else this.path.lineTo(arrowHalfBounds.left, arrowHalfBounds.top + arrowHalfBounds.innerHeight - arrowHalfBounds.innerHeight * (progress - .5f));
                    this.path.lineTo(arrowHalfBounds.right, arrowHalfBounds.top + arrowHalfBounds.innerHeight * progress);

                } else if (direction == DIRECTION_LEFT && directionOld == DIRECTION_UP) {

                    // The same turn, starting from an up chevron: the tip runs along the top edge
                    // to the top-left corner by 0.5, then down the left edge to half height.
                    this.path.moveTo(arrowHalfBounds.left + arrowHalfBounds.innerWidth * progress, arrowHalfBounds.bottom);
                    if (progress <= .5f) this.path.lineTo(arrowHalfBounds.left + arrowHalfBounds.innerWidth * (1.0f - progress * 2.0f) / 2.0f, arrowHalfBounds.top);
                    else this.path.lineTo(arrowHalfBounds.left, arrowHalfBounds.innerHeight * (progress - .5f) + arrowHalfBounds.top);
                    this.path.lineTo(arrowHalfBounds.right, arrowHalfBounds.top + arrowHalfBounds.innerHeight * (1.0f - progress));

                } else if (direction == DIRECTION_RIGHT && directionOld == DIRECTION_DOWN) {

                    // Starts from the resting down shape (tip at the bottom centre, arms at half
                    // height) and moves toward the resting right shape. At 0.5 both halves give
                    // (left, bottom), (right, bottom) and (right, top), a right angle in the
                    // bottom-right corner; in the 40x60 box that is (3,57), (37,57) and (37,3).
                    if (progress <= .5f) {
                        this.path.moveTo(arrowHalfBounds.left, arrowHalfBounds.top + arrowHalfBounds.innerHeight * (progress + .5f));
                        this.path.lineTo(arrowHalfBounds.left + arrowHalfBounds.innerWidth * (progress + .5f), arrowHalfBounds.bottom);
                        this.path.lineTo(arrowHalfBounds.right, arrowHalfBounds.innerHeight * (.5f - progress) + arrowHalfBounds.top);
                    } else {
                        this.path.moveTo(arrowHalfBounds.left + arrowHalfBounds.innerWidth * (progress - .5f), arrowHalfBounds.bottom);
                        this.path.lineTo(arrowHalfBounds.right, arrowHalfBounds.bottom - arrowHalfBounds.innerHeight * (progress - .5f));
                        this.path.lineTo(arrowHalfBounds.right - arrowHalfBounds.innerWidth * (progress - .5f), arrowHalfBounds.top);
                    }

                } else if (direction == DIRECTION_RIGHT && directionOld == DIRECTION_UP) {
                    // From a full-height up chevron, the tip runs right along the top edge to the
                    // top-right corner by 0.5, then down the right edge to half height, ending as
                    // a full-width right chevron.
                    this.path.moveTo(arrowHalfBounds.left, arrowHalfBounds.top + arrowHalfBounds.innerHeight * (1.0f - progress));
                    if (progress <= .5f) this.path.lineTo(arrowHalfBounds.left + arrowHalfBounds.innerWidth * (progress + .5f), arrowHalfBounds.top);
                    else this.path.lineTo(arrowHalfBounds.right, arrowHalfBounds.top + arrowHalfBounds.innerHeight * (progress - .5f));
                    this.path.lineTo(arrowHalfBounds.left + arrowHalfBounds.innerWidth * (1.0f - progress), arrowHalfBounds.bottom);

                }
            }
        }else if (direction == DIRECTION_UP || direction == DIRECTION_DOWN) {

            // The resting down arrow fills only the lower half: its arms start at half height and
            // meet at the bottom centre.
            if (direction == DIRECTION_DOWN && directionOld == DIRECTION_DOWN) {
                // 展示向下箭头
                this.path.moveTo(arrowHalfBounds.left, arrowHalfBounds.top+arrowHalfBounds.innerHeight/2);
                this.path.lineTo(arrowHalfBounds.width/2.0F, arrowHalfBounds.bottom);
                this.path.lineTo(arrowHalfBounds.right, arrowHalfBounds.top+arrowHalfBounds.innerHeight/2);
            } else if (direction == DIRECTION_UP && directionOld == DIRECTION_UP) {
                // The resting up arrow spans the full height.
                this.path.moveTo(arrowHalfBounds.left, arrowHalfBounds.bottom);
                this.path.lineTo(arrowHalfBounds.width/2.0F, arrowHalfBounds.top);
                this.path.lineTo(arrowHalfBounds.right, arrowHalfBounds.bottom);
            } else if (direction == DIRECTION_UP && directionOld == DIRECTION_DOWN) {
                // At 0 the segments meet at the bottom centre. At 0.5 they are two vertical lines,
                // at a quarter and at three quarters of the inner width, and at 1 they meet at the
                // top centre.
                this.path.moveTo(arrowHalfBounds.left + arrowHalfBounds.innerWidth * progress /2.0F, arrowHalfBounds.top);
                this.path.lineTo(arrowHalfBounds.left + arrowHalfBounds.innerWidth * (1.0F - progress) /2.0F, arrowHalfBounds.bottom);
                this.path.moveTo(arrowHalfBounds.left + arrowHalfBounds.innerWidth * (2.0F - progress) /2.0F, arrowHalfBounds.top);
                this.path.lineTo(arrowHalfBounds.left + arrowHalfBounds.innerWidth * (progress + 1.0F) /2.0F, arrowHalfBounds.bottom);
            } else if (direction == DIRECTION_DOWN && directionOld == DIRECTION_UP) {
                // The reverse of the previous case: at 0 the segments meet at the top centre, and
                // at 1 at the bottom centre.
                this.path.moveTo(arrowHalfBounds.left + arrowHalfBounds.innerWidth * (1.0F - progress) /2.0F, arrowHalfBounds.top);
                this.path.lineTo(arrowHalfBounds.left + arrowHalfBounds.innerWidth * progress /2.0F, arrowHalfBounds.bottom);
                this.path.moveTo(arrowHalfBounds.left + arrowHalfBounds.innerWidth * (progress + 1.0F) /2.0F, arrowHalfBounds.top);
                this.path.lineTo(arrowHalfBounds.left + arrowHalfBounds.innerWidth * (2.0F - progress) /2.0F, arrowHalfBounds.bottom);
            } else if (direction == DIRECTION_UP && directionOld == DIRECTION_LEFT) {
                // From the full-width left chevron, the tip climbs the left edge to the top-left
                // corner by 0.5, then moves right along the top edge to the centre, ending as a
                // full-height up chevron.
                this.path.moveTo(arrowHalfBounds.right, arrowHalfBounds.top + arrowHalfBounds.innerHeight * progress);
                if (progress <= 0.5d){
                    this.path.lineTo(arrowHalfBounds.left, arrowHalfBounds.top + arrowHalfBounds.innerHeight * (0.5f - progress));
                }else{
                    this.path.lineTo(arrowHalfBounds.left + arrowHalfBounds.innerWidth * (progress - 0.5f), arrowHalfBounds.top);
                }
                this.path.lineTo(arrowHalfBounds.left + arrowHalfBounds.innerWidth * (1.0F - progress), arrowHalfBounds.bottom);
            } else if (direction == DIRECTION_UP && directionOld == DIRECTION_RIGHT) {
                // Mirror of the turn from the left: the tip climbs the right edge to the top-right
                // corner, then moves left along the top edge to the centre.
                this.path.moveTo(arrowHalfBounds.left, arrowHalfBounds.top + arrowHalfBounds.innerHeight * progress);
                if (progress <= 0.5d){
                    this.path.lineTo(arrowHalfBounds.right, arrowHalfBounds.top + arrowHalfBounds.innerHeight * (0.5f -progress));
                }else{
                    this.path.lineTo(arrowHalfBounds.right - arrowHalfBounds.innerWidth * (progress - 0.5f), arrowHalfBounds.top);
                }
                this.path.lineTo(arrowHalfBounds.left + arrowHalfBounds.innerWidth * progress, arrowHalfBounds.bottom);
            } else if (direction == DIRECTION_DOWN && directionOld == DIRECTION_LEFT) {
                // From the left chevron to a full-height down chevron: the tip slides down the
                // left edge to the bottom-left corner by 0.5, then right along the bottom edge to
                // the centre.
                this.path.moveTo(arrowHalfBounds.left + arrowHalfBounds.innerWidth * (1.0f - progress), arrowHalfBounds.top);
                if (progress <= .5f) this.path.lineTo(arrowHalfBounds.left, arrowHalfBounds.top + arrowHalfBounds.innerHeight * (progress + .5f));
                else this.path.lineTo(arrowHalfBounds.left + arrowHalfBounds.innerWidth * (progress - .5f), arrowHalfBounds.bottom);
                this.path.lineTo(arrowHalfBounds.right, arrowHalfBounds.top + arrowHalfBounds.innerHeight * (1.0f - progress));

            } else if (direction == DIRECTION_DOWN && directionOld == DIRECTION_RIGHT) {
                Logger.log("向下旋转的动画这行这个 ："+progress);
                // Starts from the resting right shape and ends at the resting down shape; at 0.5
                // the points are (right, top), (right, bottom) and (left, bottom), a right angle
                // in the bottom-right corner.
                if (progress <= 0.5d) {
                    path.moveTo(arrowHalfBounds.left + arrowHalfBounds.innerWidth * (progress + 0.5f),arrowHalfBounds.top);
                    path.lineTo(arrowHalfBounds.right , arrowHalfBounds.top + arrowHalfBounds.innerHeight * (progress + 0.5f));
                    path.lineTo(arrowHalfBounds.right - arrowHalfBounds.innerWidth * (progress + 0.5f), arrowHalfBounds.bottom);
                } else {
                    path.moveTo(arrowHalfBounds.right , arrowHalfBounds.top + arrowHalfBounds.innerHeight * (progress - 0.5f));
                    path.lineTo(arrowHalfBounds.right - arrowHalfBounds.innerWidth * (progress - 0.5f), arrowHalfBounds.bottom);
                    path.lineTo(arrowHalfBounds.left , arrowHalfBounds.bottom - arrowHalfBounds.innerHeight * (progress - 0.5f));
                }
            }
        }
    }

    /**
     * 重写onDraw参数，绘画布局
     *
     * @param canvas
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(this.path, this.paint);
    }
}
