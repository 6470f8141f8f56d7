package org.valvolia;

import android.util.Log;

/**
 * Writes the FTP server's messages to the Android log under one tag, at the android.util.Log
 * levels (3 DEBUG, 5 WARN, 6 ERROR).
 */
public class Logger {
	protected final String tag;

	public Logger(String tag) {
		this.tag = tag;
	}

	/** systemOnly marks a message meant only for the system log, which is where all of them go. */
	public void write(int level, String message, boolean systemOnly) {
		// Trimmed, so a reply logged with its trailing CRLF stays on one line.
		Log.println(level, tag, message.trim());
	}

	public void write(int level, String message) {
		write(level, message, false);
	}

	/**
	 * The same as write(level, message).
	 */
	public void log(int level, String message) {
		write(level, message, false);
	}

	public void warn(String message) {
		write(Log.WARN, message, false);
	}
}
