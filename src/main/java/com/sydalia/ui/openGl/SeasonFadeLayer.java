/*
 * Draws a background that shows a spring texture while the device is connected and a winter
 * texture otherwise, cross-fading when that choice changes. onAttach loads both textures, requests
 * them from the view and starts with winter as current. Each onDetach call picks the texture,
 * resets fadeProgress on a change and draws the current texture through the batch, then the
 * previous one on top with falling alpha. update adds the elapsed time to fadeProgress and returns
 * true until it reaches fadeDuration.
 */
package com.sydalia.ui.openGl;

import android.opengl.GLES20;

import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.theme.Theme;

public final class SeasonFadeLayer extends GlNode {

  public BlurredBitmapSource springTexture;
  public BlurredBitmapSource winterTexture;
  BaseTexture currentTexture;
  BaseTexture previousTexture;
  ScaleQuad vertexBuffer;
  QuadMesh batch;
  MainGlView glView;
  float fadeDuration = 2f;
  /**
   * Starting at fadeDuration means no fade runs before the first texture change.
   */
  float fadeProgress = fadeDuration;
  private final FileGridScene owner;
  private int blurWidth;
  private int blurHeight;
  private BaseTexture startTexture = null;

  public SeasonFadeLayer(FileGridScene fileGridScene, MainGlView filenavView) {
    owner = fileGridScene;
    glView = filenavView;
  }

  @Override
  public void attachTo(MainGlView view, MainGlView.LayerRegistry registry) {
    registry.removedSprites.add(this);
    registry.drawSprites.add(this);
    registry.postSprites.add(this);
  }

  @Override
  protected void onAttach(MainGlView view) {
    if (Theme.themeType == Theme.ThemeType.HAIER_SMARTFREN_OPENGL) {
      springTexture = new BlurredBitmapSource(
          UiUtils.loadAssetBitmap(view.getContext(), "res/smartfren_haier/spring128h.png"));
    } else {
      springTexture =
          new BlurredBitmapSource(UiUtils.loadAssetBitmap(view.getContext(), "res/sydalia/spring128h.png"));
    }

    winterTexture = new BlurredBitmapSource(UiUtils.decodeRawResource(view.getContext(), R.drawable.winter128h));
    startTexture = springTexture;

    glView.requestLoad(winterTexture);
    glView.requestLoad(springTexture);
    batch = new QuadMesh();
    vertexBuffer = new ScaleQuad();
    // Winter is current from the start, so the first call made while connected fades from winter
    // to spring.
    currentTexture = winterTexture;
  }

  @Override
  protected void onLayout() {
    blurWidth = (int) (width * 1.5f);
    blurHeight = (int) (blurWidth * 0.25f);
  }

  @Override
  public boolean update(MainGlView view, float timePassed) {
    boolean stillAnimating = false;

    if (fadeProgress < fadeDuration) {
      stillAnimating = true;
      // timePassed must share fadeDuration's unit; a last step that overshoots still ends the
      // fade, since the check is less-than.
      fadeProgress += timePassed;
    }

    return stillAnimating;
  }

  @Override
  public void onResume() {
  }

  @Override
  public void onDetach(MainGlView view) {
    if (view.isDeviceConnected()) {

      // previousTexture changes only on a real switch, so repeated calls in the same state let a
      // running fade continue instead of restarting it.
      if (currentTexture != springTexture) {
        previousTexture = currentTexture;
        currentTexture = springTexture;
        fadeProgress = 0.0f;
      }

    } else {
      if (currentTexture != winterTexture) {
        previousTexture = currentTexture;
        currentTexture = winterTexture;
        fadeProgress = 0.0f;
      }
    }

    // When the current texture is not ready, nothing is drawn, not even the fading previous
    // texture.
    if (glView.bindTextureIfReady(currentTexture)) {
      batch.draw();

      if (fadeProgress < fadeDuration) {
        // Alpha falls linearly from 1 to 0: fadeProgress 0.5 with fadeDuration 2 gives 0.75.
        float alpha = 1.0f - fadeProgress / fadeDuration;

        // fade the previous texture out on top of the current one
        if (view.bindTextureIfReady(previousTexture)) {
          ScaleQuad quad = vertexBuffer;

          // The overlay uses AlphaTextureShader directly, with a stride of 12 bytes for three
          // position floats and 8 for two texture-coordinate floats.
          GLES20.glUseProgram(AlphaTextureShader.program);
          GLES20.glUniform1f(AlphaTextureShader.alphaHandle, alpha);
          GLES20.glVertexAttribPointer(AlphaTextureShader.positionHandle, 3, GLES20.GL_FLOAT, false, 12, quad.vertexBuffer);
          GLES20.glVertexAttribPointer(AlphaTextureShader.texCoordHandle, 2, GLES20.GL_FLOAT, false, 8, quad.texCoordBuffer);
          GLES20.glEnableVertexAttribArray(AlphaTextureShader.positionHandle);
          GLES20.glEnableVertexAttribArray(AlphaTextureShader.texCoordHandle);
          GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, quad.vertexCount);
        }
      }
    }
  }
}
