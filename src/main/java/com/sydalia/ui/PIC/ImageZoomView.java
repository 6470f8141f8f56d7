/*
 * Draws a bitmap zoomed and panned according to a shared ZoomState, and redraws whenever that
 * state notifies its observers. setImage and setZoomState supply the two inputs. onDraw turns the
 * pan point, given as a fraction of the bitmap's size, and the zoom level into a source rectangle
 * in the bitmap and a destination rectangle on the view, and trims both where the source runs past
 * the bitmap's edges. The image-to-view aspect ratio is recomputed on every image change and again
 * on each layout, because it depends on the view's size.
 */
package com.sydalia.ui.PIC;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.util.Observable;
import java.util.Observer;

public class ImageZoomView extends View implements Observer {

    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Rect srcRect = new Rect();
    private final Rect dstRect = new Rect();
    private Bitmap image;
    private ZoomState zoomState;
    /**
     * Image width/height divided by view width/height. Above 1 means the image is relatively wider
     * than the view; for example, a 2000x1000 image in a 1000x1000 view gives 2.0.
     */
    private float aspectRatio;

    public ImageZoomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImage(Bitmap bitmap) {
        this.image = bitmap;
        updateAspectRatio();
        invalidate();
    }

    /**
     * Detaching from the previous state stops that state from triggering redraws of this view.
     */
    public void setZoomState(ZoomState zoomState) {
        if (this.zoomState != null) {
            this.zoomState.deleteObserver(this);
        }
        this.zoomState = zoomState;
        this.zoomState.addObserver(this);
        invalidate();
    }

    private void updateAspectRatio() {
        if (image != null) {
            int imageWidth = image.getWidth();
            int imageHeight = image.getHeight();
            int viewWidth = getWidth();
            int viewHeight = getHeight();
            // The value depends on the view's current size, so onLayout calls this again once the
            // size is known.
            aspectRatio = ((float) imageWidth / (float) imageHeight) /
                    ((float) viewWidth / (float) viewHeight);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (image != null && zoomState != null) {

            int canvasWidth = getWidth();
            int canvasHeight = getHeight();

            int bitmapWidth = image.getWidth();
            int bitmapHeight = image.getHeight();

            float panX = zoomState.getPanX();
            float panY = zoomState.getPanY();
            // zoomX and zoomY are screen pixels per bitmap pixel. Example: zoom 1 and aspectRatio
            // 2 give a scaled X ratio of min(1, 2) = 1 and a Y ratio of min(1, 0.5) = 0.5. With a
            // 1000x1000 view and a 2000x1000 bitmap, zoomX = 1*1000/2000 = 0.5 and zoomY =
            // 0.5*1000/1000 = 0.5, so both axes share one scale and the width fits.
            float zoomX = zoomState.getScaledRatioX(aspectRatio) * canvasWidth / bitmapWidth;
            float zoomY = zoomState.getScaledRatioY(aspectRatio) * canvasHeight / bitmapHeight;

            // Setup source and destination rectangles
            srcRect.left = (int)(panX * bitmapWidth - canvasWidth / (zoomX * 2));
            // The source rectangle is centred on the pan point and spans the canvas size divided
            // by zoom. Continuing the example with panX 0.5: left = 0.5*2000 - 1000/(0.5*2) = 0,
            // and right = 0 + 1000/0.5 = 2000.
            srcRect.top = (int)(panY * bitmapHeight - canvasHeight / (zoomY * 2));
            srcRect.right = (int)(srcRect.left + canvasWidth / zoomX);
            srcRect.bottom = (int)(srcRect.top + canvasHeight / zoomY);
            dstRect.left = 0;
            dstRect.top = 0;
            dstRect.right = canvasWidth;
            dstRect.bottom = canvasHeight;

            // Adjust source rectangle so that it fits within the source image.
            if (srcRect.left < 0) {
                // When the source starts left of the bitmap, the destination moves right by the
                // same span in screen pixels. The visible part then keeps its scale instead of
                // being stretched to fill the view.
                dstRect.left += -srcRect.left * zoomX;
                srcRect.left = 0;
            }
            if (srcRect.right > bitmapWidth) {
                dstRect.right -= (srcRect.right - bitmapWidth) * zoomX;
                srcRect.right = bitmapWidth;
            }
            if (srcRect.top < 0) {
                dstRect.top += -srcRect.top * zoomY;
                srcRect.top = 0;
            }
            if (srcRect.bottom > bitmapHeight) {
                dstRect.bottom -= (srcRect.bottom - bitmapHeight) * zoomY;
                srcRect.bottom = bitmapHeight;
            }

            canvas.drawBitmap(image, srcRect, dstRect, paint);

        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        updateAspectRatio();
    }

    @Override
    public void update(Observable observable, Object data) {
        // Runs on each notifyObservers from the ZoomState; invalidate schedules onDraw, which
        // reads the new values.
        invalidate();
    }

}
