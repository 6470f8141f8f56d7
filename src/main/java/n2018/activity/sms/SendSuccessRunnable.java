/*
 * Runs on the UI thread after a successful send: it dismisses the waiting dialog, shows a success
 * toast, finishes the hosting activity with result code 1 and the slide-down exit animation, then
 * clears the shared CommonActivity.isShowing flag.
 */
package n2018.activity.sms;

import android.app.Activity;

import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.Main.CommonActivity;
import com.widget.dialog.WaitingDialog;

final class SendSuccessRunnable implements Runnable {
    final SmsAppendPageView page;

    SendSuccessRunnable(SmsAppendPageView page) {
        this.page = page;
    }

    @Override
    public void run() {
        WaitingDialog.dismissWaiting();
        page.showShortToast(page.context.getString(R.string.toast_sms_send_success));
        ((Activity) page.context).setResult(1);
        ((Activity) page.context).finish();
        ((Activity) page.context).overridePendingTransition(R.anim.translate_keep, R.anim.translate_bottom_out);
        CommonActivity.isShowing = false;
    }
}
