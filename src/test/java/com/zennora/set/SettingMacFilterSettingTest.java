package com.zennora.set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.sydalia.AppHarness;
import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.Main.CommonActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import router.MacFilter;
import router.RouterStandIn;

/** The MAC filter page of the advanced settings: off, allow or deny, a list of up to ten MACs, and the connected clients. */
@RunWith(RobolectricTestRunner.class)
public class SettingMacFilterSettingTest {

    RouterStandIn router;
    CommonActivity page;
    SettingMacFilterSetting filter;

    @Before
    public void openFromTheAdvancedMenu() throws Exception {
        router = AppHarness.start();
        router.loggedIn = true;
        router.state.put("mode", "2");
        router.part(MacFilter.class).blacklist.add(new String[] {"AA-BB-CC-DD-EE-01", "tablet"});
        page = AppHarness.openAdvanced(R.string.setting_advance_macfilter);
        filter = AppHarness.find(page.getWindow().getDecorView(), SettingMacFilterSetting.class, null);
        // Two items: the saved MAC and the "xx-kk" item, which stays last as the lists below show.
        assertTrue(AppHarness.runUntil(() -> filter.userListView != null && filter.macList.size() == 2, 10000));
        assertEquals(2, filter.modeSpinner.getSelectedItemPosition()); // allow list
        assertEquals("[AA-BB-CC-DD-EE-01, xx-kk]", filter.macList.toString());
        String shown = AppHarness.texts(filter);
        // The connected client "laptop", with this MAC, is the one tapped in the add test.
        assertTrue(shown, shown.contains("laptop\n") && shown.contains("66-77-88-99-AA-BB\n"));
    }

    @Test
    public void addsEditsAndSavesTheListAndMode() throws Exception {
        // a connected client is added by a tap, once
        clickClient(2);
        clickClient(2);
        // Typed in lowercase without separators. The list shows it uppercased with dashes,
        // appended after the client.
        add("a1b2c3d4e5f6");
        // A long press on row 0 edits that entry in place, so EE-01 becomes EE-02 at the same
        // position.
        row(0).performLongClick();
        AppHarness.answerDialog("OK", "aabbccddee02"); // the dialog takes twelve hex digits
        assertEquals("[AA-BB-CC-DD-EE-02, 66-77-88-99-AA-BB, A1-B2-C3-D4-E5-F6, xx-kk]", filter.macList.toString());

        filter.modeSpinner.setSelection(1); // block list
        // The 100 ms lets the mode change take effect before Apply.
        AppHarness.run(100);
        apply();
        assertTrue(AppHarness.runUntil(() -> page.isFinishing(), 10000));
        assertEquals("1", router.state.get("mode"));
        StringBuilder saved = new StringBuilder();
        for (String[] entry : router.part(MacFilter.class).blacklist) {
            saved.append(entry[0]).append(' ');
        }
        // Three entries are saved in list order. "xx-kk" is not among them.
        assertEquals("AA-BB-CC-DD-EE-02 66-77-88-99-AA-BB A1-B2-C3-D4-E5-F6 ", saved.toString());
        assertEquals(1, router.clients.size()); // the blocked laptop is off the Wi-Fi
    }

    @Test
    public void refusesABadOrRepeatedMacKeepsTenAndReportsAFailedSave() throws Exception {
        // Each is refused with an invalid or a duplicate warning. The last matches the saved
        // AA-BB-CC-DD-EE-01 once formatted.
        for (String bad : Arrays.asList("12345", "000000000000", "AABBCCDDEE01")) {
            add(bad);
            String warning = AppHarness.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
            assertTrue(warning, warning.contains(page.getString(R.string.macfiltersetting_warning_invalidmac))
                    || warning.contains(page.getString(R.string.portforwardsetting_warning_macduplicate)));
            AppHarness.answerDialog("Cancel");
        }
        // Nine more, from "AABBCCDDEE02" to "AABBCCDDEE10", on top of the saved one make ten.
        for (int i = 2; i <= 10; i++) {
            add(String.format("AABBCCDDEE%02d", i));
        }
        assertEquals(10, filter.macList.size()); // full: no add row left
        // Once full, the last row holds a plain TextView instead of the add Button.
        assertTrue(((ViewGroup) row(9)).getChildAt(0) instanceof android.widget.TextView && !(((ViewGroup) row(9)).getChildAt(0) instanceof Button));

        router.loggedIn = false; // the router's session ended
        apply();
        assertTrue(AppHarness.runUntil(() -> page.getString(R.string.auth_lost).equals(ShadowToast.getTextOfLatestToast()), 10000));
        // The failed save leaves the router with its one saved entry.
        assertEquals(1, router.part(MacFilter.class).blacklist.size());
    }

    private void clickClient(int position) throws Exception {
        filter.userListView.performItemClick(null, position, 0);
        AppHarness.run(100);
    }

    private View row(int i) {
        return filter.macLayout.macList.getChildAt(i);
    }

    /** Taps the add button under the list and answers its dialog. */
    private void add(String mac) throws Exception {
        ((ViewGroup) row(filter.macLayout.macList.getChildCount() - 1)).getChildAt(0).performClick();
        // The add dialog is answered with OK and the typed MAC.
        AppHarness.answerDialog("OK", mac);
    }

    private void apply() {
        AppHarness.find(page.getWindow().getDecorView(), Button.class, page.getString(R.string.apply)).performClick();
    }
}
