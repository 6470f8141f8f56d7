/*
 * Builds a horizontal status row entirely in its constructor, with every size scaled by the
 * screen-height factor from MetroMainAct. Except under one theme type, the row starts with a
 * signal image and a hidden warning text. After that comes a right-aligned inner row holding a
 * label, two FrameLayout stacks of value texts in a custom font, a hidden extra stack, and a
 * status symbol. The symbol's measured width sets how much space is left, and the warning text
 * size is fitted to that space. The views sit in package-private fields; the only text set here
 * goes into cardStatus and noSimHint.
 */
package zallaVel;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.common.DialogHelper;
import com.sydalia.ui.theme.Theme;

public class StatusBarLayout extends LinearLayout
{
	TextView statusLabel;
	
	TextView primaryValue;
	TextView secondaryValue;
	TextView thirdValue;
	TextView fourthValue;
	TextView fifthValue;
	TextView extraValue1,extraValue2;
	FrameLayout extraGroup;
	TextView unitLabel;
	
	TextView cardStatus;
	ImageView signalIcon;
	TextView noSimHint;

	/**
	 * ARGB colours; textColor is applied to cardStatus.
	 */
	int textColor=0xff444444;
	int accentColor=0xff22ff22;
	int backgroundColor=0xff22ff22;
	
	/**
	 * Base sizes in sp, rescaled in the constructor.
	 */
	int labelSize=15;
	int smallTextSize=15;
	int unitTextSize=12;
	int bigTextSize=30;
	int iconTextSize=30;
	
	String textX="";
	String textY="";
	String textZ="";
	String textA="";
	String textB="";
	String textC="";
	String textD="";
	String textE="";
	String textF="";
	boolean initialized=false;
	
	String prefixSymbol;
	String suffixSymbol;

	public StatusBarLayout(Context context)
	{
		super(context);
		
		// 3dp scaled by the height factor, e.g. 6px at density 2 times a scale of 1.5 gives 9px,
		// which is used as the horizontal padding of the first value group.
		int padding=(int)((float)UiUtils.dpToPx(getContext(),3)*MetroMainAct.getHeightScale(getContext()));
		int margin=UiUtils.dpToPx(getContext(),6);
		UiUtils.applyMatchWidthWrapHeightParams(this).setMargins(margin,0,margin,0);
		
		float scale=MetroMainAct.getHeightScale(getContext());
		// Each size is multiplied by the scale and truncated, e.g. bigTextSize 30 at a scale of
		// 1.25 becomes 37.
		labelSize=(int) (labelSize*scale);
		smallTextSize=(int) (smallTextSize*scale);
		unitTextSize=(int) (unitTextSize*scale);
		bigTextSize=(int) (bigTextSize*scale);
		iconTextSize=(int) (iconTextSize*scale);
		
		// If decoding throws, the exception is only logged and the symbol fields stay null.
		try
		{
			byte[] bytes=new byte[2];
			bytes[0]=0x01;
			bytes[1]=0x53;
			prefixSymbol=new String(bytes,"UTF-16");
			suffixSymbol=new String(new byte[]{0x1,0x78},"UTF-16");
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}


		setGravity(Gravity.CENTER_VERTICAL);
		
		DisplayMetrics dm=context.getResources().getDisplayMetrics();
		// Under COMMON1_HAIER_SMART neither signalIcon nor noSimHint is created, and both stay
		// null.
		if(Theme.themeType!=Theme.ThemeType.COMMON1_HAIER_SMART)
		{
			signalIcon=new ImageView(context);
			
			// The asset image is loaded scaled to a third of the screen width.
			BitmapDrawable drawable=UiUtils.loadAssetDrawableByWidth(getContext(),"res/smartfren_haier/smartfren4gLTE.png",dm.widthPixels/3);
			
			UiUtils.setBackgroundCompat(signalIcon,drawable);
			addView(signalIcon);
			noSimHint=new TextView(context);
			noSimHint.setVisibility(View.GONE);
			addView(noSimHint);
		}

		LinearLayout layout=new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.HORIZONTAL);
		UiUtils.applyMatchWidthWrapHeightParams(layout);
		
		
		// The inner row pushes its children to the right edge and centres them vertically.
		layout.setGravity(Gravity.CENTER_VERTICAL|Gravity.RIGHT);

		statusLabel=new TextView(context);
		statusLabel.setTextSize(smallTextSize);
		layout.addView(statusLabel);
		
		Typeface font=Typeface.createFromAsset(context.getAssets(),"font/dinreg.ttf");

		// A FrameLayout stacks its children at the same spot, so primaryValue, secondaryValue and
		// unitLabel overlap, and what shows depends on which of them holds text.
		FrameLayout group=new FrameLayout(getContext());
		primaryValue=new TextView(getContext());
		group.setPadding(padding,0,padding,0);
		primaryValue.setTextColor(Color.WHITE);
		primaryValue.setTypeface(font);
		primaryValue.setTextSize(bigTextSize);
		group.addView(primaryValue);

		secondaryValue=new TextView(getContext());
		secondaryValue.setTextColor(Color.WHITE);
		secondaryValue.setTypeface(font);
		secondaryValue.setTextSize(bigTextSize);
		group.addView(secondaryValue);
		
		unitLabel=new TextView(getContext());
		unitLabel.setTextColor(0xff00bbff);
		unitLabel.setTypeface(font);
		unitLabel.setTextSize(unitTextSize);
		unitLabel.setPadding(0,UiUtils.spToPx(getContext(),4),0,0);
		unitLabel.setGravity(Gravity.CENTER);
		group.addView(unitLabel);
		layout.addView(group);
		
		FrameLayout group1=new FrameLayout(getContext());
		
		thirdValue=new TextView(context);
		thirdValue.setTypeface(font);
		thirdValue.setTextSize(bigTextSize);
		group1.addView(thirdValue);
		
		fourthValue=new TextView(context);
		fourthValue.setTypeface(font);
		fourthValue.setTextSize(bigTextSize);
		group1.addView(fourthValue);
		
		fifthValue=new TextView(context);
		fifthValue.setTypeface(font);
		fifthValue.setTextSize(bigTextSize);
		group1.addView(fifthValue);
		
		layout.addView(group1);
		
		
		// The extra stack starts GONE and takes no space until something makes it visible.
		FrameLayout group2=new FrameLayout(getContext());
		extraGroup=group2;
		
		extraGroup.setVisibility(View.GONE);
		
		extraValue1=new TextView(context);
		extraValue1.setTypeface(font);
		extraValue1.setTextSize(bigTextSize);
		group2.addView(extraValue1);
		
		extraValue2=new TextView(context);
		extraValue2.setTypeface(font);
		extraValue2.setTextSize(bigTextSize);
		group2.addView(extraValue2);
		
		layout.addView(group2);
		
		cardStatus=new TextView(context);
		cardStatus.setTypeface(font);
		cardStatus.setTextSize(iconTextSize);
		layout.addView(cardStatus);
		
		// This one-character string is both the text of cardStatus and the sample measured for the
		// width budget.
		String prefix=String.copyValueOf(new char[]{'\u00d3'});
		cardStatus.setTextColor(textColor);
		cardStatus.setText(prefix);
		
		// Measured with cardStatus's paint at the already scaled iconTextSize.
		float widthPx=cardStatus.getPaint().measureText(prefix);
		// screen width minus room for four symbols, 12dp and the group padding on both sides
		float availableForTextPx=dm.widthPixels-widthPx*4.0F-UiUtils.dpToPx(getContext(),12)-(padding<<1);
		// The warning size is fitted from smallTextSize to the leftover width, e.g. 1080px minus
		// 4×40px, minus 36px for 12dp at density 3, minus 18px of padding leaves 866px.
		labelSize=DialogHelper.fitTextSizeBold(getContext(),smallTextSize,(int) availableForTextPx,context.getResources().getString(R.string.w_needsmartfren4gcard));
		
		// This is skipped when the theme check above left noSimHint null.
		if(noSimHint!=null)
		{
			noSimHint.setTextColor(Color.RED);
			noSimHint.setTextSize(labelSize);
			noSimHint.setText("Please Insert Northwind 4G Card    ");
		}
		
		
		statusLabel.setTextSize(smallTextSize);
		addView(layout);
		
		setFocusableInTouchMode(true);
		setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					String text=statusLabel.getText().toString();
					if(text.indexOf("PIN")!=-1||text.indexOf("PUK")!=-1)
					{
						Context context=getContext();
					}
				}
			});
	}
}
