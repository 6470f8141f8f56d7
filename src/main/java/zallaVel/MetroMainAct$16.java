/*
 * Makes a ResetPasswordDialog's back action behave like the device back button by calling the
 * activity's onBackPressed.
 */
package zallaVel;

import com.pages.other.utils.ResetPasswordDialog;

final class MetroMainAct$16 implements ResetPasswordDialog.BackListener {
    final MetroMainAct activity;

    MetroMainAct$16(MetroMainAct activity) {
        this.activity = activity;
    }

    @Override
    public final void onBack() {
        this.activity.onBackPressed();
    }
}
