/*
 * Draws a themed divider between RecyclerView items in a linear list and reserves room for it
 * around each item. The constructor loads the divider from the theme's listDivider attribute.
 * getItemOffsets adds space after every item, and onDraw paints the divider into that space: below
 * each child for vertical orientation, or to its right for any other orientation value.
 */
package n2018.activity.sms;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 
 * LineanerLayout分割器
 *
 */
public class LineanerItemDecoration extends RecyclerView.ItemDecoration {


	// 系统xml–item定义的属性
	private static final int[] ATTRS = new int[] { android.R.attr.listDivider };
	// 分割线Drawable
	protected Drawable divider;
	// 列表方向（默认为垂直方向）
	public int orientation = LinearLayoutManager.VERTICAL;

	/**
	 * Default divider will be used
	 */
	public LineanerItemDecoration(Context context) {
		// Reads the theme's listDivider drawable; the TypedArray is recycled right away because
		// only the drawable is kept.
		final TypedArray styledAttributes = context.obtainStyledAttributes(ATTRS);
		divider = styledAttributes.getDrawable(0);
		styledAttributes.recycle();
		orientation = LinearLayoutManager.VERTICAL;
	}

	/**
	 * 绘制Item的分割线
	 */
	@Override
	public void onDraw(Canvas c, RecyclerView parent) {
		// Any orientation other than VERTICAL takes the horizontal branch, which spans the
		// parent's padded height and places the strip just past each child's right margin.
		if(orientation == LinearLayoutManager.VERTICAL){
			drawVertical(c, parent);
		}else{
			final int top = parent.getPaddingTop();
			final int bottom = parent.getHeight() - parent.getPaddingBottom();
			final int childCount = parent.getChildCount();
			for (int i = 0; i < childCount; i++) {
				final View child = parent.getChildAt(i);
				final android.support.v7.widget.RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
				final int left = child.getRight() + params.rightMargin;
				final int right = left + divider.getIntrinsicHeight();
				divider.setBounds(left, top, right, bottom);
				divider.draw(c);
			}
		}
	}

	protected void drawVertical(Canvas c, RecyclerView parent) {
		final int left = parent.getPaddingLeft();
		final int right = parent.getWidth() - parent.getPaddingRight();
		final int childCount = parent.getChildCount();
		for (int i = 0; i < childCount; i++) {
			final View child = parent.getChildAt(i);
			final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
			// The divider starts just below the child's bottom margin and spans the padded width.
			// For example, bottom 100, margin 4 and intrinsic height 2 give a band from 104 to
			// 106. Every attached child gets one, the last included.
			final int top = child.getBottom() + params.bottomMargin;
			final int bottom = top + divider.getIntrinsicHeight();
			divider.setBounds(left, top, right, bottom);
			divider.draw(c);
		}
	}

	/**
	 * 设置item 偏移量
	 */

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if(orientation == LinearLayoutManager.VERTICAL){
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        }else{
            outRect.set(0, 0, divider.getIntrinsicWidth()  , 0);
        }
	}

}
