/*
 * Browses files on a remote server over HTTP and shows them in a list, with an optional grid of
 * file categories. onCreateView builds the views and starts a ServerListThread. It then makes an
 * SdFileBrowser that serves as both presenter and listModel, and asks it to refresh. loadPath
 * shows a wait dialog and queues a FileTask on the thread's RingBuffer; the task's callback reads
 * either a String status code or an ArrayList of FileInfo arrays and updates the shared fileList
 * and adapter. The presenter's loaded flag tells the first load apart from later ones.
 * onDestroyView interrupts the thread.
 */
package com.sydalia.ui.file.imi;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.Anima.AnimationHelper;
import com.sydalia.ui.DeviceConfig;
import com.sydalia.ui.Main.App;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.common.DialogHelper;
import com.sydalia.ui.common.MyGridView;
import com.sydalia.ui.common.SegmentView;
import com.sydalia.ui.file.FileInfo;
import com.sydalia.ui.openGl.RingBuffer;
import com.sydalia.ui.theme.Theme;
import com.sydalia.ui.theme.ThemeUtils;
import com.widget.dialog.InputDialog;
import com.widget.dialog.MessageDialog;
import com.widget.dialog.WaitingDialog;
import com.pages.other.FileSorter;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import zallaVel.MetroMainAct;

import net.melbeZo.fexplorer.EntryConverter;
import net.melbeZo.fexplorer.FileHelper;
import net.melbeZo.fexplorer.FileIconHelper;
import net.melbeZo.fexplorer.FileItem;
import net.melbeZo.fexplorer.FileListModel;
import net.melbeZo.fexplorer.FileViewActivity;

public class FileViewActivity_HTTP extends FileViewActivity {

	/**
	 * These titles are filled from string resources in onCreateView and stay null until then; the
	 * category grid's click handler matches grid titles against them to pick an httpsrc value.
	 */
	public static String allImagesTitle = null;
	public static String allVideosTitle = null;
	public static String allAudiosTitle = null;
	public static String allPackagesTitle = null;
	public static String allDocumentsTitle = null;
	public static String searchFileTitle = null;

	/**
	 * A new thread is created and started in each onCreateView and interrupted in onDestroyView;
	 * loadPath feeds it through its taskQueue.
	 */
	ServerListThread loaderThread;
	Handler handler;
	MyGridView categoryGrid;
	SegmentView segmentView;
	/**
	 * The same object is also assigned to listModel; its loaded flag selects the first-load or
	 * refresh branch in loadPath and its callback.
	 */
	SdFileBrowser presenter;
	/**
	 * When non-null, no category grid is built, the segment view is not made visible,
	 * canNavigateUp returns false and the options menu is turned off.
	 */
	public String startPath;
	LinearLayout fileBrowseFrame;
	/**
	 * Used only before the first successful load; it is built lazily and then dismissed and set to
	 * null 500 ms after the list first appears.
	 */
	AlertDialog waitDialog;
	AnimationHelper animator = new AnimationHelper();

	@Override
	public final String toRealPath(String path) {
		// Virtual paths such as the search label are passed through unchanged; any other path goes
		// under the server's "sd" root, so "/DCIM" becomes currentUrl + "sd/DCIM".
		if (path.startsWith("<"))// virtual path
			return path;

		return FileAct_Imi.currentUrl + "sd" + path;
	}

	@Override
	public final String toDisplayPath(String path) {
		// The fixed gateway address is replaced by the configured host name, so the user never
		// sees the raw address.
		if (path.indexOf("192.168.1.1") != -1) {
			path = path.replace("192.168.1.1", DeviceConfig.getHostName());
		}

		// Stripping the length of currentUrl plus "sd" assumes the path begins with exactly that
		// prefix; a different http prefix would be cut at the wrong place.
		if (path.startsWith("http://")) {
			// This undoes toRealPath: currentUrl + "sd" + "/Music" is reduced to "/Music".
			path = path.substring((FileAct_Imi.currentUrl + "sd").length());
		}
		return path;
	}
	
	public final void reset()
	{
		
	}

	@Override
	public final boolean loadPath(final String path, net.melbeZo.fexplorer.FileSorter listener) {
		// After the first load the shared WaitingDialog is used; before it, a plain AlertDialog is
		// shown, because no list is on screen yet.
		if (presenter.loaded)
			WaitingDialog.showWaiting(activity).show();
		else {
			if (waitDialog == null) {
				// Built once and reused; the message is styled with normal weight at 15 dp, since
				// AbsoluteSizeSpan with true takes the size in dip.
				waitDialog = new AlertDialog.Builder(activity).create();
				SpannableString msg = new SpannableString(
						getResources().getString(R.string.info_please_wait));
				msg.setSpan(new StyleSpan(Typeface.NORMAL), 0, msg.length(),
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				msg.setSpan(new AbsoluteSizeSpan(15, true), 0, msg.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				waitDialog.setMessage(msg);
			}
			Window window = waitDialog.getWindow();
			// The dim flag is cleared on every show, so the screen behind the dialog stays
			// undimmed.
			window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			waitDialog.show();
		}
		// Type 2 marks a search task; it is chosen when the path starts with App.searchFileLabel.
		final FileTask task = new FileTask(path, handler);
		if (path.startsWith(App.searchFileLabel))
			task.type = 2;
		task.callback = new Runnable() {
			public final void run() {		
				// The scroll position saved for this path is read first, so it can be restored
				// after the adapter is refreshed.
				final int selection = FileViewActivity_HTTP.this.getScrollPosition(path);
				Object taskResult = task.result;
				if (taskResult instanceof String) {
					String result = (String) taskResult;

					// This status shows a message, and pressing OK closes the whole activity.
					if (result.equals("ADMIN_FROM_WAN_OK_BUT_INT_NO")) {
						handler.post(new Runnable() {
							public void run() {
								WaitingDialog.dismissWaiting();
								final MessageDialog dialog = new MessageDialog(
										activity);
								dialog.setMessage(
										getActivity().getResources().getString(
												R.string.w_needinternetstorage))
										.setOkListener(
												new android.view.View.OnClickListener() {
													public void onClick(
															View arg0) {
														dialog.dismiss();
														getActivity().finish();
													}
												}).show();
							}
						});
					} else if (result.equals("SD_NEED_LOGIN")) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								WaitingDialog.dismissWaiting();
								Runnable r = new Runnable() {
									@Override
									public void run() {
										getActivity().finish();
									}
								};
								DialogHelper.showConfirmDialog(getContext()
										.getString(R.string.toast_auth_lost),
										getContext(), r);
							}
						});
					}
				} else if (taskResult instanceof ArrayList) {
					// Each FileInfo array is sorted on its own and appended in order, so sorting
					// applies within each array, not across arrays; entries that EntryConverter
					// turns into null are dropped.
					final ArrayList<FileInfo[]> result = (ArrayList<FileInfo[]>) taskResult;

					// merge
					if (!result.isEmpty()) {
						fileList.clear();
						for (int i = 0; i < result.size(); ++i) {
							// sort
							FileInfo[] fileInfoArray = result.get(i);
							FileSorter.sortFiles(fileInfoArray);
							for (FileInfo fileInfo : fileInfoArray) {
								final FileItem fileItem = EntryConverter
										.toFileItem(fileInfo);
								if (fileItem != null) {
									fileList.add(fileItem);
								}
							}
						}
						// The empty view shows when every converted entry was dropped, even though
						// the server returned arrays.
						showEmptyView((fileList.size() == 0) ? true : false);
						handler.post(new Runnable() {
							@Override
							public void run() {
								presenter.updateNavigation();
								// On later loads the adapter is only notified; on the first load
								// the adapter is attached, loaded is set, and the first-load
								// dialog is closed after a 500 ms delay.
								if (presenter.loaded) {
									adapter
											.notifyDataSetChanged();
									WaitingDialog.dismissWaiting();
								} else {
									fileListView
											.setAdapter(adapter);
									presenter.loaded = true;
									handler.postDelayed(new Runnable() {

										@Override
										public void run() {
											waitDialog.dismiss();
											waitDialog = null;
										}

									}, 500);
								}
								// Scroll is restored last, after the adapter holds the new items.
								fileListView
										.setSelection(selection);
							}
						});
					} else {
						// Whichever wait dialog is open is closed, the access-denied message is
						// shown, and the model is told the load failed.
						if (presenter.loaded) {
							WaitingDialog.dismissWaiting();
						} else if (waitDialog != null) {
							waitDialog.dismiss();
						}
						final MessageDialog dialog = new MessageDialog(activity);
						dialog.setMessage(
								getActivity().getResources().getString(
										R.string.info_sd_access_denied))
								.setOkListener(null).show();
						listModel.onLoadFailed();
					}
				}
			}
		};
		FileTask t = task;
		RingBuffer<FileTask> taskQueue = loaderThread.taskQueue;
		// The task is added and notify is called under the queue's own lock, which wakes the
		// loader thread if it waits on that queue.
		synchronized (taskQueue) {
			taskQueue.addLast(t);
			taskQueue.notify();
		}
		// The listing arrives later through task.callback, so the return value does not report
		// success.
		return true;
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
	}

	public final boolean hasStartPath() {
		return startPath != null;
	}

	@Override
	public final boolean canNavigateUp() 
	{
		// Up navigation needs all four conditions: no fixed start path, the file-list segment
		// selected, navigation not blocked, and a parent available in the model.
		return (this.startPath == null) && segmentView.isFirstSelected() && !navigationBlocked 
				&& listModel.canGoUp();		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		loaderThread = new ServerListThread();
		loaderThread.start();
		handler = new Handler();
		activity = getActivity();
		
		// The static titles must be set before the grid click handler compares against them.
		allAudiosTitle = activity.getResources().getString(R.string.w_allaudios);
		searchFileTitle = activity.getResources().getString(R.string.w_searchfile);
		allDocumentsTitle = activity.getResources().getString(R.string.w_alldocuments);
		allImagesTitle = activity.getResources().getString(R.string.w_allimages);
		allPackagesTitle = activity.getResources().getString(R.string.w_allpackages);
		allVideosTitle = activity.getResources().getString(R.string.w_allvideos);
		
		
		rootView = inflater.inflate(R.layout.file_explorer_list_imi,
				container, false);
				
		fileBrowseFrame = (LinearLayout)rootView.findViewById(R.id.file_browse_frame);
		
		// Category view only when no start path is given
		if (this.startPath == null) {
			Context context = getContext();
			categoryGrid = new MyGridView(context);
			// The grid starts hidden; selecting a segment other than the first shows it.
			categoryGrid.setVisibility(View.GONE);

			ViewGroup.LayoutParams gridLP = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			categoryGrid.setLayoutParams(gridLP);

			categoryGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Each category opens FileAct_Imi in mode 1 with httpsrc 0 to 4 and the
					// current host. The videos title is matched with endsWith, the other titles
					// with equals.
					String title = categoryGrid.titles[position];
					if (title.equals(allImagesTitle)) {
						Intent intent1 = new Intent(activity,FileAct_Imi.class);
						intent1.putExtra(FileAct_Imi.MODE_KEY, (byte) 1);
						intent1.putExtra("httpsrc", (byte) 0);
						intent1.putExtra("url", ((FileAct_Imi)getActivity()).getHost());
						
						Theme.getInstance().startThemed(activity, intent1);	
					} else if (title.endsWith(allVideosTitle)) {
						Intent intent1 = new Intent(activity,FileAct_Imi.class);
						intent1.putExtra(FileAct_Imi.MODE_KEY, (byte) 1);
						intent1.putExtra("httpsrc", (byte) 1);
						intent1.putExtra("url", ((FileAct_Imi)getActivity()).getHost());
						
						Theme.getInstance().startThemed(activity, intent1);
					} else if (title.equals(allAudiosTitle)) {
						Intent intent1 = new Intent(activity,FileAct_Imi.class);
						intent1.putExtra(FileAct_Imi.MODE_KEY, (byte) 1);
						intent1.putExtra("httpsrc", (byte) 2);
						intent1.putExtra("url", ((FileAct_Imi)getActivity()).getHost());
						
						Theme.getInstance().startThemed(activity, intent1);
					} else if (title.equals(allPackagesTitle)) {						
						Intent intent1 = new Intent(activity,FileAct_Imi.class);
						intent1.putExtra(FileAct_Imi.MODE_KEY, (byte) 1);
						intent1.putExtra("httpsrc", (byte) 3);
						intent1.putExtra("url", ((FileAct_Imi)getActivity()).getHost());
						
						Theme.getInstance().startThemed(activity, intent1);
					} else if (title.equals(allDocumentsTitle)) {
						Intent intent1 = new Intent(activity,FileAct_Imi.class);
						intent1.putExtra(FileAct_Imi.MODE_KEY, (byte) 1);
						intent1.putExtra("httpsrc", (byte) 4);
						intent1.putExtra("url", ((FileAct_Imi)getActivity()).getHost());
						
						Theme.getInstance().startThemed(activity, intent1);
					} else if (title.equals(searchFileTitle)) {				
						final InputDialog dialog = new InputDialog(activity);
						dialog.setTitle(searchFileTitle)
								.setMessageRes(R.string.info_search_input_key_word)
								.setInputText(null).withOkayText().withCancelText()
								.setOkayListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										dialog.clearError();
										String input = dialog.getInput();

										// Judge if empty or length more
										// than 32 bytes

										if (TextUtils.isEmpty(input)) {
											dialog.setErrorText(R.string.error_empty_string);
											return;
										}
										// length stays -1 only if UTF-8 encoding is unavailable.
										// The limit counts bytes, not characters: 32 ASCII letters
										// pass, but 11 characters of 3 bytes each make 33 bytes
										// and are rejected.
										int length = -1;
										try {
											length = input.getBytes("UTF-8").length;
										} catch (UnsupportedEncodingException e) {
											e.printStackTrace();
										}
										if (length == -1) {
											dialog.setErrorText(R.string.error_invalid_filename);
											return;
										} else if (length > 32) {
											dialog.setErrorText(R.string.error_filename_too_long);
											return;
										}
										Intent intent2 = new Intent(activity,FileAct_Imi.class);
										intent2.putExtra(FileAct_Imi.MODE_KEY, (byte) 1);
										// Search uses httpsrc 5 and passes the keyword in
										// "http_search"; the dialog closes only after the input
										// passes validation.
										intent2.putExtra("httpsrc", (byte) 5);
										intent2.putExtra("http_search", input);
										intent2.putExtra("url", ((FileAct_Imi)getActivity()).getHost());
										
										Theme.getInstance().startThemed(activity, intent2);
										dialog.dismiss();
									}
								}).show();
					}					
				}

			});
			((ViewGroup)rootView).addView(categoryGrid);

		}
		
		segmentView = (SegmentView)(rootView.findViewById(R.id.segment));
		if (this.startPath == null) {
			segmentView.setVisibility(View.VISIBLE);
		}
		segmentView.setOnSegmentViewClickListener(new SegmentView.OnSegmentChangeListener() {
			@Override
			public void onSegmentSelected(int index) {
				// Index 0 shows the file list with the options menu. Any other index saves the
				// current path first, so the list can return to it, then hides the menu and shows
				// the grid.
				if (index==0) {
					setHasOptionsMenu(true);
					animator.slideOutToRight(categoryGrid);
					categoryGrid.setVisibility(View.GONE);
					fileBrowseFrame.setVisibility(View.VISIBLE);
					animator.slideInFromLeft(fileBrowseFrame);
				} else {
					listModel.saveCurrentPath();
					setHasOptionsMenu(false);
					animator.slideOutToLeft(fileBrowseFrame, 500);
					fileBrowseFrame.setVisibility(View.GONE);
					categoryGrid.setVisibility(View.VISIBLE);
					animator.slideInFromRight(categoryGrid, 500);
				}
			}
		});
		
		// For the listed themes the root gets the theme background and the navigation bar's own
		// background is removed.
		if(Theme.themeType== Theme.ThemeType.HAIER_SMARTFREN_METRO)
		{
			MetroMainAct.gloSetSmartBgAlpha(rootView);
			LinearLayout navbar = (LinearLayout)rootView.findViewById(R.id.navigation_bar);
			UiUtils.setBackgroundCompat(navbar, null);
		}
		else if(Theme.themeType== Theme.ThemeType.ZTE_MTS)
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

		presenter = new SdFileBrowser(this);
		// The thread receives the presenter's imageUrls collection to work from.
		loaderThread.setPaths(presenter.imageUrls);
		listModel = presenter;
		listModel.setMode(FileListModel.ViewMode.View);

		fileListView = (ListView) rootView.findViewById(R.id.file_path_list);
		iconHelper = new FileIconHelper();
		adapter = new ImiFileListAdapter(
				activity, fileList, listModel, iconHelper);

		// The server listing is rooted at "/", and that is also the default path label.
		listModel.setRootPath("/");
		UiUtils.defaultLabel = "/";
		if (startPath != null) {
			listModel.setStartPath(startPath);
		}

		String httpPath = getActivity().getIntent().getStringExtra("HTTP_PATH");
		if (httpPath != null) {
			// An HTTP_PATH extra is resolved under "sd" on the server this screen browses.
			listModel.setCurrentPath(FileAct_Imi.currentUrl + "sd" + httpPath);
		}

		// Navigation is unblocked before the first refresh starts.
		navigationBlocked = false;
		listModel.refreshFileList();
		// When a start path is given, the options menu is turned off.
		if (startPath != null) {
			setHasOptionsMenu(false);
		} else {
			setHasOptionsMenu(true);
		}
		return rootView;
	}

	@Override
	public void onDestroyView() {
		// The loader thread is interrupted before the base cleanUp runs.
		loaderThread.interrupt();
		cleanUp();	
	}
}
