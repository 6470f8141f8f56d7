/*
 * Click listener whose only action is dismissing the dialog passed to its constructor, ignoring
 * the clicked view.
 */
package zallaVel;

import android.app.AlertDialog;
import android.view.View;

final class DismissListener4 implements View.OnClickListener
{
    private final AlertDialog dialog;

    DismissListener4(AlertDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view)
    {
        dialog.dismiss();
    }
}
