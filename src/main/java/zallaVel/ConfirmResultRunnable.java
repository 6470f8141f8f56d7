/*
 * Runnable that closes a dialog and, only when a follow-up callback was supplied, shows a short
 * success toast before running that callback.
 */
package zallaVel;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

import com.sydalia.cn.nubia.m3z.R;

final class ConfirmResultRunnable implements Runnable
{
    private final AlertDialog dialog;

    private final Runnable callback;

    private final Context context;

    ConfirmResultRunnable(AlertDialog dialog, Runnable callback, Context context)
    {
        this.dialog = dialog;
        this.callback = callback;
        this.context = context;
    }

    @Override
    public final void run()
    {
        dialog.dismiss();
        // A null callback means the dialog just closes, with no toast.
        if (callback != null)
        {
            Toast.makeText(context, R.string.operation_succeeds, Toast.LENGTH_SHORT).show();
            callback.run();
        }
    }
}
