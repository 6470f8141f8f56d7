package zallaVel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.sydalia.AppHarness;
import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.Main.CommonActivity;

import ch.ielse.view.BLSwitchView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import router.Extender;
import router.RouterStandIn;

/** The Wi-Fi extender, opened from the Metro home's slide menu: switch it on, pick a network, join it with its key. */
@RunWith(RobolectricTestRunner.class)
public class PageExtenderTest {

    RouterStandIn router;
    MetroMainAct home;
    CommonActivity page;
    BLSwitchView onOff;
    Intent request;

    @Before
    public void openExtender() throws Exception {
        router = AppHarness.start();
        List<String[]> networks = router.part(Extender.class).networks;
        networks.add(new String[] {"CoffeeShop", "AA-BB-CC-00-00-01", "6", "-50", "WPA2", "latte1234"});
        // Net1 to Net5 make seven networks in all, more than the five a page.
        for (int i = 1; i <= 5; i++) {
            networks.add(new String[] {"Net" + i, "AA-BB-CC-00-00-1" + i, "11", "-70", "WPA/WPA2", "netkey-" + i});
        }
        networks.add(new String[] {"FreeNet", "AA-BB-CC-00-00-02", "1", "-60", "FREE", ""});
        home = AppHarness.loggedInHome();
        home.handleMenuAction(6);
        page = AppHarness.openNext(home, CommonActivity.class);
        onOff = AppHarness.find(page.getWindow().getDecorView(), BLSwitchView.class);
        // Waits for the first read of the extender settings, then 300 ms more, so the switch shows
        // the router's state before it is checked.
        assertTrue(AppHarness.runUntil(() -> router.requests().contains("GET mark_set_extender.w.xml"), 15000));
        AppHarness.run(300);
        assertFalse(onOff.a());
        onOff.performClick(); // on: the networks in reach show, five a page
        assertTrue(AppHarness.runUntil(() -> screen().contains("CoffeeShop") && screen().contains("FreeNet"), 15000));
    }

    @After
    public void close() {
        AppHarness.close();
    }

    @Test
    public void aNetworkIsJoinedWithItsKey() throws Exception {
        CommonActivity join = pick("CoffeeShop");
        EditText key = (EditText) join.findViewById(R.id.edtSecurity);
        View joinButton = AppHarness.findText(join.getWindow().getDecorView(), join.getString(R.string.title_join));
        key.setText("latte");
        assertFalse(joinButton.isEnabled()); // a WPA key has eight characters or more
        key.setText("latte1234");
        joinButton.performClick();
        answer(join);

        assertTrue(AppHarness.runUntil(() -> "CoffeeShop".equals(router.state.get("ext_ssid"))
                && router.state.get("extender").contains("COMPLETED"), 15000));
        // The joined network shows with its security on the line below its name.
        assertTrue(AppHarness.runUntil(() -> screen().contains("CoffeeShop\nWPA2\n"), 15000));
    }

    @Test
    public void aWrongKeyDoesNotJoinAndIsOfferedAgainForThatNetwork() throws Exception {
        CommonActivity join = pick("Net2");
        ((EditText) join.findViewById(R.id.edtSecurity)).setText("netkey-9");
        AppHarness.clickText(join.getWindow().getDecorView(), join.getString(R.string.title_join));
        answer(join);
        assertTrue(AppHarness.runUntil(() -> "netkey-9".equals(router.state.get("ext_key")), 15000));
        // Four more seconds without COMPLETED show that the wrong key failed, rather than that the
        // join was slow.
        AppHarness.run(4000);
        assertFalse(router.state.get("extender").contains("COMPLETED"));

        CommonActivity again = pick("Net2");
        EditText key = (EditText) again.findViewById(R.id.edtSecurity);
        // The key page for the same network comes back filled with the last key tried.
        assertEquals("netkey-9", key.getText().toString());
        key.setText("netkey-2");
        AppHarness.clickText(again.getWindow().getDecorView(), again.getString(R.string.title_join));
        answer(again);
        assertTrue(AppHarness.runUntil(() -> screen().contains("Net2\nWPA/WPA2\n"), 15000));

        onOff.performClick(); // off: the extender leaves the network
        assertTrue(AppHarness.runUntil(() -> "0".equals(router.state.get("ext_state")) && !onOff.a(), 15000));
        // Leaving the network sets extender to -1.
        assertEquals("-1", router.state.get("extender"));
    }

    @Test
    public void reopenedWhileJoinedATapOpensTheNetworkTapped() throws Exception {
        CommonActivity join = pick("CoffeeShop");
        ((EditText) join.findViewById(R.id.edtSecurity)).setText("latte1234");
        AppHarness.clickText(join.getWindow().getDecorView(), join.getString(R.string.title_join));
        answer(join);
        assertTrue(AppHarness.runUntil(() -> router.state.get("extender").contains("COMPLETED"), 15000));
        AppHarness.back(page);
        home.handleMenuAction(6);
        page = AppHarness.openNext(home, CommonActivity.class);
        // the joined network, first by name, leaves the list; the rows below it open their own networks
        assertTrue(AppHarness.runUntil(() -> screen().contains("CoffeeShop\nWPA2\n") && !listed().contains("CoffeeShop") && listed().contains("Net5"), 15000));
        // Once the joined network leaves the list, the rows below it shift. The intent's wifi_name
        // shows the tap still opened the network tapped.
        assertEquals("Net5", pick("Net5").getIntent().getStringExtra("wifi_name"));
    }

    /** Taps the network in the list; returns the page that asks for its key. */
    private CommonActivity pick(String ssid) {
        View row = AppHarness.findText(AppHarness.find(page.getWindow().getDecorView(), RecyclerView.class), ssid);
        // The text found sits inside the row. The loop climbs to the ancestor tagged with an
        // Integer, which is the row that takes the click.
        while (!(row.getTag() instanceof Integer)) {
            row = (View) row.getParent();
        }
        row.performClick();
        // Kept so that answer can hand the key page's result back to this request.
        request = shadowOf(page).getNextStartedActivityForResult().intent;
        return AppHarness.open(CommonActivity.class, request);
    }

    /** Hands the key page's answer back to the extender page, as the system does when it closes. */
    private void answer(CommonActivity join) {
        assertTrue(join.isFinishing());
        shadowOf(page).receiveResult(request, shadowOf(join).getResultCode(), shadowOf(join).getResultIntent());
    }

    private String listed() {
        return AppHarness.texts(AppHarness.find(page.getWindow().getDecorView(), RecyclerView.class));
    }

    private String screen() {
        return AppHarness.texts(page.getWindow().getDecorView());
    }
}
