// Stand-in for org.askerov.dynamicgrid.BaseDynamicGridAdapter (not served by a registry): only the members this app calls.
package org.askerov.dynamicgrid;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list-backed grid adapter whose items DynamicGridView reorders while dragging. b() gives the
 * items in their current order, c() the context.
 */
public abstract class BaseDynamicGridAdapter extends BaseAdapter {

    private final Context context;
    private final List<Object> items = new ArrayList<Object>();
    final int columnCount;

    protected BaseDynamicGridAdapter(Context context, List<?> items, int columnCount) {
        this.context = context;
        this.items.addAll(items);
        this.columnCount = columnCount;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions here, so they follow places, not items; the library gives each item a
        // stable id.
        return position;
    }

    public List<Object> b() {
        return items;
    }

    public Context c() {
        return context;
    }

    /**
     * Moves the item at from to position to, shifting the items between.
     */
    void reorder(int from, int to) {
        items.add(to, items.remove(from));
        notifyDataSetChanged();
    }
}
