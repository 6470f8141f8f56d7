package com.zennora.set.advance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.sydalia.AppHarness;
import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.Main.CommonActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import router.RouterStandIn;

/** The port forwarding page of the advanced settings: on/off and five rules (name, client MAC, LAN port, WAN port). */
@RunWith(RobolectricTestRunner.class)
public class SetPortForwardLayoutTest {

    RouterStandIn router;
    CommonActivity page;
    SetPortForwardLayout forward;

    @Before
    public void logIn() throws Exception {
        router = AppHarness.start();
        router.loggedIn = true;
        router.state.put("pf.pf_enable", "1");
    }

    @Test
    public void editsDeletesAndAddsRulesForAPickedClient() throws Exception {
        // stored as name, MAC, WAN port, LAN port
        router.state.put("pf.list", "ftp,00-11-22-33-44-01,21,21;web,00-11-22-33-44-02,8080,80;ssh,00-11-22-33-44-03,2222,22;"
                + "cam,00-11-22-33-44-04,554,554;nas,00-11-22-33-44-05,5000,5000");
        open(5);
        // Five rules is full: the last row has only the rule and its delete button.
        assertEquals(2, row(4).getChildCount()); // full: a rule, no add button
        row(2).getChildAt(1).performClick();
        AppHarness.run(100);

        row(0).performLongClick();
        assertEquals("21", dialogFields().get(2).getText().toString());
        // Null leaves the name and MAC as they are, and only the ports are entered.
        AppHarness.answerDialog("OK", null, null, "20", "2121");

        // Picking client 2 opens the add dialog with its MAC filled in without separators.
        forward.userListView.performItemClick(null, 2, 0); // the laptop
        assertEquals("66778899AABB", dialogFields().get(1).getText().toString());
        AppHarness.answerDialog("OK", "media", "66778899AABB", "8000", "8000");
        // Displayed as name, MAC, LAN port, WAN port, so each stored pair of ports is reversed. A
        // deleted rule drops out, and a new one goes at the end.
        assertEquals("[ftp,00-11-22-33-44-01,20,2121, web,00-11-22-33-44-02,80,8080, cam,00-11-22-33-44-04,554,554, "
                + "nas,00-11-22-33-44-05,5000,5000, media,66-77-88-99-AA-BB,8000,8000]", forward.displayItems.toString());

        save();
        assertEquals("1", router.state.get("pf.pf_enable"));
        // The edited ftp rule, LAN 20 and WAN 2121, is stored as "2121,20".
        assertEquals("ftp,00-11-22-33-44-01,2121,20;web,00-11-22-33-44-02,8080,80;cam,00-11-22-33-44-04,554,554;"
                + "nas,00-11-22-33-44-05,5000,5000;media,66-77-88-99-AA-BB,8000,8000", router.state.get("pf.list"));
    }

    @Test
    public void badMacsPortsAndReservedPortsAreRefusedAndADeletedRuleIsCleared() throws Exception {
        router.state.put("pf.list", "ftp,00-11-22-33-44-01,21,21;web,00-11-22-33-44-02,8080,80");
        open(3);
        // Refused: a MAC that is not hex, a MAC already used by a rule (separators aside), and
        // ports above 65535.
        Object[][] refused = {{"GG1122334455", "80", "80", R.string.portforwardsetting_warning_invalidmacaddress},
                {"001122334401", "80", "80", R.string.portforwardsetting_warning_macduplicate},
                {"001122334409", "70000", "70001", R.string.portfiltersetting_portinput_startinputinvalidwarning}};
        for (Object[] rule : refused) {
            // With two rules, row 2 is the add row.
            row(2).getChildAt(0).performClick();
            AppHarness.answerDialog("OK", "x", (String) rule[0], (String) rule[1], (String) rule[2]);
            assertTrue(AppHarness.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                    .contains(page.getString((Integer) rule[3])));
            AppHarness.answerDialog("Cancel");
        }
        forward.userListView.performItemClick(null, 2, 0);
        AppHarness.answerDialog("OK", "web2", "66778899AABB", "80", "80");
        // WAN port 80 is refused with a toast, and the dialog stays until cancelled.
        assertEquals(page.getString(R.string.portforwardsetting_warning_wanportreservedforwifidisk), ShadowToast.getTextOfLatestToast());
        AppHarness.answerDialog("Cancel");
        assertEquals(3, forward.displayItems.size());

        row(1).getChildAt(1).performClick();
        forward.enableCheckBox.performClick();
        save();
        assertEquals("0", router.state.get("pf.pf_enable"));
        // Five slots are always stored: the one kept rule, then "-" for each empty or deleted
        // slot.
        assertEquals("ftp,00-11-22-33-44-01,21,21;-;-;-;-", router.state.get("pf.list"));
    }

    @Test
    public void aRuleWhoseLanPortIsAboveItsWanPortIsAddedAndEdited() throws Exception {
        router.state.put("pf.list", "ftp,00-11-22-33-44-01,21,21");
        open(2);
        row(1).getChildAt(0).performClick();
        AppHarness.answerDialog("OK", "https", "001122334402", "8443", "443");
        row(1).performLongClick();
        AppHarness.answerDialog("OK", null, null, "8444", "444");
        save();
        // LAN 8444 above WAN 444 is kept as entered and stored as "444,8444".
        assertEquals("ftp,00-11-22-33-44-01,21,21;https,001122334402,444,8444;-;-;-", router.state.get("pf.list"));
    }

    private void open(int rows) throws Exception {
        page = AppHarness.openAdvanced(R.string.setting_advance_portforward);
        forward = AppHarness.find(page.getWindow().getDecorView(), SetPortForwardLayout.class, null);
        assertTrue(AppHarness.runUntil(() -> forward.displayItems.size() == rows && forward.tableSheet.getChildCount() == rows, 10000));
    }

    private ViewGroup row(int i) {
        return (ViewGroup) forward.tableSheet.getChildAt(i);
    }

    /**
     * Fields in dialog order: name, MAC, LAN port, WAN port.
     */
    private static List<EditText> dialogFields() {
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        return AppHarness.all(root, EditText.class);
    }

    private void save() throws Exception {
        AppHarness.find(page.getWindow().getDecorView(), Button.class, page.getString(R.string.apply)).performClick();
        assertTrue(AppHarness.runUntil(() -> page.isFinishing(), 10000));
    }
}
