/*
 * Builds a vertical page frame with three stacked regions: a title area that starts hidden (a 1px
 * divider above a title bar), a weighted middle region holding a WdgScrollView with a shadow drawn
 * over its top edge, and a bottom container. Subclasses add content to scrollContent and
 * bottomContainer, and call addCenteredView, which reveals the title area. The class also offers
 * helpers that send broadcasts, show toasts and limit EditText input through DigitsKeyListener
 * subclasses whose character arrays are built lazily and shared.
 */
package com.pages.other.utils;

import android.content.Context;
import android.content.Intent;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.sydalia.cn.nubia.m3z.R;

import n2018.util.ScreenInfo;

public class WdgLinearLayout extends LinearLayout {

    /**
     * Set in initViews from getContext(), then used by the toast, broadcast and title helpers.
     */
    public Context context;

    /**
     * 上方标题区域的布局容器，布局方向是VERTICAL，里面只有两个直接子控件，一个是1px高度的分隔线，另一个是RelativeLayout类型的标题栏
     */
    protected LinearLayout titleContainer;
    /**
     * 中间内容区域的布局容器，布局方向是VERTICAL
     */
    protected LinearLayout scrollContent;
    /**
     * 下方区域的布局容器，布局方向是VERTICAL
     */
    public LinearLayout bottomContainer;

    /**
     * Static, so every listener made by setPrintableKeyListener reuses one array, which is built
     * on the first getAcceptedChars call.
     */
    private static char[] printableChars = null;
    private static char[] phoneChars = null;

    public WdgLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    public WdgLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public WdgLinearLayout(Context context) {
        super(context);
        initViews();
    }

    /**
     * The order of the addView calls on this layout fixes the vertical order: title container,
     * then the weighted middle region, then the bottom container.
     */
    private void initViews() {
        this.setOrientation(VERTICAL);
        this.context = this.getContext();
        final ScreenInfo screenInfo = ScreenInfo.get(context);
        LinearLayout.LayoutParams params;
        // 标题区域容器
        final LinearLayout gr = new LinearLayout(context);
        gr.setOrientation(LinearLayout.VERTICAL);
        params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        this.addView(gr, params);
        // 设置默认不可见
        gr.setVisibility(View.GONE);

        // 显示标题上方分隔线
        View fenChangeXian = new View(context);
        // The divider is child 0 of the title container and the title bar is child 1, and
        // addCenteredView depends on that order.
        fenChangeXian.setBackgroundResource(R.color.bg_page_titlebar);
        params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
        gr.addView(fenChangeXian, params);
        // 显示标题栏
        RelativeLayout titleBar = new RelativeLayout(context);
        // Minimum height is 120 times the screen density, passed through ScreenInfo.scale.
        titleBar.setMinimumHeight(ScreenInfo.scale(120.f * screenInfo.density));
        params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        titleBar.setBackgroundResource(R.color.bg_page_titlebar);
        gr.addView(titleBar, params);
        // 设置为中间区域内容均分剩余空间
        RelativeLayout rc = new RelativeLayout(context);
        // Height 0 with weight 1 gives the middle region all the height left after the
        // wrap_content title and bottom containers are measured.
        params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
        params.weight = 1;
        this.addView(rc, params);
        // 创建一个ScrollView, 可能有多个直接子控件
        WdgScrollView scrollView = new WdgScrollView(context);
        // The scroll view is added before the shadow, so the shadow is drawn on top of it. With no
        // positioning rules, both sit at the top-left of the RelativeLayout.
        rc.addView(scrollView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // 内容区域顶部的阴影
        View vShadow = new View(context);
        vShadow.setBackgroundResource(R.drawable.bg_shadow_bottom_5_only);
        rc.addView(vShadow, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, screenInfo.shadowHeight));

        // 创建流程内容容器
        LinearLayout al = new LinearLayout(context);
        al.setOrientation(LinearLayout.VERTICAL);
        // al is the only child given to the scroll view here, and its measured height becomes the
        // scroll view's contentHeight.
        scrollView.addView(al, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // 创建底部区域容器
        LinearLayout bl = new LinearLayout(context);
        bl.setOrientation(LinearLayout.VERTICAL);
        this.addView(bl, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // The fields are assigned only after the whole tree is built, so subclasses get containers
        // that are already attached.
        titleContainer = gr;
        scrollContent = al;
        bottomContainer = bl;
    }

    /*标题中间的控件*/
    protected final void addCenteredView(View centeredView) {
        // The centered view is five sixths of the screen width, e.g. 1080 gives 900 before
        // ScreenInfo.scale. The title bar is fetched as child 1 because child 0 is the divider.
        final int w = ScreenInfo.scale(ScreenInfo.get(context).width / 6.0f * 5.0f);
        titleContainer.setVisibility(View.VISIBLE);
        final RelativeLayout tb = (RelativeLayout) titleContainer.getChildAt(1);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        tb.addView(centeredView, params);
    }

    /**
     * 发送验证失败广播
     */
    public final void sendAuthLostBroadcast() {
        // Any receiver registered for this action string receives the broadcast. The intent
        // carries no extras.
        Intent intent = new Intent("com.sydalia.webserver.auth.lost.child");
        context.sendBroadcast(intent);
    }

    /**
     * 发送获取数据失败广播
     */
    public final void sendFailGetDataBroadcast() {
        Intent intent = new Intent();
        intent.setAction("com.sydalia.fail.get.data");
        getContext().sendBroadcast(intent);
    }

    /**
     * 弹出长时间提示
     *
     * @param msg 要显示的信息
     */
    public final void showLongToast(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * 弹出短时间提示
     *
     * @param msg 要显示的信息
     */
    public final void showShortToast(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 限制TextView只能输入可打印的ASCII字符
     */
    public static void setPrintableKeyListener(EditText et) {
        // Reports a text input type with the visible-password variation, so the soft keyboard
        // offers text keys while getAcceptedChars decides which characters are kept.
        et.setKeyListener(new DigitsKeyListener() {
            @Override
            public int getInputType() {
                return InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
            }

            @Override
            protected char[] getAcceptedChars() {
                if (printableChars == null) {
                    StringBuilder sb = new StringBuilder(256);
                    // Covers codes 32 through 126 inclusive, 95 characters from space to tilde.
                    // The loop ends when c reaches 127.
                    for (char c = 32; c <= 126; c++) {
                        sb.append(c);
                    }
                    printableChars = sb.toString().toCharArray();
                }
                return printableChars;
            }
        });
    }

    /**
     * 限制TextView只能输入数字和#、*、+
     */
    public static void setPhoneKeyListener(EditText et) {
        et.setKeyListener(new DigitsKeyListener() {
            @Override
            public int getInputType() {
                return InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
            }

            @Override
            protected char[] getAcceptedChars() {
                // Thirteen characters: the ten digits plus '#', '*' and '+'.
                if (phoneChars == null) {
                    phoneChars = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '#', '*', '+'};
                }
                return phoneChars;
            }
        });
    }
}
