package com.sydalia.ui.openGl;

import android.opengl.GLES20;

/**
 * Textured shader for quads given straight in clip space (no matrix): backgrounds and the panel.
 */
public final class ProgramHandles {
	public static int program;
	public static int positionHandle;
	public static int texCoordHandle;

	static final String VERTEX_SHADER =
			"attribute vec3 aPosition;\n" +
			"attribute vec2 aTexCoor;\n" +
			"varying vec2 vTextureCoord;\n" +
			"void main() {\n" +
			"  gl_Position = vec4(aPosition, 1.0);\n" +
			"  vTextureCoord = aTexCoor;\n" +
			"}\n";

	private static final String FRAGMENT_SHADER =
			"precision mediump float;\n" +
			"varying vec2 vTextureCoord;\n" +
			"uniform sampler2D sTexture;\n" +
			"void main() {\n" +
			"  gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
			"}\n";

	/**
	 * Needs the current GL context, which ShaderHandles.init provides. The attribute names must
	 * match VERTEX_SHADER, or the handles come back as -1.
	 */
	static void init() {
		program = ShaderHandles.createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
		positionHandle = GLES20.glGetAttribLocation(program, "aPosition");
		texCoordHandle = GLES20.glGetAttribLocation(program, "aTexCoor");
	}
}
