/*
 * Drives the admin login against the router and keeps the credentials and the auto-login flag in
 * SharedPreferences named after the package. performLogin runs a two-step exchange: it fetches a
 * rand token and then posts the credentials with that token. It branches on the channel code that
 * LoginResultCallback sets. Success saves the credentials and turns auto-login on, a rejected
 * password turns it off, and any other outcome shows a toast with the request codes. All results
 * reach optional callbacks.
 */
package n2018.activity.login;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.service.NameValueItem;
import com.widget.util.router.RequestParams;
import com.widget.util.router.RouterClient;
import com.sydalia.cn.nubia.m3z.R;

import java.util.Map;

import n2018.util.Logger;
import n2018.util.State;

public final class LoginHelper {
    public interface LoginCallback {
        void onLoginSuccess();
        void onLoginFailure();
    }
    
    public interface ExitCallback {
    	void onExitSuccess();
    	void onExitFailure();
    }
    
    /**
     * Starts a new thread for performLogin, so the callbacks run off the UI thread. A null
     * userName becomes "admin".
     */
    public static void loginAsync(final Context context, String userName, String password, final LoginCallback callback) {
        // The array carries the parameter values, which are not final, into the anonymous
        // Runnable.
        final String[] infos = new String[] { userName == null ? "admin" : userName, password };
        new Thread(new Runnable() {
            @Override
            public void run() {
                performLogin(context, infos[0], infos[1], callback);
            }
        }).start();
    }

    /**
     * Calls performLogin directly and so blocks the calling thread while the requests run, unlike
     * tryAutoLogin. When auto-login is off, it reports failure at once and sends no request.
     */
    public static void autoLoginIfEnabled(Context context, LoginCallback callback) {
        String[] infos = getSavedCredentials(context);
        if (infos[0].equals("1")) {
            Logger.info("自动登录");
            performLogin(context, infos[1], infos[2], callback);
        } else {
            Logger.info("未开启自动登录");
            if (callback != null) callback.onLoginFailure();
        }
    }

    /**
     * Asynchronous form of autoLoginIfEnabled: it uses the same saved flag and credentials but
     * logs in on a new thread through loginAsync.
     */
    public static void tryAutoLogin(Context context, LoginCallback callback) {
        String[] infos = getSavedCredentials(context);
        if (infos[0].equals("1")) {
            loginAsync(context, infos[1], infos[2], callback);
        } else {
            if (callback != null) callback.onLoginFailure();
        }
    }

    /**
     * Blocks until both requests return. On any outcome other than success, context must be an
     * Activity, because it is cast so the toast can be posted to the UI thread.
     */
    public static void performLogin(Context context, String userName, String password, LoginCallback listener) {
        final String httpPasswordError = context.getString(R.string.toast_http_password_error);
        final String httpPasswordErrorWithNumber = context.getString(R.string.toast_http_password_error_number);
        NameValueItem nvi = new NameValueItem();
        nvi.key = userName;
        nvi.mode = password;
        State state = new State();

        // fetch the "rand" token first, then post the login with it
        int counter = RouterClient.requestPath("mark_lang.w.xml", new RandMarkCallback(nvi, state));
        // ssid is set only when the rand reply was 200 and contained a rand element; otherwise the
        // login post is skipped.
        if (nvi.ssid != null) {
            // count is reset before the second request, and LoginResultCallback then overwrites it
            // with the login status.
            state.count = 0;
            Map<String, String> loginParams = RequestParams.loginParams(nvi.key, nvi.mode, nvi.ssid);
            // counter is replaced by the post's return value, so a numbered toast shows the code
            // of the last request actually made.
            counter = RouterClient.requestPost("wxml/post_login.xml", loginParams, new LoginResultCallback(nvi, state));
        }
        // 3: login accepted, 1: password rejected
        if (nvi.channel == 3) {
            // Only an accepted login stores the credentials and re-enables auto-login.
            saveCredentials(context, nvi.key, nvi.mode);
            if (listener != null)
                listener.onLoginSuccess();
        } else if (nvi.channel == 1) {
            Activity activity = (Activity) context;
            activity.runOnUiThread(new ToastMessageTask(httpPasswordError,context));
            // A rejected password turns off auto-login, so the next auto attempt does not retry
            // the same saved password.
            clearAutoLogin(context);
            if (listener != null)
                listener.onLoginFailure();
        } else {
        	Activity activity = (Activity) context;
        	// Example: the rand request returns 404, so ssid stays null and the post is skipped;
        	// the toast then shows requestPath's return value and count 404.
        	activity.runOnUiThread(new ToastCodeTask(httpPasswordErrorWithNumber,context,counter,state));
            if (listener != null)
                listener.onLoginFailure();
        }
    }

    /**
     * Only the flag is cleared and the stored password stays. commit writes synchronously.
     */
    public static void clearAutoLogin(Context context) {
        SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("auto", false);
        editor.commit();
    }

    /**
     * Returns an array of string contains login credentials.
     * <p/>
     * { "1" if auto login is on, else "0", "admin", saved password }
     */
    public static String[] getSavedCredentials(Context context) {
        SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), 0);
        // The user name is always "admin": the "username" entry written by saveCredentials is
        // never read here. The password is null if none was ever saved.
        String savedUsername = "admin";
        String password = sp.getString("password", null);
        boolean enableAutoLogin = sp.getBoolean("auto", false);
        String[] infos = new String[] { enableAutoLogin ? "1" : "0", savedUsername, password };
        return infos;
    }

    /**
     * A null argument leaves the earlier stored value in place, while auto-login is switched on in
     * every case.
     */
    public static void saveCredentials(Context context, String userName, String password) {
        SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), 0);
        SharedPreferences.Editor editor = sp.edit();
        if (userName != null) editor.putString("username", userName);
        if (password != null) editor.putString("password", password);
        editor.putBoolean("auto", true);
        editor.commit();
    }
}
