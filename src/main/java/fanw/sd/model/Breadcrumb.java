/*
 * Model pairing a display title with a target string.
 */
package fanw.sd.model;

import com.service.BaseModel;

public final class Breadcrumb extends BaseModel {
    public String target;
    public String title;
}
