/*
 * Drives a file browser screen that lists a camera cache or a remote SD card, and uploads files
 * and cached photos to a device over HTTP. It extends the shared file-list model with navigation,
 * a breadcrumb dropdown, multi-select through an action mode, rename and format requests. Network
 * work runs on plain threads, and every result is posted back to the activity's UI thread. The
 * same object is the progress callback for FileUploader: uploads call showWaitDialog before the
 * thread starts, the uploader reports through setTitle, showStatus, isCancelled and setProgress,
 * and the shared uploadDialog carries the progress. After a batch photo upload, a bottom-right
 * popup tip shows the result, and tapping it opens the album path kept in httpPath.
 */
package com.sydalia.ui.file.imi;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.sydalia.session.HttpUtil;
import com.pages.other.utils.LoginDialog;
import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.DeviceConfig;
import com.sydalia.ui.IntBox;
import com.sydalia.ui.LoginHost;
import com.sydalia.ui.MainActivity;
import com.sydalia.ui.PIC.ImageSwitcher;
import com.sydalia.ui.TitleContextHolder;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.common.DialogHelper;
import com.sydalia.ui.file.HTTPShare.HttpShareApi;
import com.sydalia.ui.file.HTTPShare.HttpShareLoginAct;
import com.sydalia.ui.file.download.FileUploader;
import com.sydalia.ui.file.download.ProgressCallback;
import com.sydalia.ui.file.download.UploadDialog;
import com.sydalia.ui.openGl.WifiFileListLoader;
import com.sydalia.ui.theme.Theme;
import com.widget.dialog.InputDialog;
import com.widget.dialog.WaitingDialog;
import com.widget.dialog.WarningDialog;
import com.zennora.set.RouterConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zallaVel.LoginView;
import zallaVel.MainMetro_Cpy;

import net.melbeZo.fexplorer.EntryConverter;
import net.melbeZo.fexplorer.FileItem;
import net.melbeZo.fexplorer.FileListItem;
import net.melbeZo.fexplorer.FileListModel;
import net.melbeZo.fexplorer.FileViewHost;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class FileUploadHub extends FileListModel
	implements View.OnClickListener, LoginHost, ProgressCallback {
	/**
	 * Font size in sp for the upload popup tip. It starts at 15 and the constructor shrinks it
	 * until the bold reference text fits the screen width.
	 */
	int textSize;
	/**
	 * Album path on the device for the last batch of uploaded photos. A tap on the upload tip
	 * hands it to FileAct_Imi as "HTTP_PATH".
	 */
	String httpPath;
	/**
	 * Hides the upload tip. Built once in showUploadTip, and scheduled and unscheduled on the
	 * activity's handler after each batch upload.
	 */
	Runnable dismissTask;
	/**
	 * Last current path that did not start with "<". navigateUp goes back to it from a "<" pseudo
	 * path.
	 */
	String lastValidPath;
	/**
	 * Progress dialog shared by every upload path. It is created lazily on the UI thread by
	 * showWaitDialog, so showStatus, setTitle and setProgress must only run after that call.
	 */
	UploadDialog uploadDialog;
	/**
	 * Clickable popup shown after a batch upload. It is built on first use and reused afterwards.
	 */
	PopupWindow tipPopup;
	/**
	 * Optional login view told about login results in onLoginResult. It may be null.
	 */
	LoginView resultListener;
	/**
	 * Ordinal of FileViewActivity_Local_Camera_Cache.CacheSource. Only src_lan_camera is told
	 * apart from every other value, which sends uploads through the HTTP share login instead.
	 */
	int sourceType;
	/**
	 * Set by the upload dialog's cancel listener and reset by showWaitDialog. It is returned from
	 * isCancelled to the uploader.
	 */
	boolean uploadCancelled;
	/**
	 * Which menu onPrepareOptionsMenu built last. isOffCacheRoot reads it to invert its test.
	 */
	enum OptionsType {
		unknown,
		cache_options,
		other_options
	}
	/**
	 * Starts as unknown until the first options menu is prepared.
	 */
	OptionsType optionsMode;
	/**
	 * First line of the tip popup. Each showUploadTip call overwrites its text with the argument.
	 */
	private TextView tipText;
	/**
	 * Local paths of the cached photos. The upload-all batch and the image viewer both iterate
	 * this list in order.
	 */
	public ArrayList<String> selectedPaths;
	public FileUploadHub(FileViewHost host) {
		// The base constructor must run first, because context comes from the model and is read
		// below.
		super(host);
		textSize = 15;
		// Defaults to the LAN camera source until setSourceType is called.
		sourceType = FileViewActivity_Local_Camera_Cache.CacheSource.src_lan_camera.ordinal();
		selectedPaths = new ArrayList<String>();
		optionsMode = OptionsType.unknown;
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Refits the bold reference text to the screen width minus 10 dp. The result becomes the
		// popup tip font size.
		textSize = DialogHelper.fitTextSizeBold(context, textSize, dm.widthPixels - UiUtils.dpToPx(context, 10), "upload success");
	}
	/**
	 * Handles a tap on the upload tip popup. The popup is always dismissed, then the album at
	 * httpPath opens in a new FileAct_Imi in mode 1. For a LAN camera the album opens directly.
	 * Other sources first log in to the HTTP share on a worker thread, using credentials saved by
	 * HttpShareLoginAct, and pass the normalized URL as "url".
	 */
	@Override
	public void onClick(View v) {
		// Only the tip popup registers this listener, so a null popup means there is nothing to
		// act on.
		if(tipPopup!=null) {
			tipPopup.dismiss();
			if(sourceType==FileViewActivity_Local_Camera_Cache.CacheSource.src_lan_camera.ordinal()) {
				Intent intent = new Intent(context, FileAct_Imi.class);
				intent.putExtra(FileAct_Imi.MODE_KEY, (byte) 1);
				intent.putExtra("HTTP_PATH", httpPath);
				Theme.getInstance().startThemed((FileAct_Imi)context, intent);
			} else {
				if(!UiUtils.isNetworkAvailable(context)) {
					Toast.makeText(context, context.getString(R.string.toast_network_not_avaliable),
							Toast.LENGTH_LONG).show();
				} else {
					// The waiting dialog stays up until one of the two UI-thread branches below
					// dismisses it.
					WaitingDialog.showWaiting(context).show();
					new Thread(new Runnable() {
						@Override
						public void run() {
							SharedPreferences p = context.getSharedPreferences(HttpShareLoginAct.HTTP_SHARE_KEY, Context.MODE_PRIVATE);
							final String url = p.getString(HttpShareLoginAct.DATA_URL_KEY, "");
							String user = p.getString(HttpShareLoginAct.DATA_USER_KEY, "");
							String pass = p.getString(HttpShareLoginAct.DATA_PASS_KEY, "");
							final String nurl = url.startsWith("http://") ?url :"http://"+url;
							final TitleContextHolder titleHolder = new TitleContextHolder();
							// Blocking network call. That is why it runs off the UI thread. On
							// failure, titleHolder receives a message that the toast appends.
							boolean loginOk = HttpShareApi.login(nurl, user, pass,titleHolder);
							if(loginOk) {
								((Activity)context).runOnUiThread(new Runnable() {
									@Override
									public void run() {
										WaitingDialog.dismissWaiting();
										Intent intent = new Intent(context, FileAct_Imi.class);
										intent.putExtra(FileAct_Imi.MODE_KEY, (byte) 1);
										intent.putExtra("HTTP_PATH", httpPath);
										intent.putExtra("url", nurl);
										Theme.getInstance().startThemed((FileAct_Imi)context, intent);
									}
								});
							} else {
								((Activity)context).runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(context, DeviceConfig.getString2(context, R.string.toast_operate_failed)
												+". "+titleHolder.title, Toast.LENGTH_LONG)
												.show();
										WaitingDialog.dismissWaiting();
									}
								});
							}
						}
					}).start();
				}
			}
		}
	}
	/**
	 * Shows the result text in a clickable popup at the bottom right, 30 dp above the bottom. The
	 * window is built once: two bold white single-line labels on the user's theme color, sized
	 * from the font metrics. Later calls only replace the first line's text and show it again.
	 * Callers schedule dismissTask afterwards to hide it.
	 */
	public void showUploadTip(String path) {
		if(tipPopup==null) {
			int hpad = UiUtils.dpToPx(context, 10);
			int vpad = UiUtils.dpToPx(context, 5);
			LinearLayout ll = new LinearLayout(context);
			ll.setClickable(true);
			// The whole layout is clickable, so a tap anywhere on the tip reaches onClick.
			ll.setOnClickListener(this);
			ll.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			ll.setOrientation(LinearLayout.VERTICAL);
			TextView tv = new TextView(context);
			tipText = tv;
			tv.setTextSize(textSize);
			tv.setText(DeviceConfig.getString2(context, R.string.uploadsuccess));
			tv.setSingleLine();
			tv.setTextColor(Color.WHITE);
			tv.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			tv.setGravity(Gravity.LEFT);
			// Left padding 10 dp, top 10 dp, right 5 dp, bottom 5 dp. The second label below gets
			// 20 dp of bottom padding instead.
			tv.setPadding(hpad, hpad, vpad, vpad);
			//fake bold
			TextPaint paint = tv.getPaint();
			paint.setFakeBoldText(true);
			ll.addView(tv);
			tv = new TextView(context);
			tv.setTextSize(textSize);
			tv.setText(DeviceConfig.getString2(context, R.string.clicktoviewphoto));
			tv.setSingleLine();
			tv.setTextColor(Color.WHITE);
			tv.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			tv.setGravity(Gravity.LEFT);
			tv.setPadding(hpad, 0, vpad, hpad * 2);
			//fake bold
			paint = tv.getPaint();
			paint.setFakeBoldText(true);
			ll.addView(tv);
			Paint fpaint = new Paint();
			Rect rect = new Rect();
			fpaint.setTextSize(UiUtils.spToPx(context, textSize));
			// "Lg" gives one line's height from ascender to descender, measured at the same sp
			// size the labels use.
			fpaint.getTextBounds("Lg", 0, 2, rect);
			// Height is two text lines plus 50 dp of padding. For example, 40 px text bounds and
			// 50 dp equal to 100 px give 180 px.
			int fheight = rect.height() * 2 + UiUtils.dpToPx(context, 50);
			// Width keeps a fixed 279:66 ratio to the height. A height of 180 gives 180 * 279 / 66
			// = 760 px after integer division.
			int fwidth = fheight * 279 / 66;
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			tipPopup = new PopupWindow(ll, fwidth, fheight);
			Drawable bg = new ColorDrawable(MainMetro_Cpy.userColor);
			tipPopup.setBackgroundDrawable(bg);
			tipPopup.setAnimationStyle(R.style.slideRightInWindowAnim);
		}
		// Created once and reused, so removeCallbacks can cancel an earlier scheduled hide of the
		// same Runnable.
		if(dismissTask==null) {
			dismissTask = new Runnable() {
				@Override
				public void run() {
					tipPopup.dismiss();
				}
			};
		}
		// PopupWindow ignores showAtLocation while it is already showing. Dismissing first makes a
		// second result appear again with its new text.
		if(tipPopup.isShowing()) {
			tipPopup.dismiss();
		}
		// Replaces the success headline with the caller's message. The second line keeps its fixed
		// text.
		tipText.setText(path);
		// Not focusable, so the activity keeps key and back handling while the tip is visible.
		tipPopup.setFocusable(false);
		tipPopup.setTouchable(true);
		View contentView = UiUtils.getContentView((Activity) context);
		tipPopup.showAtLocation(contentView, Gravity.BOTTOM | Gravity.RIGHT,
				0, UiUtils.dpToPx(context, 30));
		// These flags are set after showing, so update() is needed to apply them to the live
		// window.
		tipPopup.setOutsideTouchable(true);
		UiUtils.setPopupTouchModal(tipPopup, false);
		tipPopup.update();
	}
	
	public void setSourceType(int t) {
		sourceType = t;
	}
	/**
	 * In cache mode this returns true when the current path is not the picture directory. In every
	 * other mode it returns true exactly when the path is the picture directory. optionsMode comes
	 * from the last onPrepareOptionsMenu.
	 */
	public boolean isOffCacheRoot() {
		if(optionsMode==OptionsType.cache_options) {
			return !currentPath.equals(UiUtils.getPicDirectory());
		} else {
			return currentPath.equals(UiUtils.getPicDirectory());
		}
	}
	@Override
	public void finishSelection() {
		if (dropdownView.getVisibility() == View.VISIBLE) {
			dropdownView.setVisibility(View.GONE);
		}
		FileAct_Imi act = (FileAct_Imi)context;
		if (act.getActionMode()!= null) {
			act.getActionMode().finish();
		}
	}
	@Override
	protected void toggleDropdownNavigation() {
		if (dropdownView.getVisibility() != View.VISIBLE) {
			LinearLayout layout = (LinearLayout)dropdownView.findViewById(R.id.dropdown_navigation_list);
			layout.removeAllViews();
			boolean root = true;
			int padding = 0;
			// Scanning starts just past the root's display path, so segments inside the root get
			// no entries.
			int lastIdx = host.toDisplayPath(getRootPath()).length();
			String displayPath = host.toDisplayPath(currentPath);
			// Example: if the root's display path is 4 characters long and the current one is
			// "/sd/a/b/c", slashes are found at 5 and 7. That gives entries "a" and "b" tagged
			// with the real paths of "/sd/a" and "/sd/a/b". "c" has no slash after it, so it gets
			// none.
			while (lastIdx != -1) {
				int idx = displayPath.indexOf("/", lastIdx);
				if (idx == -1) {
					break;
				}
				// A slash at index 0 only happens when the root display path is empty. It is
				// skipped so no entry is made with an empty name.
				if (idx == 0) {
					lastIdx = idx+1;
					continue;
				}
				View v = LayoutInflater.from(context).inflate(R.layout.dropdown_item, null);
				v.findViewById(R.id.list_item).setPadding(padding, 0, 0, 0);
				padding += 20;
				((ImageView)v.findViewById(R.id.item_icon)).setImageResource(root ? R.drawable.dropdown_icon_root : R.drawable.dropdown_icon_folder);
				root = false;
				((TextView)v.findViewById(R.id.path_name)).setText(displayPath.substring(lastIdx, idx));
				v.setOnClickListener(this.navigationClickListener);
				v.setTag(host.toRealPath(displayPath.substring(0, idx)));
				layout.addView(v);
				lastIdx = idx+1;
			}
			// The dropdown opens only when there is at least one entry, so at the root a tap does
			// nothing.
			if (layout.getChildCount() > 0) {
				setDropdownVisible(true);
			}
		} else {
			setDropdownVisible(false);
		}
	}
	@Override
	public void uploadFiles(ArrayList<String> args) {
		final ArrayList<String> paths = args;
		// Must come before showStatus, because showStatus writes into the dialog that this call
		// creates.
		showWaitDialog("");
		showStatus(0, context.getString(R.string.info_please_wait));
		final String dirPath = ServerListThread.toDirPath(currentPath);
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (!HttpShareApi.checkUploadState(FileAct_Imi.rootUrl)) {
					setProgress(3);
					return;
				}
				// The upload URL is the root URL followed by ":61726/upload". This hub is the
				// callback, so the uploader's progress, cancel checks and final result all arrive
				// at the overrides below.
				FileUploader.uploadFilesWithIndexes(FileAct_Imi.rootUrl + ":61726/upload", paths,
						dirPath, FileUploadHub.this);
			}
		}).start();
	}

	@Override
	public void uploadUri(final Uri uri) {
		//background uploading
		final String displayName = UiUtils.getUriDisplayName(uri, context);
		showWaitDialog(displayName);
		showStatus(0, context.getString(R.string.info_please_wait));
		final String dirPath = ServerListThread.toDirPath(currentPath);
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (!HttpShareApi.checkUploadState(FileAct_Imi.rootUrl)) {
					setProgress(3);
					return;
				}
				String url = FileAct_Imi.rootUrl + ":61726/upload";
				Map<String, Uri> map = new HashMap<String, Uri>();
				map.put(displayName, uri);
				FileUploader.uploadUris(url, map,
						dirPath, FileUploadHub.this);
			}
		}).start();
	}

	@Override
	public void setRootPath(String path) {
		if (FileAct_Imi.getMode(context) == 1) {
			initialPath = path;
			rootPath = FileAct_Imi.currentUrl + "sd";
			currentPath = rootPath;
			previousPath = currentPath;
			lastValidPath = currentPath;
		} else {
			initialPath = path;
			rootPath = path;
			currentPath = path;
			previousPath = currentPath;
		}
	}
	@Override
	public boolean isActionModeActive() {
		return ((FileAct_Imi)context).getActionMode() != null ? true : false;
	}
	@Override
	public void setCurrentPath(String path) {
		previousPath = currentPath;
		currentPath = path;
		if (!path.startsWith("<")) lastValidPath = currentPath;
	}
	@Override
	protected void initListView() {
		fileListView = (ListView)host.findView(R.id.file_path_list);
		fileListView.setLongClickable(true);
		fileListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				//view is root of item;
				final ImageView v = (ImageView)view.findViewById(R.id.file_checkbox);
				assert(v!=null && v.getTag()!=null);
				// The row's checkbox carries its FileItem as a tag, so the selection is read from
				// the view and not from the position.
				final FileItem f = (FileItem)v.getTag();
				// Toggled before the mode check, so the item's flag flips even when the press only
				// ends an active action mode.
				f.selected = !f.selected;
				FileAct_Imi act = (FileAct_Imi)context;
				ActionMode actionMode = act.getActionMode();
				if (actionMode == null) {
					if (updateSelection(f)) {
						Log.v("ADDC", "-----xxxx");
						v.setImageResource(f.selected ? R.drawable.btn_check_on_holo_light
								: R.drawable.btn_check_off_holo_light);
						// The checkbox is hidden outside selection mode. It is made visible, and
						// if its parent still hides it, the parent is shown too.
						if (!v.isShown()) {
							v.setVisibility(View.VISIBLE);
						}
						if (!v.isShown()) {
							((View)v.getParent()).setVisibility(View.VISIBLE);
						}
					} else {
						Log.v("ADDC", "-----nnnn");
						f.selected = !f.selected ? true : false;
					}
					actionMode =view.startActionMode(new FileListItem.ActionModeCallback(context, FileUploadHub.this));
					act.setActionMode(actionMode);
					// The action mode title shows how many items are selected, counted after this
					// toggle.
					EntryConverter.updateActionModeTitle(actionMode, context, getSelectedItems().size());
				} else actionMode.finish();
				return true;
			}
		});
		fileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long id) {
				Log.v("ADDC", "+++++++++++++++3");
				FileUploadHub.this.onItemClick2(arg0, arg1, position, id);
			}			
		});

	}
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.clear();
		boolean result = true;
		// Any menu preparation closes the breadcrumb dropdown first.
		setDropdownVisible(false);
		if(currentPath.equals(UiUtils.getPicDirectory())) {
			optionsMode = OptionsType.cache_options;
			addMenuItem(menu, 999, 0, R.string.title_upload_all, 0)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
			addMenuItem(menu, 16, 1, R.string.title_select_all, R.drawable.ic_menu_select_all);
			addMenuItem(menu, 15, 6, R.string.title_refresh, R.drawable.ic_menu_refresh);
		} else {
			optionsMode = OptionsType.other_options;
			super.onPrepareOptionsMenu(menu);
		}
		return result;
	}
	public void refreshPathBar() {
		updateNavigationBar();
	}
	@Override
	public void refreshFileList() {
		// Selection is cleared before reloading, because the old FileItem objects no longer match
		// the reloaded list.
		clearSelection();
		host.loadPath(currentPath, refreshOptions);
	}
	@Override
	public boolean navigateUp() {
		boolean result = true;
		setDropdownVisible(false);
		FileViewHost fileList = host;
		if (currentPath.startsWith("<")) {
			// Assigned directly, not through setCurrentPath, so previousPath keeps its old value
			// here.
			currentPath = lastValidPath;
			refreshFileList();
		} else if (!currentPath.equals(rootPath)) {
			setCurrentPath(PathUtils.getParentPath(currentPath));
			refreshFileList();
		} else {
			result = false;
		}
		return result;
	}
	@Override
	protected void updateNavigationBar() {
		// The up-level button shows only on a real, non-root path. The arrow shows on any non-root
		// path, including "<" pseudo paths.
		host.findView(R.id.path_pane_up_level).setVisibility(!currentPath.startsWith("<") && !currentPath.equals(rootPath) ? View.VISIBLE : View.INVISIBLE);
		host.findView(R.id.path_pane_arrow).setVisibility(!currentPath.equals(rootPath) ? View.VISIBLE : View.GONE);
		pathText.setText(host.toDisplayPath(currentPath));
	}
	@Override
	public void setTitle(final String title) {
		((Activity)context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				uploadDialog.titleView.setText(title);
			}
		});
	}
	@Override
	protected void openFile(FileItem f) {
		try {
			if (ServerListThread.isImageFile(f.name)) {
				Intent intent = new Intent(context, ImageSwitcher.class);
				int index = 0;
				for(;index<selectedPaths.size(); ++index) {
					if(selectedPaths.get(index).equals(f.path)) {
						break;
					}
				}
				if(index>=selectedPaths.size()) index = -1;
				intent.putStringArrayListExtra("LOCALFILE", selectedPaths);
				intent.putExtra("index", index);
				Theme.getInstance().startThemedForResult((Activity)context, intent, 2);
			} else {
				String path = f.path;
				Intent intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction("android.intent.action.VIEW");
				String type = getMimeType(f.name);
				intent.setDataAndType(Uri.fromFile(new File(path)), type);
				Theme.getInstance().startThemed(context, Intent.createChooser(intent, ""));
			}
		} catch (ActivityNotFoundException e) {
			Log.e("FileViewInteractionHub",
				"fail to view file: " + e.toString());
		}
	}
	@Override
	public boolean updateSelection(FileItem f) {
		if (f.selected) selectedItems.add(f);
		else selectedItems.remove(f);
		return true;
	}
	@Override
	public void onItemClick2(AdapterView<?> adapterView, View view, int position,
			long id) {
		
		// The item is looked up by position in the host's list. A null result ends the click after
		// closing the dropdown.
		final FileItem f = host.getItem(position);
		setDropdownVisible(false);
		if (f == null) {
			Log.e("FileViewInteractionHub",
				"file does not exist on position:" + position);
			return;
		}
		// In multi-select mode a click toggles the row's checkbox item, not f. Rename stays
		// visible only while exactly one item is selected.
		if (isActionModeActive()) {
			//multi-select mode;
			final ImageView v = (ImageView)view.findViewById(R.id.file_checkbox);
			assert(v!=null && v.getTag()!=null);
			FileItem f2 = (FileItem)v.getTag();
			f2.selected = !f2.selected;
			FileAct_Imi act = (FileAct_Imi)context;
			ActionMode actionMode = act.getActionMode();
			if (updateSelection(f2)) {
				v.setImageResource(f2.selected ? R.drawable.btn_check_on_holo_light
						: R.drawable.btn_check_off_holo_light);
				if (!v.isShown()) {
					v.setVisibility(View.VISIBLE);
				}
			} else {
				f2.selected = !f2.selected;
			}
			// This dereferences the action mode unconditionally. isActionModeActive just confirmed
			// it is non-null.
			MenuItem item = actionMode.getMenu().findItem(R.id.action_rename);
			if (item != null) {
				if (selectedItems.size() == 1) item.setVisible(true);
				else item.setVisible(false);
			}
			EntryConverter.updateActionModeTitle(actionMode, context, getSelectedItems().size());
		
		} else {
			if (!f.directory) openFile(f);
			else {
				// Directory paths are joined with "/", so entering "photos" from "/sd" moves to
				// "/sd/photos" and reloads the list.
				setCurrentPath(currentPath+"/"+f.name);
				refreshFileList();
			}
		}
	}
	@Override
	protected void showFormatDialog() {
		String infoStr = context.getResources().getString(R.string.info_sd_format_tip);
		String totalInfo = null;
		String freeInfo = null;
		int total = 0, free = 0;

		try {
			// Both values are parsed from static strings of FileAct_Imi. A failed parse leaves
			// total at 0, so the capacity lines are left out and only the format tip is shown.
			total = Integer.valueOf(FileAct_Imi.emptyString);
			free = Integer.valueOf(FileAct_Imi.blankString);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(total != 0) {

			// The total in MB is rounded up to a nominal card size. 3000 falls below 4096 and
			// shows "4GB", and anything at or above 32768 shows "Unknown".
			totalInfo = (total < 1024) ? ("1GB") : ((total < 2048) ? ("2GB") : ((total < 4096) ? ("4GB")
			: ((total < 8192 ) ? ("8GB")
			: ((total < 16384 ) ? ("16GB") : ((total < 32768) ? ("32GB") : ("Unknown")))
			)));

			// Free space is treated as MB. 500 prints the raw string plus " MB", and 2560 prints
			// "2 GB 512 MB". An exact 2048 prints "2 GB" with no MB part.
			if(free < 1024) {
				freeInfo = FileAct_Imi.blankString + " MB";
			} else {
				freeInfo = String.valueOf(free / 1024) + " GB";
				if((free % 1024) != 0) freeInfo += (" " + String.valueOf(free % 1024) + " MB");
			}

			infoStr = context.getResources().getString(R.string.title_sdcard_capacity) + ":" + totalInfo + "\n" +
				context.getResources().getString(R.string.title_free_capacity)+":"+freeInfo+"\n"+
			    infoStr;
		}
		final WarningDialog dlg = new WarningDialog(context);
		dlg.setMessage(infoStr)
		.setPositiveText(context.getString(R.string.title_continue))
		.setPositiveListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WaitingDialog.showWaiting(context).show();
				new Thread(new Runnable() {
					@Override
					public void run() {
						// The LTE production server keeps its pages under "wxml/". Other server
						// modes use the base URL directly.
						String url = UiUtils.serverMode == UiUtils.ServerMode.prod_LTE
								? FileAct_Imi.currentUrl + "wxml/sd_format.xml"
								: FileAct_Imi.currentUrl + "sd_format.xml";
						// The timeout is 120 * 1000 ms, which is two minutes, because the format
						// request blocks until the device answers.
						HttpUtil.HttpResult hres = HttpUtil.httpPostWithTimeout(url, "", 120*1000);
						final boolean success = hres.statusCode==0 && hres.body.indexOf("<format>1</format>")!=-1;
						((Activity)context).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if(success) {
									Toast.makeText(context, R.string.toast_operate_success, Toast.LENGTH_SHORT).show();
									setCurrentPath(getRootPath());
									refreshFileList();
								} else {
									WaitingDialog.dismissWaiting();
									Toast.makeText(context, R.string.toast_operate_failed, Toast.LENGTH_SHORT).show();
								}
							}
						});
					}
				}).start();
				// The warning closes as soon as the worker starts, and the waiting dialog takes
				// over.
				dlg.dismiss();
			}
		}).show();
	}
	
	@Override
	protected void pickFileToUpload() {
		if (currentPath.startsWith("<")) {
			Toast.makeText(context, R.string.toast_sd_path_operation_invalid, Toast.LENGTH_SHORT).show();
		} else {	
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("*/*");
			Theme.getInstance().startThemedForResult(context, Intent.createChooser(intent, "File Chooser"), 0);
		}
	}
	@Override
	protected void pickLocalFiles() {
		if (currentPath.startsWith("<")) {
			Toast.makeText(context, R.string.toast_sd_path_operation_invalid, Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent(context, FileAct_Imi.class);
			intent.putExtra(FileAct_Imi.MODE_KEY, (byte) 2);
			Theme.getInstance().startThemedForResult(context, intent, 1);
		}
	}
	//select all or un-select all
	@Override
	public void toggleSelectAll() {
		if(!isAllSelected()) {
			selectAll();
		} else {
			clearSelection();
		}
	}
	@Override
	public void copySelected() {
		super.copySelected();
	}
	@Override
	public void selectAll() {
		selectedItems.clear();
		FileItem item;
		List<FileItem> entries = host.getAllItems();
		int count = entries.size();
		for(int i=0; i< count; ++i) {
			item =entries.get(i);
			item.selected = true;
			selectedItems.add(item);
		}
		FileAct_Imi act = (FileAct_Imi)context;
		ActionMode ac = act.getActionMode();
		if(ac==null) {
			ac = act.startActionMode(new FileListItem.ActionModeCallback(context, this));
			act.setActionMode(ac);
		}
		EntryConverter.updateActionModeTitle(ac, context, getSelectedItems().size());
		MenuItem menuItem = ac.getMenu().findItem(R.id.action_rename);
		if (menuItem != null) {
			if (selectedItems.size() == 1) menuItem.setVisible(true);
			else menuItem.setVisible(false);
		}
		host.notifyDataChanged();
	}
	@Override
	public void deleteSelected() {
		super.deleteSelected();
	}
	@Override
	public void renameSelected() {
		// Only the first selected item is renamed. Selection and action mode end before the dialog
		// opens.
		if(getSelectedItems().size()==0) return;
		final FileItem item = (FileItem)getSelectedItems().get(0);
		finishSelection();
		final InputDialog dialog = new InputDialog(context);
		dialog.setTitleRes(R.string.title_rename).setMessageRes(R.string.info_file_rename_tips).
		setInputText(item.name).enableTextWatch().withCancelText().withOkayText().setOkayListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String newName = dialog.getInput();
				boolean shouldRename = false;
				// The input is checked in order: empty names are rejected first, then names longer
				// than 32 bytes in UTF-8, then names whose part before the last dot is empty.
				// While the input is rejected the dialog stays open, because it is dismissed only
				// when a rename is sent.
				if(TextUtils.isEmpty(newName)) {
					Toast.makeText(context, R.string.error_empty_string, Toast.LENGTH_SHORT).show();
					shouldRename = false;
				} else {
					int byteCount = -1;
					try {
						byteCount = newName.getBytes("UTF-8").length;
					} catch(Exception e) {
						e.printStackTrace();
						byteCount = -1;
					}
					// The limit counts bytes, not characters. "a.jpg" is 5 bytes, but eleven
					// 3-byte characters make 33 bytes and are rejected. A byte count of -1 means
					// encoding failed.
					if(byteCount==-1 || byteCount>32) {
						if(byteCount==-1) {
							Toast.makeText(context, R.string.error_invalid_filename, Toast.LENGTH_SHORT).show();
							shouldRename = false;
						} else {
							Toast.makeText(context, R.string.error_filename_too_long, Toast.LENGTH_SHORT).show();
							shouldRename = false;
						}
					} else {
						int loc = newName.lastIndexOf('.');		
						// ".jpg" has its last dot at index 0, so its base name is empty and it is
						// refused. "photo" has no dot and is accepted.
						if(loc!=-1 && newName.substring(0, loc).isEmpty()) {
							Toast.makeText(context, R.string.error_invalid_filename, Toast.LENGTH_SHORT).show();
							shouldRename = false;
						} else {
							shouldRename = true;
						}
					}	
				}
				if(shouldRename) {
					WaitingDialog.showWaiting(context).show();
					new Thread(new Runnable() {
						@Override
						public void run() {
							// The result has three values. 1 is renamed, 0 is a failure, and -1 is
							// a duplicate name. The "<exist>1</exist>" answer maps to -1 and shows
							// the duplicate message.
							int success = -1;
							String url = UiUtils.serverMode == UiUtils.ServerMode.prod_LTE
									? FileAct_Imi.currentUrl + "wxml/sd_rename.xml"
									: FileAct_Imi.currentUrl + "sd_rename.xml";
							try {
								HttpPost httpPost = UiUtils.createHttpPost(url); 
								List<NameValuePair> params = new ArrayList<NameValuePair>(); 
								params.add(new BasicNameValuePair("path", item.path));
								params.add(new BasicNameValuePair("old_name", item.name)); 	
								params.add(new BasicNameValuePair("new_name", newName)); 
								// The path, old name and new name are form-encoded as UTF-8 so
								// names outside ASCII reach the server intact.
								httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8)); 
								HttpResponse resPonse = new DefaultHttpClient().execute(httpPost); 
								// Anything other than HTTP 200, or any exception, counts as
								// failure (0). A 200 without either marker also counts as failure.
								if (resPonse.getStatusLine().getStatusCode()==HttpStatus.SC_OK) {
									String feedback = EntityUtils.toString(resPonse.getEntity());
									if(feedback.indexOf("<rename>1</rename>")!=-1) {
										success = 1;
									} else if(feedback.indexOf("<exist>1</exist>")!=-1) {
										success = -1;
									} else {
										success = 0;
									}									
								} else {
									success = 0;
								}
							} catch(Exception e) {
								e.printStackTrace();
								success = 0;
							}
							final int finalStatus = success;
							((Activity)context).runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if(finalStatus==1) {
										Toast.makeText(context, R.string.toast_operate_success, Toast.LENGTH_SHORT).show();
										// On success the reload replaces the list. The other two
										// branches close the waiting dialog themselves.
										refreshFileList();		
									}
									else if(finalStatus==0) {
										Toast.makeText(context, R.string.toast_operate_failed, Toast.LENGTH_SHORT).show();
										WaitingDialog.dismissWaiting();
									}
									else if(finalStatus==-1) {
										Toast.makeText(context, R.string.toast_sd_rename_duplicate, Toast.LENGTH_SHORT).show();
										WaitingDialog.dismissWaiting();
									}
								}
							});
			
						}
					}).start(); 
					dialog.dismiss();
				}
			}
		}).show(); 
				
	}
	@Override
	public void moveSelected() {
	}
	@Override
	public Context getContext() {
		return this.context;
	}
	/**
	 * Opens the shared upload dialog with the given title. The cancel flag is cleared on the
	 * calling thread right away, and the dialog itself is built on the UI thread. The dialog is
	 * created once, and its cancel listener, for back or cancel, sets uploadCancelled for
	 * isCancelled to report.
	 */
	public void showWaitDialog(final String displayName) {
		uploadCancelled= false;
		((Activity)context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(uploadDialog==null) {
					uploadDialog = new UploadDialog(context);
					// Touching outside does not cancel, so only an explicit cancel sets
					// uploadCancelled.
					uploadDialog.setCanceledOnTouchOutside(false);
					uploadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface arg0) {
							uploadCancelled = true;
						}
					});
				}
				uploadDialog.showTitle(displayName);
				uploadDialog.show();
			}
		});
	}
	@Override
	public void showStatus(final int progress, final String msg) {
		((Activity)context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Requires uploadDialog to exist. Callers run showWaitDialog first, from the same
				// UI thread, so its runnable is handled before this one.
				uploadDialog.updateProgress(progress, msg);
			}
		});
	}
	@Override
	public void setProgress(final int result) {
		// Final upload report: 0 success, -1 failure, 1 cancelled, 2 confirmation failed, 3 the
		// device is busy with another upload (the list is left as is).
		((Activity)context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The dialog is closed and its progress reset to 0 first, so it opens clean for
				// the next upload. Codes outside 0 to 3 only close it.
				uploadDialog.dismiss();
				uploadDialog.updateProgress(0, "");
				if(result==0) {
					refreshFileList();
					Toast.makeText(context, R.string.toast_operate_success, Toast.LENGTH_SHORT).show();
				} else if(result==-1) {
					refreshFileList();
					Toast.makeText(context, R.string.toast_operate_failed, Toast.LENGTH_SHORT).show();
				} else if(result==1) {
					refreshFileList();
					Toast.makeText(context, R.string.toast_operation_cancelled, Toast.LENGTH_SHORT).show();
				} else if(result==2) {
					refreshFileList();
					Toast.makeText(context, R.string.takephoto_waitforconfirmationfailed, Toast.LENGTH_SHORT).show();
				} else if(result==3) {
					Toast.makeText(context, R.string.toast_upload_busy, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	@Override
	public boolean isCancelled() {
		return uploadCancelled;
	}
	/**
	 * Uploads every cached photo in selectedPaths to the LAN camera on a worker thread, in order,
	 * and stops at the first failure. uploadPhotoFile has already shown that failure's message. If
	 * at least one photo went up, httpPath becomes the album for the tip: the single photo's
	 * album, or the shared album when all match. Then the list reloads and the tip shows for 5
	 * seconds.
	 */
	final void uploadPendingPhotos() {
		showWaitDialog(context.getString(R.string.info_please_wait));
			new Thread(new Runnable() {
				@Override
				public void run() {
					ArrayList<String> sources = selectedPaths;
					int limit = sources.size();
					ArrayList<String> successList = new ArrayList<String>();
					for(int i=0; i<limit; ++i) {
						// Photos uploaded earlier stay in successList when a later photo fails, so
						// the tip still reports the partial count.
						if(uploadPhotoFile(sources.get(i))) {
							successList.add(sources.get(i));
						} else break;
					}	
					((Activity)context).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							uploadDialog.dismiss();
							uploadDialog.updateProgress(0, "");
						}
					});
					if(!successList.isEmpty()) {
						String msg = null;
						if(successList.size()==1) {
							msg = context.getString(R.string.takephoto_uploadok1);
							httpPath = WifiFileListLoader.getAlbumPath(successList.get(0));
						} else {
							msg = context.getString(R.string.takephoto_uploadokmuti, successList.size()+"");
							httpPath = null;
							// Album paths are compared with the first one. If two photos land in
							// different albums, httpPath falls back to the photos folder root, and
							// the tap opens that root.
							for(int ii= 0; ii<successList.size(); ++ii) {
								if(httpPath==null) httpPath = WifiFileListLoader.getAlbumPath(successList.get(ii));
								else {
									String item = WifiFileListLoader.getAlbumPath(successList.get(ii));
									if(!httpPath.equals(item)) {
										httpPath = "/"+WifiFileListLoader.wifiPhotosFolder+"/";
										break;
									}
								}
							}
						}
						final String fmsg = msg;
						((Activity)context).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Handler handler = getHandler();
								// An earlier tip's pending hide is removed, so the new tip gets a
								// full 5000 ms.
								handler.removeCallbacks(dismissTask);
								refreshFileList();
								showUploadTip(fmsg);
								handler.postDelayed(dismissTask, 5000);
							}
						});
					} 
				}
			}).start();
		
	}
	@Override
	protected void uploadAllCached(){
		if(selectedPaths.isEmpty()) {
			Toast.makeText(context, context.getString(R.string.toast_no_photo_to_upload),
					Toast.LENGTH_SHORT).show();
		} else if(sourceType==FileViewActivity_Local_Camera_Cache.CacheSource.src_lan_camera.ordinal()) {
			String lancamerastr = context.getString(R.string.components_item_lancamera);
			String localstr = context.getString(R.string.wifidisk_lan);
			String warninginfo = context.getString(R.string.wifidisk_uploadfromcachewarning,
					lancamerastr, localstr);
			final WarningDialog dlg = new WarningDialog(context);
			dlg.setMessage(warninginfo).setPositiveText(context.getString(R.string.title_continue))
			.setPositiveListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!UiUtils.isNetworkAvailable(context)) {
						Toast.makeText(context, context.getString(R.string.toast_network_not_avaliable),
								Toast.LENGTH_LONG).show();
					} else {
						WaitingDialog.showWaiting(context).show();
						new Thread(new Runnable() {
							@Override
							public void run() {
								// query device state: SD card present and login required
								boolean deviceFound = false;
								boolean sdAvaliable = false;
								boolean needLogin = false;
								String url = MainActivity.getServerUrl() + "mark_title.w.xml";
								HttpUtil.HttpResult hres = HttpUtil.httpGet(url);
								// The device counts as found only when the request returns status
								// 0 and the body has both "<sd_st>" and "<login>". "0" in sd_st
								// means no SD card. Otherwise the login value decides whether a
								// login is needed.
								if (hres.statusCode == 0) {
									String body = hres.body;
									if (body.indexOf("<sd_st>")!=-1 && body.indexOf("<login>")!=-1) {
										deviceFound = true;
										String sdExist = UiUtils
												.extractXmlValue(body,
														"<sd_st>", "</sd_st>");
										if (sdExist.equals("0")) {
											sdAvaliable = false;
										} else {
											sdAvaliable = true;
											String login = UiUtils
													.extractXmlValue(body,
															"<login>",
															"</login>");
											if (!RouterConfig.isValidResponse(login)) {
												needLogin = true;
											} else {
												needLogin = false;
											}
										}
									}
								}
								if(!deviceFound) {
									((Activity)context).runOnUiThread(new Runnable() {
										@Override
										public void run() {
											Toast.makeText(context, R.string.info_no_device, Toast.LENGTH_LONG).show();
											WaitingDialog.dismissWaiting();
										}
									});
								} else if(!sdAvaliable) {
									((Activity)context).runOnUiThread(new Runnable() {
										@Override
										public void run() {
											Toast.makeText(context, R.string.info_sdcard_not_exist, Toast.LENGTH_LONG).show();
											WaitingDialog.dismissWaiting();
										}
									});
								} else {
									final boolean flogin = needLogin;
									((Activity)context).runOnUiThread(new Runnable() {
										private LoginDialog loginDialog;
										@Override
										public void run() {
											WaitingDialog.dismissWaiting();
											// When a login is needed, the dialog's success
											// listener goes through onLoginResult, which starts
											// uploadPendingPhotos for the LAN camera source.
											// Without a login the upload starts at once.
											if(flogin) {
												loginDialog = new LoginDialog(context);
												loginDialog.setOnLoginListener(new LoginDialog.OnLoginListener() {
													@Override
													public void onLoginSuccess() {
														loginDialog.cancel();
														onLoginResult(true, null);
													}
												});
												loginDialog.loadCredentials();  
											} else {
												uploadPendingPhotos();
											}
										}
									});
								}
							}
						}).start();
					}
					dlg.dismiss();
				}
			}).show();
		} else {
			String lancamerastr = context.getString(R.string.components_item_wancamera);
			String localstr = context.getString(R.string.wifidisk_wan);
			String warninginfo = context.getString(R.string.wifidisk_uploadfromcachewarning,
					lancamerastr, localstr);
			final WarningDialog dlg = new WarningDialog(context);
			dlg.setMessage(warninginfo).setPositiveText(context.getString(R.string.title_continue))
			.setPositiveListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!UiUtils.isNetworkAvailable(context)) {
						Toast.makeText(context, context.getString(R.string.toast_network_not_avaliable),
								Toast.LENGTH_LONG).show();
					} else {
						WaitingDialog.showWaiting(context).show();
						new Thread(new Runnable() {
							@Override
							public void run() {
								SharedPreferences p = context.getSharedPreferences(HttpShareLoginAct.HTTP_SHARE_KEY, Context.MODE_PRIVATE);
								String url = p.getString(HttpShareLoginAct.DATA_URL_KEY, "");
								String user = p.getString(HttpShareLoginAct.DATA_USER_KEY, "");
								String pass = p.getString(HttpShareLoginAct.DATA_PASS_KEY, "");
								final String nurl = url.startsWith("http://") ?url :"http://"+url;
								final TitleContextHolder titleHolder = new TitleContextHolder();
								boolean loginOk = HttpShareApi.login(nurl, user, pass, titleHolder);
								if(loginOk) {
									ArrayList<String> sources = selectedPaths;
									int limit = sources.size();
									ArrayList<String> successList = new ArrayList<String>();
									// The waiting dialog changes to the upload dialog on the UI
									// thread while this worker goes on into the upload loop.
									UiUtils.runOnUiThread3(context, new Runnable() {
										@Override
										public void run() {
											WaitingDialog.dismissWaiting();
											showWaitDialog(context.getString(R.string.info_please_wait));
										}	
									});	
									for(int i=0; i<limit; ++i) {
										// Stops at the first file that fails. uploadFileTo has
										// already reported the failure.
										if(uploadFileTo(sources.get(i), nurl)) {
											successList.add(sources.get(i));
										} else break;
									}
									((Activity)context).runOnUiThread(new Runnable() {
										@Override
										public void run() {
											uploadDialog.dismiss();
											uploadDialog.updateProgress(0, "");
										}
									});
									if(!successList.isEmpty()) {
										String msg = null;;
										if(successList.size()==1) {
											msg = context.getString(R.string.takephoto_uploadok1);
											httpPath = WifiFileListLoader.getAlbumPath(successList.get(0));
										} else {
											msg = context.getString(R.string.takephoto_uploadokmuti, successList.size()+"");
											httpPath = null;
											for(int ii= 0; ii<successList.size(); ++ii) {
												if(httpPath==null) httpPath = WifiFileListLoader.getAlbumPath(successList.get(ii));
												else {
													String item = WifiFileListLoader.getAlbumPath(successList.get(ii));
													if(!httpPath.equals(item)) {
														httpPath = "/"+WifiFileListLoader.wifiPhotosFolder+"/";
														break;
													}
												}
											}
										}
										final String fmsg = msg;
										((Activity)context).runOnUiThread(new Runnable() {
											@Override
											public void run() {
												refreshFileList();
												showUploadTip(fmsg);
											}
										});
										// The hide is scheduled from this worker through the
										// activity's handler. The handler still runs dismissTask
										// on its own thread after 5000 ms.
										Handler handler = getHandler();
										handler.removeCallbacks(dismissTask);
										handler.postDelayed(dismissTask, 5000);
									} 
								} else {
									((Activity)context).runOnUiThread(new Runnable() {
										@Override
										public void run() {
											Toast.makeText(context, titleHolder.title, Toast.LENGTH_LONG).show();
											WaitingDialog.dismissWaiting();
										}
									});
								}
							}
						}).start();
					}
					dlg.dismiss();
				}
			}).show();
		}
		
	}
	/**
	 * Uploads one local file to the HTTP share at url and reports success. It runs on the upload
	 * worker. In order, it checks the share entry, creates the date album (which fills
	 * titleHolder.title), and checks that the share is not busy. Each failed check shows a toast,
	 * closes the upload dialog and returns false. A confirmed upload deletes the local copy.
	 */
	final boolean uploadFileTo(String path, String url) {
		boolean result = false;
		String folderName = "/"+WifiFileListLoader.wifiPhotosFolder+"/";
		new TitleContextHolder().title = null;
		Activity act = (Activity)context;
		final TitleContextHolder titleHolder = new TitleContextHolder();
		if(!HttpShareApi.checkEntry(url)) {
			act.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, R.string.toast_failed_create_dir, Toast.LENGTH_LONG).show();
					uploadDialog.dismiss();
					uploadDialog.updateProgress(0, "");
				}
			});
		} else if(!HttpShareApi.createEntry(url, path, titleHolder)) {
			act.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, R.string.toast_failed_create_dir, Toast.LENGTH_LONG).show();
					uploadDialog.dismiss();
					uploadDialog.updateProgress(0, "");
				}
			});
		} else if(!HttpShareApi.checkUploadState(url)) {
			act.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, R.string.toast_upload_busy, Toast.LENGTH_LONG).show();
					uploadDialog.dismiss();
					uploadDialog.updateProgress(0, "");	
				}
			});
		} else {
			//lauch real upload;
			String serverRoot = null;
			if(url.endsWith("/")) {
				String url2 = url.substring(0, url.length()-1);
				serverRoot = url2+":61726/upload";
			} else {
				serverRoot = url+":61726/upload";
			}
			final IntBox box = new IntBox();
			// -1 is the failure value that remains if the uploader never sets the box. 0 means
			// success, 1 cancelled, and 2 that confirmation failed.
			box.value = -1;
			// Both branches build the same target, the photos folder plus the album title that
			// createEntry returned.
			if(titleHolder.title.equals(WifiFileListLoader.otherLabel)) {
				String otherPath = folderName + titleHolder.title;
				FileUploader.uploadPath(serverRoot, path,
						otherPath, this, box);
			} else {
				String path2 = folderName+titleHolder.title;
				FileUploader.uploadPath(serverRoot, path,
						path2, this, box);
			}
			String fpath = new String(path);
			if(box.value == 0) {
				result = true;
				File file = new File(fpath);
				// Only a confirmed upload removes the cached file, so failed photos stay in the
				// cache for another try.
				if(file.exists()) file.delete();
				try {
					Thread.sleep(100);
				} catch(InterruptedException e) {
					// The interrupt flag is restored, so the calling loop can still see the
					// interruption.
					Thread.currentThread().interrupt();
				}
			} else {
				UiUtils.runOnUiThread3(context, new Runnable() {
					@Override
					public void run() {
						if(box.value==-1) {
							Toast.makeText(context, R.string.toast_operate_failed, Toast.LENGTH_SHORT).show();
						} else if(box.value==1) {
							Toast.makeText(context, R.string.toast_operation_cancelled, Toast.LENGTH_SHORT).show();
						} else if(box.value==2) {
							Toast.makeText(context, R.string.takephoto_waitforconfirmationfailed, Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}
		return result;
	}
	/**
	 * Uploads one cached photo to the LAN camera and reports success. It runs on the upload
	 * worker. It makes sure the photos folder and the date album exist (the album title is
	 * returned in titleHolder), checks that the device's upload is finished, then sends the file
	 * into that album. On success it deletes the local copy. Every failure shows its reason and
	 * returns false.
	 */
	private boolean uploadPhotoFile(String path) {
		boolean result = false;
		final String folderName = "/"+WifiFileListLoader.wifiPhotosFolder+"/";
		final TitleContextHolder titleHolder = new TitleContextHolder();
		titleHolder.title = null;
		Activity act = (Activity)context;
		if(!WifiFileListLoader.ensurePhotosFolder()) {
			act.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, R.string.toast_failed_create_dir, Toast.LENGTH_LONG).show();
					uploadDialog.dismiss();
					uploadDialog.updateProgress(0, "");
				}
			});
		} else if(!WifiFileListLoader.createDateFolder(path, titleHolder)) {
			act.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, R.string.toast_failed_create_dir, Toast.LENGTH_LONG).show();
					uploadDialog.dismiss();
					uploadDialog.updateProgress(0, "");
				}
			});
		} else if(!WifiFileListLoader.isUploadFinished()) {
			act.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, R.string.toast_upload_busy, Toast.LENGTH_LONG).show();
					uploadDialog.dismiss();
					uploadDialog.updateProgress(0, "");	
				}
			});
		} else {
			//lauch real upload;
			String url = MainActivity.getServerUrl();
			String url2 = url.substring(0, url.length()-1);
			String other = url2+":61726/upload";
			final IntBox box = new IntBox();
			// Starts at -1 so a missing result counts as failure. 0 is success, 1 cancelled, and 2
			// that confirmation failed.
			box.value = -1;
			if(titleHolder.title.equals(WifiFileListLoader.otherLabel)) {
				String otherPath = folderName + titleHolder.title;
				FileUploader.uploadPath(other, path,
						otherPath, this, box);
			} else {
				String path2 = folderName+titleHolder.title;
				FileUploader.uploadPath(other, path,
						path2, this, box);
			}
			String fpath = new String(path);
			if(box.value == 0) {
				result = true;
				File file = new File(fpath);
				if(file.exists()) file.delete();
				try {
					Thread.sleep(100);
				} catch(InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			} else {
				// Posted to the UI thread because toasts cannot be made from the upload worker.
				// The box is final, so the runnable reads the uploader's last code.
				act.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(box.value==-1) {
							Toast.makeText(context, R.string.toast_operate_failed, Toast.LENGTH_SHORT).show();
						} else if(box.value==1) {
							Toast.makeText(context, R.string.toast_operation_cancelled, Toast.LENGTH_SHORT).show();
						} else if(box.value==2) {
							Toast.makeText(context, R.string.takephoto_waitforconfirmationfailed, Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}
		return result;
	}
	@Override
	public void onLoginResult(boolean result, String title) {
		// No login view is attached when the camera cache's own login dialog logged in.
		if(resultListener != null) resultListener.handleResult(result, title);
		// Only the LAN camera source continues into the photo upload. Other sources run their own
		// upload after the HTTP share login.
		if(sourceType == FileViewActivity_Local_Camera_Cache.CacheSource.src_lan_camera.ordinal()) {
			uploadPendingPhotos();
		}
	}
	@Override
	public Handler getHandler() {
		// The activity's handler is shared, so dismissTask runs on the thread that handler belongs
		// to, whichever thread scheduled it.
		return ((FileAct_Imi)context).getHandler();
	}
}
