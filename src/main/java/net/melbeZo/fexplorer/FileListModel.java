package net.melbeZo.fexplorer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.file.imi.FileAct_Imi;
import com.sydalia.ui.theme.Theme;
import com.widget.dialog.InputDialog;
import com.widget.dialog.WaitingDialog;
import com.widget.dialog.WarningDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Base of the file-list controllers. It keeps the current path, the selection and the path bar of
 * a FileViewHost, handles the options menu of the file screens, and does the local-file work
 * (new folder, delete, copy, move) that the controllers of local lists use as it is.
 */
public abstract class FileListModel {

    /**
     * Pick is the mode without check boxes on the rows.
     */
    public enum ViewMode {
        View, Pick
    }

    public Context context;
    protected FileViewHost host;
    public String currentPath;
    protected String rootPath;
    protected String previousPath;
    /** The path handed to setRootPath. */
    protected String initialPath;
    protected ListView fileListView;
    /** The dropdown list of the folders above the current path. */
    protected View dropdownView;
    protected TextView pathText;
    protected FileSorter refreshOptions = new FileSorter();
    protected ArrayList<FileItem> selectedItems = new ArrayList<FileItem>();
    /** Set by the host once its list has an adapter. */
    public boolean loaded;
    private ViewMode viewMode = ViewMode.View;
    /** Items of a copy or move waiting for startPaste. */
    private ArrayList<FileItem> pendingItems = new ArrayList<FileItem>();
    private boolean pendingMove;

    /** Dropdown entries carry the real path of their folder as tag. */
    protected View.OnClickListener navigationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Ends the selection before the path changes, so no items of the old folder stay
            // selected.
            finishSelection();
            setCurrentPath((String) v.getTag());
            refreshFileList();
        }
    };

    /**
     * The host must already have its views, since the constructor looks them up through findView.
     */
    public FileListModel(FileViewHost host) {
        this.host = host;
        this.context = host.getContext();
        dropdownView = host.findView(R.id.dropdown_navigation_list);
        pathText = (TextView) host.findView(R.id.current_path_view);
        host.findView(R.id.current_path_pane).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleDropdownNavigation();
            }
        });
        host.findView(R.id.path_pane_up_level).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateUp();
            }
        });
        // Called from this constructor, so a subclass's override runs before that subclass's own
        // field initializers. It may only use what has been set above.
        initListView();
    }

    public abstract void setRootPath(String path);

    /** Whether the rows show their check boxes. */
    public abstract boolean isActionModeActive();

    protected abstract void initListView();

    protected abstract void toggleDropdownNavigation();

    public abstract void onItemClick2(AdapterView<?> parent, View view, int position, long id);

    public void setMode(ViewMode mode) {
        viewMode = mode;
    }

    public ViewMode getViewMode() {
        return viewMode;
    }

    public String getRootPath() {
        return rootPath;
    }

    public String getCurrentPath() {
        return currentPath;
    }

    public void setCurrentPath(String path) {
        // Remembered so onLoadFailed can go back one step.
        previousPath = currentPath;
        currentPath = path;
    }

    /** Opens the list at path (a folder or a category label) instead of the root. */
    public void setStartPath(String path) {
        setCurrentPath(path);
    }

    public void saveCurrentPath() {
        previousPath = currentPath;
    }

    public boolean canGoUp() {
        // Needs setRootPath first. Paths compare as strings, so "/a" and "/a/" count as different.
        return !currentPath.equals(rootPath);
    }

    /** Goes back to the path shown before the failed load. */
    public void onLoadFailed() {
        currentPath = previousPath;
        updateNavigation();
    }

    public void refreshFileList() {
        // The listing is about to be replaced, so the old items leave the selection first.
        clearSelection();
        host.loadPath(currentPath, refreshOptions);
        // Comes after loadPath because a failed load has already put currentPath back, and the bar
        // then shows the path that is really listed.
        updateNavigation();
    }

    public boolean navigateUp() {
        setDropdownVisible(false);
        if (!canGoUp()) {
            return false;
        }
        // canGoUp keeps this from going above rootPath.
        setCurrentPath(new File(currentPath).getParent());
        refreshFileList();
        return true;
    }

    public void updateNavigation() {
        updateNavigationBar();
    }

    protected void updateNavigationBar() {
        host.findView(R.id.path_pane_up_level).setVisibility(canGoUp() ? View.VISIBLE : View.INVISIBLE);
        pathText.setText(host.toDisplayPath(currentPath));
    }

    public void setDropdownVisible(boolean visible) {
        dropdownView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** Hides the dropdown and ends the selection action mode. */
    public void finishSelection() {
        setDropdownVisible(false);
        // The context must be a FileAct_Imi, or this cast throws.
        ActionMode mode = ((FileAct_Imi) context).getActionMode();
        if (mode != null) {
            mode.finish();
        }
    }

    public FileItem getFileAt(int position) {
        return host.getItem(position);
    }

    public ArrayList<FileItem> getSelectedItems() {
        return selectedItems;
    }

    public boolean isAllSelected() {
        // Compares counts only. An empty listing with nothing selected counts as all selected, so
        // toggleSelectAll clears it.
        return selectedItems.size() == host.getAllItems().size();
    }

    /** Takes item into the selection or out of it, after its selected flag. */
    public boolean updateSelection(FileItem item) {
        // The caller sets item.selected before calling.
        if (item.selected) {
            selectedItems.add(item);
        } else {
            selectedItems.remove(item);
        }
        return true;
    }

    public void selectAll() {
        selectedItems.clear();
        for (FileItem item : host.getAllItems()) {
            item.selected = true;
            selectedItems.add(item);
        }
        host.notifyDataChanged();
    }

    public void clearSelection() {
        // The flags are reset before the list is emptied, so the rows redraw unchecked.
        for (FileItem item : selectedItems) {
            item.selected = false;
        }
        selectedItems.clear();
        host.notifyDataChanged();
    }

    public void toggleSelectAll() {
        if (isAllSelected()) {
            clearSelection();
        } else {
            selectAll();
        }
    }

    /** Shows the selection count in the action mode's title. */
    public void prepareActionMode() {
        ActionMode mode = ((FileAct_Imi) context).getActionMode();
        if (mode != null) {
            EntryConverter.updateActionModeTitle(mode, context, selectedItems.size());
        }
    }

    /** Whether a copy or move is waiting; its items then show as selected. */
    public boolean hasSelectionCache() {
        return !pendingItems.isEmpty();
    }

    public boolean isPathSelected(String path) {
        for (FileItem item : pendingItems) {
            if (item.path.equals(path)) {
                return true;
            }
        }
        return false;
    }

    public void copySelected() {
        // A copy, so changing the selection later does not change what gets pasted.
        pendingItems = new ArrayList<FileItem>(selectedItems);
        pendingMove = false;
    }

    public void moveSelected() {
        pendingItems = new ArrayList<FileItem>(selectedItems);
        pendingMove = true;
    }

    /**
     * Copies or moves the waiting items into the current folder. An item whose name is already
     * taken there (as in its own folder) is left where it is and counts as a failure.
     */
    public void startPaste() {
        // Captured on the UI thread, so moving to another folder or starting a new copy during the
        // paste does not change this one.
        final ArrayList<FileItem> items = pendingItems;
        final boolean move = pendingMove;
        final String target = currentPath;
        WaitingDialog.showWaiting(context).show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = true;
                for (FileItem item : items) {
                    File src = new File(item.path);
                    File dst = new File(target, item.name);
                    // Pasting into the items' own folder always lands here.
                    if (dst.exists()) {
                        ok = false;
                    } else if (move) {
                        // File.renameTo returns false on failure, for example across file systems;
                        // the item then stays where it was. With &= the loop goes on, and a single
                        // failure makes the whole result false.
                        ok &= src.renameTo(dst);
                    } else {
                        ok &= copy(src, dst);
                    }
                }
                final boolean result = ok;
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The worker is done with its list here; an empty new list makes
                        // hasSelectionCache false.
                        pendingItems = new ArrayList<FileItem>();
                        WaitingDialog.dismissWaiting();
                        Toast.makeText(context, result ? R.string.toast_operate_success : R.string.toast_operate_failed,
                                Toast.LENGTH_SHORT).show();
                        refreshFileList();
                    }
                });
            }
        }).start();
    }

    private static boolean copy(File src, File dst) {
        if (src.isDirectory()) {
            // If the folder already exists, mkdir fails and the copy counts as failed, but the
            // children are still copied. An unreadable folder lists as null and is created empty.
            boolean ok = dst.mkdir();
            File[] children = src.listFiles();
            if (children != null) {
                for (File child : children) {
                    ok &= copy(child, new File(dst, child.getName()));
                }
            }
            return ok;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dst);
            // 64 KiB, that is 65536 bytes, per read.
            byte[] buf = new byte[64 * 1024];
            int length;
            while ((length = in.read(buf)) != -1) {
                out.write(buf, 0, length);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /** Deletes the selected local files and folders after the user confirms. */
    public void deleteSelected() {
        // A copy, so the selection can change while the dialog is open.
        final ArrayList<FileItem> items = new ArrayList<FileItem>(selectedItems);
        final WarningDialog dialog = new WarningDialog(context);
        dialog.setMessage(context.getString(R.string.info_sd_delete))
                .setPositiveText(context.getString(R.string.title_continue))
                .setPositiveListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        boolean ok = true;
                        for (FileItem item : items) {
                            ok &= delete(new File(item.path));
                        }
                        Toast.makeText(context, ok ? R.string.toast_operate_success : R.string.toast_operate_failed,
                                Toast.LENGTH_SHORT).show();
                        refreshFileList();
                    }
                }).show();
    }

    private static boolean delete(File file) {
        // The children go first, because File.delete only removes empty folders. Their results are
        // ignored; if any child remains, the parent's delete fails and reports the failure.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }

    /** Local files cannot be downloaded; the router screens override this. */
    public void downloadSelectedItems() {
        Toast.makeText(context, R.string.toast_sd_path_operation_invalid, Toast.LENGTH_SHORT).show();
    }

    /** The screens with an action mode override this. */
    public void renameSelected() {
    }

    /** The screens that take uploads override this. */
    public void uploadFiles(ArrayList<String> paths) {
    }

    /** The screens that take uploads override this. */
    public void uploadUri(Uri uri) {
    }

    /** The screens that offer the SD format item override this. */
    protected void showFormatDialog() {
    }

    /** Only the camera cache screen has the upload-all item. */
    protected void uploadAllCached() {
    }

    protected void openFile(FileItem item) {
        FileOpener.open(context, item.path);
    }

    /** Creates a local folder in the current folder. */
    public void showCreateFolderDialog() {
        final InputDialog dialog = new InputDialog(context);
        dialog.setTitleRes(R.string.title_create_folder).setMessageRes(R.string.title_enter_folder_name)
                .withNewFolderName().withOkayText().withCancelText().enableTextWatch()
                .setOkayListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.clearError();
                        String name = dialog.getInput();
                        // An empty name keeps the dialog open and shows the error.
                        if (TextUtils.isEmpty(name)) {
                            dialog.setErrorText(R.string.error_empty_string);
                            return;
                        }
                        File folder = new File(currentPath, name);
                        // A taken name also keeps the dialog open so the user can type another.
                        if (folder.exists()) {
                            Toast.makeText(context, R.string.toast_sd_dir_already_exist, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        dialog.dismiss();
                        Toast.makeText(context, folder.mkdir() ? R.string.toast_operate_success : R.string.toast_operate_failed,
                                Toast.LENGTH_SHORT).show();
                        refreshFileList();
                    }
                }).show();
    }

    protected void pickFileToUpload() {
        // A path starting with "<" takes no upload.
        if (currentPath.startsWith("<")) {
            Toast.makeText(context, R.string.toast_sd_path_operation_invalid, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        // Request 0 carries the picked content back to the activity.
        Theme.getInstance().startThemedForResult(context, Intent.createChooser(intent, "File Chooser"), 0);
    }

    /** Opens the multi-choose screen; its paths come back to FileAct_Imi as request 1. */
    protected void pickLocalFiles() {
        if (currentPath.startsWith("<")) {
            Toast.makeText(context, R.string.toast_sd_path_operation_invalid, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(context, FileAct_Imi.class);
        intent.putExtra(FileAct_Imi.MODE_KEY, (byte) 2);
        Theme.getInstance().startThemedForResult(context, intent, 1);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /** The menu of the SD card and local screens. */
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is rebuilt each time it is shown; clearing first avoids duplicate items.
        menu.clear();
        setDropdownVisible(false);
        // The ids are the cases of onOptionsItemSelected; the second number sets the item's place
        // in the menu.
        addMenuItem(menu, 16, 0, R.string.title_select_all, R.drawable.ic_menu_select_all);
        addMenuItem(menu, 100, 3, R.string.title_create_folder, R.drawable.ic_menu_new_folder)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        addMenuItem(menu, 15, 6, R.string.title_refresh, R.drawable.ic_menu_refresh);
        addMenuItem(menu, 1001, 8, R.string.title_upload_single, R.drawable.mini_upload)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        addMenuItem(menu, 1002, 9, R.string.title_upload_multi, 0);
        addMenuItem(menu, 1003, 10, R.string.title_format_sd, 0);
        addMenuItem(menu, 1004, 11, R.string.title_back_home, 0);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 15:
                refreshFileList();
                break;
            case 16:
                toggleSelectAll();
                break;
            case 100:
                showCreateFolderDialog();
                break;
            // This menu never adds 999; the case serves menus that do add it.
            case 999:
                uploadAllCached();
                break;
            case 1001:
                pickFileToUpload();
                break;
            case 1002:
                pickLocalFiles();
                break;
            case 1003:
                showFormatDialog();
                break;
            case 1004:
                setCurrentPath(rootPath);
                refreshFileList();
                break;
            default:
                // Unknown ids go back to the caller as not handled.
                return false;
        }
        return true;
    }

    /** An icon id of 0 adds the item without an icon. */
    protected MenuItem addMenuItem(Menu menu, int id, int order, int titleRes, int iconRes) {
        MenuItem item = menu.add(0, id, order, titleRes);
        if (iconRes != 0) {
            item.setIcon(iconRes);
        }
        return item;
    }

    /** The MIME type of the name's extension, or the any-type pattern when it is unknown. */
    public String getMimeType(String name) {
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                EntryConverter.getExtension(name).toLowerCase());
        return type == null ? "*/*" : type;
    }

    public String joinPath(String folder, String name) {
        // Both "/sdcard" and "/sdcard/" with "a" give "/sdcard/a".
        return folder.endsWith(File.separator) ? folder + name : folder + File.separator + name;
    }
}
