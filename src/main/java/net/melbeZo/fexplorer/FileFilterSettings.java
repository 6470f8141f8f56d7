package net.melbeZo.fexplorer;

import android.app.Activity;

/**
 * The extension filter of a pick screen. Without extensions every entry is listed; with an empty
 * array only folders are.
 */
public final class FileFilterSettings {

    /** The settings created last. */
    public static FileFilterSettings instance;

    private String[] extensions;

    public FileFilterSettings(Activity activity) {
        // Every new settings object replaces the static one, so it points at the screen created
        // last.
        instance = this;
    }

    public void setExtensions(String[] extensions) {
        // Null lists every entry.
        this.extensions = extensions;
    }

    /** Null when no extensions were set, so a listing keeps every entry. */
    public com.sydalia.ui.file.FileNameFilter getFilter() {
        if (extensions == null) {
            return null;
        }
        return new FileNameFilter(extensions);
    }
}
