package zallaVel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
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

import java.util.List;

import router.MacFilter;
import router.RouterStandIn;

/** Connected users and the MAC blacklist, opened from the Metro home's users button. */
@RunWith(RobolectricTestRunner.class)
public class ClientsViewWithBlackListTest {

    RouterStandIn router;
    List<String[]> blacklist;
    CommonActivity page;

    @Before
    public void openUsers() throws Exception {
        router = AppHarness.start();
        router.state.put("clientMac", "66:77:88:99:AA:BB"); // this phone is the laptop's entry
        router.state.put("mode", "1");
        blacklist = router.part(MacFilter.class).blacklist;
        // A MAC already on the blacklist before the page opens. The blacklist tab therefore starts
        // with one entry.
        blacklist.add(new String[] {"12-34-56-78-9A-BC", ""});
        MetroMainAct home = AppHarness.loggedInHome();
        home.findViewById(R.id.btnUsers).performClick();
        page = AppHarness.openNext(home, CommonActivity.class);
        // The page lists the two connected clients. Tests start only once both rows are drawn.
        assertTrue(AppHarness.runUntil(() -> list(R.id.lvUser).getChildCount() == 2, 15000));
    }

    @After
    public void close() {
        AppHarness.close();
    }

    @Test
    public void selfFirstThenBlockAndUnblockAndDeleteAll() throws Exception {
        assertEquals("[Me]laptop", text(list(R.id.lvUser).getChildAt(0), R.id.tvName));
        // The phone's own entry has no block button, so the phone cannot block itself.
        assertEquals(View.INVISIBLE, list(R.id.lvUser).getChildAt(0).findViewById(R.id.btnX).getVisibility());
        assertEquals("phone", text(list(R.id.lvUser).getChildAt(1), R.id.tvName));

        list(R.id.lvUser).getChildAt(1).findViewById(R.id.btnX).performClick();
        confirm();
        assertTrue(AppHarness.runUntil(() -> blacklist.size() == 2, 15000));
        // Blocking appends the client's MAC, in dash form, after the existing entry.
        assertEquals("00-11-22-33-44-55", blacklist.get(1)[0]);
        assertTrue(AppHarness.runUntil(() -> list(R.id.lvUser).getChildCount() == 1, 15000)); // the router put it off

        AppHarness.clickText(page.getWindow().getDecorView(), page.getString(R.string.title_view_blacklist));
        // Lets the tab switch lay out the blacklist's rows before they are counted.
        AppHarness.run(300);
        assertEquals(2, list(R.id.lvFilterMac).getChildCount());
        assertEquals("12-34-56-78-9A-BC", text(list(R.id.lvFilterMac).getChildAt(0), R.id.tvMac));
        list(R.id.lvFilterMac).getChildAt(0).findViewById(R.id.ivX).performClick();
        confirm();
        assertTrue(AppHarness.runUntil(() -> blacklist.size() == 1 && list(R.id.lvFilterMac).getChildCount() == 1, 15000));
        // Removing the first entry leaves the blocked phone's MAC in place.
        assertEquals("00-11-22-33-44-55", blacklist.get(0)[0]);

        page.findViewById(R.id.macDeleteAll).performClick();
        confirm();
        assertTrue(AppHarness.runUntil(() -> blacklist.isEmpty() && list(R.id.lvFilterMac).getChildCount() == 0, 15000));
        // With the blacklist empty, Delete all is hidden.
        assertEquals(View.INVISIBLE, page.findViewById(R.id.macDeleteAll).getVisibility());
        AppHarness.clickText(page.getWindow().getDecorView(), page.getString(R.string.title_view_users));
        assertEquals(View.VISIBLE, list(R.id.lvUser).getVisibility());
    }

    @Test
    public void afterALogoutTheListEmptiesAndComesBackWithTheNextLogin() throws Exception {
        router.loggedIn = false; // the router now answers its pages with the login page
        assertTrue(AppHarness.runUntil(() -> list(R.id.lvUser).getChildCount() == 0, 15000));
        router.loggedIn = true;
        assertTrue(AppHarness.runUntil(() -> list(R.id.lvUser).getChildCount() == 2, 15000));
    }

    private ListView list(int id) {
        return (ListView) page.findViewById(id);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Continue in the warning dialog that asks before a change. */
    private static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // In this warning dialog, the button that goes ahead with the change has the id
        // btnNegative.
        dialog.findViewById(R.id.btnNegative).performClick();
    }
}
