// Stand-in for the support library's ContextCompat (not served by Maven Central): only the members this app calls.
package android.support.v4.content;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ContextCompat {

    /** The drawable for id, styled by the context's theme. */
    public static Drawable getDrawable(Context context, int id) {
        // Needs API 21; ContextCompat also serves older APIs.
        return context.getDrawable(id);
    }
}
