package org.valvolia;

/**
 * An FTP command of a session, run once for one line the client sent; it answers through the
 * session and logs under its name.
 */
public abstract class FtpNamedCommand implements Runnable {
	protected FtpSession session;
	protected Logger logger;

	public FtpNamedCommand(FtpSession session, String name) {
		this.session = session;
		// The logger's tag is the command's name.
		this.logger = new Logger(name);
	}
}
