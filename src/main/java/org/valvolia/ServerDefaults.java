package org.valvolia;

import android.os.Environment;

/**
 * The FTP server's settings before the user changes any.
 */
public class ServerDefaults {
	/** The folder the FTP client sees as "/": the phone's storage. */
	public static String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
}
