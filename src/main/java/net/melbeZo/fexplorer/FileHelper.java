package net.melbeZo.fexplorer;

import android.app.Activity;

/**
 * File helper of a file screen, bound to the activity that shows it.
 */
public final class FileHelper {

    private final Activity activity;

    /**
     * Kept for as long as this helper lives.
     */
    public FileHelper(Activity activity) {
        this.activity = activity;
    }
}
