/*
 * Contract a login layout meets so LoginDialog can size, refresh and update it.
 */
package zallaVel;

public interface LoginView {

    void refresh();

    void handleResult(boolean success, String error);

    void setLoading(boolean loading);

    int getDialogHeight();
}
