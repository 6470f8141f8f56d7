// Stand-in for the support library's RecyclerView (not served by Maven Central): only the members this app calls.
package android.support.v7.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * A list that holds one child per adapter item, in adapter order, so a child's index is its
 * position. The layout manager measures and places the children (with the decorations' offsets),
 * and a vertical drag scrolls the content. Adapter notices create, bind or remove the children
 * they name; other children keep their last binding.
 */
public class RecyclerView extends ViewGroup {

    public static final int NO_POSITION = -1;

    private Adapter adapter;
    private LayoutManager layout;
    /**
     * Null until set, so changes show at once; the library starts with a DefaultItemAnimator.
     */
    private DefaultItemAnimator animator;
    private final ArrayList<ItemDecoration> decorations = new ArrayList<ItemDecoration>();
    private final State state = new State();
    private final Rect offsets = new Rect();
    private boolean hasFixedSize;
    /** Height of all items with their offsets and the padding, set by onMeasure. */
    private int contentHeight;

    private final int touchSlop;
    private int lastTouchY;
    private boolean dragging;

    public RecyclerView(Context context) {
        this(context, null, 0);
    }

    public RecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Decorations draw in onDraw, which a ViewGroup skips unless told otherwise.
        setWillNotDraw(false);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setLayoutManager(LayoutManager layout) {
        this.layout = layout;
        requestLayout();
    }

    /** With a fixed size the list takes the room its parent offers instead of its content's height. */
    public void setHasFixedSize(boolean hasFixedSize) {
        this.hasFixedSize = hasFixedSize;
    }

    public void setItemAnimator(DefaultItemAnimator animator) {
        this.animator = animator;
    }

    public void addItemDecoration(ItemDecoration decoration) {
        decorations.add(decoration);
        requestLayout();
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.recyclerView = null;
        }
        this.adapter = adapter;
        // A null adapter throws here; the library accepts null and empties the list.
        adapter.recyclerView = this;
        removeAllViews();
        dataSetChanged();
    }

    public Adapter getAdapter() {
        return adapter;
    }

    public ViewHolder getChildViewHolder(View child) {
        return ((LayoutParams) child.getLayoutParams()).viewHolder;
    }

    /** x and y are in this view's coordinates, as a touch event gives them. */
    public View findChildViewUnder(float x, float y) {
        x += getScrollX();
        y += getScrollY();
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (x >= child.getLeft() && x <= child.getRight() && y >= child.getTop() && y <= child.getBottom()) {
                return child;
            }
        }
        return null;
    }

    // Adapter notices

    void dataSetChanged() {
        // Binds every item now; the library creates and binds only rows on screen, at the next
        // layout.
        int count = adapter.getItemCount();
        while (getChildCount() > count) {
            removeViewAt(getChildCount() - 1);
        }
        for (int i = 0; i < count; i++) {
            if (i < getChildCount()) {
                bindItem(i);
            } else {
                addItem(i);
            }
        }
    }

    void itemsChanged(int start, int count) {
        for (int i = start; i < start + count && i < getChildCount(); i++) {
            bindItem(i);
        }
    }

    void itemsInserted(int start, int count) {
        for (int i = start; i < start + count; i++) {
            addItem(i);
            if (animator != null) {
                animator.animateAdd(getChildAt(i));
            }
        }
    }

    void itemsRemoved(int start, int count) {
        for (int i = 0; i < count; i++) {
            if (animator != null) {
                animator.animateRemove(this, getChildAt(start));
            }
            removeViewAt(start);
        }
    }

    private void addItem(int position) {
        int type = adapter.getItemViewType(position);
        ViewHolder holder = adapter.onCreateViewHolder(this, type);
        holder.itemViewType = type;
        addView(holder.itemView, position);
        ((LayoutParams) holder.itemView.getLayoutParams()).viewHolder = holder;
        adapter.onBindViewHolder(holder, position);
    }

    /** Binds the child at position again, or replaces it when the item's view type has changed. */
    private void bindItem(int position) {
        ViewHolder holder = getChildViewHolder(getChildAt(position));
        if (holder.itemViewType != adapter.getItemViewType(position)) {
            removeViewAt(position);
            addItem(position);
        } else {
            adapter.onBindViewHolder(holder, position);
        }
    }

    /** Sums what every decoration asks around child and keeps it in the child's LayoutParams. */
    Rect getItemDecorInsets(View child) {
        Rect insets = ((LayoutParams) child.getLayoutParams()).decorInsets;
        insets.set(0, 0, 0, 0);
        for (ItemDecoration decoration : decorations) {
            offsets.set(0, 0, 0, 0);
            decoration.getItemOffsets(offsets, child, this, state);
            insets.left += offsets.left;
            insets.top += offsets.top;
            insets.right += offsets.right;
            insets.bottom += offsets.bottom;
        }
        return insets;
    }

    // Measure, layout, draw

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthSpec);
        contentHeight = layout == null ? 0 : layout.measureItems(this, width);
        int height = hasFixedSize ? getDefaultSize(getSuggestedMinimumHeight(), heightSpec)
                : resolveSize(contentHeight, heightSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (layout != null) {
            layout.layoutItems(this);
        }
        // Keeps the scroll inside the content after items went away or the view grew.
        int maxScroll = Math.max(0, contentHeight - getHeight());
        if (getScrollY() > maxScroll) {
            scrollTo(0, maxScroll);
        }
    }

    @Override
    protected void onDraw(Canvas c) {
        for (ItemDecoration decoration : decorations) {
            decoration.onDraw(c, this);
        }
    }

    @Override
    protected int computeVerticalScrollRange() {
        return contentHeight;
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    // Touch: a vertical drag past the touch slop scrolls the content, also when it starts on a
    // clickable row.

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastTouchY = (int) e.getY();
            dragging = false;
        } else if (e.getActionMasked() == MotionEvent.ACTION_MOVE) {
            startDragIfMoved((int) e.getY());
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        int y = (int) e.getY();
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = y;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                startDragIfMoved(y);
                if (dragging) {
                    int maxScroll = Math.max(0, contentHeight - getHeight());
                    // Scrolls the view itself, so getScrollY changes; the library ignores
                    // scrollTo, keeps it at zero and moves the children.
                    scrollTo(0, Math.max(0, Math.min(maxScroll, getScrollY() + lastTouchY - y)));
                    lastTouchY = y;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // No fling on release, unlike the library, which keeps scrolling with the lift-off
                // velocity.
                dragging = false;
                break;
        }
        return true;
    }

    private void startDragIfMoved(int y) {
        if (!dragging && contentHeight > getHeight() && Math.abs(y - lastTouchY) > touchSlop) {
            dragging = true;
            lastTouchY = y;
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    // Nested types

    public static abstract class Adapter<VH extends ViewHolder> {

        RecyclerView recyclerView;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public final void notifyDataSetChanged() {
            if (recyclerView != null) {
                recyclerView.dataSetChanged();
            }
        }

        public final void notifyItemChanged(int position) {
            notifyItemRangeChanged(position, 1);
        }

        public final void notifyItemRangeChanged(int positionStart, int itemCount) {
            if (recyclerView != null) {
                recyclerView.itemsChanged(positionStart, itemCount);
            }
        }

        public final void notifyItemInserted(int position) {
            notifyItemRangeInserted(position, 1);
        }

        public final void notifyItemRangeInserted(int positionStart, int itemCount) {
            if (recyclerView != null) {
                recyclerView.itemsInserted(positionStart, itemCount);
            }
        }

        public final void notifyItemRemoved(int position) {
            notifyItemRangeRemoved(position, 1);
        }

        public final void notifyItemRangeRemoved(int positionStart, int itemCount) {
            if (recyclerView != null) {
                recyclerView.itemsRemoved(positionStart, itemCount);
            }
        }
    }

    public static abstract class ViewHolder {

        public final View itemView;
        int itemViewType;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        /** The item's place in the list, or NO_POSITION once it has been removed. */
        public final int getPosition() {
            return itemView.getParent() instanceof RecyclerView
                    ? ((RecyclerView) itemView.getParent()).indexOfChild(itemView) : -1;
        }

        public final int getAdapterPosition() {
            return getPosition();
        }
    }

    public static abstract class LayoutManager {

        /** Measures the children for a list width and returns the content height. */
        abstract int measureItems(RecyclerView parent, int width);

        /** Places the children as last measured. */
        abstract void layoutItems(RecyclerView parent);
    }

    public static abstract class ItemDecoration {

        /** Draws under the children. */
        public void onDraw(Canvas c, RecyclerView parent) {
        }

        public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
            outRect.set(0, 0, 0, 0);
        }

        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
            getItemOffsets(outRect, parent.getChildViewHolder(view).getPosition(), parent);
        }
    }

    /** Passed to the decorations; the app reads nothing from it. */
    public static class State {
    }

    public static class LayoutParams extends ViewGroup.MarginLayoutParams {

        ViewHolder viewHolder;
        final Rect decorInsets = new Rect();

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }
}
