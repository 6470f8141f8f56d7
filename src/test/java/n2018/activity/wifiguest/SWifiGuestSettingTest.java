package n2018.activity.wifiguest;

import static org.junit.Assert.assertEquals;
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

/** The n2018 guest Wi-Fi, opened from the home's guest tile. */
@RunWith(RobolectricTestRunner.class)
public class SWifiGuestSettingTest {

    SWifiGuestSetting page;

    @After
    public void close() {
        AppHarness.close();
    }

    private void open() throws Exception {
        page = AppHarness.openTile(0, SWifiGuestSetting.class);
        // The page's fields may appear only after loading, so this waits for the name field before
        // any view is touched.
        assertTrue(AppHarness.runUntil(() -> page.findViewById(R.id.edtWifiName) != null, 15000));
    }

    private String text(View root) {
        return AppHarness.texts(root);
    }

    @Test
    public void guestWifiIsSwitchedOnForHoursWithAKeyThenOff() throws Exception {
        RouterStandIn router = AppHarness.start("M3Z_V1.0.09");
        router.loggedIn = true;
        open();
        // The guest switch is the second child of vgWifiGuest.
        View toggle = ((ViewGroup) page.findViewById(R.id.vgWifiGuest)).getChildAt(1);
        toggle.performClick();
        ((EditText) page.findViewById(R.id.edtWifiName)).setText("Visitors");
        ((EditText) page.findViewById(R.id.edtWifiPwd)).setText("guest1234");
        page.findViewById(R.id.vgTimeSet).performClick();
        AppHarness.clickText(AppHarness.popup(page), "4 hours");
        page.findViewById(R.id.btnRight).performClick();
        String save = page.getString(R.string.dialog_right_button_wifiguest_change_switch);
        // Saving needs the confirmation dialog's button as well as btnRight.
        AppHarness.clickText(AppHarness.dialogWith(save).getWindow().getDecorView(), save);
        String during = page.getString(R.string.page_wifiguest_during_info, "4 hours");
        assertTrue(AppHarness.runUntil(() -> text(page.getWindow().getDecorView()).contains(during), 15000));
        assertEquals(page.getString(R.string.title_save_data_success), ShadowToast.getTextOfLatestToast());
        assertEquals("1", router.state.get("ind_1"));
        assertEquals("Visitors", router.state.get("ssid_1"));
        assertEquals("guest1234", router.state.get("key_1"));
        assertEquals("4,3", router.state.get("enc_type_1"));
        assertEquals("4", router.state.get("guest_hours"));

        // opened again, it shows the time left; switched off, the lifetime ends
        page.finish();
        open();
        String shown = text(page.getWindow().getDecorView());
        assertTrue(shown, shown.contains("4 hours") && shown.contains("Visitors"));
        // Both readings pass because a minute may tick over between the save and the reopening: 4
        // h 0 min, or 3 h 59 min.
        assertTrue(shown, shown.contains(page.getString(R.string.page_wifiguest_during_info, "3 h 59 min"))
                || shown.contains(page.getString(R.string.page_wifiguest_during_info, "4 h 0 min")));
        ((ViewGroup) page.findViewById(R.id.vgWifiGuest)).getChildAt(1).performClick();
        page.findViewById(R.id.btnRight).performClick();
        AppHarness.clickText(AppHarness.dialogWith(save).getWindow().getDecorView(), save);
        assertTrue(AppHarness.runUntil(() -> "0".equals(router.state.get("ind_1")), 15000));
        // Switching off sets guest_hours to "0", and the time row goes back to "Always on".
        assertEquals("0", router.state.get("guest_hours"));
        assertTrue(AppHarness.runUntil(() -> ((TextView) ((ViewGroup) page.findViewById(R.id.vgTimeSet)).getChildAt(1)).getText()
                .toString().equals("Always on"), 15000));
    }
}
