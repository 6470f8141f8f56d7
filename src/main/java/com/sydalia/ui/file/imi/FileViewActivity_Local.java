/*
 * Browses the device's local file system in a list. It uses the same pattern as the HTTP screen,
 * but with a FileListThread and a FileViewInteractionHub as the list model. loadPath disables the
 * path pane and the up button, then queues a FileTask. The task's callback turns a File[] into
 * FileItems, updates fileList and the adapter, and turns the controls back on. The segment view is
 * hidden, so this screen has no category grid.
 */
package com.sydalia.ui.file.imi;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.Anima.AnimationHelper;
import com.sydalia.ui.DeviceConfig;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.common.SegmentView;
import com.sydalia.ui.theme.Theme;
import com.sydalia.ui.theme.ThemeUtils;
import com.widget.dialog.MessageDialog;

import java.io.File;

import zallaVel.MetroMainAct;

import net.melbeZo.fexplorer.EntryConverter;
import net.melbeZo.fexplorer.FileHelper;
import net.melbeZo.fexplorer.FileIconHelper;
import net.melbeZo.fexplorer.FileItem;
import net.melbeZo.fexplorer.FileListModel;
import net.melbeZo.fexplorer.FileSorter;
import net.melbeZo.fexplorer.FileViewActivity;

public class FileViewActivity_Local extends FileViewActivity {
	/**
	 * A new thread is created and started in each onCreateView; onDestroyView interrupts it.
	 */
	FileListThread loaderThread;
	Handler handler;
	FileViewInteractionHub browser;
	AnimationHelper animator = new AnimationHelper();
	
	@Override
	public final String toRealPath(String path) {
		// Local paths are shown as they are.
		return path;
	}
	
	View currentPathPane;
	View pathUpButton;

	@Override
	public final String toDisplayPath(String path) {
		// Display mapping matches the HTTP screen: the gateway address becomes the host name, and
		// an http prefix of currentUrl + "sd" is cut off.
		if (path.indexOf("192.168.1.1") != -1) {
			path = path.replace("192.168.1.1", DeviceConfig.getHostName());
		}

		if (path.startsWith("http://")) {
			path = path.substring((FileAct_Imi.currentUrl + "sd").length());
		}
		return path;
	}

	LinearLayout fileBrowseFrame;
	SegmentView segmentView;
	@Override
	public final boolean loadPath(final String path, FileSorter listener) {		
		// Both controls stay disabled while a load is pending; each exit from the callback turns
		// them back on.
		currentPathPane.setEnabled(false);
		pathUpButton.setEnabled(false);

		final FileTask task = new FileTask(path, handler);
		// Paths that start with "<Search>" run as search tasks (type 2).
		if (path.startsWith("<Search>")) {
			task.type = 2;
		}

		task.callback = new Runnable() {
			public final void run() {

				final int selection = FileViewActivity_Local.this.getScrollPosition(path);

				// A null result means the listing failed: the access-denied message is shown and
				// the model's load-failure handler runs.
				if (task.result == null) {
					final MessageDialog dialog = new MessageDialog(activity);
					dialog.setMessage(
							getActivity().getResources().getString(
									R.string.info_sd_access_denied))
							.setOkListener(null).show();
					listModel.onLoadFailed();

					currentPathPane.setEnabled(true);
					pathUpButton.setEnabled(true);

					return;
				}

				// A result that is not a File[] leaves the list unchanged, but the controls are
				// still re-enabled below.
				if (task.result instanceof File[]) {
					File[] result = (File[]) task.result;

					fileList.clear();

					// Entries stay in array order, with no sort in this callback; those that
					// EntryConverter turns into null are skipped.
					for (int i = 0; i < result.length; ++i) {
						File item = result[i];
						final FileItem fileItem = EntryConverter.toFileItem(item);
						if (fileItem != null) {
							fileList.add(fileItem);
						}
					}

					showEmptyView((fileList.size() == 0) ? true : false);
					browser.updateNavigation();
					// The adapter is attached on the first load only; after that it is just
					// notified of changes.
					if (browser.loaded) {
						adapter.notifyDataSetChanged();
					} else {
						fileListView.setAdapter(adapter);
						browser.loaded = true;
					}
					fileListView.setSelection(selection);
				}

				currentPathPane.setEnabled(true);
				pathUpButton.setEnabled(true);
			}
		};
		
		synchronized (loaderThread.taskQueue) {
			loaderThread.taskQueue.addLast(task);
			loaderThread.taskQueue.notify();
		}
		return true;
	}

	@Override
	public final boolean canNavigateUp() {
		// Up navigation requires the first segment selected, navigation not blocked, and a parent
		// in the model.
		return segmentView.isFirstSelected() && !navigationBlocked && listModel.canGoUp();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d("File ViewActivity onCreateView", "FileView");
		loaderThread = new FileListThread();
		loaderThread.start();
		handler = new Handler();
		activity = getActivity();
		rootView = inflater.inflate(R.layout.file_explorer_list_imi,
				container, false);
		currentPathPane = rootView.findViewById(R.id.current_path_pane);
		pathUpButton = rootView.findViewById(R.id.path_pane_up_level);
		this.fileBrowseFrame = (LinearLayout)rootView.findViewById(R.id.file_browse_frame);
		this.segmentView = (SegmentView)(rootView.findViewById(R.id.segment));
		// The segment is hidden, yet canNavigateUp still checks isFirstSelected.
		this.segmentView.setVisibility(View.GONE);

		if(Theme.themeType== Theme.ThemeType.HAIER_SMARTFREN_METRO)
		{
			MetroMainAct.gloSetSmartBgAlpha(rootView);
			LinearLayout navbar = (LinearLayout)rootView.findViewById(R.id.navigation_bar);
			UiUtils.setBackgroundCompat(navbar, null);
		}
		else if(ThemeUtils.isZteTheme())
		{
			ThemeUtils.applyBackground(rootView);
			LinearLayout navbar = (LinearLayout)rootView.findViewById(R.id.navigation_bar);
			UiUtils.setBackgroundCompat(navbar, null);
		}

		ViewGroup.LayoutParams llp = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		rootView.setLayoutParams(llp);

		fileHelper = new FileHelper(activity);

		browser = new FileViewInteractionHub(this);
		// The thread receives the hub's imagePaths collection.
		loaderThread.setPaths(browser.imagePaths);
		listModel = browser;
		listModel.setMode(FileListModel.ViewMode.View);
		
		fileListView = (ListView) rootView.findViewById(R.id.file_path_list);
		iconHelper = new FileIconHelper();
		adapter = new ImiFileListAdapter(
				activity, fileList, listModel, iconHelper);

		// The root directory comes from EntryConverter; if none is available it falls back to "/".
		String currentPath = EntryConverter.getRootDirectory();
		if (currentPath == null) {
			currentPath = "/";
		}
		
		listModel.setRootPath(currentPath);
		
		UiUtils.defaultLabel = currentPath;
		
		// A "PATH" intent extra, if present, opens the list at that directory instead of the root.
		String startPath = getActivity().getIntent().getStringExtra("PATH");
		if (startPath != null) {
			listModel.setCurrentPath(startPath);
		}
		
		navigationBlocked = false;
		listModel.refreshFileList();
		FileViewActivity_Local.this.setHasOptionsMenu(true);
		return rootView;
	}

	@Override
	public void onDestroyView() {
		// The loader thread is interrupted before the base cleanUp runs.
		loaderThread.interrupt();
		cleanUp();
	}
}
