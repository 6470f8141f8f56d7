/*
 * Draws two looping wave fills along the top of the view, each a chain of quadratic curves shifted
 * sideways by an animated offset and closed down to the bottom edge. Each Wave owns its path,
 * style and a repeating ValueAnimator. onMeasure restarts both animators with the measured width
 * as wavelength. Each animation frame stores the offset and posts a redraw, and onDraw rebuilds
 * both paths from the current offsets. The setters change only the primary wave, whose wavelength
 * and duration reach its animator at the next onMeasure.
 */
package n2018.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import n2018.util.DisplayUtil;
import n2018.util.Logger;

public class WaveView extends View {
    int viewWidth;
    int viewHeight;
    private Paint paint;
    /**
     * These colours carry no alpha byte; onDraw sets alpha separately after the colour.
     */
    private Wave primaryWave = new Wave(0x5E88C6);
    private Wave secondaryWave = new Wave(0xFFFFFF);
    /** Set by setWaveLength and setDurationInside, so onMeasure keeps the caller's values. */
    private boolean waveLengthSet, durationSet;

    public WaveView(Context context) {
        super(context);
        initPaint();
    }

    public WaveView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    public WaveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initPaint() {
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(1f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Wavelength is set to the current view width and the primary wave takes 5000 ms, unless
        // a setter gave the primary's; -1 keeps the stored value, as the secondary's 3000 ms.
        this.primaryWave.start(waveLengthSet ? -1 : this.getMeasuredWidth(), durationSet ? -1 : 5000);
        this.secondaryWave.start(this.getMeasuredWidth(), -1);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Outside edit mode these stay 0 here, and onDraw fills them from getWidth and getHeight.
        if (isInEditMode()) {
            viewWidth = w;
            viewHeight = h;
        }
        Logger.log("onSizeChanged");
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (viewWidth == 0) {
            viewWidth = getWidth();
        }
        if (viewHeight == 0) {
            viewHeight = getHeight();
        }
        // Nothing is drawn in edit mode or until both wavelengths are positive, which first
        // happens once onMeasure has run.
        if (!isInEditMode() && this.primaryWave.waveLength > 0 && this.secondaryWave.waveLength > 0) {
            this.primaryWave.path.reset();
            int waveTop = this.primaryWave.slope;
            int halfLength = this.primaryWave.waveLength / 2;
            // The primary path starts offset further left and the secondary offset further right,
            // so the two waves travel in opposite directions.
            this.primaryWave.path.moveTo(-this.primaryWave.waveLength - this.primaryWave.offset, waveTop);

            // Each pass adds one full wave, a crest over half the length and a trough over the
            // other half. Starting one wavelength left and running to one past the width keeps the
            // line across the whole view for any offset from 0 to waveLength. With width and
            // wavelength 1080 that makes four waves, from −1080 − offset to 3240 − offset.
            for (int x = -this.primaryWave.waveLength; x <= this.getWidth() + this.primaryWave.waveLength; x += this.primaryWave.waveLength) {
                // A control point slope away from the line peaks at slope / 2, so the line stays
                // between slope / 2 and 1.5 × slope from the top; for slope 18 that is 9 to 27 px.
                this.primaryWave.path.rQuadTo(halfLength / 2, -this.primaryWave.slope, halfLength, 0.0F);
                this.primaryWave.path.rQuadTo(halfLength / 2, this.primaryWave.slope, halfLength, 0.0F);
            }

            // Closing through the bottom corners fills the whole area under the curve.
            this.primaryWave.path.lineTo(this.getWidth(), this.getHeight());
            this.primaryWave.path.lineTo(0.0F, this.getHeight());
            this.primaryWave.path.close();
            this.paint.setColor(this.primaryWave.color);
            // setAlpha must come after setColor, since setColor replaces the alpha as well.
            this.paint.setAlpha(this.primaryWave.alpha);
            canvas.drawPath(this.primaryWave.path, this.paint);

            this.secondaryWave.path.reset();
            waveTop = this.secondaryWave.slope;
            halfLength = this.secondaryWave.waveLength / 2;
            this.secondaryWave.path.moveTo(-this.secondaryWave.waveLength + this.secondaryWave.offset, waveTop);

            for (int x = -this.secondaryWave.waveLength; x <= this.getWidth() + this.secondaryWave.waveLength; x += this.secondaryWave.waveLength) {
                this.secondaryWave.path.rQuadTo(halfLength / 2, -this.secondaryWave.slope, halfLength, 0.0F);
                this.secondaryWave.path.rQuadTo(halfLength / 2, this.secondaryWave.slope, halfLength, 0.0F);
            }

            this.secondaryWave.path.lineTo(this.getWidth(), this.getHeight());
            this.secondaryWave.path.lineTo(0.0F, this.getHeight());
            this.secondaryWave.path.close();
            this.paint.setColor(this.secondaryWave.color);
            this.paint.setAlpha(this.secondaryWave.alpha);
            canvas.drawPath(this.secondaryWave.path, this.paint);
        }
    }

    public void setColorInside(int color) {
        this.primaryWave.color = color;
    }

    public void setAlphaInside(float percent) {
        // Maps 0..1 onto 0..255, so 0.5 gives 127 after truncation.
        this.primaryWave.alpha = (int) (255.0F * percent);
    }

    public void setAlphaInside(int alpha) {
        this.primaryWave.alpha = alpha;
    }

    public void setSlopeInside(int slope) {
        // A negative slope becomes 10 px; the new slope shows on the next draw.
        if (slope < 0) {
            slope = 10;
        }

        this.primaryWave.slope = slope;
    }

    public void setDurationInside(long duration) {
        if (duration < 0L) {
            duration = 1000L;
        }

        // The running animator keeps its old duration until onMeasure restarts it.
        this.primaryWave.duration = duration;
        this.durationSet = true;
    }

    public void setWaveLength(float length) {
        // The next draw uses the new length, but the animator's offset range follows it only after
        // the next onMeasure.
        this.primaryWave.waveLength = (int) length;
        this.waveLengthSet = true;
    }

    final class Wave {
        ValueAnimator animator;
        private int alpha;
        private int color;
        private long duration;
        private Path path = new Path();
        private int slope;
        private int waveLength;
        private int offset;

        public Wave(int color) {
            this.color = color;
            this.alpha = 255;
            this.waveLength = 0;
            this.slope = DisplayUtil.dpToPx(WaveView.this.getContext(), 6.0F);
            this.offset = 0;
            this.duration = 3000L;
        }

        /**
         * A negative argument keeps the stored value, any other replaces it. The previous animator
         * is cancelled, so only one runs per wave. The new one counts the offset linearly from 0
         * to waveLength and repeats forever, and since a shift of one full wavelength looks the
         * same, the loop shows no jump.
         */
        final void start(int waveLength, long duration) {
            if (waveLength < 0) {
                waveLength = this.waveLength;
            } else {
                this.waveLength = waveLength;
            }

            if (duration < 0L) {
                duration = this.duration;
            } else {
                this.duration = duration;
            }

            if (this.animator != null) {
                this.animator.cancel();
            }
            this.animator = ValueAnimator.ofInt(0, waveLength);
            this.animator.setDuration(duration);
            this.animator.setRepeatCount(-1);
            this.animator.setInterpolator(new LinearInterpolator());
            this.animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public final void onAnimationUpdate(ValueAnimator animation) {
                    Wave.this.offset = (Integer) animation.getAnimatedValue();
                    WaveView.this.postInvalidate();
                }
            });
            this.animator.start();
        }
    }
}
