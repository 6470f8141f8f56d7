/*
 * Holds one trail entry's position, label and the two quads that layout builds for it.
 */
package com.sydalia.ui.openGl;

public final class BreadcrumbItem
{
  public float x;
  public float y;
  public float width = 0.0F;
  public float height = 0.0F;
  String label;
  QuadMesh normalSprite = null;
  QuadMesh pressedSprite = null;
  TextTexture labelTexture;
  
  /**
   * Builds the normal quad at the texture's size and a pressed quad 1.2 times as large, moved back
   * by half of the extra 0.2 so it stays centred. A 100 by 40 texture gives a 120 by 48 quad
   * starting 10 left and 4 up. width and height then take the text size, which hit tests and the
   * next item's position use.
   */
  public final void layout(MainGlView paramMainGlView)
  {
    normalSprite = new QuadMesh(x, y, labelTexture.width, labelTexture.height, paramMainGlView.getWidth(), paramMainGlView.getHeight());
    float f1 = labelTexture.width * 0.20000005F / 2.0F;
    float f2 = labelTexture.height * 0.20000005F / 2.0F;
    pressedSprite = new QuadMesh(x - f1, y - f2, labelTexture.width * 1.2F, labelTexture.height * 1.2F, paramMainGlView.getWidth(), paramMainGlView.getHeight());
    
    width = labelTexture.textWidth;
    height = labelTexture.textHeight;
  }
}
