/*
 * Browses the SD card of a connected device over HTTP, extending FileListModel with remote paths
 * built as FileAct_Imi.currentUrl + "sd" + folder. Create, delete, rename and format run on worker
 * threads through the task classes in this package, which report back through runOnUiThread and
 * refreshFileList. Uploads and downloads go to FileUploader and FileDownloader with this object as
 * callback. Uploads drive progressDialog and the cancelRequested flag; downloads drive
 * operationDialog and dialogCancelled, and end with a bottom-right tip popup. Paths starting with
 * "<" are treated apart: navigating up returns to lastLocalPath, and creating folders or picking
 * files to upload refuses them.
 */
package com.sydalia.ui.file.imi;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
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

import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.PIC.ImageSwitcher;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.file.HTTPShare.HttpShareApi;
import com.sydalia.ui.file.download.DownloadCallback;
import com.sydalia.ui.file.download.DownloadDialog;
import com.sydalia.ui.file.download.FileDownloader;
import com.sydalia.ui.file.download.FileUploader;
import com.sydalia.ui.file.download.ProgressCallback;
import com.sydalia.ui.file.download.UploadDialog;
import com.sydalia.ui.theme.Theme;
import com.widget.dialog.InputDialog;
import com.widget.dialog.WaitingDialog;
import com.widget.dialog.WarningDialog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import zallaVel.MainMetro_Cpy;
import zallaVel.MetroMainAct;

import n2018.util.Logger;

import net.melbeZo.fexplorer.EntryConverter;
import net.melbeZo.fexplorer.FileItem;
import net.melbeZo.fexplorer.FileListItem;
import net.melbeZo.fexplorer.FileListModel;
import net.melbeZo.fexplorer.FileOpener;
import net.melbeZo.fexplorer.FileViewHost;

public class SdFileBrowser extends FileListModel implements View.OnClickListener, DownloadCallback, ProgressCallback {

    /**
     * First line of the tip popup; its text is replaced with the download count each time the tip
     * is shown.
     */
    private TextView tipText;
    /**
     * DismissTipTask, created on first use and reposted on the activity handler, so each new tip
     * restarts the five-second timer.
     */
    Runnable hideTipTask;
    /**
     * Upload dialog, created lazily on the UI thread by showProgressDialog; showStatus, setTitle
     * and setProgress expect it to exist.
     */
    UploadDialog progressDialog;
    /**
     * Upload cancel flag: cleared by showProgressDialog, set by CancelFlagListener when the upload
     * dialog is cancelled, and read through isCancelled.
     */
    boolean cancelRequested;
    /**
     * Download dialog from ensureOperationDialog; showMessage, setFileName, setStatus and
     * updateProgress expect it to exist.
     */
    DownloadDialog operationDialog;
    /**
     * Set when the download dialog is cancelled and polled through isCancelled2; cleared at
     * the start of each download.
     */
    boolean dialogCancelled;
    /**
     * Last path not starting with "<", so navigateUp can return there from a "<" path.
     */
    String lastLocalPath;
    /**
     * Built once by showDownloadTip and reused; onClick acts only once it exists.
     */
    PopupWindow tipPopup;
    /**
     * Text size for both tip lines, in sp, also used when measuring the popup height.
     */
    int tipTextSize = 15;
    /**
     * Image URLs handed to ImageSwitcher; openFile finds a clicked image by comparing entries with
     * path + name.
     */
    public ArrayList<String> imageUrls = new ArrayList<>();

    public SdFileBrowser(FileViewHost model) {
        super(model);
    }

    /**
     * Click on the tip popup, whose layout has this object as listener: hides the tip and opens
     * the local download folder in a new FileAct_Imi in mode 3.
     */
    @Override
    public void onClick(View v) {
        if (tipPopup != null) {
            tipPopup.dismiss();
            Intent intent = new Intent(context, FileAct_Imi.class);
            intent.putExtra(FileAct_Imi.MODE_KEY, (byte) 3);
            intent.putExtra("PATH", FileDownloader.downloadDir);
            Theme.getInstance().startThemed((FileAct_Imi) context, intent);
        }
    }

    /**
     * Hides the breadcrumb dropdown and finishes the activity's action mode if one is open.
     */
    @Override
    public final void finishSelection() {
        if (dropdownView.getVisibility() == View.VISIBLE) {
            dropdownView.setVisibility(View.GONE);
        }
        FileAct_Imi activity = (FileAct_Imi) this.context;
        if (activity.getActionMode() != null) {
            activity.getActionMode().finish();
        }
    }

    /**
     * Opens or closes the breadcrumb dropdown; rows are rebuilt from scratch on every open, and
     * the dropdown is shown only when at least one row was added.
     */
    @Override
    protected final void toggleDropdownNavigation() {
        if (dropdownView.getVisibility() != View.VISIBLE) {
            LinearLayout dropdownList = (LinearLayout) dropdownView.findViewById(R.id.dropdown_navigation_list);
            dropdownList.removeAllViews();
            // Each folder segment of the display path below the root becomes a row, but the
            // segment after the last "/" does not. E.g. with display root "/sd/" and path
            // "/sd/a/b/c", the scan starts at 4, adds "a" (tag from "/sd/a") and "b" (tag from
            // "/sd/a/b"), then finds no "/" after index 8 and stops.
            int start = host.toDisplayPath(getRootPath()).length();
            String path = host.toDisplayPath(currentPath);
            boolean isFirst = true;
            int padding = 0;
            while (start != -1) {
                int end = path.indexOf("/", start);
                if (end == -1) {
                    break;
                } else if (end == 0) {
                    start = end + 1;
                } else {
                    View itemView = LayoutInflater.from(context).inflate(R.layout.dropdown_item, null);
                    itemView.findViewById(R.id.list_item).setPadding(padding, 0, 0, 0);
                    // Each deeper level is indented 20 px more than the last; only the first row
                    // gets the root icon.
                    padding += 20;
                    ((ImageView) itemView.findViewById(R.id.item_icon)).setImageResource(
                            isFirst ? R.drawable.dropdown_icon_root : R.drawable.dropdown_icon_folder);
                    ((TextView) itemView.findViewById(R.id.path_name)).setText(path.substring(start, end));
                    itemView.setOnClickListener(navigationClickListener);
                    // The tag holds the real path up to, but not including, this slash, for
                    // navigationClickListener to move to.
                    itemView.setTag(host.toRealPath(path.substring(0, end)));
                    dropdownList.addView(itemView);
                    isFirst = false;
                    start = end + 1;
                }
            }
            if (dropdownList.getChildCount() > 0) {
                setDropdownVisible(true);
            }
        } else {
            setDropdownVisible(false);
        }
    }

    /**
     * Uploads local files into the current SD folder. The dialog and status are posted before the
     * worker starts; the worker first asks HttpShareApi whether an upload may start and, if not,
     * reports status 3 through setProgress.
     */
    @Override
    public final void uploadFiles(ArrayList<String> fileNames) {
        showProgressDialog("");
        showStatus(0, context.getString(R.string.info_please_wait));
        // The target folder is captured now, so navigating away during the upload does not change
        // where the files go.
        String dir = ServerListThread.toDirPath(this.currentPath);
        final ArrayList<String> files = fileNames;
        final String path = dir;
        final SdFileBrowser sdFileBrowser = this;
        new Thread(new Runnable() {
            @Override
            public final void run() {
                if (!HttpShareApi.checkUploadState(FileAct_Imi.rootUrl)) {
                    sdFileBrowser.setProgress(3);
                    return;
                }
                // The upload endpoint is a fixed port on rootUrl, not the currentUrl used by the
                // XML endpoints.
                String url = new StringBuilder(String.valueOf(FileAct_Imi.rootUrl)).append(":61726/upload").toString();
                FileUploader.uploadFilesWithIndexes(url, files, path, sdFileBrowser);
            }
        }).start();
    }

    /**
     * Uploads a single document chosen through the system picker; the path resolved from the Uri
     * serves as both dialog title and the key FileUploader gets for that Uri.
     */
    @Override
    public final void uploadUri(Uri mUri) {
        Logger.debug("Uri = " + mUri.toString());
        String pathFromUri = MetroMainAct.getPathFromUri(context, mUri);
        Logger.debug("file name = " + pathFromUri);
        showProgressDialog(pathFromUri);
        showStatus(0, context.getString(R.string.info_please_wait));
        String dir = ServerListThread.toDirPath(this.currentPath);
        final Uri uri = mUri;
        final String fileName = pathFromUri;
        final String path = dir;
        final SdFileBrowser sdFileBrowser = this;
        new Thread(new Runnable() {
            @Override
            public final void run() {
                if (!HttpShareApi.checkUploadState(FileAct_Imi.rootUrl)) {
                    sdFileBrowser.setProgress(3);
                    return;
                }
                String url = new StringBuilder(String.valueOf(FileAct_Imi.rootUrl)).append(":61726/upload").toString();
                Map<String, Uri> items = new HashMap<String, Uri>();
                items.put(fileName, uri);
                FileUploader.uploadUris(url, items, path, sdFileBrowser);
            }
        }).start();
    }

    /**
     * Mode 1 browses the device: the root becomes currentUrl + "sd" and lastLocalPath starts
     * there. Any other mode uses "~" as root; in both cases the given path is kept as initialPath.
     */
    @Override
    public final void setRootPath(String path) {
        if (FileAct_Imi.getMode(context) == 1) {
            this.initialPath = path;
            this.rootPath = new StringBuilder(String.valueOf(FileAct_Imi.currentUrl)).append("sd").toString();
            this.currentPath = this.rootPath;
            this.previousPath = this.currentPath;
            this.lastLocalPath = currentPath;
            return;
        }
        this.initialPath = path;
        this.rootPath = "~";
        this.currentPath = "~";
        this.previousPath = this.currentPath;
    }

    @Override
    public final boolean isActionModeActive() {
        return ((FileAct_Imi) context).getActionMode() != null;
    }

    /**
     * Navigation through here keeps previousPath and lastLocalPath in step; navigateUp's "<"
     * branch assigns currentPath directly and so leaves both untouched.
     */
    @Override
    public final void setCurrentPath(String newPath) {
        this.previousPath = this.currentPath;
        this.currentPath = newPath;
        if (!this.currentPath.startsWith("<")) {
            this.lastLocalPath = newPath;
        }
    }

    @Override
    protected final void initListView() {
        this.fileListView = (ListView) host.findView(R.id.file_path_list);
        this.fileListView.setLongClickable(true);
        // A long click toggles the row's selection and opens the selection action mode; if a mode
        // is already open, it finishes that mode instead.
        this.fileListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public final boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Log.v("ADDC", "------------onlongclick");
                ImageView checkbox = (ImageView) view.findViewById(R.id.file_checkbox);
                assert checkbox != null && checkbox.getTag() != null;
                // The checkbox tag holds the row's FileItem, so selection state lives on the item
                // rather than on the view.
                FileItem tag = (FileItem) checkbox.getTag();
                tag.selected = !tag.selected;
                Log.v("ADDC", "------------tag.Selected=" + tag.selected + "/FileAct_Imi.MACRO_MATERIAL=false");
                ActionMode actionMode = ((FileAct_Imi) SdFileBrowser.this.context).getActionMode();
                if (actionMode == null) {
                    // updateSelection keeps selectedItems in step with the flag; the flag is
                    // flipped back if it refuses.
                    boolean valid = SdFileBrowser.this.updateSelection(tag);
                    if (valid) {
                        checkbox.setImageResource(tag.selected ? R.drawable.btn_check_on_holo_light : R.drawable.btn_check_off_holo_light);
                        if (!checkbox.isShown()) {
                            checkbox.setVisibility(View.VISIBLE);
                        }
                        if (!checkbox.isShown()) {
                            ((View) checkbox.getParent()).setVisibility(View.VISIBLE);
                        }
                    } else {
                        tag.selected = !tag.selected;
                    }
                    Log.v("ADDC", "------------set");
                    actionMode = view.startActionMode(new FileListItem.ActionModeCallback(SdFileBrowser.this.context, SdFileBrowser.this));
                    ((FileAct_Imi) SdFileBrowser.this.context).setActionMode(actionMode);
                    // The mode title shows the selected count right after the mode starts.
                    EntryConverter.updateActionModeTitle(actionMode, SdFileBrowser.this.context, SdFileBrowser.this.getSelectedItems().size());
                } else {
                    actionMode.finish();
                }
                return true;
            }
        });
        // Short clicks go to onItemClick2, which handles selection, opening and navigation.
        this.fileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SdFileBrowser.this.onItemClick2(parent, view, position, id);
            }
        });
    }

    /**
     * Rebuilds the menu on every call and closes the dropdown; items given setShowAsAction(1),
     * that is if room, may appear in the action bar.
     */
    @Override
    public final boolean onPrepareOptionsMenu(Menu menu) {
        boolean res = true;
        menu.clear();
        setDropdownVisible(false);
        addMenuItem(menu, 16, 0, R.string.title_select_all, R.drawable.ic_menu_select_all);
        addMenuItem(menu, 100, 3, R.string.title_create_folder, R.drawable.ic_menu_new_folder).setShowAsAction(1);
        addMenuItem(menu, 15, 6, R.string.title_refresh, R.drawable.ic_menu_refresh);
        addMenuItem(menu, 1001, 8, R.string.title_upload_single, R.drawable.mini_upload).setShowAsAction(1);
        addMenuItem(menu, 1002, 9, R.string.title_upload_multi, 0);
        addMenuItem(menu, 1003, 10, R.string.title_format_sd, 0);
        addMenuItem(menu, 1004, 11, R.string.title_back_home, 0);
        return res;
    }

    public final void refreshNavigationBar() {
        updateNavigationBar();
    }

    /**
     * Clears the selection before reloading currentPath with refreshOptions, so no selection
     * outlives a reload.
     */
    @Override
    public final void refreshFileList() {
        clearSelection();
        host.loadPath(this.currentPath, refreshOptions);
    }

    /**
     * Returns false only at the root, leaving the caller to handle that case. From a "<" path it
     * jumps back to lastLocalPath; otherwise it moves to the parent from PathUtils.getParentPath.
     */
    @Override
    public final boolean navigateUp() {
        boolean below_root = true;
        setDropdownVisible(false);
        FileViewHost host = this.host;
        if (this.currentPath.startsWith("<")) {
            this.currentPath = lastLocalPath;
            refreshFileList();
        } else if (this.currentPath.equals(this.rootPath)) {
            below_root = false;
        } else {
            setCurrentPath(PathUtils.getParentPath(this.currentPath));
            refreshFileList();
        }
        return below_root;
    }

    @Override
    protected final void updateNavigationBar() {
        int visibility;
        // View constants: 4 is INVISIBLE, which keeps its space, and 0 is VISIBLE; the up button
        // hides at the root and on "<" paths.
        host.findView(R.id.path_pane_up_level).setVisibility((this.currentPath.startsWith("<") || this.currentPath.equals(this.rootPath)) ? 4 : 0);
        View arrow = host.findView(R.id.path_pane_arrow);
        // 8 is GONE, so at the root the arrow is removed from the layout.
        if (this.currentPath.equals(this.rootPath)) {
            visibility = 8;
        } else {
            visibility = 0;
        }
        arrow.setVisibility(visibility);
        pathText.setText(host.toDisplayPath(this.currentPath));
    }

    /**
     * Creates the download dialog once; outside touches do not cancel it, and cancelling sets
     * dialogCancelled, which the downloader reads through isCancelled2.
     */
    private DownloadDialog ensureOperationDialog() {
        if (this.operationDialog == null) {
            this.operationDialog = new DownloadDialog(this.context);
            this.operationDialog.setCanceledOnTouchOutside(false);
            this.operationDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public final void onCancel(DialogInterface dialog) {
                    SdFileBrowser.this.dialogCancelled = true;
                }
            });
        }
        return this.operationDialog;
    }

    /**
     * These callbacks can run on the worker threads started for downloads and uploads, so each
     * hops to the UI thread before touching a dialog.
     */
    @Override
    public final void showMessage(final int status, final String message) {
        ((Activity) this.context).runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                SdFileBrowser.this.operationDialog.updateProgress(status, message);
            }
        });
    }

    @Override
    public final void setFileName(final String fileName) {
        ((Activity) this.context).runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                SdFileBrowser.this.operationDialog.titleView.setText(fileName);
            }
        });
    }

    /**
     * Unlike its neighbours, this updates the upload dialog, progressDialog, not operationDialog.
     */
    @Override
    public final void setTitle(final String title) {
        ((Activity) this.context).runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                SdFileBrowser.this.progressDialog.titleView.setText(title);
            }
        });
    }

    /**
     * Ends a download without a tip: status -1 shows failure, 1 cancellation, 0 nothing. When an
     * action mode is open it is finished first, and the dialog work is deferred 500 ms on the
     * activity handler.
     */
    @Override
    public final void setStatus(final int status) {
        ((Activity) this.context).runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                FileAct_Imi activity = (FileAct_Imi) SdFileBrowser.this.context;
                if (activity.getActionMode() != null) {
                    activity.getActionMode().finish();
                    activity.getHandler().postDelayed(new Runnable() {
                        @Override
                        public final void run() {
                            SdFileBrowser.this.operationDialog.dismiss();
                            SdFileBrowser.this.operationDialog.updateProgress(0, "");
                            if (status != 0) {
                                if (status == -1) {
                                    Toast.makeText(SdFileBrowser.this.context, R.string.toast_operate_failed, Toast.LENGTH_SHORT).show();
                                } else if (status == 1) {
                                    Toast.makeText(SdFileBrowser.this.context, R.string.toast_operation_cancelled, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }, 500L);
                    return;
                }
                SdFileBrowser.this.operationDialog.dismiss();
                SdFileBrowser.this.operationDialog.updateProgress(0, "");
                if (status != 0) {
                    if (status == -1) {
                        Toast.makeText(SdFileBrowser.this.context, R.string.toast_operate_failed, Toast.LENGTH_SHORT).show();
                    } else if (status == 1) {
                        Toast.makeText(SdFileBrowser.this.context, R.string.toast_operation_cancelled, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Ends a download like setStatus, but status 0 shows the download tip with total as the file
     * count.
     */
    @Override
    public final void updateProgress(final int status, final int total) {
        ((Activity) this.context).runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                FileAct_Imi activity = (FileAct_Imi) SdFileBrowser.this.context;
                if (activity.getActionMode() != null) {
                    activity.getActionMode().finish();
                    activity.getHandler().postDelayed(new Runnable() {
                        @Override
                        public final void run() {
                            SdFileBrowser.this.operationDialog.dismiss();
                            SdFileBrowser.this.operationDialog.updateProgress(0, "");
                            if (status == 0) {
                                SdFileBrowser.this.showDownloadTip(total);
                            } else if (status == -1) {
                                Toast.makeText(SdFileBrowser.this.context, R.string.toast_operate_failed, Toast.LENGTH_SHORT).show();
                            } else if (status == 1) {
                                Toast.makeText(SdFileBrowser.this.context, R.string.toast_operation_cancelled, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }, 500L);
                    return;
                }
                SdFileBrowser.this.operationDialog.dismiss();
                SdFileBrowser.this.operationDialog.updateProgress(0, "");
                if (status == 0) {
                    SdFileBrowser.this.showDownloadTip(total);
                } else if (status == -1) {
                    Toast.makeText(SdFileBrowser.this.context, R.string.toast_operate_failed, Toast.LENGTH_SHORT).show();
                } else if (status == 1) {
                    Toast.makeText(SdFileBrowser.this.context, R.string.toast_operation_cancelled, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    // Shows a popup in the lower right corner telling how many files were downloaded; clicking it opens the download folder.
    private void showDownloadTip(int total) {
        // Example: total 3 gives "3" + the multi-file string + "."; only total 1 uses the
        // single-file string, with a space after the 1.
        String info = total == 1
                ? "1 " + context.getResources().getString(R.string.w_singlefiledownloaded) + "."
                : new StringBuilder(String.valueOf(total))
                        .append(context.getResources().getString(R.string.w_mutifiledownloaded)).append(".").toString();
        Handler handler = ((FileAct_Imi) context).getHandler();
        // A pending hide is cancelled so the five-second timer restarts from this show.
        handler.removeCallbacks(hideTipTask);
        refreshFileList();
        if (tipPopup == null) {
            int padding = UiUtils.dpToPx(context, 10.0f);
            int rightPadding = UiUtils.dpToPx(context, 5.0f);
            LinearLayout ll = new LinearLayout(context);
            ll.setClickable(true);
            ll.setOnClickListener(this);
            ll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            ll.setOrientation(LinearLayout.VERTICAL);
            TextView tv2 = new TextView(context);
            tipText = tv2;
            tv2.setTextSize((float) tipTextSize);
            tv2.setText(context.getResources().getString(R.string.info_download_success));
            tv2.setSingleLine();
            // -1 is 0xFFFFFFFF, opaque white.
            tv2.setTextColor(-1);
            tv2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            tv2.setGravity(Gravity.LEFT);
            tv2.setPadding(padding, padding, rightPadding, rightPadding);
            tv2.getPaint().setFakeBoldText(true);
            ll.addView(tv2);
            tv2 = new TextView(context);
            tv2.setTextSize((float) tipTextSize);
            tv2.setText(context.getResources().getString(R.string.info_click_view_file));
            tv2.setSingleLine();
            tv2.setTextColor(-1);
            tv2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            tv2.setGravity(Gravity.LEFT);
            // padding << 1 doubles the bottom padding of the second line.
            tv2.setPadding(padding, 0, rightPadding, padding << 1);
            tv2.getPaint().setFakeBoldText(true);
            ll.addView(tv2);
            Paint paint = new Paint();
            Rect rect = new Rect();
            paint.setTextSize(UiUtils.spToPx(context, (float) tipTextSize));
            paint.getTextBounds("Lg", 0, 2, rect);
            int pH = (rect.height() << 1) + UiUtils.dpToPx(context, 50.0f);
            int pW = pH * 279 / 66;
            context.getResources().getDisplayMetrics();
            tipPopup = new PopupWindow(ll, pW, pH);
            // The background takes MainMetro_Cpy.userColor only when the popup is first built;
            // later shows reuse that drawable.
            ColorDrawable dw = new ColorDrawable(MainMetro_Cpy.userColor);
            tipPopup.setBackgroundDrawable(dw);
            tipPopup.setAnimationStyle(R.style.slideRightInWindowAnim);
        }
        if (hideTipTask == null) {
            hideTipTask = new DismissTipTask(this);
        }
        if (tipPopup.isShowing()) {
            tipPopup.dismiss();
        }
        // Non-focusable but touchable, so a tap reaches onClick without the popup taking focus.
        tipText.setText(info);
        tipPopup.setFocusable(false);
        tipPopup.setTouchable(true);
        tipPopup.showAtLocation(UiUtils.getContentView((Activity) context),
                Gravity.BOTTOM | Gravity.RIGHT, 0, UiUtils.dpToPx(context, 30.0f));
        tipPopup.setOutsideTouchable(true);
        UiUtils.setPopupTouchModal(tipPopup, false);
        tipPopup.update();
        // postDelayed returns false when the handler's looper is quitting; that case is only
        // logged.
        if (!handler.postDelayed(hideTipTask, 5000L)) {
            Log.d("________", "false");
        }
    }

    /**
     * Download cancel flag, set by the operationDialog's cancel listener.
     */
    @Override
    public final boolean isCancelled2() {
        return this.dialogCancelled;
    }

    /**
     * Items with permissions 2 are opened by URL: images in ImageSwitcher with the whole imageUrls
     * list, anything else through a VIEW chooser. Other items open through FileOpener with their
     * path.
     */
    @Override
    protected final void openFile(FileItem f) {
        try {
            if (f.permissions == 2) {
                if (ServerListThread.isImageFile(f.name)) {
                    Intent intent = new Intent(context, ImageSwitcher.class);
                    // index stays -1 when the image is not in imageUrls.
                    int index = -1;
                    for (int i = 0; i < this.imageUrls.size(); i++) {
                        if (imageUrls.get(i).equals(f.path + f.name)) {
                            index = i;
                            break;
                        }
                    }
                    intent.putStringArrayListExtra("HTTPFILE", imageUrls);
                    intent.putExtra("index", index);
                    Theme.getInstance().startThemedForResult((Activity) context, intent, 2);
                    return;
                }
                // The file URL is currentUrl + "sd" + the Uri.encode-d path and name; getMimeType
                // picks the type from that URL.
                String imgUrl = new StringBuilder(String.valueOf(FileAct_Imi.currentUrl)).append("sd").append(Uri.encode(f.path + f.name)).toString();
                Intent viewIntent = new Intent("android.intent.action.VIEW");

                viewIntent.setDataAndType(Uri.parse(imgUrl), getMimeType(imgUrl));
                Theme.getInstance().startThemed((Activity) context, Intent.createChooser(viewIntent, ""));

            } else {
                FileOpener.open(context, f.path);
            }
        } catch (ActivityNotFoundException e) {
            // A missing viewer app is only logged.
            Log.e("FileViewInteractionHub", "fail to view file: " + e.toString());
        }
    }

    /**
     * Always returns true here; callers still check the result so they can undo the toggle.
     */
    @Override
    public final boolean updateSelection(FileItem item) {
        if (item.selected) {
            selectedItems.add(item);
        } else {
            selectedItems.remove(item);
        }
        return true;
    }

    /**
     * Inside an action mode a click toggles the row's selection and shows the rename action only
     * when exactly one item is selected. Outside it, files open through openFile and folders are
     * entered by building currentUrl + "sd" + path + name.
     */
    @Override
    public final void onItemClick2(AdapterView<?> parent, View view, int position, long id) {
        FileItem f = host.getItem(position);
        setDropdownVisible(false);
        // A position without an item is only logged.
        if (f == null) {
            Log.e("FileViewInteractionHub", "file does not exist on position:" + position);
            return;
        }
        boolean isCA = isActionModeActive();
        Log.v("ADDC", "canShowCheckBox()--->" + isCA);
        if (isCA) {
            ImageView checkbox = (ImageView) view.findViewById(R.id.file_checkbox);
            assert checkbox != null && checkbox.getTag() != null;
            FileItem tag = (FileItem) checkbox.getTag();
            tag.selected = !tag.selected;
            if (updateSelection(tag)) {
                checkbox.setImageResource(tag.selected ? R.drawable.btn_check_on_holo_light : R.drawable.btn_check_off_holo_light);
                if (!checkbox.isShown()) {
                    checkbox.setVisibility(View.VISIBLE);
                }
            } else {
                tag.selected = !tag.selected;
            }
            ActionMode mode = ((FileAct_Imi) context).getActionMode();
            MenuItem rename = mode.getMenu().findItem(R.id.action_rename);
            if (rename != null) {
                if (selectedItems.size() == 1) {
                    rename.setVisible(true);
                } else {
                    rename.setVisible(false);
                }
            }
            EntryConverter.updateActionModeTitle(mode, context, getSelectedItems().size());
        } else if (!f.directory) {
            openFile(f);
        } else {
            setCurrentPath(new StringBuilder(String.valueOf(FileAct_Imi.currentUrl)).append("sd").append(f.path).append(f.name).toString());
            refreshFileList();
        }
    }

    /**
     * Shows the format warning, prefixed with capacity and free space when the two size strings
     * from FileAct_Imi parse. Confirming shows the waiting dialog and starts FormatSdTask.
     */
    @Override
    protected final void showFormatDialog() {
        int freeSpace = 0;
        String mess = context.getResources().getString(R.string.info_sd_format_tip);
        int sdCardSpace = 0;
        // A parse failure leaves the values not yet parsed at 0; sdCardSpace 0 means the capacity
        // lines are left out.
        try {
            sdCardSpace = Integer.valueOf(FileAct_Imi.emptyString);
            freeSpace = Integer.valueOf(FileAct_Imi.blankString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (sdCardSpace != 0) {
            // The capacity is rounded up to the next bucket: 3000 falls under 4096 and shows
            // "4GB"; 32768 and above show "Unknown".
            String cSpace = sdCardSpace < 1024 ? "1GB" : sdCardSpace < 2048 ? "2GB" : sdCardSpace < 4096 ? "4GB" : sdCardSpace < 8192 ? "8GB" : sdCardSpace < 16384 ? "16GB" : sdCardSpace < 32768 ? "32GB" : "Unknown";
            String fSpace;
            if (freeSpace < 1024) {
                // Below 1024 the original string is shown as is, with " MB" appended.
                fSpace = FileAct_Imi.blankString + " MB";
            } else {
                // From 1024 up, free space is split into whole GB and leftover MB: 2500 gives "2
                // GB 452 MB", and an exact 2048 gives just "2 GB".
                fSpace = freeSpace / 1024 + " GB";
                int restMb = freeSpace % 1024;
                if (restMb != 0) {
                    fSpace = new StringBuilder(String.valueOf(fSpace)).append(" ").append(String.valueOf(restMb)).append(" MB").toString();
                }
            }
            mess = new StringBuilder(String.valueOf(context.getResources().getString(R.string.title_sdcard_capacity)))
                    .append(":").append(cSpace).append("\n").append(context.getResources().getString(R.string.title_free_capacity))
                    .append(":").append(fSpace).append("\n").append(mess).toString();
        }
        final WarningDialog dialog = new WarningDialog(context);
        dialog.setMessage(mess).setPositiveListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                WaitingDialog.showWaiting(SdFileBrowser.this.context).show();
                new Thread(new FormatSdTask(SdFileBrowser.this)).start();
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Opens the system content picker for any type; the result returns to the activity with
     * request code 0.
     */
    @Override
    protected final void pickFileToUpload() {
        if (this.currentPath.startsWith("<")) {
            Toast.makeText(this.context, R.string.toast_sd_path_operation_invalid, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent("android.intent.action.GET_CONTENT");
        intent.addCategory("android.intent.category.OPENABLE");
        intent.setType("*/*");
        Theme.getInstance().startThemedForResult((Activity) this.context,
                Intent.createChooser(intent, "File Chooser1"), 0);
    }

    /**
     * Opens the local file browser, FileAct_Imi in mode 2, returning with request code 1.
     */
    @Override
    protected final void pickLocalFiles() {
        if (this.currentPath.startsWith("<")) {
            Toast.makeText(this.context, R.string.toast_sd_path_operation_invalid, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(this.context, FileAct_Imi.class);
        intent.putExtra(FileAct_Imi.MODE_KEY, (byte) 2);
        Theme.getInstance().startThemedForResult((Activity) this.context, intent, 1);
    }

    /**
     * A full selection is cleared; anything less becomes a full selection.
     */
    @Override
    public final void toggleSelectAll() {
        if (isAllSelected()) {
            clearSelection();
        } else {
            selectAll();
        }
    }

    @Override
    public final void deleteSelected() {
        // The selection is copied now, so changes made while the warning is open do not alter what
        // gets deleted.
        final ArrayList selectedFiles = new ArrayList(getSelectedItems());
        final WarningDialog dialog = new WarningDialog(context);
        dialog.setMessage(context.getString(R.string.info_sd_delete)).setPositiveText(context.getString(R.string.title_continue)).setPositiveListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                WaitingDialog.showWaiting(SdFileBrowser.this.context).show();
                new Thread(new DeleteFilesTask(SdFileBrowser.this, selectedFiles)).start();
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Rebuilds selectedItems from all items, starts an action mode if none is open, then redraws
     * the list so every checkbox shows.
     */
    @Override
    public final void selectAll() {
        this.selectedItems.clear();
        for (FileItem fi : host.getAllItems()) {
            fi.selected = true;
            this.selectedItems.add(fi);
        }
        FileAct_Imi activity = (FileAct_Imi) this.context;
        ActionMode mode = activity.getActionMode();
        if (mode == null) {
            mode = activity.startActionMode(new FileListItem.ActionModeCallback(this.context, this));
            activity.setActionMode(mode);
        }
        EntryConverter.updateActionModeTitle(mode, this.context, getSelectedItems().size());
        // Rename stays visible only when the listing holds exactly one item.
        MenuItem rename = mode.getMenu().findItem(R.id.action_rename);
        if (rename != null) {
            if (this.selectedItems.size() == 1) {
                rename.setVisible(true);
            } else {
                rename.setVisible(false);
            }
        }
        host.notifyDataChanged();
    }

    @Override
    public final void showCreateFolderDialog() {
        if (this.currentPath.startsWith("<")) {
            Toast.makeText(this.context, R.string.toast_sd_path_operation_invalid, Toast.LENGTH_SHORT).show();
            return;
        }
        final InputDialog dialog = new InputDialog(this.context);
        // The negative listener runs the confirm check: the name must be non-empty and at most 32
        // UTF-8 bytes.
        dialog.setTitleRes(R.string.title_create_folder).setMessageRes(R.string.title_enter_folder_name).withNewFolderName().withOkayText().withCancelText().enableTextWatch().setOkayListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Errors from a previous attempt are cleared before checking again; the dialog
                // stays open until the input is accepted.
                dialog.clearError();
                String text = dialog.getInput();
                Logger.debug("新建---新建文件名 + " + text);
                boolean valid = true;
                if (TextUtils.isEmpty(text)) {
                    dialog.setErrorText(R.string.error_empty_string);
                    valid = false;
                } else {
                    int limit;
                    try {
                        // The limit counts UTF-8 bytes, as for rename and search.
                        limit = text.getBytes("UTF-8").length;
                    } catch (UnsupportedEncodingException e) {
                        limit = -1;
                    }
                    // Example: 10 CJK characters are 30 bytes and pass, 11 are 33 and are
                    // rejected, while 32 ASCII letters pass.
                    if (limit == -1) {
                        dialog.setErrorText(R.string.error_invalid_filename);
                        valid = false;
                    } else if (limit > 32) {
                        dialog.setErrorText(R.string.error_filename_too_long);
                        valid = false;
                    }
                }
                // Only a valid name shows the waiting dialog and starts CreateFolderTask; the task
                // dismisses that dialog on failure.
                if (valid) {
                    WaitingDialog.showWaiting(SdFileBrowser.this.context).show();
                    new Thread(new CreateFolderTask(SdFileBrowser.this, text)).start();
                    dialog.dismiss();
                }
            }
        }).show();
    }

    /**
     * Renames the first selected item; nothing happens with an empty selection. The selection UI
     * is closed before the dialog opens.
     */
    @Override
    public final void renameSelected() {
        if (getSelectedItems().size() != 0) {
            final FileItem fileItem = (FileItem) getSelectedItems().get(0);
            finishSelection();
            String name = fileItem.name;
            // A prefill longer than 32 characters is cut to 32 while keeping the extension: a
            // 40-character name ending ".jpg" keeps its first 28 characters plus ".jpg".
            if (name.length() > 32) {
                int dotIndex = name.lastIndexOf(".");
                String ex = dotIndex != -1 ? name.substring(dotIndex) : "";
                String temp = name.substring(0, Math.max(0, 32 - ex.length()));
                name = new StringBuilder(String.valueOf(temp)).append(ex).toString();
            }
            final InputDialog dialog = new InputDialog(this.context);
            dialog.setTitle(this.context.getString(R.string.title_rename)).setMessageRes(R.string.info_file_rename_tips).setInputText(name).withOkayText().withCancelText().setOkayListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    dialog.clearError();
                    // This name shadows the prefill and is the one sent to RenameFileTask.
                    String name = dialog.getInput();
                    boolean valid = true;
                    if (TextUtils.isEmpty(name)) {
                        dialog.setErrorText(R.string.error_empty_string);
                        valid = false;
                    } else {
                        int nameLen;
                        try {
                            nameLen = name.getBytes("UTF-8").length;
                        } catch (UnsupportedEncodingException e1) {
                            e1.printStackTrace();
                            nameLen = -1;
                        }
                        if (nameLen == -1) {
                            dialog.setErrorText(R.string.error_invalid_filename);
                            valid = false;
                        } else if (nameLen > 32) {
                            dialog.setErrorText(R.string.error_filename_too_long);
                            valid = false;
                        } else {
                            // 46 is '.'; "a.txt" and "notes." pass, since only an empty part
                            // before the last dot is rejected.
                            int lastDotIndex = name.lastIndexOf(46);
                            // A name made only of an extension, like ".txt", is rejected
                            if (lastDotIndex != -1 && name.substring(0, lastDotIndex).isEmpty()) {
                                dialog.setErrorText(R.string.error_invalid_filename);
                                valid = false;
                            }
                        }
                    }
                    if (valid) {
                        WaitingDialog.showWaiting(SdFileBrowser.this.context).show();
                        new Thread(new RenameFileTask(SdFileBrowser.this, fileItem, name)).start();
                        dialog.dismiss();
                    }
                }
            }).show();
        }
    }

    /**
     * Clears the download cancel flag, shows the download dialog and hands a shallow copy of the
     * selection to FileDownloader on a new thread.
     */
    @Override
    public final void downloadSelectedItems() {
        this.dialogCancelled = false;
        ensureOperationDialog();
        this.operationDialog.showTitle("");
        this.operationDialog.show();
        Toast.makeText(this.context, R.string.info_down_tips, Toast.LENGTH_SHORT).show();
        final ArrayList selectedFiles = (ArrayList) getSelectedItems().clone();
        new Thread(new Runnable() {
            @Override
            public final void run() {
                FileDownloader.downloadAll(selectedFiles, SdFileBrowser.this);
            }
        }).start();
    }

    /**
     * Alias for downloadSelectedItems.
     */
    public final void downloadSelectedFiles() {
        downloadSelectedItems();
    }

    @Override
    public final Context getContext() {
        return this.context;
    }

    /**
     * Clears cancelRequested on the calling thread, then creates the upload dialog once and shows
     * it on the UI thread. showStatus, called right after in the upload methods, relies on
     * runOnUiThread running or queuing both in call order, so the dialog exists by then.
     */
    private void showProgressDialog(final String fileName) {
        this.cancelRequested = false;
        ((Activity) this.context).runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                if (SdFileBrowser.this.progressDialog == null) {
                    SdFileBrowser.this.progressDialog = new UploadDialog(SdFileBrowser.this.context);
                    SdFileBrowser.this.progressDialog.setCanceledOnTouchOutside(false);
                    SdFileBrowser.this.progressDialog.setOnCancelListener(new CancelFlagListener(SdFileBrowser.this));
                }
                SdFileBrowser.this.progressDialog.showTitle(fileName);
                SdFileBrowser.this.progressDialog.show();
            }
        });
    }

    @Override
    public final void showStatus(final int status, final String message) {
        ((Activity) this.context).runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                SdFileBrowser.this.progressDialog.updateProgress(status, message);
            }
        });
    }

    /**
     * Final upload outcome: 0 success, -1 failure, 1 cancelled, 2 the
     * takephoto_waitforconfirmationfailed toast, 3 the other-instance toast set when
     * checkUploadState refuses. Each of these but 3 reloads the list; any other value only closes
     * the dialog.
     */
    @Override
    public final void setProgress(final int status) {
        ((Activity) this.context).runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                SdFileBrowser.this.progressDialog.dismiss();
                SdFileBrowser.this.progressDialog.updateProgress(0, "");
                if (status == 0) {
                    SdFileBrowser.this.refreshFileList();
                    Toast.makeText(SdFileBrowser.this.context, R.string.toast_operate_success, Toast.LENGTH_SHORT).show();
                } else if (status == -1) {
                    SdFileBrowser.this.refreshFileList();
                    Toast.makeText(SdFileBrowser.this.context, R.string.toast_operate_failed, Toast.LENGTH_SHORT).show();
                } else if (status == 1) {
                    SdFileBrowser.this.refreshFileList();
                    Toast.makeText(SdFileBrowser.this.context, R.string.toast_operation_cancelled, Toast.LENGTH_SHORT).show();
                } else if (status == 2) {
                    SdFileBrowser.this.refreshFileList();
                    Toast.makeText(SdFileBrowser.this.context, R.string.takephoto_waitforconfirmationfailed, Toast.LENGTH_SHORT).show();
                } else if (status == 3) {
                    Toast.makeText(SdFileBrowser.this.context, R.string.toast_upload_fialed_other_instance, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Upload cancel flag, set through CancelFlagListener.
     */
    @Override
    public final boolean isCancelled() {
        return this.cancelRequested;
    }
}
