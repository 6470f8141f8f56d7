package n2018.activity.pin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.sydalia.AppHarness;
import com.sydalia.cn.nubia.m3z.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import router.RouterStandIn;

/** The n2018 SIM PIN page, opened from More: the PIN lock on and off, a new PIN, and the PUK once the PIN is blocked. */
@RunWith(RobolectricTestRunner.class)
public class SPinSettingTest {

    SPinSetting page;
    RouterStandIn router;

    @After
    public void close() {
        AppHarness.close();
    }

    /**
     * The notice shows the attempts left, read here as ": " followed by the count.
     */
    private boolean notice(String left) {
        return AppHarness.texts(page.findViewById(R.id.tvNotice)).contains(left);
    }

    /** Types the codes into the popup now showing and taps its OK; returns whether it closed. */
    private boolean enter(String... codes) throws Exception {
        View popup = AppHarness.popup(page);
        // One code goes to the single field. Two codes are the old and new PIN, for the two-field
        // popup.
        int[] fields = codes.length == 1 ? new int[] {R.id.edtInput} : new int[] {R.id.edtInput1, R.id.edtInput2};
        for (int i = 0; i < codes.length; i++) {
            ((EditText) popup.findViewById(fields[i])).setText(codes[i]);
        }
        popup.findViewById(R.id.btnRight).performClick();
        // A popup that is no longer shown accepted the input; one still shown refused it.
        return !popup.isShown();
    }

    private void lockSwitch() {
        ((ViewGroup) page.findViewById(R.id.vgEnablePin)).getChildAt(1).performClick();
    }

    @Test
    public void pinLockIsSwitchedOnChangedThenUnblockedWithThePuk() throws Exception {
        router = AppHarness.start("M3Z_V1.0.09");
        router.loggedIn = true;
        page = AppHarness.openMoreItem(1, SPinSetting.class);
        // Starts with three attempts left.
        assertTrue(AppHarness.runUntil(() -> page.findViewById(R.id.tvNotice) != null && notice(": 3"), 15000));

        lockSwitch();
        // The popup closes on any PIN, and the router then judges it, so 1111 costs one attempt.
        assertTrue(enter("1111"));
        assertTrue(AppHarness.runUntil(() -> notice(": 2"), 15000));
        assertEquals(page.getString(R.string.toast_wrong_pin), ShadowToast.getTextOfLatestToast());
        lockSwitch();
        assertEquals(false, enter("")); // a PIN is asked for
        assertTrue(enter("1234"));
        assertTrue(AppHarness.runUntil(() -> page.findViewById(R.id.vgResetPin).getVisibility() == View.VISIBLE, 15000));
        assertEquals("1", router.state.get("pin"));

        page.findViewById(R.id.vgResetPin).performClick();
        // An empty new PIN keeps the popup open.
        assertEquals(false, enter("1234", ""));
        assertTrue(enter("1234", "4321"));
        assertTrue(AppHarness.runUntil(() -> "4321".equals(router.state.get("pin_code")), 15000));

        // three wrong PINs block it; the PUK and a new PIN unblock it
        for (int i = 0; i < 3; i++) {
            // Attempts left after this wrong PIN: 2, then 1, then 0, at which point the PUK form
            // shows instead of a count.
            int left = 2 - i;
            lockSwitch();
            assertTrue(enter("9999"));
            assertTrue(AppHarness.runUntil(() -> left == 0 ? page.findViewById(R.id.vgPuk).getVisibility() == View.VISIBLE
                    : notice(": " + left), 15000));
        }
        // Blocked. Children 3 and 5 of the PUK form take the PUK and the new PIN.
        assertEquals("3", router.state.get("pin"));
        ((EditText) ((ViewGroup) page.findViewById(R.id.vgPuk)).getChildAt(3)).setText("12345678");
        ((EditText) ((ViewGroup) page.findViewById(R.id.vgPuk)).getChildAt(5)).setText("5678");
        page.findViewById(R.id.btnRight).performClick();
        // The PUK returns pin to 1 and stores the new PIN code.
        assertTrue(AppHarness.runUntil(() -> "1".equals(router.state.get("pin")), 15000));
        assertEquals("5678", router.state.get("pin_code"));
        assertTrue(AppHarness.runUntil(() -> page.findViewById(R.id.vgEnablePin).getVisibility() == View.VISIBLE, 15000));
    }
}
