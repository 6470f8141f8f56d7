package org.valvolia;

import android.content.Context;

import java.io.File;

/**
 * What the FTP server shares: the folder clients see as "/", and the application context.
 */
public class FtpRoot {
	/**
	 * Static: one root and one context for every session of the process. A session reads the root
	 * only when it is made.
	 */
	private static File rootDir;
	private static Context context;

	/** The root by its path; null clears it until setRootDir sets one. */
	public static void setRootPath(String path) {
		rootDir = path == null ? null : new File(path);
	}

	public static void setRootDir(File dir) {
		rootDir = dir;
	}

	public static File getRootDir() {
		return rootDir;
	}

	public static Context getContext() {
		return context;
	}

	public static void setContext(Context ctx) {
		context = ctx;
	}
}
