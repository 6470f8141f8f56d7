/*
 * Lets the downloader report a file's name, its progress and text, and its final status and count,
 * and poll for cancellation.
 */
package com.sydalia.ui.file.download;

import android.content.Context;

public interface DownloadCallback {
	public Context getContext();

	public boolean isCancelled2();

	public void showMessage(int progress, String message);

	public void updateProgress(int C, int n);

	public void setStatus(int err);

	public void setFileName(String fileName);
}
