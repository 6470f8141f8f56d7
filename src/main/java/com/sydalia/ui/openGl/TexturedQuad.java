package com.sydalia.ui.openGl;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

public final class TexturedQuad
{
  FloatBuffer vertexBuffer;
  FloatBuffer texCoordBuffer;
  int vertexCount = 0;
  
  float posX = 0.0F;
  float posY = 0.0F;
  float posZ = 0.0F;
  
  /**
   * Draws vertexCount vertices as a triangle list with the shared shader and the current MVP
   * matrix; the buffers must hold three position floats and two texture floats per vertex.
   */
  public final void draw()
  {
    GLES20.glUseProgram(ShaderHandles.program);
    GLES20.glUniformMatrix4fv(ShaderHandles.mvpMatrixHandle, 1, false, GlMatrix.getMvpMatrix(), 0);
    
    GLES20.glVertexAttribPointer(ShaderHandles.positionHandle, 3, 5126, false, 12, vertexBuffer);
    GLES20.glVertexAttribPointer(ShaderHandles.texCoordHandle, 2, 5126, false, 8, texCoordBuffer);
    GLES20.glEnableVertexAttribArray(ShaderHandles.positionHandle);
    GLES20.glEnableVertexAttribArray(ShaderHandles.texCoordHandle);
    
    GLES20.glDrawArrays(4, 0, vertexCount);
  }
}
