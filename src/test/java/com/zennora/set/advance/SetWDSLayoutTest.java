package com.zennora.set.advance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.Button;

import com.sydalia.AppHarness;
import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.DialogHelper;
import com.sydalia.ui.Main.CommonActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import router.Extender;
import router.RouterStandIn;

/** The WDS page of the advanced settings: on/off, a scan for access points, adding one by MAC with a comment, deleting. */
@RunWith(RobolectricTestRunner.class)
public class SetWDSLayoutTest {

    RouterStandIn router;
    CommonActivity page;
    SetWDSLayout wds;

    @Before
    public void logIn() throws Exception {
        router = AppHarness.start();
        router.loggedIn = true;
        // the access points around the router, the sixth on the scan's second page
        String[][] around = {{"Cafe", "00:AA:BB:CC:DD:01", "1", "40", "FREE", ""}, {"Office", "00:AA:BB:CC:DD:02", "6", "55", "WPA2", "o"},
                {"Library", "00:AA:BB:CC:DD:03", "6", "60", "WPA2", "l"}, {"Home-2G", "00:AA:BB:CC:DD:04", "11", "65", "WPA2", "h"},
                {"Shop", "00:AA:BB:CC:DD:05", "3", "70", "WPA", "s"}, {"Garden", "00:AA:BB:CC:DD:06", "9", "80", "FREE", ""}};
        // Six access points are seeded so that the scan result needs a second page, which the
        // first test checks by waiting for "Garden".
        router.part(Extender.class).networks.addAll(java.util.Arrays.asList(around));
    }

    @Test
    public void switchesWdsOnFindsAnAccessPointAndAddsIt() throws Exception {
        open();
        // WDS starts off, and the MAC field stays disabled until WDS is switched on and applied.
        assertTrue(wds.disableButton.isChecked());
        assertFalse(wds.macEdit.isEnabled());
        wds.enableButton.performClick();
        AppHarness.find(page.getWindow().getDecorView(), Button.class, page.getString(R.string.apply)).performClick();
        // The MAC field becomes enabled only after the router has taken the change, so the test
        // waits here before reading the router state.
        assertTrue(AppHarness.runUntil(() -> wds.macEdit.isEnabled(), 10000));
        assertEquals("1", router.state.get("wds.state"));
        // Switching WDS on also writes mode "3".
        assertEquals("3", router.state.get("wds.mode"));

        // the scan reads every page: the sixth access point is on the second
        wds.searchView.performClick();
        assertTrue(AppHarness.runUntil(() -> AppHarness.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Garden"),
                10000));
        Dialog found = ShadowDialog.getLatestDialog();
        // Position 1 is "Office", the second access point. Picking it closes the dialog.
        AppHarness.find(found.getWindow().getDecorView(), WifiScanList.class, null).performItemClick(null, 1, 0);
        assertFalse(found.isShowing());
        // The page shows the MAC with dashes, while the router stores it with colons:
        // "00:AA:BB:CC:DD:02" is shown as "00-AA-BB-CC-DD-02".
        assertEquals("00-AA-BB-CC-DD-02", wds.macEdit.getText().toString());

        wds.commentEdit.setText("office");
        wds.addView.performClick();
        // The loader must be gone too, so that the request has finished before the router state is
        // read.
        assertTrue(AppHarness.runUntil(() -> wds.entries.size() == 1 && DialogHelper.getSharedLoader() == null, 10000));
        assertEquals("00-AA-BB-CC-DD-02", wds.entries.get(0).mac);
        assertEquals("office", wds.entries.get(0).comment);
        // The router keeps each entry as "mac,comment", and entries are joined by ";".
        assertEquals("00:AA:BB:CC:DD:02,office", router.state.get("wds.list"));
        // the same access point again is refused
        wds.addView.performClick();
        assertEquals(page.getString(R.string.wdssetting_macaddresswarning), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deletesOnEitherPageAndKeepsTheListToEight() throws Exception {
        // Eight entries, the most the page accepts, are seeded in the router's own format before
        // the page opens.
        router.state.put("wds.state", "1");
        router.state.put("wds.mode", "3");
        StringBuilder list = new StringBuilder();
        for (int i = 1; i <= 8; i++) {
            list.append(i == 1 ? "" : ";").append("00:00:00:00:00:0").append(i).append(",ap").append(i);
        }
        router.state.put("wds.list", list.toString());
        open();
        assertEquals(8, wds.entries.size());
        wds.macEdit.setText("00-00-00-00-00-09");
        wds.commentEdit.setText("ap9");
        wds.addView.performClick();
        // A ninth entry is refused with a toast, and no request is sent.
        assertEquals(page.getString(R.string.wdssetting_addwarning), ShadowToast.getTextOfLatestToast());
        // the add button waits for a whole MAC address
        wds.macEdit.setText("00-00-00-00");
        assertFalse(wds.addView.isClickable());

        // Row 5 holds ap6. Deleting row 0 afterwards must keep the remaining entries in their
        // order.
        delete(5);
        assertFalse(router.state.get("wds.list").contains("ap6"));
        delete(0);
        assertEquals("00:00:00:00:00:02,ap2;00:00:00:00:00:03,ap3;00:00:00:00:00:04,ap4;00:00:00:00:00:05,ap5;"
                + "00:00:00:00:00:07,ap7;00:00:00:00:00:08,ap8", router.state.get("wds.list"));
    }

    private void open() throws Exception {
        page = AppHarness.openAdvanced(R.string.setting_advance_wds);
        wds = AppHarness.find(page.getWindow().getDecorView(), SetWDSLayout.class, null);
        // The page counts as loaded once the shared loader is gone.
        assertTrue(AppHarness.runUntil(() -> DialogHelper.getSharedLoader() == null, 10000));
    }

    /** Taps the delete button of the given row and waits for the list to come back one shorter. */
    private void delete(int row) throws Exception {
        int before = wds.entries.size();
        // Lets pending work run before the row views are read. Child 1 of a row is its delete
        // button.
        AppHarness.run(100);
        ((ViewGroup) wds.wdsList.getChildAt(row)).getChildAt(1).performClick();
        // Waits until the page's entries, the loader and the router's list all agree on one fewer
        // entry.
        assertTrue(AppHarness.runUntil(() -> wds.entries.size() == before - 1 && DialogHelper.getSharedLoader() == null
                && router.state.get("wds.list").split(";").length == before - 1, 10000));
    }
}
