package n2018.activity.wifiuser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.sydalia.AppHarness;
import com.sydalia.cn.nubia.m3z.R;

import n2018.activity.home.SHome;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import router.MacFilter;
import router.RouterStandIn;

/** One Wi-Fi user, opened from a row of the dashboard's user lists: its details, and the blacklist. */
@RunWith(RobolectricTestRunner.class)
public class SWifiUserTest {

    SHome home;

    @After
    public void close() {
        AppHarness.close();
    }

    /** Taps the dashboard's row that shows the name and opens the user's page. */
    private SWifiUser open(String name) throws Exception {
        assertTrue(name, AppHarness.runUntil(() -> AppHarness.findText(home.getWindow().getDecorView(), name) != null, 15000));
        View row = AppHarness.findText(home.getWindow().getDecorView(), name);
        // Climbs until the view is a direct child of the ListView, so that the list can give its
        // position.
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        ListView list = (ListView) row.getParent();
        int position = list.getPositionForView(row);
        // The position is passed as both the position and the id.
        list.performItemClick(row, position, position);
        return AppHarness.openNext(home, SWifiUser.class);
    }

    private static View blackSwitch(SWifiUser user) {
        // The blacklist switch is the second child of the first child of vgBlack; its grandparent
        // is the row that can be hidden.
        return ((ViewGroup) ((ViewGroup) user.findViewById(R.id.vgBlack)).getChildAt(0)).getChildAt(1);
    }

    /** Taps the blacklist switch and the prompt's button that goes on. */
    private static void toggle(SWifiUser user, int go) {
        blackSwitch(user).performClick();
        String button = user.getString(go);
        // The prompt's button is found by the text of the resource passed in.
        AppHarness.clickText(AppHarness.dialogWith(button).getWindow().getDecorView(), button);
    }

    @Test
    public void aUserIsShownPutOnTheBlacklistAndTakenOff() throws Exception {
        RouterStandIn router = AppHarness.start("M3Z_V1.0.09");
        router.loggedIn = true;
        MacFilter filter = router.part(MacFilter.class);
        home = AppHarness.routerHome();

        // the phone itself cannot be blacklisted
        SWifiUser self = open("phone");
        // For the phone, the whole switch row is hidden, not only disabled.
        assertEquals(View.GONE, ((View) blackSwitch(self).getParent().getParent()).getVisibility());
        self.finish();

        SWifiUser laptop = open("laptop");
        String shown = AppHarness.texts(laptop.getWindow().getDecorView());
        assertTrue(shown, shown.contains("66-77-88-99-AA-BB") && shown.contains("192.168.0.101"));
        toggle(laptop, R.string.dialog_right_button_add_to_black_list);
        assertTrue(AppHarness.runUntil(() -> laptop.getString(R.string.toast_wifi_user_add_to_black_list_success, "laptop")
                .equals(ShadowToast.getTextOfLatestToast()), 15000));
        assertEquals(1, filter.blacklist.size());
        // A blacklist entry holds the MAC and the name, in that order.
        assertEquals("66-77-88-99-AA-BB laptop", String.join(" ", filter.blacklist.get(0)));
        assertEquals("1", router.state.get("mode"));
        // A blacklisted user is also dropped from the router's clients.
        assertTrue(router.clients.stream().noneMatch(c -> c[0].equals("laptop")));
        laptop.finish();

        // the heartbeat lists it in the blacklist, from where it is taken off
        assertTrue(AppHarness.runUntil(() -> {
            List<ListView> lists = AppHarness.all(home.findViewById(R.id.vgUsersLists), ListView.class);
            return lists.size() > 1 && !AppHarness.texts(lists.get(0)).contains("laptop")
                    && AppHarness.texts(lists.get(lists.size() - 1)).contains("laptop");
        }, 15000));
        SWifiUser black = open("laptop");
        // A page opened from the blacklist is marked with the wifi_user_is_black extra.
        assertTrue(black.getIntent().getBooleanExtra("wifi_user_is_black", false));
        toggle(black, R.string.dialog_right_button_from_black_list);
        assertTrue(AppHarness.runUntil(() -> black.getString(R.string.toast_wifi_user_remove_from_black_list_success, "laptop")
                .equals(ShadowToast.getTextOfLatestToast()), 15000));
        assertTrue(filter.blacklist.isEmpty());
    }

    @Test
    public void aUserPutOnTheBlacklistIsTakenOffAgainOnTheSameScreen() throws Exception {
        RouterStandIn router = AppHarness.start("M3Z_V1.0.09");
        router.loggedIn = true;
        MacFilter filter = router.part(MacFilter.class);
        home = AppHarness.routerHome();
        SWifiUser laptop = open("laptop");
        toggle(laptop, R.string.dialog_right_button_add_to_black_list);
        assertTrue(AppHarness.runUntil(() -> laptop.getString(R.string.toast_wifi_user_add_to_black_list_success, "laptop")
                .equals(ShadowToast.getTextOfLatestToast()), 15000));
        // The switch is tapped again without reopening the page, so it must already show the new
        // blacklist state.
        toggle(laptop, R.string.dialog_right_button_from_black_list);
        assertTrue(AppHarness.runUntil(() -> laptop.getString(R.string.toast_wifi_user_remove_from_black_list_success, "laptop")
                .equals(ShadowToast.getTextOfLatestToast()), 15000));
        assertTrue(filter.blacklist.isEmpty());
    }
}
