package com.sydalia.ui.openGl;

/**
 * Scale between the view and GL world units: the camera is 5 units from the grid plane with a
 * unit frustum, so the view spans -5..5 units vertically (times the aspect ratio across). Pixel y
 * grows downward and world y upward, hence the negative scaleY.
 */
public final class LayoutMetrics {
	/**
	 * Both magnitudes equal the camera distance set in GlMatrix, so they change together.
	 */
	public static final float scaleX = 5.0f;
	public static final float scaleY = -5.0f;
}
