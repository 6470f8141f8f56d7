/*
 * Creates a folder in the browser's current SD directory on the device by posting the name to the
 * sd_new.xml endpoint from a worker thread. The response body is checked for a created or
 * already-exists marker and reduced to one outcome code. That code is then handed to the UI thread
 * to show a toast and, on success, reload the list. It is started by
 * SdFileBrowser.showCreateFolderDialog after the name passes validation and the waiting dialog is
 * shown.
 */
package com.sydalia.ui.file.imi;

import android.app.Activity;
import android.widget.Toast;

import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.UiUtils;
import com.widget.dialog.WaitingDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

final class CreateFolderTask implements Runnable {
    final SdFileBrowser browser;
    private final String name;

    CreateFolderTask(SdFileBrowser sdFileBrowser, String str) {
        this.browser = sdFileBrowser;
        this.name = str;
    }

    @Override
    public final void run() {
        // Outcome code read by the UI block below: 1 created, 0 failed, -1 the folder already
        // exists.
        int result = -1;
        String create_folder_url;
        // In prod_LTE server mode the XML endpoints sit under a wxml/ prefix, so the URL is
        // currentUrl + "wxml/sd_new.xml" instead of currentUrl + "sd_new.xml".
        if (UiUtils.ServerMode.prod_LTE == UiUtils.serverMode) {
            create_folder_url = new StringBuilder(String.valueOf(FileAct_Imi.currentUrl)).append("wxml/sd_new.xml").toString();
        } else {
            create_folder_url = new StringBuilder(String.valueOf(FileAct_Imi.currentUrl)).append("sd_new.xml").toString();
        }
        try {
            HttpPost httpPost = UiUtils.createHttpPost(create_folder_url);
            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            // The parent folder is the browser's current path at the moment the task runs,
            // converted by ServerListThread.toDirPath.
            String path = ServerListThread.toDirPath(this.browser.currentPath);
            params.add(new BasicNameValuePair("path", path));
            params.add(new BasicNameValuePair("name", name));
            httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            // Blocking request on this worker thread, with a new DefaultHttpClient per task.
            HttpResponse response = new DefaultHttpClient().execute(httpPost);
            if (response.getStatusLine().getStatusCode() != 200) {
                result = 0;
            } else {
                String body = EntityUtils.toString(response.getEntity());
                // The body is scanned as plain text, not parsed as XML; the created marker is
                // checked first, so it wins if both markers appear.
                if (body.indexOf("<new>1</new>") != -1) {
                    result = 1;
                } else if (body.indexOf("<exist>1</exist>") != -1) {
                    try {
                        Toast.makeText(this.browser.context, R.string.toast_sd_dir_already_exist, Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                        result = -1;
                    }
                } else {
                    result = 0;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = 0;
        }
        // Copied into a final local so the UI runnable can capture it.
        final int i = result;
        ((Activity) this.browser.context).runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                // Success shows a toast and reloads the list.
                if (i == 1) {
                    Toast.makeText(CreateFolderTask.this.browser.context, R.string.toast_operate_success, Toast.LENGTH_SHORT).show();
                    CreateFolderTask.this.browser.refreshFileList();
                } else if (i == 0 || i == -1) {
                    // Both failure codes dismiss the waiting dialog shown before the task started;
                    // 0 gets the failure toast and -1 the already-exists toast.
                    WaitingDialog.dismissWaiting();
                    if (i == 0) {
                        Toast.makeText(CreateFolderTask.this.browser.context, R.string.toast_operate_failed, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(CreateFolderTask.this.browser.context, R.string.toast_sd_dir_already_exist, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }
}
