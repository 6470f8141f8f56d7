/*
 * Carries one request to a worker thread: the type (REFRESH_LIST by default) and the path go in,
 * the result comes back, and dispatch posts callback to the handler.
 */
package com.sydalia.ui.file.imi;

import android.os.Handler;

public final class FileTask {
    public static final int REFRESH_LIST = 1;
    public static final int SEARCH_SERVER = 2;
	Handler handler;
	Runnable callback;
   	public int type;
    public String path;
	public Object result = null;
	
	 public FileTask(String path, Handler handler) {
			this.handler = handler;
		 	this.type = REFRESH_LIST;
		 	this.path = path;
		}
    
    public final void dispatch() {
		handler.post(callback);
	}
}
