/*
 * Builds a vertical panel of three device sections, for online, guest and blacklisted devices,
 * each made of a header row and a list view with its own adapter. The constructor creates the
 * sections in that fixed order and appends them to one root layout; only the first section hides
 * its gap view. updateDevices sets each header's text, with a count only when a list is given,
 * shows a header only when its list has rows, and hands each list to its adapter, which copies it
 * and refreshes. A row click is passed on to the section's listener when one is set.
 */
package n2018.activity.home.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sydalia.cn.nubia.m3z.R;
import com.widget.view.BLWListView;

import java.util.ArrayList;
import java.util.List;

import n2018.model.ListItem;

public final class DeviceListPanel {

    /**
     * Receives the position of a clicked row within its own section's list.
     */
    public interface ItemSelectListener {
        void onItemSelected(int position);
    }

    Context context = null;
    LayoutInflater inflater = null;
    boolean hasData = true;
    Typeface typeface;
    /**
     * Root view that gets, in call order, each section's header and then its list.
     */
    LinearLayout container = null;

    SectionHolder onlineSection;
    SectionHolder guestSection;
    SectionHolder blackSection;

    public DeviceListPanel(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        typeface = null;
        // root view
        container = new LinearLayout(this.context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        // The call order fixes the view order: online header, online list, guest header, guest
        // list, blacklist header, blacklist list. Only the online section passes true, so no gap
        // shows above the first header.
        onlineSection = createSection(container, typeface, new DeviceListAdapter(), true);
        guestSection = createSection(container, typeface, new DeviceListAdapter(), false);
        blackSection = createSection(container, typeface, new BlackListAdapter(), false);
    }

    /**
     * Inflates one header, shows or hides its gap, builds a list bound to the given adapter and
     * wires its clicks. It then appends header and list to the container and hides the header
     * until updateDevices decides. The returned holder is the only handle the panel keeps to these
     * views.
     */
    private SectionHolder createSection(LinearLayout container, Typeface typeface, BaseAdapter adapter, boolean isFirstItem) {
        final SectionHolder holder = new SectionHolder();
        // Inflated with attachToRoot false, because the header is added further down through the
        // title's grandparent rather than through this reference, so tvTitle must sit exactly two
        // levels below the view to add.
        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.layout_main_listitem_0, container, false);

        View vGap = view.findViewById(R.id.vGap);
        vGap.setBackgroundResource(R.color.m2s_home_page_list_item_gap);
        TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        if (typeface != null) {
            tvTitle.setTypeface(typeface);
            tvTitle.setText(null);
        }
        if (isFirstItem) {
            vGap.setVisibility(View.GONE);
        } else {
            vGap.setVisibility(View.VISIBLE);
        }

        holder.titleView = tvTitle;
        holder.listView = new BLWListView(context);
        holder.listView.setVerticalScrollBarEnabled(false);
        holder.listView.setDivider(new ColorDrawable(Color.TRANSPARENT));
        holder.listView.setAdapter(adapter);
        // The listener is read from the holder at click time, so it can be assigned after
        // creation; while it is null, clicks are ignored.
        holder.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (holder.listener != null) {
                    holder.listener.onItemSelected(position);
                }
            }
        });
        holder.adapter = adapter;

        // The title's grandparent is the whole header row; the same lookup is used later to show
        // or hide it.
        container.addView((View) holder.titleView.getParent().getParent());
        container.addView(holder.listView);

        ((View) holder.titleView.getParent().getParent()).setVisibility(View.GONE);

        return holder;
    }

    /**
     * Each null list gets a title without a count and is swapped for an empty list, so its header
     * hides and its adapter clears. For example, an online list of 3 formats title_devices_online
     * with "3" and shows the header. An empty non-null list gets a counted title of "0", but its
     * header stays hidden.
     */
    public final void updateDevices(List<ListItem> online, List<ListItem> guest, List<ListItem> black) {
        if (online != null || guest != null || black != null) {
            hasData = false;
        }

        String titleOnline = null;
        String titleGuest = null;
        String titleBlack = null;

        if (online == null) {
            online = new ArrayList<ListItem>();
            titleOnline = context.getString(R.string.title_device_online);
        } else {
            titleOnline = context.getString(R.string.title_devices_online, String.valueOf(online.size()));
        }

        if (guest == null) {
            guest = new ArrayList<ListItem>();
            titleGuest = context.getString(R.string.title_device_guest);
        } else {
            titleGuest = context.getString(R.string.title_devices_guest, String.valueOf(guest.size()));
        }

        if (black == null) {
            black = new ArrayList<ListItem>();
            titleBlack = context.getString(R.string.title_device_black);
        } else {
            titleBlack = context.getString(R.string.title_devices_black, String.valueOf(black.size()));
        }

        // Titles are set even on hidden headers, so they are already right when a later update
        // shows them.
        onlineSection.titleView.setText(titleOnline);
        guestSection.titleView.setText(titleGuest);
        blackSection.titleView.setText(titleBlack);

        ((View) onlineSection.titleView.getParent().getParent()).setVisibility(online.size() <= 0 ? View.GONE : View.VISIBLE);
        ((View) guestSection.titleView.getParent().getParent()).setVisibility(guest.size() <= 0 ? View.GONE : View.VISIBLE);
        ((View) blackSection.titleView.getParent().getParent()).setVisibility(black.size() <= 0 ? View.GONE : View.VISIBLE);

        ((DeviceListAdapter) onlineSection.adapter).setItems(online);
        ((DeviceListAdapter) guestSection.adapter).setItems(guest);
        ((BlackListAdapter) blackSection.adapter).setItems(black);
    }

    /**
     * Per-section handles: header text, list view, the adapter given at creation and an optional
     * click listener.
     */
    final class SectionHolder {
        TextView titleView;
        ListView listView;
        BaseAdapter adapter;
        ItemSelectListener listener;
    }

    /**
     * Caches the three text views of a recycled row so that findViewById runs only when the row is
     * inflated.
     */
    final class ItemHolder {
        TextView nameView;
        TextView durationView;
        TextView selfView;
    }

    /**
     * Row adapter for the online and guest sections; the self marker follows each item's enabled
     * flag.
     */
    final class DeviceListAdapter extends BaseAdapter {

        List<ListItem> items = new ArrayList<ListItem>();

        public DeviceListAdapter() {
        }

        /**
         * Copies the given rows into the adapter's own list, so later changes to the caller's list
         * do not show until the next call. Null or empty input just clears, and
         * notifyDataSetChanged makes the list redraw.
         */
        public final void setItems(List<ListItem> items) {
            this.items.clear();
            if (items != null && items.size() > 0) {
                this.items.addAll(items);
            }
            notifyDataSetChanged();
        }

        @Override
        public final int getCount() {
            return items.size();
        }

        @Override
        public final Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public final long getItemId(int position) {
            // Ids are plain positions, so they do not stay with an item across updates.
            return position;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            ItemHolder holder = null;
            // A null convertView means a new row: inflate it, look up its views once and keep them
            // in the tag; otherwise reuse the tagged holder.
            if (convertView == null) {
                holder = new ItemHolder();
                convertView = inflater.inflate(R.layout.layout_main_listitem_1, parent, false);

                holder.nameView = (TextView) convertView.findViewById(R.id.tvName);
                holder.durationView = (TextView) convertView.findViewById(R.id.tvDuration);
                holder.selfView = (TextView) convertView.findViewById(R.id.tvSelf);
                // The marker text never varies, so it is set once when the row is inflated.
                holder.selfView.setText(R.string.title_device_self);
                convertView.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }

            ListItem itemData = items.get(position);
            holder.nameView.setText(itemData.title);
            holder.durationView.setText(itemData.content);
            // INVISIBLE rather than GONE keeps the marker's space, so rows with and without it
            // line up.
            holder.selfView.setVisibility(itemData.enabled ? View.VISIBLE : View.INVISIBLE);

            return convertView;
        }
    }

    /**
     * Same as DeviceListAdapter, except that the self marker is hidden when the row is inflated
     * and is never shown again.
     */
    final class BlackListAdapter extends BaseAdapter {
        public BlackListAdapter() {
        }

        List<ListItem> items = new ArrayList<ListItem>();

        public final void setItems(List<ListItem> items) {
            this.items.clear();
            if (items != null && items.size() > 0) {
                this.items.addAll(items);
            }
            notifyDataSetChanged();
        }

        @Override
        public final int getCount() {
            return items.size();
        }

        @Override
        public final Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            ItemHolder holder = null;
            if (convertView == null) {
                holder = new ItemHolder();
                convertView = inflater.inflate(R.layout.layout_main_listitem_1, parent, false);

                holder.nameView = (TextView) convertView.findViewById(R.id.tvName);
                holder.durationView = (TextView) convertView.findViewById(R.id.tvDuration);
                holder.selfView = (TextView) convertView.findViewById(R.id.tvSelf);
                holder.selfView.setVisibility(View.INVISIBLE);
                convertView.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }

            ListItem itemData = items.get(position);
            holder.nameView.setText(itemData.title);
            holder.durationView.setText(itemData.content);

            return convertView;
        }
    }
}
