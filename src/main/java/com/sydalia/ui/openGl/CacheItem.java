package com.sydalia.ui.openGl;

import com.sydalia.ui.file.FileItem;

/**
 * One item of a grid tile: a photo on the phone or on the router, or an action.
 */
public final class CacheItem {
	public String name;
	public String path;
	/**
	 * 0 phone photo, 1 phone file, 2 phone folder, 100 router file, 101 router folder, 200 action.
	 */
	public int type;
	public BaseTexture thumbnail;
	/**
	 * The router file of types 100 and 101.
	 */
	public FileItem fileItem;
	/**
	 * MediaStore id of a video.
	 */
	public long state;

	/**
	 * Every field starts null or 0, so type is 0 (phone photo) until it is set.
	 */
	public CacheItem() {
	}

	/**
	 * A phone file; the viewer reads its path from name.
	 */
	public CacheItem(String path) {
		this.path = path;
		// The name starts as the full path, not the file name.
		this.name = path;
	}
}
