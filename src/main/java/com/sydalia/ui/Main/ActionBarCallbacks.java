/*
 * Declares callbacks for receiving an ActionBar, refreshing content, and building views that
 * return a Drawable.
 */
package com.sydalia.ui.Main;

import android.app.ActionBar;
import android.graphics.drawable.Drawable;

public interface ActionBarCallbacks {
	public abstract void setActionBar(ActionBar actionBar);
	public abstract void refresh();
	public abstract Drawable initViews();
}
