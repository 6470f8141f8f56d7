/*
 * Shows a list of options as a panel with a pointer arrow and turns touches into a pressed row
 * and, on release, a run of that option's action. setOptions stores the options and flags a
 * layout, which the next show performs by sizing each option's label drawable into stacked rows;
 * show then places the panel over an anchor point. show and hide pass the current time to alpha,
 * and update and onDetach read it back. The touch code and the inner PopupPanelView share
 * pressedIndex and options: a change of pressedIndex marks the panel dirty so its bitmap is
 * redrawn with the highlight.
 */
package com.sydalia.ui.openGl;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.SystemClock;
import android.text.TextPaint;
import android.view.MotionEvent;

import com.cooliris.media.bi;
import com.sydalia.cn.nubia.m3z.R;

public final class PopupMenu
  extends GlNode
{
  private static final Paint clearPaint;
  private static final com.cooliris.media.ad.a labelStyle;
  /**
   * Gets each pressed-row change and, after an option's action runs, a dismissal; it may stay
   * null.
   */
  private PopupMenuListener listener = null;
  private OptionMenu.PopupOption[] options = new OptionMenu.PopupOption[0];
  /**
   * Set by setOptions so the next show rebuilds the row drawables and the node size once, not on
   * every show.
   */
  private boolean needsLayout = false;
  /**
   * Shown state kept apart from setVisible: show sets it, hide clears it, and onDetach calls
   * setVisible(true) only once it is false and alpha has dropped below 0.003.
   */
  private boolean visible2 = false;
  private final com.cooliris.media.q alpha = new com.cooliris.media.q(0.0F);
  /**
   * Row height in dp; show multiplies it by density.
   */
  private int itemHeight = 36;
  /**
   * Row under the finger, or -1 for none; it indexes options and PopupPanelView reads it when
   * repainting.
   */
  private int pressedIndex = -1;
  private PopupPanelView panel;
  
  static
  {
    // White (-1 is opaque white), anti-aliased 17 dp label text shared by every menu.
    TextPaint localTextPaint = new TextPaint();
    localTextPaint.setTextSize(17.0F * MainGlView.density);
    localTextPaint.setColor(-1);
    localTextPaint.setAntiAlias(true);
    labelStyle = new com.cooliris.media.ad.a((int)(45.0F * MainGlView.density), (int)(34.0F * MainGlView.density), localTextPaint);
    // SRC mode makes drawing with this paint replace the target pixels, alpha included, instead of
    // blending with them.
    clearPaint = new Paint();
    clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
  }
  
  public PopupMenu(Context paramContext)
  {
    panel = new PopupPanelView(paramContext);
    setVisible(true);
  }
  
  public final void setListener(PopupMenuListener paramPopupMenuListener)
  {
    listener = paramPopupMenuListener;
  }
  
  /**
   * Hides at once before the array is replaced, so no row index from the old options stays
   * pressed.
   */
  public final void setOptions(OptionMenu.PopupOption[] paramArrayOfPopupOption)
  {
    hide(false);
    options = paramArrayOfPopupOption;
    needsLayout = true;
  }
  
  /**
   * The parameters are the anchor x, the anchor y and the width the panel must fit within.
   */
  public final void show(int paramInt1, int paramInt2, int paramInt3)
  {
    if (needsLayout)
    {
      needsLayout = false;
      OptionMenu.PopupOption[] arrayOfPopupOption = options;
      int m = arrayOfPopupOption.length;
      // Label width starts at a 100 dp minimum and grows to the widest label; a drawable is
      // created and cached on any option that lacks one.
      int n = (int)(100.0F * MainGlView.density);
      int k = 0;
      while (k != m)
      {
        OptionMenu.PopupOption localPopupOption = arrayOfPopupOption[k];
        com.cooliris.media.ad localTextDrawable = localPopupOption.drawable;
        if (localTextDrawable == null)
        {
          localTextDrawable = new com.cooliris.media.ad(localPopupOption.label, localPopupOption.value, labelStyle);
          localPopupOption.drawable = localTextDrawable;
        }
        int i4 = localTextDrawable.getIntrinsicWidth();
        if (i4 > n) {
          n = i4;
        }
        k++;
      }
      // Rows are stacked from 13 dp down with a 15 dp left inset. At density 1 with three labels,
      // the widest being 80, the width stays at 100, the rows run 13 to 49, 49 to 85 and 85 to
      // 121, the labels span x 15 to 115, and the node becomes 130 by 161.
      k = (int)(itemHeight * MainGlView.density);
      int i1 = (int)(15.0F * MainGlView.density);
      int i2 = (int)(13.0F * MainGlView.density);
      int i3 = i1 + n;
      for (int i = 0; i != m; i++)
      {
        OptionMenu.PopupOption localPopupOption = arrayOfPopupOption[i];
        com.cooliris.media.ad localDrawable = localPopupOption.drawable;
        // bottomY is each row's lower edge in panel pixels; onTouchEvent compares the touch y with
        // it to find the row.
        localPopupOption.bottomY = (i2 + k);
        localDrawable.setBounds(i1, i2, i3, localPopupOption.bottomY);
        i2 += k;
      }
      setSize(i3 + 15.0F * MainGlView.density, i2 + 40.0F * MainGlView.density);
    }
    int i = (int)width;
    int k = (int)height;
    int i1 = i / 2;
    // i2 is the left edge that would centre the panel on the anchor x; n is the left edge that
    // bi.a returns for it.
    int i2 = paramInt1 - i1;
    int n = bi.a(i2, 0, paramInt3 - i);
    // The arrow's offset from the panel's left edge is half the panel width plus i2 - n, minus
    // half the arrow width, so the middle of the arrow rather than its left edge lands on the
    // anchor.
    int i3 = panel.arrowBitmap.getWidth() / 2;
    // keep the arrow pointing at the anchor even when the panel is clamped to the screen
    panel.arrowX = bi.a(i1 + (i2 - n) - i3, 16, i - 32);
    panel.markDirty();
    // The panel's bottom edge ends 20 pixels below the anchor y.
    setPosition(n, paramInt2 + 20 - k);
    visible2 = true;
    // Passes false, the opposite of the value the constructor and a finished hide in onDetach
    // pass.
    setVisible(false);
    alpha.a(0.0F);
    alpha.a(1.0F, 0.4F, SystemClock.uptimeMillis());
  }
  
  /**
   * Does nothing unless the menu is shown, so a second call changes nothing. true takes the timed
   * call on alpha with 0.3; false takes the single-value call. pressedIndex is cleared directly,
   * without marking the panel dirty or telling the listener.
   */
  public final void hide(boolean paramBoolean)
  {
    if (visible2)
    {
      if (paramBoolean) {
        alpha.a(0.0F, 0.3F, SystemClock.uptimeMillis());
      } else {
        alpha.a(0.0F);
      }
      visible2 = false;
      pressedIndex = -1;
    }
  }
  
  @Override
  public final void attachTo(MainGlView paramMainGlView, MainGlView.LayerRegistry paramLayerRegistry)
  {
    paramLayerRegistry.hitSprites.add(this);
    paramLayerRegistry.removedSprites.add(this);
    // Unlike the breadcrumb trail, this also joins drawSprites.
    paramLayerRegistry.drawSprites.add(this);
    paramLayerRegistry.postSprites.add(this);
  }
  
  @Override
  protected final void onLayout()
  {
    super.onLayout();
    // Keeps the panel bitmap at the node's width and height.
    panel.setSize((int)width, (int)height);
  }
  
  @Override
  protected final void onAttach(MainGlView paramMainGlView)
  {
    hide(false);
  }
  
  @Override
  public final boolean onTouchEvent(MotionEvent paramMotionEvent)
  {
    // Touch coordinates are made relative to the panel's top-left. The row is the first one whose
    // bottomY lies below the touch, so the 13 dp strip above the first row counts as row 0, and
    // anything under the last row or outside the width gives -1.
    int i = (int)paramMotionEvent.getX();
    int j = (int)paramMotionEvent.getY();
    OptionMenu.PopupOption[] arrayOfPopupOption = options;
    int n = arrayOfPopupOption.length;
    int i1 = (int)(i - positionX);
    int i2 = (int)(j - positionY);
    int i3;
    hit:
    {
      if ((n != 0) && (i1 >= 0) && (i1 < width) && (i2 >= 0)) {
        for (i3 = 0; i3 != n; i3++) {
          if (i2 < arrayOfPopupOption[i3].bottomY) {
            break hit;
          }
        }
      }
      i3 = -1;
    }
    // ACTION_DOWN (0) and ACTION_MOVE (2) track the row under the finger. ACTION_UP (1) runs the
    // option only when the finger is released on the same row that was last pressed, then takes
    // the ACTION_CANCEL (3) path to clear the highlight. Any other action is consumed unchanged.
    switch (paramMotionEvent.getAction())
    {
    default: 
      return true;
    case 0: 
    case 2: 
      setPressedIndex(i3);
      return true;
    case 1: 
      if ((i3 != -1) && (pressedIndex == i3))
      {
        options[i3].action.run();
        if (listener != null) {
          listener.onDismissed();
        }
      }
      // falls through
    case 3: 
      setPressedIndex(-1);
      return true;
    }
  }
  
  /**
   * Only a real change marks the panel dirty and calls onPressed, which also receives -1 when the
   * press ends.
   */
  private void setPressedIndex(int paramInt)
  {
    if (pressedIndex != paramInt)
    {
      pressedIndex = paramInt;
      panel.markDirty();
      if (listener != null) {
        listener.onPressed(paramInt);
      }
    }
  }
  
  @Override
  public final boolean update(MainGlView paramMainGlView, float paramFloat)
  {
    // Returns true while the value read from alpha at the current time is above zero.
    return alpha.a(SystemClock.uptimeMillis()) > 0.0F;
  }
  
  @Override
  public final void onDetach(MainGlView paramMainGlView)
  {
    float f1 = alpha.b(SystemClock.uptimeMillis());
    boolean bool = visible2;
    
    float f2 = 0.003F;
    // Once the menu is hidden and the reading is under 0.003, setVisible(true) is called, the same
    // value the constructor uses.
    if ((f1 < f2) && (!bool)) {
      setVisible(true);
    }
    int i = (int)positionX;
    int j = (int)positionY;
    // While the menu is shown and f1 is below 1, the panel is drawn scaled. Up to f1 0.7 the scale
    // is 0.8 + 0.3 * f1 / 0.7, giving 0.95 at 0.35 and rising to 1.1. After that it falls linearly
    // to 1.0 at f1 1, giving 1.05 at 0.85. In every other case, including while hiding, it is
    // drawn at normal size.
    if ((bool) && (f1 < 1.0F))
    {
      f2 = 0.7F;
      float f3 = 0.8F + 0.3F * f1 / f2;
      if (f1 >= f2) {
        f3 = (1.0F - f1) / 0.3F * 0.1F + 1.0F;
      }
      panel.drawScaled(paramMainGlView, i, j, f3);
    }
    else
    {
      panel.drawAt(paramMainGlView, i, j);
    }
  }
  
  public static abstract interface PopupMenuListener
  {
    public abstract void onPressed(int paramInt);
    
    public abstract void onDismissed();
  }
  
  /**
   * Paints the menu into an ARGB_8888 canvas bitmap: nine-patch background, arrow, highlight, then
   * row labels. It reads the outer options and pressedIndex directly.
   */
  private final class PopupPanelView
    extends CanvasSprite
  {
    private final Rect bounds = new Rect();
    /**
     * Left x of the arrow in panel pixels, written by show before markDirty.
     */
    private int arrowX = 0;
    private final NinePatch backgroundPatch;
    private final NinePatch selectedPatch;
    private final Bitmap arrowBitmap;
    
    public PopupPanelView(Context paramContext)
    {
      super(Bitmap.Config.ARGB_8888);
      scale = 4.0F;
      Resources localResources = paramContext.getResources();
      Bitmap localBitmap1 = BitmapFactory.decodeResource(localResources, R.drawable.popup);
      backgroundPatch = new NinePatch(localBitmap1, localBitmap1.getNinePatchChunk(), null);
      Bitmap localBitmap2 = BitmapFactory.decodeResource(localResources, R.drawable.popup_option_selected);
      selectedPatch = new NinePatch(localBitmap2, localBitmap2.getNinePatchChunk(), null);
      arrowBitmap = BitmapFactory.decodeResource(localResources, R.drawable.popup_triangle_bottom);
    }
    
    @Override
    protected final void onSizeChanged()
    {
      // The background stops 14 dp above the bottom, leaving that strip for the arrow.
      bounds.set(0, 0, getWidth(), getHeight() - (int)(14.0F * MainGlView.density));
    }
    
    @Override
    protected final void renderContent(Canvas paramCanvas, Bitmap paramBitmap, int paramInt)
    {
      // Clears to fully transparent so nothing from the last render remains where the background
      // and arrow do not cover.
      paramBitmap.eraseColor(0);
      backgroundPatch.draw(paramCanvas, bounds, PopupMenu.clearPaint);
      Bitmap localBitmap = arrowBitmap;
      // Here paramInt serves as the bitmap height, so the arrow's bottom sits one pixel above the
      // bottom edge.
      paramCanvas.drawBitmap(localBitmap, arrowX, paramInt - localBitmap.getHeight() - 1, PopupMenu.clearPaint);
      OptionMenu.PopupOption[] arrayOfPopupOption = PopupMenu.this.options;
      paramInt = PopupMenu.this.pressedIndex;
      // The highlight uses the bounds show gave the pressed row's label and is drawn before the
      // labels, so every label ends up on top of it.
      if (paramInt != -1)
      {
        OptionMenu.PopupOption localPopupOption = arrayOfPopupOption[paramInt];
        selectedPatch.draw(paramCanvas, localPopupOption.drawable.getBounds());
      }
      int i = arrayOfPopupOption.length;
      for (paramInt = 0; paramInt != i; paramInt++) {
        arrayOfPopupOption[paramInt].drawable.draw(paramCanvas);
      }
    }
  }
}
