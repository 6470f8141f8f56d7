/*
 * Runs a router reachability check on its own thread and reports the result back through
 * StatusCallback. The result is decided in this order: a hidden toolbar counts as online, no
 * supported Wi-Fi counts as offline, and otherwise the status XML is fetched. The result is stored
 * in online, and also in App.debugFlag except on the hidden-toolbar path. It is then posted to the
 * callback's Handler as onSuccess or onFailure, unless the thread was interrupted or cancelled. A
 * successful query also updates the RouterConfig battery fields.
 */
package zallaVel;

import android.os.SystemClock;

import com.sydalia.ui.Main.App;
import com.sydalia.ui.MainActivity;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.theme.Theme;
import com.zennora.set.RouterConfig;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

/**
 * Determine whether router is online by querying its status page.
 *
 */
public final class StatusChecker extends Thread {
    /**
     * Shared by all instances and stamped with uptime milliseconds at the start of every run, so
     * it records when a check began rather than when it finished.
     */
    public static long lastCheckTime = 0;
    public boolean online;
    StatusCallback callback;
    /**
     * Checked once, after the query, so setting it stops the result from being delivered but does
     * not stop the request.
     */
    boolean cancelled;

    public StatusChecker(StatusCallback callback) {
        this.callback = callback;
        this.cancelled = false;
    }

    @Override
    public void run() {
        final long start = SystemClock.uptimeMillis();
        StatusChecker.lastCheckTime = SystemClock.uptimeMillis();
        if (Theme.hideToolbar) {
            this.online = true;
        } else {
            if (!UiUtils.isOnSupportedWifi(callback.getContext())) {
                this.online = false;
            } else {
                online = queryStatus();
            }
            App.debugFlag = this.online;
        }
        // Thread.interrupted also clears the interrupt flag; when the check is abandoned, neither
        // callback method is called.
        if (Thread.interrupted() || this.cancelled) {
            return;
        }
        callback.getHandler().post(new Runnable() {
        	@Override
        	public void run() {
        		if (StatusChecker.this.online) {
        			StatusChecker.this.callback.onSuccess();
        		} else {
        			StatusChecker.this.callback.onFailure();
        		}
        	}});
    }

    private static boolean queryStatus() {
    	boolean success = false;
    	
        try {
            // The prod_6600 server mode reads a different status file from the same base URL.
            final String statusUrl = (UiUtils.serverMode == UiUtils.ServerMode.prod_6600) 
                ? (MainActivity.getServerUrl() + "mark_status_PC.xml")
                : (MainActivity.getServerUrl() + "mark_title.w.xml");
            HttpGet httpGet = UiUtils.createHttpGet(statusUrl);
            HttpClient httpClient = UiUtils.createHttpClientWithTimeout(4000);
            HttpResponse response = httpClient.execute(httpGet);
            if (response.getStatusLine().getStatusCode() != 200) {
            	return false;
            }
            
            String resp = EntityUtils.toString(response.getEntity());
            
            // Both the <login> and <batt> tags must be present. The battery value is stored before
            // <batt_p> is checked, so a reply without <batt_p> still updates RouterConfig.battery
            // but returns false.
            if (resp.indexOf("<login>") == -1 || resp.indexOf("<batt>") == -1) {
                return false;
            }
            RouterConfig.battery = UiUtils.extractXmlValue(resp, "<batt>", "</batt>");
            if (resp.indexOf("<batt_p>") == -1) {
                return false;
            }
            RouterConfig.batteryPercent = UiUtils.extractXmlValue(resp, "<batt_p>", "</batt_p>");
            success = true;
    	}catch(Exception exception) {
                exception.printStackTrace();
        }
        return success;
    }
}
