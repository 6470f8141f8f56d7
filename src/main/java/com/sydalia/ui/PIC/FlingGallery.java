package com.sydalia.ui.PIC;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.FrameLayout;

/**
 * Shows one page of its adapter at a time; a sideways fling moves to the next or previous page.
 * Pages are built off the UI thread (they may load their picture over the network) while the
 * ImageSwitcher shows its loading bar, which also blocks touches here.
 */
public class FlingGallery extends FrameLayout {

    /**
     * Null until setAdapter. Flings and onItemRemoved read it, so setAdapter must be called first.
     */
    private Adapter adapter;
    private int current;
    private boolean canTouch = true;
    private final GestureDetector gestureDetector;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public FlingGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event is what lets the detector see the rest of the gesture
                // and report a fling.
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Mostly vertical flings are left unconsumed.
                if (Math.abs(velocityX) <= Math.abs(velocityY)) {
                    return false;
                }
                // A fling to the left shows the next page.
                if (velocityX < 0 && current < adapter.getCount() - 1) {
                    showPosition(current + 1);
                } else if (velocityX > 0 && current > 0) {
                    showPosition(current - 1);
                }
                return true;
            }
        });
    }

    public void setAdapter(Adapter adapter, int position) {
        this.adapter = adapter;
        // An empty adapter shows nothing and leaves current unchanged. Otherwise position is
        // clamped: 9 with 4 items shows page 3, and -2 shows page 0.
        if (adapter.getCount() > 0) {
            showPosition(Math.max(0, Math.min(position, adapter.getCount() - 1)));
        }
    }

    public int getCurrentPosition() {
        return current;
    }

    public void setCanTouch(boolean canTouch) {
        this.canTouch = canTouch;
    }

    /** Call after the adapter's item at position was removed. */
    public void onItemRemoved(int position) {
        // The adapter must already reflect the removal. Example: current is 3 and item 1 is
        // removed, so current becomes 2, the same page. If current 3 of 4 is removed, count is now
        // 3, so page 2, the new last page, is shown.
        int count = adapter.getCount();
        if (count == 0) {
            removeAllViews();
            current = 0;
            return;
        }
        if (position < current) {
            current--;
        }
        showPosition(Math.min(current, count - 1));
    }

    private void showPosition(final int position) {
        current = position;
        // The context must be an ImageSwitcher, or this cast throws.
        final ImageSwitcher switcher = (ImageSwitcher) getContext();
        switcher.setLoadingVisible(View.VISIBLE);
        // getView runs on a new worker thread for each request, so the adapter must be able to
        // build pages off the UI thread. The view is attached only on the main looper.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final View page = adapter.getView(position, null, FlingGallery.this);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A later page may have been asked for meanwhile; only the current one is shown.
                        if (position == current) {
                            removeAllViews();
                            addView(page);
                        }
                        switcher.setLoadingVisible(View.GONE);
                    }
                });
            }
        }).start();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Every touch is taken from the pages, so they never receive touch events themselves.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!canTouch) {
            // While blocked, touches are consumed without reaching the detector, so no fling can
            // start.
            return true;
        }
        return gestureDetector.onTouchEvent(event);
    }
}
