/*
 * Dialog subclass that reports touches landing outside its window to an optional listener, then
 * passes them on to the normal Dialog handling.
 */
package com.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.sydalia.cn.nubia.m3z.R;

/**
 * 自定义的Dialog，触摸落在窗口范围之外时，回调 OutsideTouchListener。
 */
public final class TouchDismissDialog extends Dialog
{
    private OutsideTouchListener outsideListener;

    public TouchDismissDialog(Context context)
    {
        super(context, R.style.Dialog);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        Context context = getContext();
        int x = (int) event.getX();
        int y = (int) event.getY();
        final int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
        final View root = getWindow().getDecorView();
        // Coordinates are relative to the decor view and widened by the window touch slop: with a
        // slop of 16 and a width of 600, x = -10 counts as inside while x = -20 or x = 617 count
        // as outside. The event action is not checked, so every outside event can fire the
        // listener.
        boolean isOutBound = (x < -slop) || (y < -slop)
                || (x > (root.getWidth() + slop)) || (y > (root.getHeight() + slop));
        if (isOutBound && outsideListener != null)
            outsideListener.onOutsideTouched();
        // Every event still reaches Dialog, which keeps its own outside handling.
        return super.onTouchEvent(event);
    }

    public void setOnOutsideTouchedListener(OutsideTouchListener listener)
    {
        this.outsideListener = listener;
    }

    public interface OutsideTouchListener
    {
        void onOutsideTouched();
    }
}
