/*
 * Background worker that serves FileTask requests against the server at FileAct_Imi.currentUrl. A
 * refresh pages through sd_show_curr.xml for a folder URL or a category label, and a search pages
 * through sd_show_search.xml. When either runs, it gathers one FileInfo[] per page. If any page
 * arrived, it rebuilds the shared paths list from the returned entries, then sets the task result
 * and posts its callback. Tasks are taken from taskQueue under its monitor, and the thread waits
 * there while the queue is empty, so producers must add and notify under that lock. isImageFile is
 * a static helper that FileListThread also uses.
 */
package com.sydalia.ui.file.imi;

import com.sydalia.ui.Main.App;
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

public final class ServerListThread extends Thread {
	
	/**
	 * Must be set through setPaths before the first task runs; it is replaced only when at least
	 * one page was read.
	 */
	public ArrayList<String> paths;
	public RingBuffer<FileTask> taskQueue = new RingBuffer<FileTask>();

    public final void setPaths(ArrayList<String> paths) {
    	this.paths = paths;
    }
    
    /**
     * Case-insensitive suffix check; for example, "IMG.JPG" counts as an image but "a.jpg.txt"
     * does not.
     */
    public static boolean isImageFile(String filename) {

		String fname = filename.toLowerCase();

		if (fname.endsWith(".jpg") || fname.endsWith(".jpeg") || fname.endsWith(".gif")
                || fname.endsWith(".png") || fname.endsWith(".bmp") || fname.endsWith(".wbmp")) {
			return true;
		}
        
		return false;
	}
    
    public static String toDirPath(String httpPath) {
    	int startIdx = -1;
    	int endIdx = -1;

        startIdx = httpPath.indexOf("//");
        if (startIdx != -1) {
        	startIdx += 2;
        	startIdx = httpPath.indexOf("/sd", startIdx);
        }

        if (startIdx != -1) {
        	startIdx += 3;    	
        	endIdx = httpPath.length();

        	httpPath = httpPath.substring(startIdx, endIdx);
        } else {
        	httpPath = "";
        }

        if (!httpPath.endsWith(File.separator)) {
        	httpPath += File.separator;
        }

        return httpPath;
    }
    
    /**
     * Parses the task path as FileListThread does: the folder sits between '>' and the first ':',
     * and the keyword follows it. If either mark is missing, no request is made and the task is
     * never dispatched.
     */
    private void runSearch(FileTask ft) {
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
                	e.printStackTrace();
                }
                
                // An empty result leaves the previous paths list intact.
                if (!resultPathList.isEmpty()) {
                	paths.clear();
                	if (ft.path.equals("<All Image>")) {
                		for (int k = 0; k < resultPathList.size(); k ++) {
                			FileInfo[] list = (FileInfo[])resultPathList.get(k);
                			for (int m = 0; m < list.length; m ++) {
                				FileInfo file = (FileInfo) list[m];
                				paths.add(file.path + file.name);
                			}
                		}	
                	} else {
                		for (int k = 0; k < resultPathList.size(); k ++) {
                			FileInfo[] list = (FileInfo[])resultPathList.get(k);
                			for (int m = 0; m < list.length; m ++) {
                				FileInfo file = (FileInfo) list[m];
                				if (isImageFile(file.name))
                					paths.add(file.path + file.name);
                			}
                		}	
                	}
                }
                // The result keeps every page, including the non-image entries that were filtered
                // out of paths.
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
				// The thread loops after each wake, so a spurious wakeup or an empty notify
				// returns it to waiting. An interrupt while waiting restores the flag and ends the
				// thread.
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
			if (task.type == FileTask.REFRESH_LIST) {

				ArrayList<Object> resultPathList = new ArrayList();
				String path;
				String filter = "";
				
				// A server URL is listed as a directory with filter "255". Anything else is listed
				// from "/" with the category label's filter, each one a distinct power of two; an
				// unknown label sends an empty filter.
				if (task.path.startsWith("http://")) {
					path = toDirPath(task.path);
					filter = "255";
				} else {
					path = "/";
					
					if (task.path.equals(App.allImagesLabel)) {
						filter = "1";
					} else if (task.path.equals(App.allAudiosLabel)) {
						filter = "2";
					} else if (task.path.equals(App.allVideosLabel)) {
						filter = "4";
					} else if (task.path.equals(App.allDocumentsLabel)) {
						filter = "8";
					} else if (task.path.equals(App.allPackagesLabel)) {
						filter = "16";
					}
				}
				
				int page = 0;
                // These flags record why paging stopped, so the result can become a marker string
                // instead of the page list.
                boolean isSdNeedLogin = false;
                boolean isAdminFromWan = false;

				
				try {
					while (true) {
                        HttpPost request;

                        if (UiUtils.serverMode == UiUtils.ServerMode.prod_LTE) {
                            request = UiUtils.createHttpPost(FileAct_Imi.currentUrl
                                    + "wxml/sd_show_curr.xml");
                        } else {
                            request = UiUtils.createHttpPost(FileAct_Imi.currentUrl
                                    + "sd_show_curr.xml");
                        }
						
						List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
						nameValuePairs.add(new BasicNameValuePair("path", path));
						nameValuePairs.add(new BasicNameValuePair("page", Integer.toString(page)));
						nameValuePairs.add(new BasicNameValuePair("filter", filter));
						request.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
						
						HttpClient client = UiUtils.createHttpClient();

						HttpResponse response = client.execute(request);
						
						// An error answer ends the paging with the pages read so far.
						if (response.getStatusLine().getStatusCode() != 200) {
							break;
						}

						String content = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);

                        if (UiUtils.isSdLoginPage(content)) {
                            isSdNeedLogin = true;
                            break;
                        }

                        // An sd_st value of "4" stops paging and marks the result
                        // ADMIN_FROM_WAN_OK_BUT_INT_NO.
                        String strSdSt = UiUtils.extractXmlTagValue(content, "sd_st");
                        if ((strSdSt != null) && (strSdSt.equals("4"))) {
                            isAdminFromWan = true;
                            break;
                        }

                        // These static fields of FileAct_Imi are overwritten on every page, so the
                        // last page read decides their values.
                        FileAct_Imi.emptyString = UiUtils.extractXmlValue(content, "<tcap>", "</tcap>");
                        FileAct_Imi.blankString = UiUtils.extractXmlValue(content, "<free>", "</free>");


						FileInfo[] fileList = UiUtils.parseFileList(content);
						if (fileList == null) break;
						resultPathList.add(fileList);

						// Only a full page of 100 entries asks for another. For example, 250
						// entries take three requests that return 100, 100 and 50.
						if (fileList.length != 100) break;
						page ++;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

                // The login marker takes precedence over the admin marker, and either one replaces
                // the page list in the result. Even so, paths below is still rebuilt from any
                // pages read before the stop.
                if (isSdNeedLogin) {
                    task.result = "SD_NEED_LOGIN";
                } else if (isAdminFromWan) {
                    task.result = "ADMIN_FROM_WAN_OK_BUT_INT_NO";
                } else {
                    task.result = resultPathList;
                }

                if (!resultPathList.isEmpty()) {
                	paths.clear();
                	// Only the literal "<All Image>" path keeps every entry; any other path keeps
                	// image names only.
                	if (task.path.equals("<All Image>")) {
                		for (int k = 0; k < resultPathList.size(); k ++) {
                			FileInfo[] list = (FileInfo[])resultPathList.get(k);
                			for (int m = 0; m < list.length; m ++) {
                				FileInfo file = (FileInfo) list[m];
                				paths.add(file.path + file.name);
                			}
                		}	
                	} else {
                		for (int k = 0; k < resultPathList.size(); k ++) {
                			FileInfo[] list = (FileInfo[])resultPathList.get(k);
                			for (int m = 0; m < list.length; m ++) {
                				FileInfo file = (FileInfo) list[m];
                                // A null name ends the scan of that page only; later pages are
                                // still read.
                                if (file.name == null) break;
                				if (isImageFile(file.name))
                					paths.add(file.path + file.name);
                			}
                		}	
                	}
                }
                // Refresh tasks are dispatched in every case, including after an exception.
                task.dispatch();
			} else if (task.type == FileTask.SEARCH_SERVER) {
                // Other task types are dropped without a dispatch.
                runSearch(task);
            }
		}
	}
}
