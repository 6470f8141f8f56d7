/*
 * Shows home settings as a draggable grid, one tile per entry of a string array resource, each
 * given the icon in ICONS at its title's index. Tile order comes from a preference string of
 * two-digit title indices when it matches the title count, and it is written again after each
 * drop. A long press starts the grid's edit mode. A plain click goes to the host activity, which
 * must implement HomeItemClickListener because onCreate casts it. Sizes pass through
 * setLinearLayoutSizeScaled, which scales by density / 3 and is shared by the layout code and the
 * tile holder.
 */
package n2018.activity.home.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydalia.cn.nubia.m3z.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import n2018.activity.BaseFragment;
import n2018.activity.home.listener.HomeItemClickListener;
import n2018.util.Logger;
import n2018.util.PrefStore;
import n2018.util.RandomColor;
import n2018.util.ScreenInfo;
import n2018.util.ScreenMetrics;

import org.askerov.dynamicgrid.DynamicGridView;

/**
 * Home settings fragment
 */
public class SettingsFragment extends BaseFragment {

    public static final String TAG2 = BaseFragment.class.getSimpleName();
    private View rootView;
    private DynamicGridView gridView;
    private View bottomView;
    /**
     * Grid rows as maps with keys "name" (title), "image" (icon resource id as a string) and
     * "position" (title index).
     */
    private ArrayList<HashMap<String, Object>> items;

    private GridAdapter adapter;

    /**
     * Set from the host activity in onCreate; every grid click is forwarded here.
     */
    private HomeItemClickListener listener;
    /**
     * Parallel to the titles array: the icon at index i belongs to title i, and iconForTitle
     * relies on that pairing.
     */
    public static int[] ICONS = {R.drawable.n2018_icon_wifi_guest, R.drawable.n2018_icon_wifi_extender,
            R.drawable.n2018_icon_data_plan, R.drawable.n2018_icon_wifi_setting, R.drawable.n2018_icon_battery_save,
            R.drawable.n2018_icon_network_setting, R.drawable.n2018_icon_wifi_disk, R.drawable.n2018_icon_self_inspection,
            R.drawable.n2018_icon_device_about, R.drawable.n2018_icon_setting_more};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Throws ClassCastException if the host activity does not implement HomeItemClickListener.
        listener = (HomeItemClickListener) getActivity();
    }

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final Context context = getActivity();

        LinearLayout view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        rootView = view;
        rootView.setLayoutParams(new ViewGroup.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // setFitsSystemWindows is only available from API 14, hence the guard.
        if (Build.VERSION.SDK_INT > 13) {
            rootView.setFitsSystemWindows(true);
        }

        RelativeLayout layoutContent = new RelativeLayout(context);
        layoutContent.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        View contentView = inflater.inflate(R.layout.n2018_layout_home_setting, container, false);
        layoutContent.addView(contentView);
        view.addView(layoutContent);

        gridView = (DynamicGridView) contentView.findViewById(R.id.gv);
        bottomView = contentView.findViewById(R.id.vBottom);
        contentView.setBackgroundResource(R.color.n2018_inpage_bg);
        bottomView.setBackgroundResource(R.color.n2018_navigation_bar);
        items = buildGridItems(context);
        // Columns come from an integer resource, so the count can differ between resource
        // configurations.
        adapter = new GridAdapter(getActivity(), items, getResources().getInteger(R.integer.column_count));
        gridView.setAdapter(adapter);
        gridView.setOnDragListener(new DynamicGridView.OnDragListener() {
            @Override
            public final void onDragStarted(int paramAnonymousInt) {
                Logger.log("drag started at position " + paramAnonymousInt);
            }

            @Override
            public final void onDragPositionsChanged(int oldPosition, int newPosition) {
                Logger.log(String.format(Locale.getDefault(), "drag item position changed from %d to %d", oldPosition, newPosition));
            }
        });
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                                                @Override
                                                public final boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                                                    SettingsFragment.this.gridView.startEditMode(position);
                                                    return true;
                                                }
                                            }
        );
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                SettingsFragment.this.listener.onHomeItemClick(adapterView, position);
            }
        });
        gridView.setOnDropListener(new DynamicGridView.OnDropListener() {

            @Override
            public final void onActionDrop() {
                Logger.log("onActionDrop");
                SettingsFragment.this.gridView.a();
                String[] arrayOfString = loadSettingTitles(getActivity());

                List<Object> localList = adapter.b();
                StringBuilder localStringBuilder = new StringBuilder();

                // Persist the new order as two-digit indices into the title array
                for (int i = 0; i < localList.size(); i++) {
                    // Titles found at indices 3, then 0, then 7 produce "030007". An entry whose
                    // name matches no title adds nothing, which shortens the string.
                    HashMap localHashMap = (HashMap) localList.get(i);

                    for (int k = 0; k < arrayOfString.length; k++) {
                        if (localHashMap.get("name").equals(arrayOfString[k])) {
                            // Each title index is written as two digits.
                            if (k < 10) {
                                localStringBuilder.append("0" + k);
                            } else {
                                localStringBuilder.append(k);
                            }
                            break;
                        }
                    }
                }
                Logger.log("存入的数据是：" + localStringBuilder.toString());
                // The stored value is read back by loadSavedOrder the next time the grid is built.
                PrefStore.save(getActivity(), new String[] {"home_setting_grid_list_position", localStringBuilder.toString()});
            }
        });

        setPaddingScaled(gridView, -3, 200, -3, -3);
        // The bottom strip's height follows the navigation bar height; -3 leaves width and top
        // margin as they are.
        setLinearLayoutSizeScaled(bottomView, -3, ScreenMetrics.navigationBarHeight, -3);
        return rootView;
    }

    /**
     * Reapplies the bottom strip height. The null check covers calls made before onCreateView has
     * created the view.
     */
    public final void resetState() {
        if (bottomView != null) {
            setLinearLayoutSizeScaled(bottomView, -3, ScreenMetrics.navigationBarHeight, -3);
        }
    }

    /**
     * Titles in resource order; each title's index is what the saved order string stores.
     */
    public static String[] loadSettingTitles(Context paramContext) {
        return paramContext.getResources().getStringArray(R.array.n2018_home_settings_lists);
    }

    /**
     * With a saved order of matching length, rows follow that order. For example, with 10 titles
     * and a saved string starting "0702", rows begin with title 7 and then title 2. A saved index
     * with no matching title is skipped, and a repeated index repeats its title. Otherwise, rows
     * follow the resource order.
     */
    private ArrayList<HashMap<String, Object>> buildGridItems(Context paramContext) {
        ArrayList<HashMap<String, Object>> localArrayList = new ArrayList();
        int[] arrayOfInt = loadSavedOrder();
        String[] arrayOfString = loadSettingTitles(paramContext);

        HashMap<String, Object> localHashMap;

        if (arrayOfInt != null && (arrayOfInt.length == arrayOfString.length)) {
            for (int i = 0; i < arrayOfInt.length; i++) {
                int k = arrayOfInt[i];
                for (int j = 0; j < arrayOfString.length; j++) {
                    if (k == j) {
                        localHashMap = new HashMap<String, Object>();

                        localHashMap.put("name", arrayOfString[j]);
                        // The icon id is stored as a string and parsed back with Integer.valueOf
                        // in getView.
                        localHashMap.put("image", iconForTitle(arrayOfString, arrayOfString[j]) + "");
                        localHashMap.put("position", Integer.valueOf(j));
                        localArrayList.add(localHashMap);
                        break;
                    }
                }
            }
        } else {
            for (int i = 0; i < arrayOfString.length; i++) {
                localHashMap = new HashMap<String, Object>();

                localHashMap.put("name", arrayOfString[i]);
                localHashMap.put("image", iconForTitle(arrayOfString, arrayOfString[i]) + "");
                localHashMap.put("position", Integer.valueOf(i));
                localArrayList.add(localHashMap);
            }
        }

        return localArrayList;
    }

    /**
     * Compares the title against the first ten titles in turn and returns the ICONS entry at the
     * first match, or 0 when none matches. Each comparison reads the titles array, so it needs ten
     * entries unless an earlier one matches.
     */
    private static int iconForTitle(String[] arrayOfString, String item) {
        int icon = 0;
        if (item.equals(arrayOfString[0])) {
            icon = ICONS[0];
        } else if (item.equals(arrayOfString[1])) {
            icon = ICONS[1];
        } else if (item.equals(arrayOfString[2])) {
            icon = ICONS[2];
        } else if (item.equals(arrayOfString[3])) {
            icon = ICONS[3];
        } else if (item.equals(arrayOfString[4])) {
            icon = ICONS[4];
        } else if (item.equals(arrayOfString[5])) {
            icon = ICONS[5];
        } else if (item.equals(arrayOfString[6])) {
            icon = ICONS[6];
        } else if (item.equals(arrayOfString[7])) {
            icon = ICONS[7];
        } else if (item.equals(arrayOfString[8])) {
            icon = ICONS[8];
        } else if (item.equals(arrayOfString[9])) {
            icon = ICONS[9];
        }
        return icon;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    protected final void onFragmentVisibleChange(boolean isVisible) {
        super.onFragmentVisibleChange(isVisible);
    }

    @Override
    protected final void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();
    }


    /**
     * Returns null when the stored string is null, which makes buildGridItems use resource order.
     * Otherwise it cuts the string into two-character pieces: "0201" gives [2, 1], and a trailing
     * odd character is dropped by the integer division.
     */
    private int[] loadSavedOrder() {
        String positions = PrefStore.getString(getActivity(), "home_setting_grid_list_position");
        int[] array;
        if (positions == null) {
            array = null;
        } else {
            int count = positions.length() / 2;
            array = new int[count];
            for (int i = 0; i < count; i++) {
                // i << 1 is 2 * i, so piece i covers characters 2i and 2i + 1.
                array[i] = parseIndex(positions.substring(i << 1, (i << 1) + 2));
            }
        }
        return array;
    }

    /**
     * A piece that fails to parse yields 0 after its stack trace is printed.
     */
    private static int parseIndex(String index) {
        int i = 0;
        try {
            i = Integer.valueOf(index);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return i;
    }

    @Override
    public final void setLinearLayoutSizeScaled(View paramView, int paramInt1, int paramInt2, int paramInt3) {
        ScreenInfo localScreenInfo = ScreenInfo.get(getActivity());
        LinearLayout.LayoutParams localLayoutParams = (LinearLayout.LayoutParams) paramView.getLayoutParams();

        if (paramInt1 != -3) {
            localLayoutParams.width = ((int) (paramInt1 * localScreenInfo.density / 3.0F));
        }
        if (paramInt2 != -3) {
            localLayoutParams.height = ((int) (paramInt2 * localScreenInfo.density / 3.0F));
        }
        if (paramInt3 != -3) {
            localLayoutParams.topMargin = ((int) (localScreenInfo.density * paramInt3 / 3.0F));
        }
        paramView.setLayoutParams(localLayoutParams);
    }

    /**
     * Looks up the tile's title and icon once per inflated tile and applies the scaled sizes, so
     * recycled tiles keep them.
     */
    private final class GridItemHolder {
        private TextView titleView;
        private ImageView iconView;

        private GridItemHolder(View paramView) {
            titleView = ((TextView) paramView.findViewById(R.id.item_title));
            iconView = ((ImageView) paramView.findViewById(R.id.item_img));
            setTextSizeScaled(titleView, 37);
            titleView.setTextColor(RandomColor.parseColor("#ff1a1a1a"));
            setLinearLayoutSizeScaled(iconView, 124, 124, -3);
            setLinearLayoutSizeScaled(titleView, -3, -3, 44);
            // The minimum tile height is 334 scaled by density / 3, for example 334 px at density
            // 3.0.
            paramView.setMinimumHeight((int) (ScreenInfo.get(getActivity()).density * 334.0F / 3.0F));
        }

        final void setContent(String str, int paramInt) {
            titleView.setText(str);
            iconView.setImageResource(paramInt);
        }
    }

    /**
     * Binds each map row to a tile; the parent class takes the rows and the column count.
     */
    public final class GridAdapter extends org.askerov.dynamicgrid.BaseDynamicGridAdapter {

        protected GridAdapter(Context context, List<HashMap<String, Object>> items, int mColumnCount) {
            super(context, items, mColumnCount);
        }

        @SuppressLint("InflateParams")
        public final View getView(int position, View convertView, ViewGroup parent) {
            GridItemHolder h;
            View v = convertView;

            if (convertView == null) {
                // Inflated without a parent, hence the lint suppression.
                v = LayoutInflater.from(c()).inflate(R.layout.n2018_layout_home_setting_grid_item, null);
                h = new GridItemHolder(v);
                v.setTag(h);
            } else {
                h = (GridItemHolder) v.getTag();
            }
            Object item = getItem(position);

            // A non-map item leaves a recycled tile showing whatever it held before.
            if (item instanceof HashMap) {
                HashMap<String, String> localHashMap = (HashMap) item;
                h.setContent(localHashMap.get("name"), Integer.valueOf(localHashMap.get("image")));
            }
            return v;
        }
    }
}
