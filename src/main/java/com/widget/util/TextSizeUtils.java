/*
 * Converts between sp and pixels with the display's scaledDensity, and finds a text size whose
 * measured width fits a limit, either inline or on a new thread, reporting it through
 * TextFitCallback.
 */
package com.widget.util;

import android.content.Context;
import android.graphics.Paint;

public final class TextSizeUtils
{
  public static int spToPx(Context paramContext, float paramFloat)
  {
    float f = paramContext.getResources().getDisplayMetrics().scaledDensity;
    // Adding 0.5 before truncating rounds positive input to the nearest pixel: 13 sp at
    // scaledDensity 1.5 gives 19.5 + 0.5, which becomes 20.
    return (int)(paramFloat * f + 0.5F);
  }

  public static float pxToSp(Context paramContext, float paramFloat)
  {
    return paramFloat / paramContext.getResources().getDisplayMetrics().scaledDensity;
  }
  public static void fitTextSizeAsync(final String paramString, final float paramFloat1, final float paramFloat2, final TextFitCallback paramTextFitCallback) {
    // Each call starts a new thread, so the callback runs off the UI thread.
    new Thread(new Runnable()
    {
      @Override
      public final void run() {
        TextSizeUtils.fitTextSize(paramString, paramFloat1, paramFloat2, paramTextFitCallback);
      }
    }).start();
  }

  // Shrinks the text size in steps of 2 until the text fits the given width (0 = no limit).
  public static void fitTextSize(String paramString, float paramFloat1, float paramFloat2, TextFitCallback paramTextFitCallback)
  {
    if (paramFloat2 == 0.0F)
      paramFloat2 = 2147483647.0F;
    Paint localPaint = new Paint();
    while (true)
    {
      localPaint.setTextSize(paramFloat1);
      // The size never drops to zero or below: from 3 it can reach 1, but from 2 it stops, so the
      // reported size may still be wider than the limit.
      if (!(localPaint.measureText(paramString) > paramFloat2) || paramFloat1 - 2.0F <= 0.0F) {
        break;
      }
      paramFloat1 -= 2.0F;
    }
    if (paramTextFitCallback != null)
      paramTextFitCallback.onTextSizeFit(paramFloat1);
  }

  public static abstract interface TextFitCallback
  {
    public abstract void onTextSizeFit(float paramFloat);
  }
}
