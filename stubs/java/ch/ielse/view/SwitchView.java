// Stand-in for ch.ielse.view.SwitchView (not served by a registry): only the members this app calls.
package ch.ielse.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch: a rounded track with a round knob. A click does not move it by itself: it
 * asks the listener, a() to turn on, b() to turn off, and the listener moves it with a(boolean)
 * (animated) or setOpened(boolean) (at once). a() tells whether it is on.
 */
public class SwitchView extends View {

    public interface a {
        void a();

        void b();
    }

    private static final int COLOR_OFF = 0xFFE3E3E3;

    protected int colorOn = 0xFF4CD864;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private boolean opened;
    private float position;
    private ValueAnimator animator;
    private a listener;

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public boolean a() {
        return opened;
    }

    public void a(boolean on) {
        if (animator != null) {
            animator.cancel();
        }
        opened = on;
        animator = ValueAnimator.ofFloat(position, on ? 1f : 0f);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                position = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void setOpened(boolean on) {
        if (animator != null) {
            animator.cancel();
        }
        opened = on;
        position = on ? 1f : 0f;
        invalidate();
    }

    public void setOnStateChangedListener(a listener) {
        this.listener = listener;
    }

    @Override
    public boolean performClick() {
        if (opened) {
            listener.b();
        } else {
            listener.a();
        }
        return super.performClick();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth();
        float h = getHeight();
        float r = h / 2f;
        track.set(0, 0, w, h);

        // The off colour under the on colour, which shows as the knob moves right.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(COLOR_OFF);
        canvas.drawRoundRect(track, r, r, paint);
        paint.setColor(colorOn);
        paint.setAlpha((int) (position * 255));
        canvas.drawRoundRect(track, r, r, paint);

        float knobX = r + position * (w - 2 * r);
        float knobR = r * 0.85f;
        paint.setColor(0xFFFFFFFF);
        canvas.drawCircle(knobX, r, knobR, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1f);
        paint.setColor(0xFFCCCCCC);
        canvas.drawCircle(knobX, r, knobR, paint);
    }
}
