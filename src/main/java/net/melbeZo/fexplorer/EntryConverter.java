package net.melbeZo.fexplorer;

import android.content.Context;
import android.os.Environment;
import android.view.ActionMode;
import android.view.View;
import android.widget.TextView;

import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.file.FileInfo;

import java.io.File;
import java.util.Locale;

/**
 * Builds list entries from local files, router listings and file nodes, and holds the small text
 * helpers of the file lists.
 */
public final class EntryConverter {

    /** Text after the last dot, or "" when the name has none. */
    public static String getExtension(String name) {
        // ".nomedia" gives "nomedia", and "a.tar.gz" gives "gz".
        int index = name.lastIndexOf('.');
        return index == -1 ? "" : name.substring(index + 1);
    }

    /** Text before the last dot, or the whole name when it has none. */
    public static String getBaseName(String name) {
        // ".nomedia" gives "", and "a.tar.gz" gives "a.tar".
        int index = name.lastIndexOf('.');
        return index == -1 ? name : name.substring(0, index);
    }

    public static void setText(View parent, int id, String text) {
        ((TextView) parent.findViewById(id)).setText(text);
    }

    /** Steps of 1024, e.g. 1536 gives "1.50 KB". */
    public static String formatSize(long size) {
        // Float rounding can show the next unit's value: 1048575 gives "1024.00 KB". The decimal
        // separator follows the default locale.
        if (size < 1024) {
            return size + " B";
        } else if (size < 1048576) {
            return String.format(Locale.getDefault(), "%1$.2f KB", (float) size / 1024);
        } else if (size < 1073741824) {
            return String.format(Locale.getDefault(), "%1$.2f MB", (float) size / 1048576);
        }
        return String.format(Locale.getDefault(), "%1$.2f GB", (float) size / 1073741824);
    }

    /** Null for entries the settings keep out of the list (hidden files). */
    public static FileItem toFileItem(File file) {
        if (!isShown(file.getPath())) {
            return null;
        }
        FileItem item = new FileItem();
        item.name = file.getName();
        item.path = file.getPath();
        item.size = file.length();
        item.directory = file.isDirectory();
        item.lastModified = file.lastModified();
        item.readable = file.canRead();
        item.writable = file.canWrite();
        item.hidden = file.isHidden();
        return item;
    }

    /**
     * An entry of the router's SD listing: path is its folder ("/dir/"), a length of -1 marks a
     * folder, and permissions holds 2 like com.sydalia.ui.file.FileItem.getTypeCode() for HTTP
     * items. Null for a missing entry.
     */
    public static FileItem toFileItem(FileInfo info) {
        if (info == null) {
            return null;
        }
        FileItem item = new FileItem();
        item.name = info.name;
        item.path = info.path;
        item.size = info.length;
        // A folder's size is stored as -1.
        item.directory = info.length == -1;
        item.permissions = 2;
        return item;
    }

    /** permissions takes the node's type code (255 for local files). */
    public static FileItem fromFileNode(com.sydalia.ui.file.FileItem node) {
        FileItem item = new FileItem();
        item.name = node.getName2();
        item.path = node.getPath2();
        item.size = node.length2();
        item.directory = node.isDirectory2();
        item.lastModified = node.lastModified2();
        item.readable = node.canRead2();
        item.writable = node.canWrite2();
        item.hidden = node.isHidden2();
        item.permissions = node.getTypeCode();
        return item;
    }

    /** The root of the external storage. */
    public static String getRootDirectory() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    /** Entries the app cannot read are left out. */
    public static boolean isAccepted(String path) {
        // A missing file cannot be read, so it is rejected too.
        return new File(path).canRead();
    }

    public static boolean isShown(String path) {
        // With show-hidden on, the file is not checked at all.
        return FileExplorerSettings.getInstance().isShowHidden() || !new File(path).isHidden();
    }

    public static void updateActionModeTitle(ActionMode mode, Context context, int count) {
        mode.setTitle(context.getString(R.string.value_multi_select_title, count));
    }
}
