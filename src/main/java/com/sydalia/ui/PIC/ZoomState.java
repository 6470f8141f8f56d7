/*
 * Observable zoom and pan values, read by ImageZoomView and changed by ZoomTouchListener. Setters
 * mark the state changed only when the value differs, and nothing is sent until a caller invokes
 * notifyObservers. Several setter calls can therefore end in one redraw.
 */
package com.sydalia.ui.PIC;

import java.util.Observable;

public final class ZoomState extends Observable {

	private float panX;
	private float panY;
	private float zoom;

	public final float getPanX() {
		return panX;
	}

	public final float getPanY() {
		return panY;
	}

	public final float getZoom() {
		return zoom;
	}

	public final float getScaledRatioX(float aspectRatio) {
		// Limits the X scale when the image is relatively taller than the view. Example:
		// aspectRatio 0.5 and zoom 2 give X = min(2, 1) = 1 and Y = min(2, 4) = 2.
		return Math.min(zoom, zoom * aspectRatio);
	}

	public final float getScaledRatioY(float aspectRatio) {
		return Math.min(zoom, zoom / aspectRatio);
	}

	public final void setPanX(float panX) {
		if (panX != this.panX) {
			this.panX = panX;
			setChanged();
		}
	}

	public final void setPanY(float panY) {
		if (panY != this.panY) {
			this.panY = panY;
			setChanged();
		}
	}

	public final void setZoom(float zoom) {
		if (zoom != this.zoom) {
			this.zoom = zoom;
			setChanged();
		}
	}

}
