/*
 * Adapts the base file list model for choosing several files. Tapping an item either enters a
 * folder or toggles that row's checkbox, and the title shows the selection count. The breadcrumb
 * dropdown is rebuilt from the current path, and the options menu offers only select all. When
 * FileAct_Imi.getMode returns 1, the root becomes the server URL plus "sd".
 */
package com.sydalia.ui.file.imi;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.MainActivity;

import net.melbeZo.fexplorer.FileItem;
import net.melbeZo.fexplorer.FileListModel;
import net.melbeZo.fexplorer.FileViewHost;

public class FileViewInteractionHub2 extends FileListModel {
	
	/**
	 * Cached once, so the check in onItemClick2 runs only when assertions are enabled for this
	 * class.
	 */
	private static final boolean assertionsDisabled;
	
	static {
		assertionsDisabled = !FileViewInteractionHub2.class.desiredAssertionStatus();
	}
	
	public FileViewInteractionHub2(FileViewHost host) {
		super(host);
	}
	
	@Override
	public final void setRootPath(String paramString) {
		// In mode 1, initialPath keeps the argument while the root, current and previous paths
		// point at the server root; in any other mode all four take the argument.
		if (FileAct_Imi.getMode(context) == 1) {
			initialPath = paramString;
			rootPath = MainActivity.getServerUrl() + "sd";
			currentPath = rootPath;
			previousPath = currentPath;
			return;
		}
		initialPath = paramString;
		rootPath = paramString;
		currentPath = paramString;
		previousPath = paramString;
	}
	
	@Override
	protected final void initListView() {
		fileListView = (ListView) host.findView(R.id.file_path_list);
		fileListView.setLongClickable(false);
		fileListView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
			
			@Override
			public final void onItemClick(AdapterView<?> adapterview, View view, int i, long l) {
				onItemClick2(adapterview, view, i, l);
			}
		});
	}
	
	@Override
	public final void onItemClick2(AdapterView<?> adapterview, View view, int i, long l) {
		FileItem fileitem = host.getItem(i);
		// The dropdown closes on every tap, even when the position has no item.
		setDropdownVisible(false);
		if (fileitem == null) {
			Log.e("FileViewInteractionHub", (new StringBuilder()).append("file does not exist on position:").append(i).toString());
			return;
		}
		if (fileitem.directory) {
			setCurrentPath(joinPath(currentPath, fileitem.name));
			// Entering a folder while items are selected clears them and resets the title to the
			// new count of zero.
			if (!getSelectedItems().isEmpty()) {
				Toast.makeText(context, R.string.toast_multi_selection_clear_because_directory_chg, Toast.LENGTH_SHORT).show();
				getSelectedItems().clear();
				((Activity) context).setTitle(context.getString(R.string.value_multi_select_title, new Object[] {getSelectedItems().size()}));
			}
			refreshFileList();
		} else {
			ImageView imageview = (ImageView) view.findViewById(R.id.file_checkbox);
			if (!assertionsDisabled && (imageview == null || imageview.getTag() == null)) {
				throw new AssertionError();
			}
			// The row's checkbox tag holds the item that is actually toggled, so it replaces the
			// adapter lookup.
			fileitem = (FileItem) imageview.getTag();
			fileitem.selected = !fileitem.selected;
			// If updateSelection refuses the change, the flag is flipped back so the model and the
			// drawable stay in step.
			if (!updateSelection(fileitem)) {
				fileitem.selected = !fileitem.selected;
			} else {
				int j;
				if (fileitem.selected) {
					j = R.drawable.btn_check_on_holo_light;
				} else {
					j = R.drawable.btn_check_off_holo_light;
				}
				imageview.setImageResource(j);
			}
			((Activity) context).setTitle((new StringBuilder(String.valueOf(context.getString(R.string.title_upload_multi)))).append("  <").append(context.getString(R.string.value_multi_select_title, new Object[] {getSelectedItems().size()})).append(">").toString());
		}
	}
	
	// Shows the path breadcrumb dropdown when hidden, hides it otherwise.
	@Override
	protected final void toggleDropdownNavigation() {
		// Visibility 0 is View.VISIBLE. Each '/' found after the root path's length adds one entry
		// for the segment before it, indented 20 more pixels per level and tagged with the real
		// path up to that slash. For example, display path "/r/a/b/" with a root of length 3 gives
		// entries "a" (tag from "/r/a") and "b" (tag from "/r/a/b"); any text after the last '/'
		// gets no entry.
		if (dropdownView.getVisibility() != 0) {
			LinearLayout linearlayout = (LinearLayout) dropdownView.findViewById(R.id.dropdown_navigation_list);
			linearlayout.removeAllViews();
			String s = host.toDisplayPath(currentPath);
			int i = getRootPath().length();
			int j = 0;
			boolean flag = true;
			do {
				if (i == -1) {
					break;
				}
				int k = s.indexOf("/", i);
				if (k == -1) {
					break;
				}
				View view = LayoutInflater.from(context).inflate(R.layout.dropdown_item, null);
				view.findViewById(R.id.list_item).setPadding(j, 0, 0, 0);
				ImageView imageview = (ImageView) view.findViewById(R.id.item_icon);
				int i1;
				if (flag) {
					i1 = R.drawable.dropdown_icon_root;
				} else {
					i1 = R.drawable.dropdown_icon_folder;
				}
				imageview.setImageResource(i1);
				((TextView) view.findViewById(R.id.path_name)).setText(s.substring(i, k));
				view.setOnClickListener(navigationClickListener);
				view.setTag(host.toRealPath(s.substring(0, k)));
				linearlayout.addView(view);
				i = k + 1;
				j += 20;
				flag = false;
			} while (true);
			// If no breadcrumb entries were built, the dropdown stays hidden.
			if (linearlayout.getChildCount() > 0) {
				setDropdownVisible(true);
			}
			return;
		} else {
			setDropdownVisible(false);
			return;
		}
	}
	
	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		menu.clear();
		// Building the menu also clears the selection and closes the dropdown.
		clearSelection();
		setDropdownVisible(false);
		addMenuItem(menu, 16, 0, R.string.title_select_all, R.drawable.ic_menu_select_all);
		return true;
	}
	
	@Override
	public final boolean onPrepareOptionsMenu(Menu menu) {
		// Leaves the menu exactly as onCreateOptionsMenu built it.
		return true;
	}
	
	@Override
	public final boolean isActionModeActive() {
		return true;
	}
}
