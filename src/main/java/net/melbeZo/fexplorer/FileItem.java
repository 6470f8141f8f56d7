/*
 * Holds one file entry in public mutable fields, read by FileSorter's comparators and
 * FileIconHelper's extension lookup.
 */
package net.melbeZo.fexplorer;

/** Basic file information */
public final class FileItem {
    public String name;
    public String path;
    public long size;
    public boolean directory;
    /**
     * FileSorter's date order puts larger values first.
     */
    public long lastModified;
    public boolean readable;
    public boolean writable;
    public boolean hidden;
    public boolean selected;
    public int permissions = 255;
}
