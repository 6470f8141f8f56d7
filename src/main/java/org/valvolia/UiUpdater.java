package org.valvolia;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

/**
 * The screens that show the FTP server's state: each registered Handler gets message 0 when the
 * server starts or stops.
 */
public class UiUpdater {
	/**
	 * Every access is in a synchronized method, so the class lock guards the list.
	 */
	private static final List<Handler> clients = new ArrayList<Handler>();

	/** A Handler registered twice is kept once. */
	public static synchronized void registerClient(Handler client) {
		if (!clients.contains(client)) {
			clients.add(client);
		}
	}

	public static synchronized void unregisterClient(Handler client) {
		clients.remove(client);
	}

	public static synchronized void updateClients() {
		for (Handler client : clients) {
			// The message is queued on each Handler's own thread; this does not wait for it to be
			// handled.
			client.sendEmptyMessage(0);
		}
	}
}
