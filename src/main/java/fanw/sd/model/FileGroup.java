/*
 * Model for a named group at a given level, holding file items and a count.
 */
package fanw.sd.model;

import com.service.BaseModel;

import java.util.ArrayList;

public final class FileGroup extends BaseModel {
    public int id;
    public int level;
    public String name;
    public int fileCount;
    public ArrayList<FileItem> files;
}
