/*
 * Model for one file's name, path, size and date, all as strings, with a selection flag starting
 * false.
 */
package fanw.sd.model;

import com.service.BaseModel;

public final class FileItem extends BaseModel {
    public String date;
    public String name;
    public String path;
    public String size;
    public Boolean selected = false;

    @Override
    public final String toString() {
        return "[showCurrentFile name=" + this.name + ", size=" + this.size + "]";
    }
}
