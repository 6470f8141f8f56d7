package com.sydalia.ui.openGl;

import com.sydalia.ui.file.FileInfo;

import java.util.ArrayList;

/**
 * A named list of items, shown as one tile of the grid.
 */
public final class CacheGroup {
	/**
	 * The state values are ordered so that isFinished can test for the two end states.
	 */
	public static final int STATE_NONE = 0;
	public static final int STATE_LOADING = 1;
	public static final int STATE_FAILED = 2;
	public static final int STATE_READY = 3;
	public static final int DISPLAY_STACK = 1;

	/**
	 * The loaders mark the groups the router fed with STATE_FAILED or STATE_READY.
	 */
	public int state = STATE_NONE;
	public int displayType = 0;
	/**
	 * How many of the first items the tile shows: a stack of four, or one.
	 */
	int coverCount = 1;
	private String label;
	private final ArrayList<CacheItem> items = new ArrayList<CacheItem>();

	public CacheGroup(String label) {
		this.label = label;
	}

	public final String getLabel() {
		return label;
	}

	public final void setName(String name) {
		label = name;
	}

	/**
	 * Label and item count, as the title bar shows them.
	 */
	public final String getTitle() {
		// For example, a group labelled "Camera" with 12 items gives "Camera (12)".
		return label + " (" + items.size() + ")";
	}

	/**
	 * Called after items were added or removed; the title is made when read, so nothing is kept
	 * to bring up to date.
	 */
	public final void update() {
	}

	public final void applyDisplayType() {
		// Any displayType other than DISPLAY_STACK shows a single cover.
		coverCount = displayType == DISPLAY_STACK ? 4 : 1;
	}

	public final int size() {
		return items.size();
	}

	public final CacheItem getItem(int index) {
		return items.get(index);
	}

	public final ArrayList<CacheItem> getItems() {
		return items;
	}

	public final void addItem(CacheItem item) {
		items.add(item);
	}

	public final void addItemFirst(CacheItem item) {
		items.add(0, item);
	}

	/**
	 * Puts the item first unless the group already holds the same file.
	 */
	public final void insertItem(CacheItem item) {
		String key = keyOf(item);
		for (int i = 0; i < items.size(); i++) {
			// An item whose key is null never matches, so it is always inserted.
			if (key != null && key.equals(keyOf(items.get(i)))) {
				return;
			}
		}
		items.add(0, item);
	}

	private static String keyOf(CacheItem item) {
		// Router files compare by folder path and name joined with no separator, and other items
		// compare by path.
		if (item.fileItem != null && item.fileItem.target instanceof FileInfo) {
			FileInfo info = (FileInfo) item.fileItem.target;
			return info.path + info.name;
		}
		return item.path;
	}

	/**
	 * Groups the router fed; they leave the grid when the device goes offline.
	 */
	public final boolean isFinished() {
		return state == STATE_FAILED || state == STATE_READY;
	}

	/**
	 * Whether the items are router files.
	 */
	public final boolean isRemote() {
		if (items.isEmpty()) {
			return false;
		}
		// Only the first item decides, and an empty group counts as local.
		int type = items.get(0).type;
		return type == 100 || type == 101;
	}

	public final void release() {
		// Only the thumbnails are released; the items stay in the list.
		for (int i = 0; i < items.size(); i++) {
			BaseTexture thumbnail = items.get(i).thumbnail;
			if (thumbnail != null) {
				thumbnail.release();
			}
		}
	}
}
