/*
 * Drives the DDNS settings page through AppHarness against the router object it starts, whose
 * state map and loggedIn flag the tests set and read. The first test applies with DDNS switched on
 * but nothing filled in and expects an alert. It then fills service, domain, account and password
 * and expects a success toast, the router keys written and the idle status. Last, it drops the
 * login so the next apply ends in a failure toast with the shared loader gone. The second test
 * preloads a "-" state and expects the status text to stay empty.
 */
package com.zennora.set.advance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;

import com.sydalia.AppHarness;
import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.DialogHelper;
import com.sydalia.ui.Main.CommonActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import router.RouterStandIn;

/** The DDNS page of the advanced settings: on/off, service, domain, account and the update status. */
@RunWith(RobolectricTestRunner.class)
public class SetDDNSLayoutTest {

    @Test
    public void savesTheAccountAndShowsTheStatusOrSaysWhyNot() throws Exception {
        RouterStandIn router = AppHarness.start();
        router.loggedIn = true;
        CommonActivity page = AppHarness.openAdvanced(R.string.setting_advance_ddns);
        SetDDNSLayout ddns = AppHarness.find(page.getWindow().getDecorView(), SetDDNSLayout.class, null);
        // Waits up to 10 s for the loader from the page's first read to close, after which DDNS is
        // off and the content section is expected hidden.
        assertTrue(AppHarness.runUntil(() -> DialogHelper.getSharedLoader() == null, 10000));
        assertEquals(View.GONE, ddns.contentLayout.getVisibility());

        // Applying with DDNS on and every field empty is answered with an alert holding the fail
        // message, found among the alert's texts.
        ddns.enableCheck.performClick();
        Button apply = AppHarness.find(page.getWindow().getDecorView(), Button.class, page.getString(R.string.apply));
        apply.performClick();
        assertTrue(AppHarness.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000));
        assertTrue(AppHarness.texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView())
                .contains(page.getString(R.string.ddnssetting_alert_failmessage)));

        // Spinner position 1 is expected to be saved as the server name asserted below.
        ddns.serverSpinner.setSelection(1);
        ddns.domainEdit.setText("home.example.net");
        ddns.usernameEdit.setText("me");
        ddns.passwordEdit.setText("secret");
        apply.performClick();
        assertTrue(AppHarness.runUntil(() -> page.getString(R.string.ddnssetting_settingsuccess).equals(ShadowToast.getTextOfLatestToast()),
                10000));
        assertEquals("1", router.state.get("ddns.ddns_enable"));
        assertEquals("dyndns.com", router.state.get("ddns.server"));
        assertEquals("home.example.net", router.state.get("ddns.domain"));
        assertEquals("me", router.state.get("ddns.ddns_user"));
        assertEquals("secret", router.state.get("ddns.ddns_pwd"));
        // After a good save, the status line shows the idle text.
        assertEquals(page.getString(R.string.ddnssetting_status_idle), ddns.statusView.getText().toString());
        assertTrue(AppHarness.runUntil(() -> DialogHelper.getSharedLoader() == null, 5000));

        // a save the router does not take closes the loader and says so
        router.loggedIn = false;
        apply.performClick();
        assertTrue(AppHarness.runUntil(() -> page.getString(R.string.operation_failed).equals(ShadowToast.getTextOfLatestToast()), 10000));
        // Once the failure toast is shown, no shared loader may be left open.
        assertNull(DialogHelper.getSharedLoader());
    }

    @Test
    public void aDashStateLeavesTheStatusAsItIs() throws Exception {
        RouterStandIn router = AppHarness.start();
        router.loggedIn = true;
        router.state.put("ddns.ddns_enable", "1");
        router.state.put("ddns.domain", "home.example.net");
        router.state.put("ddns.ddns_state", "-");
        CommonActivity page = AppHarness.openAdvanced(R.string.setting_advance_ddns);
        SetDDNSLayout ddns = AppHarness.find(page.getWindow().getDecorView(), SetDDNSLayout.class, null);
        assertTrue(AppHarness.runUntil(() -> DialogHelper.getSharedLoader() == null, 10000));
        assertEquals("home.example.net", ddns.domainEdit.getText().toString());
        // With the state "-", the status view is expected to stay blank while the other fields,
        // such as the domain above, still load.
        assertEquals("", ddns.statusView.getText().toString());
    }
}
