package com.sydalia.ui.openGl;

import android.opengl.GLES20;

import com.sydalia.ui.UiUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public final class TexturedQuad
{
  FloatBuffer vertexBuffer;
  FloatBuffer texCoordBuffer;
  int vertexCount = 0;
  
  float posX = 0.0F;
  float posY = 0.0F;
  float posZ = 0.0F;
  
  public TexturedQuad()
  {
  }
  
  /**
   * A quad of w by h view pixels at depth z, its top-left corner at (x, y), or its centre when
   * centred is true, in a view of viewWidth by viewHeight; at depth z the view spans 5 - z world
   * units from its centre to its top edge.
   */
  public TexturedQuad(float x, float y, float z, int w, int h, float viewWidth, float viewHeight, boolean centred)
  {
    float left = centred ? x - w / 2.0F : x;
    float top = centred ? y - h / 2.0F : y;
    float depth = LayoutMetrics.scaleX - z;
    float x0 = UiUtils.toNormalizedCoordinate(left, viewWidth) * UiUtils.touchOffsetX * depth;
    float x1 = UiUtils.toNormalizedCoordinate(left + w, viewWidth) * UiUtils.touchOffsetX * depth;
    float y0 = -UiUtils.toNormalizedCoordinate(top, viewHeight) * depth;
    float y1 = -UiUtils.toNormalizedCoordinate(top + h, viewHeight) * depth;
    posZ = z;
    vertexCount = 6;
    vertexBuffer = toBuffer(new float[] {x0, y0, z, x0, y1, z, x1, y1, z, x1, y1, z, x1, y0, z, x0, y0, z});
    texCoordBuffer = toBuffer(new float[] {0.0F, 0.0F, 0.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 0.0F, 0.0F, 0.0F});
  }
  
  private static FloatBuffer toBuffer(float[] values)
  {
    ByteBuffer bytes = ByteBuffer.allocateDirect(values.length << 2);
    bytes.order(ByteOrder.nativeOrder());
    FloatBuffer buffer = bytes.asFloatBuffer();
    buffer.put(values);
    buffer.position(0);
    return buffer;
  }
  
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
