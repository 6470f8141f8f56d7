/*
 * Closes the activity's alertDialog on click, with no other effect.
 */
package zallaVel;

import android.view.View;

final class MetroMainAct$18 implements View.OnClickListener {
    final MetroMainAct activity;

    MetroMainAct$18(MetroMainAct activity) {
        this.activity = activity;
    }

    public final void onClick(View v) {
        activity.alertDialog.close();
    }
}
