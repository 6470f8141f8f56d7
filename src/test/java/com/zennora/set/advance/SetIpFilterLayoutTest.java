package com.zennora.set.advance;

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

import router.RouterStandIn;

/** The IP filter page of the advanced settings: on/off and a list of up to ten addresses (add, edit, delete). */
@RunWith(RobolectricTestRunner.class)
public class SetIpFilterLayoutTest {

    RouterStandIn router;
    CommonActivity page;
    SetIpFilterLayout filter;

    @Before
    public void openFromTheAdvancedMenu() throws Exception {
        router = AppHarness.start();
        router.loggedIn = true;
        // Two addresses with the filter on give three rows: two addresses and the add row.
        router.state.put("ip.enable", "1");
        router.state.put("ip.list", "192.168.0.50;192.168.0.51");
    }

    @Test
    public void addsEditsDeletesAndSavesAddresses() throws Exception {
        open(3);
        add("192.168.0.60");
        // a bad or repeated address keeps the dialog open with its warning
        add("300.1.1.1");
        assertTrue(dialogSays(R.string.ipfiltersetting_ipinvalidwarning));
        AppHarness.answerDialog("Cancel");
        add("192.168.0.50");
        assertTrue(dialogSays(R.string.ipfiltersetting_warning_ipduplicate));
        AppHarness.answerDialog("Cancel");

        row(0).performLongClick();
        AppHarness.answerDialog("OK", "192.168.0.70");
        // The second child of a row deletes it, here 192.168.0.51.
        row(1).getChildAt(1).performClick();
        AppHarness.run(100);
        // "xx-kk" stands for the add row in the list and is never saved.
        assertEquals("[192.168.0.70, 192.168.0.60, xx-kk]", filter.ipList.toString());

        save();
        assertEquals("1", router.state.get("ip.enable"));
        assertEquals("192.168.0.70;192.168.0.60", router.state.get("ip.list"));

        // switched off, the list is kept
        open(3);
        filter.enableCheck.performClick();
        assertEquals(View.GONE, filter.ipListView.getVisibility());
        save();
        assertEquals("0", router.state.get("ip.enable"));
        assertEquals("192.168.0.70;192.168.0.60", router.state.get("ip.list"));
    }

    @Test
    public void theListIsFullAtTenAndAllTenAreSaved() throws Exception {
        StringBuilder nine = new StringBuilder("10.0.0.1");
        for (int i = 2; i <= 9; i++) {
            nine.append(";10.0.0.").append(i);
        }
        router.state.put("ip.list", nine.toString());
        open(10);
        add("10.0.0.10");
        assertEquals(10, filter.ipListView.getCount());
        // At ten the last row holds only an address and its delete button.
        assertTrue(row(9) instanceof ViewGroup && ((ViewGroup) row(9)).getChildCount() == 2); // an address, no add button
        // deleting one brings the add button back
        row(0).getChildAt(1).performClick();
        AppHarness.run(100);
        assertEquals("xx-kk", filter.ipList.get(9));
        add("10.0.0.1");
        save();
        assertEquals(nine.substring(nine.indexOf(";") + 1) + ";10.0.0.10;10.0.0.1", router.state.get("ip.list"));
    }

    private void open(int rows) throws Exception {
        page = AppHarness.openAdvanced(R.string.setting_advance_ipfilter);
        filter = AppHarness.find(page.getWindow().getDecorView(), SetIpFilterLayout.class, null);
        // Rows are tapped by view, so the wait covers the rendered rows as well as the list.
        assertTrue(AppHarness.runUntil(() -> filter.ipList.size() == rows && filter.ipListView.getChildCount() == rows, 10000));
    }

    private ViewGroup row(int i) {
        return (ViewGroup) filter.ipListView.getChildAt(i);
    }

    /** Taps the add button under the list and answers its dialog. */
    private void add(String ip) throws Exception {
        // The add button is the first child of the last row.
        row(filter.ipListView.getChildCount() - 1).getChildAt(0).performClick();
        AppHarness.answerDialog("OK", ip);
    }

    private boolean dialogSays(int warning) {
        return AppHarness.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(page.getString(warning));
    }

    private void save() throws Exception {
        AppHarness.find(page.getWindow().getDecorView(), Button.class, page.getString(R.string.apply)).performClick();
        assertTrue(AppHarness.runUntil(() -> page.isFinishing(), 10000));
    }
}
