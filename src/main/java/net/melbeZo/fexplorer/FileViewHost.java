package net.melbeZo.fexplorer;

import android.content.Context;
import android.view.View;

import java.util.List;

/**
 * What a FileListModel needs from the screen that shows its list: its views, the listing it holds,
 * and the conversion between the paths the model keeps and the paths the user sees.
 */
public interface FileViewHost {

    /**
     * The view with this id on the host's screen.
     */
    View findView(int id);

    /** The path as shown in the path bar. */
    String toDisplayPath(String path);

    /** The model's path for a shown path. */
    String toRealPath(String path);

    /** Null when no entry stands at position. */
    FileItem getItem(int position);

    /**
     * Every entry of the listing the host now holds.
     */
    List<FileItem> getAllItems();

    /** Starts loading the listing of path; false when it cannot be listed. */
    boolean loadPath(String path, FileSorter sorter);

    /**
     * To be called once the entries have changed, so the screen shows them again.
     */
    void notifyDataChanged();

    Context getContext();
}
