/*
 * Drives the Wi-Fi settings pages from a logged-in home screen against a RouterStandIn, then
 * checks the router's stored state and what the pages show. Each test starts the harness, logs in
 * and fires the home's menu action 2. Saves and reads finish asynchronously, so every outcome is
 * polled with AppHarness.runUntil. With no firmware version set, action 2 opens the channel page
 * directly; after setFirmwareVersion it opens a list whose first row leads to the guest Wi-Fi
 * page. The router and home fields are filled in by each test, and close shuts the harness after
 * every test.
 */
package com.page.view.wifisetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.sydalia.AppHarness;
import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.Main.CommonActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import router.RouterStandIn;
import zallaVel.MetroMainAct;

/** The Wi-Fi pages the Metro home's Wi-Fi row opens: the channel (older firmware) or the menu of guest Wi-Fi and channel. */
@RunWith(RobolectricTestRunner.class)
public class PageWifiSetViewTest {

    RouterStandIn router;
    MetroMainAct home;

    /**
     * Runs after every test, passed or failed, so the next test's AppHarness.start begins with the
     * harness closed.
     */
    @After
    public void close() {
        AppHarness.close();
    }

    @Test
    public void channelIsSavedAndSetBackToAuto() throws Exception {
        router = AppHarness.start();
        home = AppHarness.loggedInHome();
        CommonActivity page = openChannel();
        // The spinner starts on "Auto". Choosing position 6 is enough to save, with no confirm
        // step: the page finishes with result code 4 and the router holds "6" under "ch".
        assertEquals("Auto\n", AppHarness.texts(selected(page)));
        selected(page).setSelection(6);
        assertTrue(AppHarness.runUntil(() -> page.isFinishing(), 15000));
        assertEquals(4, shadowOf(page).getResultCode());
        assertEquals("6", router.state.get("ch"));

        // A second open reads the stored channel back, so the spinner sits at 6. The page's btn
        // then sets the stored channel to "0" and finishes the page.
        CommonActivity again = openChannel();
        assertEquals(6, selected(again).getSelectedItemPosition());
        again.findViewById(R.id.btn).performClick();
        assertTrue(AppHarness.runUntil(() -> again.isFinishing(), 15000));
        assertEquals("0", router.state.get("ch"));
    }

    @Test
    public void aChannelTheRouterRefusesKeepsThePageOpen() throws Exception {
        router = AppHarness.start();
        home = AppHarness.loggedInHome();
        CommonActivity page = openChannel();
        router.updating = true; // every request is answered with 403
        selected(page).setSelection(6);
        // A refused save shows the operate-failed toast and leaves the page open, unlike the
        // success path, which finishes it.
        assertTrue(AppHarness.runUntil(() -> page.getString(R.string.toast_operate_failed).equals(ShadowToast.getTextOfLatestToast()), 15000));
        assertFalse(page.isFinishing());
    }

    @Test
    public void guestWifiIsSwitchedOnRenamedAndTimed() throws Exception {
        router = AppHarness.start();
        // With this firmware version, the Wi-Fi row opens a three-row menu instead of the channel
        // page, and row 0 is Guest Wi-Fi.
        router.setFirmwareVersion("M3Z_V1.0.07");
        home = AppHarness.loggedInHome();
        home.handleMenuAction(2);
        CommonActivity menu = AppHarness.openNext(home, CommonActivity.class);
        ListView rows = (ListView) menu.findViewById(R.id.lv);
        assertEquals("Guest Wi-Fi\nWi-Fi channel\nWi-Fi extender\n", AppHarness.texts(rows));
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        CommonActivity page = AppHarness.openNext(menu, CommonActivity.class);
        PageWifiSetGuestView guest = AppHarness.find(page.getWindow().getDecorView(), PageWifiSetGuestView.class);
        // cbxEnableGuestWifi is a compound row whose child 1 is the checkbox. The test waits until
        // the page has read wifiConfig and left its loading state before it reads or touches the
        // box.
        CheckBox enable = (CheckBox) ((ViewGroup) page.findViewById(R.id.cbxEnableGuestWifi)).getChildAt(1);
        assertTrue(AppHarness.runUntil(() -> guest.wifiConfig != null && !guest.formState.loading, 15000));
        assertFalse(enable.isChecked());

        // Toasts are cleared before each save, so the success toast found afterwards comes from
        // that save and not an earlier one.
        ShadowToast.reset();
        enable.performClick();
        // Ticking the box stores "1" under "ind_1" on the router and makes the vgWifi row visible.
        assertTrue(AppHarness.runUntil(() -> "1".equals(router.state.get("ind_1")), 15000));
        assertTrue(AppHarness.runUntil(() -> page.findViewById(R.id.vgWifi).isShown(), 5000));
        // the save is done once it says so (it then shows the guest time it read back)
        assertTrue(AppHarness.runUntil(() -> page.getString(R.string.toast_success_set_wifi_guest).equals(ShadowToast.getTextOfLatestToast()), 15000));
        assertEquals("MobileWiFi-Guest", guest.wifiText.getText().toString());

        // vgWifi opens a popup whose OK button stays disabled for a three-character name. A valid
        // save writes the name to ssid_1, the password to key_1 and "4,3" to enc_type_1, then
        // shows the name in wifiText.
        page.findViewById(R.id.vgWifi).performClick();
        guest.popupViews.nameEdt.setText("abc");
        assertFalse(guest.popupViews.okBtn.isEnabled()); // a name needs four characters
        guest.popupViews.nameEdt.setText("Visitors");
        guest.popupViews.passwordEdt.setText("guestpass1");
        assertTrue(guest.popupViews.okBtn.isEnabled());
        ShadowToast.reset();
        guest.popupViews.okBtn.performClick();
        assertTrue(AppHarness.runUntil(() -> "Visitors".equals(router.state.get("ssid_1")), 15000));
        assertEquals("guestpass1", router.state.get("key_1"));
        assertEquals("4,3", router.state.get("enc_type_1"));
        assertTrue(AppHarness.runUntil(() -> page.getString(R.string.toast_success_set_wifi_guest).equals(ShadowToast.getTextOfLatestToast()), 15000));
        assertEquals("Visitors", guest.wifiText.getText().toString());

        // vgTime opens a dialog with a NumberPicker. Picker value 2 is stored as guest_hours "4"
        // and shown as "4 hours", so the picker value is not the hour count itself.
        page.findViewById(R.id.vgTime).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        AppHarness.find(picker.getWindow().getDecorView(), NumberPicker.class).setValue(2);
        AppHarness.clickText(picker.getWindow().getDecorView(), page.getString(android.R.string.ok));
        assertTrue(AppHarness.runUntil(() -> "4".equals(router.state.get("guest_hours")), 15000));
        TextView time = (TextView) ((ViewGroup) page.findViewById(R.id.vgTime)).getChildAt(1);
        assertTrue(AppHarness.runUntil(() -> "4 hours".equals(time.getText().toString()), 15000));

        // Reopening shows a countdown instead of the chosen hours. Both "4 h 0 min" and "3 h 59
        // min" are accepted, depending on whether a minute has passed before the read.
        rows.performItemClick(rows.getChildAt(0), 0, 0); // opened again, it shows the time left
        CommonActivity again = AppHarness.openNext(menu, CommonActivity.class);
        PageWifiSetGuestView reloaded = AppHarness.find(again.getWindow().getDecorView(), PageWifiSetGuestView.class);
        assertTrue(AppHarness.runUntil(() -> reloaded.wifiConfig != null && !reloaded.formState.loading, 15000));
        assertEquals("Visitors", reloaded.wifiText.getText().toString());
        assertTrue(reloaded.timeText.getText().toString().matches("4 h 0 min|3 h 59 min"));
    }

    /**
     * Opens the Wi-Fi row and waits until the channel spinner has a selection listener. A
     * setSelection made before that would reach no listener, so nothing would be saved.
     */
    private CommonActivity openChannel() throws Exception {
        home.handleMenuAction(2);
        CommonActivity page = AppHarness.openNext(home, CommonActivity.class);
        assertTrue(AppHarness.runUntil(() -> selected(page).getOnItemSelectedListener() != null, 15000));
        return page;
    }

    /**
     * spnWifiChannel is a compound row and child 1 is the spinner; each call looks it up again on
     * the page it is given.
     */
    private static Spinner selected(CommonActivity page) {
        return (Spinner) ((ViewGroup) page.findViewById(R.id.spnWifiChannel)).getChildAt(1);
    }
}
