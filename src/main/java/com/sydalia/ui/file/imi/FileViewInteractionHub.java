/*
 * Drives the file list for browsing either a local root or, in mode 1, a location under
 * FileAct_Imi.currentUrl. It handles clicks, selection with an action mode, a breadcrumb dropdown,
 * rename, SD format and uploads. Clicks flow through onItemClick2 into folder navigation, openFile
 * or selection toggling. selectedItems, currentPath and the action mode stored in the FileAct_Imi
 * activity form the shared state. Uploads run on new threads and report back through the
 * ProgressCallback methods, which post every dialog change to the UI thread; showProgress must run
 * first because it lazily creates the progressDialog the others use.
 */
package com.sydalia.ui.file.imi;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.PIC.ImageSwitcher;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.file.HTTPShare.HttpShareApi;
import com.sydalia.ui.file.download.FileUploader;
import com.sydalia.ui.file.download.ProgressCallback;
import com.sydalia.ui.file.download.UploadDialog;
import com.sydalia.ui.theme.Theme;
import com.widget.dialog.InputDialog;
import com.widget.dialog.WaitingDialog;
import com.widget.dialog.WarningDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.melbeZo.fexplorer.EntryConverter;
import net.melbeZo.fexplorer.FileItem;
import net.melbeZo.fexplorer.FileListAdapter;
import net.melbeZo.fexplorer.FileListItem;
import net.melbeZo.fexplorer.FileListModel;
import net.melbeZo.fexplorer.FileViewHost;

public class FileViewInteractionHub extends FileListModel implements ProgressCallback {
    /**
     * Image paths passed to the image viewer; openFile looks up the tapped file's position in this
     * list to pick the starting index, or -1 when it is missing.
     */
    public ArrayList<String> imagePaths;
    /**
     * Reset to false by showProgress, set to true by CancelListener when the progress dialog is
     * cancelled, and returned from isCancelled.
     */
    boolean cancelled;
    /**
     * Last path that did not start with "<"; navigateUp jumps back here from such special paths.
     */
    String lastValidPath;
    /**
     * Null until the first showProgress call creates it on the UI thread; after that the same
     * dialog is reused for every upload.
     */
    UploadDialog progressDialog;

    public final void uploadFiles(final ArrayList<String> paths) {
        // Shows the dialog before any status update, because showStatus dereferences
        // progressDialog.
        showProgress("");
        showStatus(0, context.getString(R.string.info_please_wait));
        // The target folder is computed on the calling thread, so a later change of currentPath
        // does not redirect an upload already started.
        final String targetPath = ServerListThread.toDirPath(currentPath);
        new Thread(new Runnable() {
            @Override
            public final void run() {
                // If the server reports it cannot take an upload now, code 3 shows the busy toast
                // without reloading the list; otherwise the uploader gets this hub as its callback
                // for progress, cancel checks and the final code.
                if (!HttpShareApi.checkUploadState(FileAct_Imi.rootUrl)) {
                    setProgress(3);
                } else {
                    FileUploader.uploadFilesWithIndexes(FileAct_Imi.rootUrl + ":61726/upload", paths, targetPath, FileViewInteractionHub.this);
                }
            }
        }).start();
    }

    public final void uploadUri(final Uri uri) {
        // The display name serves both as the dialog title and as the single key of the upload
        // map.
        final String fileName = UiUtils.getUriDisplayName(uri, context);
        showProgress(fileName);
        showStatus(0, context.getString(R.string.info_please_wait));
        final String targetPath = ServerListThread.toDirPath(currentPath);
        new Thread(new Runnable() {
            @Override
            public final void run() {
                if (!HttpShareApi.checkUploadState(FileAct_Imi.rootUrl)) {
                    setProgress(3);
                } else {
                    String url = FileAct_Imi.rootUrl + ":61726/upload";
                    Map<String, Uri> map = new HashMap<>();
                    map.put(fileName, uri);
                    FileUploader.uploadUris(url, map, targetPath, FileViewInteractionHub.this);
                }
            }
        }).start();
    }

    /**
     * imagePaths starts empty so openFile can search it before any images are added.
     */
    public FileViewInteractionHub(FileViewHost host) {
        super(host);
        imagePaths = new ArrayList<>();
    }

    // Builds one dropdown entry per path segment below the root, or hides the dropdown when it is shown
    @Override
    protected final void toggleDropdownNavigation() {
        if (dropdownView.getVisibility() != View.VISIBLE) {
            LinearLayout layout = (LinearLayout) dropdownView.findViewById(R.id.dropdown_navigation_list);
            layout.removeAllViews();
            // Scanning starts at the end of the root's display path, so folders above the root
            // never get entries; each slash found yields one entry for the text between the
            // previous slash and it, tagged with the real path up to that slash.
            int start = host.toDisplayPath(getRootPath()).length();
            String displayPath = host.toDisplayPath(currentPath);
            boolean isRoot = true;
            int padding = 0;
            // Example: root shown as "" and current path "/a/b": the slash at index 0 is skipped,
            // the slash at index 2 gives entry "a" with the root icon and tag toRealPath("/a"),
            // and with no slash after "b" the loop stops, so the current folder itself is never
            // listed.
            while (start != -1) {
                int slash = displayPath.indexOf("/", start);
                if (slash == -1) {
                    break;
                }
                if (slash == 0) {
                    start = slash + 1;
                    continue;
                }
                View view = LayoutInflater.from(context).inflate(R.layout.dropdown_item, null);
                view.findViewById(R.id.list_item).setPadding(padding, 0, 0, 0);
                // Each deeper entry is indented 20 pixels more than the one above.
                padding += 20;
                ((ImageView) view.findViewById(R.id.item_icon))
                        .setImageResource(isRoot ? R.drawable.dropdown_icon_root : R.drawable.dropdown_icon_folder);
                ((TextView) view.findViewById(R.id.path_name)).setText(displayPath.substring(start, slash));
                view.setOnClickListener(navigationClickListener);
                view.setTag(host.toRealPath(displayPath.substring(0, slash)));
                layout.addView(view);
                isRoot = false;
                start = slash + 1;
            }
            // With no entries the dropdown stays hidden.
            if (layout.getChildCount() > 0) {
                setDropdownVisible(true);
            }
            return;
        }
        setDropdownVisible(false);
    }

    @Override
    public final void setRootPath(String rootPath) {
        // In mode 1 the given root is kept as initialPath, but browsing starts at the server URL plus
        // "sd". Only this branch seeds lastValidPath.
        if (FileAct_Imi.getMode(context) == 1) {
            initialPath = rootPath;
            this.rootPath = new StringBuilder(String.valueOf(FileAct_Imi.currentUrl)).append("sd").toString();
            currentPath = this.rootPath;
            previousPath = currentPath;
            lastValidPath = currentPath;
            return;
        } 
        initialPath = rootPath;
        this.rootPath = rootPath;
        currentPath = rootPath;
        previousPath = currentPath;
    }

    @Override
    public final boolean isActionModeActive() {
        // The action mode is kept by the FileAct_Imi activity, so context must be that activity.
        return ((FileAct_Imi)context).getActionMode() != null;
    }

    @Override
    public final void setCurrentPath(String pathData) {
        // previousPath is updated before currentPath so it holds the path being left.
        previousPath = currentPath;
        currentPath = pathData;
        // Paths starting with "<" are special entries, not folders, and are never recorded as
        // lastValidPath.
        if (!pathData.startsWith("<")) {
            lastValidPath = pathData;
        }
    }

    @Override
    protected final void initListView() {
        fileListView = (ListView)host.findView(R.id.file_path_list);
        fileListView.setLongClickable(true);
        fileListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public final boolean onItemLongClick(AdapterView<?> adapterview, View view, int i, long l) {
                boolean flag = false;
                ImageView imageview = (ImageView)view.findViewById(R.id.file_checkbox);
                // The row's checkbox must carry its FileItem as tag.
                assert imageview != null && imageview.getTag() != null;
                FileItem fileitem = (FileItem)imageview.getTag();
                // A long click flips the item, records it in selectedItems, swaps the checkbox
                // icon and starts the action mode with the count in its title; a long click while
                // action mode is already running finishes it.
                fileitem.selected = !fileitem.selected;
                ActionMode actionmode = ((FileAct_Imi)context).getActionMode();
                if (actionmode == null) {
                    if (updateSelection(fileitem)) {
                        int checkIcon;
                        if (fileitem.selected) {
                            checkIcon = R.drawable.btn_check_on_holo_light;
                        } else {
                            checkIcon = R.drawable.btn_check_off_holo_light;
                        }
                        imageview.setImageResource(checkIcon);
                    } else {
                        // updateSelection always returns true here, so this branch restores the
                        // selected flag if a subclass rejects the item.
                        if (!fileitem.selected) {
                            flag = true;
                        }
                        fileitem.selected = flag;
                    }
                    ActionMode actionmode1 = view.startActionMode(new FileListItem.ActionModeCallback(context, FileViewInteractionHub.this));
                    ((FileAct_Imi)context).setActionMode(actionmode1);
                    EntryConverter.updateActionModeTitle(actionmode1, context, getSelectedItems().size());
                } else {
                    actionmode.finish();
                }
                // Returning true consumes the long click so no normal click follows.
                return true;
            }
        });
        fileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> adapterview, View view, int i, long l) {
                onItemClick2(adapterview, view, i, l);
            }
        });
    }

    @Override
    public final boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    public final void refreshPane() {
        updateNavigationBar();
    }

    @Override
    public final void refreshFileList() {
        // Clears any selection before asking the host to reload currentPath with the current
        // refreshOptions.
        clearSelection();
        host.loadPath(currentPath, refreshOptions);
    }

    @Override
    public final boolean navigateUp() {
        boolean flag;
        // The breadcrumb dropdown is closed in every case.
        setDropdownVisible(false);
        // From a special "<" path, back goes straight to lastValidPath instead of a parent; at the
        // root nothing changes and false is returned, otherwise the parent is loaded and true is
        // returned.
        if (currentPath.startsWith("<")) {
            currentPath = lastValidPath;
            refreshFileList();
            flag = true;
        } else if (!currentPath.equals(rootPath)) {
            setCurrentPath(PathUtils.getParentPath(currentPath));
            refreshFileList();
            flag = true;
        } else {
            flag = false;
        }
        return flag;
    }

    @Override
    protected final void updateNavigationBar() {
        // The up-level button is INVISIBLE, keeping its layout space, at the root and on special
        // paths; the arrow is GONE only at the root.
        host.findView(R.id.path_pane_up_level).setVisibility(!currentPath.startsWith("<") && !currentPath.equals(rootPath) ? View.VISIBLE : View.INVISIBLE);
        host.findView(R.id.path_pane_arrow).setVisibility(!currentPath.equals(rootPath) ? View.VISIBLE : View.GONE);
        pathText.setText(host.toDisplayPath(currentPath));
    }

    @Override
    public final void setTitle(final String title) {
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                // Posted to the UI thread so it can be called from the upload thread;
                // progressDialog must already exist.
                progressDialog.titleView.setText(title);
            }
        });
    }

    @Override
    protected final void openFile(FileItem fileitem) {
        try {
            // Images open in the in-app viewer with the whole imagePaths list and the tapped
            // file's index; other files go to a system chooser for ACTION_VIEW.
            if (ServerListThread.isImageFile(fileitem.name)) {
                Intent intent = new Intent(context, ImageSwitcher.class);
                int m = 0;

                while(true) {
                    if (m >= imagePaths.size()) {
                        m = -1;
                        break;
                    }
                    if (imagePaths.get(m).equals(fileitem.path)) {
                        break;
                    }
                    m++;
                }

                intent.putStringArrayListExtra("LOCALFILE", imagePaths);
                intent.putExtra("index", m);
                // Request code 2 identifies the viewer's result.
                Theme.getInstance().startThemedForResult(context, intent, 2);
            } else {
                Intent intent1 = new Intent();
                // Lets the view intent start from a non-activity context.
                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent1.setAction(Intent.ACTION_VIEW);
                intent1.setDataAndType(Uri.fromFile(new File(fileitem.path)), getMimeType(fileitem.name));
                Theme.getInstance();
                Theme.startActivity(context, Intent.createChooser(intent1, ""));
            }
        } catch (ActivityNotFoundException e) {
            Log.e("FileViewInteractionHub", (new StringBuilder("fail to view file: ")).append(e.toString())
                    .toString());
        }
    }

    @Override
    public final boolean updateSelection(FileItem fileitem) {
        // Keeps selectedItems in step with each item's selected flag; callers flip the flag before
        // calling.
        if (fileitem.selected) {
            selectedItems.add(fileitem);
        } else {
            selectedItems.remove(fileitem);
        }
        return true;
    }

    @Override
    public final void onItemClick2(AdapterView<?> adapterview, View view, int i, long l) {
        FileItem fileitem = host.getItem(i);
        setDropdownVisible(false);
        if (fileitem == null) {
            Log.e("FileViewInteractionHub", (new StringBuilder("file does not exist on position:")).append(i)
                    .toString());
        } else if (isActionModeActive()) {
            ImageView imageview = (ImageView)view.findViewById(R.id.file_checkbox);
            assert imageview != null && imageview.getTag() != null;
            FileItem fileitem1 = (FileItem)imageview.getTag();
            fileitem1.selected = !fileitem1.selected;
            ActionMode actionmode = ((FileAct_Imi)context).getActionMode();
            if (updateSelection(fileitem1)) {
                int checkIcon;
                if (fileitem1.selected) {
                    checkIcon = R.drawable.btn_check_on_holo_light;
                } else {
                    checkIcon = R.drawable.btn_check_off_holo_light;
                }
                imageview.setImageResource(checkIcon);
            } else {
                fileitem1.selected = !fileitem1.selected;
            }
            MenuItem menuitem = actionmode.getMenu().findItem(R.id.action_rename);
            if (menuitem != null) {
                boolean flag;
                if (selectedItems.size() == 1) {
                    flag = true;
                } else {
                    flag = false;
                }
                menuitem.setVisible(flag);
            }
            EntryConverter.updateActionModeTitle(actionmode, context, getSelectedItems().size());
        } else if (!fileitem.directory) {
            openFile(fileitem);
        } else {
            setCurrentPath((new StringBuilder(String.valueOf(currentPath))).append("/").append(fileitem.name)
                    .toString());
            refreshFileList();
        }
    }

    @Override
    protected final void showFormatDialog() {
        WarningDialog dialog;
        String info = context.getResources().getString(R.string.info_sd_format_tip);
        int capacity = 0;
        int freeCapacity = 0;
        // An unparsable value stays 0; a zero total leaves the message as the plain format warning
        // without capacity lines.
        try {
            capacity = Integer.valueOf(FileAct_Imi.emptyString);
            freeCapacity = Integer.valueOf(FileAct_Imi.blankString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String sd_capa = "";
        String free_capa = "";        // 未使用容量
        // The total is rounded up to the next size class: 3000 gives "4GB", 1023 gives "1GB", and
        // 32768 or more gives "Unknown".
        if (capacity != 0) {
            if (capacity < 1024) {
                sd_capa = "1GB";
            } else if (capacity < 2048) {
                sd_capa = "2GB";
            } else if (capacity < 4096) {
                sd_capa = "4GB";
            } else if (capacity < 8192) {
                sd_capa = "8GB";
            } else if (capacity < 16384) {
                sd_capa = "16GB";
            } else if (capacity < 32768) {
                sd_capa = "32GB";
            } else {
                sd_capa = "Unknown";
            }

            // Free space below 1024 is shown as the raw string plus " MB"; otherwise it is split
            // into GB and leftover MB, e.g. 2500 gives "2 GB 452 MB" and 2048 gives "2 GB".
            if (freeCapacity < 1024) {
                free_capa += FileAct_Imi.blankString;
                free_capa += " MB";
            } else {
                free_capa += (freeCapacity / 1024 + "");
                free_capa += " GB";
                if (freeCapacity % 1024 != 0) {
                    free_capa += " ";
                    free_capa += (freeCapacity % 1024);
                    free_capa += " MB";
                }
            }

            sd_capa = context.getString(R.string.title_sdcard_capacity)  + ":" + sd_capa + "\n";
            free_capa = context.getString(R.string.title_free_capacity) + ":" + free_capa + "\n";
            // Capacity lines are placed above the format warning.
            info = sd_capa + free_capa + info;
        }

        dialog = new WarningDialog(context);
        dialog.setMessage(info).
        setPositiveText(context.getString(R.string.title_continue)).
        setPositiveListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Continuing shows a waiting spinner, runs FormatSdTask on a new thread and closes
                // this dialog; the task reports the outcome.
                WaitingDialog.showWaiting(context).show();
                (new Thread(new FormatSdTask(FileViewInteractionHub.this))).start();
                dialog.dismiss();
            }
        }).show();
    }

    @Override
    protected final void pickFileToUpload() {
        // Uploads need a real folder as target, so special "<" paths are refused with a toast.
        if (currentPath.startsWith("<")) {
            Toast.makeText(context, R.string.toast_sd_path_operation_invalid, Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            Theme.getInstance();
            // Request code 0 marks a result from the system content picker.
            Theme.startActivityForResult2(context, Intent.createChooser(intent, "File Chooser"), 0);
        }
    }

    @Override
    protected final void pickLocalFiles() {
        if (currentPath.startsWith("<")) {
            Toast.makeText(context, R.string.toast_sd_path_operation_invalid, Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(context, FileAct_Imi.class);
            // Opens another FileAct_Imi in mode 2 with request code 1 to choose local files.
            intent.putExtra(FileAct_Imi.MODE_KEY, (byte)2);
            Theme.getInstance();
            Theme.startActivityForResult2(context, intent, 1);
        }
    }

    @Override
    public final void finishSelection() {
        // Closes the dropdown and ends the action mode if one is running.
        if (dropdownView.getVisibility() == View.VISIBLE) {
            dropdownView.setVisibility(View.GONE);
        }
        ActionMode actionmode = ((FileAct_Imi)context).getActionMode();
        if (actionmode != null) {
            actionmode.finish();
        }
    }

    @Override
    public final void toggleSelectAll() {
        if (!isAllSelected()) {
            selectAll();
        } else {
            clearSelection();
        }
    }

    @Override
    public final void deleteSelected() {
        super.deleteSelected();
    }

    @Override
    public final void selectAll() {
        // Rebuilds selectedItems from scratch so no item is added twice.
        selectedItems.clear();
        Iterator iterator = host.getAllItems().iterator();
        do {
            if (!iterator.hasNext()) {
                break;
            }
            FileItem fileitem = (FileItem)iterator.next();
            fileitem.selected = true;
            selectedItems.add(fileitem);
        } while (true);
        FileAct_Imi fileactivity = (FileAct_Imi) context;
        ActionMode actionmode = fileactivity.getActionMode();
        // Starts the action mode if select-all was chosen outside it, then refreshes the title and
        // rename visibility as a click would.
        if (actionmode == null) {
            actionmode = fileactivity.startActionMode(new FileListItem.ActionModeCallback(context, this));
            fileactivity.setActionMode(actionmode);
        }
        EntryConverter.updateActionModeTitle(actionmode, context, getSelectedItems().size());
        MenuItem menuitem = actionmode.getMenu().findItem(R.id.action_rename);
        if (menuitem != null) {
            boolean flag = false;
            if (selectedItems.size() == 1) {
                flag = true;
            }
            menuitem.setVisible(flag);
        }
        // Tells the host the data changed so every row redraws with its checkbox on.
        host.notifyDataChanged();
    }

    @Override
    public final void copySelected() {
        super.copySelected();
    }

    @Override
    public final void renameSelected() {
        // Renames only the first selected item; finishSelection ends the action mode before the
        // dialog opens.
        if (getSelectedItems().size() != 0) {
            final FileItem item = (FileItem) getSelectedItems().get(0);
            finishSelection();
            InputDialog dialog = new InputDialog(context);
            dialog.setTitleRes(R.string.title_rename).
            setMessageRes(R.string.info_file_rename_tips).
            setInputText(item.name).
            withOkayText().
            withCancelText().
            setOkayListener(new View.OnClickListener() {
                public final void onClick(View view) {
                    dialog.clearError();
                    boolean isPass = false;
                    String input = dialog.getInput();
                    // The name must be non-empty and at most 32 bytes in UTF-8, e.g. ten
                    // three-byte characters (30 bytes) pass and eleven (33 bytes) fail; a failed
                    // encoding counts as invalid.
                    if (TextUtils.isEmpty(input)) {
                        dialog.setErrorText(R.string.error_empty_string);
                    } else {
                        int length = -1;
                        try {
                            length = input.getBytes("UTF-8").length;
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        if (length != -1 && length <= 32) {
                            isPass = true;
                        } else if (length == -1 ) {
                            dialog.setErrorText(R.string.error_invalid_filename);
                            isPass = false;
                        } else {
                            dialog.setErrorText(R.string.error_filename_too_long);
                            isPass = false;
                        }
                        // This check runs after the length check, so its message replaces a length
                        // error.
                        int x = input.lastIndexOf('.');
                        // forbid names with nothing before the last dot, such as .xxx
                        if(x != -1 && input.substring(0, x).isEmpty()) {
                            dialog.setErrorText(R.string.error_invalid_filename);
                            isPass = false;
                        }
                    }
                    // On failure the dialog stays open showing the error; on success the rename
                    // runs on a new thread behind a waiting spinner.
                    if (!isPass) {
                        return;
                    } else {
                        WaitingDialog.showWaiting(context).show();
                        (new Thread(new RenameSdTask(FileViewInteractionHub.this, item, input))).start();
                        dialog.dismiss();
                    }
                }
            }).show();
        }
    }

    public final void onListEmpty() {
    }

    @Override
    public final Context getContext() {
        return context;
    }

    private void showProgress(final String title) {
        // Reset before the dialog is shown so a cancel from an earlier upload does not abort this
        // one.
        cancelled = false;
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                if (progressDialog == null) {
                    progressDialog = new UploadDialog(context);
                    // Touching outside does not close the dialog; only a cancel, such as the back
                    // key, sets cancelled through CancelListener.
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setOnCancelListener(new CancelListener(FileViewInteractionHub.this));
                }
                progressDialog.showTitle(title);
                progressDialog.show();
            }
        });
    }

    @Override
    public final void showStatus(final int progress, final String msg) {
        ((Activity) context).runOnUiThread(new Runnable() {
            public final void run() {
                progressDialog.updateProgress(progress, msg);
            }
        });
    }

    @Override
    public final void setProgress(final int errorno) {
        ((Activity) context).runOnUiThread(new Runnable() {
            public final void run() {
                progressDialog.dismiss();
                progressDialog.updateProgress(0, "");
                if (errorno == 0) {
                    refreshFileList();
                    Toast.makeText(context, R.string.toast_operate_success, Toast.LENGTH_SHORT).show();
                } else if (errorno == -1) {
                    refreshFileList();
                    Toast.makeText(context, R.string.toast_operate_failed, Toast.LENGTH_SHORT).show();
                } else if (errorno == 1) {
                    refreshFileList();
                    Toast.makeText(context, R.string.toast_operation_cancelled, Toast.LENGTH_SHORT).show();
                } else if (errorno == 2){
                    refreshFileList();
                    Toast.makeText(context, R.string.takephoto_waitforconfirmationfailed, Toast.LENGTH_SHORT).show();
                } else if (errorno == 3){
                    Toast.makeText(context, R.string.toast_upload_busy, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public final boolean isCancelled() {
        return cancelled;
    }
}
