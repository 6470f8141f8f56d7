package com.sydalia.ui.Main;

/**
 * Implemented by splash views that advance their animation one frame on each tick.
 */
public interface Tickable {
	/**
	 * Each call advances one frame, so the tick rate sets the speed.
	 */
	abstract void tick();
}
