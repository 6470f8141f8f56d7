package n2018.activity.home;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

import com.pages.other.activitys.PageInsets;

import n2018.activity.home.fragment.LocalFragment;
import n2018.activity.home.fragment.SettingsFragment;
import n2018.util.Logger;
import n2018.util.ScreenInfo;

/**
 * One-time layout listener that records the window insets in PageInsets and asks both pages to
 * relayout.
 */
final class SHome$3 implements ViewTreeObserver.OnGlobalLayoutListener {
    final SHome homeActivity;
    private final View val$rootView;

    SHome$3(SHome home, View view) {
        this.homeActivity = home;
        this.val$rootView = view;
    }

    @Override
    @SuppressLint(value={"NewApi"})
    public final void onGlobalLayout() {
        Rect rect = new Rect();
        this.val$rootView.getWindowVisibleDisplayFrame(rect);
        // The top of the visible frame is the status bar height. For example, a frame top of 72
        // with the content view's top at 72 gives a contentTop of 0; a negative value is clamped
        // to 0.
        int statusBarHeight = rect.top;
        int contentTop = this.val$rootView.findViewById(android.R.id.content).getTop() - statusBarHeight;
        if (contentTop < 0) {
            contentTop = 0;
        }
        // Whatever lies below the visible frame, such as a navigation bar, is treated as the
        // bottom bar height. For example, with a height of 2340 and a frame bottom of 2214, it is
        // 126.
        int bottomBar = this.val$rootView.getHeight() - rect.bottom;
        int previousStatusBarHeight = PageInsets.statusBarHeight;
        PageInsets.statusBarHeight = statusBarHeight;
        PageInsets.titleHeight = contentTop;
        PageInsets.navigationBarHeight = bottomBar;
        Logger.trace("重新布局标题部分。VERSION.SDK_INT=" + Build.VERSION.SDK_INT);
        ((LocalFragment)this.homeActivity.fragments.get(0)).relayoutUserList();
        ((SettingsFragment)this.homeActivity.fragments.get(1)).resetState();
        ScreenInfo screenInfo = ScreenInfo.get(this.homeActivity.activity);
        Logger.trace("s width-->" + screenInfo.width);
        Logger.trace("s height-->" + screenInfo.screenHeight);
        Logger.trace("s density-->" + screenInfo.density);
        Logger.trace("s dpi-->" + screenInfo.dpi);
        Logger.trace("1-->" + statusBarHeight);
        Logger.trace("2-->" + contentTop);
        Logger.trace("3-->" + bottomBar);
        ViewTreeObserver viewTreeObserver = this.val$rootView.getViewTreeObserver();
        // The listener removes itself after the first run. removeGlobalOnLayoutListener is the
        // older name for this call, used before API 16.
        if (Build.VERSION.SDK_INT > 15) {
            viewTreeObserver.removeOnGlobalLayoutListener(this);
            return;
        }
        viewTreeObserver.removeGlobalOnLayoutListener(this);
    }
}
