package org.valvolia;

import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * An FTP command whose argument is a file path, for storing a file (append false) or adding to
 * one (append true). The bytes come over a data connection, which the client opens with PORT or
 * PASV; this server takes neither, so a valid path is answered 425.
 */
public abstract class FtpCommand extends FtpNamedCommand {

	public FtpCommand(FtpSession session) {
		super(session, "STOR");
	}

	/** The text after the command word of the line the client sent, "" when there is none. */
	protected String resolveArgument(String input) {
		// Trimmed first, so leading blanks are not taken for the space after the command word;
		// "STOR  a b" gives "a b".
		String line = input.trim();
		int space = line.indexOf(' ');
		return space < 0 ? "" : line.substring(space + 1).trim();
	}

	protected void process(String path, boolean append) {
		logger.log(Log.DEBUG, (append ? "APPE " : "STOR ") + path);
		if (path.length() == 0) {
			session.writeString("501 A file name is needed\r\n");
			return;
		}
		// An absolute path is taken under the shared root, a relative one under the session's
		// working folder.
		File file = path.startsWith("/") ? new File(FtpRoot.getRootDir(), path) : new File(session.getWorkingDir(), path);
		try {
			// Canonical paths resolve "..", so the check is made on the real target; the separator
			// after root keeps a sibling folder named root plus more letters from passing.
			String root = FtpRoot.getRootDir().getCanonicalPath();
			String target = file.getCanonicalPath();
			if (!target.startsWith(root + File.separator) || file.isDirectory()) {
				session.writeString("550 Invalid name or outside the shared folder\r\n");
				return;
			}
		} catch (IOException e) {
			session.writeString("550 Invalid name\r\n");
			return;
		}
		// Reached only for a path inside the root that is not a folder.
		session.writeString("425 No data connection: use PORT or PASV first\r\n");
	}
}
