package com.sydalia.ui.smb;

import com.sydalia.ui.file.FileNameFilter;

import jcifs.smb.SmbFile;

/**
 * Lists an SMB folder. mode 2 lists every entry, mode 1 only the entries the filter accepts.
 */
public final class FileListTask {

    private final int mode;
    private final SmbFile dir;
    private final FileNameFilter filter;
    private SmbFile[] files;

    public FileListTask(int mode, SmbFile dir, FileNameFilter filter) {
        this.mode = mode;
        this.dir = dir;
        this.filter = filter;
    }

    /**
     * Lists on a worker thread, since SMB must not run on the UI thread, and returns once the
     * listing is done.
     */
    public void execute() {
        // An exception in the listing is only printed and leaves files null. Any mode other than 1
        // lists every entry.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    files = mode == 1 ? dir.listFiles(filter) : dir.listFiles();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
        try {
            // Reading files after join sees what the worker wrote.
            thread.join();
        } catch (InterruptedException e) {
            // If interrupted, execute returns without waiting and files may still be null. The
            // flag is set again for the caller.
            Thread.currentThread().interrupt();
        }
    }

    /** Null when the listing failed. */
    public SmbFile[] getFiles() {
        return files;
    }
}
