package com.sydalia.ui.openGl;

/**
 * Root node of the GL scene; it spans the whole surface.
 */
public abstract class BaseGlLayer extends GlNode {
	public float surfaceWidth = 0.0f;
	public float surfaceHeight = 0.0f;

	/**
	 * The surface size is stored before setSize, so anything setSize triggers already reads the
	 * new values.
	 */
	public final void resize(int width, int height) {
		surfaceWidth = width;
		surfaceHeight = height;
		setSize(width, height);
	}

	/**
	 * The surface got a new size; called after resize.
	 */
	public abstract void setViewSize(int width, int height);
}
