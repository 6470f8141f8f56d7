/*
 * Forwards a popup's dismissal to the activity's closeMenu, so dismissing the popup by any route
 * runs the same menu-closing step.
 */
package zallaVel;

import android.widget.PopupWindow;

final class MetroMainAct$13 implements PopupWindow.OnDismissListener {
    final MetroMainAct activity;

    MetroMainAct$13(MetroMainAct activity) {
        this.activity = activity;
    }

    public final void onDismiss() {
        activity.closeMenu();
    }
}
