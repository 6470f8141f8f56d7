package n2018.util;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;

import com.sydalia.ui.Main.App;

/**
 * 显示相关工具类。
 */
public final class DisplayUtil
{
    /**
     * dp转换成屏幕像素px
     * @param context 环境
     * @param dpVal dp值
     * @return 像素px
     */
    public static int dpToPx(final Context context, final float dpVal)  
    {  
        // Adding 0.5 before the int cast rounds non-negative values to the nearest pixel. For
        // example, 10dp at density 1.5 gives 15.5, which becomes 16.
        return (int) (dpVal * context.getResources().
                getDisplayMetrics().density + 0.5f);  
    }
    
    /**
     * dp转换成屏幕像素px
     * 
     * @param dpVal dp值
     * @return 像素px
     */
    public static int dpToPx(final float dpVal)  
    {  
        // Uses the application resources, so no Context is needed. Rounding is the same as in the
        // other overload.
        return (int) (TypedValue.
                applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpVal, App.
                getInstance().getResources().getDisplayMetrics()) + 0.5f);  
    }
    /**
     * px转sp
     * @param pxVal px值
     * @return sp值
     */
    public static float pxToSp(final Context context, 
            final float pxVal)
    {  
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (pxVal / fontScale);  
    }  
    
    /**
     * sp转px
     * @param spVal sp值
     * @return px值
     */
    public static int spToPx(final Context context, 
            final float spVal)
    {  
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        // Rounds like dpToPx. For example, 12sp at scaledDensity 2.0 gives 24.5, which becomes 24.
        return (int) (spVal * fontScale + 0.5f);  
    }
    
    /**
     * 调整文字大小
     * @param text 文字
     * @param defautlTextSize 文字默认大小
     * @param maxHeight 最大高度
     * @param callback 调整结果回调
     */
    public static void fitTextSize(final String text, 
            final float defautlTextSize, final float maxHeight, 
            final SizeCallback callback)
    {
        // A zero height means there is nothing to fit, so the default size is reported unchanged.
        if(maxHeight == 0)
        {
            if(callback != null)
            {
                callback.onSizeReady(defautlTextSize);
            }
            
            return;
        }
        
        final int step = 1;
        final Paint textPaint = new Paint();
        textPaint.setTextSize(defautlTextSize);
        final Rect bounds = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), bounds);
        // The first estimate scales the size by the height ratio. For example, a 20-pixel-tall
        // text at size 30 with maxHeight 40 starts at size 60. Text without height (empty or
        // blank) has nothing to fit and keeps the default size.
        final float ratio = bounds.height() == 0 ? 1.0f : maxHeight / bounds.height();
        // The search direction is fixed once. Shrinking stops at the first size that fits, and
        // growing steps until the height reaches the limit.
        final boolean canBigger = ratio > 1.0f; 
        float textSize = ratio * defautlTextSize;
        while(true) 
        {
            textPaint.setTextSize(textSize);
            textPaint.getTextBounds(text, 0, text.length(), bounds);
            if(!canBigger)
            {
                if(bounds.height() > maxHeight)
                {
                    textSize -= step;
                }
                else
                {
                    break;
                }
            }
            else
            {
                if(bounds.height() < maxHeight)
                {
                    textSize += step;
                }
                else
                {
                    // When growing, the size is stepped back once, so the reported size is the
                    // last one that was below the limit.
                    textSize -= step;
                    break;
                }
            }
        }
        
        // The callback is called on the calling thread and may be null.
        if(callback != null)
        {
            callback.onSizeReady(textSize);
        }
    }
    
    /**
     * 大小回调
     */
    public interface SizeCallback
    {
        void onSizeReady(float size);
    }
}
