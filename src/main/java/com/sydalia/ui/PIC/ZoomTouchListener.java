/*
 * Touch listener that turns a one-finger drag into zoom or pan changes on a ZoomState, notifying
 * its observers after each move. A gesture detector, if one is set, sees each event first and
 * consumes it by returning true. Movement is measured since the last event, as a fraction of the
 * view's size.
 */
package com.sydalia.ui.PIC;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public final class ZoomTouchListener implements View.OnTouchListener {

	private float lastX, lastY;
	private GestureDetector gestureDetector;
	private ZoomState zoomState;
	/**
	 * Dragging zooms until setMode switches to PAN.
	 */
	private TouchMode mode = TouchMode.ZOOM;

	public final void setGestureDetector(GestureDetector gestureDetector) {
		this.gestureDetector = gestureDetector;
	}
	public final void setZoomState(ZoomState zoomState) {
		this.zoomState = zoomState;
	}

	public final void setMode(TouchMode mode) {
		this.mode = mode;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent event) {

		if (gestureDetector != null) {
			if (gestureDetector.onTouchEvent(event)) {
				return true;
			}
		}

		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			break;

		case MotionEvent.ACTION_MOVE:

			float x = event.getX();
			float y = event.getY();

			// Movement is a fraction of the view's size: dragging 100px down on a 1000px-high view
			// gives dy = 0.1.
			float dx = (x - lastX) / view.getWidth();
			float dy = (y - lastY) / view.getHeight();

			if (mode == TouchMode.ZOOM) {
				// A vertical drag scales zoom by 20^-dy. Dragging up a full view height (dy = -1)
				// multiplies zoom by 20; dy = 0.1 multiplies it by about 0.741.
				zoomState.setZoom(zoomState.getZoom() * (float)Math.pow(20, -dy));
				zoomState.notifyObservers();
			} else {
				// The view-relative movement is subtracted, so the pan point moves opposite to the
				// finger.
				zoomState.setPanX(zoomState.getPanX() - dx);
				zoomState.setPanY(zoomState.getPanY() - dy);
				zoomState.notifyObservers();
			}

			lastX = x;
			lastY = y;
			break;
		}

		// Returning true keeps the later move events of the gesture coming to this listener.
		return true;
	}

	public enum TouchMode {
		PAN, ZOOM
	}

}
