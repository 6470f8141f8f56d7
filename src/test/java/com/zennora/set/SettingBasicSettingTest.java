package com.zennora.set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;

import com.sydalia.AppHarness;
import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.Main.CommonActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import router.RouterStandIn;

/** The quick (basic) settings page of the settings menu: Wi-Fi name, security, key, admin password and network mode. */
@RunWith(RobolectricTestRunner.class)
public class SettingBasicSettingTest {

    RouterStandIn router;
    CommonActivity page;
    SettingBasicSetting basic;

    @Before
    public void openFromTheSettingsMenu() throws Exception {
        router = AppHarness.start();
        router.loggedIn = true;
        // Shown at netModeSpinner position 2. The save test moves it to position 1 and expects
        // "1".
        router.state.put("modem_mode", "2");
        page = AppHarness.openSetting(RuntimeEnvironment.getApplication().getString(R.string.setting_quick));
        basic = AppHarness.find(page.getWindow().getDecorView(), SettingBasicSetting.class, null);
        // The key field is the one waited on, since it is filled from the router.
        assertTrue(AppHarness.runUntil(() -> basic.wifiKeyEdit.getText().toString().equals("12345678"), 10000));
        assertEquals("MobileWiFi-0001", basic.ssidEdit.getText().toString());
        assertEquals(1, basic.securitySpinner.getSelectedItemPosition()); // secured
        assertEquals("admin", basic.loginPasswordEdit.getText().toString());
        assertEquals(2, basic.netModeSpinner.getSelectedItemPosition()); // 3G
    }

    @Test
    public void savesTheWifiAndNetworkModeAfterTheRestartWarning() throws Exception {
        basic.ssidEdit.setText("Home-Net");
        basic.wifiKeyEdit.setText("new-secret-key");
        basic.netModeSpinner.setSelection(1);
        apply();
        // This save shows a restart warning. The request, with restart=1, is only sent once it is
        // confirmed.
        AppHarness.answerDialog(page.getString(R.string.confirm));
        assertTrue(AppHarness.runUntil(() -> page.isFinishing(), 10000));
        assertEquals("Home-Net", router.state.get("ssid"));
        assertEquals("new-secret-key", router.state.get("key"));
        // The security spinner stayed at position 1, which saves as "4,3".
        assertEquals("4,3", router.state.get("enc_type"));
        assertEquals("1", router.state.get("modem_mode"));
        assertEquals("internet", router.state.get("apn0.apn_name")); // the profile is posted back as it was
        assertTrue(router.requests().toString().contains("restart=1"));
    }

    @Test
    public void aNewPasswordEndsTheSession() throws Exception {
        // No warning is answered here: a change of password alone saves at once and ends with the
        // logout toast.
        basic.loginPasswordEdit.setText("secret");
        apply();
        assertTrue(AppHarness.runUntil(() -> page.isFinishing(), 10000));
        assertEquals(page.getString(R.string.quickaccess_logout), ShadowToast.getTextOfLatestToast());
        assertEquals("secret", router.password);
        assertFalse(router.loggedIn);
    }

    @Test
    public void refusesAShortNameKeyOrPasswordAndReportsAFailedSave() throws Exception {
        // Each value is one short of its minimum. All three warnings show together and nothing is
        // sent.
        basic.ssidEdit.setText("abc");
        basic.wifiKeyEdit.setText("1234567");
        basic.loginPasswordEdit.setText("abcd");
        apply();
        // The 300 ms lets the warnings become visible before they are read.
        AppHarness.run(300);
        assertEquals(page.getString(R.string.quicksetting_wifissid_lengthwarning), shownWarning(basic.ssidWarning));
        assertEquals(page.getString(R.string.quicksetting_wifikey_lengthwarning2), shownWarning(basic.wifiKeyWarning));
        assertEquals(page.getString(R.string.quicksetting_loginpassword_lengthwarning), shownWarning(basic.loginPasswordWarning));
        assertFalse(router.requests().toString().contains("wxml/set"));

        router.loggedIn = false; // the router's session ended
        // Four, eight and five characters pass the checks, so the failure below comes from the
        // router.
        basic.ssidEdit.setText("abcd");
        basic.wifiKeyEdit.setText("12345678");
        basic.loginPasswordEdit.setText("admin");
        apply();
        AppHarness.answerDialog(page.getString(R.string.confirm));
        assertTrue(AppHarness.runUntil(() -> page.getString(R.string.auth_lost).equals(ShadowToast.getTextOfLatestToast()), 10000));
        // The SSID is unchanged because the session had ended.
        assertEquals("MobileWiFi-0001", router.state.get("ssid"));
    }

    private static String shownWarning(android.widget.TextView warning) {
        // A hidden warning gives null, so its assertEquals fails rather than matching stale text.
        return warning.getVisibility() == View.VISIBLE ? warning.getText().toString() : null;
    }

    private void apply() {
        AppHarness.find(page.getWindow().getDecorView(), Button.class, page.getString(R.string.apply)).performClick();
    }
}
