/*
 * Draws a password-strength meter as five rounded bar segments across the top two-fifths of the
 * view, with one text label centred below them. The highlighted segments and the label's position
 * depend on `level`. A level of 1 lights the first segment, 3 lights the first three and 5 lights
 * all five, each in `colorLow`. The rest of the segments are painted in `colorMid`. `setLevel`
 * stores the value and requests a redraw. `onDraw` then recomputes every coordinate from the
 * current width and height.
 */
package n2018.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.sydalia.cn.nubia.m3z.R;

import n2018.util.DisplayUtil;
import n2018.util.Logger;

public class BLPasswordLevel extends View {

    private Paint barPaint;
    Paint textPaint;

    private Context context;
    private int colorLow, colorMid, textColor;
    /**
     * Only 1, 3 and 5 highlight segments and draw a label; any other value paints all five
     * segments in `colorMid` and draws no text.
     */
    private int level;
    /**
     * `viewWidth` and `viewHeight` are assigned only in `onSizeChanged` under edit mode, and are
     * read by `onDraw` only in that mode.
     */
    int viewWidth;
    int viewHeight;
    public BLPasswordLevel(Context context) {
        super(context);
        this.context = context;
        initBarPaint();
        initTextPaint();
    }

    public BLPasswordLevel(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Styleable indices 0, 1 and 2 supply the low colour, the level and the mid colour;
        // `textColor` reads index 2 as well.
        TypedArray ta = this.context.obtainStyledAttributes(attrs, R.styleable.PasswordLecel);
        colorLow = ta.getColor(0, 0xffffc900);
        colorMid = ta.getColor(2, 0xffd2d1cf);
        textColor = ta.getColor(2, Color.BLACK);
        // Without the attribute the level is 0, which draws five `colorMid` segments and no label.
        level = ta.getInteger(1, 0);
        // The `TypedArray` must be recycled once all values are read, so every read comes before
        // this call.
        ta.recycle();
        initBarPaint();
        initTextPaint();
    }

    public BLPasswordLevel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initBarPaint();
        initTextPaint();
    }

    private void initBarPaint() {
        barPaint = new Paint();
        barPaint.setAntiAlias(true);
        barPaint.setStyle(Paint.Style.FILL);
        barPaint.setDither(true);
        barPaint.setStrokeJoin(Paint.Join.ROUND);
        barPaint.setStrokeCap(Paint.Cap.ROUND);
    }
    private void initTextPaint(){
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setDither(true);
        textPaint.setColor(textColor);
        // The size is in raw pixels; `onDraw` may shrink it, and since `textPaint` is kept, the
        // smaller size carries into later draws.
        textPaint.setTextSize(50f);
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        MeasureSpec.getMode(widthMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bot){
        super.onLayout(changed,left,top,right,bot);
        Logger.log("onLayout");
    }
@Override
protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    // In the layout editor the view is drawn at level 1 with the size reported here, so a sample
    // of the meter is shown.
    if (isInEditMode()){
        viewWidth = w;
        viewHeight = h;
        level = 1;
    }
}
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w,h;
        if (isInEditMode()){
            w = viewWidth;
            h = viewHeight;
        }else {
             w = this.getWidth();
             h = this.getHeight();
        }
        // The width is cut into five text cells of 10/56 each plus gaps of a tenth of a cell. For
        // w = 560, txtW = 100, side = 10, and five steps of 110 end at 550. The floor of 10 keeps
        // the segments from collapsing on very narrow views.
        float txtW = w * 10.0f / 56.0f;
        if (txtW < 10) {
            txtW = 10f;
        }
        float side = txtW / 10.0f;
        Logger.verbose("gap=" + side);
        // The bars fill the top two-fifths of the height; for h = 100, barHeight = 40.
        float barHeight = (h<<1)/5.0f;

        barPaint.setColor(0xffffffff);
        // The bar band is cleared to opaque white first, so unlit areas between segments show
        // white.
        canvas.drawRect(0, 0, w, (h<<1)/5, barPaint);

        // With stroke width equal to `barHeight` and round caps, each line extends `barHeight/2`
        // past its endpoints. Insetting both ends by that amount makes segment i span exactly from
        // i*step + side to (i+1)*step. For w = 560 the spans are 10–110, 120–220 and so on up to
        // 450–550, drawn centred at y = barHeight/2.
        barPaint.setStrokeWidth(barHeight);
        float step = side + txtW;

        float[] mainPos = null;
        // Each pair of points below is one segment, so level 1 gives one lit segment, level 3
        // gives three and level 5 gives five.
        if (1 == level) {
            mainPos = new float[] { side + barHeight / 2, barHeight / 2,
                    step - barHeight / 2, barHeight / 2 };
        } else if (3 == level) {
            mainPos = new float[] { side + barHeight / 2, barHeight / 2,
                    step - barHeight / 2, barHeight / 2,
                    step + side + barHeight / 2, barHeight / 2,
                    step * 2 - barHeight / 2, barHeight / 2,
                    step * 2 + side + barHeight / 2, barHeight / 2,
                    step * 3 - barHeight / 2, barHeight / 2 };
        } else if (5 == level) {
            mainPos = new float[] { side + barHeight / 2, barHeight / 2,
                    step - barHeight / 2, barHeight / 2,
                    step + side + barHeight / 2, barHeight / 2,
                    step * 2 - barHeight / 2, barHeight / 2,
                    step * 2 + side + barHeight / 2, barHeight / 2,
                    step * 3 - barHeight / 2, barHeight / 2,
                    step * 3 + side + barHeight / 2, barHeight / 2,
                    step * 4 - barHeight / 2, barHeight / 2,
                    step * 4 + side + barHeight / 2, barHeight / 2,
                    step * 5 - barHeight / 2, barHeight / 2 };
        }
        
        
        if (null != mainPos) {
            barPaint.setColor(colorLow);
            canvas.drawLines(mainPos, barPaint);
        }
        
        // The grey segments complement the lit ones: segments 2–5 for level 1, 4–5 for level 3,
        // none for level 5 and all five otherwise.
        float[] secondaryPos = null;
        if (1 == level) {
            
            secondaryPos = new float[] { step + side + barHeight / 2, barHeight / 2,
                    step * 2 - barHeight / 2, barHeight / 2,
                    step * 2 + side + barHeight / 2, barHeight / 2,
                    step * 3 - barHeight / 2, barHeight / 2,
                    step * 3 + side + barHeight / 2, barHeight / 2,
                    step * 4 - barHeight / 2, barHeight / 2,
                    step * 4 + side + barHeight / 2, barHeight / 2,
                    step * 5 - barHeight / 2, barHeight / 2 };
            
        } else if (3 == level) {
           secondaryPos = new float[] { step * 3 + side + barHeight / 2, barHeight / 2,
                    step * 4 - barHeight / 2, barHeight / 2,
                    step * 4 + side + barHeight / 2, barHeight / 2,
                    step * 5 - barHeight / 2, barHeight / 2 };
        } else if (5 == level) {
            secondaryPos = null;
        } else {
            secondaryPos = new float[] { side + barHeight / 2, barHeight / 2,
                    step - barHeight / 2, barHeight / 2,
                    step + side + barHeight / 2, barHeight / 2,
                    step * 2 - barHeight / 2, barHeight / 2,
                    step * 2 + side + barHeight / 2, barHeight / 2,
                    step * 3 - barHeight / 2, barHeight / 2,
                    step * 3 + side + barHeight / 2, barHeight / 2,
                    step * 4 - barHeight / 2, barHeight / 2,
                    step * 4 + side + barHeight / 2, barHeight / 2,
                    step * 5 - barHeight / 2, barHeight / 2 };

        }
        if (null!=secondaryPos){
            barPaint.setColor(colorMid);
            canvas.drawLines(secondaryPos, barPaint);
        }

        // The same derivation as `txtW` and `side`, so the label cells line up with the bar
        // segments above them.
        float txtWidth = w * 10.0f / 56.0f;
        if (txtWidth < 10) {
            txtWidth = 10f;
        }
        float gap = txtWidth/10f;
        // 0.7h is the centre of the lower three-fifths (from 0.4h to h), which is where the label
        // is centred vertically.
        float baseLine = 0.70000005f * h;
        Rect rect = new Rect();
        String low = "\u4f4e";
        String mid = "\u4e2d";
        String high = "\u9ad8";


        // The height of the low label's glyph is used as the fit test for every label; the limit
        // is the lower three-fifths less 4 px.
        textPaint.getTextBounds(low,0,1,rect);
        // shrink the text size when the glyph does not fit into the lower part of the view
        if (rect.height() > h*3f/5f -4f){
         DisplayUtil.fitTextSize(low, textPaint.getTextSize(), h*3/5f-4f, new DisplayUtil.SizeCallback() {
             @Override
             public void onSizeReady(float  textFontSize) {
                 textPaint.setTextSize(textFontSize);
             }
         });

        }
        // The x position `(txtWidth - txtSize)/2 + gap` centres the glyph in the first segment's
        // span. The y position puts the font's top-to-bottom box centred on `baseLine`: the box
        // top lands at `baseLine` minus half its height.
        if ( 1 == level) {
            float txtSize  =textPaint.measureText(low);
            Paint.FontMetricsInt fontMetricsInt = textPaint.getFontMetricsInt();
            canvas.drawText(low,(txtWidth - txtSize)/2f + gap,baseLine- (fontMetricsInt.bottom-fontMetricsInt.top)/2f - fontMetricsInt.top,textPaint);
        } else if (3 ==level) {

            float txtSize  =textPaint.measureText(mid);
            Paint.FontMetricsInt fontMetricsInt = textPaint.getFontMetricsInt();
            // Adding two steps `(txtWidth + gap)*2` moves the centred label under the third
            // segment.
            canvas.drawText(mid,(txtWidth + gap)*2f + ((txtWidth - txtSize)/2f + gap),baseLine- (fontMetricsInt.bottom-fontMetricsInt.top)/2f - fontMetricsInt.top,textPaint);
        } else if (5 == level) {
            float txtSize  =textPaint.measureText(high);
            Paint.FontMetricsInt fontMetricsInt = textPaint.getFontMetricsInt();
            // Four steps move the label under the fifth segment.
            canvas.drawText(high,(txtWidth + gap)*4f + ((txtWidth - txtSize)/2f + gap),baseLine- (fontMetricsInt.bottom-fontMetricsInt.top)/2f - fontMetricsInt.top,textPaint);
        }
    }

    /**
     * `invalidate` schedules `onDraw`, which reads `level` again, so no other state needs
     * updating.
     */
    public void setLevel(int level) {

        this.level = level;
        invalidate();
    }

}
