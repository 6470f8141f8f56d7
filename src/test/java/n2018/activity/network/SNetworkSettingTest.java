package n2018.activity.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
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

/** The n2018 mobile network settings, opened from the home's network tile, with its APN, DNS and operator pages. */
@RunWith(RobolectricTestRunner.class)
public class SNetworkSettingTest {

    SNetworkSetting page;

    @After
    public void close() {
        AppHarness.close();
    }

    /**
     * Child 1 of a row holds its value text or its switch.
     */
    private View row(Activity screen, int id, int child) {
        return ((ViewGroup) screen.findViewById(id)).getChildAt(child);
    }

    private String value(int id) {
        return ((TextView) row(page, id, 1)).getText().toString();
    }

    /** Taps the row, which opens its page; the page's answer comes back once it closes. */
    private <T extends Activity> T openRow(int id, Class<T> type) {
        page.findViewById(id).performClick();
        return AppHarness.openNext(page, type);
    }

    private void returnFrom(Activity screen) {
        // The sub-page must have finished itself. Its result is then handed to the settings page
        // by hand, since Robolectric does not deliver it on its own.
        assertTrue(screen.isFinishing());
        shadowOf(page).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void networkSettingsWithApnDnsAndOperatorAreSaved() throws Exception {
        RouterStandIn router = AppHarness.start("M3Z_V1.0.09");
        router.loggedIn = true;
        router.state.put("netstatus", "8"); // an operator search needs the mobile network down
        page = AppHarness.openTile(5, SNetworkSetting.class);
        assertTrue(AppHarness.runUntil(() -> page.findViewById(R.id.vgApn) != null, 15000));
        assertEquals("4G only", value(R.id.vgNetworkMode));
        assertEquals(page.getString(R.string.title_auto), value(R.id.vgOperator));

        // Each switch is flipped once. The saved dial_mode 1, upnp 1 and stk_roam 0 at the end are
        // these flipped states.
        row(page, R.id.vgNetworkConnection, 1).performClick();
        row(page, R.id.vgRoaming, 1).performClick();
        row(page, R.id.vgUpnp, 1).performClick();
        page.findViewById(R.id.vgIpMode).performClick();
        // Entry 1 of the picker shows as IPv4 and is saved as ip_mode 0.
        AppHarness.pick(1);
        assertEquals("IPv4", value(R.id.vgIpMode));

        SApn apn = openRow(R.id.vgApn, SApn.class);
        // Flips APN auto so the typed values apply. The final save sends apn_mode 1.
        row(apn, R.id.vgApnAuto, 1).performClick();
        type(apn, R.id.edtName, "work");
        type(apn, R.id.edtPwd, "pw");
        type(apn, R.id.edtApn, "work.apn");
        apn.findViewById(R.id.btnRight).performClick();
        returnFrom(apn);
        assertEquals("work.apn", value(R.id.vgApn));

        // a DNS server is an IPv4 address with each part below 255
        SDns dns = openRow(R.id.vgDns, SDns.class);
        row(dns, R.id.vgDnsAuto, 1).performClick();
        // Each is rejected for a different reason: only three parts, a part of 255, a non-digit
        // part. The page stays open for every one.
        for (String wrong : new String[] {"8.8.8", "8.8.8.255", "8.8.a.8"}) {
            type(dns, R.id.edtDns1, wrong);
            type(dns, R.id.edtDns2, "8.8.4.4");
            dns.findViewById(R.id.btnRight).performClick();
            assertFalse(wrong, dns.isFinishing());
        }
        type(dns, R.id.edtDns1, "8.8.8.8");
        // DNS 2 still holds the value typed in the loop.
        dns.findViewById(R.id.btnRight).performClick();
        returnFrom(dns);
        // The row shows both servers, one per line.
        assertEquals("8.8.8.8\n8.8.4.4", value(R.id.vgDns));

        // manual choice: the search lists the operators, the one tapped is registered
        SOperator operator = openRow(R.id.vgOperator, SOperator.class);
        assertTrue(AppHarness.runUntil(() -> operator.findViewById(R.id.vgOperatorAuto) != null, 15000));
        // Switching off auto starts the search, which works here because netstatus was set to 8.
        row(operator, R.id.vgOperatorAuto, 1).performClick();
        assertTrue(AppHarness.runUntil(() -> AppHarness.findText(operator.getWindow().getDecorView(), "Other Net") != null, 15000));
        assertTrue(AppHarness.texts(operator.getWindow().getDecorView()).contains("Forbidden"));
        View other = AppHarness.findText(operator.getWindow().getDecorView(), "Other Net");
        // The text sits inside a row layout. This climbs to the RecyclerView's direct child, the
        // view that takes the item click.
        while (!(other.getParent() instanceof RecyclerView)) {
            other = (View) other.getParent();
        }
        other.performClick();
        assertTrue(AppHarness.runUntil(() -> page.getString(R.string.title_save_data_success).equals(ShadowToast.getTextOfLatestToast()), 15000));
        assertTrue(router.state.get("op.list").contains("2,\"Other Net\""));
        // The operator choice is saved straight away, before the main save, with op.mode 1.
        assertEquals("1", router.state.get("op.mode"));
        operator.findViewById(R.id.btnBack).performClick();
        returnFrom(operator);
        assertEquals(page.getString(R.string.title_manual), value(R.id.vgOperator));

        // Clears the operator page's success toast, so the wait below can only match the main
        // save's toast.
        ShadowToast.reset();
        page.findViewById(R.id.btnRight).performClick();
        assertTrue(AppHarness.runUntil(() -> page.getString(R.string.title_save_data_success).equals(ShadowToast.getTextOfLatestToast()), 15000));
        // Key and expected value pairs as the router stored them after the main save.
        String[][] saved = {{"dial_mode", "1"}, {"upnp", "1"}, {"ip_mode", "0"}, {"apn_mode", "1"}, {"dns_mode", "1"},
                {"dns1", "8.8.8.8"}, {"dns2", "8.8.4.4"}, {"stk_roam", "0"}};
        for (String[] kv : saved) {
            assertEquals(kv[0], kv[1], router.state.get(kv[0]));
        }
    }
}
