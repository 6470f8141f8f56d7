package com.sydalia.ui.openGl;

/**
 * Options of a PopupMenu.
 */
public final class OptionMenu {
	/**
	 * One row: its label, an icon (a Bitmap) as value, and the action run when it is tapped.
	 * PopupMenu makes the drawable and the row's bottom edge when it lays the rows out.
	 */
	public static final class PopupOption {
		public com.cooliris.media.ad drawable;
		public String label;
		/**
		 * The value is typed Object, so users cast it back to a Bitmap.
		 */
		public Object value;
		/**
		 * This stays 0 until PopupMenu lays the rows out.
		 */
		public int bottomY;
		public Runnable action;
	}
}
