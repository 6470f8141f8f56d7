package com.zennora.set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.TextView;

import com.sydalia.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import router.RouterStandIn;

/** The quick setup wizard: six pages filled from the router, checked, and saved with Finish. */
@RunWith(RobolectricTestRunner.class)
public class QuickSetupActTest {

    QuickSetupAct act;

    @Test
    public void walksThePagesChecksTheInputAndSavesTheSettings() throws Exception {
        RouterStandIn router = AppHarness.start();
        router.loggedIn = true;
        router.state.put("dial_mode", "1"); // manual connection
        router.state.put("enc_type", "3,2"); // WPA2-PSK, AES+TKIP
        router.state.put("apn_active", "1");
        router.state.put("apn1.apn_name", "work");
        act = Robolectric.buildActivity(QuickSetupAct.class).setup().get();
        QuickSetupLayout wizard = act.layout;
        // Both Next buttons must be enabled before the pages are driven. runUntil gives up after
        // 10 000 ms, and the assertion then fails instead of hanging.
        assertTrue(AppHarness.runUntil(() -> wizard.welcomeNextButton.isEnabled() && wizard.dialupNextButton.isEnabled(), 10000));
        tap("Next");
        // apn_active is "1", so the profile page is filled from the apn1 fields.
        assertEquals("work", wizard.profileNameInput.getText().toString());
        wizard.profileNameInput.setText("broadband");
        wizard.profileUserInput.setText("user1");
        wizard.profilePasswordInput.setText("pass1");
        tap("Next");
        assertTrue(wizard.manualModeRadio.isChecked());
        // Switching to automatic here is what turns dial_mode "1" into "0" on save.
        wizard.autoModeRadio.performClick();
        tap("Next");
        assertEquals("MobileWiFi-0001", wizard.ssidInput.getText().toString());
        wizard.ssidInput.setText("abc");
        // "abc" is refused with a toast and the wizard stays on the SSID page, so the next tap
        // retries it.
        tap("Next");
        assertEquals("ssid too short", ShadowToast.getTextOfLatestToast());
        wizard.ssidInput.setText("HomeNet");
        tap("Next");
        // The auth spinner's position 3 comes from enc_type "3,2". It is left alone, so enc_type
        // is saved back unchanged.
        assertEquals(3, wizard.authSpinner.getSelectedItemPosition());
        wizard.keyInput.setText("short");
        tap("Next");
        assertEquals("KEY too short(Minimum 8 characters).", ShadowToast.getTextOfLatestToast());
        wizard.keyInput.setText("newpassword1");
        tap("Next");
        assertEquals("broadband user1 AUTO HomeNet ENABLE AES+TKIP", wizard.summaryProfileNameValue.getText() + " "
                + wizard.summaryUserNameValue.getText() + " " + wizard.summaryConnectionModeValue.getText() + " "
                + wizard.summarySsidValue.getText() + " " + wizard.summaryBroadcastValue.getText() + " "
                + wizard.summaryEncryptionValue.getText());

        tap("Finish");
        // Finish asks for confirmation, and only the positive button starts the save that ends the
        // activity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppHarness.runUntil(() -> act.isFinishing(), 10000));
        assertEquals("0", router.state.get("dial_mode"));
        assertEquals("broadband user1 pass1", router.state.get("apn1.apn_name") + " " + router.state.get("apn1.user") + " "
                + router.state.get("apn1.pwd"));
        assertEquals("HomeNet", router.state.get("ssid"));
        assertEquals("newpassword1", router.state.get("key"));
        assertEquals("3,2", router.state.get("enc_type"));
    }

    /** Taps the shown button with the given text, after the wizard's half-second guard against double taps. */
    private void tap(String text) throws Exception {
        AppHarness.run(600);
        AppHarness.find(act.getWindow().getDecorView(), TextView.class, text).performClick();
        // The 100 ms after the click lets the page change settle before the next lookup.
        AppHarness.run(100);
    }
}
