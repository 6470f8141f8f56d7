// Stand-in for the support library's LinearLayoutManager (not served by Maven Central): only the members this app calls.
package android.support.v7.widget;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stacks the list's children top to bottom at the list's width, each inside the offsets its
 * decorations ask for. The app only builds vertical lists.
 */
public class LinearLayoutManager extends RecyclerView.LayoutManager {

    public static final int VERTICAL = 1;

    /**
     * Vertical only; the library can also lay out horizontally.
     */
    public LinearLayoutManager(Context context) {
    }

    /**
     * Measures every child; the library lays out only those on screen.
     */
    @Override
    int measureItems(RecyclerView parent, int width) {
        int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int height = parent.getPaddingTop() + parent.getPaddingBottom();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            Rect insets = parent.getItemDecorInsets(child);
            int usedWidth = parent.getPaddingLeft() + parent.getPaddingRight()
                    + params.leftMargin + params.rightMargin + insets.left + insets.right;
            child.measure(ViewGroup.getChildMeasureSpec(widthSpec, usedWidth, params.width),
                    ViewGroup.getChildMeasureSpec(heightSpec, 0, params.height));
            height += insets.top + params.topMargin + child.getMeasuredHeight() + params.bottomMargin + insets.bottom;
        }
        return height;
    }

    @Override
    void layoutItems(RecyclerView parent) {
        int top = parent.getPaddingTop();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            Rect insets = params.decorInsets;
            top += insets.top + params.topMargin;
            int left = parent.getPaddingLeft() + insets.left + params.leftMargin;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            top += child.getMeasuredHeight() + params.bottomMargin + insets.bottom;
        }
    }
}
