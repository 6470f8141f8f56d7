package com.zennora.set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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

/** The Wi-Fi page of the settings menu: name, channel, security, cipher, key, on/off, broadcast and maximum users. */
@RunWith(RobolectricTestRunner.class)
public class SettingWifiSettingTest {

    RouterStandIn router;
    CommonActivity page;
    SettingWifiSetting wifi;

    @Before
    public void openFromTheSettingsMenu() throws Exception {
        router = AppHarness.start();
        router.loggedIn = true;
        // Channel 6 and eight users are seeded so the opening assertions can show how spinner
        // positions map to stored values.
        router.state.put("ch", "6");
        router.state.put("max", "8");
        page = AppHarness.openSetting(RuntimeEnvironment.getApplication().getString(R.string.setting_wifi));
        wifi = AppHarness.find(page.getWindow().getDecorView(), SettingWifiSetting.class, null);
        // The other fields are only read once the name has loaded, because they are filled from
        // the same reply.
        assertTrue(AppHarness.runUntil(() -> wifi.ssidInput.getText().toString().equals("MobileWiFi-0001"), 10000));
        assertEquals(6, wifi.channelSpinner.getSelectedItemPosition());
        assertEquals(4, wifi.securitySpinner.getSelectedItemPosition()); // WPA-PSK/WPA2-PSK
        assertEquals(2, wifi.wpaSpinner.getSelectedItemPosition()); // AES+TKIP
        assertEquals("12345678", wifi.keyInput.getText().toString());
        assertTrue(wifi.moduleEnable.isChecked());
        assertTrue(wifi.broadcastEnable.isChecked());
        // Position is users minus one: position 7 is 8 users, so position 4 below saves "5".
        assertEquals(7, wifi.maxUserSpinner.getSelectedItemPosition()); // 8 users
    }

    @Test
    public void savesTheChangedSettingsAfterTheRestartWarning() throws Exception {
        wifi.ssidInput.setText("Home-Net");
        wifi.channelSpinner.setSelection(11);
        wifi.securitySpinner.setSelection(3); // WPA2-PSK
        wifi.wpaSpinner.setSelection(1); // AES
        wifi.keyInput.setText("new-secret-key");
        wifi.broadcastDisable.setChecked(true);
        wifi.maxUserSpinner.setSelection(4);
        apply();
        AppHarness.answerDialog(page.getString(R.string.confirm));
        assertTrue(AppHarness.runUntil(() -> page.isFinishing(), 10000));
        assertEquals("Home-Net", router.state.get("ssid"));
        assertEquals("11", router.state.get("ch"));
        // Security position 3 is saved as "3", but cipher position 1 is saved as "2", so the
        // cipher is stored as position plus one.
        assertEquals("3,2", router.state.get("enc_type"));
        assertEquals("new-secret-key", router.state.get("key"));
        assertEquals("0", router.state.get("brd"));
        assertEquals("1", router.state.get("wifistatus"));
        assertEquals("5", router.state.get("max"));
        // The save only goes out after the restart warning is confirmed, and it asks the router to
        // restart.
        assertTrue(router.requests().toString().contains("restart=1"));
    }

    @Test
    public void refusesAShortNameOrKeyAndReportsAFailedSave() throws Exception {
        wifi.ssidInput.setText("abc");
        apply();
        assertEquals(page.getString(R.string.ssid_tooshort), ShadowToast.getTextOfLatestToast());
        wifi.ssidInput.setText("abcd");
        wifi.securitySpinner.setSelection(1); // WEP: 5 or 13 characters
        wifi.keyInput.setText("123456");
        apply();
        assertEquals(page.getString(R.string.wep_wordslengthlimite), ShadowToast.getTextOfLatestToast());
        wifi.securitySpinner.setSelection(2);
        wifi.keyInput.setText("1234567");
        apply();
        assertEquals(page.getString(R.string.psk_wordslengthmin), ShadowToast.getTextOfLatestToast());
        // None of the three refused saves reached the router.
        assertFalse(router.requests().toString().contains("setting_wifi"));

        router.loggedIn = false; // the router's session ended
        wifi.keyInput.setText("12345678");
        apply();
        AppHarness.answerDialog(page.getString(R.string.confirm));
        // With the session gone, the save reports lost authorisation, the page stays open and the
        // router keeps its old name.
        assertTrue(AppHarness.runUntil(() -> page.getString(R.string.auth_lost).equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertFalse(page.isFinishing());
        assertEquals("MobileWiFi-0001", router.state.get("ssid"));
    }

    private void apply() {
        AppHarness.find(page.getWindow().getDecorView(), Button.class, page.getString(R.string.apply)).performClick();
    }
}
