package fanw.sd.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.view.View;

import com.sydalia.cn.nubia.m3z.R;

import net.melbeZo.fexplorer.EntryConverter;

import java.util.Locale;

/**
 * The router's SD card as the n2018 screens reach it: the base URLs, the file types with their
 * icons, sizes for display and thumbnails of local files.
 */
public final class BoltApi {

	/** The router; its wxml/ pages answer the card's listing and changes. */
	public static String serverBaseUrl = "http://mobile.router/";
	/** A card path such as "/DCIM/a.jpg" appended to this gives the file's bytes. */
	public static String sdUrl = serverBaseUrl + "sd";

	/** Icons by file type: 0 folder, 1 video, 2 image, 3 audio, 4 document, 5 archive, 6 apk, 7 other. */
	public static final int[] iconResIds = {R.drawable.hanicon_directory, R.drawable.hanicon_mov,
			R.drawable.hanicon_pic, R.drawable.hanicon_msc, R.drawable.hanicon_doc, R.drawable.hanicon_zip,
			R.drawable.hanicon_android, R.drawable.hanicon_other};

	/**
	 * The index is the type. Row 0 (folder) is empty, so no extension gives 0, and an unlisted one
	 * falls to 7. The row order must match iconResIds.
	 */
	private static final String[][] TYPE_EXTENSIONS = {{},
			{"mp4", "3gp", "avi", "mkv", "mov", "wmv", "m4v", "mpeg"},
			{"jpg", "jpeg", "png", "gif", "bmp"},
			{"mp3", "wav", "aac", "ogg", "m4a", "amr", "wma", "mid"},
			{"txt", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "pdf"},
			{"zip", "rar", "7z"},
			{"apk"}};

	public static void hideView(View view) {
		view.setVisibility(View.GONE);
	}

	public static void showView(View view) {
		view.setVisibility(View.VISIBLE);
	}

	/** A byte count as the listing gives it, shown in B, KB, MB or GB. */
	public static String formatSize(String size) {
		try {
			// Text that is not a whole number comes back as given. null gives null, since its
			// NullPointerException is caught too.
			return EntryConverter.formatSize(Long.parseLong(size.trim()));
		} catch (RuntimeException e) {
			return size;
		}
	}

	/** The type of a file by its extension: 1 video, 2 image, 3 audio, 4 document, 5 archive, 6 apk, 7 other. */
	public static int getFileType(String name) {
		// Case is ignored: "IMG.JPG" gives 2.
		String ext = EntryConverter.getExtension(name).toLowerCase(Locale.ENGLISH);
		for (int type = 1; type < TYPE_EXTENSIONS.length; type++) {
			for (String e : TYPE_EXTENSIONS[type]) {
				if (e.equals(ext)) {
					return type;
				}
			}
		}
		return 7;
	}

	public static int getTypeIconRes(int type) {
		// type must be 0 to 7, or the array index is out of bounds.
		return iconResIds[type];
	}

	/** A small picture of a local image file; null when it cannot be read. */
	public static Bitmap getImageThumbnail(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Decodes at one eighth of each side. Example: a 4000x3000 photo is read as 500x375, then
		// scaled and cropped to 96x96.
		options.inSampleSize = 8;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		return bitmap == null ? null : ThumbnailUtils.extractThumbnail(bitmap, 96, 96);
	}

	/** A frame of a local video file; null when it cannot be read. */
	public static Bitmap getVideoThumbnail(String path) {
		// MICRO_KIND is the platform's small square size. The result is null when no frame can be
		// read.
		return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MICRO_KIND);
	}
}
