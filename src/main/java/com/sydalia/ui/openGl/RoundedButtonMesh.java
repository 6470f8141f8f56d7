/*
 * Builds the vertex, texture-coordinate and index buffers of a 4 by 4 grid mesh for a button of a
 * given pixel size centred in a view. buildGeometry has to run before any buffer or vertexCount is
 * read, and each call replaces all three buffers.
 */
package com.sydalia.ui.openGl;

import com.sydalia.ui.UiUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public final class RoundedButtonMesh
{
  FloatBuffer vertexBuffer;
  FloatBuffer texCoordBuffer;
  private ByteBuffer indexBuffer;
  int vertexCount = 0;
  
  float offsetX = 0.0F;
  float offsetY = 0.0F;
  float offsetZ = 0.0F;
  
  /**
   * The parameters are button width, button height, view width and view height in pixels. The
   * outer edges are 1.0434783 times the button size, and each inner edge sits half of 0.0869565
   * times the size inside them. For width 230 in a 480 view, the outer span is 240, centred from
   * 120 to 360, and the columns fall at 120, 130, 350 and 360 before normalising. Rows follow the
   * same rule using the height.
   */
  public final void buildGeometry(float paramFloat1, float paramFloat2, float paramFloat3, float paramFloat4)
  {
    // 4 x 4 vertex grid: outer edges, inset corner edges on each side
    vertexCount = 16;
    
    float f1 = 0.0869565F * paramFloat1 / 2.0F;
    float f2 = 1.0434783F * paramFloat1;
    float f3 = 0.0869565F * paramFloat2 / 2.0F;
    float f4 = 1.0434783F * paramFloat2;
    
    float f5 = paramFloat3 / 2.0F - f2 / 2.0F;
    float f6 = f2 + f5;
    float x0 = UiUtils.toNormalizedCoordinate(f5, paramFloat3);
    float x1 = UiUtils.toNormalizedCoordinate(f5 + f1, paramFloat3);
    float x2 = UiUtils.toNormalizedCoordinate(f6 - f1, paramFloat3);
    float x3 = UiUtils.toNormalizedCoordinate(f6, paramFloat3);
    
    float f7 = paramFloat4 / 2.0F - f4 / 2.0F;
    float f8 = f4 + f7;
    float y0 = UiUtils.toNormalizedCoordinate(f7, paramFloat4);
    float y1 = UiUtils.toNormalizedCoordinate(f7 + f3, paramFloat4);
    float y2 = UiUtils.toNormalizedCoordinate(f8 - f3, paramFloat4);
    float y3 = UiUtils.toNormalizedCoordinate(f8, paramFloat4);
    
    // x is scaled by touchOffsetX times LayoutMetrics.scaleX and y by minus scaleX, so pixel rows
    // lower on the screen get smaller y.
    float f9 = UiUtils.touchOffsetX * LayoutMetrics.scaleX;
    x0 *= f9;
    x1 *= f9;
    x2 *= f9;
    x3 *= f9;
    float f10 = -1.0F * LayoutMetrics.scaleX;
    y0 *= f10;
    y1 *= f10;
    y2 *= f10;
    y3 *= f10;
    
    // Row-major with three floats per vertex and z at 0: vertex n sits in row n / 4 and column n %
    // 4.
    float[] arrayOfFloat = {
    
      x0, y0, 0.0F, x1, y0, 0.0F, x2, y0, 0.0F, x3, y0, 0.0F, 
      x0, y1, 0.0F, x1, y1, 0.0F, x2, y1, 0.0F, x3, y1, 0.0F, 
      x0, y2, 0.0F, x1, y2, 0.0F, x2, y2, 0.0F, x3, y2, 0.0F, 
      x0, y3, 0.0F, x1, y3, 0.0F, x2, y3, 0.0F, x3, y3, 0.0F };
    
    // A direct buffer in native byte order, as GL vertex pointers need; 48 floats take 192 bytes.
    ByteBuffer localByteBuffer = ByteBuffer.allocateDirect(arrayOfFloat.length << 2);
    localByteBuffer.order(ByteOrder.nativeOrder());
    vertexBuffer = localByteBuffer.asFloatBuffer();
    vertexBuffer.put(arrayOfFloat);
    ((Buffer)vertexBuffer).position(0);
    
    // Two values per vertex in the same order as the positions, so vertex 0 takes (0.125, 0.0625)
    // and vertex 15 takes (0.859375, 0.8125); the grid covers only part of the texture.
    arrayOfFloat = new float[] {
    
      0.125F, 0.0625F, 0.21875F, 0.0625F, 0.765625F, 0.0625F, 0.859375F, 0.0625F, 0.125F, 0.171875F, 0.21875F, 0.171875F, 0.765625F, 0.171875F, 0.859375F, 0.171875F, 0.125F, 0.703125F, 0.21875F, 0.703125F, 0.765625F, 0.703125F, 0.859375F, 0.703125F, 0.125F, 0.8125F, 0.21875F, 0.8125F, 0.765625F, 0.8125F, 
      0.859375F, 0.8125F
    
      };
    
    localByteBuffer = ByteBuffer.allocateDirect(arrayOfFloat.length << 2);
    localByteBuffer.order(ByteOrder.nativeOrder());
    texCoordBuffer = localByteBuffer.asFloatBuffer();
    texCoordBuffer.put(arrayOfFloat);
    ((Buffer)texCoordBuffer).position(0);
    
    // The 25 indices are written with absolute puts, so the buffer position stays 0 for readers.
    // They zigzag across the top band (0, 4, 1, 5, 2, 6, 3, 7), go down the right side, run back
    // along the bottom and up the left, and end at vertex 5. Vertices 15 and 14 each appear twice
    // in a row.
    indexBuffer = ByteBuffer.allocateDirect(25).order(ByteOrder.nativeOrder());
    indexBuffer.put(0, (byte)0);
    indexBuffer.put(1, (byte)4);
    indexBuffer.put(2, (byte)1);
    indexBuffer.put(3, (byte)5);
    indexBuffer.put(4, (byte)2);
    indexBuffer.put(5, (byte)6);
    indexBuffer.put(6, (byte)3);
    indexBuffer.put(7, (byte)7);
    indexBuffer.put(8, (byte)11);
    indexBuffer.put(9, (byte)6);
    indexBuffer.put(10, (byte)10);
    indexBuffer.put(11, (byte)14);
    indexBuffer.put(12, (byte)11);
    indexBuffer.put(13, (byte)15);
    indexBuffer.put(14, (byte)15);
    indexBuffer.put(15, (byte)14);
    indexBuffer.put(16, (byte)14);
    indexBuffer.put(17, (byte)10);
    indexBuffer.put(18, (byte)13);
    indexBuffer.put(19, (byte)9);
    indexBuffer.put(20, (byte)12);
    indexBuffer.put(21, (byte)8);
    indexBuffer.put(22, (byte)4);
    indexBuffer.put(23, (byte)9);
    indexBuffer.put(24, (byte)5);
  }
}
