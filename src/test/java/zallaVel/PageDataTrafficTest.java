/*
 * Tests the data plan page, opened from the Metro home's slide menu at row 5, against router state
 * preloaded with a 2GB plan and 300 MB used. Every change is followed by saved(), which counts the
 * page's GET mark_set_traffic.w.xml reads in the router's request log. It waits until a new read
 * appears and the count stays flat for a second, so each assertion sees the saved and reloaded
 * state. Rows are containers whose second child is the spinner, text or checkbox, and input opens
 * a row's amount dialog and types into it.
 */
package zallaVel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.sydalia.AppHarness;
import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.Main.CommonActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import router.RouterStandIn;

/** The data plan limit, opened from the Metro home's slide menu. */
@RunWith(RobolectricTestRunner.class)
public class PageDataTrafficTest {

    RouterStandIn router;
    MetroMainAct home;
    CommonActivity page;
    /**
     * Count of plan reads at the last settled saved(), the baseline the next call waits to pass.
     */
    long reads;

    @Before
    public void openDataPlan() throws Exception {
        router = AppHarness.start();
        router.state.put("dataPlan", "30,2GB,10");
        router.state.put("data_plans", "-1,-1;-1,-1;2GB,10;-1,-1;-1,-1;-1,-1");
        router.state.put("dataFlow", "300 MB");
        home = AppHarness.loggedInHome();
        home.handleMenuAction(5);
        page = AppHarness.openNext(home, CommonActivity.class);
        // The page's first load counts as a read, so this settles the opening before any test
        // acts.
        saved();
        assertTrue(AppHarness.runUntil(() -> text(R.id.btnTotleDataPakage).equals("2GB"), 15000));
    }

    @After
    public void close() {
        AppHarness.close();
    }

    @Test
    public void planIsChangedSwitchedOffAndOn() throws Exception {
        assertEquals("2GB", text(R.id.btnTotleDataPakage));
        // The stored 10 shows as position 9, and position 14 is saved as 15 below: positions are
        // one below the stored value.
        assertEquals(9, spinner(R.id.spnDataPackageTypeMonth).getSelectedItemPosition());
        assertEquals(page.getString(R.string.value_data_used) + " 300 MB", text(R.id.btnDataReset));

        spinner(R.id.spnDataPackageTypeMonth).setSelection(14);
        saved();
        // Only the last field changes; the period and amount are kept.
        assertEquals("30,2GB,15", router.state.get("dataPlan"));

        Dialog total = input(R.id.btnTotleDataPakage, "15");
        // The unit starts at GB; tapping GB gives KB and tapping KB gives MB, so 15 is saved as
        // 15MB.
        AppHarness.clickText(total.getWindow().getDecorView(), "GB"); // the unit goes round: GB, KB, MB
        AppHarness.clickText(total.getWindow().getDecorView(), "KB");
        total.findViewById(R.id.btnNegative).performClick();
        saved();
        assertEquals("30,15MB,15", router.state.get("dataPlan"));
        assertEquals("15MB", text(R.id.btnTotleDataPakage));

        spinner(R.id.spnDataProguard).setSelection(8);
        saved();
        // Warning position 8 is stored as 80 in dataWarn.
        assertEquals("80", router.state.get("dataWarn"));

        input(R.id.btnDataReset, "1.5").findViewById(R.id.btnNegative).performClick();
        saved();
        // 1.5 typed in MB is stored and shown with two decimals.
        assertEquals("1.50MB", router.state.get("dataFlow"));
        assertEquals(page.getString(R.string.value_data_used) + " 1.50MB", text(R.id.btnDataReset));

        spinner(R.id.spnDataPackageType).setSelection(3); // three months count from a start date
        saved();
        // The plan becomes 90 with amount 0MB, and its last field is 20 followed by six digits.
        assertTrue(router.state.get("dataPlan"), router.state.get("dataPlan").matches("90,0MB,20[0-9]{6}"));

        // switched off from no limit and no warning: the page reloads without changing a row, which would save the plan again
        spinner(R.id.spnDataPackageType).setSelection(0);
        saved();
        spinner(R.id.spnDataProguard).setSelection(0);
        saved();
        CheckBox enable = (CheckBox) ((ViewGroup) page.findViewById(R.id.cbxEnableDataTraffic)).getChildAt(1);
        enable.performClick();
        saved();
        // Switching off stores all three fields as -1, and switching back on from no limit gives
        // "0,0MB,-1".
        assertEquals("-1,-1,-1", router.state.get("dataPlan"));
        enable.performClick();
        saved();
        assertEquals("0,0MB,-1", router.state.get("dataPlan"));
    }

    @Test
    public void openingSavesNothing() throws Exception {
        assertEquals(2, spinner(R.id.spnDataPackageType).getSelectedItemPosition());
        // Opening must send no POST to wxml/set_traffic.xml; the request log is printed if it
        // does.
        assertTrue(router.requests().toString(), router.requests().stream().noneMatch(r -> r.startsWith("POST wxml/set_traffic.xml")));
    }

    @Test
    public void wrongAmountsAreRefused() throws Exception {
        Dialog total = input(R.id.btnTotleDataPakage, "1.2.3");
        // A malformed amount is refused with a toast, and the dialog stays open for a correction.
        total.findViewById(R.id.btnNegative).performClick();
        assertEquals(page.getString(R.string.toast_wrong_data_input), ShadowToast.getTextOfLatestToast());
        assertTrue(total.isShowing());
        ((EditText) total.findViewById(R.id.edt)).setText("10000"); // GB
        total.findViewById(R.id.btnNegative).performClick();
        // 10000 in the dialog's starting unit, GB, is well formed but over the maximum.
        assertEquals(page.getString(R.string.toast_data_input_limit_max), ShadowToast.getTextOfLatestToast());
        // Gives any stray request half a second to reach the log before checking that neither
        // value was sent and the plan is unchanged.
        AppHarness.run(500);
        assertTrue(router.requests().stream().noneMatch(r -> r.contains("1.2.3") || r.contains("10000")));
        assertEquals("30,2GB,10", router.state.get("dataPlan"));
    }

    @Test
    public void switchTappedWhileTheRouterIsSlowToAnswer() throws Exception {
        synchronized (router) { // the router answers nothing while the page opens
            home.handleMenuAction(5);
            page = AppHarness.openNext(home, CommonActivity.class);
            AppHarness.run(3500); // the waiting dialog can be put away after 3 s
            ShadowDialog.getLatestDialog().onBackPressed();
            ((ViewGroup) page.findViewById(R.id.cbxEnableDataTraffic)).getChildAt(1).performClick();
            AppHarness.run(200);
        }
        // After the lock is released, the page must still finish loading and show the stored 2GB,
        // although the switch was tapped before any data arrived.
        assertTrue(AppHarness.runUntil(() -> text(R.id.btnTotleDataPakage).equals("2GB"), 15000));
    }

    /** Waits until the page has sent its change and read the plan back, and nothing more follows. */
    private void saved() throws Exception {
        long before = reads;
        assertTrue(AppHarness.runUntil(() -> reads() > before, 15000));
        // Runs one second at a time until the read count stops rising, so follow-up reloads are
        // counted too.
        do {
            reads = reads();
            AppHarness.run(1000);
        } while (reads() != reads);
    }

    private long reads() {
        return router.requests().stream().filter(r -> r.equals("GET mark_set_traffic.w.xml")).count();
    }

    private Dialog input(int row, String value) {
        page.findViewById(row).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt)).setText(value);
        return dialog;
    }

    private Spinner spinner(int row) {
        // The spinner is the row's second child; a different layout makes this cast fail.
        return (Spinner) ((ViewGroup) page.findViewById(row)).getChildAt(1);
    }

    private String text(int row) {
        return ((TextView) ((ViewGroup) page.findViewById(row)).getChildAt(1)).getText().toString();
    }
}
