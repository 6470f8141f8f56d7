package com.zennora.set.advance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sydalia.AppHarness;
import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.Main.CommonActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import router.RouterStandIn;

/** The SIM PIN page of the advanced settings: enable, disable, change, verify, PUK unlock and the attempts left. */
@RunWith(RobolectricTestRunner.class)
public class SetPinLayoutTest {

    RouterStandIn router;
    CommonActivity page;
    SetPinLayout pin;

    @Before
    public void logIn() throws Exception {
        router = AppHarness.start();
        router.loggedIn = true;
    }

    @Test
    public void enablesChangesDisablesVerifiesAndUnblocksThePin() throws Exception {
        open(R.string.w_pinenabled, "3");
        pin.pinInput.setText("0000");
        apply();
        // A wrong PIN costs one attempt (3 to 2), shows a failure toast and clears the input.
        assertTrue(AppHarness.runUntil(() -> pin.attemptsText.getText().toString().endsWith("2"), 10000));
        assertEquals(page.getString(R.string.operation_failed), ShadowToast.getTextOfLatestToast());
        assertEquals("", pin.pinInput.getText().toString());
        pin.pinInput.setText("1234");
        applyAndClose();
        // Stored "pin" "1" means enabled; the right PIN also restores the attempts to 3.
        assertEquals("1", router.state.get("pin"));
        assertEquals("3", router.state.get("pin_left"));

        open(R.string.w_pindisabled, null);
        // Position 1 is the change operation, which shows the new PIN row.
        pin.operatorSpinner.setSelection(1);
        assertTrue(AppHarness.runUntil(() -> pin.newPinRow.getVisibility() == View.VISIBLE, 5000));
        pin.pinInput.setText("1234");
        pin.newPinInput.setText("5678");
        applyAndClose();
        assertEquals("5678", router.state.get("pin_code"));

        open(R.string.w_pindisabled, null);
        pin.pinInput.setText("5678");
        applyAndClose();
        assertEquals("0", router.state.get("pin"));

        // A stored "pin" of "2" makes the page offer verification instead.
        router.state.put("pin", "2");
        open(R.string.w_pinverify, null);
        pin.pinInput.setText("5678");
        applyAndClose();
        assertEquals("1", router.state.get("pin"));

        // "pin" "3" with no PIN attempts left puts the page in PUK mode with ten attempts.
        router.state.put("pin", "3");
        router.state.put("pin_left", "0");
        open(R.string.w_pinpuklocked, "10");
        // In PUK mode the first input takes the PUK, and the new PIN goes in the second.
        assertEquals(page.getString(R.string.pinsetting_pukcode), pin.pinLabel.getText().toString());
        pin.pinInput.setText("12345678");
        pin.newPinInput.setText("4321");
        applyAndClose();
        assertEquals("1", router.state.get("pin"));
        assertEquals("4321", router.state.get("pin_code"));
    }

    @Test
    public void shortPinsAndPukLengthsAreRefused() throws Exception {
        open(R.string.w_pinenabled, "3");
        pin.pinInput.setText("123");
        apply();
        assertEquals(page.getString(R.string.pinsetting_pincode_errorshort), error(pin.pinInput));

        router.state.put("pin", "3");
        open(R.string.w_pinpuklocked, "10");
        // PUKs of 3 and 9 digits are both refused (8 is accepted), and the two warnings show
        // together.
        for (String puk : new String[] {"123", "123456789"}) {
            pin.pinInput.setText(puk);
            pin.newPinInput.setText("12");
            apply();
            assertEquals(page.getString(R.string.pinsetting_pukcode_errorlength), error(pin.pinInput));
            assertEquals(page.getString(R.string.pinsetting_pincode_errorshort), error(pin.newPinInput));
        }
        AppHarness.run(300);
        assertFalse(router.requests().toString(), router.requests().toString().contains("set_pin.xml"));
    }

    /** Opens the page from the advanced menu and waits until it offers the given operation (and attempts left). */
    private void open(int operation, String attempts) throws Exception {
        page = AppHarness.openAdvanced(R.string.setting_advance_pin);
        pin = AppHarness.find(page.getWindow().getDecorView(), SetPinLayout.class, null);
        // The adapter is null until the state has loaded, and a null attempts count skips that
        // check.
        assertTrue(AppHarness.runUntil(() -> pin.operatorAdapter != null && pin.operatorAdapter.displayText().equals(page.getString(operation))
                && (attempts == null || pin.attemptsText.getText().toString().endsWith(attempts)), 10000));
    }

    private void apply() {
        AppHarness.find(page.getWindow().getDecorView(), Button.class, page.getString(R.string.apply)).performClick();
    }

    private void applyAndClose() throws Exception {
        apply();
        assertTrue(AppHarness.runUntil(() -> page.isFinishing(), 10000));
        assertEquals(page.getString(R.string.operation_succeeds), ShadowToast.getTextOfLatestToast());
    }

    /** The warning shown under an input. */
    private static String error(TextView input) {
        // The warning is the third child of the input's parent, so this depends on that layout
        // order.
        TextView warning = (TextView) ((android.view.ViewGroup) input.getParent()).getChildAt(2);
        // Null means no warning is showing.
        return warning.getVisibility() == View.VISIBLE ? warning.getText().toString() : null;
    }
}
