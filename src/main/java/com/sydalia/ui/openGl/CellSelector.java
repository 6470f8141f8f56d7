package com.sydalia.ui.openGl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.sydalia.ui.DeviceConfig;
import com.sydalia.ui.Main.CommonActivity;
import com.sydalia.ui.MainActivity;
import com.sydalia.ui.PIC.ImageSwitcher;
import com.sydalia.ui.file.imi.FileAct_Imi;
import com.sydalia.ui.theme.Theme;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Touch handling of the grid, on the GL thread. In the overview a tap opens a tile, or runs the
 * action of a one-item action tile. In an opened tile a drag scrolls, a release flings, a tap
 * opens the photo in the viewer or runs the action, and a long press starts selection mode, in
 * which taps toggle photos.
 */
public final class CellSelector {
	private static final long LONG_PRESS_TIME = 500;
	private static final float FLING_DURATION = 1.0f;
	/**
	 * Request code MainActivity takes camera results under.
	 */
	private static final int CAMERA_REQUEST = 1;

	/**
	 * Position of the opened tile in the cell list; -1 for none.
	 */
	public int selectedIndex = -1;
	private final Context context;
	private final FileGridScene scene;
	private final ScrollState scrollState;
	private final MainGlView glView;
	private final ArrayList<Fonts> cells;
	private boolean pressed;
	private boolean moved;
	private boolean longPressed;
	private long downTime;
	private float downX;
	private float downY;
	private float lastY;
	private long lastTime;
	private float speed;

	public CellSelector(Context context, FileGridScene scene, ScrollState scrollState, MainGlView glView, ArrayList<Fonts> cells) {
		this.context = context;
		this.scene = scene;
		this.scrollState = scrollState;
		this.glView = glView;
		this.cells = cells;
	}

	/**
	 * Fires the long press once the finger has rested long enough, asking for frames until then.
	 */
	public final void update(float delta) {
		// Once the finger moves or lifts, or the long press has fired, nothing happens, so it
		// fires at most once per touch.
		if (!pressed || moved || longPressed) {
			return;
		}
		if (SystemClock.uptimeMillis() - downTime >= LONG_PRESS_TIME) {
			longPressed = true;
			longPress();
		} else {
			// This asks for another frame so the check runs again before the timeout.
			glView.requestRender();
		}
	}

	public final boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			pressed = true;
			moved = false;
			longPressed = false;
			// Down time uses the uptime clock, the same one update compares against.
			downTime = event.getDownTime();
			downX = x;
			downY = y;
			lastY = y;
			lastTime = event.getEventTime();
			speed = 0.0f;
			// A touch stops a fling where it is.
			if (scrollState.flinging) {
				scrollState.offset += scrollState.step;
				scrollState.snapBack();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Slop is 10 dp. A move within it still counts as a tap.
			float slop = 10.0f * MainGlView.density;
			if (Math.abs(x - downX) > slop || Math.abs(y - downY) > slop) {
				moved = true;
			}
			if (moved && scene.getMode() == 1) {
				// Ten offset units span the view height: with a height of 800, a 400-pixel drag
				// moves the offset by 5.
				scrollState.offset += (y - lastY) * 10.0f / scrollState.height;
				long elapsed = event.getEventTime() - lastTime;
				if (elapsed > 0) {
					// Speed is in pixels per second, taken from the last move only.
					speed = (y - lastY) * 1000.0f / elapsed;
				}
				glView.requestRender();
			}
			lastY = y;
			lastTime = event.getEventTime();
			break;
		case MotionEvent.ACTION_UP:
			pressed = false;
			// A release after a long press is neither a tap nor a fling.
			if (!moved && !longPressed) {
				tap(x, y);
			} else if (moved && scene.getMode() == 1 && speed != 0.0f) {
				scrollState.speed = speed;
				scrollState.duration = FLING_DURATION;
				scrollState.elapsed = 0.0f;
				scrollState.flinging = true;
				glView.requestRender();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			pressed = false;
			break;
		default:
			break;
		}
		return true;
	}

	private void tap(float x, float y) {
		int mode = scene.getMode();
		if (mode == 0) {
			for (int i = 0; i < cells.size(); i++) {
				Fonts cell = cells.get(i);
				// The bounds are half-open, so a point on a shared edge opens only one tile.
				if (x >= cell.originX && y >= cell.originY && x < cell.originX + cell.width && y < cell.originY + cell.height) {
					openCell(i);
					return;
				}
			}
		} else if (mode == 1) {
			int index = frameAt(x, y);
			if (index == -1) {
				return;
			}
			// frameAt returns -1 unless selectedIndex is in range, so this lookup is valid.
			Fonts cell = cells.get(selectedIndex);
			CacheItem item = cell.getGroup().getItem(index);
			// Controller mode 1 is selection mode. In it, taps on items other than photos do
			// nothing.
			if (scene.getSceneController().getMode() == 1) {
				if (isPhoto(item)) {
					toggle(cell, index);
				}
			} else if (item.type == 200) {
				runAction(item);
			} else if (isPhoto(item)) {
				openPhoto(cell.getGroup(), index);
			}
		}
	}

	private void longPress() {
		// A long press acts only in an opened tile when selection mode is not already on.
		if (scene.getMode() != 1 || scene.getSceneController().getMode() == 1) {
			return;
		}
		// The press position is used, not the current one, since the finger has not moved past the
		// slop.
		int index = frameAt(downX, downY);
		if (index == -1) {
			return;
		}
		Fonts cell = cells.get(selectedIndex);
		if (isPhoto(cell.getGroup().getItem(index))) {
			scene.getSceneController().setMode(1);
			toggle(cell, index);
		}
	}

	private void openCell(int index) {
		Fonts cell = cells.get(index);
		// A device tile with one item runs that item's action instead of opening.
		if (cell.kind == Fonts.KIND_DEVICE && cell.getGroup().size() == 1) {
			runAction(cell.getGroup().getItem(0));
			return;
		}
		selectedIndex = index;
		scene.setMode(1);
	}

	/**
	 * Position of the frame of the opened tile under the view point, or -1.
	 */
	private int frameAt(float x, float y) {
		if (selectedIndex < 0 || selectedIndex >= cells.size()) {
			return -1;
		}
		float frameWidth = Fonts.cellWidth * MainGlView.density;
		float frameHeight = Fonts.cellHeight * MainGlView.density;
		// The scroll offset is negative further down; ten units span the view height.
		float contentY = y - scrollState.scrollOffset * scrollState.height / 10.0f;
		ArrayList<Fonts.Frame> frames = cells.get(selectedIndex).frames;
		for (int i = 0; i < frames.size(); i++) {
			Fonts.Frame frame = frames.get(i);
			if (x >= frame.fromX && contentY >= frame.fromY && x < frame.fromX + frameWidth && contentY < frame.fromY + frameHeight) {
				return i;
			}
		}
		return -1;
	}

	private static boolean isPhoto(CacheItem item) {
		return item.type == 0 || item.type == 100;
	}

	private void toggle(Fonts cell, int index) {
		// The position is boxed so that contains and remove match by value; remove(int) would
		// remove by position.
		Integer position = Integer.valueOf(index);
		ArrayList<Integer> changed = new ArrayList<Integer>();
		changed.add(position);
		if (cell.selection.contains(position)) {
			cell.selection.remove(position);
			cell.setSelected(false, changed);
		} else {
			cell.selection.add(position);
			// Kept ascending: deleting and uploading remove items from the last position back.
			Collections.sort(cell.selection);
			cell.setSelected(true, changed);
		}
		scene.getSceneController().setSelectedCount(cell.selection.size());
		glView.requestRender();
	}

	private void openPhoto(final CacheGroup group, final int index) {
		final Activity activity = (Activity) context;
		// Touches arrive on the GL thread, and activities can only be started on the UI thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The group goes to the viewer through a static field, and the index goes as an
				// extra. Request code 2.
				ImageSwitcher.cacheGroup = group;
				Intent intent = new Intent(activity, ImageSwitcher.class);
				intent.putExtra("index", index);
				Theme.getInstance().startThemedForResult(activity, intent, 2);
			}
		});
	}

	/**
	 * Opens the screen of an action item, found by its name.
	 */
	private void runAction(final CacheItem item) {
		final Activity activity = (Activity) context;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String name = item.name;
				// Actions are found by exact label. An unknown name does nothing.
				if ("WIFI Camera".equals(name)) {
					CameraListLoader.launchCamera(activity, CAMERA_REQUEST);
				} else if ("HTTP Share".equals(name)) {
					startContent(activity, CommonActivity.ContentType.MACRO_CONTENT_HTTPSHARE);
				} else if (WifiFileListLoader.wirelessStorageLabel.equals(name)) {
					MainActivity.setServerUrl("http://" + DeviceConfig.getIpAddress() + "/");
					Intent intent = new Intent(activity, FileAct_Imi.class);
					intent.putExtra(FileAct_Imi.MODE_KEY, (byte) 1);
					Theme.getInstance().startThemed(activity, intent);
				} else if (WifiFileListLoader.wirelessSettingLabel.equals(name)) {
					startContent(activity, CommonActivity.ContentType.MACRO_CONTENT_SettingWIFISetting);
				} else if (WifiFileListLoader.routerSetupLabel.equals(name)) {
					startContent(activity, CommonActivity.ContentType.MACRO_CONTENT_SettingBasicSetting);
				}
			}
		});
	}

	private static void startContent(Activity activity, CommonActivity.ContentType content) {
		Intent intent = new Intent(activity, CommonActivity.class);
		// The content type goes as its ordinal, so reordering ContentType changes which screen a
		// number means.
		intent.putExtra("CONTENT", content.ordinal());
		Theme.getInstance().startThemed(activity, intent);
	}
}
