package com.sydalia.ui.openGl;

import android.opengl.GLES20;

/**
 * Clip-space textured shader that fades the texture by an alpha uniform (colours are
 * premultiplied, so all four channels are scaled).
 */
public final class AlphaTextureShader {
	public static int program;
	public static int alphaHandle;
	public static int positionHandle;
	public static int texCoordHandle;

	/**
	 * uAlpha scales colour and alpha alike, as premultiplied pixels need. For example, 0.5 turns
	 * (200,200,200,255) into (100,100,100,127.5).
	 */
	private static final String FRAGMENT_SHADER =
			"precision mediump float;\n" +
			"varying vec2 vTextureCoord;\n" +
			"uniform sampler2D sTexture;\n" +
			"uniform float uAlpha;\n" +
			"void main() {\n" +
			"  gl_FragColor = texture2D(sTexture, vTextureCoord) * uAlpha;\n" +
			"}\n";

	/**
	 * Needs a current GL context. A uniform or attribute name that isn't in the shaders gives a
	 * handle of -1. Program ids die with the context, so run this again on a new one.
	 */
	static void init() {
		program = ShaderHandles.createProgram(ProgramHandles.VERTEX_SHADER, FRAGMENT_SHADER);
		alphaHandle = GLES20.glGetUniformLocation(program, "uAlpha");
		positionHandle = GLES20.glGetAttribLocation(program, "aPosition");
		texCoordHandle = GLES20.glGetAttribLocation(program, "aTexCoor");
	}
}
