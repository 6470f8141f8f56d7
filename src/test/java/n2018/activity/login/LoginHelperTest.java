package n2018.activity.login;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;

import com.sydalia.AppHarness;
import com.sydalia.cn.nubia.m3z.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import router.RouterStandIn;

/** The router's login_check codes decide the login, the saved password and the auto-login; SLogin shows what is saved. */
@RunWith(RobolectricTestRunner.class)
public class LoginHelperTest {

    /**
     * Runs one login and returns its outcome. The callback comes back through the main looper, so
     * the looper is idled before the result is read; without that the result stays false.
     */
    private static boolean logIn(Activity activity, String password) {
        // A one-slot array, because the anonymous callback can only write through effectively
        // final locals.
        boolean[] result = new boolean[1];
        LoginHelper.performLogin(activity, "admin", password, new LoginHelper.LoginCallback() {
            @Override
            public void onLoginSuccess() {
                result[0] = true;
            }

            @Override
            public void onLoginFailure() {
                result[0] = false;
            }
        });
        ShadowLooper.idleMainLooper();
        return result[0];
    }

    @Test
    public void loginCheckCodesDecideTheLoginAndTheSavedPassword() throws Exception {
        RouterStandIn router = AppHarness.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // 3: accepted; the password is saved and auto-login turned on
        assertTrue(logIn(activity, "admin"));
        assertTrue(router.loggedIn);
        // Saved credentials read back as auto-login flag, user, password, with "1" meaning
        // auto-login is on.
        assertArrayEquals(new String[] {"1", "admin", "admin"}, LoginHelper.getSavedCredentials(activity));

        // 0: the router knows no such user; the saved login stays
        router.loggedIn = false;
        router.user = "root";
        assertFalse(logIn(activity, "admin"));
        // Code 0's toast starts with the password-error-number text and may carry more after it,
        // so only the prefix is checked.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(activity.getString(R.string.toast_http_password_error_number)));
        assertEquals("1", LoginHelper.getSavedCredentials(activity)[0]);

        // 1: wrong password; auto-login is turned off
        router.user = "admin";
        assertFalse(logIn(activity, "wrong"));
        // The flag was cleared above and stays false, showing that a wrong password never logs in.
        assertFalse(router.loggedIn);
        assertEquals(activity.getString(R.string.toast_http_password_error), ShadowToast.getTextOfLatestToast());
        assertEquals("0", LoginHelper.getSavedCredentials(activity)[0]);
    }

    @Test
    public void savedLoginFillsTheLoginPage() throws Exception {
        AppHarness.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Saved before the login page is built, since the page reads the saved login when it
        // starts.
        LoginHelper.saveCredentials(activity, "admin", "admin");

        // on the router's Wi-Fi the saved login is in use: the page offers to log out
        Activity login = Robolectric.buildActivity(SLogin.class).setup().get();
        // The page fills its views after start, so this waits up to 15 seconds for them.
        assertTrue(AppHarness.runUntil(() -> login.findViewById(R.id.vgLogout) != null, 15000));
        assertEquals(View.VISIBLE, login.findViewById(R.id.vgLogout).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.vgLogin).getVisibility());

        // away from it the password is filled in and cannot be changed
        AppHarness.setNetwork(ConnectivityManager.TYPE_MOBILE);
        Activity away = Robolectric.buildActivity(SLogin.class).setup().get();
        assertTrue(AppHarness.runUntil(() -> away.findViewById(R.id.edtPwd) != null, 15000));
        EditText password = (EditText) away.findViewById(R.id.edtPwd);
        // The saved password "admin" shows masked, never as its own text.
        assertEquals("xxxxxx", password.getText().toString());
        assertFalse(password.isEnabled());
        assertFalse(away.findViewById(R.id.btnLogin).isEnabled());
    }
}
