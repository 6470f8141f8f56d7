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

/** The storage page of the settings menu: the sharing login and who the card is shared with. */
@RunWith(RobolectricTestRunner.class)
public class SettingStorageSettingTest {

    RouterStandIn router;
    CommonActivity page;
    SettingStorageSetting storage;

    @Before
    public void openFromTheSettingsMenu() throws Exception {
        router = AppHarness.start();
        router.loggedIn = true;
        // Mode "2" is spinner position 2, which also shows the address row.
        router.state.put("sd_mode", "2");
        page = AppHarness.openSetting(RuntimeEnvironment.getApplication().getString(R.string.setting_storage));
        storage = AppHarness.find(page.getWindow().getDecorView(), SettingStorageSetting.class, null);
        // The user name is the field waited on, since it is filled from the router.
        assertTrue(AppHarness.runUntil(() -> storage.usernameField.getText().toString().equals("share"), 10000));
        assertEquals("share", storage.passwordField.getText().toString());
        assertEquals(2, storage.modeSpinner.getSelectedItemPosition()); // internet
        assertEquals(View.VISIBLE, storage.addressRow.getVisibility());
        assertEquals("http://10.64.0.2", storage.addressView.getText().toString());
    }

    @Test
    public void savesTheLoginAndTheSharingMode() throws Exception {
        storage.usernameField.setText("guest1");
        // "&" checks that the password comes through the request unchanged.
        storage.passwordField.setText("guest&123");
        storage.modeSpinner.setSelection(1); // Wi-Fi, which needs no restart
        AppHarness.run(100);
        apply();
        assertTrue(AppHarness.runUntil(() -> page.isFinishing(), 10000));
        assertEquals("guest1", router.state.get("rlogin_username"));
        assertEquals("guest&123", router.state.get("rlogin_pwd"));
        assertEquals("1", router.state.get("sd_mode"));
        // A change to Wi-Fi sharing is saved without reboot=1.
        assertFalse(router.requests().toString().contains("reboot=1"));
    }

    @Test
    public void warnsBeforeLocalSharingRefusesAShortLoginAndReportsAFailedSave() throws Exception {
        // Position 0 brings up a restart warning before anything is saved.
        storage.modeSpinner.setSelection(0);
        AppHarness.run(100);
        // the restart warning; cancelling it keeps the mode
        AppHarness.answerDialog(page.getString(R.string.cancel));
        AppHarness.run(100);
        assertEquals(2, storage.modeSpinner.getSelectedItemPosition());

        // Four characters is below the minimum for the user name, and likewise for the password
        // below.
        storage.usernameField.setText("abcd");
        apply();
        assertEquals(page.getString(R.string.storagesetting_storageusername_errorshort), ShadowToast.getTextOfLatestToast());
        storage.usernameField.setText("guest1");
        storage.passwordField.setText("abcd");
        apply();
        assertEquals(page.getString(R.string.storagesetting_storagepassword_errorshort), ShadowToast.getTextOfLatestToast());
        // Neither refused apply sent a request.
        assertFalse(router.requests().toString().contains("wxml/set_sd"));

        router.loggedIn = false; // the router's session ended
        // Eight characters passes the check, so the failure below comes from the router.
        storage.passwordField.setText("guest123");
        apply();
        assertTrue(AppHarness.runUntil(() -> page.getString(R.string.auth_lost).equals(ShadowToast.getTextOfLatestToast()), 10000));
        // The login is unchanged because the session had ended.
        assertEquals("share", router.state.get("rlogin_username"));
    }

    private void apply() {
        AppHarness.find(page.getWindow().getDecorView(), Button.class, page.getString(R.string.apply)).performClick();
    }
}
