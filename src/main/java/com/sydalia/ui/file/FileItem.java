/*
 * Wraps one entry of a file browser that spans three back ends (a local java.io.File, an SMB share
 * through jcifs, and an HTTP file server listed by posting to sd_show_curr.xml) plus three virtual
 * folders, ~, ~/Local and ~/MIFI, that join them into one tree. The type field picks the back end
 * and decides what target holds, and most methods switch on it, so type and target must agree.
 * Paths enter through the String constructor, which parses them into a type, and the listing
 * methods build child items of the matching kind. Operations a type does not support return false,
 * null or 0, and most back-end exceptions are printed and swallowed.
 */
package com.sydalia.ui.file;

import android.net.Uri;
import android.util.Log;

import com.sydalia.ui.DeviceConfig;
import com.sydalia.ui.MainActivity;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.smb.FileListTask;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import jcifs.Config;
import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileInputStream;
import jcifs.smb.SmbFileOutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public final class FileItem {
	/**
	 * Back ends and virtual folders; DEFAULT marks an item that could not be resolved, such as an
	 * SMB URL whose SmbFile constructor threw, and most methods treat it as absent.
	 */
	public enum FileType {
		LOCAL_FILE, NET_FILE, HTTP_FILE, VIRTUAL_ROOT, VIRTUAL_LOCAL, VIRTUAL_CLOUDS, DEFAULT
	}

	/**
	 * Selects how target is read; it is package-visible and not final, so any code that reassigns
	 * it must also swap target to the matching object.
	 */
	FileType type = FileType.DEFAULT;
	/**
	 * Holds a File for LOCAL_FILE, an SmbFile for NET_FILE, a FileInfo for HTTP_FILE and
	 * VIRTUAL_CLOUDS, and null for VIRTUAL_ROOT, VIRTUAL_LOCAL and unresolved items; methods cast
	 * it without an instanceof check, so a mismatch fails the cast.
	 */
	public Object target;

	/**
	 * Relies on the caller to pass a target of the class that matches type; the listing code uses
	 * it to wrap FileInfo entries returned by the server.
	 */
	public FileItem(FileType type, Object target) {
		this.type = type;
		this.target = target;
	}

	/**
	 * Used by the local listing to wrap each child File directly, without the path parsing of the
	 * String constructor.
	 */
	private FileItem(File file) {
		this.target = file;
		this.type = FileType.LOCAL_FILE;
	}

	public FileItem(String url) {
		if (url.equals("~")) {
			this.type = FileType.VIRTUAL_ROOT;
		} else if (url.equals("~" + File.separator + "Local")) {
			this.type = FileType.VIRTUAL_LOCAL;
		} else if (url.equals("~" + File.separator + "MIFI")) {
			// The MIFI root is an HTTP directory at server path "sd"; length -1 is the directory
			// marker that isDirectory2 and isFile2 test.
			FileInfo info = new FileInfo();
			info.path = "sd";
			info.length = -1;

			this.target = info;
			this.type = FileType.VIRTUAL_CLOUDS;
		} else {
			String temp = "~" + File.separator;

			if (url.startsWith(temp)) {
				String path = url.substring(temp.length());

				// Example with separator "/": "~/Local/Music" gives path "Local/Music", drops the
				// six characters of "Local/" to leave "Music", and becomes the File defaultLabel +
				// "/Music". A ~/ path starting with neither Local nor MIFI leaves the item DEFAULT
				// with no target.
				if (path.startsWith("Local")) {
					path = path.substring((("Local" + File.separator)).length());

					temp = UiUtils.defaultLabel + File.separator;
					path = temp + path;

					this.target = new File(path);
					this.type = FileType.LOCAL_FILE;
				} else if (path.startsWith("MIFI")) {
					// Drops the four letters of "MIFI", so "~/MIFI/photos" keeps "/photos",
					// leading separator included, as the server-relative path.
					path = path.substring(4);

					FileInfo info = new FileInfo();
					info.path = path;

					this.target = info;
					this.type = FileType.HTTP_FILE;
				}
			} else if (url.startsWith(UiUtils.defaultLabel)) {
				this.target = new File(url);
				this.type = FileType.LOCAL_FILE;
			} else if (url.startsWith("http://" + DeviceConfig.getIpAddress() + "/")) {
				FileInfo info = new FileInfo();
				info.path = url;

				this.target = info;
				this.type = FileType.HTTP_FILE;
			} else if (url.startsWith("smb://" + DeviceConfig.getIpAddress() + "/")) {
				// Points jcifs name resolution at the device before the SmbFile is built, and uses
				// fixed credentials for the share.
				Config.setProperty("jcifs.netbios.wins", DeviceConfig.getIpAddress());
				NtlmPasswordAuthentication auth = new NtlmPasswordAuthentication("", "smbuser", "PASSWORD_PLACEHOLDER");

				try {
					this.target = new SmbFile(url, auth);
					this.type = FileType.NET_FILE;
				} catch (Exception e) {
					e.printStackTrace();
					String err = "EXCEPTION" + e.getMessage();
					this.type = FileType.DEFAULT;
				}
			} else {
				FileInfo info = new FileInfo();
				
				// Relative paths get the server URL and "sd" as prefix; with no server URL set,
				// the FileInfo keeps its default path.
				if (!MainActivity.isServerUrlUnset())
					info.path = MainActivity.getServerUrl() + "sd" + url;

				this.target = info;
				this.type = FileType.HTTP_FILE;
			}
		}
	}

	private FileItem(SmbFile file) {
		this.target = file;
		this.type = FileType.NET_FILE;
	}

	public final FileItem.FileType getType() {
		return type;
	}

	/**
	 * Only local and SMB items can report readable; HTTP, virtual and unresolved items return
	 * false, as does any SMB error.
	 */
	public final boolean canRead2() {
		if (type == FileType.LOCAL_FILE) {
			if (target != null) {
				File f = (File) target;
				return f.canRead();
			}
		} else if (type == FileType.NET_FILE) {
			SmbFile file = (SmbFile) target;

			try {
				return file.canRead();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Same dispatch as canRead2: SMB errors and every type other than local and SMB give false.
	 */
	public final boolean canWrite2() {
		if (type == FileType.LOCAL_FILE) {
			if (target != null) {
				File f = (File) target;
				return f.canWrite();
			}
		} else if (type == FileType.NET_FILE) {
			SmbFile file = (SmbFile) target;

			try {
				return file.canWrite();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * HTTP and all virtual items are reported as existing without any network check; only local
	 * and SMB items are actually probed.
	 */
	public final boolean exists2() {
		if (type == FileType.LOCAL_FILE) {
			if (target != null) {
				File f = (File) target;
				return f.exists();
			}
		} else if (type == FileType.HTTP_FILE) {
			return true;
		} else if (type == FileType.NET_FILE) {
			SmbFile file = (SmbFile) target;

			try {
				return file.exists();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (type == FileType.VIRTUAL_ROOT || type == FileType.VIRTUAL_LOCAL || type == FileType.VIRTUAL_CLOUDS) {
			return true;
		}
		return false;
	}

	/**
	 * An HTTP item counts as a file when its length is anything but -1; for example, a FileInfo
	 * with length 2048 is a file and one with -1 is a directory. Virtual items are never files.
	 */
	public final boolean isFile2() {
		if (type == FileType.LOCAL_FILE) {
			if (target != null) {
				File f = (File) target;
				return f.isFile();
			}
		} else if (type == FileType.HTTP_FILE) {
			if (target != null) {
				FileInfo info = (FileInfo) target;
				return info.length != -1;
			}
		} else if (type == FileType.NET_FILE) {
			SmbFile file = (SmbFile) target;

			try {
				return file.isFile();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * dst must hold the same kind of target. A local rename casts dst.target to File outside any
	 * try, so a non-local dst throws ClassCastException. The SMB branch reports true whenever
	 * renameTo returns without an exception and false on any error.
	 */
	public final boolean rename(FileItem dst) {
		if (type == FileType.LOCAL_FILE) {
			if (target != null) {
				File src = (File) target;
				File dstfile = (File) dst.target;
				return src.renameTo(dstfile);
			}
		} else if (type == FileType.NET_FILE) {
			SmbFile file = (SmbFile) target;

			try {
				SmbFile dstfile = (SmbFile) dst.target;
				file.renameTo(dstfile);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * The local branch reports File.mkdir's result, which is false when the directory exists or
	 * its parent is missing; SMB reports true unless jcifs throws.
	 */
	public final boolean mkdir2() {
		if (type == FileType.LOCAL_FILE) {
			if (target != null) {
				File f = (File) target;
				return f.mkdir();
			}
		} else if (type == FileType.NET_FILE) {
			SmbFile file = (SmbFile) target;

			try {
				file.mkdir();
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * All three virtual folders are directories, and HTTP items use the same length -1 marker as
	 * isFile2, so for HTTP items with a target the two methods give opposite answers.
	 */
	public final boolean isDirectory2() {
		if (type == FileType.LOCAL_FILE) {
			if (target != null) {
				File f = (File) target;
				return f.isDirectory();
			}
		} else if (type == FileType.HTTP_FILE) {
			FileInfo info = (FileInfo) target;
			return info.length == -1;
		} else if (type == FileType.NET_FILE) {
			SmbFile file = (SmbFile) target;

			try {
				return file.isDirectory();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (type == FileType.VIRTUAL_ROOT) {
			return true;
		} else if (type == FileType.VIRTUAL_LOCAL) {
			return true;
		} else if (type == FileType.VIRTUAL_CLOUDS) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the children, null when they cannot be read, and an empty array for an empty folder.
	 * HTTP listings block the calling thread until the request ends, even though the request runs
	 * on a worker thread.
	 */
	public final FileItem[] listFiles2() {
		ArrayList<FileItem> nodes = null;
		FileItem thiz = this;

		// The while runs at most once because of the break; it acts as a block that the local
		// listing can leave early, and it stores the children in nodes for the conversion at the
		// end of the method.
		while (thiz.type == FileType.LOCAL_FILE) {
			if (thiz.target != null) {
				File f = (File) thiz.target;
				File[] files = f.listFiles();

				// File.listFiles returns null when the path is not a readable directory, and that
				// is passed on as null, which keeps it apart from the empty array for an empty
				// folder.
				if (files == null) {
					return null;
				} else {
					if (files.length > 0) {
						nodes = new ArrayList<FileItem>();
						for (int i = 0; i < files.length; i++) {
							FileItem file = new FileItem(files[i]);
							nodes.add(file);
						}
					} else {
						return new FileItem[0];
					}
				}
			} else {
				return null;
			}
			break;
		}

		// The root always has exactly the two virtual children, built through the String
		// constructor so they get their virtual types.
		if (thiz.type == FileType.VIRTUAL_ROOT) {
			FileItem geli = new FileItem("~" + File.separator + "Local");
			FileItem mifi = new FileItem("~" + File.separator + "MIFI");

			FileItem[] children = new FileItem[] { geli, mifi };
			return children;
		} else if (thiz.type == FileType.VIRTUAL_LOCAL) {
			// Delegates to an item built from defaultLabel and lists it recursively, giving null
			// when that path is missing or is not a directory.
			String path = UiUtils.defaultLabel;

			FileItem item = new FileItem(path);
			if (item.exists2() && item.isDirectory2()) {
				return item.listFiles2();
			} else {
				return null;
			}
		} else if (thiz.type == FileType.VIRTUAL_CLOUDS || thiz.type == FileType.HTTP_FILE) {
			// nodes2 is filled only by the worker thread; thread.join below makes those additions
			// visible to this thread before they are read.
			final ArrayList<Object> nodes2 = new ArrayList<Object>();
			final FileInfo info = (FileInfo) thiz.target;

			// Fetches the SD card listing on a worker thread; a "Fail" entry marks an error
			Runnable runable = new Runnable() {

				@Override
				public void run() {
					String url = UiUtils.serverMode == UiUtils.ServerMode.prod_LTE
							? MainActivity.getServerUrl() + "wxml/sd_show_curr.xml"
							: MainActivity.getServerUrl() + "sd_show_curr.xml";
					try {
						HttpPost httppost = UiUtils.createHttpPost(url);
						List<NameValuePair> nvps = new ArrayList<NameValuePair>();
						String path;
						// A full URL is turned back into a server path by cutting off the server
						// URL plus "sd"; otherwise path and name are joined. Example: path
						// "/music/" and name "live" give "/music/live", then "/music/live/" once
						// the separator is added.
						if (info.path.startsWith("http://")) {
							String temp = MainActivity.getServerUrl() + "sd";
							path = info.path.substring(temp.length());
						} else {
							path = info.path + info.name;
						}
						// The server is always sent a folder path that ends in a separator.
						if (!path.endsWith(File.separator)) {
							path += File.separator;
						}
						nvps.add(new BasicNameValuePair("path", path));
						// Only page 0 is requested, with filter 255.
						nvps.add(new BasicNameValuePair("page", "0"));
						nvps.add(new BasicNameValuePair("filter", "255"));

						httppost.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));

						HttpClient httpClient = UiUtils.createHttpClient();
						HttpResponse response = httpClient.execute(httppost);
						// A non-200 status adds nothing, so the caller gets an empty array, not
						// null.
						if (response.getStatusLine().getStatusCode() == 200) {
							String xml = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);

							FileInfo[] entries = UiUtils.parseFileList(xml);
							for (int i = 0; i < entries.length; i++) {
								nodes2.add(new FileItem(FileType.HTTP_FILE, entries[i]));
							}
						}
					} catch (Exception e) {
						// The "Fail" marker lets the joining thread tell an error apart from an
						// empty folder.
						nodes2.add("Fail");
						e.printStackTrace();
					}
				}
			};

			Thread thread = new Thread(runable);
			thread.start();

			try {
				// Blocks until the request ends. A list whose first element is not a FileItem,
				// meaning the "Fail" marker, yields null; an empty list yields an empty array.
				thread.join();
				if (nodes2.size() > 0) {
					if (nodes2.get(0) instanceof FileItem) {
						return nodes2.toArray(new FileItem[nodes2.size()]);
					}
					return null;
				}
				return nodes2.toArray(new FileItem[nodes2.size()]);
			} catch (Exception e) {
				// An InterruptedException from join lands here and yields null.
				return null;
			}
		} else if (thiz.type == FileType.VIRTUAL_CLOUDS || thiz.type == FileType.NET_FILE) {
			SmbFile file = (SmbFile) thiz.target;

			FileListTask task = new FileListTask(2, file, null);
			task.execute();

			SmbFile[] files = task.getFiles();
			if (files == null) {
				return null;
			} else {
				if (files.length > 0) {
					FileItem[] children = new FileItem[files.length];
					for (int i = 0; i < files.length; i++) {
						children[i] = new FileItem((SmbFile) files[i]);
					}
					return children;
				} else {
					return new FileItem[0];
				}
			}
		}

		if (nodes != null) {
			FileItem[] children = new FileItem[nodes.size()];
			nodes.toArray(children);

			return children;
		}

		return null;
	}

	/**
	 * Same dispatch as listFiles2 with a name filter. Local listings filter through
	 * File.listFiles(filter), and SMB listings pass filter to FileListTask with first argument 1
	 * instead of 2. The HTTP branch sends the same request and returns the entries unfiltered.
	 */
	public final FileItem[] listFiltered(FileNameFilter filter) {
		ArrayList<FileItem> nodes = null;
		FileItem thiz = this;

		while (thiz.type == FileType.LOCAL_FILE) {
			if (thiz.target != null) {
				File f = (File) thiz.target;
				File[] files = f.listFiles(filter);

				if (files == null) {
					return null;
				} else {
					if (files.length > 0) {
						nodes = new ArrayList<FileItem>();
						for (int i = 0; i < files.length; i++) {
							FileItem file = new FileItem(files[i]);
							nodes.add(file);
						}
					} else {
						return new FileItem[0];
					}
				}
			} else {
				return null;
			}
			break;
		}

		if (thiz.type == FileType.VIRTUAL_ROOT) {
			FileItem geli = new FileItem("~" + File.separator + "Local");
			FileItem mifi = new FileItem("~" + File.separator + "MIFI");

			FileItem[] children = new FileItem[] { geli, mifi };
			return children;
		} else if (thiz.type == FileType.VIRTUAL_LOCAL) {
			String path = UiUtils.defaultLabel;

			FileItem item = new FileItem(path);
			if (item.exists2() && item.isDirectory2()) {
				// Recurses with the same filter, so the local root is filtered like any other
				// directory.
				return item.listFiltered(filter);
			} else {
				return null;
			}
		} else if (thiz.type == FileType.VIRTUAL_CLOUDS || thiz.type == FileType.HTTP_FILE) {
			final ArrayList<Object> nodes2 = new ArrayList<Object>();
			final FileInfo info = (FileInfo) thiz.target;

			// Fetches the SD card listing on a worker thread; a "Fail" entry marks an error
			Runnable runable = new Runnable() {

				@Override
				public void run() {
					try {
						// Same listing request as listFiles2, on the server's URL.
						HttpPost httppost = UiUtils.createHttpPost(UiUtils.serverMode == UiUtils.ServerMode.prod_LTE
								? MainActivity.getServerUrl() + "wxml/sd_show_curr.xml"
								: MainActivity.getServerUrl() + "sd_show_curr.xml");
						List<NameValuePair> nvps = new ArrayList<NameValuePair>();
						String path;
						if (info.path.startsWith("http://")) {
							String temp = MainActivity.getServerUrl() + "sd";
							path = info.path.substring(temp.length());
						} else {
							path = info.path + info.name;
						}
						if (!path.endsWith(File.separator)) {
							path += File.separator;
						}
						nvps.add(new BasicNameValuePair("path", path));
						nvps.add(new BasicNameValuePair("page", "0"));
						nvps.add(new BasicNameValuePair("filter", "255"));

						httppost.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));

						HttpClient httpClient = UiUtils.createHttpClient();
						HttpResponse response = httpClient.execute(httppost);
						if (response.getStatusLine().getStatusCode() == 200) {
							String xml = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);

							FileInfo[] entries = UiUtils.parseFileList(xml);
							for (int i = 0; i < entries.length; i++) {
								nodes2.add(new FileItem(FileType.HTTP_FILE, entries[i]));
							}
						}
					} catch (Exception e) {
						nodes2.add("Fail");
						e.printStackTrace();
					}
				}
			};

			Thread thread = new Thread(runable);
			thread.start();

			try {
				thread.join();
				if (nodes2.size() > 0) {
					if (nodes2.get(0) instanceof FileItem) {
						return nodes2.toArray(new FileItem[nodes2.size()]);
					}
					return null;
				}
				return nodes2.toArray(new FileItem[nodes2.size()]);
			} catch (Exception e) {
				return null;
			}
		} else if (thiz.type == FileType.VIRTUAL_CLOUDS || thiz.type == FileType.NET_FILE) {
			SmbFile file = (SmbFile) thiz.target;

			FileListTask task = new FileListTask(1, file, filter);
			task.execute();

			SmbFile[] files = task.getFiles();
			if (files == null) {
				return null;
			} else {
				if (files.length > 0) {
					FileItem[] children = new FileItem[files.length];
					for (int i = 0; i < files.length; i++) {
						children[i] = new FileItem((SmbFile) files[i]);
					}
					return children;
				} else {
					return new FileItem[0];
				}
			}
		}

		if (nodes != null) {
			FileItem[] children = new FileItem[nodes.size()];
			nodes.toArray(children);

			return children;
		}

		return null;
	}

	public final String getPath2() {
		if (type == FileType.LOCAL_FILE) {
			if (target != null) {
				File f = (File) target;
				return f.getPath();
			}
		} else if (type == FileType.HTTP_FILE) {
			if (target != null) {
				FileInfo info = (FileInfo) target;
				return info.path + info.name;
			}
		} else if (type == FileType.NET_FILE) {
			if (target != null) {
				SmbFile file = (SmbFile) target;
				return file.getPath();
			}
		} else if (type == FileType.VIRTUAL_ROOT) {
			return "~";
		} else if (type == FileType.VIRTUAL_LOCAL) {
			return "~" + File.separator + "Local";
		} else if (type == FileType.VIRTUAL_CLOUDS) {
			return "~" + File.separator + "MIFI";
		}
		return null;
	}

	/**
	 * Differs from getPath2 only for local items, where a relative File path is resolved against
	 * the working directory; remote and virtual items return the same strings.
	 */
	public final String getAbsolutePath2() {
		if (type == FileType.LOCAL_FILE) {
			if (target != null) {
				File f = (File) target;
				return f.getAbsolutePath();
			}
		} else if (type == FileType.HTTP_FILE) {
			if (target != null) {
				FileInfo info = (FileInfo) target;
				return info.path + info.name;
			}
		} else if (type == FileType.NET_FILE) {
			if (target != null) {
				SmbFile file = (SmbFile) target;
				return file.getPath();
			}
		} else if (type == FileType.VIRTUAL_ROOT) {
			return "~";
		} else if (type == FileType.VIRTUAL_LOCAL) {
			return "~" + File.separator + "Local";
		} else if (type == FileType.VIRTUAL_CLOUDS) {
			return "~" + File.separator + "MIFI";
		}
		return null;
	}

	public final String getName2() {
		if (type == FileType.LOCAL_FILE) {
			if (target != null) {
				File f = (File) target;
				return f.getName();
			}
		} else if (type == FileType.HTTP_FILE) {
			if (target != null) {
				FileInfo info = (FileInfo) target;
				return info.name;
			}
		} else if (type == FileType.NET_FILE) {
			if (target != null) {
				SmbFile file = (SmbFile) target;
				// jcifs names directories with a trailing slash; for example, "docs/" is trimmed
				// to "docs" so SMB names match the local form.
				String fname = file.getName();
				if (fname.endsWith(File.separator)) {
					fname = fname.substring(0, fname.length() - 1);
				}
				return fname;
			}
		} else if (type == FileType.VIRTUAL_ROOT) {
			return "~";
		} else if (type == FileType.VIRTUAL_LOCAL) {
			return "Local";
		} else if (type == FileType.VIRTUAL_CLOUDS) {
			return "MIFI";
		}
		return null;
	}

	/**
	 * Also creates missing parents. The local branch returns File.mkdirs's result, which is false
	 * when nothing was created; SMB reports true unless jcifs throws.
	 */
	public final boolean makeDirs() {
		if (type == FileType.LOCAL_FILE) {
			if (target != null) {
				File f = (File) target;
				return f.mkdirs();
			}
		} else if (type == FileType.NET_FILE) {
			SmbFile file = (SmbFile) target;

			try {
				file.mkdirs();
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * The local branch reports File.delete's result and SMB reports true unless jcifs throws; HTTP
	 * and virtual items cannot be deleted and return false.
	 */
	public final boolean delete() {
		if (type == FileType.LOCAL_FILE) {
			if (target != null) {
				File f = (File) target;

				try {
					return f.delete();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if (type == FileType.NET_FILE) {
			SmbFile file = (SmbFile) target;

			try {
				file.delete();
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * The local branch returns false when the file already exists, and IO errors are printed and
	 * become false; SMB reports true unless jcifs throws.
	 */
	public final boolean createNewFile() {
		if (type == FileType.LOCAL_FILE) {
			if (target != null) {
				File f = (File) target;

				try {
					return f.createNewFile();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if (type == FileType.NET_FILE) {
			SmbFile file = (SmbFile) target;

			try {
				file.createNewFile();
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * HTTP items are never hidden; for SMB the answer comes from jcifs, and errors count as not
	 * hidden.
	 */
	public final boolean isHidden2() {
		if (type == FileType.LOCAL_FILE) {
			if (target != null) {
				File f = (File) target;
				return f.isHidden();
			}
		} else if (type == FileType.HTTP_FILE) {
			return false;
		} else if (type == FileType.NET_FILE) {
			SmbFile file = (SmbFile) target;

			try {
				return file.isHidden();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Collapses the types into numeric codes: -1 for any virtual folder, 1 for SMB, 2 for HTTP,
	 * and 255 for local and unresolved items alike.
	 */
	public final int getTypeCode() {
		int code;

		if (type == FileType.VIRTUAL_ROOT || type == FileType.VIRTUAL_LOCAL || type == FileType.VIRTUAL_CLOUDS) {
			code = -1;
		} else if (type == FileType.NET_FILE) {
			code = 1;
		} else if (type == FileType.HTTP_FILE) {
			code = 2;
		} else {
			code = 255;
		}

		return code;
	}

	/**
	 * Only local and SMB items carry a timestamp; every other type, and any SMB error, gives 0.
	 */
	public final long lastModified2() {
		if (type == FileType.LOCAL_FILE) {
			File f = (File) target;
			return f.lastModified();
		} else if (type == FileType.NET_FILE) {
			SmbFile file = (SmbFile) target;

			try {
				return file.lastModified();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return 0;
	}

	/**
	 * As with lastModified2, the FileInfo length is not read here, so HTTP, virtual and failed SMB
	 * items report 0.
	 */
	public final long length2() {
		if (type == FileType.LOCAL_FILE) {
			File f = (File) target;
			return f.length();
		} else if (type == FileType.NET_FILE) {
			SmbFile file = (SmbFile) target;

			try {
				return file.length();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return 0;
	}

	/**
	 * Returns an open stream that the caller must close, or null when the type has no content, the
	 * server URL is unset, the response is not 200, or opening fails; no exception escapes.
	 */
	public final InputStream openInputStream() {
		InputStream is = null;

		if (type == FileType.LOCAL_FILE) {
			if (target != null) {
				File f = (File) target;

				try {
					is = new FileInputStream(f);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if (type == FileType.HTTP_FILE) {
			if (MainActivity.isServerUrlUnset()) {
				return null;
			}
			FileInfo info = (FileInfo) target;
			String path = Uri.encode(info.path + info.name);
			if (!path.startsWith("http://")) {
				path = MainActivity.getServerUrl() + "sd" + path;
			}

			try {
				URL url = new URL(path);

				URLConnection conn = url.openConnection();
				if (conn instanceof HttpURLConnection) {
					try {
						HttpURLConnection httpConnection = (HttpURLConnection) conn;

						// Redirects are followed, and only a 200 response yields a stream; any
						// other code leaves is null.
						httpConnection.setAllowUserInteraction(false);
						httpConnection.setInstanceFollowRedirects(true);
						httpConnection.setRequestMethod("GET");
						httpConnection.connect();
						int response = httpConnection.getResponseCode();

						if (response == HttpURLConnection.HTTP_OK) {
							is = httpConnection.getInputStream();
						}
					} catch (Exception ex) {
						// Connection failures are logged and rethrown as IOException, which the
						// outer catch prints, so the method still returns null.
						Log.d("Networking", ex.getLocalizedMessage());
						throw new IOException("Error connecting");
					}
				} else {
					throw new IOException("Not an HTTP connection");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (type == FileType.NET_FILE) {
			// SMB reads are wrapped in a BufferedInputStream over an SmbFileInputStream.
			SmbFile file = (SmbFile) target;

			try {
				is = new BufferedInputStream(new SmbFileInputStream(file));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return is;
	}

	/**
	 * Only local and SMB items are writable. A local FileOutputStream truncates an existing file,
	 * and other types or open failures return null.
	 */
	public final OutputStream openOutputStream() {
		OutputStream os = null;

		if (type == FileType.LOCAL_FILE) {
			if (target != null) {
				File f = (File) target;

				try {
					os = new FileOutputStream(f);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if (type == FileType.NET_FILE) {
			if (target != null) {
				SmbFile file = (SmbFile) target;

				try {
					os = new BufferedOutputStream(new SmbFileOutputStream(file));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return os;
	}

	/**
	 * Runs asynchronously and returns at once. Raw FileInfo objects, or a single "Fail" when
	 * the request or its parsing fails, are appended to the caller's list from the worker thread.
	 */
	public final void fetchListing(final ListingCallback callback, final ArrayList<Object> nodes) {
		// Only HTTP items start a request; for any other type the method returns without ever
		// calling the callback.
		if (this.type == FileType.HTTP_FILE) {
			final FileInfo info = (FileInfo) target;

			// Fills nodes with the raw entries in the background and notifies the callback when done
			Runnable runable = new Runnable() {

				@Override
				public void run() {
					try {
						HttpPost httppost = UiUtils.createHttpPost(UiUtils.serverMode == UiUtils.ServerMode.prod_LTE
								? MainActivity.getServerUrl() + "wxml/sd_show_curr.xml"
								: MainActivity.getServerUrl() + "sd_show_curr.xml");
						List<NameValuePair> nvps = new ArrayList<NameValuePair>();

						String path;
						if (info.path.startsWith("http://")) {
							String temp = MainActivity.getServerUrl() + "sd";
							path = info.path.substring(temp.length());
						} else {
							path = info.path + info.name;
						}
						if (!path.endsWith(File.separator)) {
							path += File.separator;
						}

						nvps.add(new BasicNameValuePair("path", path));
						nvps.add(new BasicNameValuePair("page", "0"));
						nvps.add(new BasicNameValuePair("filter", "255"));

						httppost.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));

						HttpClient httpClient = UiUtils.createHttpClient();
						HttpResponse response = httpClient.execute(httppost);
						// Unlike the blocking listings, this path reports both a null parse result
						// and a non-200 status as "Fail", and it stores FileInfo entries rather
						// than FileItems.
						if (response.getStatusLine().getStatusCode() == 200) {
							String xml = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);

							FileInfo[] entries = UiUtils.parseFileList(xml);
							if (entries == null) {
								nodes.add("Fail");
							} else {
								for (int i = 0; i < entries.length; i++) {
									nodes.add(entries[i]);
								}
							}
						} else {
							nodes.add("Fail");
						}
					} catch (Exception e) {
						nodes.add("Fail");
						e.printStackTrace();
					}
					// The callback fires once the request ends. A non-200 status or an exception
					// appends "Fail" first.
					if (callback != null) {
						// onComplete runs on the worker thread, so UI work in the callback has to
						// be posted to the main thread. nodes is an unsynchronized ArrayList, so
						// callers should not read it before the callback fires.
						callback.onComplete();
					}
				}
			};

			Thread thread = new Thread(runable);
			thread.start();
		}
	}
}
