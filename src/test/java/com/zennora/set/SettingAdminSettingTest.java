package com.zennora.set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;

import com.sydalia.AppHarness;
import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.Main.CommonActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import router.RouterStandIn;

/** The admin page of the settings menu: login name and password, login timeout, power saving; restart and factory reset. */
@RunWith(RobolectricTestRunner.class)
public class SettingAdminSettingTest {

    RouterStandIn router;
    CommonActivity page;
    SettingAdminSetting admin;

    @Before
    public void openFromTheSettingsMenu() throws Exception {
        router = AppHarness.start();
        router.loggedIn = true;
        // Ten minutes, which the loaded page shows at timeout position 2. That position is what
        // the wait below polls for.
        router.state.put("sys.login_timeout", "10");
        page = AppHarness.openSetting(RuntimeEnvironment.getApplication().getString(R.string.setting_admin));
        admin = AppHarness.find(page.getWindow().getDecorView(), SettingAdminSetting.class, null);
        assertTrue(AppHarness.runUntil(() -> admin.timeoutSpinner.getSelectedItemPosition() == 2, 10000)); // 10 Min
        assertEquals("admin", admin.usernameInput.getText().toString());
        assertEquals("admin", admin.passwordInput.getText().toString());
        assertEquals(1, admin.powerSaveSpinner.getSelectedItemPosition()); // 10 Min
    }

    @Test
    public void savesTheTimeoutsThenANewLoginWhichEndsTheSession() throws Exception {
        // Timeout position 3 saves as "15", and power-save position 0 saves as "0".
        admin.timeoutSpinner.setSelection(3);
        admin.powerSaveSpinner.setSelection(0);
        click(R.string.apply);
        assertTrue(AppHarness.runUntil(() -> page.getString(R.string.operation_succeeds).equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals("15", router.state.get("sys.login_timeout"));
        assertEquals("0", router.state.get("sys.save"));
        // Saving only the timeouts keeps the page open. The new login below is what closes it.
        assertFalse(page.isFinishing());

        admin.usernameInput.setText("owner");
        admin.passwordInput.setText("secret");
        click(R.string.apply);
        // the logout's broadcast may close the page before its toast shows
        assertTrue(AppHarness.runUntil(() -> page.isFinishing()
                && page.getString(R.string.quickaccess_logout).equals(ShadowToast.getTextOfLatestToast()), 10000));
        // The router now holds the new login, and its session has ended.
        assertEquals("owner", router.user);
        assertEquals("secret", router.password);
        assertFalse(router.loggedIn);
    }

    @Test
    public void refusesAShortLoginAndReportsAFailedSave() throws Exception {
        // Three characters is below the name's minimum, and "abcd" below the password's. Both are
        // refused before any request is sent, as checked below.
        admin.usernameInput.setText("adm");
        click(R.string.apply);
        assertEquals(page.getString(R.string.adminsetting_loginusername_errorshort), ShadowToast.getTextOfLatestToast());
        admin.usernameInput.setText("admin");
        admin.passwordInput.setText("abcd");
        click(R.string.apply);
        assertEquals(page.getString(R.string.adminsetting_loginpassword_errorshort), ShadowToast.getTextOfLatestToast());
        assertFalse(router.requests().toString().contains("wxml/set_sys"));

        router.loggedIn = false; // the router's session ended
        admin.passwordInput.setText("secret");
        click(R.string.apply);
        assertTrue(AppHarness.runUntil(() -> page.getString(R.string.auth_lost).equals(ShadowToast.getTextOfLatestToast()), 10000));
        // The failed save left the router's password as it was.
        assertEquals("admin", router.password);
    }

    @Test
    public void restartsAndResetsTheRouterOnceConfirmed() throws Exception {
        // Restart, once confirmed, closes the page and ends the session.
        click(R.string.adminsetting_reset);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppHarness.runUntil(() -> page.isFinishing(), 10000));
        assertFalse(router.loggedIn);

        // A fresh session with a changed password and SSID, so the factory reset can be seen to
        // put both back.
        router.loggedIn = true;
        router.password = "secret";
        router.state.put("ssid", "Home-Net");
        // The restart closed the previous page, so it is opened again.
        page = AppHarness.openSetting(page.getString(R.string.setting_admin));
        admin = AppHarness.find(page.getWindow().getDecorView(), SettingAdminSetting.class, null);
        assertTrue(AppHarness.runUntil(() -> admin.passwordInput.getText().toString().equals("secret"), 10000));
        click(R.string.adminsetting_factorydefaultsetting);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppHarness.runUntil(() -> page.isFinishing(), 10000));
        assertEquals("admin", router.password);
        assertEquals("MobileWiFi-0001", router.state.get("ssid"));
    }

    /** Taps the button or icon button that reads the given text. */
    private void click(int text) {
        // findText returns the label. A Button is tapped itself; otherwise the tap goes to the
        // label's parent, the icon button.
        View label = AppHarness.findText(admin, page.getString(text));
        (label instanceof android.widget.Button ? label : (View) label.getParent()).performClick();
    }
}
