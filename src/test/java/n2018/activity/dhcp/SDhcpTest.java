package n2018.activity.dhcp;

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

/** The n2018 DHCP server page, opened from More. */
@RunWith(RobolectricTestRunner.class)
public class SDhcpTest {

    SDhcp page;

    @After
    public void close() {
        AppHarness.close();
    }

    private String text(int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** Taps the row of the value, types into its popup and taps OK; returns whether the popup took it. */
    private boolean enter(int id, String shown, String typed) throws Exception {
        ((View) page.findViewById(id).getParent()).performClick();
        View popup = AppHarness.popup(page);
        EditText input = (EditText) popup.findViewById(R.id.edtInput);
        assertTrue(AppHarness.texts(popup), AppHarness.texts(popup).contains(shown));
        input.setText(typed);
        popup.findViewById(R.id.btnRight).performClick();
        // A refused value keeps the popup open, so a hidden popup means the value was taken.
        return !popup.isShown();
    }

    private void save() throws Exception {
        // Clears earlier toasts so that a success toast left from a previous save cannot end the
        // wait.
        ShadowToast.reset();
        page.findViewById(R.id.btnRight).performClick();
        // The success toast comes only after the router answers, so this polls for up to 15
        // seconds.
        assertTrue(AppHarness.runUntil(() -> page.getString(R.string.title_save_data_success).equals(ShadowToast.getTextOfLatestToast()), 15000));
    }

    @Test
    public void rangeAndLeaseTimeAreCheckedAndSavedThenTheServerIsSwitchedOff() throws Exception {
        RouterStandIn router = AppHarness.start("M3Z_V1.0.09");
        router.loggedIn = true;
        page = AppHarness.openMoreItem(2, SDhcp.class);
        // The range row is read only after it exists.
        assertTrue(AppHarness.runUntil(() -> page.findViewById(R.id.tvStart) != null, 15000));
        assertEquals("192.168.0.1", ((EditText) page.findViewById(R.id.edtIpAp)).getHint().toString());
        assertEquals("192.168.0.100", text(R.id.tvStart));

        // the range's last part makes an address with each part below 255; the lease is 60 seconds or more
        assertEquals(false, enter(R.id.tvStart, "192.168.0.", "255"));
        assertTrue(enter(R.id.tvStart, "192.168.0.", "50"));
        assertTrue(enter(R.id.tvEnd, "192.168.0.", "150"));
        assertEquals(false, enter(R.id.tvDuring, "86400", "59"));
        // 99999999999 is beyond the int range, and the popup refuses it.
        assertEquals(false, enter(R.id.tvDuring, "86400", "99999999999"));
        assertTrue(enter(R.id.tvDuring, "86400", "7200"));
        assertEquals("192.168.0.50", text(R.id.tvStart));
        ((EditText) page.findViewById(R.id.edtIpAp)).setText("192.168.0.2");
        save();
        assertEquals("192.168.0.2", router.state.get("dhcp.ip"));
        assertEquals("192.168.0.50", router.state.get("dhcp.start"));
        assertEquals("192.168.0.150", router.state.get("dhcp.end"));
        assertEquals("7200", router.state.get("dhcp.time"));
        // The mask is saved with the rest although nothing here typed it.
        assertEquals("255.255.255.0", router.state.get("dhcp.submask"));

        // switching the server off asks first
        View toggle = ((ViewGroup) page.findViewById(R.id.vgSwitch)).getChildAt(1);
        toggle.performClick();
        String keep = page.getString(R.string.dialog_left_button_dhcp_close);
        // The first tap is answered with the keep button, so the second tap must ask again.
        AppHarness.clickText(AppHarness.dialogWith(keep).getWindow().getDecorView(), keep);
        toggle.performClick();
        String off = page.getString(R.string.dialog_right_button_dhcp_close);
        AppHarness.clickText(AppHarness.dialogWith(off).getWindow().getDecorView(), off);
        save();
        // After the off answer and a save, the router holds "0".
        assertEquals("0", router.state.get("dhcp.enable"));
    }
}
