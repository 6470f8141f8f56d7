package com.sydalia.ui.openGl;

import android.content.Context;
import android.opengl.GLES20;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The textured shader with a model-view-projection matrix, built from the assets vertex.sh and
 * frag.sh; init also builds the 2-D shaders of ProgramHandles and AlphaTextureShader.
 */
public final class ShaderHandles {
	public static int program;
	public static int mvpMatrixHandle;
	public static int positionHandle;
	public static int texCoordHandle;
	/**
	 * Set while the shaders have to be built; FileGridScene builds them on the GL thread.
	 */
	public static boolean dirty = true;

	/**
	 * Runs on the GL thread with a current context. A missing asset gives a null source, so
	 * program becomes 0, but the two 2-D shaders are built regardless.
	 */
	public static void init(Context context) {
		program = createProgram(readAsset(context, "vertex.sh"), readAsset(context, "frag.sh"));
		positionHandle = GLES20.glGetAttribLocation(program, "aPosition");
		texCoordHandle = GLES20.glGetAttribLocation(program, "aTexCoor");
		mvpMatrixHandle = GLES20.glGetUniformLocation(program, "uMVPMatrix");
		ProgramHandles.init();
		AlphaTextureShader.init();
	}

	/**
	 * The programs go with the GL context, so they are only forgotten; the next surface builds
	 * them again.
	 */
	public static void release() {
		program = 0;
		ProgramHandles.program = 0;
		AlphaTextureShader.program = 0;
		dirty = true;
	}

	/**
	 * Compiles and links the two sources; 0 when that fails.
	 */
	static int createProgram(String vertexSource, String fragmentSource) {
		int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
		int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
		// Either failed compile has already logged its reason in loadShader.
		if (vertexShader == 0 || fragmentShader == 0) {
			return 0;
		}
		int program = GLES20.glCreateProgram();
		GLES20.glAttachShader(program, vertexShader);
		GLES20.glAttachShader(program, fragmentShader);
		GLES20.glLinkProgram(program);
		int[] linked = new int[1];
		GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linked, 0);
		if (linked[0] != GLES20.GL_TRUE) {
			Log.e("ShaderHandles", "Could not link program: " + GLES20.glGetProgramInfoLog(program));
			GLES20.glDeleteProgram(program);
			return 0;
		}
		return program;
	}

	/**
	 * Returns 0 for a null source or a failed compile, after logging the shader's info log, so a
	 * failed shader never reaches the program.
	 */
	private static int loadShader(int type, String source) {
		if (source == null) {
			return 0;
		}
		int shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);
		int[] compiled = new int[1];
		GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
		// A value of 0 is GL_FALSE, meaning the compile failed.
		if (compiled[0] == 0) {
			Log.e("ShaderHandles", "Could not compile shader " + type + ": " + GLES20.glGetShaderInfoLog(shader));
			GLES20.glDeleteShader(shader);
			return 0;
		}
		return shader;
	}

	/**
	 * Reads the whole asset in 1024-byte chunks as UTF-8 text. Any IOException gives null, which
	 * createProgram turns into a 0 program.
	 */
	static String readAsset(Context context, String name) {
		try {
			InputStream in = context.getAssets().open(name);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
