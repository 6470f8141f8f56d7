/*
 * Polls the router's mts_home.xml on a background thread about once a second and posts what it
 * parses to Style2Act through the activity's Handler, so all UI calls run on the main thread. Each
 * cycle takes an uptime value before the request and passes it with every callback, so the
 * activity can drop results older than one it has already applied. A 404, a body without the
 * required tags, or any exception reports a disconnect instead. pause and resumePolling control
 * the loop through the shared lock.
 */
package style2;

import android.os.SystemClock;

import com.sydalia.ui.MainActivity;
import com.sydalia.ui.UiUtils;
import com.zennora.set.RouterConfig;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

public final class StatusPoller extends Thread {

	/**
	 * Monitor shared with resumePolling; run waits on it while paused and resumePolling notifies
	 * it.
	 */
	public Object lock = new Object();

	private boolean paused;

	Style2Act activity;
	int pollCount = 0;

	public StatusPoller(Style2Act act) {
		activity = act;
	}

	public final void pause() {
		paused = true;
	}

	public final void resumePolling() {
		synchronized (lock) {
			paused = false;
			lock.notify();
		}
	}

	@Override
	public final void run() {
		// The paused flag is checked once per cycle; once woken, the thread goes on to poll
		// without checking it again.
		while (!Thread.currentThread().isInterrupted()) {
			synchronized (lock) {
				if (paused) {
					try {
						lock.wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
						Thread.currentThread().interrupt();
					}
				}
			}
			long t0 = SystemClock.uptimeMillis();
			pollCount++;
			// Sent with every callback of this cycle; Style2Act compares it with the last value it
			// applied and ignores anything older.
			final long requestSeq = SystemClock.uptimeMillis();
			try {
				HttpGet request = UiUtils.createHttpGet(MainActivity.getServerUrl() + "mts_home.xml");
				// If no answer arrives within 8000 ms, the exception falls into the catch block
				// below, which reports a disconnect.
				HttpClient client = UiUtils.createHttpClientWithTimeout(8000);
				HttpResponse response = client.execute(request);
				int statusCode = response.getStatusLine().getStatusCode();
				if (statusCode == 200) {
					String body = EntityUtils.toString(response.getEntity());
					boolean parseOk = false;
					// All eight tags must be present; sms_num, netstatus and the traffic tags are
					// read but not required.
					if (body.indexOf("<timeout>") != -1 &&
							body.indexOf("<sms_sig>") != -1 && body.indexOf("<active>") != -1 &&
							body.indexOf("<login>") != -1 && body.indexOf("<onex>") != -1 &&
							body.indexOf("<evdo>") != -1 && body.indexOf("<dial_mode>") != -1 &&
							body.indexOf("<mode>") != -1) {
						String reservedR = UiUtils.extractXmlValue(body, "<login>", "</login>");
						final String onex = UiUtils.extractXmlValue(body, "<onex>", "</onex>");
						final String evdo = UiUtils.extractXmlValue(body, "<evdo>", "</evdo>");
						final String mode = UiUtils.extractXmlValue(body, "<mode>", "</mode>");
						String smsSig = UiUtils.extractXmlValue(body, "<sms_sig>", "</sms_sig>");
						final String msgCount = UiUtils.extractXmlValue(body, "<sms_num>", "</sms_num>");
						String sdMode = UiUtils.extractXmlTagValue(body, "st");
						// An sd value of "0" overrides whatever st held, and setSdMode maps "0" to
						// the no-card state.
						if (UiUtils.extractXmlTagValue(body, "sd").equals("0")) sdMode = "0";
						final String netStatus = UiUtils.extractXmlValue(body, "<netstatus>", "</netstatus>");
						final String dialMode = UiUtils.extractXmlTagValue(body, "dial_mode");
						final String tx = UiUtils.extractXmlTagValue(body, "tx");
						final String rx = UiUtils.extractXmlTagValue(body, "rx");
						final String active = UiUtils.extractXmlTagValue(body, "active_time");
						final String userCnt = UiUtils.extractXmlTagValue(body, "user_cnt");
						final String rev = UiUtils.extractXmlTagValue(body, "rev");
						final String fwd = UiUtils.extractXmlTagValue(body, "fwd");
						boolean loginChanged = false;
						// Login state is pushed only when the login value differs from the one
						// stored in RouterConfig, which includes the first value after
						// markDisconnected cleared it to null.
						if (RouterConfig.reservedR == null) {
							RouterConfig.reservedR = reservedR;
							loginChanged = true;
						} else if (!RouterConfig.reservedR.equals(reservedR)) {
							loginChanged = true;
							RouterConfig.reservedR = reservedR;
						}
						// Runs on this poller thread, not through the handler.
						if (smsSig.equals("3")) {
							NotifactionLayout.loadNotification(activity, null);
						}
						final String sd = sdMode;
						// Handler posts run in order, so the status fields of a cycle reach the
						// activity before its applyLoginState and markConnected.
						activity.getHandler().post(new Runnable() {
							public final void run() {
								activity.updateStatus(dialMode, netStatus, rx, tx, active, userCnt, rev, fwd);
								activity.updateStatusTexts(onex, evdo, mode);
								activity.updateNetStatus(msgCount);
								activity.setSdMode(sd);
							}
						});
						if (loginChanged) {
							final String r = reservedR;
							activity.getHandler().post(new Runnable() {
								public final void run() { activity.applyLoginState(r, requestSeq); }
							});
						}
						parseOk = true;
					}
					if (parseOk) {
						activity.getHandler().post(new Runnable() {
							public final void run() { activity.markConnected(requestSeq); }
						});
					} else {
						activity.getHandler().post(new Runnable() {
							public final void run() { activity.markDisconnected(requestSeq); }
						});
					}
				} else if (statusCode == 404) {
					activity.getHandler().post(new Runnable() {
						public final void run() { activity.markDisconnected(requestSeq); }
					});
				}
			} catch (Exception e) {
				activity.getHandler().post(new Runnable() {
					public final void run() { activity.markDisconnected(requestSeq); }
				});
				e.printStackTrace();
			}
			// Keeps cycles at least one second apart: a 300 ms request is followed by a 700 ms
			// sleep, a 1200 ms request by none.
			long elapsed = SystemClock.uptimeMillis() - t0;
			if (elapsed < 1000) {
				try {
					Thread.sleep(1000 - elapsed);
				} catch (InterruptedException e) {
					// Restoring the flag lets the while condition end the loop.
					Thread.currentThread().interrupt();
					e.printStackTrace();
				}
			}
		}
	}
}
