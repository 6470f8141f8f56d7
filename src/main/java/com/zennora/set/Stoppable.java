package com.zennora.set;

/**
 * A page that polls the router in the background; its host stops the polling when the page closes.
 */
public interface Stoppable {
	/**
	 * Called by the host once the page closes; after it, the page polls no more.
	 */
	void stopPolling();
}
