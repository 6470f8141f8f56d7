/*
 * Builds a textured rectangle as two triangles in direct float buffers and draws it with the
 * shared program in ProgramHandles. Positions come from UiUtils conversions of x, y, width and
 * height against a reference size. y is negated so that it grows downward, and texture coordinates
 * always span the full 0..1 range.
 */
package com.sydalia.ui.openGl;

import android.opengl.GLES20;

import com.sydalia.ui.UiUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public final class QuadMesh {

	public QuadMesh() {
		// Default quad: x and y at 0, depth 1, and size 1 against a reference size of 1.
		setQuad(0.0f, 0.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f);
	}

	public QuadMesh(float x, float y, float w, float h, float rw, float rh) {
		setQuad(x, y, 0.0f, w, h, rw, rh);
	}

	FloatBuffer vertexBuffer;
	FloatBuffer texCoordBuffer;
	int vertexCount = 0;

	private void setQuad(final float x, final float y, final float rz, final float rw, final float rh, final float textureWidth, final float textureHeight) {
		// Set vertices.
		vertexCount = 2 * 3;
		float nx = UiUtils.toNormalizedCoordinate(x, textureWidth);
		final float ny = -1.0f * UiUtils.toNormalizedCoordinate(y, textureHeight);
		final float nw = UiUtils.scaleFromHalfSize(rw, textureWidth);
		final float nh = UiUtils.scaleFromHalfSize(rh, textureHeight);
		final float z = rz;

		// Corners run top-left, bottom-left, bottom-right, then bottom-right, top-right, top-left,
		// so the two triangles share a diagonal and vertexCount is 6.
		float[] vertices = { nx, ny, z, nx, ny - nh, z, nx + nw, ny - nh, z, nx + nw, ny - nh, z, //
				nx + nw, ny, z, nx, ny, z };
		// Four bytes per float, in native byte order because GL reads the buffer directly.
		ByteBuffer byteBuffer = ByteBuffer.allocateDirect(vertices.length << 2);
		byteBuffer.order(ByteOrder.nativeOrder());
		vertexBuffer = byteBuffer.asFloatBuffer();
		vertexBuffer.put(vertices);
		vertexBuffer.position(0);

		// Set texture.
		float[] texCoords = { 0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f, //
				1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 0.0f, };
		// The coordinates above pair (0,0) with the top-left corner and (1,1) with the
		// bottom-right one, so the image is drawn upright.
		byteBuffer = ByteBuffer.allocateDirect(texCoords.length << 2);
		byteBuffer.order(ByteOrder.nativeOrder());
		texCoordBuffer = byteBuffer.asFloatBuffer();
		texCoordBuffer.put(texCoords);
		texCoordBuffer.position(0);
	}

	public final void draw() {
		// No texture is bound here, so whatever texture is currently bound is sampled.
		GLES20.glUseProgram(ProgramHandles.program);
		// Stride is 3 floats times 4 bytes, which is 12 bytes; the texture-coordinate stride below
		// works out to 8.
		GLES20.glVertexAttribPointer(ProgramHandles.positionHandle, 3, GLES20.GL_FLOAT, false, 3 * Float.SIZE / 8, vertexBuffer);
		GLES20.glVertexAttribPointer(ProgramHandles.texCoordHandle, 2, GLES20.GL_FLOAT, false, 2 * Float.SIZE / 8, texCoordBuffer);
		GLES20.glEnableVertexAttribArray(ProgramHandles.positionHandle);
		GLES20.glEnableVertexAttribArray(ProgramHandles.texCoordHandle);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, vertexCount);
	}
}
