package com.sydalia.ui.openGl;

/**
 * Vertical scroll of the opened tile, in world units (ten to the view height); offsets are 0 at
 * the top and negative further down. FileGridScene turns a fling into a slowing offset.
 */
public final class ScrollState {
	public float width;
	public float height;
	public boolean flinging;
	public boolean settled;
	public float elapsed;
	public float duration;
	public float offset;
	public float scrollOffset;
	public float step;
	public float speed;
	public float settleTarget;

	/**
	 * Stops a fling where it is.
	 */
	public final void snapBack() {
		// Leaves offset, scrollOffset and settled alone, so the content stays where the fling
		// stopped.
		flinging = false;
		elapsed = 0.0f;
		step = 0.0f;
		speed = 0.0f;
	}
}
