/*
 * Renames one SD card file on the device by posting its folder, old name and new name to
 * sd_rename.xml from a worker thread started by SdFileBrowser.renameSelected. The response becomes
 * an outcome code: 1 renamed, 0 failed, -1 when the body has the exist marker but no rename
 * marker. The UI block then shows the matching toast, reloading the list on success and dismissing
 * the waiting dialog otherwise.
 */
package com.sydalia.ui.file.imi;

import android.app.Activity;
import android.widget.Toast;

import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.UiUtils;
import com.widget.dialog.WaitingDialog;

import java.util.ArrayList;
import java.util.List;

import net.melbeZo.fexplorer.FileItem;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

final class RenameFileTask implements Runnable {
    final SdFileBrowser browser;
    private final FileItem item;
    private final String newName;

    RenameFileTask(SdFileBrowser sdFileBrowser, FileItem fileItem, String str) {
        this.browser = sdFileBrowser;
        this.item = fileItem;
        this.newName = str;
    }

    @Override
    public final void run() {
        // Stays -1 only in the name-taken case; every other path below sets 1 or 0.
        int result = -1;
        String rename_url;
        if (UiUtils.ServerMode.prod_LTE == UiUtils.serverMode) {
            rename_url = new StringBuilder(String.valueOf(FileAct_Imi.currentUrl)).append("wxml/sd_rename.xml").toString();
        } else {
            rename_url = new StringBuilder(String.valueOf(FileAct_Imi.currentUrl)).append("sd_rename.xml").toString();
        }
        try {
            HttpPost httpPost = UiUtils.createHttpPost(rename_url);
            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            // The item's own path field is sent as the folder, with its name sent separately as
            // old_name.
            params.add(new BasicNameValuePair("path", this.item.path));
            params.add(new BasicNameValuePair("old_name", this.item.name));
            params.add(new BasicNameValuePair("new_name", newName));
            httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            HttpResponse response = new DefaultHttpClient().execute(httpPost);
            if (response.getStatusLine().getStatusCode() != 200) {
                result = 0;
            } else {
                String body = EntityUtils.toString(response.getEntity());
                // Markers are found by plain substring search; the rename marker is checked first,
                // so it wins over the exist marker.
                if (body.indexOf("<rename>1</rename>") != -1) {
                    result = 1;
                } else if (body.indexOf("<exist>1</exist>") == -1) {
                    result = 0;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = 0;
        }
        // Final copy so the UI runnable can capture the outcome.
        final int i = result;
        ((Activity) this.browser.context).runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                if (i == 1) {
                    Toast.makeText(RenameFileTask.this.browser.context, R.string.toast_operate_success, Toast.LENGTH_SHORT).show();
                    RenameFileTask.this.browser.refreshFileList();
                } else if (i == 0 || i == -1) {
                    // Both failure codes dismiss the waiting dialog the caller showed; -1 maps to
                    // the duplicate-name toast.
                    WaitingDialog.dismissWaiting();
                    if (i == 0) {
                        Toast.makeText(RenameFileTask.this.browser.context, R.string.toast_operate_failed, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(RenameFileTask.this.browser.context, R.string.toast_sd_rename_duplicate, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }
}
