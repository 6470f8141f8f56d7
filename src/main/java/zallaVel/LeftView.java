/*
 * Builds a dark translucent vertical panel with one horizontal row holding a width-scaled asset
 * icon and a white "Log on" label. Clicks on the row are routed to this view's onClick.
 */
package zallaVel;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydalia.ui.UiUtils;

public class LeftView extends LinearLayout implements View.OnClickListener {

	public static int normalColor = 0x00000000;
	public static int pressedColor = 0x80FFFFFF;
    ClickableLinelayout row;
    TextView label;
    
	public LeftView(Context context) {
		super(context);
		// 0xa0000000 is black with alpha 0xa0, so the content behind shows through dimly.
		setBackgroundColor(0xa0000000);
		setOrientation(LinearLayout.VERTICAL);
		
		
		DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		
		int iconRightMargin = UiUtils.dpToPx(getContext(), 6);
		
		// The row takes this class's normal and pressed colors for its own touch feedback, and
		// this view listens for its clicks.
		row = new ClickableLinelayout(getContext(), normalColor, pressedColor);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setOnClickListener(this);
		
		ImageView icon = new ImageView(getContext());
		UiUtils.setBackgroundCompat(icon,  UiUtils.loadAssetDrawable(getContext(), "res/smartfren_haier/Personal change small.png"));
		// Same ratio as in ExistConLayout, 326/2048 of the screen width: a 720 px wide screen
		// gives 720*326/2048 = 114 px.
		int iconSize = screenWidth * 326 / 2048;
		
		icon.setLayoutParams(new LinearLayout.LayoutParams(iconSize, iconSize));
	    row.addView(icon);
	    
	    label = new TextView(getContext());
	    label.setText("Log on");
	    label.setTextColor(Color.WHITE);
	    row.addView(label);
	    addView(row);
		
	}

	@Override
	public void onClick(View v) {
		
	}

}
