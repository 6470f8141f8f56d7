/*
 * Draws a battery icon in the left half of the view and the level as text in the right half.
 * onSizeChanged builds a BatteryLayout of body, cap and fill rectangles from the left half. It
 * also starts a background thread that shrinks the text size until "100%" fits that half width,
 * then asks for a redraw of the text area. setBatteryState stores the level and charging state and
 * redraws only when one of them changed. onDraw paints the body and cap, then either a full fill
 * with a lightning path when charging, or a fill whose width is the level's share of the fill
 * rectangle.
 */
package com.widget.status;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.sydalia.cn.nubia.m3z.R;

import n2018.util.RandomColor;

public class WdgBatteryView extends View{
    
    
    public WdgBatteryView(Context context) {
        this(context, null);
    }
    
    BatteryLayout layout;
    /**
     * Pixels kept between the view's left edge and the battery shapes, and between the cap and the
     * text.
     */
    static int padding = 4;
    static int gap = 4;
    
    Context context = null;
    Paint fillPaint = null;
    Paint textPaint = null;
    float textSize = 50f;
    int level;//电量百分比
    boolean isCharging = false;
    float cornerRadius = 12f;
    RectF drawRect = new RectF();
    int chargingState = 0; // not charging = 1, charging = 2;
    int backgroundColor;
    int fillColor;
    int boltColor;
    int viewWidth, viewHeight;
    int direction;//方向，取值 1 或 2，默认 1
    
    public void setDirection(int direction) {
        // Values outside 1..2, including 0 and negatives, fall back to 1.
        if((direction <= 0) || direction > 2){
            direction = 1;
        }
        this.direction = direction;
    }
    
    public final void setBatteryState(int level, boolean charging){
        int anotherState = charging? 2 : 1;
        
        // chargingState starts at 0, which matches neither 1 nor 2, so the first call always
        // stores its values.
        if((this.level != level) || (chargingState != anotherState)){
            this.level = level;
            chargingState = anotherState;
        }else{
            return;
        }
        
        // Before the first layout the state is only kept; the draw after that layout shows it.
        if(layout != null){
            invalidate();
        }
    }
    
    public WdgBatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        if(isInEditMode()){
            backgroundColor = RandomColor.randomColor();
            fillColor = RandomColor.randomColor();
            boltColor = RandomColor.randomColor();
        }else{
            Resources res = context.getResources();
            backgroundColor = res.getColor(R.color.bg_battery);
            fillColor = res.getColor(R.color.bg_battery_in);
            boltColor = res.getColor(R.color.bg_battery_bolt);
        }
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setDither(true);
        fillPaint.setStrokeJoin(Paint.Join.ROUND);
        fillPaint.setStrokeCap(Paint.Cap.ROUND);
        fillPaint.setColor(backgroundColor);
        
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(backgroundColor);
        
        direction = 1;
        
        boltPath = new Path();
    }
    
    @Override
    protected void onSizeChanged(final int w, final int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        // Only the left half of the width goes to the battery shapes; the text uses the right
        // half.
        layout = new BatteryLayout(w / 2, h);
        //设置字体大小
        
        final float initialTextSize = textSize;
        
        Thread measureTextThread = new Thread(new Runnable() {
            
            @Override
            public void run() {
                Paint paint = new Paint();
                float size = initialTextSize;
                
                while (true) {
                    //这个字能占到0~0.5的长度
                    paint.setTextSize(size);
                    if (!(paint.measureText("100%") > w / 2f)) {
                        break;
                    }
                    size--;
                }
                
                // postInvalidate can be called from a non-UI thread, and its rectangle limits the
                // redraw to the text half.
                textSize = size;
                textPaint.setTextSize(textSize);
                //重绘文字区域
                postInvalidate(viewWidth / 2, 0, viewWidth, viewHeight);
            }
        });
        

        measureTextThread.start();
        
        
        //临界
        if(cornerRadius > (h / 6f)){
            // Caps the corner radius at one sixth of the height, so h 60 lowers the default 12 to
            // 10. The cap only ever lowers the value, so a later, larger size keeps the lowered
            // radius.
            cornerRadius = h / 6f;
        }
        
        if(isInEditMode()){
            // Gives the editor preview a charging state at 40 percent.
            setBatteryState(40, true);
        }
    }
    
    /**
     * Splits the given width into battery parts. With width 100 and height 100: restWidth 92, unit
     * 5, bodyWidth 87, bodyHeight 44, capHeight 22, innerWidth 70 and innerHeight 33.
     */
    final class BatteryLayout{
        public BatteryLayout(int width, int height){
            this.width = width;
            this.height = height;
            
            // (width / 4f) * 4f equals width up to float rounding; padding then comes off both
            // sides.
            float restWidth = (this.width / 4f) * 4f;
            restWidth = restWidth - padding * 2;
            
            unit = Math.round(restWidth / 20f);
            bodyWidth = Math.round(restWidth - unit);
            bodyHeight = Math.round(bodyWidth / 2f);
            capHeight = Math.round(bodyHeight / 2f);
            innerWidth = Math.round((bodyWidth / 10f) * 8f);
            innerHeight = Math.round((bodyHeight / 4f) * 3f);
            
            // Body and cap are centred vertically. With the example numbers, the body spans x
            // 4..91 and y 28..72, and the cap spans x 91..96 and y 39..61.
            bodyRect = new RectF(padding, (this.height - bodyHeight) / 2f, padding + bodyWidth, (this.height + bodyHeight) / 2f);
            
            capRect = new RectF(padding + bodyWidth, (this.height - capHeight) / 2f, padding + restWidth, (this.height + capHeight) / 2f);
            
            // The fill is centred in the body: left (87 + 8 - 70) / 2 = 12.5 and right 82.5, with
            // y 33.5..66.5; its centre, 47.5, is also the body's centre.
            fillRect = new RectF((bodyWidth + 2 * padding - innerWidth) / 2f,  (this.height - innerHeight) / 2f, (bodyWidth + 2 * padding + innerWidth) / 2f, (this.height + innerHeight) / 2f);
            
        }
        
        int unit;
        int bodyWidth;
        int bodyHeight;
        int capHeight;
        int innerWidth;
        int innerHeight;
        int width;
        int height;
        
        RectF bodyRect;
        RectF capRect;
        RectF fillRect;
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Any state other than 2, including the initial 0, takes the level-proportional branch.
        // Both branches rely on the layout that onSizeChanged builds.
        if(chargingState == 2){
            fillPaint.setColor(backgroundColor);
            //电池主体
            canvas.drawRoundRect(layout.bodyRect, cornerRadius, cornerRadius, fillPaint);
            //电池盖
            canvas.drawRect(layout.capRect, fillPaint);
            //内填充
            fillPaint.setColor(fillColor);
            // When charging, the whole inner rectangle is filled whatever the level.
            canvas.drawRect(layout.fillRect, fillPaint);
            //闪电
            fillPaint.setColor(boltColor);
            // Vertical inset of the bolt tips from the fill's top and bottom: one fortieth of the
            // view height.
            float unit = (viewHeight / 40.0f);
            
            // Rebuilt on each draw. The path runs from the middle of the fill's left edge to an
            // upper tip, an inner notch, the middle of the right edge, a lower tip and a second
            // notch. x is measured in 55ths of innerWidth and y in 64ths of innerHeight. A fill
            // style closes the path back to its start.
            boltPath.reset();
            boltPath.moveTo(layout.fillRect.left, viewHeight / 2);
            
            //35
            boltPath.lineTo(layout.fillRect.left + (layout.innerWidth / 55f) * 35f, layout.fillRect.top + unit);
            //30//36
            boltPath.lineTo(layout.fillRect.left + (layout.innerWidth / 55f) *30f, layout.fillRect.top + (layout.innerHeight / 64f) * 36f);
            
            boltPath.lineTo(layout.fillRect.right, viewHeight / 2);
            
            //20//64
            boltPath.lineTo(layout.fillRect.left + (layout.innerWidth / 55f) *20f, layout.fillRect.bottom - unit);
            
            //25//28
            boltPath.lineTo(layout.fillRect.left + (layout.innerWidth / 55f) *25f, layout.fillRect.top + (layout.innerHeight / 64f) * 28f);
            boltPath.moveTo(layout.fillRect.left, viewHeight / 2);
            canvas.drawPath(boltPath, fillPaint);
        }else{
            fillPaint.setColor(backgroundColor);
            //电池主体
            canvas.drawRoundRect(layout.bodyRect, cornerRadius, cornerRadius, fillPaint);
            
            //电池盖
            canvas.drawRect(layout.capRect, fillPaint);
            
            //内填充
            fillPaint.setColor(fillColor);
            
            // The fill width is the level's share of the inner width: level 40 with the example
            // fill 12.5..82.5 ends at 12.5 + 70 * 0.4 = 40.5.
            float innerEndXFactor = (layout.fillRect.right - layout.fillRect.left)  / 100f * level + layout.fillRect.left;
            drawRect.set(layout.fillRect.left, layout.fillRect.top, innerEndXFactor, layout.fillRect.bottom);
            canvas.drawRect(drawRect , fillPaint);
        }
        
        //文字
        String txt = (level + "%");
        Paint.FontMetricsInt fntMtrs = textPaint.getFontMetricsInt();
        // Centres the font box vertically: baseline = middle - half the box height - top. Because
        // top is negative, the baseline sits below the middle.
        int baseline = viewHeight / 2 - (fntMtrs.bottom-fntMtrs.top)/2 - fntMtrs.top;
        // capRect.right + padding equals the left-half width (96 + 4 = 100 in the example), so the
        // text starts where the battery half ends.
        canvas.drawText(txt, layout.capRect.right + padding, baseline, textPaint);
    }
    
    Path boltPath;
}
