/*
 * Opens read-only pages from the logged-in Metro home's slide menu by row number and checks their
 * text, flattened by AppHarness.texts into newline-separated strings. Each test gets a fresh
 * router and home before it and closes the harness after it. Status, at row 3, must follow later
 * changes to router state and clients; about, at row 4, must show versions and ids, or close its
 * waiting dialog with a toast when the router refuses; help, at row 8, must expand and collapse a
 * group on a tap.
 */
package zallaVel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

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

/** The read-only pages the Metro home's slide menu opens: device status, about, and the help. */
@RunWith(RobolectricTestRunner.class)
public class DeviceStatusViewTest {

    RouterStandIn router;
    MetroMainAct home;

    @Before
    public void startHome() throws Exception {
        router = AppHarness.start();
        // The logged-in home talks to the router started just above, so this order matters.
        home = AppHarness.loggedInHome();
    }

    @After
    public void close() {
        AppHarness.close();
    }

    @Test
    public void statusShowsTheRoutersNetworkAndFollowsIt() throws Exception {
        View page = open(3);
        // The page fills in asynchronously, so the test polls up to 15 s; in the flattened text
        // each label is followed by its value on the next line.
        assertTrue(AppHarness.runUntil(() -> screen(page).contains("4G Connected\n"), 15000));
        assertTrue(screen(page), screen(page).contains("WAN IP\n10.64.0.2\nDNS\n10.64.0.1\n10.64.0.3\n"));
        assertTrue(screen(page), screen(page).contains("Connected users\n2\n"));

        // Changing modem_mode and netstatus and removing a client after loading checks that the
        // page keeps refreshing: it must show 3G, a disconnected status and one user within 15 s.
        router.state.put("modem_mode", "2");
        router.state.put("netstatus", "8");
        router.clients.remove(1);
        assertTrue(AppHarness.runUntil(() -> screen(page).contains("Network mode\n3G\nNetwork status\n4G Disconnected\n")
                && screen(page).contains("Connected users\n1\n"), 15000));
    }

    @Test
    public void aboutShowsTheRoutersVersionsAndIds() throws Exception {
        View page = open(4);
        assertTrue(AppHarness.runUntil(() -> screen(page).contains("Software version\nM3Z_V1.0.05\n"), 15000));
        String screen = screen(page);
        assertTrue(screen, screen.contains("Hardware version\nM3Z_HW_01\nIMEI\n861234567890123\nMAC address\nD8:55:A3:00:00:01\n"));
        assertTrue(screen, screen.contains("IMSI\n510011234567890\n"));
    }

    @Test
    public void aboutPutsTheWaitingAwayWhenTheRouterRefuses() throws Exception {
        router.updating = true; // every request is answered with 403
        View page = open(4);
        // The waiting dialog must be gone within 2.5 s of the refusals, with the failure toast as
        // the last one shown.
        assertTrue(AppHarness.runUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 2500));
        assertEquals(page.getContext().getString(R.string.getting_data_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void helpGroupsExpandAndCollapse() throws Exception {
        View page = open(8);
        String notice = page.getContext().getString(R.string.hotel_value_wifi_extender_notice);
        assertTrue(screen(page).contains("LED indicators\nWi-Fi extender\nData plan\nWi-Fi channel\n"));
        assertFalse(screen(page).contains(notice));

        View group = AppHarness.findText(page, "Wi-Fi extender");
        ((View) group.getParent()).performClick();
        assertTrue(AppHarness.runUntil(() -> screen(page).contains("Wi-Fi extender\n" + notice + "\nData plan\n"), 5000));
        ((View) AppHarness.findText(page, "Wi-Fi extender").getParent()).performClick();
        assertTrue(AppHarness.runUntil(() -> !screen(page).contains(notice), 5000));
    }

    /** Opens the slide menu's row and returns the page's screen. */
    private View open(int menuRow) {
        home.handleMenuAction(menuRow);
        // openNext returns the activity the menu action started; its decor view is the root that
        // screen reads.
        return AppHarness.openNext(home, CommonActivity.class).getWindow().getDecorView();
    }

    private static String screen(View page) {
        return AppHarness.texts(page);
    }
}
