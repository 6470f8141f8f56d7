/*
 * Two-button confirmation dialog built in code: setContent resolves the four texts and stores the
 * two click listeners in fields, and createView reads those fields to build a vertical layout of
 * title, message, a divider and a button row. Because the texts are copied into the views only
 * while the view is built, setContent and alignLeft have to be called before that happens; later
 * calls change only the fields. addCenterButton inserts a third button into the same row and
 * builds the view first when no dialog exists yet.
 */
package n2018.dialog.preset;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydalia.cn.nubia.m3z.R;

import com.widget.dialog.BaseDialog;
import n2018.util.ScreenInfo;
import n2018.util.ScreenMetrics;

/**
 * 带有两个button的预设弹窗，用于询问用户的确认性操作，比如“是否保存当前文件”。
 *
 *<p>四个文本参数都可以支持 int 或者 String。<ul>
 * <li>如果传入是 int，则认为是资源ID，将自动加载并显示出对应的文本
 * <li>如果传入是 String，则认为是要显示的文本
 * <li>如果传入是 null，或者传入其它类型值，则认为没有该文本项。
 *</ul>
 *
 * <p>点击右侧按钮时，会先关闭弹窗再调用 listener（未设置 listener 时不做任何事）；
 * 点击左侧按钮时，若设置了 listener 则只调用 listener，否则关闭弹窗。
 */
public final class ConfirmDialog extends BaseDialog {
    /**
     * Resolved texts; null means the item has no text, and the matching view is still created,
     * showing empty text.
     */
    private String title;
    private String message;
    private String leftText;
    private String rightText;

    private TextView titleView;
    private TextView messageView;

    /**
     * Assigned only in createView; addCenterButton relies on buttonRow being non-null by the time
     * it inserts.
     */
    private LinearLayout buttonRow;
    private Button leftButton;
    private Button rightButton;

    private OnClickListener leftListener = null; // 在两个位置
    private OnClickListener rightListener = null; // 的按钮。

    /**
     * Any value other than -5 is used directly as the title's layout gravity; alignLeft is the
     * only setter, and it takes effect only if called before createView runs.
     */
    int gravity = -5; // 标题对齐，-5 表示默认水平居中

    public ConfirmDialog(Context context) {
        super(context, "nan,but");
    }

    /**
     * 设置要显示的内容。
     * @param title 标题。
     * @param message 消息正文。
     * @param leftText 左侧按钮文字。
     * @param rightText 右侧按钮文字。
     * @param leftAction 点击左侧按钮后触发的响应。
     * @param rightAction 点击右侧按钮后触发的响应。
     */
    public final void setContent(Object title, Object message,
                                 Object leftText, Object rightText,
                                 OnClickListener leftAction, OnClickListener rightAction) {
        // Each text goes through resolveText, so ints become resource strings here, at call time,
        // not when the dialog is shown.
        this.title = resolveText(title);
        this.message = resolveText(message);
        this.leftText = resolveText(leftText);
        this.rightText = resolveText(rightText);
        // A null listener is allowed and changes the button behaviour: the left button then
        // dismisses, and the right button then does nothing.
        this.leftListener = leftAction;
        this.rightListener = rightAction;
    }

    /**
     * Returns the resource string for an Integer, the same object for a String, and null for
     * anything else, so a Long such as 5L yields null; an Integer that is not a valid string
     * resource makes getString throw Resources.NotFoundException.
     */
    private String resolveText(Object content) {
        String result = null;
        if (content != null) {
            if (content instanceof Integer) {
                result = context.getString((Integer) content);
            } else if (content instanceof String) {
                result = (String) content;
            }
        }
        return result;
    }

    /**
     * 往底下的按钮栏中添加一个button，插入在左侧按钮之后。
     * <br><br>
     * 老的左侧按钮在最左，老的右侧按钮在最右。该按钮显示左侧按钮的文字。
     */
    public final void addCenterButton(OnClickListener listener) {
        Button centerButton = new Button(context);
        // The label is read from leftText now, so setContent must come first or the button shows
        // no text.
        centerButton.setText(leftText);
        centerButton.setTextSize(14);
        centerButton.setTextColor(Color.GRAY);
        centerButton.setBackgroundResource(R.drawable.n2018_dialog_normal_btn_center);
        centerButton.setOnClickListener(listener);

        // Zero width with weight 1 makes the row split its leftover width evenly among the
        // weighted buttons; in a 301 px row with the 1 px divider, three buttons get 100 px each.
        final LinearLayout.LayoutParams buttonLayout = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        buttonLayout.weight = 1;
        centerButton.setLayoutParams(buttonLayout);

        // Index 1 places it right after the left button, ahead of the divider and the right
        // button, in the view built now if the dialog has not been shown yet.
        if (dialog == null) {
            prepare();
        }
        // Each call inserts at index 1, so a second center button lands before the first one
        // added.
        buttonRow.addView(centerButton, 1);
    }

    /** 设置标题左对齐。 */
    public final void alignLeft() {
        this.gravity = Gravity.LEFT;
    }

    @Override
    public final View createView() {
        final ScreenInfo info = ScreenInfo.get(context);

        LinearLayout lay = new LinearLayout(context);
        {
            lay.setOrientation(LinearLayout.VERTICAL);
            lay.setBackgroundResource(R.drawable.n2018_dialog_normal_bg);

            final int ChineseBlack = context.getResources().getColor(R.color.n2018_fota_text_normal_black);

            titleView = new TextView(context);
            {
                titleView.setPadding(info.padding, 0, info.padding, 0);
                LinearLayout.LayoutParams tvLayout = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                // With the default -5 the title is centered; after alignLeft it is Gravity.LEFT.
                tvLayout.gravity = gravity == -5 ? Gravity.CENTER_HORIZONTAL : gravity;
                tvLayout.topMargin = info.spacing;
                titleView.setText(title);
                titleView.setTextSize(16);
                titleView.setTextColor(ChineseBlack);
                titleView.setLayoutParams(tvLayout);
                titleView.getPaint().setFakeBoldText(true);
            }
            messageView = new TextView(context);
            {
                messageView.setPadding(info.padding, 0, info.padding, 0);
                LinearLayout.LayoutParams tvLayout = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                tvLayout.topMargin = info.spacing;
                messageView.setText(message);
                messageView.setTextSize(14);
                messageView.setTextColor(Color.GRAY);
                messageView.setLayoutParams(tvLayout);
                // Long messages are capped at three fifths of the screen height; for a 1920 px
                // screen that is 1152 px.
                messageView.setMaxHeight((int)((ScreenMetrics.screenHeight / 5f) * 3));
            }
            View titleLine = new View(context);
            {
                titleLine.setBackgroundColor(Color.GRAY);
                LinearLayout.LayoutParams vLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
                vLayout.topMargin = info.spacing;
                titleLine.setLayoutParams(vLayout);
            }
            buttonRow = new LinearLayout(context);
            {
                buttonRow.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams llLayout = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, (int)(46 * info.density));
                buttonRow.setLayoutParams(llLayout);

                leftButton = new Button(context);
                {
                    leftButton.setText(leftText);
                    leftButton.setTextSize(14);
                    leftButton.setTextColor(Color.GRAY);
                    leftButton.setBackgroundResource(R.drawable.n2018_dialog_normal_btn_left);

                    LinearLayout.LayoutParams btLayout = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                    btLayout.weight = 1;
                    leftButton.setLayoutParams(btLayout);
                }
                View buttonLine = new View(context);
                {
                    buttonLine.setBackgroundColor(Color.GRAY);
                    LinearLayout.LayoutParams vLayout = new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT);
                    buttonLine.setLayoutParams(vLayout);
                }
                rightButton = new Button(context);
                {
                    rightButton.setText(rightText);
                    rightButton.setTextSize(14);
                    rightButton.setTextColor(Color.GRAY);
                    rightButton.setBackgroundResource(R.drawable.n2018_dialog_normal_btn_right);

                    LinearLayout.LayoutParams btLayout = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                    btLayout.weight = 1;
                    rightButton.setLayoutParams(btLayout);
                }
                // Children are added as left button, divider, right button; addCenterButton
                // depends on this order when it inserts at index 1.
                buttonRow.addView(leftButton);
                buttonRow.addView(buttonLine);
                buttonRow.addView(rightButton);
            }
            // The title view is added even when title is null.
            lay.addView(titleView);
            lay.addView(messageView);
            lay.addView(titleLine);
            lay.addView(buttonRow);

            leftButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A left listener replaces the default dismiss, so it must close the dialog
                    // itself if that is wanted.
                    if (leftListener != null) {
                        leftListener.onClick(v);
                    } else {
                        dismiss();
                    }
                }
            });
            rightButton.setOnClickListener(new OnClickListener() {
                 @Override
                 public void onClick(View v) {
                     // With no right listener a click does nothing and the dialog stays open; with
                     // one, the dialog is dismissed before the listener runs.
                     if (rightListener != null) {
                         dismiss();
                         rightListener.onClick(v);
                     }
                 }
             }
            );
        }
        return lay;
    }
}
