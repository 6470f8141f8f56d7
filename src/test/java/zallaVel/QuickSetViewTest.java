package zallaVel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.sydalia.AppHarness;
import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.Main.CommonActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import router.RouterStandIn;

/** Quick setup, opened from the Metro home's slide menu: Wi-Fi name, security and key, admin password, network mode. */
@RunWith(RobolectricTestRunner.class)
public class QuickSetViewTest {

    RouterStandIn router;
    CommonActivity page;

    @Before
    public void openQuickSetup() throws Exception {
        router = AppHarness.start();
        MetroMainAct home = AppHarness.loggedInHome();
        home.handleMenuAction(1);
        page = AppHarness.openNext(home, CommonActivity.class);
        // The form is filled from the router after the page opens; the tests start from those
        // values.
        assertTrue(AppHarness.runUntil(() -> edit(R.id.ssid).getText().toString().equals("MobileWiFi-0001"), 15000));
    }

    @After
    public void close() {
        AppHarness.close();
    }

    @Test
    public void wifiChangeIsConfirmedThenSentToTheRouter() throws Exception {
        assertEquals("admin", edit(R.id.adminPassword).getText().toString());
        assertEquals("12345678", edit(R.id.wifiPassword).getText().toString());
        edit(R.id.ssid).setText("HomeNet");
        edit(R.id.wifiPassword).setText("secret-key");
        // Changing Wi-Fi settings asks for confirmation first, since the Wi-Fi restarts.
        page.findViewById(R.id.btnApply).performClick();

        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(page.getString(R.string.info_wifirestart), ((TextView) confirm.findViewById(R.id.tvMessage)).getText().toString());
        confirm.findViewById(R.id.btnPositive).performClick();
        assertTrue(AppHarness.runUntil(() -> page.isFinishing(), 15000));
        assertEquals(37249, shadowOf(page).getResultCode());
        assertEquals("HomeNet", router.state.get("ssid"));
        assertEquals("secret-key", router.state.get("key"));
        // firmware below 6 sends the settings through the request that ends the session
        assertFalse(router.loggedIn);
    }

    @Test
    public void invalidOrUnchangedFormsSendNothing() throws Exception {
        // Both values are too short; both errors show together, not only the first.
        edit(R.id.ssid).setText("abc");
        edit(R.id.adminPassword).setText("1234");
        page.findViewById(R.id.btnApply).performClick();
        assertEquals(page.getString(R.string.error_ssid_length_invalide), helper(R.id.ssid));
        assertEquals(page.getString(R.string.error_admin_password_length_invalide), helper(R.id.adminPassword));

        // Restoring the loaded values gives the nothing-changed toast and no request.
        edit(R.id.ssid).setText("MobileWiFi-0001");
        edit(R.id.adminPassword).setText("admin");
        page.findViewById(R.id.btnApply).performClick();
        assertEquals(page.getString(R.string.toast_nothing_changed), ShadowToast.getTextOfLatestToast());
        // Gives any request time to reach the router before checking that none was sent.
        AppHarness.run(500);
        assertTrue(router.requests().stream().noneMatch(r -> r.startsWith("POST wxml/set")));
    }

    @Test
    public void networkModeIsSetAndAFailedSetIsReported() throws Exception {
        TextView mode = (TextView) ((ViewGroup) page.findViewById(R.id.vgNetworkMode)).getChildAt(1);
        assertEquals("4G only", mode.getText().toString());
        // Wheel index 2 is stored as modem_mode 2 and shown as 3G only.
        pickNetworkMode(2);
        assertTrue(AppHarness.runUntil(() -> "2".equals(router.state.get("modem_mode")), 15000));
        assertTrue(AppHarness.runUntil(() -> page.getString(R.string.toast_operate_success).equals(ShadowToast.getTextOfLatestToast()), 15000));
        assertEquals("3G only", mode.getText().toString());

        // With the session gone the set fails: the router keeps 2 and the label keeps 3G only.
        router.loggedIn = false; // the router's session ends
        pickNetworkMode(0);
        assertTrue(AppHarness.runUntil(() -> page.getString(R.string.toast_operate_failed).equals(ShadowToast.getTextOfLatestToast()), 15000));
        assertEquals("2", router.state.get("modem_mode"));
        assertEquals("3G only", mode.getText().toString());
    }

    /**
     * Also taps Apply, so each pick is sent at once.
     */
    private void pickNetworkMode(int index) {
        page.findViewById(R.id.vgNetworkMode).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        NumberPicker wheel = AppHarness.find(picker.getWindow().getDecorView(), NumberPicker.class);
        wheel.setValue(index);
        AppHarness.clickText(picker.getWindow().getDecorView(), page.getString(android.R.string.ok));
        page.findViewById(R.id.btnApply).performClick();
    }

    /**
     * A row has editors at children 1 and 2 and shows one of them; this takes the visible one.
     */
    private EditText edit(int row) {
        ViewGroup group = (ViewGroup) page.findViewById(row);
        return (EditText) (group.getChildAt(1).getVisibility() == View.VISIBLE ? group.getChildAt(1) : group.getChildAt(2));
    }

    /**
     * Gives null, not an empty string, while the helper text is hidden.
     */
    private String helper(int row) {
        TextView helper = (TextView) ((ViewGroup) page.findViewById(row)).getChildAt(3);
        return helper.getVisibility() == View.VISIBLE ? helper.getText().toString() : null;
    }
}
