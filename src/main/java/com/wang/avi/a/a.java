/*
 * Draws three circles in a row and animates their sizes. Each circle has its own scale factor in
 * b. Three repeating animators, started 120 ms apart, write into those factors and then call b().
 */
package com.wang.avi.a;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.wang.avi.Indicator;

import java.util.ArrayList;

public final class a extends Indicator {

  /**
   * One scale factor per circle, all starting at full size.
   */
  private float[] b = {1, 1, 1};

  @Override public final void draw(Canvas canvas, Paint paint) {
    // Example: if the smaller of c() and d() is 68, radius is (68 - 8) / 6 = 10; circles sit 2 *
    // 10 + 4 = 24 apart, and x places the middle one at c() / 2.
    float radius = (Math.min(c(), d()) - 8F) / 6F;
    float x = c() / 2 - (radius * 2 + 4);
    float y = d() / 2;
    for (int i = 0; i < 3; i++) {
      canvas.save();
      canvas.translate(x + radius * 2 * i + 4 * i, y);
      // Scaling after the translate shrinks each circle around its own centre.
      canvas.scale(b[i], b[i]);
      canvas.drawCircle(0, 0, radius, paint);
      canvas.restore();
    }
  }

  @Override public final ArrayList<ValueAnimator> a() {
    ArrayList<ValueAnimator> animators = new ArrayList<>();
    long[] delays = new long[] { 120L, 240L, 360L };
    for (int i = 0; i < 3; i++) {
      final int index = i;
      // Each 750 ms cycle goes from 1 down to 0.3 and back; a repeat count of -1 is
      // ValueAnimator.INFINITE.
      ValueAnimator scaleAnim = ValueAnimator.ofFloat(1, 0.3f, 1);
      scaleAnim.setDuration(750);
      scaleAnim.setRepeatCount(-1);
      scaleAnim.setStartDelay(delays[i]);
      addUpdateListener(scaleAnim, new ValueAnimator.AnimatorUpdateListener() {
        @Override public final void onAnimationUpdate(ValueAnimator animation) {
          // index is a final per-iteration copy, so each listener updates only its own circle.
          b[index] = (float) animation.getAnimatedValue();
          b();
        }
      });
      animators.add(scaleAnim);
    }
    return animators;
  }
}
