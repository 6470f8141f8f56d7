/*
 * Asks the server to format its SD card and reports the result on the UI thread. The request goes
 * to sd_format.xml, under wxml/ in prod_LTE mode, as an empty POST with a 120-second timeout.
 * Success needs statusCode 0 and a <format>1</format> element in the body; it shows a toast and
 * reloads the list from the root. Failure closes the waiting dialog and shows a failure toast.
 */
package com.sydalia.ui.file.imi;

import android.app.Activity;
import android.widget.Toast;

import com.sydalia.session.HttpUtil;
import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.UiUtils;
import com.widget.dialog.WaitingDialog;

import net.melbeZo.fexplorer.FileListModel;

final class FormatSdTask implements Runnable {
    /**
     * Only its context and path methods are used, so any FileListModel works.
     */
    final FileListModel hub ;

    FormatSdTask(FileListModel fileviewinteractionhub) {
        hub = fileviewinteractionhub;
    }

    public final void run() {
        String url;
        if (UiUtils.serverMode == UiUtils.ServerMode.prod_LTE)
            url = (new StringBuilder(String.valueOf(FileAct_Imi.currentUrl))).append("wxml/sd_format.xml").toString();
        else
            url = (new StringBuilder(String.valueOf(FileAct_Imi.currentUrl))).append("sd_format.xml").toString();
        
        HttpUtil.HttpResult postResult = HttpUtil.httpPostWithTimeout(url, "", 120000);
        final boolean success;
        if (postResult.statusCode == 0 && postResult.body.indexOf("<format>1</format>") != -1)
            success = true;
        else
            success = false;
        ((Activity) hub.context).runOnUiThread(new Runnable() {
            public final void run() {
                if (success) {
                    Toast.makeText(hub.context, R.string.toast_operate_success, Toast.LENGTH_SHORT).show();
                    hub.setCurrentPath(hub.getRootPath());
                    hub.refreshFileList();
                } else { 
                    WaitingDialog.dismissWaiting();
                    Toast.makeText(hub.context, R.string.toast_operate_failed, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
