/*
 * Keeps a horizontal trail of labelled items whose first entry is created here and is never
 * removed. navigateTo appends an item, and popItem moves the last one into poppedItems so a later
 * navigateTo with the same label can reuse that object. Touches come in through hitTest and
 * onTouchEvent: hitTest records pressedIndex by x position, ACTION_UP clears it, and the gesture
 * detector turns a tap on the first item into scene.setMode(0). onDetach lays out items that have
 * no sprite yet, once their label texture binds, and draws each one with its pressed or normal
 * sprite.
 */
package com.sydalia.ui.openGl;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

import java.util.ArrayList;

public final class BreadcrumbController
  extends GlNode
  implements GestureDetector.OnGestureListener
{
  /**
   * Set only through setListener and used when a tap lands on the first item, so setListener has
   * to run before touches arrive.
   */
  FileGridScene scene;
  ArrayList<BreadcrumbItem> items = new ArrayList();
  /**
   * Items removed by popItem wait here so navigateTo can put the same object, with its already
   * built sprites, back on the trail.
   */
  ArrayList<BreadcrumbItem> poppedItems = new ArrayList();
  /**
   * Index into items of the entry drawn with its pressed sprite; -1 means none.
   */
  int pressedIndex = -1;
  Context context;
  MainGlView view;
  private GestureDetector gestureDetector;
  
  public BreadcrumbController(Context paramContext, MainGlView paramMainGlView)
  {
    context = paramContext;
    view = paramMainGlView;
    BreadcrumbItem localBreadcrumbItem = new BreadcrumbItem();
    // Only the first item gets a fixed position, 5 dp from the top-left; onDetach places each
    // later item from the one before it.
    localBreadcrumbItem.x = (5.0F * MainGlView.density);
    localBreadcrumbItem.y = (5.0F * MainGlView.density);
    localBreadcrumbItem.label = "HOME";
    localBreadcrumbItem.labelTexture = new TextTexture(localBreadcrumbItem.label, TextTexture.TextStyle.defaultStyle);
    
    items.add(localBreadcrumbItem);
    
    gestureDetector = new GestureDetector(context, this);
  }
  
  /**
   * Tests only the x coordinate against each item's span from x to x + width and stores the first
   * match in pressedIndex. A miss does not reset pressedIndex, so an index left by an earlier hit
   * still makes this return true until ACTION_UP clears it.
   */
  @Override
  public final boolean hitTest(float paramFloat1, float paramFloat2)
  {
    boolean flag = false;
    for (int m = 0; m < items.size(); m++)
    {
      BreadcrumbItem localBreadcrumbItem = (BreadcrumbItem)items.get(m);
      if ((paramFloat1 >= localBreadcrumbItem.x) && (paramFloat1 <= localBreadcrumbItem.x + localBreadcrumbItem.width)) {
        flag = true;
      } else {
        flag = false;
      }
      if (flag)
      {
        pressedIndex = m;
        break;
      }
    }
    if (pressedIndex != -1) {
      flag = true;
    }
    return flag;
  }
  
  @Override
  public final boolean onDown(MotionEvent paramMotionEvent)
  {
    return true;
  }
  
  @Override
  public final boolean onFling(MotionEvent paramMotionEvent1, MotionEvent paramMotionEvent2, float paramFloat1, float paramFloat2)
  {
    return false;
  }
  
  @Override
  public final void onLongPress(MotionEvent paramMotionEvent) {}
  
  @Override
  public final boolean onScroll(MotionEvent paramMotionEvent1, MotionEvent paramMotionEvent2, float paramFloat1, float paramFloat2)
  {
    return false;
  }
  
  @Override
  public final void onShowPress(MotionEvent paramMotionEvent) {}
  
  /**
   * Matches the tap by x against the same spans as hitTest. For example, if HOME spans 5 to 60, a
   * tap at x 30 stops at index 0 and switches the scene to mode 0, while a tap on any later item
   * ends the loop with no effect.
   */
  @Override
  public final boolean onSingleTapUp(MotionEvent paramMotionEvent)
  {
    float f = paramMotionEvent.getX();
    int m = 0;
    while (m < items.size())
    {
      BreadcrumbItem localBreadcrumbItem = (BreadcrumbItem)items.get(m);
      if ((f > localBreadcrumbItem.x + localBreadcrumbItem.width) || (f < localBreadcrumbItem.x))
      {
        m++;
        continue;
      }
      // only the first (home) item reacts to a tap
      if (m == 0) {
        scene.setMode(0);
      }
      break;
    }
    return true;
  }
  
  @Override
  public final boolean onTouchEvent(MotionEvent paramMotionEvent)
  {
    // Only ACTION_UP (1) changes state here, ending the pressed highlight. Every event is still
    // passed to the gesture detector so it can report taps, and returning true keeps the event
    // stream coming.
    switch (paramMotionEvent.getAction())
    {
    case 0: 
      break;
    case 1: 
      pressedIndex = -1;
      break;
    case 2: 
      break;
    }
    gestureDetector.onTouchEvent(paramMotionEvent);
    return true;
  }
  
  public final void setListener(FileGridScene paramFileGridScene)
  {
    scene = paramFileGridScene;
  }
  
  /**
   * With a size check of more than one, the first item always stays on the trail.
   */
  public final void popItem()
  {
    if (items.size() > 1)
    {
      BreadcrumbItem localBreadcrumbItem = (BreadcrumbItem)items.get(items.size() - 1);
      poppedItems.add(localBreadcrumbItem);
      items.remove(items.size() - 1);
    }
  }
  
  /**
   * The text from the first double space plus parenthesis onward is dropped and a slash is put in
   * front, so "Music  (12)" becomes "/Music". Popped items are matched against this form of the
   * label.
   */
  public final void navigateTo(String paramString)
  {
    paramString = "/" + paramString;
    int m = paramString.indexOf("  (");
    BreadcrumbItem localObject;
    if (m != -1) {
      paramString = paramString.substring(0, m);
    }
    // reuse a previously popped item with the same label if there is one
    m = 1;
    for (int n = 0; n < poppedItems.size(); n++)
    {
      localObject = (BreadcrumbItem)poppedItems.get(n);
      if (localObject.label.equals(paramString))
      {
        items.add(localObject);
        poppedItems.remove(n);
        m = 0;
        break;
      }
    }
    if (m != 0)
    {
      // A new item gets no position or sprites here; onDetach lays it out once its label texture
      // binds.
      localObject = new BreadcrumbItem();
      localObject.label = paramString;
      localObject.labelTexture = new TextTexture(localObject.label, TextTexture.TextStyle.defaultStyle);
      items.add(localObject);
    }
  }
  
  @Override
  public final void attachTo(MainGlView paramMainGlView, MainGlView.LayerRegistry paramLayerRegistry)
  {
    // Joins the hit, removed and post lists, but not drawSprites.
    paramLayerRegistry.hitSprites.add(this);
    paramLayerRegistry.removedSprites.add(this);
    paramLayerRegistry.postSprites.add(this);
  }
  
  /**
   * The first time an item's texture binds while it has no sprite, it is laid out. The first item
   * also sizes this node to the full view width and a height of 40 dp. Each later item starts
   * where the previous one ends, so a previous item at x 5 with width 55 puts the next one at x
   * 60. Items whose texture is not ready are skipped on this call.
   */
  @Override
  public final void onDetach(MainGlView paramMainGlView)
  {
    for (int m = 0; m < items.size(); m++)
    {
      BreadcrumbItem localBreadcrumbItem = (BreadcrumbItem)items.get(m);
      if (paramMainGlView.bindTextureIfReady(localBreadcrumbItem.labelTexture))
      {
        if (localBreadcrumbItem.normalSprite == null) {
          if (m == 0)
          {
            width = paramMainGlView.getWidth();
            height = (40.0F * MainGlView.density);
            localBreadcrumbItem.layout(paramMainGlView);
          }
          else
          {
            BreadcrumbItem localBreadcrumbItem2 = (BreadcrumbItem)items.get(m - 1);
            localBreadcrumbItem.x = (localBreadcrumbItem2.x + localBreadcrumbItem2.width);
            localBreadcrumbItem.y = localBreadcrumbItem2.y;
            localBreadcrumbItem.layout(paramMainGlView);
          }
        }
        if (m == pressedIndex) {
          localBreadcrumbItem.pressedSprite.draw();
        } else {
          localBreadcrumbItem.normalSprite.draw();
        }
      }
    }
  }
}
