package zallaVel;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Clickable tile row that paints pressedColor while touched and normalColor otherwise.
 */
public class ClickableLinelayout extends LinearLayout {

	/**
	 * The colours are ARGB ints, as setBackgroundColor takes them.
	 */
	public ClickableLinelayout(Context context, final int normalColor, final int pressedColor) {
		super(context);
		this.setClickable(true);
		this.setBackgroundColor(normalColor);
		this.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false lets the normal click handling go on.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					ClickableLinelayout.this.setBackgroundColor(pressedColor);
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL
						|| event.getAction() == MotionEvent.ACTION_UP) {
					// CANCEL too, so a touch that a parent takes over does not leave the pressed
					// colour behind.
					ClickableLinelayout.this.setBackgroundColor(normalColor);
				}
				return false;
			}
		});
	}
}
