/*
 * Builds a shared page frame for activities in code: a white title bar padded below the status
 * bar, and a content area below it that holds the page plus wait and retry overlays. onCreate
 * assembles the views once and keeps them in fields; subclasses then call addPage or addPageView,
 * setTitleBarType and the title setters. Each onResume registers a receiver for a
 * wifi-disconnected broadcast and each onPause unregisters it, with resumed tracking the state
 * between them. Helpers report service and wifi state and can show a blocking not-connected dialog
 * or an item picker.
 */
package n2018.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.a_2;
import com.wang.avi.AVLoadingIndicatorView;
import com.sydalia.cn.nubia.m3z.R;

import java.util.ArrayList;

import com.widget.dialog.TouchDismissDialog.OutsideTouchListener;
import n2018.dialog.preset.MessageDialog;
import n2018.util.Logger;
import n2018.util.NetworkUtil;
import n2018.util.RandomColor;
import n2018.util.ScreenMetrics;
import n2018.widget.BLArrow;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

/**
 * 标题栏基类
 */

public abstract class SN2018BaseActivity extends N2018BaseActivity {

    /**
     * Records whether a subclass chose a title bar type, so onResume applies type 0 only when none
     * was chosen.
     */
    private TitleBarState titleBarState = new TitleBarState();
    /**
     * RelativeLayout below the title bar; page containers and the wait and retry overlays are all
     * added here.
     */
    private RelativeLayout contentParent;
    private TitleBarViews titleBarViews;
    /**
     * Retry overlay; only one of retryView and waitView is meant to be attached to contentParent
     * at a time.
     */
    private LinearLayout retryView;
    private LinearLayout waitView;
    /**
     * Same object as the vertical pageLayout built in onCreate; hideTitleBar removes the title bar
     * wrapper from it.
     */
    private LinearLayout contentLayout;
    private View pageView;
    /**
     * A new instance is created on every onResume and unregistered in onPause, so the field holds
     * only the receiver for the current resumed period.
     */
    private BroadcastReceiver receiver;

    protected LayoutInflater inflater;


    /*
        回调监听
     */

    TitleBarListener titleBarListener = null;

    /**
     * Optional callbacks for the title bar; the click handlers check for null, so no listener is
     * needed.
     */
    public interface TitleBarListener {
        void onBackClick();

        void onRightClick();
    }

    /**
     * Replaces any earlier listener; passing null turns the callbacks off.
     */
    public void setOnTitleBarListener(TitleBarListener listener) {
        titleBarListener = listener;
    }


    /*
        方法
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The superclass onCreate runs first because fields it sets up, such as activity, are used
        // below.
        super.onCreate(savedInstanceState);

        // Every later inflate in this class uses this inflater, so it has to exist before the
        // title bar and the overlays are built.
        inflater = LayoutInflater.from(this);

        // 根部：RelativeLayout
        RelativeLayout rootLayout = new RelativeLayout(this);

        // Root and pageLayout both fill the window; the title bar and content are stacked
        // vertically inside pageLayout.
        rootLayout.setLayoutParams(new ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT));

        // 布局容器：LinearLayout
        LinearLayout pageLayout = new LinearLayout(this);
        pageLayout.setBackgroundColor(Color.WHITE);
        pageLayout.setOrientation(LinearLayout.VERTICAL);
        pageLayout.setLayoutParams(new ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        // Kept so hideTitleBar can later remove the title bar wrapper from this layout.
        contentLayout = pageLayout;


        // Collects the title bar widgets as they are found; it is assigned to titleBarViews only
        // after styling, at the end of this block.
        final TitleBarViews views = new TitleBarViews();


        // 标题栏

        LinearLayout titleBarWrapper = new LinearLayout(activity);
        // The wrapper, not the inflated bar, carries the status bar padding, so removing the
        // wrapper also removes that inset.
        titleBarWrapper.setOrientation(LinearLayout.VERTICAL);
        titleBarWrapper.setBackgroundColor(Color.WHITE);
        titleBarWrapper.setLayoutParams(new ViewGroup.LayoutParams(MATCH_PARENT, WRAP_CONTENT));


        // Inflated with pageLayout only as a parent for layout params and not attached; it is
        // added to the wrapper on the next lines.
        RelativeLayout titleBarView = (RelativeLayout) inflater.inflate(R.layout.n2018_layout_page_titlebar, pageLayout, false);
        views.titleBar = titleBarView;

        titleBarWrapper.addView(titleBarView);

        // Back and right buttons are containers whose first child is the icon or text;
        // setRightText and setRightEnabled rely on that child order.
        ViewGroup backButton = titleBarView.findViewById(R.id.btnBack);
        views.backButton = backButton;

        BLArrow backIcon = (BLArrow) backButton.getChildAt(0);

        ViewGroup leftButton = titleBarView.findViewById(R.id.btnLeft);
        views.leftButton = leftButton;
        TextView leftText = (TextView) leftButton.getChildAt(0);

        TextView titleText = titleBarView.findViewById(R.id.tvTitle);
        views.titleText = titleText;

        ViewGroup rightButton = titleBarView.findViewById(R.id.btnRight);
        views.rightButton = rightButton;
        TextView rightText = (TextView) rightButton.getChildAt(0);

        ViewGroup rightIcon = titleBarView.findViewById(R.id.ivRight);
        views.rightIcon = rightIcon;

        //  事件
        {

            // 返回按钮的事件
            backButton.setOnClickListener(new View.OnClickListener() {
                // The listener is told first, and the page is then closed in every case, so
                // onBackClick cannot stop the back navigation.
                @Override
                public final void onClick(View view) {
                    if (titleBarListener != null) {
                        titleBarListener.onBackClick();
                    }
                    finishPage();
                }
            });

            // 左侧按钮的事件
            leftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    if (titleBarListener != null) {
                        leftButton.getChildAt(0);
                    }
                }
            });

            // 右侧按钮的事件
            rightButton.setOnClickListener(new View.OnClickListener() {
                // onRightClick is the only notice of a right-button tap; with no listener set, the
                // tap does nothing.
                @Override
                public final void onClick(View view) {
                    if (titleBarListener != null) {
                        rightButton.getChildAt(0);
                        titleBarListener.onRightClick();
                    }
                }
            });

            rightIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    if (titleBarListener != null) {
                        rightIcon.getChildAt(0);
                    }
                }
            });
        }


        // 背景、字体颜色等
        int color = getResources().getColor(R.color.n2018_navigation_bar);

        // The title text and the back arrow share the navigation bar color.
        titleText.setTextColor(color);
        backIcon.setColor(color);

        // 填充状态栏
        {
            // statusBarHeight comes from ScreenMetrics, which must have measured the screen before
            // this activity is created.
            int h = ScreenMetrics.statusBarHeight;

            titleBarWrapper.setPadding(0, h, 0, 0);

            // The bar is given 224 minus the status bar height; for example, with h = 60 the value
            // passed is 164, so the padding and the bar height are both taken from the same 224.
            adjustSize(titleBarView, -3, 224 - h, -3, -3);
            adjustLayout(backButton, -3, -3, -3);
            adjustMargins(backButton, 30, -3, 60, -3);
            adjustSize(backIcon, 30, 60, -3, -3);

            adjustLayout(rightButton, -3, -3, -3);
            adjustMargins(rightButton, 60, -3, 30, -3);

            adjustLayout(rightIcon, -3, -3, -3);
            adjustMargins(rightIcon, 60, -3, 30, -3);

            setTextSizeScaled(titleText, 64);
            setTextSizeScaled(leftText, 46);
            setTextSizeScaled(rightText, 46);
        }

        // 设置颜色
        {
            // A color state list lets setRightEnabled grey out the side button text through the
            // enabled state alone, with no extra color code.
            ColorStateList colorList = getResources().getColorStateList(R.drawable.n2018_titlebar_text_button);
            rightText.setTextColor(colorList);
            leftText.setTextColor(colorList);
        }

        // From here on the setters and setTitleBarType can reach the title bar widgets.
        titleBarViews = views;


        // Content - parent
        {
            RelativeLayout contentViewParent = new RelativeLayout(this);
            contentViewParent.setBackgroundColor(Color.WHITE);

            Logger.info("初始化contentViewParent");


            // Retry overlay: an image above a single-line message, centered horizontally in
            // contentParent; tapping it switches to the wait view.
            LinearLayout retry = new LinearLayout(this);
            retry.setOrientation(LinearLayout.VERTICAL);
            RelativeLayout.LayoutParams retryParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
            retryParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            retry.setLayoutParams(retryParams);
            retry.setBackgroundColor(RandomColor.randomColor());
            retryView = retry;


            ImageView retryImage = new ImageView(this);
            retryImage.setLayoutParams(new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));
            retryImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            retryImage.setBackgroundColor(RandomColor.randomColor());


            retry.addView(retryImage);

            TextView retryText = new TextView(this);
            retryText.setTextSize(18);
            retryText.setTextColor(RandomColor.randomColor());
            retryText.setText(R.string.title_get_data_failed_retry);
            retryText.setSingleLine(true);
            retryText.setLayoutParams(new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));

            retry.addView(retryText);
            retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    showWaitView();
                }
            });

            // 等待

            int resId = R.layout.n2018_indicator_wait;
            // Inflating with contentViewParent as the parent yields RelativeLayout.LayoutParams,
            // which the cast on the next line needs in order to add the centering rule.
            waitView = (LinearLayout) inflater.inflate(resId, contentViewParent, false);
            RelativeLayout.LayoutParams waitParams = (RelativeLayout.LayoutParams) waitView.getLayoutParams();
            waitParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            waitView.setLayoutParams(waitParams);

            // Sets the spinner style by name and gives it the in-page wait color.
            AVLoadingIndicatorView indicator = waitView.findViewById(R.id.avi);
            indicator.setIndicator("BallSpinFadeLoaderIndicator");
            indicator.setIndicatorColor(getResources().getColor(R.color.n2018_wait_in_page));


            // Overlay offsets from the top: retry at 60 and wait at 420, in the units adjustLayout
            // uses.
            adjustLayout(retry, -3, -3, 60);
            adjustSize(retryImage, 320, 320, -3, 1);
            adjustSize(retryText, -3, -3, 10, 1);

            adjustLayout(waitView, -3, -3, 420);


            contentParent = contentViewParent;

        }

        // The parent of titleBar is the wrapper with the status bar padding, so the whole wrapper
        // is added and not just the bar.
        pageLayout.addView((View) titleBarViews.titleBar.getParent());
        // MATCH_PARENT height in a vertical LinearLayout lets the content area take the space left
        // below the title bar.
        pageLayout.addView(contentParent, new LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));

        rootLayout.addView(pageLayout);

        setContentView(rootLayout);
    }

    /**
     * The system back key follows the same path as the title bar back button, including the exit
     * animation, but does not call onBackClick.
     */
    @Override
    public void onBackPressed() {
        finishPage();
    }

    @Override
    protected void onResume() {
        super.onResume();

        Logger.debug("onresume");

        // A type chosen in onCreate or earlier sticks, because setTitleBarType marks typeSet;
        // otherwise type 0 is applied once, on the first resume.
        if (!titleBarState.typeSet) {
            setTitleBarType(0);
        }

        receiver = new BroadcastReceiver() {
            @Override
            public final void onReceive(Context context, Intent intent) {
                String action = intent.getAction();

                // Only this exact action is handled. A registered BroadcastListener takes
                // priority; otherwise the page closes, with the animation while resumed and
                // through plain finish when not.
                if ("broadcast action wifi disconnected".equals(action)) {
                    if (broadcastListener != null) {
                        broadcastListener.onWifiDisconnected();
                    } else if (resumed) {
                        finishPage();
                    } else {
                        finish();
                    }
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction("broadcast action wifi disconnected");

        // From API 33 the receiver is registered as not exported, as targetSdk 34 requires for
        // an app's own broadcasts.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
        // Set after registration; onPause clears it after unregistering, so it mirrors whether the
        // receiver is active.
        resumed = true;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Logger.debug("onrestart");
        Logger.debug("state.isSetedTitleBarType=" + titleBarState.typeSet);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume; each resume registers a new receiver, so each
        // pause must release it.
        unregisterReceiver(receiver);
        resumed = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 添加页面到中心
     * 自动计算虚拟按键高度进行高度适应
     *
     * @param layoutRes  布局文件
     * @param hasShadown 是否显示阴影
     */
    public final void addPage(int layoutRes, boolean hasShadown) {
        // Inflated against contentParent without attaching, so the view gets RelativeLayout params
        // that also suit the RelativeLayout page container it goes into.
        View view = inflater.inflate(layoutRes, contentParent, false);

        addPageView(view, hasShadown);
    }

    /**
     * 添加页面到中心
     * 自动计算虚拟按键高度进行高度适应
     *
     * @param pageView   页面view
     * @param hasShadown 是否显示阴影
     */
    protected final void addPageView(View pageView, boolean hasShadown) {

        // Making the page focusable in touch mode lets it take focus itself when touched.
        pageView.setFocusable(true);
        pageView.setFocusableInTouchMode(true);

        Context context = pageView.getContext();


        // Both branches add a full-size container to contentParent and reserve a bottom margin
        // equal to the navigation bar height, then fill that gap with a navigation-colored strip
        // aligned to the bottom. The shadow branch also adds an 18-high strip with no alignment
        // rule, so it sits at the top of the container.
        if (hasShadown) {
            RelativeLayout pageContainer = new RelativeLayout(this);
            pageContainer.setLayoutParams(new RelativeLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
            contentParent.addView(pageContainer);

            View shadow = new View(this);
            shadow.setLayoutParams(new RelativeLayout.LayoutParams(MATCH_PARENT, 0));
            shadow.setBackgroundResource(R.drawable.n2018_guide_titlebar_shadow);
            adjustLayout(shadow, -3, 18, -3);


            adjustMargins(pageView, -3, -3, -3, ScreenMetrics.navigationBarHeight);

            View navigation = new View(context);
            navigation.setBackgroundResource(R.color.n2018_navigation_bar);
            adjustLayout(navigation, -1, ScreenMetrics.navigationBarHeight, -3);
            RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) navigation.getLayoutParams();
            p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            navigation.setLayoutParams(p);


            // RelativeLayout draws later children on top, so the shadow and the bottom strip cover
            // the page and not the other way round.
            pageContainer.addView(pageView);
            pageContainer.addView(shadow);
            pageContainer.addView(navigation);
        } else {
            RelativeLayout pageContainer = new RelativeLayout(this);
            pageContainer.setLayoutParams(new RelativeLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
            contentParent.addView(pageContainer);

            adjustMargins(pageView, -3, -3, -3, ScreenMetrics.navigationBarHeight);

            View view = new View(context);
            view.setBackgroundResource(R.color.n2018_navigation_bar);
            adjustLayout(view, -1, ScreenMetrics.navigationBarHeight, -3);
            RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) view.getLayoutParams();
            p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            view.setLayoutParams(p);


            pageContainer.addView(pageView);
            pageContainer.addView(view);
        }


        // Only the most recent page is kept; calling this again adds one more container but
        // getPageView returns just the latest.
        this.pageView = pageView;

        Logger.debug("添加页面内容");
    }

    public final View getPageView() {
        return pageView;
    }

    /**
     * 隐藏标题栏
     */
    protected final void hideTitleBar() {
        contentLayout.removeView((View) titleBarViews.titleBar.getParent());
    }

    /**
     * 显示等待界面
     */
    protected final void showWaitView() {
        // Removing retry first lets this move straight from the retry state to the wait state; the
        // wait view must not already be attached, since addView rejects a view that already has a
        // parent. onRetry then runs so subclasses can reload.
        contentParent.removeView(retryView);
        contentParent.addView(waitView);

        onRetry();
    }

    /**
     * The retry view is removed before it is added again, so the call also works when it is
     * already showing.
     */
    public final void showRetryView() {
        contentParent.removeView(waitView);
        contentParent.removeView(retryView);
        contentParent.addView(retryView);
    }

    /**
     * removeView ignores views that are not attached, so this is harmless when neither overlay is
     * showing.
     */
    public final void hideStatusViews() {
        contentParent.removeView(waitView);
        contentParent.removeView(retryView);
    }

    /**
     * Hook called by showWaitView after the wait view appears; it does nothing by default.
     */
    public void onRetry() {

    }

    /**
     * 结束界面，返回
     */
    public final void finishPage() {
        // The transition is set right after finish so it applies to this exit: the new screen
        // slides in from the left and this one slides out to the right.
        finish();
        overridePendingTransition(R.anim.translate_left_in, R.anim.translate_right_out);
    }

    /**
     * 设置标题文字
     *
     * @param title 标题文字
     */
    public final void setTitleText(CharSequence title) {
        titleBarViews.titleText.setText(title);
    }

    /**
     * 设置标题文字
     *
     * @param title 标题文字资源编号
     */
    public final void setTitleRes(int title) {
        setTitleText(getResources().getText(title));
    }


    /**
     * 设置右侧按钮文字
     *
     * @param title 按钮文字资源编号
     */
    public final void setRightTextRes(int title) {
        setRightText(getResources().getText(title));
    }

    /**
     * 设置右侧按钮文字
     *
     * @param title 按钮文字
     */
    public final void setRightText(CharSequence title) {
        // Relies on the right button's first child being its TextView, as set up in the title bar
        // layout.
        TextView rightText = (TextView) titleBarViews.rightButton.getChildAt(0);
        rightText.setText(title);
    }

    /**
     * 设置右侧按钮是否可用
     */
    public final void setRightEnabled(boolean enabled) {
        TextView rightText = (TextView) titleBarViews.rightButton.getChildAt(0);

        // Disabling the text picks the disabled color from the state list, and the button stops
        // taking taps.
        rightText.setEnabled(enabled);
        titleBarViews.rightButton.setClickable(enabled);
    }


    /**
     * Holds references to the inflated title bar widgets so the setters need not look them up
     * again.
     */
    final class TitleBarViews {
        RelativeLayout titleBar;
        ViewGroup leftButton;
        ViewGroup backButton;
        TextView titleText;
        ViewGroup rightIcon;
        ViewGroup rightButton;
    }

    /**
     * 设置标题栏类型
     *
     * @param type 标题栏类型
     */
    protected final void setTitleBarType(int type) {

        Logger.debug("Title Bar类型=" + type);


        // Each case shows or hides the side controls; 2 and 3 also set the right text, while 5 and
        // 7 keep whatever text was set before. Values such as 4 or 8 change nothing, yet still
        // mark the type as set.
        switch (type) {

            case 0:
                goneAll(titleBarViews.rightButton, titleBarViews.rightIcon, titleBarViews.leftButton, titleBarViews.backButton);
                break;

            case 1:
                goneAll(titleBarViews.rightButton, titleBarViews.rightIcon, titleBarViews.leftButton);
                showAll(titleBarViews.backButton);
                break;
            case 2:
                showAll(titleBarViews.rightButton, titleBarViews.backButton);
                goneAll(titleBarViews.rightIcon, titleBarViews.leftButton);

                setRightTextRes(R.string.title_save);
                break;
            case 3:
                showAll(titleBarViews.rightButton, titleBarViews.backButton);
                goneAll(titleBarViews.rightIcon, titleBarViews.leftButton);
                setRightTextRes(R.string.title_more);
                break;
            case 5:
                showAll(titleBarViews.rightButton);
                goneAll(titleBarViews.rightIcon, titleBarViews.backButton, titleBarViews.leftButton);
                break;
            case 6:
                showAll(titleBarViews.leftButton);
                goneAll(titleBarViews.rightIcon, titleBarViews.backButton, titleBarViews.rightButton);
                break;
            case 7:
                showAll(titleBarViews.rightButton, titleBarViews.leftButton);
                goneAll(titleBarViews.rightIcon, titleBarViews.backButton);
                break;
            default:
                break;
        }

        // Marked even for values that change nothing, which stops onResume from applying type 0
        // later.
        titleBarState.typeSet = true;
    }

    final class TitleBarState {
        boolean typeSet = false;
    }


    /*
        监听器
     */

    BroadcastListener broadcastListener;
    /**
     * True between onResume and onPause; the broadcast handler uses it to choose between
     * finishPage and finish.
     */
    boolean resumed;

    public interface BroadcastListener {
        void onWifiDisconnected();
    }

    /**
     * When set, a wifi-disconnected broadcast goes only to this listener and the page stays open.
     */
    public void setOnBroadcastListener(BroadcastListener broadcastListener) {
        this.broadcastListener = broadcastListener;
    }


    public interface PickListener {
        void onSelected(int i);
    }

    /**
     * Copies the array into a list in order, so the index given to onSelected is the position in
     * items; for example, choosing the second entry gives 1.
     */
    public final a_2<String> showPicker(String[] items, PickListener listener) {
        ArrayList<String> data = new ArrayList<>();
        for (int i = 0; i < items.length; i++) {
            data.add(items[i]);
        }

        a_2<String> picker = new a_2.a(activity, new a_2.b() {

            @Override
            public void a(int options1) {
                listener.onSelected(options1);
            }

        }).a();

        picker.a(data);

        picker.a(new com.bigkoo.pickerview.b.b() {
            @Override
            public void a() {
                PickListener itemSelectListener = listener;
            }
        });

        return picker;
    }


    /*
        网络
     */

    public final int getWifiStatus() {
        // Returns -1 when no service is bound, 1 when isLoginState is true, and 0 otherwise.
        if (heatService == null) {
            return -1;
        }

        if (heatService.isLoginState()) {
            return 1;
        } else {
            return 0;
        }
    }

    protected final int getDeviceStatus() {
        // Same -1 for no service; otherwise it passes on whatever getConnectionState returns.
        return heatService == null ? -1 : heatService.getConnectionState();
    }

    protected final boolean isWifiConnected() {
        // True only when NetworkUtil reports the network type as exactly "wifi".
        return NetworkUtil.getNetworkType(activity).equals("wifi");
    }


    /**
     * 检测连接情况
     */
    public final boolean ensureConnected() {
        boolean isWifiEnabled = isWifiConnected();

        // A non-null current status is taken as the sign that the heartbeat is active.
        boolean isBeartHeartActive = heatService.getCurrentStatus() != null;

        Logger.debug("isWifiEnabled=" + isWifiEnabled);
        Logger.debug("isBeartHeartActive=" + isBeartHeartActive);

        // If either check fails, a dialog is shown and false is returned at once; the caller
        // should stop, since the dialog's button or a touch outside it closes the page.
        if (!isWifiEnabled || !isBeartHeartActive) {
            MessageDialog dialog = new MessageDialog(activity);

            dialog.setCancelSetting("0s");

            dialog.setContent(R.string.dialog_title_empty, R.string.w_devicenotconnected, R.string.dialog_button_ok, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishPage();
                }
            });

            dialog.setOnOutsideTouchedListener(new OutsideTouchListener() {
                @Override
                public void onOutsideTouched() {
                    // The dialog is dismissed before finishPage, so it is gone before the activity
                    // finishes.
                    dialog.dismiss();
                    finishPage();
                }
            });

            dialog.show();

            return false;
        }

        return true;
    }

}
