package com.sydalia.ui.openGl;

import android.opengl.Matrix;

/**
 * Projection, camera and model matrices of the GL scene, with a stack for the model matrix.
 * Used on the GL thread only.
 */
public final class GlMatrix {
	private static final float[] projection = new float[16];
	private static final float[] camera = new float[16];
	private static final float[] model = new float[16];
	/**
	 * Eight levels deep: a ninth nested push, or a pop with nothing pushed, throws.
	 */
	private static final float[][] stack = new float[8][16];
	private static int depth = 0;
	private static final float[] temp = new float[16];
	private static final float[] mvp = new float[16];

	static {
		Matrix.setIdentityM(projection, 0);
		// The default camera is 5 units out on z and looks at the origin, matching LayoutMetrics.
		setLookAt(0.0f, 5.0f, 0.0f);
		reset();
	}

	/**
	 * Frustum from left to right, -1 to 1 high, at near distance 1.
	 */
	public static void setFrustum(float left, float right) {
		// Depth is clipped between 1 and 20 units from the eye.
		Matrix.frustumM(projection, 0, left, right, -1.0f, 1.0f, 1.0f, 20.0f);
	}

	/**
	 * Camera at (0, eyeY, eyeZ) looking at (0, centerY, 0); scrolling moves eyeY and centerY.
	 */
	public static void setLookAt(float eyeY, float eyeZ, float centerY) {
		// +y is up.
		Matrix.setLookAtM(camera, 0, 0.0f, eyeY, eyeZ, 0.0f, centerY, 0.0f, 0.0f, 1.0f, 0.0f);
	}

	/**
	 * Model matrix back to identity, stack emptied.
	 */
	public static void reset() {
		Matrix.setIdentityM(model, 0);
		depth = 0;
	}

	public static void push() {
		System.arraycopy(model, 0, stack[depth], 0, 16);
		depth++;
	}

	public static void pop() {
		depth--;
		System.arraycopy(stack[depth], 0, model, 0, 16);
	}

	public static void translate(float x, float y, float z) {
		Matrix.translateM(model, 0, x, y, z);
	}

	public static void scale(float x, float y) {
		Matrix.scaleM(model, 0, x, y, 1.0f);
	}

	public static void rotateZ(float degrees) {
		Matrix.rotateM(model, 0, degrees, 0.0f, 0.0f, 1.0f);
	}

	public static float[] getMvpMatrix() {
		// This computes projection × camera × model. The returned array is reused by the next
		// call, so use it before calling again.
		Matrix.multiplyMM(temp, 0, camera, 0, model, 0);
		Matrix.multiplyMM(mvp, 0, projection, 0, temp, 0);
		return mvp;
	}
}
