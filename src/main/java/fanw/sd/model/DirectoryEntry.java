/*
 * Plain model holding a title and a target string for one entry.
 */
package fanw.sd.model;

import com.service.BaseModel;

public final class DirectoryEntry extends BaseModel {
    public String target;
    public String title;

}
