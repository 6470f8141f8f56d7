/*
 * A TextView used as a button with a rounded, stroked background that switches to a pressed fill
 * while touched. Both backgrounds are GradientDrawables built on first use and then reused. The
 * touch listener swaps them on ACTION_DOWN and on ACTION_UP/ACTION_CANCEL, and always returns
 * false so normal click handling still runs. When stateSource is set and its getSize() is not
 * View.VISIBLE, touches pass through with no change to the background.
 */
package style2;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.sydalia.ui.Main.Sized;
import com.sydalia.ui.UiUtils;

public class RoundBtn extends TextView {
	Context context;
	boolean ready = false;
	int normalColor;
	int pressedColor;
	int strokeColor;
	int cornerRadius;
	Drawable normalBackground;
	Drawable pressedBackground;
	public RoundBtn(Context context,int normalColor,int pressedColor,int strokeColor,int radius) {
		super(context);
		this.setClickable(true);
		// Padding is 7 dp top and bottom and 10 dp left and right, converted to pixels for this
		// device.
		int p=UiUtils.dpToPx(getContext(), 7f);
		int px=UiUtils.dpToPx(getContext(), 10f);
		this.setPadding(px, p, px, p);
		this.setGravity(Gravity.CENTER);
		this.cornerRadius=radius;
		this.context=context;
		ready = true;
		if(ready){
		this.normalColor=normalColor;
		this.pressedColor=pressedColor;
		this.strokeColor=strokeColor;
		UiUtils.setBackgroundCompat(this, createNormalDrawable());
		this.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(stateSource!=null){
					if(stateSource.getSize()!=android.view.View.VISIBLE)
						return false;
				}
				// Only the down, up and cancel actions change the background; moves leave the
				// pressed drawable in place.
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					// The pressed drawable is built on the first press and cached, so later
					// presses reuse the same instance.
					if(pressedBackground==null){
						
						GradientDrawable gd=new GradientDrawable();
						gd.setCornerRadius(cornerRadius);
						gd.setStroke(UiUtils.dpToPx(RoundBtn.this.getContext(), 2), RoundBtn.this.strokeColor);
						gd.setColor(RoundBtn.this.pressedColor);
						pressedBackground=gd;

					}
					UiUtils.setBackgroundCompat(RoundBtn.this, pressedBackground);
				}else if(event.getAction()==MotionEvent.ACTION_UP
						||event.getAction()==MotionEvent.ACTION_CANCEL){
					UiUtils.setBackgroundCompat(RoundBtn.this, createNormalDrawable());
					
				}
				
				
				return false;
			}});
		}
	}

	
	/**
	 * Builds the normal drawable once and returns that instance on every later call, so changes to
	 * the color fields after the first call do not show.
	 */
	private Drawable createNormalDrawable(){
		if(normalBackground==null){
			
			GradientDrawable gd=new GradientDrawable();
			gd.setCornerRadius(cornerRadius);
			gd.setStroke(UiUtils.dpToPx(this.getContext(), 2), strokeColor);
			gd.setColor(normalColor);
			normalBackground=gd;
		}
		
		return normalBackground;
		
	}
	Sized stateSource;
}
