/*
 * Builds the rename URL for the server mode, then settles on a result code: 1 for success, 0 for
 * failure and -1 for a name already taken. Outside mode 1 the file is renamed in place on the
 * phone; mode 1 sends a form POST with path, old_name and new_name. The code is handed to the UI
 * thread, where success reloads the list and the other outcomes close the waiting dialog with a
 * matching toast.
 */
package com.sydalia.ui.file.imi;

import android.app.Activity;
import android.widget.Toast;

import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.UiUtils;
import com.widget.dialog.WaitingDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.melbeZo.fexplorer.FileItem;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Renames one item (on the phone in the local modes, else through a rename request) and reports
 * success, failure or a duplicate name on the UI thread.
 */
final class RenameSdTask implements Runnable {
    private final FileItem item;
    private final String newName;
    /**
     * Used for its context, the mode lookup and the list refresh.
     */
    final FileViewInteractionHub hub;

    RenameSdTask(FileViewInteractionHub fileviewinteractionhub, FileItem fileitem, String newName) {
        hub = fileviewinteractionhub;
        item = fileitem;
        this.newName = newName;
    }

    public final void run() {
        String url;
        if (UiUtils.serverMode == UiUtils.ServerMode.prod_LTE)
            url = (new StringBuilder(String.valueOf(FileAct_Imi.currentUrl))).append("wxml/sd_rename.xml").toString();
        else
            url = (new StringBuilder(String.valueOf(FileAct_Imi.currentUrl))).append("sd_rename.xml").toString();
        
        int rename_result = -1;   // stays -1 only when the name already exists
        // The local modes rename the file on the phone; only mode 1 asks the router.
        if (FileAct_Imi.getMode(hub.context) != 1) {
            // The new file sits in the same parent folder: "/sdcard/a/x.txt" renamed to "y.txt"
            // becomes "/sdcard/a/y.txt"; an existing target leaves the code at -1.
            File target = new File(new File(item.path).getParent(), newName);
            if (!target.exists())
                rename_result = new File(item.path).renameTo(target) ? 1 : 0;
        } else try {
            HttpPost httppost = UiUtils.createHttpPost(url);
            List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
            paramsList.add(new BasicNameValuePair("path", item.path));
            paramsList.add(new BasicNameValuePair("old_name", item.name));
            paramsList.add(new BasicNameValuePair("new_name", newName));
            httppost.setEntity(new UrlEncodedFormEntity(paramsList, "UTF-8"));
            HttpResponse response = (new DefaultHttpClient()).execute(httppost);
            // A non-200 reply is a failure; a 200 body with <rename>1</rename> is success, one
            // with <exist>1</exist> keeps -1 as a duplicate, and any other body is a failure.
            if (response.getStatusLine().getStatusCode() == 200) {
                String body = EntityUtils.toString(response.getEntity());
                if (body.indexOf("<rename>1</rename>") != -1)
                    rename_result = 1;            //modify success
                else if (body.indexOf("<exist>1</exist>") == -1)
                    rename_result = 0;            // modify fail
            } else {
                rename_result = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
            rename_result = 0;
        }
        
        // Copied into a final local so the UI-thread runnable can read it.
        final int result = rename_result;
        ((Activity) hub.context).runOnUiThread(new Runnable() {
            public final void run() {
                if (result == 1) {
                    Toast.makeText(hub.context, R.string.toast_operate_success, Toast.LENGTH_SHORT).show();
                    hub.refreshFileList();
                } else if (result == 0) {
                    Toast.makeText(hub.context, R.string.toast_operate_failed, Toast.LENGTH_SHORT).show();
                    WaitingDialog.dismissWaiting();
                } else if (result == -1) {
                    Toast.makeText(hub.context, R.string.toast_sd_rename_duplicate, Toast.LENGTH_SHORT).show();
                    WaitingDialog.dismissWaiting();
                }
            }
        });
    }

}
