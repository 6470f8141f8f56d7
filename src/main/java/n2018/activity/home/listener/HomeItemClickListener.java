/*
 * Receives clicks on home items, with the source view and the clicked position.
 */
package n2018.activity.home.listener;

import android.widget.AdapterView;

public interface HomeItemClickListener {

    public void onHomeItemClick(AdapterView<?> parent, int position);

}
