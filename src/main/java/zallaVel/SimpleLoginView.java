/*
 * Builds a full-screen splash with a solid blue background, a logo sized from the screen
 * dimensions, and a white "connecting" label. Each call to tick advances the label through four
 * frames with zero to three trailing dots, so a steady caller makes the dots appear to grow and
 * reset.
 */
package zallaVel;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.Main.Tickable;

public class SimpleLoginView extends LinearLayout implements Tickable
{
	public String connectingText=null;
	String[] dotFrames=null;
	/**
	 * Index of the frame tick will show next; it stays between 0 and 3.
	 */
	int frameIndex=0;
	ImageView logoView=null;
	TextView statusText;
	
	public SimpleLoginView(Context context)
	{
		super(context);
		
		connectingText=context.getResources().getString(R.string.connecting_device);
		// Four frames with zero to three trailing dots; tick cycles through them.
		dotFrames=new String[]
		{
			connectingText,
			connectingText+".",
			connectingText+"..",
			connectingText+"..."
		};
		
		setOrientation(LinearLayout.VERTICAL);
		LayoutParams lp=new LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT,android.view.ViewGroup.LayoutParams.FILL_PARENT);
		setLayoutParams(lp);
		setGravity(Gravity.CENTER);
		
		LinearLayout iconView;
		iconView=new LinearLayout(context);
		iconView.setOrientation(LinearLayout.VERTICAL);
		iconView.setGravity(Gravity.CENTER);
		
		DisplayMetrics dm=getResources().getDisplayMetrics();
		int logoW=0;
		int logoH=0;
		int logoBottomMargin=0;
		
		int sw=dm.widthPixels;
		int sh=dm.heightPixels;
		// In portrait, the logo height is three quarters of the screen height with width in a
		// 48:80 ratio, e.g. 1080x1920 gives logoH 1440, logoW 864 and margin 180. In landscape,
		// the width is a third of the screen, e.g. 1920x1080 gives logoW 640 and logoH 1066.
		if(sw<sh)
		{
			logoH=(sh*3)/4;
			logoW=(logoH*48)/80;
			logoBottomMargin=logoH/8;
		}
		else
		{
			logoW=sw/3;
			logoH=(logoW*80)/48;
			logoBottomMargin=0;
		}
		
		LayoutParams lp2=new LayoutParams(logoW,logoH);
		iconView.setLayoutParams(lp2);
		// The logo margin is applied as bottom padding on this centred layout, which lifts the
		// logo and label upward by that amount.
		setPadding(0,0,0,logoBottomMargin);
		
		ImageView logo=new ImageView(context);
		logo.setImageResource(R.drawable.splish_icon);
		logo.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		iconView.addView(logo,new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));

		setBackgroundColor(0xFF014DA1);
		addView(iconView);
		
		statusText=new TextView(context);
		lp=new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		lp.gravity=Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL;
		// The label starts on frame 0, and the first tick shows frame 0 again before moving on.
		statusText.setText(dotFrames[0]);
		statusText.setLayoutParams(lp);
		statusText.setTextSize(15);
		statusText.getPaint().setFakeBoldText(true);
		statusText.setTextColor(Color.WHITE);
		addView(statusText);
	}
	
	
	@Override
	public final void tick()
	{
		// Shows the current frame and then advances, wrapping after index 3, so the sequence runs
		// 0, 1, 2, 3, 0.
		statusText.setText(dotFrames[frameIndex]);
		frameIndex++;
		if(frameIndex>3)
		{
			frameIndex=0;
		}
	}
}
