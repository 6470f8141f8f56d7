package n2018.activity.wifiextender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import ch.ielse.view.SwitchView;

import com.sydalia.AppHarness;
import com.sydalia.cn.nubia.m3z.R;

import n2018.activity.login.LoginHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import router.Extender;
import router.RouterStandIn;

/** The n2018 Wi-Fi extender, opened from the home's extender tile, and its key page. */
@RunWith(RobolectricTestRunner.class)
public class SWifiExtenderTest {

    SWifiExtender page;

    @After
    public void close() {
        AppHarness.close();
    }

    /** Taps the surveyed network's row and opens the key page it starts. */
    private SWifiExtenderAppend tap(String ssid) {
        // The row reached below is clicked, not the matched text view, which may sit deeper inside
        // the row.
        View row = AppHarness.findText(page.getWindow().getDecorView(), ssid);
        // Climbs until the view is a direct child of the RecyclerView, which is the row itself.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        return AppHarness.openNext(page, SWifiExtenderAppend.class);
    }

    private static boolean joinEnabled(SWifiExtenderAppend append, String key) {
        ((EditText) append.findViewById(R.id.edtSecurity)).setText(key);
        // Join's enabled state is read from btnRight's first child, not from btnRight itself.
        return ((ViewGroup) append.findViewById(R.id.btnRight)).getChildAt(0).isEnabled();
    }

    /** Taps Join (and Keep when asked); the extender gets the key page's result. */
    private void join(SWifiExtenderAppend append) throws Exception {
        append.findViewById(R.id.btnRight).performClick();
        String keep = append.getString(R.string.title_wifi_extender_keep);
        // The Keep prompt appears only on some joins; it is answered when present and skipped
        // otherwise.
        if (AppHarness.dialogWith(keep) != null) {
            AppHarness.clickText(AppHarness.dialogWith(keep).getWindow().getDecorView(), keep);
        }
        assertTrue(append.isFinishing());
        // Robolectric does not deliver a finished activity's result by itself, so the key page's
        // result is handed to the extender page here.
        shadowOf(page).receiveResult(append.getIntent(), shadowOf(append).getResultCode(), shadowOf(append).getResultIntent());
    }

    private boolean shows(String text) {
        return AppHarness.findText(page.getWindow().getDecorView(), text) != null;
    }

    @Test
    public void extenderJoinsSurveyedNetworksWithKeysItRemembersAndIsSwitchedOff() throws Exception {
        RouterStandIn router = AppHarness.start("M3Z_V1.0.09");
        router.loggedIn = true;
        router.state.put("ext_state", "1");
        String[][] around = {{"Cafe", "AA-BB-CC-00-00-01", "1", "-40", "FREE", ""}, {"Office", "AA-BB-CC-00-00-02", "6", "-55", "WPA2", "office123"},
                {"Old", "AA-BB-CC-00-00-03", "6", "-60", "WEP", "abcde"}, {"Home-2G", "AA-BB-CC-00-00-04", "11", "-65", "WPA2", "home2g-key"},
                {"Shop", "AA-BB-CC-00-00-05", "3", "-70", "WPA", "shop-key1"}, {"Garden", "AA-BB-CC-00-00-06", "9", "-80", "FREE", ""}};
        router.part(Extender.class).networks.addAll(Arrays.asList(around));
        page = AppHarness.openTile(1, SWifiExtender.class);
        assertTrue(AppHarness.runUntil(() -> shows("Garden"), 15000)); // the survey's second page

        // a WEP key has 5 or 13 characters, a WPA key more than 7
        SWifiExtenderAppend append = tap("Old");
        assertFalse(joinEnabled(append, "abcd"));
        assertTrue(joinEnabled(append, "abcde"));
        assertFalse(joinEnabled(append, "abcdef"));
        assertTrue(joinEnabled(append, "abcdefghijklm"));
        // The key page is closed without joining; the next tap opens a new one.
        append.finish();
        append = tap("Office");
        // "office1" has 7 characters, one short of the WPA minimum of 8; "office123" has 9.
        assertFalse(joinEnabled(append, "office1"));
        assertTrue(joinEnabled(append, "office123"));
        join(append);
        assertTrue(AppHarness.runUntil(() -> router.state.get("extender").contains("<ssid>Office</ssid>"), 15000)); // joined
        assertEquals("office123", router.state.get("ext_key"));
        assertTrue(AppHarness.runUntil(() -> page.getString(R.string.title_save_data_success).equals(ShadowToast.getTextOfLatestToast()), 15000));

        // an open network needs no key
        append = tap("Cafe");
        assertEquals(append.getString(R.string.info_extender_append3), AppHarness.texts(append.findViewById(R.id.tvInfo)).trim());
        join(append);
        assertTrue(AppHarness.runUntil(() -> router.state.get("extender").contains("<ssid>Cafe</ssid>"), 15000));
        // Joining an open network stores an empty key.
        assertEquals("", router.state.get("ext_key"));

        // The on/off switch is the second child of vgWifiExtender.
        View toggle = ((ViewGroup) page.findViewById(R.id.vgWifiExtender)).getChildAt(1);
        toggle.performClick();
        // Switching off sets extender to "-1" and ext_state to "0".
        assertTrue(AppHarness.runUntil(() -> "-1".equals(router.state.get("extender")), 15000));
        assertEquals("0", router.state.get("ext_state"));
        assertTrue(AppHarness.runUntil(() -> !((SwitchView) toggle).a(), 15000));

        // on again, the survey lists Office, whose key is remembered
        toggle.performClick();
        assertTrue(AppHarness.runUntil(() -> shows("Office"), 15000));
        // ext_key was emptied by the Cafe join, yet Office's key is still filled in, so keys are
        // remembered for each network.
        assertEquals("office123", ((EditText) tap("Office").findViewById(R.id.edtSecurity)).getText().toString());
    }

    @Test
    public void aJoinAfterTheSessionEndedSavesTheNetworkTapped() throws Exception {
        RouterStandIn router = AppHarness.start("M3Z_V1.0.09");
        router.loggedIn = true;
        router.state.put("ext_state", "1");
        String[][] around = {{"Office", "AA-BB-CC-00-00-02", "6", "-55", "WPA2", "office123"},
                {"Shop", "AA-BB-CC-00-00-05", "3", "-70", "WPA", "shop-key1"}};
        router.part(Extender.class).networks.addAll(Arrays.asList(around));
        LoginHelper.saveCredentials(RuntimeEnvironment.getApplication(), "admin", "admin"); // logged in before, remembered
        page = AppHarness.openTile(1, SWifiExtender.class);
        assertTrue(AppHarness.runUntil(() -> shows("Shop"), 15000));
        SWifiExtenderAppend append = tap("Office");
        assertTrue(joinEnabled(append, "office123"));
        router.loggedIn = false; // the session ends while the key is typed
        join(append);
        // The save goes through although router.loggedIn is false; the credentials saved above are
        // the only login the test gives.
        assertTrue(AppHarness.runUntil(() -> page.getString(R.string.title_save_data_success).equals(ShadowToast.getTextOfLatestToast()), 15000));
        // The message shows the stored extender value if the assertion fails.
        assertTrue(router.state.get("extender"), router.state.get("extender").contains("<ssid>Office</ssid>"));
        assertEquals("office123", router.state.get("ext_key"));
    }
}
