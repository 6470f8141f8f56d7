/*
 * Shows in one row one of six figures from a TrafficData, picked by usageIndex from 0 to 5: the
 * combined, download and upload value of the current period, then the same three for the total.
 * Indices 0 to 2 pair with currentPeriod and one background image, and 3 to 5 with totalPeriod and
 * another. Clicking the background image jumps to the first entry of the other group, while
 * clicking the text steps through all six; both call updateView and play inAnimation.
 * setDataTrafficObject briefly swaps the arrow icon when compare reports a change, restores it
 * through the handler 500 ms later, and on the first data grows the view's height from 0 over one
 * second.
 */
package com.pages.other.utils;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydalia.cn.nubia.m3z.R;

import java.util.ArrayList;

import n2018.util.ScreenInfo;

/**
 * 日用量/月用量
 */
public class WdgUsage extends LinearLayout {

    /**
     * The arrow icon normally uses entries 0 to 2, chosen by usageIndex modulo the group. Entries
     * 3 to 5 are the alternates shown for 500 ms after the data changes, e.g. usageIndex 1 or 4
     * shows entry 1 normally and entry 4 after a change.
     */
    static private int[] iva_ids = {
            R.drawable.iv_usage_ud, R.drawable.iv_usage_download, R.drawable.iv_usage_upload,
            R.drawable.iv_usage_ud1, R.drawable.iv_usage_download1, R.drawable.iv_usage_upload1
    };

    private Context context;

    /**
     * 上下箭头图标
     */
    private ImageView leftIconView;
    /**
     * 当前周期或总计图标
     */
    private ImageView typeIconView;
    /**
     * 中间文字容器
     */
    private LinearLayout textContainer;
    /**
     * 日用量、月用量
     */
    private LinearLayout valueRow;
    /**
     * 当前日期及时长
     */
    private TextView currentValueView;
    /**
     * 日用量、月用量
     */
    private TextView totalValueView;

    /**
     * Selects the text in updateView's list order: udValue, downloadValue, uploadValue,
     * udTotalValue, downloadTotalValue, uploadTotalValue.
     */
    private int usageIndex = 0;
    /**
     * 日用量、月用量数据实体
     */
    private TrafficData trafficData;

    /**
     * View是否可点击
     */
    private boolean clickable = false;

    /**
     * Set by setInAnimation(null) in the constructor before the click listeners can run, so it is
     * never null when they start it.
     */
    private Animation inAnimation = null;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1: {
                    leftIconView.setImageResource(iva_ids[usageIndex < 3 ? usageIndex : ((usageIndex - 3))]);
                    break;
                }
                default: {
                    break;
                }
            }
        }
    };

    public WdgUsage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        final ScreenInfo screenInfo = ScreenInfo.get(this.context);
        LinearLayout.LayoutParams params;
        // 布局分布大小：两边空格，左边图标，中间背景图片和文字
        final int mSpaceWidth = Math.round((screenInfo.width) / 7.0f);
        final int mIconWidth = Math.round((screenInfo.width) / 20.0f);

        setOrientation(HORIZONTAL);
        setPadding(0, screenInfo.padding, 0, screenInfo.padding);
        setInAnimation(null);

        //左边空格
        params = new LinearLayout.LayoutParams(mSpaceWidth, 0);
        addView(new View(this.context), params);

        //上下图标
        leftIconView = new ImageView(this.context);
        leftIconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        params = new LinearLayout.LayoutParams(mIconWidth, LayoutParams.WRAP_CONTENT);
        params.leftMargin = screenInfo.padding;
        params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        addView(leftIconView, params);

        //中间文字的背景图片
        typeIconView = new ImageView(this.context);
        typeIconView.setScaleType(ImageView.ScaleType.FIT_XY);
        params = new LinearLayout.LayoutParams(Math.round(mSpaceWidth / 3.0f * 5.0f), mSpaceWidth);
        params.gravity = Gravity.CENTER_VERTICAL;
        addView(typeIconView, params);

        //中间文字
        textContainer = new LinearLayout(this.context);
        textContainer.setOrientation(VERTICAL);
        // Width 0 with weight 1 lets the text take whatever width is left between the background
        // image and the right spacer.
        params = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        params.weight = 1;
        // 中间文字
        addView(textContainer, params);

        // 右边空格
        params = new LinearLayout.LayoutParams(mSpaceWidth, 0);
        addView(new View(this.context), params);


        // 填充中间文字，日用量、月用量
        valueRow = new LinearLayout(this.context);
        valueRow.setOrientation(HORIZONTAL);
        params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        textContainer.addView(valueRow, params);

        // 当前日期及时长
        currentValueView = new TextView(this.context);
        currentValueView.setTextSize(17);
        params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        currentValueView.setTextColor(Color.WHITE);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        params.topMargin = screenInfo.padding;
        textContainer.addView(currentValueView, params);
        currentValueView.setText("");

        // 日用量、月用量
        totalValueView = new TextView(this.context);
        totalValueView.setTextSize(18);
        totalValueView.setTextColor(Color.WHITE);
        params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        valueRow.addView(totalValueView, params);
        totalValueView.setText("");

        clickable = true;

        // 添加中间标题背景图片点击监听函数
        toggleListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks do nothing until data has been set, or after setClickable(false).
                if (!clickable || trafficData == null)
                    return;
                // 图标切换
                if (usageIndex < 3) {
                    usageIndex = 3;
                } else {
                    usageIndex = 0;
                }
                updateView(trafficData);
                // 日用量、月用量切换
                textContainer.startAnimation(inAnimation);
            }
        };
        typeIconView.setOnClickListener(toggleListener);

        // 添加中间文字点击监听函数
        cycleListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!clickable || trafficData == null)
                    return;
                // 循环标记
                usageIndex++;
                // Wraps from 5 back to 0.
                if (usageIndex > iva_ids.length - 1) {
                    usageIndex = 0;
                }
                // 背景图片、上下箭头
                updateView(trafficData);
                // At the start of a group the whole text fades, because the period label changes.
                // Within a group only the value row fades.
                if (usageIndex == 0 || usageIndex == 3) {
                    textContainer.startAnimation(inAnimation);
                } else {
                    valueRow.startAnimation(inAnimation);
                }
            }
        };
        textContainer.setOnClickListener(cycleListener);
    }

    public WdgUsage(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WdgUsage(Context context) {
        this(context, null);
    }

    /**
     * 点击动作（含切换），更新数据
     */
    private void updateView(TrafficData data) {
        // 日用量、月用量
        totalValueView.setText(new ArrayList<String>() {
            {
                // The list order must match the meaning of usageIndex, and usageIndex must stay
                // within 0 to 5 for get().
                add(data.udValue);
                add(data.downloadValue);
                add(data.uploadValue);
                add(data.udTotalValue);
                add(data.downloadTotalValue);
                add(data.uploadTotalValue);
            }
        }.get(usageIndex));

        // 上下箭头
        leftIconView.setImageResource(iva_ids[usageIndex < 3 ? usageIndex : ((usageIndex - 3))]);

        // The group, current or total, decides the period label and the background image.
        if (usageIndex < 3) {
            // 当前日期及时长
            currentValueView.setText(data.currentPeriod);
            // 中间文字背景
            typeIconView.setImageResource(R.drawable.iv_usage_current2001);
        } else {
            // 当前日期及时长
            currentValueView.setText(data.totalPeriod);
            // 中间文字背景
            typeIconView.setImageResource(R.drawable.iv_usage_total2002);
        }
    }

    private OnClickListener toggleListener;

    private OnClickListener cycleListener;

    /**
     * Passing null selects a 200 ms fade from transparent to opaque.
     */
    public void setInAnimation(Animation inAnim) {
        if (inAnim == null) {
            AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
            animation.setDuration(200);
            this.inAnimation = animation;
        } else {
            this.inAnimation = inAnim;
        }
    }

    /**
     * super is not called, so only the flag checked by the two click listeners changes, not View's
     * own clickable state.
     */
    @Override
    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    /**
     * 设置需要显示的数据
     *
     * @param td 存储日用量/月用量数据的实体
     */
    public void setDataTrafficObject(TrafficData td) {
        // A null argument is ignored and the previous data stays on screen.
        if (td == null)
            return;
        int k = -1;
        if (trafficData != null) {
            // k stays -1 for the first data and when both download and upload are unchanged.
            // Otherwise at least one of them differs.
            k = TrafficData.compare(trafficData, td);
        }
        boolean isFrist = (trafficData == null);
        trafficData = td;

        updateView(trafficData);

        if (k != -1) {
            // Shows the alternate arrow from entries 3 to 5 for the current usageIndex.
            leftIconView.setImageResource(iva_ids[usageIndex < 3 ? usageIndex + 3 : usageIndex]);

            // 数据变化时箭头图标短暂切换，稍后恢复
            handler.sendEmptyMessageDelayed(1, 500);
        }

        // 第一次显示的渐变动画展示
        if (isFrist) {
            int mLayoutHeight = getHeight();
            // Before the first layout getHeight() is 0, so measure(0, 0), which is an UNSPECIFIED
            // spec for both dimensions, gives the natural height.
            if (mLayoutHeight == 0) {
                // 未初始化，需要先测量视图大小
                measure(0, 0);
                mLayoutHeight = getMeasuredHeight();
                setVisibility(VISIBLE);
            }
            // The animation moves the height linearly from 0 to the measured height over 1000 ms
            // by rewriting the layout params height each frame, so the view must already have
            // layout params from a parent. Afterwards the height stays fixed at that pixel value.
            ValueAnimator animator = ValueAnimator.ofInt(0, mLayoutHeight);
            animator.setTarget(this);
            animator.setInterpolator(new LinearInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int mUpdatedHeight = (int) animation.getAnimatedValue();
                    getLayoutParams().height = mUpdatedHeight;
                    requestLayout();
                }
            });
            animator.setDuration(1000).start();
        }
    }
}
