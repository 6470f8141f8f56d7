/*
 * Runs on the UI thread after a failed send: it dismisses the waiting dialog, finishes the hosting
 * activity with result code 2 and plays the slide-down exit animation.
 */
package n2018.activity.sms;

import android.app.Activity;

import com.sydalia.cn.nubia.m3z.R;
import com.widget.dialog.WaitingDialog;

final class SendFailureRunnable implements Runnable {

    final SmsAppendPageView page;

    SendFailureRunnable(SmsAppendPageView page) {
        this.page = page;
    }

    @Override
    public void run() {
        WaitingDialog.dismissWaiting();
        ((Activity) page.context).setResult(2);
        ((Activity) page.context).finish();
        ((Activity) page.context).overridePendingTransition(R.anim.translate_keep, R.anim.translate_bottom_out);
    }
}
