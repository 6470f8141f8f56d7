package fanw.sd.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

/**
 * Reads the icon of an APK file that is not installed.
 */
public final class ApkIconLoader {

	/** Null when the file is no readable APK. */
	public static Drawable loadApkIcon(Context context, String path) {
		// The file is parsed as an archive without installing it; path must name a readable file.
		PackageManager pm = context.getPackageManager();
		PackageInfo info = pm.getPackageArchiveInfo(path, 0);
		// applicationInfo is checked as well, since the icon is read from it.
		if (info == null || info.applicationInfo == null) {
			return null;
		}
		ApplicationInfo appInfo = info.applicationInfo;
		// the archive's resources are found through these two paths
		appInfo.sourceDir = path;
		appInfo.publicSourceDir = path;
		return appInfo.loadIcon(pm);
	}
}
