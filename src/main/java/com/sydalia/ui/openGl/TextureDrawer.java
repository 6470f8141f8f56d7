/*
 * Draws a fixed 2.4 by 1.8 rectangle centred on the origin with a given GL texture, using its own
 * shader program. The constructor fills direct vertex and texture-coordinate buffers, reads
 * vertex.sh and frag.sh from the assets, links them, and looks up the aPosition, aTexCoor and
 * uMVPMatrix locations. draw then uploads the current matrix from GlMatrix, binds the texture to
 * unit 0 and draws two triangles.
 */
package com.sydalia.ui.openGl;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public final class TextureDrawer {
	int program;
	int positionLocation;
	int texCoordLocation;
	int mvpLocation;
	FloatBuffer vertexBuffer;
	FloatBuffer texCoordBuffer;
	String vertexShaderSource;
	String fragmentShaderSource;
	int vertexCount = 0;
	float translateX = 0.0f;
	float translateY = 0.0f;
	float translateZ = 0.0f;

	/**
	 * Must run on a thread with a current GL context, since it compiles shaders and queries their
	 * locations.
	 */
	public TextureDrawer(MainGlView context) {
		// Set vertices.
		vertexCount = 6;
		// Half-width 1.2 and half-height 0.9 give a 4:3 rectangle (2.4 / 1.8).
		float[] vertices = { -1.2f, 0.90000004f, 0.0f, -1.2f, -0.90000004f, 0.0f, //
				1.2f, -0.90000004f, 0.0f, 1.2f, -0.90000004f, 0.0f, //
				1.2f, 0.90000004f, 0.0f, -1.2f, 0.90000004f, 0.0f };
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

		// Create shader program.
		vertexShaderSource = ShaderHandles.readAsset(context.getContext(), "vertex.sh");
		fragmentShaderSource = ShaderHandles.readAsset(context.getContext(), "frag.sh");
		program = ShaderHandles.createProgram(vertexShaderSource, fragmentShaderSource);
		positionLocation = GLES20.glGetAttribLocation(program, "aPosition");
		texCoordLocation = GLES20.glGetAttribLocation(program, "aTexCoor");
		mvpLocation = GLES20.glGetUniformLocation(program, "uMVPMatrix");
	}

	public final void draw(int texture) {
		GLES20.glUseProgram(program);
		// The matrix is read from GlMatrix on every draw, so changes made before the call take
		// effect.
		GLES20.glUniformMatrix4fv(mvpLocation, 1, false, GlMatrix.getMvpMatrix(), 0);
		GLES20.glVertexAttribPointer(positionLocation, 3, GLES20.GL_FLOAT, false, 3 * Float.SIZE / 8, vertexBuffer);
		GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 2 * Float.SIZE / 8, texCoordBuffer);
		GLES20.glEnableVertexAttribArray(positionLocation);
		GLES20.glEnableVertexAttribArray(texCoordLocation);

		// Uses unit 0 and sets no sampler uniform, relying on a sampler's default value of 0.
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);

		GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, vertexCount);
	}
}
