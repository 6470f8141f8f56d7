/*
 * Deletes the selected SD card files on the device through the sd_del.xml endpoint, running on a
 * worker thread started from SdFileBrowser.deleteSelected. The list is sent in batches, each one
 * POST whose form fields name the files by their position in the batch. A batch counts as done
 * only when the response holds one delete marker per file. The first failing batch stops the loop;
 * the final outcome goes to the UI thread, which shows a success or failure toast and reloads the
 * list either way.
 */
package com.sydalia.ui.file.imi;

import android.app.Activity;
import android.widget.Toast;

import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.UiUtils;

import java.util.ArrayList;
import java.util.List;

import n2018.util.Logger;

import net.melbeZo.fexplorer.FileItem;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

final class DeleteFilesTask implements Runnable {
    final SdFileBrowser browser;
    /**
     * Raw list of FileItem objects, copied from the selection by deleteSelected before this task
     * starts; it is only read here.
     */
    private final ArrayList items;

    DeleteFilesTask(SdFileBrowser sdFileBrowser, ArrayList arrayList) {
        this.browser = sdFileBrowser;
        this.items = arrayList;
    }

    @Override
    public final void run() {
        // Starts true, so an empty list, which breaks out on the first pass, ends as success.
        boolean result = true;
        String delete_file_url;
        if (UiUtils.ServerMode.prod_LTE == UiUtils.serverMode) {
            delete_file_url = new StringBuilder(String.valueOf(FileAct_Imi.currentUrl)).append("wxml/sd_del.xml").toString();
        } else {
            delete_file_url = new StringBuilder(String.valueOf(FileAct_Imi.currentUrl)).append("sd_del.xml").toString();
        }
        Logger.debug("--文件删除--\n删除的文件的URL=" + delete_file_url);
        Logger.debug("已选择的需要删除的文件：" + items.size());
        // The files are deleted in batches of at most five per request
        for (int i = 0; i < items.size() / 5 + 1; i++) {
            // The loop runs size/5 + 1 times: 7 items give 2 passes (items 0 to 4, then 5 and 6);
            // 10 items give 3 passes, the third finding nothing and breaking out.
            ArrayList arrayList = new ArrayList();
            int count;
            // A full batch takes five items in a row; otherwise the tail from i*5 to the end of
            // the list is taken.
            if (items.size() >= (i * 5) + 5) {
                arrayList.add((FileItem) items.get(i * 5));
                arrayList.add((FileItem) items.get((i * 5) + 1));
                arrayList.add((FileItem) items.get((i * 5) + 2));
                arrayList.add((FileItem) items.get((i * 5) + 3));
                arrayList.add((FileItem) items.get((i * 5) + 4));
            } else {
                for (count = i * 5; count < items.size(); count++) {
                    arrayList.add((FileItem) items.get(count));
                }
            }
            if (arrayList.isEmpty()) {
                break;
            }
            try {
                HttpPost httpPost = UiUtils.createHttpPost(delete_file_url);
                List<BasicNameValuePair> arrayList2 = new ArrayList<BasicNameValuePair>();
                for (count = 0; count < arrayList.size(); count++) {
                    FileItem file = (FileItem) arrayList.get(count);
                    Logger.debug("\n文件路径=" + file.path + "\n文件名=" + file.name);
                    // Field names follow the position within the batch, so path1/file1 is the
                    // batch's first file, up to path5/file5 for the fifth.
                    if (count == 0) {
                        arrayList2.add(new BasicNameValuePair("path1", file.path));
                        arrayList2.add(new BasicNameValuePair("file1", file.name));
                    } else if (count == 1) {
                        arrayList2.add(new BasicNameValuePair("path2", file.path));
                        arrayList2.add(new BasicNameValuePair("file2", file.name));
                    } else if (count == 2) {
                        arrayList2.add(new BasicNameValuePair("path3", file.path));
                        arrayList2.add(new BasicNameValuePair("file3", file.name));
                    } else if (count == 3) {
                        arrayList2.add(new BasicNameValuePair("path4", file.path));
                        arrayList2.add(new BasicNameValuePair("file4", file.name));
                    } else if (count == 4) {
                        arrayList2.add(new BasicNameValuePair("path5", file.path));
                        arrayList2.add(new BasicNameValuePair("file5", file.name));
                    } else if (count == 5) {
                        arrayList2.add(new BasicNameValuePair("path6", file.path));
                        arrayList2.add(new BasicNameValuePair("file6", file.name));
                    }
                }
                httpPost.setEntity(new UrlEncodedFormEntity(arrayList2, "UTF-8"));
                // Each batch uses its own DefaultHttpClient and blocks this thread until the
                // response arrives.
                HttpResponse execute = new DefaultHttpClient().execute(httpPost);
                if (execute.getStatusLine().getStatusCode() == 200) {
                    String entityUtils = EntityUtils.toString(execute.getEntity());
                    // Trace for a batch of 3: the first marker is found, the next search starts
                    // one past it, and so on; if the body holds only 2 markers the third search
                    // returns -1 and the batch fails.
                    int index = -1;
                    // Every file of the batch needs its own success marker in the response
                    for (int i3 = 0; i3 < arrayList.size(); i3++) {
                        if (i3 == 0) {
                            index = entityUtils.indexOf("<del>1</del>");
                        } else {
                            // Searching on after the previous match, so each file needs its own
                            // marker.
                            index = entityUtils.indexOf("<del>1</del>", index + 1);
                        }
                        if (index == -1) {
                            break;
                        }
                    }
                    // index is -1 only when a search failed, so this is true only if every file of
                    // the batch got its own marker.
                    result = index != -1;
                }
            } catch (Exception e) {
                // A network or encoding error marks the batch failed and ends the loop below.
                e.printStackTrace();
                result = false;
            }
            // Later batches are not sent once one batch fails.
            if (!result) {
                break;
            }
        }
        // Final copy so the UI runnable can capture the outcome.
        final boolean i4 = result;
        ((Activity) this.browser.context).runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                // Both outcomes reload the list, so it reflects whatever the server removed before
                // a failure.
                if (i4) {
                    Toast.makeText(DeleteFilesTask.this.browser.context, R.string.toast_operate_success, Toast.LENGTH_SHORT).show();
                    DeleteFilesTask.this.browser.refreshFileList();
                    return;
                }
                Toast.makeText(DeleteFilesTask.this.browser.context, R.string.toast_operate_failed, Toast.LENGTH_SHORT).show();
                DeleteFilesTask.this.browser.refreshFileList();
            }
        });
    }
}
