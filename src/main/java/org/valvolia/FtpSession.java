package org.valvolia;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * One FTP client: greets it, then reads its command lines one after the other and runs the
 * command each names, until the client quits or the connection ends.
 */
public class FtpSession extends Thread {
	private final Socket socket;
	private final Logger logger = new Logger("FtpSession");
	private File workingDir;

	public FtpSession(Socket socket) {
		this.socket = socket;
		// The root as it stood when the session was made; a later setRootDir or setRootPath does
		// not move it.
		this.workingDir = FtpRoot.getRootDir();
	}

	@Override
	public void run() {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			// The greeting goes first, since a client waits for it before sending a command.
			writeString("220 FTP server ready\r\n");
			String line;
			// isClosed is checked because writeString closes the socket when a reply fails, which
			// ends the loop before the next read.
			while (!socket.isClosed() && (line = in.readLine()) != null) {
				commandFor(line).run();
			}
		} catch (IOException e) {
			logger.write(Log.DEBUG, "Session ended: " + e);
		} finally {
			// Closed however the loop ends, also when the client hung up or a read failed.
			closeSocket();
		}
	}

	/** The command the line names; one this server does not know is answered 502. */
	Runnable commandFor(final String line) {
		// Only the first word names the command, compared without case, so "stor x" is STOR; a
		// blank line gives "" and so the 502 reply.
		String verb = line.trim().split(" ", 2)[0].toUpperCase(Locale.ENGLISH);
		if (verb.equals("PWD")) {
			return new PwdCommand(this);
		} else if (verb.equals("SYST")) {
			return new SystCommand(this);
		} else if (verb.equals("QUIT")) {
			return new QuitCommand(this);
		} else if (verb.equals("STOR")) {
			// The whole line goes to the command.
			return new PathCommand(this, line);
		}
		return new Runnable() {
			@Override
			public void run() {
				writeString("502 Command not implemented\r\n");
			}
		};
	}

	/** Sends a reply; a connection that fails to take it is closed. */
	public void writeString(String reply) {
		try {
			OutputStream out = socket.getOutputStream();
			out.write(reply.getBytes(StandardCharsets.UTF_8));
			out.flush();
		} catch (IOException e) {
			logger.write(Log.DEBUG, "Reply not sent: " + e);
			closeSocket();
		}
	}

	public void closeSocket() {
		try {
			socket.close();
		} catch (IOException e) {
			logger.write(Log.DEBUG, "Close failed: " + e);
		}
	}

	public File getWorkingDir() {
		return workingDir;
	}
}
