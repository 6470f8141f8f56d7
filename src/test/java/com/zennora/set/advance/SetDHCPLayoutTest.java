package com.zennora.set.advance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import com.sydalia.AppHarness;
import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.Main.CommonActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import router.RouterStandIn;

/** The DHCP page of the advanced settings: LAN address, mask, server on/off, address range and lease time. */
@RunWith(RobolectricTestRunner.class)
public class SetDHCPLayoutTest {

    RouterStandIn router;
    CommonActivity page;
    SetDHCPLayout dhcp;

    @Before
    public void openFromTheAdvancedMenu() throws Exception {
        router = AppHarness.start();
        router.loggedIn = true;
        page = AppHarness.openAdvanced(R.string.setting_advance_dhcp);
        dhcp = AppHarness.find(page.getWindow().getDecorView(), SetDHCPLayout.class, null);
        // The end of the range is filled after the LAN address, so the wait covers both.
        assertTrue(AppHarness.runUntil(() -> dhcp.ipAddress.getText().toString().equals("192.168.0.1")
                && dhcp.endIpEdit.getText().toString().equals("192.168.0.200"), 10000));
        // The lease time is in seconds: 86400 is 24 × 3600, one day.
        assertEquals("86400", dhcp.leaseTimeEdit.getText().toString());
    }

    @Test
    public void savesTheLanAddressItsRangeAndLeaseTime() throws Exception {
        // the range moves with the LAN prefix
        dhcp.ipAddress.setText("192.168.5.1");
        assertEquals("192.168.5.100", dhcp.startIpEdit.getText().toString());
        assertEquals("192.168.5.200", dhcp.endIpEdit.getText().toString());
        dhcp.startIpEdit.setText("192.168.5.50");
        dhcp.leaseTimeEdit.setText("3600");
        apply();
        assertTrue(AppHarness.runUntil(() -> page.isFinishing(), 10000));
        assertEquals("192.168.5.1", router.state.get("dhcp.ip"));
        assertEquals("192.168.5.50", router.state.get("dhcp.start"));
        assertEquals("192.168.5.200", router.state.get("dhcp.end"));
        assertEquals("3600", router.state.get("dhcp.time"));
        assertEquals("1", router.state.get("dhcp.enable"));
    }

    @Test
    public void switchingTheServerOffIsConfirmedThenSaved() throws Exception {
        dhcp.disableButton.performClick();
        // Switching the server off asks first, and only the positive button takes effect.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHarness.run(100);
        // With the server off, the range rows are hidden but the page can still be saved.
        assertEquals(View.GONE, dhcp.startIpRow.getVisibility());
        apply();
        assertTrue(AppHarness.runUntil(() -> page.isFinishing(), 10000));
        assertEquals("0", router.state.get("dhcp.enable"));
    }

    @Test
    public void theRangeStaysInTheLanPrefixAndRefusesBadValues() throws Exception {
        // an address outside the LAN prefix is cut back to the prefix
        dhcp.startIpEdit.setText("10.0.0.5");
        assertEquals("192.168.0.", dhcp.startIpEdit.getText().toString());

        // Each row differs from valid values in one field only: a bare prefix, a start after the
        // end, a 30-second lease, or a LAN address inside the range.
        Object[][] refused = { // start, end, lease time, LAN address, warning
                {"192.168.0.", "192.168.0.200", "86400", "192.168.0.1", R.string.dhcpsetting_ip_invalidwarning},
                {"192.168.0.200", "192.168.0.100", "86400", "192.168.0.1", R.string.dhcpsetting_ip_startbiggerthanendwarning},
                {"192.168.0.100", "192.168.0.200", "30", "192.168.0.1", R.string.dhcpsetting_leasetime_warning},
                {"192.168.0.100", "192.168.0.200", "86400", "192.168.0.150", R.string.dhcpsetting_serverip_warning}};
        for (Object[] values : refused) {
            // The LAN address goes first because setting it rewrites start and end.
            dhcp.ipAddress.setText((String) values[3]);
            dhcp.startIpEdit.setText((String) values[0]);
            dhcp.endIpEdit.setText((String) values[1]);
            dhcp.leaseTimeEdit.setText((String) values[2]);
            apply();
            assertEquals(page.getString((Integer) values[4]), ShadowToast.getTextOfLatestToast());
        }
        // Wait so that a late save request would show up before checking that none was sent.
        AppHarness.run(300);
        assertFalse(page.isFinishing());
        assertFalse(router.requests().toString(), router.requests().toString().contains("set_dhcp.xml"));
    }

    private void apply() {
        AppHarness.find(page.getWindow().getDecorView(), Button.class, page.getString(R.string.apply)).performClick();
    }
}
