/*
 * Two outcomes a page refresh reports: the page is ready, or a login is needed.
 */
package n2018.activity.fota;

public interface FotaCallback {
	public void onReady();

	public void onLoginRequired();
}
