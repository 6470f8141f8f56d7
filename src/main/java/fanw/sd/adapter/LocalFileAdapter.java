/*
 * Builds list rows in code for LocalFileInfo entries, each with an icon, the file's full path and
 * a checkbox that is always shown. Check states are kept by position in checkedStates, which
 * initCheckStates fills with false whenever the constructor or setData loads files. getView builds
 * a row once for each new view and caches its widgets in a ViewHolder tag. It then picks the icon
 * from the entry's selected flag or from the file type of its path.
 */
package fanw.sd.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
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

import fanw.sd.model.LocalFileInfo;
import fanw.sd.util.ApkIconLoader;
import fanw.sd.util.BoltApi;

import java.util.ArrayList;
import java.util.HashMap;

import n2018.util.DisplayUtil;
import n2018.util.ScreenInfo;

public final class LocalFileAdapter extends BaseAdapter {

	private final class ViewHolder {
		ImageView icon;
		TextView name;
		CheckBox checkBox;
	}

	private ArrayList<LocalFileInfo> files;
	public HashMap<Integer, Boolean> checkedStates;
	private Context context;

	/**
	 * infolist must not be null, since it goes straight to addAll with no check.
	 */
	public LocalFileAdapter(ArrayList<LocalFileInfo> infolist, Context context) {
		this.context = context;
		files = new ArrayList<LocalFileInfo>();
		files.addAll(infolist);
		checkedStates = new HashMap<Integer, Boolean>();
		initCheckStates();
	}

	/**
	 * Puts false at each index from 0 to size-1 without clearing first, so keys beyond the current
	 * size that were left by an earlier, longer list stay in the map.
	 */
	public final void initCheckStates() {
		for (int i = 0; i < files.size(); i++) {
			checkedStates.put(i, false);
		}
	}

	/**
	 * Unlike the constructor, this accepts a null or empty list and then shows no rows.
	 */
	public final void setData(ArrayList<LocalFileInfo> infolist) {
		files.clear();
		if (infolist != null && infolist.size() > 0) {
			files.addAll(infolist);
		}
		initCheckStates();
		notifyDataSetChanged();
	}

	@Override
	public final int getCount() {
		return files.size();
	}

	@Override
	public final Object getItem(int position) {
		return files.get(position);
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
			// Sizes below are scaled by density/3, so on a density-3 screen each dpToPx value is
			// used as it is.
			float newWidth = ScreenInfo.get(context).density / 3.0F;
			LinearLayout rowLayout = new LinearLayout(context);
			rowLayout.setOrientation(LinearLayout.HORIZONTAL);
			int viewTopBottom = (int) (newWidth * DisplayUtil.dpToPx(5));
			int viewLeftRight = (int) (newWidth * DisplayUtil.dpToPx(5));
			rowLayout.setPadding(viewLeftRight, viewTopBottom, viewLeftRight, viewTopBottom);
			rowLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
			viewHolder.icon = new ImageView(context);
			int iconSize = (int) (newWidth * DisplayUtil.dpToPx(30));
			viewHolder.icon.setLayoutParams(new LinearLayout.LayoutParams(iconSize, iconSize));
			RelativeLayout fileLayout = new RelativeLayout(context);
			// Zero width with weight 1 gives fileLayout all the row width left after the icon, so
			// the checkbox aligned to its right edge ends at the row's right padding.
			LinearLayout.LayoutParams fileLayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
			fileLayoutParams.gravity = Gravity.CENTER_VERTICAL;
			fileLayout.setLayoutParams(fileLayoutParams);
			rowLayout.addView(viewHolder.icon);
			rowLayout.addView(fileLayout);
			viewHolder.name = new TextView(context);
			// Cutting text at the start keeps the file name at the end of a long path visible.
			viewHolder.name.setEllipsize(TextUtils.TruncateAt.START);
			viewHolder.name.setSingleLine();
			viewHolder.name.setTextColor(Color.BLACK);
			viewHolder.name.setTextSize(16);
			RelativeLayout.LayoutParams nameRelLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			nameRelLayoutParams.leftMargin = (int) (newWidth * DisplayUtil.dpToPx(10));
			nameRelLayoutParams.rightMargin = (int) (newWidth * DisplayUtil.dpToPx(30));
			nameRelLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			viewHolder.name.setLayoutParams(nameRelLayoutParams);
			viewHolder.checkBox = new CheckBox(context);
			// Not focusable, so clicks on the row still reach the list.
			viewHolder.checkBox.setFocusable(false);
			int left = (int) (newWidth * DisplayUtil.dpToPx(10));
			int top = (int) (newWidth * DisplayUtil.dpToPx(5));
			viewHolder.checkBox.setPadding(left, top, left, top);
			RelativeLayout.LayoutParams chkRelLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			chkRelLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			chkRelLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			int rightMargin = (int) (newWidth * DisplayUtil.dpToPx(5));
			chkRelLayoutParams.rightMargin = rightMargin;
			viewHolder.checkBox.setLayoutParams(chkRelLayoutParams);
			fileLayout.addView(viewHolder.name);
			fileLayout.addView(viewHolder.checkBox);
			view = rowLayout;
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		// rebound on every call so a recycled row records its current position
		viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (buttonView.isPressed()) {
					checkedStates.put(position, isChecked);
				}
			}
		});
		LocalFileInfo localInfo = files.get(position);
		final String path = localInfo.filePath;
		viewHolder.name.setText(path);
		// A selected entry shows the first icon in BoltApi.iconResIds instead of a thumbnail or
		// type icon.
		if (files.get(position).selected) {
			viewHolder.icon.setImageResource(BoltApi.iconResIds[0]);
		} else {
			// The thumbnail or APK icon is read from the file's path.
			String mFilePath = localInfo.filePath;
			// getFileType is called on the path for each test: code 2 takes an image thumbnail, 1
			// a video thumbnail and 6 the APK's icon, and any other code falls back to
			// iconResIds[7].
			if (BoltApi.getFileType(path) == 2) {
				viewHolder.icon.setImageBitmap(BoltApi.getImageThumbnail(mFilePath));
			} else if (BoltApi.getFileType(path) == 1) {
				viewHolder.icon.setImageBitmap(BoltApi.getVideoThumbnail(mFilePath));
			} else if (BoltApi.getFileType(path) == 6) {
				viewHolder.icon.setImageDrawable(ApkIconLoader.loadApkIcon(context, mFilePath));
			} else {
				viewHolder.icon.setImageResource(BoltApi.iconResIds[7]);
			}
		}
		// initCheckStates has put a key for every position in files, so this lookup finds a value
		// to unbox; the isPressed test in the listener above keeps this call from writing back
		// into the map.
		viewHolder.checkBox.setChecked(checkedStates.get(position));
		return view;
	}
}
