/*
 * Polls the server's mark_home.w.xml about once a second on a thread started by the constructor.
 * On HTTP 200 it reads the body as UTF-8 and posts to the UI thread, which requires an Activity
 * context. Other status codes and exceptions are skipped until the next cycle. stopPolling
 * interrupts the thread.
 */
package com.zennora.set;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;

import com.sydalia.ui.MainActivity;
import com.sydalia.ui.UiUtils;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

public class SetMobileLayout_LTE extends LinearLayout implements Stoppable {
	public Thread worker = new Thread(new Runnable() {
		@Override
		public void run() {
			HttpGet get = UiUtils.createHttpGet(MainActivity.getServerUrl() + "mark_home.w.xml");
			while (true) {
				if (Thread.currentThread().isInterrupted()) {
					return;
				}
				try {
					HttpResponse response = UiUtils.createHttpClient().execute(
							get);
					int statusCode = response.getStatusLine().getStatusCode();

					if (statusCode == 200) {
						String text = EntityUtils.toString(response.getEntity(),
								"UTF-8");
						((Activity) getContext()).runOnUiThread(new Runnable() {
							@Override
							public void run() {
							}
						});
					} 
				} catch (Exception e) {
					e.printStackTrace();
				}  finally {
					try {
						Thread.sleep(1000);
					} catch (Exception e) {
						 // An interrupt during sleep clears the flag, so it is set again here, and
						 // the check at the top of the loop then ends the thread.
						 Thread.currentThread().interrupt();
					}
				}
			}
		}
	});

	
	public SetMobileLayout_LTE(Context context) {
		super(context);
		// Polling begins at construction, so the owner must call stopPolling or the thread keeps running
		// after the screen closes.
		worker.start();

	}

	@Override
	public final void stopPolling() {
		worker.interrupt();
	}

}
