/*
 * Callbacks for a drag sequence: start, position change, drop and removal.
 */
package n2018.activity.home.listener;

public interface DragListener {
    public void onDragStarted(int position);
    public void onDragPositionChanged(int oldPosition, int newPosition);
    public void onDropped();
    public void onItemRemoved(int position);
}
