package com.zennora.set.advance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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

import router.RouterStandIn;

/** The port filter page of the advanced settings: on/off and up to ten port ranges. */
@RunWith(RobolectricTestRunner.class)
public class SetPortFilterLayoutTest {

    RouterStandIn router;
    CommonActivity page;
    SetPortFilterLayout filter;

    @Before
    public void logIn() throws Exception {
        router = AppHarness.start();
        router.loggedIn = true;
        router.state.put("port.enable", "1");
    }

    @Test
    public void addsEditsDeletesAndSavesPortRanges() throws Exception {
        router.state.put("port.list", "21,21;80,90");
        // Two ranges plus the add row.
        open(3);
        add("8000", "8080");
        row(1).performLongClick();
        AppHarness.answerDialog("OK", "443", "443");
        row(0).getChildAt(1).performClick();
        AppHarness.run(100);
        // A range is stored as "from,to"; "xx-kk" stands for the add row.
        assertEquals("[443,443, 8000,8080, xx-kk]", filter.portList.toString());
        save();
        assertEquals("1", router.state.get("port.enable"));
        assertEquals("443,443;8000,8080", router.state.get("port.list"));
    }

    @Test
    public void rangesAreCheckedAndTheListIsFullAtTen() throws Exception {
        router.state.put("port.list", "1,1;2,2;3,3;4,4;5,5;6,6;7,7;8,8;9,9");
        open(10);
        // Refused cases: a start above the end, ports above 65535, and an empty start.
        Object[][] refused = {{"90", "80", R.string.portfiltersetting_portinput_startbiggerthanendwarning},
                {"70000", "70001", R.string.portfiltersetting_portinput_startinputinvalidwarning},
                {"", "80", R.string.portfiltersetting_portinput_errorinput}};
        for (Object[] range : refused) {
            add((String) range[0], (String) range[1]);
            assertTrue(AppHarness.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                    .contains(page.getString((Integer) range[2])));
            // Cancel closes the dialog without adding, so each case starts again from nine ranges.
            AppHarness.answerDialog("Cancel");
        }
        add("10", "20");
        assertEquals(10, filter.portTable.getCount());
        // The tenth range fills the list, so its row has no add button.
        assertEquals(2, row(9).getChildCount()); // a range with its delete button, no add button
        filter.enableCheck.performClick();
        save();
        assertEquals("0", router.state.get("port.enable"));
        // Switched off, all ten ranges are still saved.
        assertEquals("1,1;2,2;3,3;4,4;5,5;6,6;7,7;8,8;9,9;10,20", router.state.get("port.list"));

        // loaded full, the list has no add button either (switched off, it is kept)
        open(10);
        assertEquals("10,20", filter.portList.get(9));
        assertEquals(2, row(9).getChildCount());
    }

    private void open(int rows) throws Exception {
        page = AppHarness.openAdvanced(R.string.setting_advance_portfilter);
        filter = AppHarness.find(page.getWindow().getDecorView(), SetPortFilterLayout.class, null);
        assertTrue(AppHarness.runUntil(() -> filter.portList.size() == rows, 10000));
        // The stored state may be off, as after a save with the filter off, so the filter is
        // switched on before the rows are used.
        if (!filter.enableCheck.isChecked()) {
            filter.enableCheck.performClick();
        }
        AppHarness.run(100);
    }

    private ViewGroup row(int i) {
        return (ViewGroup) filter.portTable.getChildAt(i);
    }

    /** Taps the add button under the list and answers its dialog. */
    private void add(String from, String to) throws Exception {
        // Give the list time to lay out after an add or a toggle before reading its last row.
        AppHarness.run(100);
        row(filter.portTable.getChildCount() - 1).getChildAt(0).performClick();
        AppHarness.answerDialog("OK", from, to);
    }

    private void save() throws Exception {
        AppHarness.find(page.getWindow().getDecorView(), Button.class, page.getString(R.string.apply)).performClick();
        assertTrue(AppHarness.runUntil(() -> page.isFinishing(), 10000));
    }
}
