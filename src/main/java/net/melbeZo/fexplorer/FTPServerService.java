package net.melbeZo.fexplorer;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.util.Log;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import n2018.util.NetworkUtil;

import org.valvolia.FtpSession;
import org.valvolia.FtpRoot;
import org.valvolia.Logger;
import org.valvolia.UiUpdater;

/**
 * The FTP server on the phone: while started it listens on the phone's Wi-Fi address and serves
 * each client that connects in an FtpSession of its own. The screens learn of a start or stop
 * through UiUpdater.
 */
public class FTPServerService extends Service {
	/** Above 1023, so the app may listen without root; clients are told the port when it is not 21. */
	private static final int PORT = 2121;

	/**
	 * Static, so isRunning and a later onStartCommand see the server that an earlier instance of
	 * the service started.
	 */
	private static Thread serverThread;
	private static ServerSocket listenSocket;
	private static final List<FtpSession> sessions = new ArrayList<FtpSession>();
	private final Logger log = new Logger("FTPServerService");

	@Override
	public IBinder onBind(Intent intent) {
		// The service is only started, never bound.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The static address helpers read the context from FtpRoot, so it has to be set before
		// getLocalInetAddress is called.
		if (FtpRoot.getContext() == null) {
			FtpRoot.setContext(getApplicationContext());
		}
		InetAddress address = getLocalInetAddress();
		// A second start while the server runs, or a start without a Wi-Fi address, leaves
		// everything as it is.
		if (isRunning() || address == null) {
			return START_STICKY;
		}
		try {
			final ServerSocket socket = new ServerSocket();
			// Set before bind, where it takes effect, so a restart can bind the port while old
			// connections on it are still closing.
			socket.setReuseAddress(true);
			socket.bind(new InetSocketAddress(address, PORT));
			// Published only once bind has succeeded, so onDestroy never sees a socket that was
			// not bound.
			listenSocket = socket;
		} catch (IOException e) {
			log.write(Log.ERROR, "Cannot listen on " + address + ":" + PORT + ": " + e);
			// If the port cannot be bound, the service stops and asks the system not to restart
			// it.
			stopSelf();
			return START_NOT_STICKY;
		}
		serverThread = new Thread(new Runnable() {
			@Override
			public void run() {
				acceptClients(listenSocket);
			}
		});
		serverThread.start();
		log.write(Log.DEBUG, "Listening on " + address + ":" + PORT);
		UiUpdater.updateClients();
		return START_STICKY;
	}

	/**
	 * Runs on serverThread until accept throws. Each session is listed before it starts, so
	 * onDestroy can close every client.
	 */
	void acceptClients(ServerSocket socket) {
		try {
			while (true) {
				Socket client = socket.accept();
				FtpSession session = new FtpSession(client);
				// onDestroy walks the same list on the main thread.
				synchronized (sessions) {
					sessions.add(session);
				}
				session.start();
			}
		} catch (IOException e) {
			// the listening socket was closed by onDestroy
			log.write(Log.DEBUG, "Stopped listening: " + e);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closing the listening socket makes accept throw, which ends acceptClients. This must
		// come before the join below, or the join would wait its full time.
		if (listenSocket != null) {
			try {
				listenSocket.close();
			} catch (IOException e) {
				log.write(Log.DEBUG, "Close failed: " + e);
			}
		}
		// Sessions leave the list only here, so it holds every client since the start.
		synchronized (sessions) {
			for (FtpSession session : sessions) {
				session.closeSocket();
			}
			sessions.clear();
		}
		if (serverThread != null) {
			try {
				// Waits at most 2 seconds for the accept thread to end.
				serverThread.join(2000);
			} catch (InterruptedException e) {
				// Keeps the interrupt visible to the caller.
				Thread.currentThread().interrupt();
			}
		}
		// With these cleared, isRunning is false and the next start binds a new socket.
		serverThread = null;
		listenSocket = null;
		UiUpdater.updateClients();
	}

	public static boolean isRunning() {
		return serverThread != null && serverThread.isAlive();
	}

	public static boolean isWifiConnected() {
		Context context = FtpRoot.getContext();
		return context != null && NetworkUtil.getNetworkType(context).equals("wifi");
	}

	/** The phone's address on the Wi-Fi; null without a Wi-Fi connection. */
	public static InetAddress getLocalInetAddress() {
		// Null is possible here, but isWifiConnected returns false then, so the context is never
		// used while null.
		Context context = FtpRoot.getContext();
		if (!isWifiConnected()) {
			return null;
		}
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		// 0 means no connection info or no address yet.
		int ip = wifi.getConnectionInfo() == null ? 0 : wifi.getConnectionInfo().getIpAddress();
		if (ip == 0) {
			return null;
		}
		// the int holds the address's first byte lowest
		byte[] bytes = {(byte) ip, (byte) (ip >> 8), (byte) (ip >> 16), (byte) (ip >> 24)};
		// For example, ip 0x0101A8C0 gives the bytes C0 A8 01 01, that is 192.168.1.1.
		try {
			return InetAddress.getByAddress(bytes);
		} catch (IOException e) {
			return null;
		}
	}

	public static int getPort() {
		return PORT;
	}
}
