/*
 * Draws list dividers for a RecyclerView, using the orientation and divider drawable of its
 * LineanerItemDecoration base. In vertical lists each attached child gets a divider just under its
 * bottom margin, spanning the parent's width minus the insets. Every item except the last reserves
 * that height as a bottom offset, and in horizontal lists each item reserves the divider's width
 * on the right.
 */
package n2018.activity.sms;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.sydalia.cn.nubia.m3z.R;

public class SmsItemDecoration extends LineanerItemDecoration {

    private Context context;
    private int leftInset, rightInset, dividerHeight;

    public SmsItemDecoration(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Both drawing and offsets read the divider's size, so it must be set before they run; this
     * loads the list divider drawable.
     */
    public final void loadDivider() {
        this.divider = context.getResources().getDrawable(R.drawable
                .n2018_list_divider);
    }

    /**
     * An inset of 0 means the parent's padding on that side is used instead.
     */
    public final void setHorizontalInsets(int lInset, int rInset) {
        leftInset = lInset;
        rightInset = rInset;
    }


    @Override
    protected final void drawVertical(Canvas c, RecyclerView parent) {
        int left = leftInset == 0 ? parent.getPaddingLeft() : leftInset;
        int right = parent.getWidth() - (rightInset == 0 ? parent.getPaddingRight() : rightInset);

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();
            final int top = child.getBottom() + params.bottomMargin;
            // A dividerHeight of 0 falls back to the drawable's own height, which getItemOffsets
            // also uses, so the drawn space and the reserved space match.
            final int bottom = top + (dividerHeight == 0 ? divider.getIntrinsicHeight
                    () : dividerHeight);
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            // This compares the adapter position with the adapter's item count, so it finds the
            // last item even when only some items are attached.
            int position = itemPosition + 1;
            // No divider below the last child
            boolean lastOne = position == parent.getAdapter().getItemCount();
            // Example: with 5 items, itemPosition 4 gives position 5, so the last item gets a
            // bottom offset of 0 and the others get the divider height.
            outRect.set(0, 0, 0, lastOne ? 0 : dividerHeight == 0 ? divider.getIntrinsicHeight()
                    : dividerHeight);
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
    }
}
