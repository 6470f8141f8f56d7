package com.zennora.set.advance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.sydalia.AppHarness;
import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.DialogHelper;
import com.sydalia.ui.Main.CommonActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import router.RouterStandIn;

/** The WPS page of the advanced settings: on/off, the push button with its countdown, and a PIN session. */
@RunWith(RobolectricTestRunner.class)
public class SetWPSLayoutTest {

    RouterStandIn router;
    CommonActivity page;
    SetWPSLayout wps;

    @Before
    public void openFromTheAdvancedMenu() throws Exception {
        router = AppHarness.start();
        router.loggedIn = true;
        page = AppHarness.openAdvanced(R.string.setting_advance_wps);
        wps = AppHarness.find(page.getWindow().getDecorView(), SetWPSLayout.class, null);
        // WPS starts off, with the push button disabled.
        assertTrue(AppHarness.runUntil(() -> DialogHelper.getSharedLoader() == null, 10000));
        assertTrue(wps.disableRadio.isChecked());
        assertFalse(wps.pbcButton.isEnabled());
        // The radio only selects the mode; wpsButton is what sends it to the router.
        wps.enableRadio.performClick();
        wps.wpsButton.performClick();
        assertTrue(AppHarness.runUntil(() -> wps.pbcButton.isEnabled(), 10000));
        assertEquals(page.getString(R.string.operation_succeeds), ShadowToast.getTextOfLatestToast());
        assertEquals("1", router.state.get("wps.state"));
    }

    @Test
    public void pushButtonCountsDownUntilADeviceJoinsOrItIsStopped() throws Exception {
        wps.pbcButton.performClick();
        AlertDialog countdown = ShadowAlertDialog.getLatestAlertDialog();
        // Starting a push button session sets wps.end to "0", and the dialog counts down while it
        // polls.
        assertTrue(AppHarness.runUntil(() -> AppHarness.texts(countdown.getWindow().getDecorView()).contains("119s"), 5000));
        assertEquals("0", router.state.get("wps.end"));
        // "1" in wps.end ends the session, and the countdown dialog closes without a tap.
        router.state.put("wps.end", "1"); // a device pressed its own button
        assertTrue(AppHarness.runUntil(() -> !countdown.isShowing(), 5000));

        wps.pbcButton.performClick();
        AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
        // Waits for the second session to reset wps.end to "0" before stopping it. Otherwise the
        // "1" left by the first session could still be read.
        assertTrue(AppHarness.runUntil(() -> router.state.get("wps.end").equals("0"), 5000));
        AppHarness.find(second.getWindow().getDecorView(), TextView.class, page.getString(R.string.wpssetting_pbc_dialog_stop)).performClick();
        assertFalse(second.isShowing());
        // Stopping writes "2" to wps.end.
        assertTrue(AppHarness.runUntil(() -> router.state.get("wps.end").equals("2"), 5000));
    }

    @Test
    public void aPinSessionRunsUntilADeviceJoinsAndABadChecksumIsAskedAbout() throws Exception {
        // "12345678" fails the WPS PIN checksum. "12345670" has the right check digit for 1234567.
        wps.pinEdit.setText("12345678");
        wps.pinButton.performClick();
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(AppHarness.texts(warning.getWindow().getDecorView()).contains(page.getString(R.string.wpssetting_pin_checksumwarning)));
        warning.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Gives any request time to go out, so that the check that no "pin=" request was sent
        // means something.
        AppHarness.run(300);
        assertFalse(router.requests().toString().contains("pin="));

        wps.pinEdit.setText("12345670");
        wps.pinButton.performClick();
        Dialog waiting = ShadowDialog.getLatestDialog();
        assertTrue(AppHarness.runUntil(() -> router.requests().contains("POST wxml/wps.xml?{pin=12345670}"), 5000));
        // After 600 ms the session is still running, because only wps.end "1" ends it.
        AppHarness.run(600);
        assertTrue(waiting.isShowing());
        router.state.put("wps.end", "1");
        assertTrue(AppHarness.runUntil(() -> !waiting.isShowing(), 5000));
    }

    @Test
    public void aPinSessionTheRouterRefusesClosesTheWaitingDialog() throws Exception {
        // With wps.state "0", the router refuses the PIN. The page must show the failure toast and
        // close its waiting dialog.
        router.state.put("wps.state", "0"); // WPS switched off on the router meanwhile
        wps.pinEdit.setText("12345670");
        wps.pinButton.performClick();
        Dialog waiting = ShadowDialog.getLatestDialog();
        assertTrue(AppHarness.runUntil(() -> page.getString(R.string.operation_failed).equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertFalse(waiting.isShowing());
    }
}
