/*
 * Background worker that takes FileTask requests from taskQueue one at a time and waits on that
 * queue's monitor whenever it is empty, so a producer has to add the task and notify while holding
 * the same lock. A type 1 task lists a local directory and refills the shared paths list with the
 * image files found there. A type 2 task posts paged search requests to the server. A handled task
 * gets its result set before dispatch posts its callback to the task's handler.
 */
package com.sydalia.ui.file.imi;

import com.sydalia.ui.UiUtils;
import com.sydalia.ui.file.FileInfo;
import com.sydalia.ui.openGl.RingBuffer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public final class FileListThread extends Thread {
    /**
     * Must be set through setPaths before a type 1 task runs, because it is cleared and refilled
     * on this thread.
     */
    public ArrayList<String> paths;
	public RingBuffer<FileTask> taskQueue = new RingBuffer<FileTask>();

    
    public final void setPaths(ArrayList<String> paths) {
    	this.paths = paths;
    }
    /**
     * The task path is split around two marks: the folder sits between '>' and the first ':', and
     * the keyword follows that ':'. For example, "<S>/photos:cat" gives the folder "/photos" and
     * the keyword "cat". If either mark is missing, nothing is sent and the task is never
     * dispatched.
     */
    private static void runSearch(FileTask ft) {
        ArrayList<Object> resultPathList = new ArrayList();
        int j = ft.path.indexOf(":");
        if (j != -1) {
            String keyword = ft.path.substring(j +1, ft.path.length());
            int i = ft.path.indexOf(">");
            if (i != -1) {
                String path = ft.path.substring(i + 1, j);

                int page = 0;
                try {
                    while (true) {
                        HttpPost request;

                        if (UiUtils.serverMode == UiUtils.ServerMode.prod_LTE) {
                            request = UiUtils.createHttpPost(FileAct_Imi.currentUrl
                                    + "wxml/sd_show_search.xml");
                        } else {
                            request = UiUtils.createHttpPost(FileAct_Imi.currentUrl
                                    + "sd_show_search.xml");
                        }

                        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                        nameValuePairs.add(new BasicNameValuePair("search", keyword));
                        nameValuePairs.add(new BasicNameValuePair("page", Integer.toString(page)));
                        nameValuePairs.add(new BasicNameValuePair("path", path));

                        request.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

                        HttpClient client = UiUtils.createHttpClient();

                        HttpResponse response = client.execute(request);

                        // A non-200 reply ends the search with the pages read so far.
                        if (response.getStatusLine().getStatusCode() != 200) {
                            break;
                        }

                        String content = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);

                        FileInfo[] fileList = UiUtils.parseFileList(content);
                        if (fileList == null) break;
                        resultPathList.add(fileList);

                        // a full page of 100 entries means more pages may follow
                        if (fileList.length != 100) break;
                        page++;
                    }
                } catch (Exception e) {
                    // A network or parse failure ends paging but keeps the pages already
                    // collected, and the task is still dispatched.
                    e.printStackTrace();
                }

                ft.result = resultPathList;
                ft.dispatch();
            }
        }
    }
	@Override
	public void run() {
		while (true) {
		FileTask task = null;
		synchronized (taskQueue) {
				// The queue is checked again after each wake, so a spurious wakeup or a notify
				// that found no task goes back to waiting.
				while ((task = taskQueue.removeFirst()) == null) {
					try {
						taskQueue.wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
						Thread.currentThread().interrupt();
						return;
					}
				}
			}
			if (Thread.currentThread().isInterrupted()) {
				return;
			}
			if (task.type == 1) {
			// listFiles gives null when the path is not a readable directory; in that case the
			// result is null and paths is left as it was.
			File[] files = new File(task.path).listFiles();
			task.result = files;
			if (files != null) {
				paths.clear();
				for (int i = 0; i < files.length; i++) {
					File file = files[i];
					if (ServerListThread.isImageFile(file.getName())) {
						paths.add(file.getPath());
					}
				}	
			}
			task.dispatch();
			} else if (task.type == 2) {
                // Any other task type is dropped without a dispatch.
                runSearch(task);
            }
		}
	}
}
