/*
 * Shows the cached camera files for a LAN or WAN source and loads each directory listing on a
 * background loader thread. loadPath disables the path panes, queues a FileTask on the loader
 * thread's ring buffer and wakes that thread; the task carries the handler created in onCreateView
 * and a callback that rebuilds fileList from the result. onCreateView starts the thread, builds
 * the FileUploadHub that serves both as the list model and as the source of the thread's selected
 * paths, and requests the first refresh. onDestroyView interrupts the thread before the base
 * cleanup.
 */
package com.sydalia.ui.file.imi;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.common.SegmentView;
import com.sydalia.ui.openGl.RingBuffer;
import com.sydalia.ui.theme.Theme;
import com.widget.dialog.MessageDialog;

import java.io.File;

import zallaVel.MetroMainAct;

import net.melbeZo.fexplorer.EntryConverter;
import net.melbeZo.fexplorer.FileFilterSettings;
import net.melbeZo.fexplorer.FileIconHelper;
import net.melbeZo.fexplorer.FileItem;
import net.melbeZo.fexplorer.FileListModel;
import net.melbeZo.fexplorer.FileSorter;
import net.melbeZo.fexplorer.FileViewActivity;

public class FileViewActivity_Local_Camera_Cache extends FileViewActivity {
    /**
     * Doubles as listModel, and its selectedPaths object is shared with the loader thread; its
     * loaded flag records whether the adapter has been attached to the list view yet.
     */
    FileUploadHub fileBrowser;
    FileListThread loaderThread;
    com.sydalia.ui.Anima.AnimationHelper animationHelper = new com.sydalia.ui.Anima.AnimationHelper();
    LinearLayout browseFrame;
    SegmentView segmentView;
    View currentPathPane;
    View pathPaneUpLevel;
    /**
     * Holds a CacheSource ordinal; it starts as the LAN value and is replaced by the "src" extra
     * in onCreateView.
     */
    int sourceType = CacheSource.src_lan_camera.ordinal();
    /**
     * Built with the no-argument constructor in onCreateView, so it is bound to the Looper of the
     * thread that created the view, and each FileTask receives it.
     */
    Handler handler;

    public enum CacheSource {
        src_lan_camera, // camera - lan
        src_wan_camera // camera - wan
    }

    @Override
    public final String toRealPath(String text) {
        return text;
    }

    @Override
    public final String toDisplayPath(String text) {
        if (text.startsWith("<")) return text;
        return text;
    }

    @Override
    public final boolean canNavigateUp() {
        // Going up needs all three: the first segment selected, navigation not blocked, and a
        // parent reported by the model; the segment view is hidden in onCreateView, but its
        // selection still decides this.
        return segmentView.isFirstSelected() && !navigationBlocked && listModel.canGoUp();
    }

    @Override
    public final boolean loadPath(final String path, FileSorter sorter) {
        // Both panes stay disabled while a load is pending; each branch of the callback re-enables
        // them, so a task that never calls back leaves them locked.
        currentPathPane.setEnabled(false);
        pathPaneUpLevel.setEnabled(false);

        final FileTask task = new FileTask(path, handler);
        // Paths with the "<Search>" prefix mark the task as type 2; every other path keeps the
        // task's default type.
        if (path.startsWith("<Search>")) {
            task.type = 2;
        }

        // call back
        task.callback = new Runnable() {
            @Override
            public void run() {
                // The scroll position is read when the callback runs, not when the task is queued.
                final int position = getScrollPosition(path);
                Object result = task.result;
                // A null result is treated as denied access: a dialog is shown, the model is told
                // the load failed, and fileList keeps its previous entries.
                if (result == null) {
                    MessageDialog dialog = new MessageDialog(activity);
                    dialog.setMessage(getActivity().getResources().getString(R.string.info_sd_access_denied))
                            .setOkListener((View.OnClickListener) null).show();
                    listModel.onLoadFailed();
                    currentPathPane.setEnabled(true);
                    pathPaneUpLevel.setEnabled(true);
                } else {
                    // Only a File[] result rebuilds the list. Any other non-null result leaves
                    // fileList unchanged but still unlocks the panes.
                    if (result instanceof File[]) {
                        File[] files = (File[]) result;

                        fileList.clear();
                        for (int i = 0; i < files.length; i++) {
                            FileItem entry = EntryConverter.toFileItem(files[i]);

                            // Files the converter rejects are dropped, so the empty view depends
                            // on the kept entries, not on files.length.
                            if (entry != null) fileList.add(entry);
                        }

                        showEmptyView(fileList.size() == 0);
                        fileBrowser.updateNavigation();

                        // The first successful load attaches the adapter and sets loaded; later
                        // loads only notify it, so the adapter is attached exactly once.
                        if (fileBrowser.loaded) {
                            adapter.notifyDataSetChanged();
                        } else {
                            fileListView.setAdapter(adapter);
                            fileBrowser.loaded = true;
                        }
                        fileListView.setSelection(position);
                    }
                    currentPathPane.setEnabled(true);
                    pathPaneUpLevel.setEnabled(true);
                    // The options menu is rebuilt only when isOffCacheRoot reports true, after the
                    // panes are unlocked.
                    if (fileBrowser.isOffCacheRoot()) getActivity().invalidateOptionsMenu();
                }
            }
        };

        // hand the task to the loader thread and wake it up
        RingBuffer<FileTask> queue = loaderThread.taskQueue;
        // notify must be called while holding the queue's monitor, otherwise Java throws
        // IllegalMonitorStateException; holding it across addLast also keeps the append and the
        // wake-up together for a thread waiting on the queue.
        synchronized (queue) {
            queue.addLast(task);
            queue.notify();
        }
        // The return value only means the task was queued; the listing arrives later through the
        // callback.
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("ADDC", "FileView");

        // The thread is started before fileBrowser exists, and its paths are supplied only after
        // the model is built further down.
        loaderThread = new FileListThread();
        loaderThread.start();
        handler = new Handler();

        activity = getActivity();

        rootView = inflater.inflate(R.layout.file_explorer_list_imi, container, false);
        currentPathPane = rootView.findViewById(R.id.current_path_pane);
        pathPaneUpLevel = rootView.findViewById(R.id.path_pane_up_level);

        browseFrame = (LinearLayout) rootView.findViewById(R.id.file_browse_frame);
        segmentView = (SegmentView) rootView.findViewById(R.id.segment);
        segmentView.setVisibility(View.GONE);
        // Under the Metro theme the root background alpha is adjusted and the navigation bar's
        // background is cleared.
        if (Theme.themeType == Theme.ThemeType.HAIER_SMARTFREN_METRO) {
            MetroMainAct.gloSetSmartBgAlpha(rootView);

            final LinearLayout barNavigation = (LinearLayout)rootView.findViewById(R.id.navigation_bar);
            UiUtils.setBackgroundCompat(barNavigation, null);
        }
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        rootView.setLayoutParams(params);

        Object sharedFilter = FileFilterSettings.instance;
        filterSettings = new FileFilterSettings(activity);
        fileBrowser = new FileUploadHub(this);
        loaderThread.setPaths(fileBrowser.selectedPaths);
        listModel = fileBrowser;
        listModel.setMode(FileListModel.ViewMode.View);
        fileListView = (ListView) rootView.findViewById(R.id.file_path_list);
        iconHelper = new FileIconHelper();
        // The adapter is created here but attached only by the first successful load callback.
        adapter = new ImiFileListAdapter(activity, fileList, listModel, iconHelper);

        String rootDir = EntryConverter.getRootDirectory();
        // With no root directory from EntryConverter, "/" is used; the same value becomes
        // UiUtils.defaultLabel.
        if (rootDir == null) rootDir = "/";
        listModel.setRootPath(rootDir);
        UiUtils.defaultLabel = rootDir;

        String stringPath = getActivity().getIntent().getStringExtra("PATH");
        // A "PATH" extra replaces both the root and the current path, overriding the root set just
        // above.
        if (stringPath != null) {
            listModel.setRootPath(stringPath);
            listModel.setCurrentPath(stringPath);
        }

        navigationBlocked = false;
        // The first refresh is requested before the "src" extra is applied to fileBrowser below.
        listModel.refreshFileList();

        setHasOptionsMenu(true);

        Intent intent = getActivity().getIntent();
        // Without a "src" extra this falls back to ordinal 0, the LAN source.
        sourceType = intent.getIntExtra("src", CacheSource.src_lan_camera.ordinal());
        fileBrowser.setSourceType(sourceType);

        return rootView;
    }


    @Override
    public void onDestroyView() {
        // Interrupting ends a wait() on the queue with InterruptedException if the loader thread
        // is blocked there; cleanUp then runs the base teardown.
        loaderThread.interrupt();
        cleanUp();
    }
}
