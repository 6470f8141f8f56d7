// Stand-in for the support library's ActionMode (not served by Maven Central): only the members this app calls.
package android.support.v7.view;

import android.view.Menu;
import android.view.MenuItem;

/**
 * A contextual action mode and the callback that fills and answers its menu. The app implements
 * the callback but never starts a support action mode, so no concrete mode exists.
 */
public abstract class ActionMode {

    public abstract void finish();

    public interface Callback {

        boolean onCreateActionMode(ActionMode mode, Menu menu);

        boolean onPrepareActionMode(ActionMode mode, Menu menu);

        boolean onActionItemClicked(ActionMode mode, MenuItem item);

        void onDestroyActionMode(ActionMode mode);
    }
}
