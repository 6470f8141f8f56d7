package com.sydalia.ui.openGl;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Picks an OpenGL ES 2 configuration with a depth buffer, which the grid's depth test needs.
 */
public final class ConfigChooser implements GLSurfaceView.EGLConfigChooser {
	private static final int EGL_OPENGL_ES2_BIT = 4;

	@Override
	public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
		// This asks for RGB565 colour, a 16-bit depth buffer and ES 2 rendering.
		int[] attributes = { EGL10.EGL_RED_SIZE, 5, EGL10.EGL_GREEN_SIZE, 6, EGL10.EGL_BLUE_SIZE, 5,
				EGL10.EGL_DEPTH_SIZE, 16, EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT, EGL10.EGL_NONE };
		EGLConfig[] configs = new EGLConfig[1];
		int[] count = new int[1];
		// At most one config is requested, and the first match is used.
		egl.eglChooseConfig(display, attributes, configs, 1, count);
		// Throwing makes surface creation fail rather than render without a depth buffer.
		if (count[0] == 0) {
			throw new IllegalArgumentException("No OpenGL ES 2 configuration with a depth buffer");
		}
		return configs[0];
	}
}
