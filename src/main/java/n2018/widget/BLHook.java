/*
 * Draws a check mark as a three-point stroked path inside a box that leaves 10% of the view free
 * on each side. The two-argument constructor reads the color from the layout before initPaint
 * builds the paint. onSizeChanged stores the size and sets the stroke to a tenth of the smaller
 * side, and onDraw rebuilds the path from those values on every draw.
 */
package n2018.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

import com.sydalia.cn.nubia.m3z.R;

/**
 * 对勾
 */

public class BLHook extends View {
    Paint paint;
    /**
     * 5 until the first onSizeChanged replaces it.
     */
    private float strokeWidth = 5;
    private int color;
    private int width, height;


    public BLHook(Context context) {
        super(context);
        initPaint();
    }

    public BLHook(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The color is read before initPaint so that the new paint picks it up; the other
        // constructors leave color at 0 until setColor is called.
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.Hook);
       color = arr.getColor(0, 0xfff78f1e);
        arr.recycle();
        initPaint();
    }

    public BLHook(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    public void setColor(int color){
        this.color = color;
        paint.setColor(color);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.height = h;
        this.width = w;
        // The stroke is a tenth of the smaller side and at least 1: a 100x40 view gets 4.
        float i = Math.min(height, width) / 10.0f;
        strokeWidth = i < 1 ? 1 : i;
        paint.setStrokeWidth(strokeWidth);
    }


    private void initPaint() {
        Context mContext = getContext();
        paint = new Paint();
        //设置是否抗锯齿
        paint.setAntiAlias(true);
        //设置是否防抖动
        paint.setDither(true);
        //设置是画实心还是空心
        paint.setStyle(Paint.Style.STROKE);
        //设置画笔的粗细程度
        paint.setStrokeWidth(strokeWidth);
        //设置画笔的颜色
        paint.setColor(color);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        HookBounds bounds = new HookBounds(width, height, strokeWidth);
        Path path = new Path();
        // The points lie in an 80% box centred in the view, with the ends pulled in by the stroke
        // width. For a 100x100 view with stroke 10, the margin is 10 and the points are about (20,
        // 57.5), (29.2, 80) and (80, 20).
        PointF point0 = new PointF((bounds.width - bounds.width * 0.8f) / 2 + bounds.strokeWidth, bounds.height * 0.8f + (bounds.height - bounds.height * 0.8f) / 2 - 0.40625f * (bounds.height * 0.8f));
        path.moveTo(point0.x, point0.y);

        PointF point1 = new PointF((bounds.width - bounds.width * 0.8f) / 2 + 0.23958333f * (bounds.width * 0.8f), (bounds.height - bounds.height * 0.8f) / 2 + bounds.height * 0.8f - bounds.strokeWidth);
        path.lineTo(point1.x, point1.y);

        PointF point2 = new PointF(bounds.width * 0.8f + (bounds.width - bounds.width * 0.8f) / 2 - bounds.strokeWidth, bounds.strokeWidth + (bounds.height - bounds.height * 0.8f) / 2);
        path.lineTo(point2.x, point2.y);
        canvas.drawPath(path, paint);
    }

  /**
   * Float copies of the size and stroke, so that the point arithmetic in onDraw runs in float.
   */
  final class HookBounds{

        float width;
        float height;
        float strokeWidth;

        public HookBounds(int w, int h,float str){
            this.width = w;
            this.height = h;
            this.strokeWidth = str;
        }
    }
}
