/*
 * Declares one method, getSize(), for objects that report an integer size.
 */
package com.sydalia.ui.Main;

public interface Sized {
	abstract int getSize();
}
