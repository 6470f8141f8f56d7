package com.zennora.set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sydalia.AppHarness;
import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.Main.CommonActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import router.RouterStandIn;

/** The SMS settings page of the settings menu: delivery report and delete after reading. */
@RunWith(RobolectricTestRunner.class)
public class SettingSMSSettingTest {

    @Test
    public void showsAndSavesTheFlagsOrReportsAFailedSave() throws Exception {
        RouterStandIn router = AppHarness.start();
        router.loggedIn = true;
        // sms.report "1" shows as enabled. sms.del is not set, and shows as disabled.
        router.state.put("sms.report", "1");
        // Opened by its shown title; the check below compares it with the setting_sms string.
        CommonActivity page = AppHarness.openSetting("SMS Setting");
        SettingSMSSetting sms = AppHarness.find(page.getWindow().getDecorView(), SettingSMSSetting.class, null);
        assertTrue(AppHarness.runUntil(() -> sms.reportEnable.isChecked(), 10000));
        assertTrue(AppHarness.texts(page.getWindow().getDecorView()).contains(page.getString(R.string.setting_sms)));
        assertTrue(sms.deleteDisable.isChecked());

        // The flags are changed before the session ends, so the second Apply sends the same
        // values.
        sms.reportDisable.setChecked(true);
        sms.deleteEnable.setChecked(true);
        router.loggedIn = false; // the router's session ended
        AppHarness.clickText(sms, "Apply");
        assertTrue(AppHarness.runUntil(() -> page.getString(R.string.auth_lost).equals(ShadowToast.getTextOfLatestToast()), 10000));
        // The failed save keeps the page open, which lets Apply be tapped again.
        assertFalse(page.isFinishing());
        assertEquals("1", router.state.get("sms.report"));

        router.loggedIn = true;
        AppHarness.clickText(sms, "Apply");
        assertTrue(AppHarness.runUntil(() -> page.isFinishing(), 10000));
        assertEquals("0", router.state.get("sms.report"));
        assertEquals("1", router.state.get("sms.del"));
    }
}
