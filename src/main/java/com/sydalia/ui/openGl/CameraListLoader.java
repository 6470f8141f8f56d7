/*
 * Rebuilds a shared list of cache groups on a background thread and offers static helpers for the
 * camera. run clears the list, adds a fixed camera entry, then adds a group of the .jpg files in
 * the picture directory, newest first. It then asks the GL view to trim its root layer and redraw.
 * On a supported Wi-Fi network it also initializes the connection if needed and posts the login
 * state to the activity's handler. The two launch methods build a timestamped output path, store
 * it in UiUtils.baseUrl and start the system image-capture activity.
 */
package com.sydalia.ui.openGl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.LoginThread;
import com.sydalia.ui.MainActivity;
import com.sydalia.ui.UiUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

import zallaVel.MetroMainAct;

public final class CameraListLoader extends Thread {
	/**
	 * run clears and refills this list object in place rather than replacing it.
	 */
	ArrayList<CacheGroup> items;
	public static final String cameraDir = Environment.getExternalStorageDirectory().toString()
			+ "/DCIM/Camera";
	public static final String downloadDir = Environment.getExternalStorageDirectory().toString() + "/download";
	private MainGlView glView = null;

	public CameraListLoader(ArrayList<CacheGroup> items, MainGlView glView) {
		this.items = items;
		this.glView = glView;
	}


	/**
	 * True only for a group holding exactly one item named "HTTP Share", the shape createShareItem
	 * builds; a null name never matches.
	 */
	public static boolean isShareItem(final CacheGroup item) {
		if (item.size() == 1) {
			final CacheItem cacheItem = item.getItem(0);
			if (cacheItem.name != null && cacheItem.name.equals("HTTP Share")) {
				return true;
			}
		}
		return false;
	}

	public static CacheGroup createShareItem() {
		CacheGroup cameraGroup = new CacheGroup("HTTP Share");
        CacheItem cameraIcon = new CacheItem();
        // Same type value run gives the camera entry, which sets it apart from picture items of
        // type 0.
        cameraIcon.type = 200;
        cameraIcon.thumbnail = new ResourceTexture(R.drawable.http_share);
        cameraIcon.name = "HTTP Share";
        cameraGroup.addItem(cameraIcon);
        cameraGroup.update();
		return cameraGroup;
	}

	public static void launchCamera(final Context context, int requestCode) {
		// The file is named after the current time to the second, so two launches within one
		// second produce the same file name.
		SimpleDateFormat TimeStampformat = new SimpleDateFormat(
				"yyyy-MM-dd-HH-mm-ss");
		String timeStamp = TimeStampformat.format(new Date());
		String imageName = timeStamp + ".jpg";
		File file;
		String path = UiUtils.getPicDirectory();
		file = new File(path);
		if (!file.exists())
			file.mkdirs();
		path = path + "/" + imageName;
		// Stores the path in the shared UiUtils.baseUrl field, and each later launch overwrites
		// it.
		UiUtils.baseUrl = path;
		Uri u = Uri.fromFile(new File(path));
		Intent startCameraIntent = new Intent(
				android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		startCameraIntent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, u);
		// The context must be an Activity, or this cast throws ClassCastException.
		Activity act = (Activity) context;
		act.startActivityForResult(startCameraIntent, requestCode);
	}

	/**
	 * Same steps as launchCamera, but the request code is the ordinal of
	 * MetroMainAct.RequestCode.act_lan_camera.
	 */
	public static void launchCameraFromMetro(final Context context) {
		SimpleDateFormat TimeStampformat = new SimpleDateFormat(
				"yyyy-MM-dd-HH-mm-ss");
		String timeStamp = TimeStampformat.format(new Date());
		String imageName = timeStamp + ".jpg";
		File file;
		String path = UiUtils.getPicDirectory();
		file = new File(path);
		if (!file.exists())
			file.mkdirs();
		path = path + "/" + imageName;
		UiUtils.baseUrl = path;
		Uri u = Uri.fromFile(new File(path));
		Intent startCameraIntent = new Intent(
				android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		startCameraIntent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, u);
		Activity act = (Activity) context;
		act.startActivityForResult(startCameraIntent, MetroMainAct.RequestCode.act_lan_camera.ordinal());
	}

	/** Sorts files with the most recently modified first. */
	public final class ModifiedComparator implements Comparator {
		@Override
		public final int compare(Object o1, Object o2) {
			File f1 = (File) o1;
			File f2 = (File) o2;
			// Gives descending order of lastModified: a newer file returns -1 so it sorts first,
			// and equal times return 0.
			if (f1.lastModified() > f2.lastModified()) {
				return -1;
			}
			if (f1.lastModified() == f2.lastModified()) {
				return 0;
			}
			return 1;
		}
	}

	@Override
	public final void run() {
		// Clearing first means the list stays empty until the groups below are added.
		items.clear();
		// First group, add the camera feature.
        CacheGroup cameraGroup = new CacheGroup("WIFI Camera");
        {
	        CacheItem cameraIcon = new CacheItem();
	        cameraIcon.type = 200;
	        cameraIcon.thumbnail = new ResourceTexture(R.drawable.camera_192_144);
	        cameraIcon.name = "WIFI Camera";
	        cameraGroup.addItem(cameraIcon);
        }
        cameraGroup.update();
        items.add(cameraGroup);
        // 2nd group, add items based on the .jpg files in the picture directory.
        String path = UiUtils.getPicDirectory();
        CacheGroup localGroup = new CacheGroup(path);
        File folder1 = new File(path);
        if (folder1.exists()) {
        	// listFiles returns null on an I/O error; treat that as an empty listing.
        	File[] filelist = folder1.listFiles();
        	if (filelist == null)
        		filelist = new File[0];
        	// The whole listing is sorted, directories and non-.jpg files included, before the
        	// filter below skips them.
        	Arrays.sort(filelist, new ModifiedComparator());
            for (int i = 0; i < filelist.length; i++) {
            	File file = filelist[i];
            	// The match is case-sensitive, so files ending in .JPG or .jpeg are skipped.
            	if (!file.getName().endsWith(".jpg"))
            		continue;
                CacheItem item = new CacheItem(file.getAbsolutePath());
                item.type = 0;
                item.thumbnail = new FileImage(file.getAbsolutePath());
                // Marked loaded at once, so isLoaded reports true before any bitmap exists.
                item.thumbnail.markLoaded();
                localGroup.addItem(item);
            }
        }
        // Add the group of local pictures if any were found.
        if (localGroup.size() > 0) {
        	// path came from the same getPicDirectory call, so this holds whenever that call
        	// returns an equal string; the group is then named Cache with state NONE.
        	if (path.equals(UiUtils.getPicDirectory())) {
        		localGroup.state = CacheGroup.STATE_NONE;
        		localGroup.setName("Cache");
        	} else {
        		localGroup.state = CacheGroup.STATE_LOADING;
        		localGroup.update();
        	}
        	items.add(localGroup);
        }
        // Finished. Request a proper render pass.
        glView.trimRootLayer();
        glView.requestRender();

        // Try to check the current connection.
        if (UiUtils.isOnSupportedWifi(glView.getContext())) {
        	// Initialize the connection first if needed.
        	if (MainActivity.isServerUrlUnset()) {
        		LoginThread.initConnection();
        	}
        	// Report the login state on the UI thread.
        	final boolean isLoggedIn = UiUtils.isDeviceLoggedIn();
        	// The view's context must be a MainActivity, whose handler is used to reach the UI
        	// thread.
        	final MainActivity activity = (MainActivity)glView.getContext();
			// The login state is read on this loader thread and captured as a final value; only
			// the callback runs on the handler's thread.
			activity.getHandler().post(new Runnable() {
				@Override
				public void run() {
					activity.onLoginResult(isLoggedIn, "");
				}
			});
        }
	}
}
