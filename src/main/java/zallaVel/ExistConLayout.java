/*
 * Builds a clickable, vertically stacked panel holding one centered asset icon whose size scales
 * with screen width, and darkens its background while a finger is down.
 */
package zallaVel;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sydalia.ui.UiUtils;

public class ExistConLayout extends LinearLayout {

	/**
	 * ARGB colors: normal is fully transparent and pressed has alpha 0x80, about half opaque. The
	 * touch listener reads these public static fields at touch time, so changing them affects
	 * existing instances as well.
	 */
	public static int normalColor = 0x00000000;
	public static int pressedColor = 0x801C2732;
	boolean touchFeedbackEnabled = true;

	public ExistConLayout(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		setOrientation(LinearLayout.VERTICAL);
		setClickable(true);
		setBackgroundColor(normalColor);
		
		setOnTouchListener(new View.OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// With feedback disabled the event is ignored here and the background stays as it
				// is.
				if (!touchFeedbackEnabled) {
					return false;
				}

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					setBackgroundColor(pressedColor);
				} else if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL) {
					setBackgroundColor(normalColor);
				}

				// Returning false leaves the event to the normal touch handling, so clicks still
				// fire.
				return false;
			}
		});
		
		DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		
		// The icon's side is 326/2048 of the screen width in pixels, using integer division: a
		// 1080 px wide screen gives 1080*326/2048 = 171 px.
		int iconSizeScaled =  screenWidth * 326 / 2048;
		int iconRightMargin = UiUtils.dpToPx(getContext(), 6);
		
		LinearLayout iconCenter = new LinearLayout(getContext());
		UiUtils.applyMatchWidthWrapHeightParams(iconCenter);
		iconCenter.setGravity(Gravity.CENTER);
		
		ImageView personIcon = new ImageView(getContext());
		UiUtils.setBackgroundCompat(personIcon,  UiUtils.loadAssetDrawable(getContext(), "res/smartfren_haier/connection.png"));
		personIcon.setLayoutParams(new LinearLayout.LayoutParams(iconSizeScaled,iconSizeScaled));
	    iconCenter.addView(personIcon);
	    addView(iconCenter);
		
	}

}
