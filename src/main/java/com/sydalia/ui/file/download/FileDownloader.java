/*
 * Downloads files and whole folders from the device's web server into the download folder on
 * external storage, and reports to a DownloadCallback as it goes. downloadAll takes each chosen
 * entry and hands it to downloadEntry, which calls itself for folders. For a folder, it posts for
 * the listing page by page, then downloads each listed item into a matching local subfolder. For a
 * file, it streams the bytes from the server's sd path. A status box (0 running, -1 failed, 1
 * cancelled) and a count box are shared down the recursion, and every target path is checked to
 * stay inside the download folder.
 */
package com.sydalia.ui.file.download;

import android.net.Uri;
import android.os.Environment;

import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.IntBox;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.file.FileInfo;
import com.sydalia.ui.file.imi.FileAct_Imi;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.melbeZo.fexplorer.EntryConverter;
import net.melbeZo.fexplorer.FileItem;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public final class FileDownloader {
	/**
	 * This is the root for every download, and isInsideDownloadDir compares canonical paths
	 * against it.
	 */
	public static final String downloadDir = Environment
			.getExternalStorageDirectory().toString() + "/download";

	/**
	 * 
	 * @param b
	 *            总大小
	 */
	private static String formatSize(long b) {
		// Picks the largest binary unit not above the value and prints two decimals, so 1536 gives
		// 1.50 KB and 1048576 gives 1.00 MB.
		if (b < 1024) {
			return String.format(Locale.getDefault(), "%1$.2f B", (float) b);
		} else if (b < 1048576) {
			return String.format(Locale.getDefault(), "%1$.2f KB",
					(float) b / 1024);
		} else if (b < 1073741824) {
			return String.format(Locale.getDefault(), "%1$.2f MB",
					(float) b / 1048576);
		} else {
			return String.format(Locale.getDefault(), "%1$.2f GB",
					(float) b / 1073741824);
		}
	}

	/**
	 * @return the number successfully downloaded
	 */
	public static int downloadAll(ArrayList<FileItem> entries,
			DownloadCallback callback) {
		// Returns the number of files written even when a later entry fails or is cancelled; the
		// final setStatus and updateProgress calls happen only when status is still 0.
		ensureDownloadDir();

		// The boxes let the recursive downloadEntry update status and count in place at every
		// level.
		IntBox status = new IntBox();
		IntBox n = new IntBox();
		n.value = 0;
		status.value = 0;

		for (int i = 0; i < entries.size(); i++) {
			FileItem entry = entries.get(i);
			// Top-level entries land directly in the download folder, and subfolders are added
			// inside downloadEntry.
			String targetDir = downloadDir + File.separator;
			File file = new File(targetDir);
			if (!file.exists()) {
				file.mkdirs();
			}
			// A false return means status became -1 or 1, so the remaining entries are skipped.
			if (!downloadEntry(entry, targetDir, callback, status, n)) {
				break;
			}
		}
		// Failure and cancel already sent their status from downloadEntry, so here only a clean
		// run reports 0 together with the count.
		if (status.value == 0) {
			callback.setStatus(status.value);
			callback.updateProgress(status.value, n.value);
		}
		return n.value;
	}

	// status values: -1 = failed, 0 = running, 1 = cancelled
	private static boolean downloadEntry(FileItem entry, String targetDir,
			DownloadCallback callback, IntBox status, IntBox n) {
		// Runs at each level, so the root exists before any path check or write.
		ensureDownloadDir();

		if (entry.directory) { // directory
			// The local subfolder mirrors the remote one, and the containment check rejects names
			// such as .. that would resolve outside the download folder.
			final String newTargetDir = targetDir + entry.name + File.separator;
			File newTargetFile = new File(newTargetDir);
			if (!isInsideDownloadDir(newTargetFile)) {
				status.value = -1;
				callback.setStatus(status.value);
				return false;
			}
			if (!newTargetFile.exists()) {
				newTargetFile.mkdirs();
			}
			int page = 0;
			ArrayList<FileInfo[]> pages = null;

			final String fileUrl = entry.path + entry.name + File.separator;
			try {
				while (true) {
					HttpPost post = null;
					// The listing document has a wxml prefix only in the prod_LTE server mode.
					if (UiUtils.serverMode == UiUtils.ServerMode.prod_LTE) {
						post = UiUtils.createHttpPost(FileAct_Imi.currentUrl
								+ "wxml/sd_show_curr.xml");
					} else {
						post = UiUtils.createHttpPost(FileAct_Imi.currentUrl
								+ "sd_show_curr.xml");
					}
					List<NameValuePair> parameters = new ArrayList<NameValuePair>();
					// The folder path, the zero-based page number and a fixed filter value are
					// posted form-encoded in UTF-8.
					parameters.add(new BasicNameValuePair("path", fileUrl));
					parameters.add(new BasicNameValuePair("page", Integer
							.toString(page)));
					parameters.add(new BasicNameValuePair("filter", "255"));
					HttpEntity entity = null;
					entity = new UrlEncodedFormEntity(parameters, HTTP.UTF_8);
					post.setEntity(entity);
					HttpResponse response = UiUtils.createHttpClient()
							.execute(post);
					// A non-200 reply ends the listing with the pages read so far.
					if (response.getStatusLine().getStatusCode() == 200) {
						FileInfo[] infos = UiUtils.parseFileList(EntityUtils
								.toString(response.getEntity(), HTTP.UTF_8));
						// An unparsable reply ends paging; if it comes on page 0, pages stays null
						// and the folder counts as failed.
						if (infos == null) {
							break;
						}
						if (pages == null) {
							pages = new ArrayList<FileInfo[]>();
						}
						pages.add(infos);
						// a full page holds 100 entries; a shorter one is the last
						if (infos.length != 100) {
							break;
						}
					} else {
						break;
					}
					++page;
				}
			} catch (Exception e) {
				// Any network or parse error marks failure, so pages already read are not
				// downloaded, because status is no longer 0.
				status.value = -1;
				callback.setStatus(status.value);
				e.printStackTrace();
			}
			// Recursion starts only after the whole listing is collected, so a folder's listing
			// requests never interleave with its downloads.
			if (pages == null) {
				status.value = -1;
				callback.setStatus(status.value);
			} else if (status.value == 0) {
				for (int i = 0; i < pages.size(); i++) {
					FileInfo[] infos = pages.get(i);
					for (int j = 0; j < infos.length; j++) {
						final FileItem item = EntryConverter.toFileItem(infos[j]);
						// Children share status and n, so a failure or cancel deep in the tree
						// shows here through the returned value.
						if (!downloadEntry(item, newTargetDir, callback,
								status, n)) {
							break;
						}
					}
				}
			}

			// This is true only if the listing and every child finished with status 0.
			return (status.value == 0);
		} else { // file
			// This name is shown before any bytes arrive and is replaced if a free numbered name
			// has to be chosen.
			callback.setFileName(entry.name);
			callback.showMessage(0,
					callback.getContext().getString(R.string.please_wait));

			HttpURLConnection conn = null;
			File file = null;
			FileOutputStream fos = null;
			BufferedInputStream bis = null;
			// Starts at -1, so an exception before the copy finishes leaves the entry marked
			// failed; 0 means done and 1 means cancelled.
			int fail = -1;

			// The remote path and name are URI-encoded and appended to the server's sd prefix for
			// a plain GET.
			final String downloadURL = FileAct_Imi.currentUrl + "sd"
					+ Uri.encode(entry.path + entry.name);
			try {
				URL url = new URL(downloadURL);
				conn = (HttpURLConnection) url.openConnection();

				// The containment check runs before any file is created, so a name that escapes
				// throws and counts as a failure.
				String newFileName = targetDir + entry.name;
				if (!isInsideDownloadDir(new File(newFileName))) {
					throw new IOException("Invalid file name: " + entry.name);
				}
				file = new File(newFileName);

				// pick a free "name N.ext" if the target already exists
				if (file.exists()) {
					// Splits at the last dot, so archive.tar.gz gives name archive.tar and ext gz,
					// and the tries are archive.tar 1.gz, archive.tar 2.gz and so on; a name
					// without a dot gets no extension.
					int pos = entry.name.lastIndexOf('.');
					String name = null;
					String ext = null;
					if (pos == -1) {
						name = entry.name;
						ext = "";
					} else {
						name = entry.name.substring(0, pos);
						ext = entry.name.substring(pos + 1, entry.name.length());
					}

					for (int i = 1;; ++i) {
						if (ext.equals("")) {
							newFileName = targetDir + name + " " + i;
						} else {
							newFileName = targetDir + name + " " + i + "." + ext;
						}
						if (!isInsideDownloadDir(new File(newFileName))) {
							// Clearing file before throwing keeps the finally block from deleting
							// the existing file tried last.
							file = null;
							throw new IOException("Invalid file name: " + entry.name);
						}
						file = new File(newFileName);
						if (!file.exists()) {
							// Creating the empty file reserves the numbered name before the output
							// stream opens it.
							file.createNewFile();
							callback.setFileName(file.getName());
							break;
						}
					}
				}

				InputStream is = conn.getInputStream();
				bis = new BufferedInputStream(is);
				fos = new FileOutputStream(file);

				// Copies in 100 KB chunks and reports after each chunk.
				byte[] buf = new byte[100 * 1024];
				int length;
				final long total = entry.size;
				final String fileSize = formatSize(total);
				long count = 0L;
				while ((length = is.read(buf)) != -1) {
					// Cancel is polled before each chunk is written, so the chunk read just then
					// is dropped.
					if (callback.isCancelled2()) {
						fail = 1;
						break;
					}
					fos.write(buf, 0, length);
					count += length;
					// A size listed as 0 (a listing older than the file's bytes) shows as
					// complete instead of dividing by zero.
					int percent = total > 0 ? (int)(count * 100 / total) : 100;
					// For example, 51200 of 204800 bytes gives 25 and the text 50.00 KB/200.00 KB.
					callback.showMessage(percent, formatSize(count) + "/" + fileSize);
				}
				// Checks cancel again after the last chunk, so a cancel at the end of the stream
				// still counts; otherwise the file is marked done.
				fail = callback.isCancelled2() ? 1 : 0;

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Success sends no status here, because downloadAll reports it at the end.
				if (fail != 0) {
					callback.setStatus(fail);
				}
				if (bis != null) {
					try {
						bis.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (fos != null) {
					try {
						fos.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (conn != null) {
					conn.disconnect();
				}
				// A failed or cancelled file is deleted so no partial copy remains, and its code
				// moves into the shared status; only a complete file adds to n.
				if (fail != 0) {
					status.value = fail;
					if (file != null) {
						file.delete();
					}
				} else {
					++n.value;
				}
			}

			return (fail == 0);
		}
	}

	private static boolean isInsideDownloadDir(File file) {
		try {
			// Canonical paths resolve .. and symbolic links, so a path passes only if it is the
			// folder itself or lies below it; adding the separator keeps a sibling such as
			// download2 from matching, and any IOException counts as outside.
			String base = new File(downloadDir).getCanonicalPath();
			String path = file.getCanonicalPath();
			return path.equals(base) || path.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	private static void ensureDownloadDir() {
		File file = new File(downloadDir);
		if (!file.exists()) {
			file.mkdirs();
		}
	}
}
