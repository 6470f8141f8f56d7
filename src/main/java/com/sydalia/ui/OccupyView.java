/*
 * A blank view that reserves space, sizing itself from fixed values or from its parent's measure
 * specs. A fixed width or height other than -1 wins outright. Otherwise EXACTLY keeps the given
 * size and UNSPECIFIED gives 500. AT_MOST scales by the view's weight inside a LinearLayout
 * parent, on the one axis that fixedHeightEnabled picks.
 */
package com.sydalia.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

public class OccupyView extends View
{
	public OccupyView(Context context)
	{
		super(context);
	}
	
	public OccupyView(Context context, int width, int height)
	{
		super(context);
		fixedWidth = width;
		fixedHeight= height;
	}
	
	public OccupyView(Context context, boolean enableHeightFix)
	{
		super(context);
		// true scales width under AT_MOST and false scales height; the default is true.
		fixedHeightEnabled = enableHeightFix;
	}
	
	boolean fixedHeightEnabled = true;
	/**
	 * -1 means no fixed value on that axis.
	 */
	int fixedWidth = -1;
	int fixedHeight = -1;
	
	public final void setFixedWidth(int fixed)
	{
		fixedWidth = fixed;
	}
	public final void setFixedHeight(int fixed)
	{
		fixedHeight = fixed;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int width;
		if(fixedWidth != -1)
		{
			width = fixedWidth;
		}
		else
		{
			int specModeWidth = MeasureSpec.getMode(widthMeasureSpec);
			width = MeasureSpec.getSize(widthMeasureSpec);
			if(specModeWidth == MeasureSpec.AT_MOST)
			{
				if(fixedHeightEnabled)
				{
					//take this view's weight share of the available size
					ViewParent parent = getParent();
					ViewGroup.LayoutParams now = getLayoutParams();
					if(now instanceof LinearLayout.LayoutParams
						&& parent instanceof LinearLayout)
					{
						float parentWeightSum = ((LinearLayout)parent).getWeightSum();
						float childWeightSum = ((LinearLayout.LayoutParams) now).weight;
						if(parentWeightSum > 0.0f)
						{
							// Example: AT_MOST 1000 with weight 1 and a parent weight sum of 4
							// gives 250. A non-positive weight sum leaves the full 1000.
							width = (int)(width * childWeightSum / parentWeightSum);
						}
					}
				}
			}
			else if(specModeWidth == MeasureSpec.EXACTLY)
			{
				//keep the given size
			}
			else
			{
				width = 500;
			}
		}

		int height;
		if(fixedHeight != -1)
		{
			height = fixedHeight;
		}
		else
		{
			int specModeHeight = MeasureSpec.getMode(heightMeasureSpec);
			height = MeasureSpec.getSize(heightMeasureSpec);
			if(specModeHeight == MeasureSpec.AT_MOST)
			{
				if(false == fixedHeightEnabled)
				{
					//take this view's weight share of the available size
					ViewParent parent = getParent();
					ViewGroup.LayoutParams now = getLayoutParams();
					if(now instanceof LinearLayout.LayoutParams
						&& parent instanceof LinearLayout)
					{
						float parentWeightSum = ((LinearLayout)parent).getWeightSum();
						float childWeightSum = ((LinearLayout.LayoutParams) now).weight;
						if(parentWeightSum > 0.0f)
						{
							height = (int)(height * childWeightSum / parentWeightSum);
						}
					}
				}
			}
			else if(specModeHeight == MeasureSpec.EXACTLY)
			{
				//keep the given size
			}
			else
			{
				height = 500;
			}
		}
		setMeasuredDimension(width, height);
	}
}
