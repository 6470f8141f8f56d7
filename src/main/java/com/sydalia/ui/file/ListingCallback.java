package com.sydalia.ui.file;

/**
 * Told when FileItem.fetchListing has filled its list.
 */
public interface ListingCallback {
	/**
	 * Carries no result; read the filled list from the FileItem itself.
	 */
	void onComplete();
}
