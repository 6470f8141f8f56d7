/*
 * One-button notice dialog: setContent resolves title, message and button text into fields, and
 * createView builds a vertical layout from them, leaving out the title when it is empty. The
 * button always dismisses the dialog and then calls the optional listener. As the texts are read
 * only while the view is built, setContent must be called before that point.
 */
package n2018.dialog.preset;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydalia.cn.nubia.m3z.R;

import com.widget.dialog.BaseDialog;
import n2018.util.ScreenInfo;

/**
 * 带有一个 button 的预设弹窗，用于通报性消息，比如“删除文件成功”、“保存文件失败”。
 *
 *<p>三个参数都可以支持 int 或者 String。<ul>
 * <li>如果传入是 int，则认为是资源ID，将自动加载并显示出对应的预设文本
 * <li>如果传入是 String，则认为是要显示的文本
 * <li>如果传入是 null，或者传入其它类型值，则认为没有该文本项。
 *</ul>
 *
 * <p><font color=red>【ɔ】</font>特别注意：按钮点击时，会先关闭弹窗，不需在 listener 中关闭。
 */
public final class MessageDialog extends BaseDialog {
    private String title;
    private String message;
    private String buttonText;

    private TextView titleView;
    private TextView messageView;

    private Button button;

    /**
     * Optional; when null the button only dismisses.
     */
    private OnClickListener listener = null;

    public MessageDialog(Context context) {
        super(context, "nan");
    }

    /** 设置要显示的内容。
     * @param title 标题
     * @param message 消息正文
     * @param button 按钮项
     * @param action 点击按钮后触发的响应
     */
    public final void setContent(Object title, Object message, Object button, OnClickListener action) {
        // Integers are turned into resource strings immediately, through resolveText.
        this.title = resolveText(title);
        this.message = resolveText(message);
        this.buttonText = resolveText(button);
        this.listener = action;
    }

    /**
     * Same rules as in ConfirmDialog: an Integer gives the resource string, a String is kept, and
     * any other type or null gives null; an invalid resource id makes getString throw
     * Resources.NotFoundException.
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

    @Override
    public final View createView() {
        final ScreenInfo info = ScreenInfo.get(context);

        LinearLayout lay = new LinearLayout(context);
        {
            lay.setOrientation(LinearLayout.VERTICAL);
            lay.setBackgroundResource(R.drawable.n2018_dialog_normal_bg);

            titleView = new TextView(context);
            {
                LinearLayout.LayoutParams tvLayout = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                // Both title and message are centered horizontally; unlike the message, the title
                // gets no side padding.
                tvLayout.gravity = Gravity.CENTER_HORIZONTAL;
                tvLayout.topMargin = info.spacing;
                titleView.setText(title);
                titleView.setTextSize(16);
                titleView.setTextColor(Color.BLACK);
                titleView.setLayoutParams(tvLayout);
                titleView.getPaint().setFakeBoldText(true);
            }
            messageView = new TextView(context);
            {
                messageView.setPadding(info.padding, 0, info.padding, 0);
                LinearLayout.LayoutParams tvLayout = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                tvLayout.gravity = Gravity.CENTER_HORIZONTAL;
                tvLayout.topMargin = info.spacing;
                messageView.setText(message);
                messageView.setTextSize(14);
                messageView.setTextColor(Color.GRAY);
                messageView.setLayoutParams(tvLayout);
            }
            // A one-pixel gray line with top spacing separates the text from the button.
            View titleLine = new View(context);
            {
                titleLine.setBackgroundColor(Color.GRAY);
                LinearLayout.LayoutParams vLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
                vLayout.topMargin = info.spacing;
                titleLine.setLayoutParams(vLayout);
            }
            button = new Button(context);
            {
                button.setText(buttonText);
                button.setTextSize(14);
                button.setTextColor(Color.GRAY);
                button.setBackgroundResource(R.drawable.n2018_dialog_normal_btn);
                // Full-width button, 46 scaled by density high, for example 92 px at density 2.0.
                LinearLayout.LayoutParams btLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(46 * info.density));
                button.setLayoutParams(btLayout);
            }
            // TextUtils.isEmpty is true for null and for length zero, so an absent title leaves no
            // view and no top margin from it; the message still gets its own spacing.
            if (!TextUtils.isEmpty(title)) {
                lay.addView(titleView);
            }
            // The message view is always added, even when message is null.
            lay.addView(messageView);
            lay.addView(titleLine);
            lay.addView(button);

            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v){
                    // Dismiss runs before the listener, so the listener need not close the dialog
                    // and sees it already dismissed.
                    dismiss();
                    if (listener != null) {
                        listener.onClick(v);
                    }
                }
            });
        }
        return lay;
    }
}
