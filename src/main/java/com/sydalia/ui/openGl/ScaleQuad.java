/*
 * Builds vertex and texture-coordinate buffers for a unit quad at depth 1, using the same corner
 * order as QuadMesh, plus a public scale factor that starts at 1. The class has no drawing code;
 * the buffers and vertexCount are package-visible for drawing elsewhere.
 */
package com.sydalia.ui.openGl;

import com.sydalia.ui.UiUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public final class ScaleQuad {
	FloatBuffer vertexBuffer;
	FloatBuffer texCoordBuffer;
	int vertexCount = 0;
	public float scale = 1.0f;

	public ScaleQuad() {
		// Set vertices.
		vertexCount = 2 * 3;

		// Same conversion QuadMesh performs, with x and y at 0 and size 1 against a reference size
		// of 1.
		float nx = UiUtils.toNormalizedCoordinate(0.0f, 1.0f);
		float ny = -1.0F * UiUtils.toNormalizedCoordinate(0.0f, 1.0f);
		float nw = UiUtils.scaleFromHalfSize(1.0f, 1.0f);
		float nh = UiUtils.scaleFromHalfSize(1.0f, 1.0f);
		float z = 1.0F;

		float vertices[] = { nx, ny, z, nx, ny - nh, z, nx + nw, ny - nh, z, nx + nw, ny - nh, z, nx + nw, ny, z, nx, ny, z };
		ByteBuffer byteBuffer = ByteBuffer.allocateDirect(vertices.length << 2);
		byteBuffer.order(ByteOrder.nativeOrder());
		vertexBuffer = byteBuffer.asFloatBuffer();
		vertexBuffer.put(vertices);
		vertexBuffer.position(0);

		// Set texture.
		float[] texCoords = { 0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 0.0f, };
		byteBuffer = ByteBuffer.allocateDirect(texCoords.length << 2);
		byteBuffer.order(ByteOrder.nativeOrder());
		texCoordBuffer = byteBuffer.asFloatBuffer();
		texCoordBuffer.put(texCoords);
		texCoordBuffer.position(0);
	}
}
