package net.melbeZo.fexplorer;

/**
 * Display settings shared by the file screens.
 */
public final class FileExplorerSettings {

    private static FileExplorerSettings instance;

    /** Hidden entries (names starting with a dot) stay out of the lists. */
    private boolean showHidden = false;

    /**
     * Created on the first call; every later call returns the same object.
     */
    public static FileExplorerSettings getInstance() {
        if (instance == null) {
            instance = new FileExplorerSettings();
        }
        return instance;
    }

    public boolean isShowHidden() {
        return showHidden;
    }
}
