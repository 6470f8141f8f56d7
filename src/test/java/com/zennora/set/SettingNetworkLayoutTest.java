package com.zennora.set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;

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

/** The network page of the settings menu: connect mode, network and IP mode, APN profiles, DNS, UPnP, ping and admin from WAN. */
@RunWith(RobolectricTestRunner.class)
public class SettingNetworkLayoutTest {

    RouterStandIn router;
    CommonActivity page;
    SettingNetworkLayout network;

    @Before
    public void openFromTheSettingsMenu() throws Exception {
        router = AppHarness.start();
        router.loggedIn = true;
        // With dns_mode "1" the two DNS rows asserted below are shown.
        router.state.put("dns_mode", "1");
        router.state.put("dns1", "8.8.8.8");
        router.state.put("dns2", "8.8.4.4");
        page = AppHarness.openSetting(RuntimeEnvironment.getApplication().getString(R.string.setting_network));
        network = AppHarness.find(page.getWindow().getDecorView(), SettingNetworkLayout.class, null);
        // The APN field is the one waited on, since it fills in last from the router.
        assertTrue(AppHarness.runUntil(() -> network.profileLayout.apnField.getText().toString().equals("internet"), 10000));
        String shown = AppHarness.texts(network);
        assertTrue(shown, shown.contains("Primary DNS\n8.8.8.8\n") && shown.contains("Secondary DNS\n8.8.4.4\n"));
        assertEquals("internet", network.profileLayout.profileNameField.getText().toString());
        assertTrue(network.autoConnectButton.isChecked());
        assertEquals(1, network.ipModeSpinner.getSelectedItemPosition()); // IPv4
        assertTrue(network.upnpDisableButton.isChecked());
        assertTrue(network.pingEnableButton.isChecked());
        assertTrue(network.wanAccessDisableButton.isChecked());
    }

    @Test
    public void savesTheSettingsAndTheChosenProfileAfterTheModeWarning() throws Exception {
        network.manualConnectButton.setChecked(true);
        // Profile 2 is the one saved as apn_active "2". The 100 ms lets the selection take effect
        // before its fields are typed over.
        network.profileLayout.apnSpinner.setSelection(2);
        AppHarness.run(100);
        // "&", "=" and "%" check that the values come through the request unchanged.
        network.profileLayout.profileNameField.setText("Work & Play");
        network.profileLayout.usernameField.setText("me");
        network.profileLayout.passwordField.setText("p=1%");
        network.profileLayout.apnField.setText("work.apn");
        // Position 2 is saved as ip_mode "1".
        network.ipModeSpinner.setSelection(2);
        network.primaryDnsField.setText("1.1.1.1");
        network.upnpEnableButton.setChecked(true);
        network.pingDisableButton.setChecked(true);
        network.wanAccessEnableButton.setChecked(true);
        // the network mode spinner, in the row under its label
        ((Spinner) ((ViewGroup) AppHarness.findText(network, page.getString(R.string.networksetting_networkmode)).getParent())
                .getChildAt(1)).setSelection(2);
        apply();
        // Changing the mode brings a warning, and the request is only sent once it is confirmed.
        AppHarness.answerDialog(page.getString(R.string.confirm));
        assertTrue(AppHarness.runUntil(() -> page.isFinishing(), 10000));
        assertEquals("1", router.state.get("dial_mode"));
        assertEquals("2", router.state.get("modem_mode"));
        assertEquals("2", router.state.get("apn_active"));
        assertEquals("Work & Play", router.state.get("apn2.apn_name"));
        assertEquals("me", router.state.get("apn2.user"));
        assertEquals("p=1%", router.state.get("apn2.pwd"));
        assertEquals("work.apn", router.state.get("apn2.apn_apn"));
        assertEquals("1", router.state.get("ip_mode")); // IPv6
        assertEquals("1.1.1.1", router.state.get("dns1"));
        // The secondary DNS was not touched, so it is posted back as it was.
        assertEquals("8.8.4.4", router.state.get("dns2"));
        assertEquals("1", router.state.get("upnp"));
        assertEquals("0", router.state.get("ping"));
        assertEquals("1", router.state.get("wan_access"));
    }

    @Test
    public void refusesAnEmptyProfileNameOrABadDnsAndReportsAFailedSave() throws Exception {
        network.profileLayout.profileNameField.setText("");
        apply();
        assertEquals(page.getString(R.string.networksetting_profile_username_errorshort), ShadowToast.getTextOfLatestToast());
        network.profileLayout.profileNameField.setText("internet");
        // Three dotted parts is not a valid address.
        network.secondaryDnsField.setText("8.8.4");
        apply();
        assertEquals(page.getString(R.string.networksetting_dns_errorinvalid), ShadowToast.getTextOfLatestToast());
        // automatic DNS hides the rows and is not checked
        network.dnsAutoButton.setChecked(true);
        assertEquals(View.GONE, ((View) network.secondaryDnsField.getParent()).getVisibility());
        // Neither refused apply sent a request.
        assertFalse(router.requests().toString().contains("wxml/set_net"));

        // With automatic DNS the bad secondary no longer blocks the save, so the failure comes
        // from the router.
        router.loggedIn = false; // the router's session ended
        apply();
        // A failed save shows both operation_failed and auth_lost, and leaves the page open.
        assertTrue(AppHarness.runUntil(() -> page.getString(R.string.operation_failed).equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertTrue(ShadowToast.showedToast(page.getString(R.string.auth_lost)));
        assertFalse(page.isFinishing());
        assertEquals("8.8.8.8", router.state.get("dns1"));
    }

    private void apply() {
        AppHarness.find(page.getWindow().getDecorView(), Button.class, page.getString(R.string.apply)).performClick();
    }
}
