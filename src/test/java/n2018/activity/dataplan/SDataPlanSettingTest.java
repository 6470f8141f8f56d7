package n2018.activity.dataplan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.TextView;

import com.sydalia.AppHarness;
import com.sydalia.cn.nubia.m3z.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import router.RouterStandIn;

/** The n2018 data plan, opened from the home's data plan tile. */
@RunWith(RobolectricTestRunner.class)
public class SDataPlanSettingTest {

    SDataPlanSetting page;
    RouterStandIn router;

    @After
    public void close() {
        AppHarness.close();
    }

    private void open() throws Exception {
        // Tile 2 of the home is the data plan tile.
        page = AppHarness.openTile(2, SDataPlanSetting.class);
        assertTrue(AppHarness.runUntil(() -> page.findViewById(R.id.vgType) != null, 15000));
    }

    private View row(int id, int child) {
        return ((ViewGroup) page.findViewById(id)).getChildAt(child);
    }

    private String value(int id) {
        return ((TextView) row(id, 1)).getText().toString();
    }

    /** Taps the amount's row, checks what the popup shows, types the number, picks the unit and confirms. */
    private void amount(int id, String shown, String number, int unit) throws Exception {
        page.findViewById(id).performClick();
        View popup = AppHarness.popup(page);
        EditText input = (EditText) popup.findViewById(R.id.edtInput);
        assertEquals(shown, input.getText().toString());
        input.setText(number);
        ((RadioButton) popup.findViewById(unit)).setChecked(true);
        popup.findViewById(R.id.btnRight).performClick();
    }

    private void save() throws Exception {
        // Clears old toasts, so that an earlier success toast cannot end the wait.
        ShadowToast.reset();
        page.findViewById(R.id.btnRight).performClick();
        assertTrue(AppHarness.runUntil(() -> page.getString(R.string.title_save_data_success).equals(ShadowToast.getTextOfLatestToast()), 15000));
    }

    @Test
    public void monthlyPlanShownOnTheHomeThenAPlanFromADateAreSavedThenSwitchedOff() throws Exception {
        router = AppHarness.start("M3Z_V1.0.09");
        router.loggedIn = true;
        // The popup shows "1.50GB" split into the number "1.5" and its unit.
        router.state.put("dataFlow", "1.50GB");
        open();
        row(R.id.vgDataPlanEnabel, 1).performClick();
        page.findViewById(R.id.vgType).performClick();
        // Monthly plan. It is saved as "30,3GB,5": the type's days, the total, then the day from
        // the month date.
        AppHarness.pick(2);
        page.findViewById(R.id.vgMonthDate).performClick();
        AppHarness.pick(4);
        // an amount's popup shows its number and unit apart
        amount(R.id.vgTotle, "0", "3", R.id.rb1);
        amount(R.id.vgUsed, "1.5", "500", R.id.rb2);
        row(R.id.vgAlert, 1).performClick();
        page.findViewById(R.id.vgAlertLevel).performClick();
        // The alert level picked is saved as "80" in dataWarn.
        AppHarness.pick(7);
        save();
        assertEquals("30,3GB,5", router.state.get("dataPlan"));
        assertEquals("80", router.state.get("dataWarn"));
        assertEquals("500MB", router.state.get("dataFlow"));
        // the home's next status update reads the used amount as the page wrote it, without a space before its unit
        page.finish();
        // The circle shows what is left: 3 GB minus 500 MB, at 1024 MB per GB, leaves 2.51 GB.
        assertTrue(AppHarness.runUntil(() -> circle().equals("2.51 GB"), 15000));
        open();

        // a 3-month plan from the date picked
        page.findViewById(R.id.vgType).performClick();
        AppHarness.pick(3);
        page.findViewById(R.id.vgStartDate).performClick();
        List<NumberPicker> wheels = AppHarness.all(ShadowDialog.getLatestDialog().getWindow().getDecorView(), NumberPicker.class);
        // The wheels are year, month and day.
        wheels.get(0).setValue(2024);
        wheels.get(1).setValue(3);
        wheels.get(2).setValue(1);
        AppHarness.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK");
        assertEquals("2024/03/01", value(R.id.vgStartDate));
        save();
        // A 3-month plan is saved with 90 and the start date as yyyyMMdd.
        assertEquals("90,3GB,20240301", router.state.get("dataPlan"));
        // data_plans keeps one "amount,date" slot per plan type, with "-1,-1" for unused ones. The
        // monthly plan saved earlier stays in its slot.
        assertEquals("-1,-1;-1,-1;3GB,5;3GB,20240301;-1,-1;-1,-1", router.state.get("data_plans"));

        page.finish();
        open();
        assertEquals("3 months", value(R.id.vgType));
        assertEquals("2024/03/01", value(R.id.vgStartDate));
        assertEquals("3GB", value(R.id.vgTotle));
        assertEquals("500MB", value(R.id.vgUsed));
        assertEquals("80%", value(R.id.vgAlertLevel));
        row(R.id.vgDataPlanEnabel, 1).performClick();
        save();
        // Switching the plan off writes "-1,-1,-1" and turns the warning off with "0".
        assertEquals("-1,-1,-1", router.state.get("dataPlan"));
        assertEquals("0", router.state.get("dataWarn"));
    }

    /** The amount the home's circle shows, and its unit. */
    private static String circle() throws Exception {
        Object[] items = ReflectionHelpers.getField(AppHarness.routerHome().findViewById(R.id.ivCircle), "items");
        return ReflectionHelpers.getField(items[0], "text") + " " + ReflectionHelpers.getField(items[1], "text");
    }

    @Test
    public void saveTappedWhileThePlanIsStillLoadingIsIgnored() throws Exception {
        router = AppHarness.start("M3Z_V1.0.09");
        router.loggedIn = true;
        // The home is opened first, so the tile can be opened from it.
        AppHarness.routerHome();
        synchronized (router) { // a slow router: the plan has not come yet
            page = AppHarness.openTile(2, SDataPlanSetting.class);
            // Save is tapped while the plan has not yet loaded.
            page.findViewById(R.id.btnRight).performClick();
        }
        assertTrue(AppHarness.runUntil(() -> page.findViewById(R.id.vgType) != null, 15000));
        // Still the unsaved value, so the early tap wrote nothing.
        assertEquals("-1,-1,-1", router.state.get("dataPlan"));
    }
}
