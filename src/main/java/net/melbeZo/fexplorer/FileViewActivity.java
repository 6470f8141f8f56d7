package net.melbeZo.fexplorer;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.sydalia.cn.nubia.m3z.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Base of the file list fragments: holds the listing, the list view and its FileListModel, and
 * passes the options menu and the back key to the model. The subclasses build the view and load
 * the listings; this class on its own (the explorer's SD card tab) lists the phone's storage: a
 * tapped folder opens, a tapped file opens in its app, Up and back go up a folder.
 */
public class FileViewActivity extends Fragment implements FileViewHost, FileExplorerTabActivity.TabBackHandler {

    protected Activity activity;
    protected View rootView;
    protected FileListModel listModel;
    protected ArrayList<FileItem> fileList = new ArrayList<FileItem>();
    protected ListView fileListView;
    protected FileListAdapter adapter;
    protected FileIconHelper iconHelper;
    protected FileHelper fileHelper;
    protected FileFilterSettings filterSettings;
    /** Set when the screen was opened to show one path, so back leaves instead of going up. */
    protected boolean navigationBlocked;
    /** First visible row of each path shown before, for returning to the same place. */
    private HashMap<String, Integer> scrollPositions = new HashMap<String, Integer>();
    private String shownPath;

    public FileViewActivity() {
    }

    @Override
    public View findView(int id) {
        return rootView.findViewById(id);
    }

    @Override
    public String toDisplayPath(String path) {
        return path;
    }

    @Override
    public String toRealPath(String path) {
        return path;
    }

    @Override
    public FileItem getItem(int position) {
        // A position outside the listing gives null instead of throwing.
        if (position < 0 || position >= fileList.size()) {
            return null;
        }
        return fileList.get(position);
    }

    @Override
    public List<FileItem> getAllItems() {
        return fileList;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        rootView = inflater.inflate(R.layout.file_explorer_list, container, false);
        fileListView = (ListView) rootView.findViewById(R.id.file_path_list);
        // Built after rootView is inflated, because the model's constructor looks up its views
        // through findView.
        listModel = new FileListModel(this) {
            @Override
            public void setRootPath(String path) {
                // All three start equal, so a failed first load stays at the root and canGoUp is
                // false there.
                rootPath = currentPath = previousPath = path;
            }

            @Override
            public boolean isActionModeActive() {
                return false;
            }

            @Override
            protected void initListView() {
                ((ListView) host.findView(R.id.file_path_list)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        onItemClick2(parent, view, position, id);
                    }
                });
            }

            @Override
            protected void toggleDropdownNavigation() {
            }

            @Override
            public void onItemClick2(AdapterView<?> parent, View view, int position, long id) {
                FileItem item = host.getItem(position);
                if (!item.directory) {
                    openFile(item);
                    return;
                }
                setCurrentPath(joinPath(currentPath, item.name));
                refreshFileList();
            }
        };
        // rows without check boxes: this list has no selection
        listModel.setMode(FileListModel.ViewMode.Pick);
        // The adapter is set before the first refresh, because loadPath notifies it.
        adapter = new FileListAdapter(activity, 0, fileList, listModel, new FileIconHelper());
        fileListView.setAdapter(adapter);
        // Comes before refreshFileList, which loads currentPath and reads it for canGoUp.
        listModel.setRootPath(EntryConverter.getRootDirectory());
        listModel.refreshFileList();
        return rootView;
    }

    /** Lists a folder of the phone's storage; the subclasses load their own listings. */
    @Override
    public boolean loadPath(String path, FileSorter sorter) {
        // listFiles is null for a non-folder or an unreadable one. The model then goes back to the
        // previous path, and fileList keeps the old entries.
        File[] files = new File(path).listFiles();
        if (files == null) {
            listModel.onLoadFailed();
            return false;
        }
        fileList.clear();
        for (File file : files) {
            FileItem item = EntryConverter.toFileItem(file);
            // Entries the converter returns null for stay out of the list.
            if (item != null) {
                fileList.add(item);
            }
        }
        sortCurrentList(sorter);
        showEmptyView(fileList.isEmpty());
        return true;
    }

    @Override
    public void notifyDataChanged() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public Context getContext() {
        // Null while the fragment is not attached.
        return getActivity();
    }

    public FileListModel getController() {
        return listModel;
    }

    /** Redraws the rows, e.g. to show or hide the check boxes. */
    public void refresh() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Call before the list takes the listing of path: keeps the first visible row of the path
     * shown until now and returns the one kept for path (0 for a new path).
     */
    public int getScrollPosition(String path) {
        if (shownPath != null) {
            // Saves the row of the outgoing path before shownPath moves on.
            scrollPositions.put(shownPath, fileListView.getFirstVisiblePosition());
        }
        shownPath = path;
        Integer position = scrollPositions.get(path);
        return position == null ? 0 : position;
    }

    /** The layouts have no empty view, so an empty listing hides the list. */
    public void showEmptyView(boolean show) {
        // INVISIBLE keeps the list's space in the layout.
        fileListView.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
    }

    public void sortCurrentList(FileSorter sorter) {
        Collections.sort(fileList, sorter.getComparator());
        adapter.notifyDataSetChanged();
    }

    public boolean canNavigateUp() {
        // listModel is null until onCreateView has run.
        return listModel != null && !navigationBlocked && listModel.canGoUp();
    }

    /** False when the back key is not used to go up a folder. */
    @Override
    public boolean handleBackPress() {
        // navigateUp is false at the root, so the back key then goes to the activity.
        return canNavigateUp() && listModel.navigateUp();
    }

    /**
     * The subclasses end their onDestroyView with this: it runs the Fragment's own onDestroyView,
     * which the support library requires.
     */
    public void cleanUp() {
        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        listModel.onCreateOptionsMenu(menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        listModel.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return listModel.onOptionsItemSelected(item);
    }
}
