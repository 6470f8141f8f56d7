/*
 * Receives a long task's progress as a percent, status text and title, and is polled for
 * cancellation.
 */
package com.sydalia.ui.file.download;

import android.content.Context;

public interface ProgressCallback {
	public Context getContext();
	public boolean isCancelled();
	public void showStatus(int percent, String info);
	public void setProgress(int percent);
	public void setTitle(String title);
}
