package zallaVel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.sydalia.AppHarness;
import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.Main.CommonActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import router.RouterStandIn;

/** The SIM PIN page: the Metro home offers it when the SIM asks for its PIN or PUK, and from its PIN tile. */
@RunWith(RobolectricTestRunner.class)
public class PinSetViewTest {

    RouterStandIn router;
    MetroMainAct home;
    CommonActivity page;

    @After
    public void close() {
        // Ends the router and app after each test, so every test starts from a fresh
        // AppHarness.start().
        AppHarness.close();
    }

    @Test
    public void lockedSimIsUnlockedWithItsPinAfterAWrongOne() throws Exception {
        router = AppHarness.start();
        // Starts the router in the state the home's SIM notice is shown for; the unlock ends it at
        // 1.
        router.state.put("pin", "2");
        home = AppHarness.loggedInHome();
        View notice = home.findViewById(20);
        // The notice shows only once the router's answer arrives, so poll rather than assert at
        // once.
        assertTrue(AppHarness.runUntil(() -> notice.getVisibility() == View.VISIBLE, 15000));
        notice.performClick();
        openPage("3 attempts left");

        // A 2-digit PIN is refused on the page and costs no attempt: the wrong PIN below still
        // leaves 2 of 3.
        enter(R.id.edtPin, "12");
        page.findViewById(R.id.btnApply).performClick();
        assertEquals(page.getString(R.string.error_invalid_pin), helper(R.id.edtPin));
        enter(R.id.edtPin, "0000");
        page.findViewById(R.id.btnApply).performClick();
        // A well-formed wrong PIN is sent and costs one attempt, 3 to 2.
        assertTrue(AppHarness.runUntil(() -> attempts().equals("2 attempts left"), 15000));
        assertEquals(page.getString(R.string.toast_wrong_pin), ShadowToast.getTextOfLatestToast());

        enter(R.id.edtPin, "1234");
        page.findViewById(R.id.btnApply).performClick();
        assertTrue(AppHarness.runUntil(() -> page.isFinishing(), 15000));
        // Unlocking with the PIN returns this code; the PUK path returns 37266.
        assertEquals(37265, shadowOf(page).getResultCode());
        assertEquals(page.getString(R.string.toast_success_unlock_pin), ShadowToast.getTextOfLatestToast());
        assertEquals("1", router.state.get("pin"));
    }

    @Test
    public void pinIsEnabledThenChanged() throws Exception {
        router = AppHarness.start();
        home = AppHarness.loggedInHome();
        // Opens the same page from the PIN tile, with the same 20 as the notice's view id.
        home.handleMenuAction(20);
        openPage("3 attempts left");
        enter(R.id.edtPin, "1234");
        page.findViewById(R.id.btnApply).performClick();
        assertTrue(AppHarness.runUntil(() -> page.isFinishing(), 15000));
        assertEquals("1", router.state.get("pin"));

        home.handleMenuAction(20);
        openPage("3 attempts left");
        ((Spinner) ((ViewGroup) page.findViewById(R.id.spnOperateName)).getChildAt(1)).setSelection(1);
        AppHarness.run(200);
        // In this mode the PUK row takes the old PIN and the PIN row the new one.
        enter(R.id.edtPuk, "1234");
        enter(R.id.edtPin, "4321");
        page.findViewById(R.id.btnApply).performClick();
        assertTrue(AppHarness.runUntil(() -> page.isFinishing(), 15000));
        assertEquals("4321", router.state.get("pin_code"));
        assertEquals("1", router.state.get("pin"));
    }

    @Test
    public void pukUnlocksTheSimWithANewPin() throws Exception {
        router = AppHarness.start();
        router.state.put("pin", "3");
        // With no PIN attempts left the page asks for the PUK, counted from 10.
        router.state.put("pin_left", "0");
        home = AppHarness.loggedInHome();
        home.handleMenuAction(20);
        openPage("10 attempts left");

        // A 7-digit PUK is refused on the page; the 8-digit one below is sent.
        enter(R.id.edtPuk, "1234567");
        enter(R.id.edtPin, "5678");
        page.findViewById(R.id.btnApply).performClick();
        assertEquals(page.getString(R.string.error_invalid_puk), helper(R.id.edtPuk));
        enter(R.id.edtPuk, "12345678");
        page.findViewById(R.id.btnApply).performClick();
        assertTrue(AppHarness.runUntil(() -> page.isFinishing(), 15000));
        assertEquals(37266, shadowOf(page).getResultCode());
        assertEquals("1", router.state.get("pin"));
        assertEquals("5678", router.state.get("pin_code"));
    }

    /**
     * The attempts text shows the page has read the SIM state; entries made before it are not
     * tested.
     */
    private void openPage(String attempts) throws Exception {
        page = AppHarness.openNext(home, CommonActivity.class);
        assertTrue(AppHarness.runUntil(() -> attempts().equals(attempts), 15000));
    }

    private String attempts() {
        return ((TextView) page.findViewById(R.id.tvAttempt)).getText().toString();
    }

    /**
     * Form rows hold the field at child 1 and the helper text at child 3; a layout change breaks
     * both lookups.
     */
    private void enter(int row, String text) {
        ((EditText) ((ViewGroup) page.findViewById(row)).getChildAt(1)).setText(text);
    }

    private String helper(int row) {
        return ((TextView) ((ViewGroup) page.findViewById(row)).getChildAt(3)).getText().toString();
    }
}
