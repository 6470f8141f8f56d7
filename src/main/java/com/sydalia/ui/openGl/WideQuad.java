/*
 * Holds buffers for a quad spanning x from -4/3 to 4/3 and y from -1 to 1, a 4:3 rectangle two
 * units tall. It is split into the same two triangles as TextureDrawer, with full-range texture
 * coordinates. It has no draw method, and its translate fields start at zero.
 */
package com.sydalia.ui.openGl;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public final class WideQuad {
	FloatBuffer vertexBuffer;
	FloatBuffer texCoordBuffer;
	int vertexCount = 0;
	float translateX = 0.0f;
	float translateY = 0.0f;
	float translateZ = 0.0f;

	public WideQuad() {
		// Set vertices.
		vertexCount = 6;
		float[] vertices = { -1.3333334f, 1.0f, 0.0f, -1.3333334f, -1.0f, 0.0f, //
				1.3333334f, -1.0f, 0.0f, 1.3333334f, -1.0f, 0.0f, //
				1.3333334f, 1.0f, 0.0f, -1.3333334f, 1.0f, 0.0f };
		// Four bytes per float, in native byte order as GL expects for client-side arrays.
		ByteBuffer byteBuffer = ByteBuffer.allocateDirect(vertices.length << 2);
		byteBuffer.order(ByteOrder.nativeOrder());
		vertexBuffer = byteBuffer.asFloatBuffer();
		vertexBuffer.put(vertices);
		vertexBuffer.position(0);

		// Set texture.
		float[] texCoords = { 0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f, //
				1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 0.0f, };
		byteBuffer = ByteBuffer.allocateDirect(texCoords.length << 2);
		byteBuffer.order(ByteOrder.nativeOrder());
		texCoordBuffer = byteBuffer.asFloatBuffer();
		texCoordBuffer.put(texCoords);
		texCoordBuffer.position(0);
	}
}
