// Stand-in for org.askerov.dynamicgrid.DynamicGridView (not served by a registry): only the members this app calls.
package org.askerov.dynamicgrid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * A GridView whose items can be dragged to new places in edit mode. startEditMode picks up an
 * item; moving over another item moves it there; lifting the finger reports a drop. a() leaves
 * edit mode.
 */
public class DynamicGridView extends GridView {

    public interface OnDragListener {
        void onDragStarted(int position);

        void onDragPositionsChanged(int oldPosition, int newPosition);
    }

    public interface OnDropListener {
        void onActionDrop();
    }

    private OnDragListener dragListener;
    private OnDropListener dropListener;
    private boolean editMode = false;
    private int dragPosition = INVALID_POSITION;

    public DynamicGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnDragListener(OnDragListener listener) {
        dragListener = listener;
    }

    public void setOnDropListener(OnDropListener listener) {
        dropListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        setNumColumns(((BaseDynamicGridAdapter) adapter).columnCount);
    }

    public void startEditMode(int position) {
        editMode = true;
        dragPosition = position;
        if (dragListener != null) {
            dragListener.onDragStarted(position);
        }
    }

    public void a() {
        editMode = false;
        dragPosition = INVALID_POSITION;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!editMode) {
            return super.onTouchEvent(ev);
        }
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE) {
            int target = pointToPosition((int) ev.getX(), (int) ev.getY());
            if (target != INVALID_POSITION && dragPosition != INVALID_POSITION && target != dragPosition) {
                ((BaseDynamicGridAdapter) getAdapter()).reorder(dragPosition, target);
                if (dragListener != null) {
                    dragListener.onDragPositionsChanged(dragPosition, target);
                }
                dragPosition = target;
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (dropListener != null) {
                dropListener.onActionDrop();
            }
        }
        return true;
    }
}
