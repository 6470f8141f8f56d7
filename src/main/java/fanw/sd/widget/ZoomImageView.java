package fanw.sd.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView (ScaleType.MATRIX) that two fingers zoom between 1x and 4x around the point between
 * them.
 */
public final class ZoomImageView extends ImageView {

	private final Matrix zoomMatrix = new Matrix();
	private final ScaleGestureDetector scaleDetector;
	private float scale = 1f;

	public ZoomImageView(Context context) {
		super(context);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Clamps the resulting scale to 1..4 and turns it back into a step. For example,
				// at scale 3.5 a gesture factor of 1.5 would give 5.25, which is clamped to 4, so
				// the step is 4 / 3.5 ≈ 1.14.
				float factor = Math.max(1f, Math.min(4f, scale * detector.getScaleFactor())) / scale;
				scale *= factor;
				// Scaling around the focus keeps the point between the fingers fixed on screen.
				zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				setImageMatrix(zoomMatrix);
				return true;
			}
		});
	}

	/**
	 * Every event goes to the scale detector first, so a pinch is tracked even while the parent is
	 * deciding whether to intercept.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		// while zoomed in, the pager does not take the gesture for a swipe
		getParent().requestDisallowInterceptTouchEvent(scale > 1f);
		// Returning true for every event keeps the rest of each gesture coming to this view.
		return true;
	}
}
