package com.sydalia.ui.openGl;

import android.content.Context;
import android.view.MotionEvent;

import com.sydalia.cn.nubia.m3z.R;

import java.util.ArrayList;

/**
 * Bar over the grid: the opened tile's title and a refresh or account button at the top; in
 * selection mode (mode 1) a bottom bar with the selected count and select all, delete, upload
 * and cancel. Drawn in clip space, so it stays put while the grid scrolls.
 */
public final class CacheActionPanel extends GlNode {
	/**
	 * Bar height in dp; the opened tile's frames start below it.
	 */
	static final float HEADER_HEIGHT = 48.0f;
	private static final float BUTTON_SIZE = 40.0f;
	private static final float MARGIN = 4.0f;

	/**
	 * An icon button; its action runs on the GL thread.
	 */
	public static final class Button {
		final ResourceTexture icon;
		boolean shown = true;
		Runnable onClick;
		float x;
		float y;
		float size;
		QuadMesh quad;

		Button(int iconId) {
			icon = new ResourceTexture(iconId);
		}

		public final void setVisible(boolean shown) {
			this.shown = shown;
		}

		public final void setOnClick(Runnable onClick) {
			this.onClick = onClick;
		}

		/**
		 * Half-open box: points on the right or bottom edge fall outside.
		 */
		final boolean contains(float px, float py) {
			return px >= x && py >= y && px < x + size && py < y + size;
		}
	}

	/**
	 * A line of text, drawn from its left edge and centred on its row.
	 */
	public static final class TextLabel {
		TextTexture texture;
		QuadMesh quad;
		float x;
		float rowTop;
		float rowHeight;

		public final void setTitle(String text) {
			clear();
			// The old texture is released first. quad is left null, so drawText builds it once the
			// new texture is ready.
			texture = new TextTexture(text, TextTexture.TextStyle.defaultStyle);
		}

		public final void clear() {
			// A second call finds texture null and only clears the fields again.
			if (texture != null) {
				texture.release();
			}
			texture = null;
			quad = null;
		}
	}

	public Button refreshButton;
	public Button accountButton;
	public final TextLabel header = new TextLabel();
	private final TextLabel countLabel = new TextLabel();
	private Button selectAllButton;
	private Button deleteButton;
	private Button uploadButton;
	private Button cancelButton;
	private final ArrayList<Button> topButtons = new ArrayList<Button>();
	private final ArrayList<Button> selectionButtons = new ArrayList<Button>();
	private final MainGlView glView;
	private FileGridScene listener;
	private int mode = 0;
	private int selectedCount = 0;
	private Button pressedButton;

	public CacheActionPanel(Context context, MainGlView glView) {
		this.glView = glView;
	}

	/**
	 * Must run before setListener and onLayout, which use these buttons.
	 */
	public final void init(Context context) {
		refreshButton = new Button(R.drawable.ic_menu_refresh);
		accountButton = new Button(R.drawable.slidemenu_icon_login);
		// Hidden buttons are skipped both when drawing and when hit testing, until a caller shows
		// them.
		accountButton.shown = false;
		topButtons.add(refreshButton);
		topButtons.add(accountButton);
		selectAllButton = new Button(R.drawable.ic_menu_select_all);
		deleteButton = new Button(R.drawable.operation_button_delete);
		uploadButton = new Button(R.drawable.upload);
		cancelButton = new Button(R.drawable.back);
		selectionButtons.add(selectAllButton);
		selectionButtons.add(deleteButton);
		selectionButtons.add(uploadButton);
		selectionButtons.add(cancelButton);
	}

	public final void setListener(FileGridScene scene) {
		listener = scene;
		selectAllButton.setOnClick(new Runnable() {
			@Override
			public void run() {
				// This button toggles on selectedCount, so setSelectedCount must be kept current.
				if (selectedCount == 0) {
					listener.selectAll();
				} else {
					listener.deselectAll();
				}
			}
		});
		deleteButton.setOnClick(new Runnable() {
			@Override
			public void run() {
				listener.deleteSelected();
			}
		});
		uploadButton.setOnClick(new Runnable() {
			@Override
			public void run() {
				listener.uploadSelected();
			}
		});
		cancelButton.setOnClick(new Runnable() {
			@Override
			public void run() {
				cancelSelection();
			}
		});
	}

	@Override
	public final void attachTo(MainGlView view, MainGlView.LayerRegistry registry) {
		registry.postSprites.add(this);
		registry.hitSprites.add(this);
	}

	public final void onSizeChanged(float width, float height) {
		setSize(width, height);
	}

	@Override
	protected final void onLayout() {
		// The dp sizes are scaled here. At density 2 that gives 80 px buttons, an 8 px margin and
		// a 96 px bar.
		float d = MainGlView.density;
		float size = BUTTON_SIZE * d;
		float margin = MARGIN * d;
		float bar = HEADER_HEIGHT * d;
		for (int i = 0; i < topButtons.size(); i++) {
			// Every top button gets the same spot at the right of the bar, so show only one at a
			// time. If both are shown, refresh wins the hit test because it comes first.
			place(topButtons.get(i), width - size - margin, (bar - size) / 2.0f, size);
		}
		for (int i = 0; i < selectionButtons.size(); i++) {
			// Laid out from the right end in list order. With width 1080, size 80 and margin 8:
			// select all at 728, delete at 816, upload at 904 and cancel at 992, ending 8 px from
			// the edge.
			int fromRight = selectionButtons.size() - i;
			// Centred in the bottom bar: with a bar of 96 and a size of 80, y is height - 88.
			place(selectionButtons.get(i), width - fromRight * (size + margin), height - bar + (bar - size) / 2.0f, size);
		}
		// Inset by four margins, which is 32 px at density 2.
		header.x = 4.0f * margin;
		header.rowTop = 0.0f;
		header.rowHeight = bar;
		// Quads are reset so that drawText rebuilds them for the new size.
		header.quad = null;
		countLabel.x = 4.0f * margin;
		countLabel.rowTop = height - bar;
		countLabel.rowHeight = bar;
		countLabel.quad = null;
	}

	private void place(Button button, float x, float y, float size) {
		button.x = x;
		button.y = y;
		button.size = size;
		// Buttons have no quad until the first layout, and drawButton skips them until then.
		button.quad = new QuadMesh(x, y, size, size, width, height);
	}

	public final void setMode(int mode) {
		this.mode = mode;
		// mode is read while drawing, so a render is requested to show the change.
		glView.requestRender();
	}

	public final int getMode() {
		return mode;
	}

	public final void setSelectedCount(int count) {
		selectedCount = count;
		// The count texture is rebuilt on every call, even when the count hasn't changed.
		countLabel.setTitle(String.valueOf(count));
		glView.requestRender();
	}

	/**
	 * Leaves selection mode, dropping the selection.
	 */
	public final void cancelSelection() {
		listener.exitSelectionMode();
	}

	private Button buttonAt(float x, float y) {
		for (int i = 0; i < topButtons.size(); i++) {
			Button button = topButtons.get(i);
			if (button.shown && button.contains(x, y)) {
				return button;
			}
		}
		// Selection buttons take hits only in mode 1; top buttons take them in every mode.
		// Selection buttons don't check shown.
		if (mode == 1) {
			for (int i = 0; i < selectionButtons.size(); i++) {
				Button button = selectionButtons.get(i);
				if (button.contains(x, y)) {
					return button;
				}
			}
		}
		return null;
	}

	@Override
	public final boolean hitTest(float x, float y) {
		return buttonAt(x, y) != null;
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A down outside every button leaves pressedButton null, so the matching up does
			// nothing.
			pressedButton = buttonAt(x, y);
			break;
		case MotionEvent.ACTION_UP:
			// Runs only when the finger is lifted on the button it went down on.
			if (pressedButton != null && pressedButton == buttonAt(x, y) && pressedButton.onClick != null) {
				pressedButton.onClick.run();
			}
			pressedButton = null;
			break;
		case MotionEvent.ACTION_CANCEL:
			pressedButton = null;
			break;
		default:
			break;
		}
		// Every event that reaches the panel is consumed.
		return true;
	}

	@Override
	public final void onDetach(MainGlView view) {
		// The header and top buttons draw in every mode; the count and the selection bar draw only
		// in mode 1.
		drawText(view, header);
		for (int i = 0; i < topButtons.size(); i++) {
			drawButton(view, topButtons.get(i));
		}
		if (mode == 1) {
			drawText(view, countLabel);
			for (int i = 0; i < selectionButtons.size(); i++) {
				drawButton(view, selectionButtons.get(i));
			}
		}
	}

	private void drawButton(MainGlView view, Button button) {
		// Skipped until the icon's texture is ready; a later render draws it.
		if (button.shown && button.quad != null && view.bindTextureIfReady(button.icon)) {
			button.quad.draw();
		}
	}

	private void drawText(MainGlView view, TextLabel label) {
		if (label.texture != null && view.bindTextureIfReady(label.texture)) {
			// The quad is made once the texture is loaded and its size known.
			if (label.quad == null) {
				// Vertically centred in its row: with rowTop 0, rowHeight 96 and a texture height
				// of 40, y is 28.
				float textureHeight = label.texture.getHeight();
				label.quad = new QuadMesh(label.x, label.rowTop + (label.rowHeight - textureHeight) / 2.0f,
						label.texture.getWidth(), textureHeight, width, height);
			}
			label.quad.draw();
		}
	}
}
