/*
 * Dialog that reports taps landing outside its window: onTouchEvent compares each touch position
 * with the decor view bounds, widened by the system window touch slop, calls the registered
 * listener on a miss, and then hands the event to the normal Dialog handling.
 */
package n2018.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.sydalia.cn.nubia.m3z.R;

/**
 * 专门用于侦测点击外部的弹窗。
 * <p>点击位置超出窗口范围（含系统的触摸容差）时，回调侦听者。
 */
public final class OutsideTouchDialog extends Dialog {
    /** 点击外部的侦听者对象。 */
    public interface OnOutsideTouchListener {
        /** 发生“点击外部”事件时的回调。 */
        void onOutsideTouched();
    }

    /**
     * Null until set; with no listener the bounds check is skipped entirely.
     */
    private OnOutsideTouchListener _listener;

    public OutsideTouchDialog(Context context) {
        super(context, R.style.Dialog);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (_listener != null) {
            boolean touchedOutside = false;
            Context context = getContext();
            int x = (int) event.getX();
            int y = (int) event.getY();
            int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
            View decor = getWindow().getDecorView();
            // A point counts as outside only when it lies more than slop pixels past an edge; with
            // slop 16 and a 300 px wide decor, x = 310 is inside, while x = 317 or x = -17 is
            // outside.
            if (x < -slop || y < -slop || x > (decor.getWidth() + slop) || y > (decor.getHeight() + slop)) {
                touchedOutside = true;
            }
            if (touchedOutside) {
                _listener.onOutsideTouched();
            }
        }
        return super.onTouchEvent(event);
    }

    /** 设置侦听点击外部事件的对象。 */
    public final void setOnOutsideTouchedListener(OnOutsideTouchListener listener) {
        _listener = listener;
    }
}
