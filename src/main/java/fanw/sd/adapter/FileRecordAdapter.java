/*
 * Builds list rows in code for FileItem records, each with an icon, a name, a formatted size, a
 * date and a checkbox that shows only in edit mode. Check states are kept by position in
 * checkedStates rather than in the items, so the constructor and setData reset that map to all
 * false whenever the items change. getView builds a row once for each new view, caches its widgets
 * in a ViewHolder tag, and rebinds text, icon and checkbox on every call.
 */
package fanw.sd.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fanw.sd.model.FileItem;
import fanw.sd.util.BoltApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import n2018.util.DisplayUtil;
import n2018.util.ScreenInfo;
import n2018.util.ScreenMetrics;

public final class FileRecordAdapter extends BaseAdapter {

	private final class ViewHolder {
		ImageView icon;
		TextView name;
		TextView size;
		TextView date;
		CheckBox checkBox;
	}

	/**
	 * When false, getView sets each checkbox INVISIBLE, so it keeps its space in the row.
	 */
	public boolean editMode;

	public Context context;

	ArrayList<FileItem> items = null;
	/**
	 * Keyed by list position; initCheckStates puts false at every index from 0 to size-1, and
	 * toggleSelection and getView unbox these lookups.
	 */
	public Map<Integer, Boolean> checkedStates;
	/**
	 * Static, so every adapter instance shares it; each constructor call replaces it with a new
	 * empty list.
	 */
	public static ArrayList<String> selectedPaths;

	public FileRecordAdapter(ArrayList<FileItem> items, Context context) {
		this.context = context;
		// The adapter keeps its own list, so adding to or removing from the caller's list does not
		// change the rows until setData is called.
		this.items = new ArrayList<FileItem>();
		selectedPaths = new ArrayList<String>();
		checkedStates = new HashMap<Integer, Boolean>();
		if (items != null && items.size() > 0) {
			this.items.addAll(items);
		}
		initCheckStates();
	}

	private void initCheckStates() {
		checkedStates.clear();
		for (int i = 0; i < items.size(); i++) {
			checkedStates.put(i, false);
		}
	}

	/**
	 * Loading new data also leaves edit mode and clears every check, because each position in
	 * checkedStates would now point at a different item.
	 */
	public final void setData(ArrayList<FileItem> infolist) {
		items.clear();
		if (infolist != null && infolist.size() > 0) {
			items.addAll(infolist);
		}
		initCheckStates();
		editMode = false;
		notifyDataSetChanged();
	}

	/**
	 * The passed list is only checked for being non-empty; the flip happens in checkedStates at
	 * position, which must already be a key there, and the list is redrawn either way.
	 */
	public final void toggleSelection(ArrayList<FileItem> infolist, int position) {
		if (infolist != null && infolist.size() > 0) {
			if (checkedStates.get(position)) {
				checkedStates.put(position, false);
			} else {
				checkedStates.put(position, true);
			}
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
	public final View getView(final int position, View view, ViewGroup group) {
		ViewHolder viewHolder = null;
		if (view == null) {
			viewHolder = new ViewHolder();
			// Every dpToPx size below is multiplied by density/3, so on a density-3 screen the
			// sizes are used as they are, and on a density-1.5 screen the factor is 0.5 and the
			// side padding becomes half of dpToPx(20).
			float newWidth = ScreenInfo.get(context).density / 3.0F;
			LinearLayout rowLayout = new LinearLayout(context);
			rowLayout.setOrientation(LinearLayout.HORIZONTAL);
			int viewTopBottom = (int) (newWidth * DisplayUtil.dpToPx(7));
			int viewLeftRight = (int) (newWidth * DisplayUtil.dpToPx(20));
			rowLayout.setPadding(viewLeftRight, viewTopBottom, viewLeftRight, viewTopBottom);
			rowLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, ScreenMetrics.keyGap));

			viewHolder.icon = new ImageView(context);
			int iconSize = (int) (newWidth * DisplayUtil.dpToPx(ScreenMetrics.keyInset));
			viewHolder.icon.setLayoutParams(new LinearLayout.LayoutParams(iconSize, iconSize));

			RelativeLayout fileLayout = new RelativeLayout(context);
			fileLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));

			rowLayout.addView(viewHolder.icon);
			rowLayout.addView(fileLayout);

			viewHolder.name = new TextView(context);
			// Cutting text at the start keeps the end of a long name, where its extension is,
			// visible on the single line.
			viewHolder.name.setEllipsize(TextUtils.TruncateAt.START);
			viewHolder.name.setSingleLine();
			viewHolder.name.setTextColor(Color.BLACK);
			viewHolder.name.setTextSize(16);
			RelativeLayout.LayoutParams nameParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			nameParams.leftMargin = (int) (newWidth * DisplayUtil.dpToPx(4));
			nameParams.rightMargin = (int) (newWidth * DisplayUtil.dpToPx(30));
			viewHolder.name.setLayoutParams(nameParams);

			LinearLayout rowLayout2 = new LinearLayout(context);
			rowLayout2.setOrientation(LinearLayout.HORIZONTAL);
			RelativeLayout.LayoutParams rowLayoutParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// Pinned to the bottom of fileLayout, so size and date sit below the name, which has
			// no rule and stays at the top.
			rowLayoutParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			rowLayout2.setLayoutParams(rowLayoutParams2);

			viewHolder.checkBox = new CheckBox(context);
			// Not focusable, so the list still gets clicks on the whole row.
			viewHolder.checkBox.setFocusable(false);
			RelativeLayout.LayoutParams chkRelLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			chkRelLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			chkRelLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			viewHolder.checkBox.setLayoutParams(chkRelLayoutParams);

			fileLayout.addView(viewHolder.name);
			fileLayout.addView(rowLayout2);
			fileLayout.addView(viewHolder.checkBox);


			viewHolder.size = new TextView(context);
			viewHolder.size.setTextColor(0xff3e3e3e);
			viewHolder.size.setTextSize(10);
			viewHolder.size.setPadding((int) (newWidth * DisplayUtil.dpToPx(5)), 0, 0, 0);
			LinearLayout.LayoutParams rowLayoutParams4 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
			viewHolder.size.setLayoutParams(rowLayoutParams4);
			viewHolder.date = new TextView(context);
			viewHolder.date.setTextColor(0xff3e3e3e);
			viewHolder.date.setTextSize(10);
			viewHolder.date.setPadding(0, 0, (int) (newWidth * DisplayUtil.dpToPx(5)), 0);
			LinearLayout.LayoutParams rowLayoutParams5 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
			viewHolder.date.setLayoutParams(rowLayoutParams4);

			rowLayout2.addView(viewHolder.size);
			rowLayout2.addView(viewHolder.date);

			view = rowLayout;
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		FileItem fileItem = items.get(position);

		viewHolder.name.setText(fileItem.name);
		viewHolder.date.setText(fileItem.date);

		// A size of "-1" shows "-" and the first icon in BoltApi.iconResIds; any other size is
		// formatted by BoltApi.formatSize, and the icon comes from the file type found from the
		// name.
		if (fileItem.size.equals("-1")) {
			viewHolder.size.setText("-");
			viewHolder.icon.setImageResource(BoltApi.iconResIds[0]);
		} else {
			viewHolder.size.setText(BoltApi.formatSize(items.get(position).size));
			viewHolder.icon.setImageResource(BoltApi.getTypeIconRes(BoltApi.getFileType(items.get(position).name)));
		}

		if (editMode) {
			viewHolder.checkBox.setVisibility(View.VISIBLE);
		} else {
			viewHolder.checkBox.setVisibility(View.INVISIBLE);
		}
		// The isPressed test records only the user's own taps, so the setChecked call below, made
		// after this listener is set, does not write back into checkedStates.
		viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (buttonView.isPressed()) {
					checkedStates.put(position, isChecked);
				}
			}
		});
		// An empty map gives unchecked; otherwise position must be a key, which holds once
		// initCheckStates has covered every item.
		boolean isSelected = checkedStates.size() > 0 ? checkedStates.get(position) : false;
		viewHolder.checkBox.setChecked(isSelected);
		return view;
	}

}
