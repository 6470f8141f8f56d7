/*
 * Click listener that runs the stored Runnable before dismissing the stored dialog. The dialog
 * closes only if the Runnable returns normally.
 */
package zallaVel;

import android.app.AlertDialog;
import android.view.View;

final class RunAndDismissListener6 implements View.OnClickListener
{
    private final Runnable runnable;

    private final AlertDialog dialog;

    RunAndDismissListener6(Runnable runnable, AlertDialog dialog)
    {
        this.runnable = runnable;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view)
    {
        runnable.run();
        dialog.dismiss();
    }
}
