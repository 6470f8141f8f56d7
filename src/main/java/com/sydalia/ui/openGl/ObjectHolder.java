package com.sydalia.ui.openGl;

import java.util.ArrayList;

/**
 * The objects picked in the grid.
 */
public final class ObjectHolder {
	/**
	 * Only the reference is final; holders of this object share and change the list's contents.
	 */
	public final ArrayList<Object> objects = new ArrayList<Object>();
}
