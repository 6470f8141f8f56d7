package n2018.activity.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.sydalia.AppHarness;
import com.sydalia.cn.nubia.m3z.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import router.RouterStandIn;

/** The n2018 Wi-Fi settings, opened from the home's Wi-Fi tile. */
@RunWith(RobolectricTestRunner.class)
public class SWifiSettingTest {

    SWifiSetting page;

    @After
    public void close() {
        AppHarness.close();
    }

    private View row(int id, int child) {
        return ((ViewGroup) page.findViewById(id)).getChildAt(child);
    }

    private String value(int id) {
        return ((TextView) row(id, 1)).getText().toString();
    }

    @Test
    public void wifiIsReadAndSavedWithItsPickersAndSwitches() throws Exception {
        RouterStandIn router = AppHarness.start("M3Z_V1.0.09");
        router.loggedIn = true;
        // The channel is set up front so the read-back can be checked as 6.
        router.state.put("ch", "6");
        page = AppHarness.openTile(3, SWifiSetting.class);
        assertTrue(AppHarness.runUntil(() -> page.findViewById(R.id.edtWifiName) != null, 15000));
        assertEquals("MobileWiFi-0001", ((EditText) page.findViewById(R.id.edtWifiName)).getText().toString());
        assertEquals("12345678", ((EditText) page.findViewById(R.id.edtWifiPwd)).getText().toString());
        assertEquals("WPA/WPA2-PSK", value(R.id.vgSecurityMode));
        assertEquals("TKIP+AES", value(R.id.vgWpa));
        assertEquals("6", value(R.id.vgWifiChannel));

        ((EditText) page.findViewById(R.id.edtWifiName)).setText("Home");
        ((EditText) page.findViewById(R.id.edtWifiPwd)).setText("secret99");
        page.findViewById(R.id.vgSecurityMode).performClick();
        // Entry 3 shows WPA2-PSK and becomes the 3 in enc_type.
        AppHarness.pick(3);
        assertEquals("WPA2-PSK", value(R.id.vgSecurityMode));
        page.findViewById(R.id.vgWpa).performClick();
        // Entry 1 of the cipher picker; together with the mode it saves enc_type "3,2".
        AppHarness.pick(1);
        page.findViewById(R.id.vgWifiChannel).performClick();
        // Entry 11 saves channel 11.
        AppHarness.pick(11);
        // Flipping broadcast saves brd 0.
        row(R.id.vgWifiBroadcast, 1).performClick();
        // USB sharing asks first; its left button keeps it off
        row(R.id.vgUsb, 1).performClick();
        String keepOff = page.getString(R.string.dialog_left_button_wifi_open_usb_switch);
        AppHarness.clickText(AppHarness.dialogWith(keepOff).getWindow().getDecorView(), keepOff);
        // The second tap is confirmed, so USB sharing is saved as wfthrough 2.
        row(R.id.vgUsb, 1).performClick();
        String turnOn = page.getString(R.string.dialog_right_button_wifi_open_usb_switch);
        AppHarness.clickText(AppHarness.dialogWith(turnOn).getWindow().getDecorView(), turnOn);

        page.findViewById(R.id.btnRight).performClick();
        // Saving needs a confirm in a dialog; the page then closes.
        String save = page.getString(R.string.dialog_right_button_wifi_change_mian_switch);
        AppHarness.clickText(AppHarness.dialogWith(save).getWindow().getDecorView(), save);
        assertTrue(AppHarness.runUntil(page::isFinishing, 15000));
        assertEquals(page.getString(R.string.toast_http_result_wifi_lose_data), ShadowToast.getTextOfLatestToast());
        assertEquals("Home", router.state.get("ssid"));
        assertEquals("3,2", router.state.get("enc_type"));
        assertEquals("secret99", router.state.get("key"));
        assertEquals("11", router.state.get("ch"));
        assertEquals("0", router.state.get("brd"));
        assertEquals("2", router.state.get("wfthrough"));
    }

    @Test
    public void anOpenNetworkTakesAKeyOnceASecurityModeIsPicked() throws Exception {
        RouterStandIn router = AppHarness.start("M3Z_V1.0.09");
        router.loggedIn = true;
        // "0,0" means no security, so no password field shows.
        router.state.put("enc_type", "0,0");
        page = AppHarness.openTile(3, SWifiSetting.class);
        assertTrue(AppHarness.runUntil(() -> page.findViewById(R.id.edtWifiName) != null, 15000));
        assertFalse(page.findViewById(R.id.edtWifiPwd).isShown());
        page.findViewById(R.id.vgSecurityMode).performClick();
        AppHarness.pick(3);
        assertTrue(page.findViewById(R.id.edtWifiPwd).isShown());
        ((EditText) page.findViewById(R.id.edtWifiPwd)).setText("secret99");
        page.findViewById(R.id.btnRight).performClick();
        String save = page.getString(R.string.dialog_right_button_wifi_change_mian_switch);
        AppHarness.clickText(AppHarness.dialogWith(save).getWindow().getDecorView(), save);
        assertTrue(AppHarness.runUntil(page::isFinishing, 15000));
        // Only the mode part is checked; the cipher part is whatever the page picks for it.
        assertTrue(router.state.get("enc_type"), router.state.get("enc_type").startsWith("3,"));
        assertEquals("secret99", router.state.get("key"));
    }
}
