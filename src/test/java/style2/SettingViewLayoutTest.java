package style2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.sydalia.AppHarness;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import router.MacFilter;
import router.RouterStandIn;

/** The MTS home's settings: its ten pages, opened from the SETTING tile, each read from the router and saved to it. */
@RunWith(RobolectricTestRunner.class)
public class SettingViewLayoutTest {

    RouterStandIn router;
    ActivityController<Style2Act> controller;
    SettingViewLayout menu;

    @Before
    public void openTheSettings() throws Exception {
        router = AppHarness.start();
        controller = Robolectric.buildActivity(Style2Act.class).setup();
        Style2Act home = controller.get();
        // The home must show "Connected" before the login is granted, and then LOGOUT before the
        // menu is used.
        assertTrue(AppHarness.runUntil(() -> AppHarness.texts(home.getWindow().getDecorView()).contains("Connected"), 15000));
        router.loggedIn = true;
        assertTrue(AppHarness.runUntil(() -> home.loginButton.getText().toString().equals("LOGOUT"), 15000));
        home.mainLayout.settingButton.performClick();
        menu = Style2ActTest.page(home, SettingViewLayout.class);
        assertEquals("SETTING", title(menu));
    }

    @After
    public void closeHome() {
        AppHarness.close();
        // The harness is closed before the home activity is torn down.
        controller.pause().stop().destroy();
    }

    @Test
    public void quickAndWifiSettings() throws Exception {
        SettingBasicSetting basic = open("Quick Settings", SettingBasicSetting.class);
        assertTrue(AppHarness.runUntil(() -> basic.passwordInput.getText().toString().equals("admin"), 15000));
        assertEquals("MobileWiFi-0001", basic.ssidInput.getText().toString());
        assertEquals("12345678", basic.wifiKeyInput.getText().toString());
        basic.ssidInput.setText("HomeNet");
        basic.wifiKeyInput.setText("newkey123");
        basic.passwordInput.setText("secret1");
        applyAndConfirm(basic);
        assertEquals("HomeNet", router.state.get("ssid"));
        // A key saved on the quick page stores enc_type as "4,3".
        assertEquals("4,3", router.state.get("enc_type"));
        assertEquals("newkey123", router.state.get("key"));
        assertEquals("secret1", router.password);

        SettingWifiSetting wifi = open("Wi-Fi Settings", SettingWifiSetting.class);
        assertTrue(AppHarness.runUntil(() -> wifi.ssidEdit.getText().toString().equals("HomeNet") && wifi.securityAdapter != null, 15000));
        // After that save, the Wi-Fi page shows security at position 4 and channel at position 0.
        assertEquals(4, wifi.securitySpinner.getSelectedItemPosition());
        assertEquals(0, wifi.channelSpinner.getSelectedItemPosition());
        // Position 6 saves ch as "6".
        wifi.channelSpinner.setSelection(6);
        // Checking the disable button saves brd as "0".
        wifi.broadcastDisableButton.setChecked(true);
        applyAndConfirm(wifi);
        assertEquals("6", router.state.get("ch"));
        assertEquals("0", router.state.get("brd"));
        // Saving the Wi-Fi page keeps the key set on the quick page.
        assertEquals("newkey123", router.state.get("key"));
    }

    @Test
    public void networkAndNatSettings() throws Exception {
        router.state.put("apn0.number", "*99#");
        SettingNetworkLayout network = open("Network Settings", SettingNetworkLayout.class);
        assertTrue(AppHarness.runUntil(() -> network.profileLayout.apnHolder != null, 15000));
        assertTrue(network.autoRadio.isChecked());
        assertEquals("internet", network.profileLayout.profileNameField.getText().toString());
        // The preset apn0.number shows in the profile's extra field.
        assertEquals("*99#", network.profileLayout.extraField.getText().toString());
        network.manualRadio.setChecked(true);
        network.profileLayout.apnSpinner.setSelection(1);
        // Spinner selections arrive through the main loop; running it first lets the chosen
        // profile load before the new name and APN are typed over it.
        AppHarness.run(100);
        network.profileLayout.profileNameField.setText("work");
        network.profileLayout.apnField.setText("work.apn");
        network.upnpEnableRadio.setChecked(true);
        apply(network);
        assertEquals("1", router.state.get("dial_mode"));
        // Picking item 1 makes apn1 the active profile and saves to its apn1.* keys.
        assertEquals("1", router.state.get("apn_active"));
        assertEquals("work", router.state.get("apn1.apn_name"));
        assertEquals("work.apn", router.state.get("apn1.apn_apn"));
        assertEquals("1", router.state.get("upnp"));

        SettingNATLayout nat = open("NAT Settings", SettingNATLayout.class);
        assertTrue(AppHarness.runUntil(() -> nat.symmetricRadio.isChecked(), 15000));
        nat.coneRadio.setChecked(true);
        apply(nat);
        // Choosing cone saves sys.nat as "1"; the page loaded with symmetric checked.
        assertEquals("1", router.state.get("sys.nat"));
    }

    @Test
    public void systemAndStorageSettings() throws Exception {
        SettingAdminSetting system = open("System Settings", SettingAdminSetting.class);
        assertTrue(AppHarness.runUntil(() -> system.timeoutAdapter != null, 15000));
        assertEquals("admin", system.usernameField.getText().toString());
        assertEquals(1, system.timeoutSpinner.getSelectedItemPosition()); // 5 minutes
        system.passwordField.setText("newpass1");
        system.timeoutSpinner.setSelection(2);
        apply(system);
        assertEquals("newpass1", router.password);
        // Timeout position 2 saves "10", while position 1 stands for 5 minutes.
        assertEquals("10", router.state.get("sys.login_timeout"));

        SettingStorageSetting storage = open("Storage Settings", SettingStorageSetting.class);
        assertTrue(AppHarness.runUntil(() -> storage.usernameInput.getText().toString().equals("share"), 15000));
        assertEquals(0, storage.modeSpinner.getSelectedItemPosition()); // local
        storage.modeSpinner.setSelection(2);
        AppHarness.run(100);
        Style2ActTest.confirm(); // the router restarts to change the mode
        storage.usernameInput.setText("share2");
        apply(storage);
        assertEquals("share2", router.state.get("rlogin_username"));
        assertEquals("2", router.state.get("sd_mode"));
        SettingStorageSetting again = open("Storage Settings", SettingStorageSetting.class);
        // The reopened page reads the new mode back from the router.
        assertTrue(AppHarness.runUntil(() -> AppHarness.texts(again).contains("http://10.64.0.2"), 15000));

        // the system page's RESET restarts the router, which ends the session
        SettingAdminSetting reset = open("System Settings", SettingAdminSetting.class);
        AppHarness.clickText(reset, "RESET");
        Style2ActTest.confirm();
        // The reset ends the session, so loggedIn goes false.
        assertTrue(AppHarness.runUntil(() -> !router.loggedIn, 15000));
    }

    @Test
    public void portForwardingAndIpUrlMacFilters() throws Exception {
        SetPortForwardLayout forward = open("Port Forward", SetPortForwardLayout.class);
        // The page always has five forwarding slots.
        assertTrue(AppHarness.runUntil(() -> forward.portForwardItems.size() == 5, 15000));
        assertFalse(forward.enableCheckBox.isChecked());
        forward.enableCheckBox.setChecked(true);
        forward.userList.performItemClick(null, 1, 0); // the phone, which the router keeps for the Wi-Fi disk
        AppHarness.answerDialog("OK", "web", null, "8080", "8081");
        // The phone's MAC is refused with a toast, and its dialog stays open until Cancel.
        assertEquals("MAC Reserved for WiFi Disk!", ShadowToast.getTextOfLatestToast());
        AppHarness.answerDialog("Cancel");
        forward.userList.performItemClick(null, 2, 0); // the laptop
        AppHarness.answerDialog("OK", "web", null, "8080", "8081");
        apply(forward);
        assertEquals("1", router.state.get("pf.pf_enable"));
        // The filled slot comes first, then one "-" for each of the four empty slots. The ports
        // typed as 8080 then 8081 are saved as 8081,8080.
        assertEquals("web,66-77-88-99-AA-BB,8081,8080;-;-;-;-", router.state.get("pf.list"));

        router.state.put("ip.list", "10.0.0.1");
        SetIpFilterLayout ip = open("IP Filter", SetIpFilterLayout.class);
        assertTrue(AppHarness.runUntil(() -> ip.ipAddresses.get(0).equals("10.0.0.1"), 15000));
        ip.enableCheckBox.setChecked(true);
        // Row 1 is the first empty slot after the preset address.
        edit(ip.ipListView, 1, "192.168.0.50");
        apply(ip);
        assertEquals("1", router.state.get("ip.enable"));
        // Empty slots are left out here, unlike the "-" kept in pf.list.
        assertEquals("10.0.0.1;192.168.0.50", router.state.get("ip.list"));

        router.state.put("url.list", "a.example");
        SetURLFilterLayout url = open("URL Filter", SetURLFilterLayout.class);
        assertTrue(AppHarness.runUntil(() -> url.urlItems.get(0).equals("a.example"), 15000));
        url.enableCheckBox.setChecked(true);
        edit(url.urlList, 1, "b.example");
        apply(url);
        assertEquals("1", router.state.get("url.enable"));
        assertEquals("a.example;b.example", router.state.get("url.list"));

        SettingMacFilterSetting mac = open("MAC Filter", SettingMacFilterSetting.class);
        assertTrue(AppHarness.runUntil(() -> mac.userList != null, 15000));
        mac.modeSpinner.setSelection(1); // black list
        AppHarness.run(100);
        mac.userList.performItemClick(null, 2, 0); // the laptop
        apply(mac);
        assertEquals("1", router.state.get("mode"));
        assertEquals("66-77-88-99-AA-BB", router.part(MacFilter.class).blacklist.get(0)[0]);
        // Blacklisting the laptop leaves only one client.
        assertEquals(1, router.clients.size());
    }

    /** Taps the menu's entry and returns the page it opens, whose title is the entry's. */
    <T extends View> T open(String entry, Class<T> type) throws Exception {
        AppHarness.clickText(menu, entry);
        T page = Style2ActTest.page((Activity) menu.getContext(), type);
        assertEquals(entry, title(page));
        return page;
    }

    /** Taps the page's Apply and waits until the saved page closes. */
    static void apply(View page) throws Exception {
        AppHarness.clickText(page, "Apply");
        // A page counts as saved once its activity is finishing.
        assertTrue(AppHarness.runUntil(() -> ((Activity) page.getContext()).isFinishing(), 15000));
    }

    /**
     * Like apply, for pages whose Apply asks for a confirmation first.
     */
    static void applyAndConfirm(View page) throws Exception {
        AppHarness.clickText(page, "Apply");
        Style2ActTest.confirm();
        assertTrue(AppHarness.runUntil(() -> ((Activity) page.getContext()).isFinishing(), 15000));
    }

    /** Long-presses a row of a list, whose empty slots read "-", and types the entry into its dialog. */
    static void edit(ViewGroup list, int row, String value) throws Exception {
        // The list must have laid out all ten rows, filled or "-", before a row can be
        // long-pressed.
        assertTrue(AppHarness.runUntil(() -> list.getChildCount() == 10, 5000));
        list.getChildAt(row).performLongClick();
        AppHarness.answerDialog("OK", value);
    }

    static String title(View page) {
        // A page's title is its activity's action bar title.
        return String.valueOf(((Activity) page.getContext()).getActionBar().getTitle());
    }
}
