/*
 * Draws a stroked chevron pointing left, right, up or down inside the view. initialize reads the
 * direction, the color and an optional stroke width from layout attributes and sets up the paint.
 * onSizeChanged sizes the stroke, pulls the drawing box in by half the stroke and rebuilds the
 * shared path for the current direction. onDraw only strokes that path. setDirection reruns
 * onSizeChanged at the current size and invalidates, so a new direction shows at once, while
 * setColor changes only the paint.
 */
package n2018.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.sydalia.cn.nubia.m3z.R;

/**
 * @Description : 根据方向绘制箭头的view
 */
public class BLArrow extends View {

    /**
     * Kept from the constructor so that initialize can read styled attributes through it.
     */
    private Context context;

    // 箭头打底颜色和宽度
    private Paint paint;
    /**
     * The last color passed to setColor, returned by getColor; the paint holds the same value.
     */
    private int color;
    /**
     * The stroke width from the layout attribute, or 5 when the attribute is absent; initialize
     * holds -1 here only briefly, to detect that absence.
     */
    private int strokeWidth;
    /**
     * True when the layout gave a stroke width; onSizeChanged then keeps that width instead of
     * deriving one from the height.
     */
    private boolean strokeWidthSet = false;

    // 箭头形状
    private Path path;

    // 代表方向
    private int direction;
    /**
     * Written only by setDenstinationDirection, which accepts 1 to 4.
     */
    private int destinationDirection;

    /**
     * Inflation constructor; every constructor ends in initialize, and the one-argument form
     * passes no attribute set.
     */
    public BLArrow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context, attrs);
    }

    public BLArrow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BLArrow(Context context) {
        super(context);
        initialize(context, null);
    }

    private void initialize(Context context, AttributeSet attrs) {
        this.context = context;

        // The attributes are read by position below: index 0 as the direction, 1 as the color and
        // 2 as the stroke width, so these indexes depend on the entry order in R.styleable.Arrow.
        TypedArray arr = this.context.obtainStyledAttributes(attrs, R.styleable.Arrow);

        // The default 2 is DIRECTION_RIGHT.
        direction = arr.getInt(0, 2);
        int strokeColor = arr.getColor(1,0xfff78f1e);
        // -1 marks a missing attribute for the check below.
        strokeWidth = arr.getInteger(2, -1);

        // recycle returns the TypedArray to the system for reuse, so every value is copied out
        // before this line.
        arr.recycle();

        paint = new Paint();
        paint.setAntiAlias(true);
        // STROKE style draws only the line along the path, which gives an open chevron rather than
        // a filled triangle.
        paint.setStyle(Paint.Style.STROKE);

        // With no width given, 5 serves until the first onSizeChanged replaces it with a width
        // based on the height.
        if (strokeWidth == -1){
            strokeWidthSet = false;
            strokeWidth = 5;
        }else{
            strokeWidthSet = true;
        }
        paint.setStrokeWidth(strokeWidth);
        // The layout's width, or 5 when it gave none; onSizeChanged keeps a layout width and
        // replaces the 5 with a height-based width.
        setPaintWidth(strokeWidth);
        // Goes through setColor so that the color field and the paint stay in step.
        setColor(strokeColor);

        // Starts empty, so onDraw strokes nothing until onSizeChanged fills the path.
        path = new Path();
    }

    /**
     * Override方法，小部件大小改变时的回调方法，
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Without a layout width, the stroke is a tenth of the height and at least 1: a view 60 px
        // tall gets 6, and one 8 px tall gets 1 rather than 0.8.
        if (!strokeWidthSet){
            float i = h / 10.0f;
            setPaintWidth(i > 1? i : 1);
        }
        ArrowBounds arrowBounds = new ArrowBounds(w, h);
        // Half the stroke is the inset: a stroke is centred on its path, so edges pulled in by
        // half the width keep the whole line inside the view. For a 40x60 view with stroke 6, the
        // box is left 3, top 3, right 37, bottom 57.
        float stroke = paint.getStrokeWidth()/2;
        arrowBounds.halfStroke = stroke;
        arrowBounds.innerHeight = arrowBounds.height - (arrowBounds.halfStroke *2);
        arrowBounds.innerWidth = arrowBounds.width - (arrowBounds.halfStroke *2);
        arrowBounds.left = stroke;
        arrowBounds.right = arrowBounds.width- stroke;
        arrowBounds.top = stroke;
        arrowBounds.bottom = arrowBounds.height - stroke;

        // Both locals hold direction; a value outside 1 to 4 matches no branch below and leaves
        // the path empty, so nothing is drawn.
        int tempDirection = direction;
        int tempDirectionOld = direction;

        // Cleared first so that the new segments replace the previous shape instead of being added
        // to it.
        path.reset();

        if (tempDirection == DIRECTION_LEFT || tempDirection == DIRECTION_RIGHT){

            if (tempDirection == DIRECTION_RIGHT && tempDirectionOld == DIRECTION_RIGHT) {
                // 展示右箭头
                path.moveTo(arrowBounds.left, arrowBounds.top);
                // The tip sits on the right edge at half height, since height / 2 equals top plus
                // innerHeight / 2. In the 40x60 box the points are (3,3), (37,30) and (3,57).
                path.lineTo(arrowBounds.right, arrowBounds.height / 2.0f);
                path.lineTo(arrowBounds.left, arrowBounds.bottom);

            } else if (tempDirection == DIRECTION_LEFT && tempDirectionOld == DIRECTION_LEFT) {
                // 展示左箭头
                path.moveTo(arrowBounds.right, arrowBounds.top);
                // Mirror of the right arrow: the tip is on the left edge at half height and the
                // arms end at the right-hand corners.
                path.lineTo(arrowBounds.left, arrowBounds.height / 2.0f);
                path.lineTo(arrowBounds.right, arrowBounds.bottom);

            } else if (tempDirection == DIRECTION_RIGHT && tempDirectionOld == DIRECTION_LEFT){

                path.moveTo(arrowBounds.left, arrowBounds.innerHeight / 2 + arrowBounds.top);
                path.lineTo(arrowBounds.right, arrowBounds.top + arrowBounds.innerHeight*0/2);

                path.moveTo(arrowBounds.left, arrowBounds.innerHeight / 2 + arrowBounds.top);
                path.lineTo(arrowBounds.right, arrowBounds.top + arrowBounds.innerHeight*2/2);

            } else if (tempDirection == DIRECTION_LEFT && tempDirectionOld == DIRECTION_RIGHT){

                path.moveTo(arrowBounds.left, arrowBounds.innerHeight*0/2 + arrowBounds.top);
                path.lineTo(arrowBounds.right, arrowBounds.innerHeight/2 + arrowBounds.top);

                path.moveTo(arrowBounds.left, arrowBounds.innerHeight*2/2  + arrowBounds.top);
                path.lineTo(arrowBounds.right, arrowBounds.innerHeight/2 + arrowBounds.top);

            } else if ((tempDirection == DIRECTION_LEFT || tempDirection == DIRECTION_RIGHT) &&
                    (tempDirectionOld == DIRECTION_DOWN || tempDirectionOld == DIRECTION_UP )){
                if (tempDirection == DIRECTION_LEFT && tempDirectionOld == DIRECTION_DOWN){

                    path.moveTo(arrowBounds.left + arrowBounds.innerWidth * 0 ,arrowBounds.top);
                    path.lineTo(arrowBounds.left + arrowBounds.innerWidth / 2,arrowBounds.bottom);
                    path.lineTo(arrowBounds.right, arrowBounds.top + arrowBounds.innerHeight * 0);
                }else if (tempDirection == DIRECTION_LEFT && tempDirectionOld == DIRECTION_UP){

                    path.moveTo(arrowBounds.left + arrowBounds.innerWidth * 0, arrowBounds.bottom);
                    path.lineTo(arrowBounds.left + arrowBounds.innerWidth / 2,arrowBounds.top);
                    path.lineTo(arrowBounds.right, arrowBounds.top + arrowBounds.innerHeight);
                }else if (tempDirection == DIRECTION_RIGHT && tempDirectionOld == DIRECTION_DOWN){

                    path.moveTo(arrowBounds.left + arrowBounds.innerWidth, arrowBounds.top);
                    path.lineTo(arrowBounds.left + arrowBounds.innerWidth * 0.5f, arrowBounds.bottom);
                    path.lineTo(arrowBounds.left, arrowBounds.top + arrowBounds.innerHeight*0);
                }else if (tempDirection == DIRECTION_RIGHT && tempDirectionOld == DIRECTION_UP){

                    path.moveTo(arrowBounds.left, arrowBounds.top + arrowBounds.innerHeight);
                    path.lineTo(arrowBounds.left + arrowBounds.innerWidth * 0.5f, arrowBounds.top);
                    path.lineTo(arrowBounds.left + arrowBounds.innerWidth, arrowBounds.bottom);
                }
            }
        } else if (tempDirection == DIRECTION_UP || tempDirection == DIRECTION_DOWN){

            if (tempDirection == DIRECTION_DOWN && tempDirectionOld == DIRECTION_DOWN) {
                // 展示向下箭头
                path.moveTo(arrowBounds.left, arrowBounds.top);
                // The tip is at the bottom centre and the arms start at the top corners; in the
                // 40x60 box the points are (3,3), (20,57) and (37,3).
                path.lineTo(arrowBounds.width / 2.0f, arrowBounds.bottom);
                path.lineTo(arrowBounds.right, arrowBounds.top);

            } else if (tempDirection == DIRECTION_UP && tempDirectionOld == DIRECTION_UP) {
                // 展示向上箭头
                path.moveTo(arrowBounds.left, arrowBounds.bottom);
                // Up arrow: the tip is at the top centre and the arms end at the bottom corners.
                path.lineTo(arrowBounds.width / 2.0f, arrowBounds.top);
                path.lineTo(arrowBounds.right, arrowBounds.bottom);

            } else if (tempDirection == DIRECTION_UP && tempDirectionOld == DIRECTION_DOWN){

                path.moveTo(arrowBounds.left + arrowBounds.innerWidth*0/2, arrowBounds.top);
                path.lineTo(arrowBounds.left + arrowBounds.innerWidth/2, arrowBounds.bottom);

                path.moveTo(arrowBounds.left + arrowBounds.innerWidth*2/2, arrowBounds.top);
                path.lineTo(arrowBounds.left + arrowBounds.innerWidth/2, arrowBounds.bottom);

            } else if (tempDirection == DIRECTION_DOWN && tempDirectionOld == DIRECTION_UP){

                path.moveTo(arrowBounds.left + arrowBounds.innerWidth/2, arrowBounds.top);
                path.lineTo(arrowBounds.left + arrowBounds.innerWidth*0/2, arrowBounds.bottom);

                path.moveTo(arrowBounds.left + arrowBounds.innerWidth/2, arrowBounds.top);
                path.lineTo(arrowBounds.left + arrowBounds.innerWidth*2/2, arrowBounds.bottom);

            } else if (tempDirection == DIRECTION_UP && tempDirectionOld == DIRECTION_LEFT){

                path.moveTo(arrowBounds.right, arrowBounds.top + arrowBounds.innerHeight*0);
                path.lineTo(arrowBounds.left, arrowBounds.top + arrowBounds.innerHeight*0.5f);
                path.lineTo(arrowBounds.left + arrowBounds.innerWidth, arrowBounds.bottom);

            } else if (tempDirection == DIRECTION_UP && tempDirectionOld == DIRECTION_RIGHT){

                path.moveTo(arrowBounds.left, arrowBounds.top + arrowBounds.innerHeight*0);
                path.lineTo(arrowBounds.right, arrowBounds.top + arrowBounds.innerHeight*0.5f);
                path.lineTo(arrowBounds.left + arrowBounds.innerWidth*0, arrowBounds.bottom);

            } else if (tempDirection == DIRECTION_DOWN && tempDirectionOld == DIRECTION_LEFT){

                path.moveTo(arrowBounds.left + arrowBounds.innerWidth, arrowBounds.top);
                path.lineTo(arrowBounds.left, arrowBounds.top + arrowBounds.innerHeight*0.5f);
                path.lineTo(arrowBounds.right, arrowBounds.top + arrowBounds.innerHeight);

            } else if (tempDirection == DIRECTION_DOWN && tempDirectionOld == DIRECTION_RIGHT){

                path.moveTo(arrowBounds.left + arrowBounds.innerWidth*0, arrowBounds.top);
                path.lineTo(arrowBounds.right, arrowBounds.top + arrowBounds.innerHeight*0.5f);
                path.lineTo(arrowBounds.left, arrowBounds.top + arrowBounds.innerHeight);

            }
        }
    }

    /**
     * The drawing box for one build of the path. The constructor records only the view size;
     * onSizeChanged then fills the inset fields, which stay 0 until it does.
     */
    final class ArrowBounds {

        int width;
        int height;
        public ArrowBounds(int a, int b){
            this.width = a;
            this.height = b;
        }

        /**
         * Half the paint width; every edge below is moved in by this amount.
         */
        float halfStroke;
        float innerWidth;
        float innerHeight;

        float left;
        float top;
        float right;
        float bottom;

    }


    /**
     * 设置箭头的颜色
     *
     * @param color
     */
    private void setPaintColor(int color) {
        paint.setColor(color);
    }

    /**
     * 设置箭头打底的笔画宽度
     *
     * @param width
     */
    private void setPaintWidth(float width) {
        paint.setStrokeWidth(width);
    }

    /**
     * 公共接口，设置箭头的颜色
     *
     * @param color
     */
    public void setColor(int color) {
        // Stores the color for getColor and applies it to the paint; nothing is invalidated here,
        // so the change shows at the next draw.
        this.color = color;
        setPaintColor(color);
    }

    /**
     * 公共接口，获取箭头颜色
     *
     * @return
     */
    public int getColor() {
        return color;
    }


    /**
     * 公共接口，设置方向
     *
     * @param direction
     */
    public void setDirection(int direction) {
        // No range check is made here; a value outside 1 to 4 gives an empty path.
        this.direction = direction;
        // The path is built from direction in onSizeChanged, so it is rebuilt here at the current
        // size and drawn again.
        onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
        invalidate();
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
     * Direction codes used by setDirection, by the direction attribute and by the 1 to 4 range
     * check in setDenstinationDirection.
     */
    public static final int DIRECTION_LEFT = 1;
    public static final int DIRECTION_RIGHT = 2;
    public static final int DIRECTION_UP = 3;
    public static final int DIRECTION_DOWN = 4;

    public void setDenstinationDirection(int destinationDirection){
        // An equal value changes nothing; a new value from 1 to 4 is stored. Anything else only
        // prints a stack trace and leaves the field unchanged, because the exception is thrown and
        // caught right here and callers never see it.
        if (this.destinationDirection != destinationDirection){
            if (destinationDirection > 0 && destinationDirection <= 4){
                this.destinationDirection = destinationDirection;
            }else{
                try {
                    throw new Exception("方向只能设置为：DIRECTION_LEFT DIRECTION_RIGHT DIRECTION_UP DIRECTION_DOWN" );
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The path is rebuilt in onSizeChanged, which setDirection also calls.
        canvas.drawPath(path, paint);
    }
}
