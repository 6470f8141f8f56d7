// Stand-in for the support library's Toolbar (not served by Maven Central): only the members this app calls.
package android.support.v7.widget;

import android.content.Context;

/**
 * The platform Toolbar does the work: logo, title and its colour, navigation icon and listener,
 * and children placed with Toolbar.LayoutParams (inherited from the platform class).
 */
public class Toolbar extends android.widget.Toolbar {

    public Toolbar(Context context) {
        super(context);
    }
}
