package com.pages.other.activitys;

/**
 * Window insets measured on the first layout pass, shared by all pages.
 */
public final class PageInsets {
	/**
	 * Plain static fields: each reads 0 until something assigns it.
	 */
	public static int statusBarHeight;
	public static int titleHeight;
	public static int navigationBarHeight;
}
