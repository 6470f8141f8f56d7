/*
 * Formats the device's SD card on a worker thread started from SdFileBrowser.showFormatDialog. It
 * posts an empty body to sd_format.xml through HttpUtil with a 120 000 ms timeout. Success needs
 * both a statusCode of 0 from HttpUtil and the format marker in the body. The UI thread then
 * resets the browser to its home path and reloads; otherwise it dismisses the waiting dialog and
 * shows a failure toast.
 */
package com.sydalia.ui.file.imi;

import android.app.Activity;
import android.widget.Toast;

import com.sydalia.session.HttpUtil;
import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.UiUtils;
import com.widget.dialog.WaitingDialog;

final class FormatSdTask implements Runnable {
    final SdFileBrowser browser;

    FormatSdTask(SdFileBrowser sdFileBrowser) {
        this.browser = sdFileBrowser;
    }

    @Override
    public final void run() {
        final boolean result;
        HttpUtil.HttpResult hr = HttpUtil.httpPostWithTimeout(UiUtils.ServerMode.prod_LTE == UiUtils.serverMode ? new StringBuilder(String.valueOf(FileAct_Imi.currentUrl)).append("wxml/sd_format.xml").toString() :
                new StringBuilder(String.valueOf(FileAct_Imi.currentUrl)).append("sd_format.xml").toString(), "", 120000);
        // Evaluated left to right, so the body is only searched once statusCode is 0.
        result = hr.statusCode == 0 && hr.body.indexOf("<format>1</format>") != -1;
        ((Activity) this.browser.context).runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                if (result) {
                    Toast.makeText(FormatSdTask.this.browser.context, R.string.toast_operate_success, 0).show();
                    FormatSdTask.this.browser.setCurrentPath(FormatSdTask.this.browser.getHomePath());
                    FormatSdTask.this.browser.refreshFileList();
                    return;
                }
                WaitingDialog.dismissWaiting();
                Toast.makeText(FormatSdTask.this.browser.context, R.string.toast_operate_failed, 0).show();
            }
        });
    }
}
