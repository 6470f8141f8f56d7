/*
 * Waiting-indicator dialog with an optional one-line message, managed through static methods. show
 * dismisses the dialog stored in the static instance field, creates a new one, resolves the
 * message, prepares and shows it; dismissCurrent closes whatever instance holds. createView lays
 * out an animated indicator followed by the message text in a horizontal row.
 */
package n2018.dialog.preset;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wang.avi.AVLoadingIndicatorView;
import com.sydalia.cn.nubia.m3z.R;

import com.widget.dialog.BaseDialog;
import n2018.util.ScreenInfo;

/** 用于显示等待信息的预设弹窗。
 *
 * <p>同一时间只保留一个实例，再次显示时会先关闭当前的实例。
 */
public final class WaitDialog extends BaseDialog {
    public static void show(Context context, Object message) {
        // Closing the previous dialog first means show keeps only one dialog of this class open at
        // a time, since the constructor is private and only show creates instances.
        dismissCurrent();

        instance = new WaitDialog(context);
        // An Integer is read as a string resource, a String is used as is, and anything else or
        // null leaves no message, which later hides the text view.
        instance.message = message instanceof Integer ? instance.context.getString( (Integer) message) :
                message instanceof String ? (String) message :
                        null;

        // Updates the text only if the view already exists; messageView is assigned in createView.
        if (instance.messageView != null) {
            instance.messageView.setText(instance.message);
        }
        instance.prepare();
        instance.show();
    }

    public static void dismissCurrent() {
        if (instance != null) {
            instance.dismiss();
        }
    }

    private static WaitDialog instance = null;

    private String message;
    /**
     * Fixed at 14 sp; nothing in the class changes it.
     */
    private int textSize = 14;
    private TextView messageView;

    private WaitDialog(Context context) {
        super(context, "3s");
    }

    @Override
    public final View createView() {
        final int brandColor = context.getResources().getColor(R.color.n2018_wait_in_page);
        final ScreenInfo info = ScreenInfo.get(context);
        // Horizontal padding is 20 and vertical padding 5, both scaled by density, giving 40 and
        // 10 px at density 2.0.
        final int Paddings0 = (int)(20 * info.density);
        final int Paddings = (int)(5 * info.density);

        LinearLayout lay = new LinearLayout(context);
        {
            lay.setPadding(Paddings0, Paddings, Paddings0, Paddings);
            lay.setOrientation(LinearLayout.HORIZONTAL);
            lay.setBackgroundResource(R.drawable.n2018_dialog_normal_bg);

            AVLoadingIndicatorView sBar = new AVLoadingIndicatorView(context);
            {
                int Width = (int)(46 * info.density);
                LinearLayout.LayoutParams sbarLayout = new LinearLayout.LayoutParams(Width, Width);
                sBar.setLayoutParams(sbarLayout);

                sBar.setIndicator("BallTrianglePathIndicator");
                sBar.setIndicatorColor(brandColor);
            }
            messageView = new TextView(context);
            {
                LinearLayout.LayoutParams messageLayout = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                messageLayout.gravity = Gravity.CENTER_VERTICAL;

                messageView.setText(message);
                messageView.setTextSize(textSize);
                messageView.setTextColor(brandColor);
                // Long messages stay on one line and end in an ellipsis.
                messageView.setSingleLine();
                messageView.setEllipsize(TextUtils.TruncateAt.END);

                // Without a message the text view is GONE, so the row holds only the indicator;
                // with one, a margin of 4 scaled by density separates it from the indicator.
                if (message == null) {
                    messageView.setLayoutParams(messageLayout);
                    messageView.setVisibility(View.GONE);
                } else {
                    messageLayout.leftMargin = (int)(4 * info.density);
                    messageView.setLayoutParams(messageLayout);
                }
            }
            lay.addView(sBar);
            lay.addView(messageView);
        }
        return lay;
    }
}
