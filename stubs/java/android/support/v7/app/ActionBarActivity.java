// Stand-in for the support library's ActionBarActivity (not served by Maven Central): only the members this app calls.
package android.support.v7.app;

import android.app.Activity;
import android.support.v7.widget.Toolbar;

/**
 * An Activity whose action bar can be a Toolbar in its layout. As with the support library, the
 * activity's theme must not give the window an action bar of its own.
 */
public class ActionBarActivity extends Activity {

    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }
}
