package n2018.activity.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.sydalia.AppHarness;
import com.sydalia.cn.nubia.m3z.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import router.RouterStandIn;

/** The n2018 power saving modes, opened from the home's power saving tile. */
@RunWith(RobolectricTestRunner.class)
public class SBatteryTest {

    @After
    public void close() {
        AppHarness.close();
    }

    /** The mode whose tick shows. */
    private static int ticked(SBattery page) {
        // Rows vg0 to vg4 are the modes, and child 1 of a row is its tick. At most one tick may
        // show, and -1 means none does.
        int[] rows = {R.id.vg0, R.id.vg1, R.id.vg2, R.id.vg3, R.id.vg4};
        int shown = -1;
        for (int i = 0; i < rows.length; i++) {
            if (((ViewGroup) page.findViewById(rows[i])).getChildAt(1).getVisibility() == View.VISIBLE) {
                assertEquals(-1, shown);
                shown = i;
            }
        }
        return shown;
    }

    @Test
    public void modeTappedIsTickedAndSavedOnce() throws Exception {
        RouterStandIn router = AppHarness.start("M3Z_V1.0.09");
        router.loggedIn = true;
        // Tile 4 of the home is the power saving tile.
        SBattery page = AppHarness.openTile(4, SBattery.class);
        assertTrue(AppHarness.runUntil(() -> page.findViewById(R.id.vg0) != null, 15000));
        // The router starts with mode 1.
        assertEquals(1, ticked(page));

        page.findViewById(R.id.vg3).performClick();
        // The tick moves on the tap, before the router answers.
        assertEquals(3, ticked(page));
        // Mode 3 is saved as "30", and mode 0 as "0".
        assertTrue(AppHarness.runUntil(() -> "30".equals(router.state.get("sys.save")), 15000));
        assertTrue(AppHarness.runUntil(() -> page.getString(R.string.title_save_data_success).equals(ShadowToast.getTextOfLatestToast()), 15000));
        // Saving the mode leaves the router's password as it was.
        assertEquals("admin", router.password);
        // Tapping the mode that is already ticked sends no second set_sys request.
        page.findViewById(R.id.vg3).performClick();
        AppHarness.run(300);
        assertEquals(1, router.requests().stream().filter(r -> r.startsWith("POST wxml/set_sys.xml")).count());

        page.findViewById(R.id.vg0).performClick();
        assertTrue(AppHarness.runUntil(() -> "0".equals(router.state.get("sys.save")), 15000));
        assertEquals(0, ticked(page));
    }
}
