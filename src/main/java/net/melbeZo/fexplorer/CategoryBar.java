/*
 * Draws a horizontal bar in three layers: an empty background, then one colored drawable per
 * segment laid left to right with a width proportional to value over fullValue, then a mask across
 * the whole view. With a fullValue of zero, only the background and the mask are drawn.
 */
package net.melbeZo.fexplorer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.sydalia.cn.nubia.m3z.R;

import java.util.ArrayList;
import java.util.Timer;

public class CategoryBar extends View {
	private final class Segment {
		public int colorRes;
		public long value;
		public long displayValue;
	}
	private ArrayList<Segment> segments = new ArrayList<Segment>();
	private long fullValue;
	private Timer refreshTimer;


	public void setFullValue(long value) {
		fullValue = value;
	}

	public CategoryBar(Context context) {
		this(context, null);
	}
	public CategoryBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	public CategoryBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}


	@Override protected void onDraw(Canvas canvas) {
		// The background and the segments are inset 12 px on each side, while the mask spans the
		// full view width.
		int padding = 12;
		int width = getWidth() - padding*2;
		Drawable drawable = loadDrawable(R.drawable.category_bar_empty);
		Rect bounds = new Rect(padding, 0, padding + width, drawable.getIntrinsicHeight());
		drawable.setBounds(bounds);
		drawable.draw(canvas);
		if (fullValue != 0) {
			int x = padding;
			for (Segment segment : segments) {
				// Example: width 300, value 25 and fullValue 100 give 75 px. The multiplication is
				// done in long before the division, so small values are not truncated to zero
				// first.
				int width2 = (int)((refreshTimer == null? segment.value : segment.displayValue) * width / fullValue);
				if (width2 != 0) {
					bounds.left = x;
					bounds.right = x + width2;
					drawable = loadDrawable(segment.colorRes);
					bounds.bottom = bounds.top + drawable.getIntrinsicHeight();
					drawable.setBounds(bounds);
					drawable.draw(canvas);
					x += width2;
				}
			}
		}
		bounds.left = 0;
		bounds.right = bounds.left + getWidth();
		drawable = loadDrawable(R.drawable.category_bar_mask);
		drawable.setBounds(bounds);
		drawable.draw(canvas);
	}
	private Drawable loadDrawable(int resId) {
		return getContext().getResources().getDrawable(resId);
	}
}
