/*
 * Wraps a login view in a fixed-width dialog. The constructor picks the layout class from
 * Theme.themeType and sizes the window to 320 dp wide and to the height the view reports. Later
 * calls pass results and loading state on to that view.
 */
package zallaVel;

import android.app.Dialog;
import android.view.Window;
import android.widget.LinearLayout;

import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.LoginHost;
import com.sydalia.ui.Main.LeftPage;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.theme.Theme;

import zallaVel.common.LoginPageLayoutCmn1;

public final class LoginDialog extends Dialog {

    public LoginView loginView;

    public LoginDialog(LoginHost host) {
        super(host.getContext(), R.style.bubble_dialog);
         int dwidth =  UiUtils.dpToPx(host.getContext(), 320f);
        if(Theme.themeType == Theme.ThemeType.COMMON1_HAIER_SMART){

            // Whichever class is chosen must also extend LinearLayout, or the casts below throw
            // ClassCastException.
            loginView = new LoginPageLayoutCmn1(host);

        }else{

            loginView = new LoginPageLayout(host);

        }
        ((LinearLayout) loginView).setOrientation(LinearLayout.VERTICAL);
        setContentView((LinearLayout) loginView);

        Window window = getWindow();
        android.view.WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = dwidth;
         int dheight = loginView.getDialogHeight();
        lp.height = dheight;
        window.setAttributes(lp);
    }

    /**
     * A null error always closes the dialog. An error equal to LeftPage.judgeOnOffKey closes it
     * only on failure, and any other error closes it only on success. The view is told the result
     * in every case, even after dismiss.
     */
    public void handleResult(boolean success, String error) {
        if (error == null) {
            dismiss();
        } else if (error.equals(LeftPage.judgeOnOffKey)) {
            if(!success){
                dismiss();
            }
        } else {
            if (success) {
                dismiss();
            }
        }
        loginView.handleResult(success, error);
    }

    public void setLoading(boolean isLoading) {
        loginView.setLoading(isLoading);
    }
}
