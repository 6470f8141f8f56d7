/*
 * Runnable that posts a logout request to the router with no parameters and, on success, tells the
 * activity's logout listener.
 */
package zallaVel;

import com.widget.util.router.RequestParams;
import com.widget.util.router.ResponseCallback;
import com.widget.util.router.RouterClient;

final class MetroMainAct$LoginPanel$1 implements Runnable {
    final MetroMainAct.LoginPanel loginPanel;

    MetroMainAct$LoginPanel$1(MetroMainAct.LoginPanel panel) {
        this.loginPanel = panel;
    }

    public final void run() {
        // A null RequestParams means the request carries no parameters.
        RouterClient.requestPost("wxml/login_exit.xml", (RequestParams)null, new ResponseCallback() {
            @Override
            public final void onResponse(int status, String content) {
                if (status == 200) {
                    // The reply may arrive off the UI thread, so the listener is called through
                    // runOnUiThread.
                    loginPanel.activity.runOnUiThread(new Runnable() {
                        public final void run() {
                            // If no listener is set, a successful logout has no further effect.
                            if(loginPanel.activity.logoutListener!=null){
                                loginPanel.activity.logoutListener.onBack();
                            }
                        }
                    });
                }

            }
        });
    }
}
