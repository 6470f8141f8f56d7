package com.sydalia.ui.openGl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.sydalia.ui.Main.App;
import com.sydalia.ui.file.FileInfo;
import com.sydalia.ui.file.FileItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Thumbnail of a photo on the router. Thumbnails are kept in the app's cache directory, keyed by
 * the router path; a missing one is made from a download of the photo.
 */
public final class CachedImageSource extends BaseTexture {
	private static final int THUMB_WIDTH = 192;
	private static final int THUMB_HEIGHT = 144;
	private final FileItem fileItem;

	public CachedImageSource(FileItem fileItem) {
		this.fileItem = fileItem;
	}

	@Override
	protected Bitmap createBitmap(MainGlView view) {
		FileInfo info = (FileInfo) fileItem.target;
		File cached = cacheFile(info);
		// A cached thumbnail was stored already scaled, so it is decoded as it is.
		if (cached.exists()) {
			return BitmapFactory.decodeFile(cached.getPath());
		}
		InputStream in = fileItem.openInputStream();
		if (in == null) {
			return null;
		}
		cached.getParentFile().mkdirs();
		// The full photo goes to a separate ".part" file so that only the scaled JPEG ever sits
		// under the cache name.
		File download = new File(cached.getPath() + ".part");
		try {
			FileOutputStream out = new FileOutputStream(download);
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			out.close();
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
			// The partial download is dropped, and null leaves the item without a thumbnail.
			download.delete();
			return null;
		}
		Bitmap bitmap = decodeScaledBitmap(download.getPath());
		download.delete();
		if (bitmap != null) {
			cacheBitmap(bitmap, info);
		}
		return bitmap;
	}

	/**
	 * Decodes the photo at path, halved while it stays at least thumbnail size.
	 */
	public static Bitmap decodeScaledBitmap(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// For example, a 4000x3000 photo gets sample 16 and decodes at 250x187. Sample 32 would
		// give 125 wide, which is below 192.
		while (options.outWidth / (sample * 2) >= THUMB_WIDTH && options.outHeight / (sample * 2) >= THUMB_HEIGHT) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * Keeps bitmap as the thumbnail of the router file info.
	 */
	public static void cacheBitmap(Bitmap bitmap, FileInfo info) {
		File file = cacheFile(info);
		file.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			// This is stored at the sampled size as a JPEG of quality 90.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static File cacheFile(FileInfo info) {
		// The same path and name always map to the same file name.
		String key = Integer.toHexString((info.path + info.name).hashCode());
		return new File(new File(App.instance.getCacheDir(), "thumbs"), key + ".jpg");
	}
}
