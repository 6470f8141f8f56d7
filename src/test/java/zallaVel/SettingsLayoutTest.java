package zallaVel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

import com.sydalia.AppHarness;
import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.Main.CommonActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import router.RouterStandIn;

/** The settings page of the Metro home's quick-access slot: its rows open their pages; roaming and the DMZ host from there. */
@RunWith(RobolectricTestRunner.class)
public class SettingsLayoutTest {

    RouterStandIn router;
    CommonActivity settings;

    @Before
    public void openFromTheHome() throws Exception {
        router = AppHarness.start();
        MetroMainAct home = AppHarness.loggedInHome();
        // Quick-access items are addressed by ItemType ordinal, the value the slots store, so the
        // enum order matters.
        home.openQuickAccess(QuickAccessLayout.ItemType.setting.ordinal());
        settings = AppHarness.openNext(home, CommonActivity.class);
    }

    @After
    public void close() {
        AppHarness.close();
    }

    @Test
    public void eachRowOpensItsPageWithItsTitle() throws Exception {
        // The row label and the title its page shows differ for Wi-Fi and network operators.
        int[][] rows = { // row, page title
                {R.string.roaming, R.string.roaming}, {R.string.wifisetting, R.string.setting_wifi},
                {R.string.networkoperatorssetting, R.string.setting_advance_networkoperators},
                {R.string.setting_ussd, R.string.setting_ussd}, {R.string.setting_dmz, R.string.setting_dmz}};
        for (int[] row : rows) {
            CommonActivity page = openRow(row[0]);
            // The failure message names the row that opened the wrong page.
            assertNotNull(settings.getString(row[0]), AppHarness.findText(page.getWindow().getDecorView(), settings.getString(row[1])));
        }
    }

    @Test
    public void roamingSwitchedOnReachesTheRouter() throws Exception {
        View screen = openRow(R.string.roaming).getWindow().getDecorView();
        RadioButton off = (RadioButton) AppHarness.findText(screen, settings.getString(R.string.networkoperatorssetting_dataroaming_disable));
        assertTrue(AppHarness.runUntil(off::isChecked, 10000)); // the router's stk_roam 2
        // Enabling roaming is stored as 0, not 1.
        AppHarness.findText(screen, settings.getString(R.string.networkoperatorssetting_dataroaming_enable)).performClick();
        assertTrue(AppHarness.runUntil(() -> settings.getString(R.string.operation_succeeds).equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals("0", router.state.get("stk_roam"));
    }

    @Test
    public void dmzHostSavedReachesTheRouter() throws Exception {
        CommonActivity page = openRow(R.string.setting_dmz);
        View screen = page.getWindow().getDecorView();
        // The DMZ page reuses the Wi-Fi module's enable and disable labels.
        RadioButton off = (RadioButton) AppHarness.findText(screen, page.getString(R.string.wifisetting_wifimodule_disable));
        assertTrue(AppHarness.runUntil(off::isChecked, 10000));
        AppHarness.findText(screen, page.getString(R.string.wifisetting_wifimodule_enable)).performClick();
        AppHarness.find(screen, EditText.class).setText("192.168.0.50");
        AppHarness.find(screen, Button.class, page.getString(R.string.apply)).performClick();
        assertTrue(AppHarness.runUntil(() -> page.getString(R.string.operation_succeeds).equals(ShadowToast.getTextOfLatestToast()), 10000));
        // The switch and host are saved as separate dmz keys with one Apply.
        assertEquals("1", router.state.get("dmz.dmz_enable"));
        assertEquals("192.168.0.50", router.state.get("dmz.dmz_ip"));
    }

    /** Taps the settings row with the given title and starts the page it opens. */
    private CommonActivity openRow(int title) {
        // The title's grandparent is the clickable row; changing the row's nesting breaks this
        // lookup.
        View row = (View) AppHarness.findText(settings.getWindow().getDecorView(), settings.getString(title)).getParent().getParent();
        row.performClick();
        return AppHarness.openNext(settings, CommonActivity.class);
    }
}
