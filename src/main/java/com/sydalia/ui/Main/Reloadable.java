/*
 * Marks objects that can reload their content through a single refresh() call.
 */
package com.sydalia.ui.Main;

public interface Reloadable {
	abstract void refresh();
}
