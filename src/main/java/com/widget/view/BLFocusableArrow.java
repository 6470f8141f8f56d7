/*
 * While pressed, shows focusedColor and saves the previous color, restoring it on release; a
 * focusedColor of 0 leaves the color untouched.
 */
package com.widget.view;

import android.content.Context;

public class BLFocusableArrow extends BLArrow {

	int normalColor;
	int focusedColor;

	public BLFocusableArrow(Context context) {
		super(context);

		this.normalColor = this.getColor();
	}
	
	public void setColorFocused(int color) {
		this.focusedColor = color;
	}


	@Override
	protected void dispatchSetPressed(boolean pressed) {
		super.dispatchSetPressed(pressed);
		if(this.focusedColor == 0) {
			return;
		}

		if(pressed) {
			// Saves the color only if it isn't already focusedColor, so a repeated press can't
			// record the focused color as normal.
			if(this.getColor() != focusedColor) {
				this.normalColor = this.getColor();
			}
			this.setColor(focusedColor);
		}
		else {
			
			this.setColor(this.normalColor);
		}
	}

}
