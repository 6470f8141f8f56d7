/*
 * Declares callbacks for receiving a support Toolbar, refreshing content, and supplying an icon
 * Drawable.
 */
package com.sydalia.ui.Main;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.Toolbar;

public interface ToolbarCallbacks {
	public abstract void setToolbar(Toolbar toolbar);
	public abstract void refresh();
	public abstract Drawable getIcon();
}
