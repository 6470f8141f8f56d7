/*
 * Lets the user browse from a root chosen through intent extras and pick entries, returning their
 * paths to the caller when confirmed. onCreateView puts a FileViewInteractionHub2 model into pick
 * mode, sets the extension filter, root and start directory from the intent, wires the confirm and
 * cancel buttons, attaches the adapter and requests the first refresh. loadPath lists one
 * directory through the current name filter, drops entries that are already selected or that
 * EntryConverter refuses, then sorts what remains and restores the scroll position. The model
 * tracks both navigation and selection, and the confirm handler reads its selected items.
 */
package com.sydalia.ui.file.imi;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.DialogHelper;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.file.FileNameFilter;
import com.sydalia.ui.theme.Theme;

import java.util.ArrayList;

import zallaVel.MetroMainAct;

import net.melbeZo.fexplorer.EntryConverter;
import net.melbeZo.fexplorer.FileExplorerSettings;
import net.melbeZo.fexplorer.FileFilterSettings;
import net.melbeZo.fexplorer.FileIconHelper;
import net.melbeZo.fexplorer.FileItem;
import net.melbeZo.fexplorer.FileListModel;
import net.melbeZo.fexplorer.FileSorter;
import net.melbeZo.fexplorer.FileViewActivity;

/**
 * Pick-mode browser. Listings are read synchronously in loadPath, and confirming returns
 * the selected paths as the "FILE_PATH" string list.
 */
public class FileViewActivity_MultiChoose extends FileViewActivity {

    @Override
    public final String toRealPath(String text) {
        return text;
    }

    @Override
    public final String toDisplayPath(String text) {
        return text;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This fragment adds no options menu.
        setHasOptionsMenu(false);

        activity = getActivity();

        rootView = inflater.inflate(R.layout.file_explorer_list, container, false);
        if (Theme.themeType == Theme.ThemeType.HAIER_SMARTFREN_METRO) {
            MetroMainAct.gloSetSmartBgAlpha(rootView);
            final LinearLayout barNavigation = (LinearLayout)rootView.findViewById(R.id.navigation_bar);
            // Under the Metro theme the navigation bar background gets alpha 100 on the 0 to 255
            // scale.
            barNavigation.getBackground().setAlpha(100);
        }
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        rootView.setLayoutParams(params);

        Object sharedFilter = FileFilterSettings.instance;
        filterSettings = new FileFilterSettings(activity);
        // Selection and navigation state live in this model; both confirm handlers read
        // getSelectedItems from it.
        listModel = new FileViewInteractionHub2(this);
        final Intent intent = activity.getIntent();
        final String action = intent.getAction();

        listModel.setMode(FileListModel.ViewMode.Pick);

        // With "pick_folder" the filter receives an empty extension array; both branches show the
        // same bar and install identical button handlers, so only the filter setup differs.
        if (intent.getBooleanExtra("pick_folder", false)) {
            filterSettings.setExtensions(new String[] {});
            rootView.findViewById(R.id.pick_operation_bar).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.button_pick_confirm).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();

                    // An empty selection still returns RESULT_OK, with an empty list; paths keep
                    // the order getSelectedItems returns.
                    final ArrayList<FileItem> allFiles = listModel.getSelectedItems();
                    ArrayList<String> paths = new ArrayList<String>();
                    for (int i = 0; i < allFiles.size(); i++) {
                        FileItem entry = allFiles.get(i);
                        paths.add(entry.path);
                    }
                    bundle.putStringArrayList("FILE_PATH", paths);
                    intent.putExtras(bundle);
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();
                }
            });
            rootView.findViewById(R.id.button_pick_cancel).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Finishing without setResult leaves the activity result at its default,
                    // RESULT_CANCELED.
                    activity.finish();
                }
            });
        } else {
            // When "ext_filter" is absent, the filter keeps whatever extensions the
            // FileFilterSettings constructor set.
            String[] exts = intent.getStringArrayExtra("ext_filter");
            if (exts != null) filterSettings.setExtensions(exts);
            rootView.findViewById(R.id.pick_operation_bar).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.button_pick_confirm).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();

                    final ArrayList<FileItem> allFiles = listModel.getSelectedItems();
                    ArrayList<String> paths = new ArrayList<String>();
                    for (int i = 0; i < allFiles.size(); i++) {
                        FileItem entry = allFiles.get(i);
                        paths.add(entry.path);
                    }
                    bundle.putStringArrayList("FILE_PATH", paths);
                    intent.putExtras(bundle);
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();
                }
            });
            rootView.findViewById(R.id.button_pick_cancel).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    activity.finish();
                }
            });
        }

        fileListView = (ListView) rootView.findViewById(R.id.file_path_list);
        iconHelper = new FileIconHelper();
        adapter = new MultiChooseFileListAdapter(activity, fileList, listModel, iconHelper);


        // "key_base_sd" defaults to true, which roots browsing at EntryConverter's directory;
        // false roots it at "/".
        boolean useCameraRoot = intent.getBooleanExtra("key_base_sd", true);
        String rootDir = EntryConverter.getRootDirectory();

        String stringPath = intent.getStringExtra("root_directory");

        String rootPath = useCameraRoot ? rootDir : "/";

        if (!TextUtils.isEmpty(stringPath)) {
            // Example: camera root "/sdcard/DCIM" with "root_directory" "/sdcard" keeps
            // "/sdcard/DCIM", because it starts with the extra; with "/data" the root becomes
            // "/data"; when key_base_sd is false the extra always wins.
            rootPath = useCameraRoot && rootDir.startsWith(stringPath) ? rootDir : stringPath;
        }

        listModel.setRootPath(rootPath);
        UiUtils.defaultLabel = rootPath;

        Uri uri = intent.getData();
        // A data URI picks the start directory by the same rule: the camera root if it starts with
        // the URI's path, otherwise the URI's path itself.
        if (uri != null) {
            String externalRoot = useCameraRoot ? rootDir : "/";
            if (useCameraRoot && externalRoot.startsWith(uri.getPath())) {
                externalRoot = rootDir;
            } else {
                externalRoot = uri.getPath();
            }

            listModel.setCurrentPath(externalRoot);
        }

        // Navigation is blocked only when a data URI was given and the action is empty or is
        // neither ACTION_PICK nor ACTION_GET_CONTENT.
        navigationBlocked = uri != null
                && (TextUtils.isEmpty(action) ||
                (!action.equals(Intent.ACTION_PICK) && !action.equals(Intent.ACTION_GET_CONTENT)));

        // The adapter is attached before the first refresh, because loadPath fills its
        // list synchronously.
        fileListView.setAdapter(adapter);
        listModel.refreshFileList();

        Log.d("File ViewActivity onCreateView end", "FileView");
        return rootView;
    }

    @Override
    public final boolean loadPath(final String path, FileSorter sorter) {
        // Listing goes through com.sydalia.ui.file.FileItem, not through the fexplorer FileItem
        // type held in fileList.
        com.sydalia.ui.file.FileItem f = new com.sydalia.ui.file.FileItem(path);

        final int position = getScrollPosition(path);
        FileNameFilter filter = filterSettings.getFilter();
        com.sydalia.ui.file.FileItem[] files = f.listFiltered(filter);
        // A null listing counts as denied access: the path label is reset to the model's current
        // path, the model is told the load failed, fileList is left unchanged, and false is
        // returned.
        if (files == null) {
            DialogHelper.showMessageDialog(getActivity(), getActivity().getResources().getString(R.string.access_denied));
            ((TextView)  findView(R.id.current_path_view)).setText(listModel.getCurrentPath());
            listModel.onLoadFailed();
            return false;
        }

        // This aliases fileList, the adapter's backing list, which is cleared and refilled in
        // place.
        ArrayList<FileItem> directories = fileList;
        directories.clear();
        for (int i = 0; i < files.length; i++) {
            // When the model has a selection cache, entries whose paths are already selected are
            // left out of the listing.
            if (listModel.hasSelectionCache() && listModel.isPathSelected(files[i].getPath2()))
                continue;
            String nameStr = files[i].getAbsolutePath2();
            // An entry must pass both isAccepted and isShown, each checked on its absolute path.
            if (!EntryConverter.isAccepted(nameStr) || !EntryConverter.isShown(nameStr)) continue;

            filter = filterSettings.getFilter();
            FileExplorerSettings.getInstance().isShowHidden();

            // Entries the converter turns into null are dropped, so the empty view depends on the
            // entries kept, not on files.length.
            FileItem entry = EntryConverter.fromFileNode(files[i]);
            if (entry != null) directories.add(entry);
        }
        // The list is sorted in place before the empty view is decided and before the scroll is
        // restored.
        sortCurrentList(sorter);
        showEmptyView(directories.size() == 0);

        // Posting defers setSelection to the view's message queue, so it runs after the current
        // pass has finished changing the list.
        fileListView.post(new Runnable() {
            @Override
            public void run() {
                fileListView.setSelection(position);
            }
        });
        return true;
    }
}
