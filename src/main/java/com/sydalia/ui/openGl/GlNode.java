package com.sydalia.ui.openGl;

import android.view.MotionEvent;

/**
 * Node of the GL scene: a rectangle in view pixels that MainGlView updates, draws and sends
 * touches to, through the lists it registers itself in.
 */
public abstract class GlNode {
	/**
	 * Position is the top-left corner in view pixels.
	 */
	public float positionX = 0.0f;
	public float positionY = 0.0f;
	public float width = 0.0f;
	public float height = 0.0f;
	/**
	 * True hides the node: the view neither draws it nor sends it touches.
	 */
	public boolean visible = false;

	/**
	 * This adds the node to the registry lists the view draws from, updates and sends touches
	 * through.
	 */
	public abstract void attachTo(MainGlView view, MainGlView.LayerRegistry registry);

	public final void setVisible(boolean hidden) {
		visible = hidden;
	}

	public final void setPosition(float x, float y) {
		positionX = x;
		positionY = y;
	}

	public final void setSize(float width, float height) {
		this.width = width;
		this.height = height;
		// onLayout runs after both fields are set.
		onLayout();
	}

	public boolean hitTest(float x, float y) {
		// The rectangle is half-open, so a point on the right or bottom edge misses.
		return x >= positionX && y >= positionY && x < positionX + width && y < positionY + height;
	}

	/**
	 * Advances animations by timeElapsed seconds; true asks for another frame.
	 */
	public boolean update(MainGlView view, float timeElapsed) {
		return false;
	}

	/**
	 * Draws the opaque part, with blending off.
	 */
	public void onResume() {
	}

	/**
	 * Draws the blended part, after every opaque part.
	 */
	public void onDetach(MainGlView view) {
	}

	/**
	 * The GL surface was created; textures and buffers are made here.
	 */
	protected void onAttach(MainGlView view) {
	}

	/**
	 * The size changed.
	 */
	protected void onLayout() {
	}

	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}
}
