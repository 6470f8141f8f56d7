package com.sydalia.ui.openGl;

import java.io.File;
import java.util.ArrayList;

/**
 * Layout and animation state of one grid tile, which shows a CacheGroup: the cover cells of the
 * overview and, once the tile is opened, one frame per item in a grid below the title bar.
 * Positions are view pixels of the cell's top-left corner.
 */
public final class Fonts {
	public static final int KIND_FILE = 0;
	public static final int KIND_DEVICE = 1;
	public static final int KIND_FOLDER = 2;
	public static final int STATE_IDLE = 0;
	public static final int STATE_ACTIVE = 1;
	/**
	 * A selected frame.
	 */
	public static final int STATE_LOCKED = 2;

	/**
	 * Cell size in dp; FileGridScene shrinks it to fit the surface.
	 */
	public static float cellWidth = 96.0f;
	public static float cellHeight = 72.0f;
	/**
	 * Height above the plane a cell drops from when it appears.
	 */
	public static float hoverOffset = 0.5f;

	/**
	 * These are the cover turns in degrees. They repeat every four covers.
	 */
	private static final float[] STACK_ROTATIONS = { 0.0f, -6.0f, 5.0f, -3.0f };

	/**
	 * A cover of the tile in the overview, offset from the tile centre by baseX, baseY.
	 */
	public static final class Cell {
		public CacheItem item;
		public float baseX;
		public float baseY;
		public float baseZ;
		public float startX;
		public float startY;
		public float duration;
		public float fullDuration;
		public float progress;
		public float delay;
		public float rotation;
		public boolean fadingIn;
		public boolean visible;
		public boolean useStart;
	}

	/**
	 * An item of the opened tile; it flies from start to from and from depth toZ to deltaZ.
	 */
	public static final class Frame {
		public CacheItem item;
		public BaseTexture preview;
		public int state = STATE_IDLE;
		public boolean active;
		public boolean scaled;
		public float fromX;
		public float fromY;
		public float startX;
		public float startY;
		public float toZ;
		public float deltaZ;
		public float duration;
		public float progress;
	}

	/**
	 * Name of an item of a folder tile.
	 */
	public static final class Label {
		public BaseTexture texture;
	}

	public int kind = KIND_FILE;
	/**
	 * Selected item positions, ascending.
	 */
	public final ArrayList<Integer> selection = new ArrayList<Integer>();
	public final ArrayList<Cell> cells = new ArrayList<Cell>();
	public final ArrayList<Frame> frames = new ArrayList<Frame>();
	public final ArrayList<Label> labels = new ArrayList<Label>();
	public float originX;
	public float originY;
	public float width;
	public float height;
	public float currentWidth;
	public float baseWidth;
	public boolean stretchX;
	public boolean stretchY;
	private float framesWidth;
	private CacheGroup group;

	public final CacheGroup getGroup() {
		return group;
	}

	public final void setGroup(CacheGroup group) {
		this.group = group;
	}

	public final String getTitle() {
		return group.getTitle();
	}

	public final void setLayout(float x, float y, float width, float height, float spacing) {
		originX = x;
		originY = y;
		this.width = width;
		this.height = height;
		currentWidth = width;
		baseWidth = width;
	}

	/**
	 * Makes the cover cells: the first items of the group, stacked with small offsets and turns,
	 * each dropping onto the tile a little after the one above it.
	 */
	public final void buildCells() {
		cells.clear();
		float d = MainGlView.density;
		// Never more covers than items; an empty group gets no cells.
		int count = Math.min(group.coverCount, group.size());
		for (int i = 0; i < count; i++) {
			Cell cell = new Cell();
			cell.item = group.getItem(i);
			// Each lower cover sits 4 dp right, 3 dp up (baseY is subtracted below) and slightly
			// behind.
			cell.baseX = 4.0f * d * i;
			cell.baseY = 3.0f * d * i;
			cell.baseZ = -0.02f * i;
			cell.rotation = STACK_ROTATIONS[i % STACK_ROTATIONS.length];
			cell.startX = originX + width / 2.0f + cell.baseX - cellWidth * d / 2.0f;
			cell.startY = originY + height / 2.0f - cell.baseY - cellHeight * d / 2.0f;
			// The top cover takes 0.3 s and each cover below takes 0.1 s more, so the fourth takes
			// 0.6 s.
			cell.fullDuration = 0.3f + 0.1f * i;
			cells.add(cell);
		}
	}

	public final void releaseCells() {
		cells.clear();
	}

	/**
	 * Cells own no textures; labels and frame previews do, and their textures are released here.
	 */
	public final void release() {
		releaseCells();
		for (int i = 0; i < labels.size(); i++) {
			if (labels.get(i).texture != null) {
				labels.get(i).texture.release();
			}
		}
		labels.clear();
		for (int i = 0; i < frames.size(); i++) {
			if (frames.get(i).preview != null) {
				frames.get(i).preview.release();
			}
		}
		frames.clear();
		// The selection is cleared too, since its positions refer to these frames.
		selection.clear();
	}

	/**
	 * Lays out one frame per item in rows below the title bar, centred across surfaceWidth. Done
	 * again only when the items or the width changed.
	 */
	public final void layoutFrames(float surfaceWidth) {
		// Only the count and width are compared, so items swapped without changing the count keep
		// the old frames.
		if (frames.size() == group.size() && framesWidth == surfaceWidth) {
			return;
		}
		frames.clear();
		framesWidth = surfaceWidth;
		float d = MainGlView.density;
		float frameWidth = cellWidth * d;
		float frameHeight = cellHeight * d;
		float gap = 10.0f * d;
		// For example, at width 1080 and density 3 (frame 288, gap 30) this gives 3 columns with a
		// left margin of 78.
		int columns = Math.max(1, (int) ((surfaceWidth - gap) / (frameWidth + gap)));
		float left = (surfaceWidth - columns * frameWidth - (columns - 1) * gap) / 2.0f;
		float top = CacheActionPanel.HEADER_HEIGHT * d + gap;
		for (int i = 0; i < group.size(); i++) {
			Frame frame = new Frame();
			frame.item = group.getItem(i);
			frame.fromX = left + (i % columns) * (frameWidth + gap);
			frame.fromY = top + (i / columns) * (frameHeight + gap);
			frame.startX = originX + width / 2.0f - frameWidth / 2.0f;
			frame.startY = originY + height / 2.0f - frameHeight / 2.0f;
			frame.toZ = hoverOffset;
			frame.deltaZ = 0.0f;
			// The stagger stops growing after item 20, so no frame takes longer than 0.7 s.
			frame.duration = 0.3f + 0.02f * Math.min(i, 20);
			// Selected positions survive a relayout.
			if (selection.contains(Integer.valueOf(i))) {
				frame.state = STATE_LOCKED;
				frame.scaled = true;
			}
			frames.add(frame);
		}
	}

	/**
	 * Makes the name labels of a folder tile's items.
	 */
	public final void layoutFolder() {
		// Labels are rebuilt only when the item count differs.
		if (labels.size() == group.size()) {
			return;
		}
		labels.clear();
		for (int i = 0; i < group.size(); i++) {
			CacheItem item = group.getItem(i);
			String name = item.name != null ? item.name : new File(item.path).getName();
			Label label = new Label();
			label.texture = new TextTexture(name, TextTexture.TextStyle.defaultStyle);
			labels.add(label);
		}
	}

	/**
	 * The lowest scroll offset: 0 when the frames fit the view, else enough to show the last row.
	 */
	public final float getScrollLimit(MainGlView view) {
		if (frames.isEmpty()) {
			return 0.0f;
		}
		float gap = 10.0f * MainGlView.density;
		float bottom = frames.get(frames.size() - 1).fromY + cellHeight * MainGlView.density + gap;
		float viewHeight = view.getHeight();
		if (bottom <= viewHeight) {
			return 0.0f;
		}
		// For example, a bottom of 2000 in an 800-high view gives -15.
		return -(bottom - viewHeight) * 10.0f / viewHeight;
	}

	/**
	 * Marks the frames at the given positions selected (drawn larger, kept locked) or not.
	 */
	public final void setSelected(boolean selected, ArrayList<Integer> indexes) {
		for (int i = 0; i < indexes.size(); i++) {
			int index = indexes.get(i).intValue();
			// Positions with no frame yet, such as those before layout, are skipped.
			if (index < frames.size()) {
				Frame frame = frames.get(index);
				frame.scaled = selected;
				frame.state = selected ? STATE_LOCKED : STATE_IDLE;
			}
		}
	}
}
