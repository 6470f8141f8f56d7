// Stand-in for the support library's ResourcesCompat (not served by Maven Central): only the members this app calls.
package android.support.v4.content.res;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public class ResourcesCompat {

    /** The drawable for id, styled by theme (none when theme is null). */
    public static Drawable getDrawable(Resources res, int id, Resources.Theme theme) {
        // Always passes theme; ResourcesCompat drops it below API 21.
        return res.getDrawable(id, theme);
    }
}
