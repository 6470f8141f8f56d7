package com.sydalia.ui.openGl;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renderer of the plain GL page of Main.MainLayout's pager: it keeps the viewport at the
 * surface's size and clears each frame to the layout's background colour.
 */
public class SurfaceRenderer implements GLSurfaceView.Renderer {

	/**
	 * The context is not kept; nothing here needs resources.
	 */
	public SurfaceRenderer(Context context) {
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// Each channel is the hex value over 255, matching the layout's background. It is set
		// again for every newly created context.
		GLES20.glClearColor(0xDD / 255f, 0xF1 / 255f, 0xFB / 255f, 1.0f);
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		GLES20.glViewport(0, 0, width, height);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
	}
}
