package zallaVel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.sydalia.AppHarness;
import com.sydalia.cn.nubia.m3z.R;
import com.zennora.set.Preferencetest_High;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The Metro home's quick-access slots: the picker sets which page a slot opens, and the slot opens it. */
@RunWith(RobolectricTestRunner.class)
public class QuickAccessLayoutTest {

    @After
    public void close() {
        AppHarness.close();
    }

    @Test
    public void theAdvancedSettingsPickedForASlotOpenFromIt() throws Exception {
        AppHarness.start();
        MetroMainAct home = AppHarness.loggedInHome();
        String add = home.getString(R.string.clicktoaddcomponents);
        // Slot 2 starts empty, showing the add prompt.
        assertEquals(add, home.quickAccess.items.get(2).titleView.getText().toString());

        home.quickAccess.slot2.performClick();
        // The slot opens the picker for a result, which Robolectric records but does not start.
        ShadowActivity.IntentForResult picker = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(CommonPrefrence.class.getName(), picker.intent.getComponent().getClassName());
        // Builds the picker by hand from the recorded intent; the same is done for the nested
        // picker.
        CommonPrefrence menu = Robolectric.buildActivity(CommonPrefrence.class, picker.intent).setup().get();
        ShadowActivity.IntentForResult shortcuts = choose(menu, R.string.components_shortcutsetting);
        CommonPrefrence settings = Robolectric.buildActivity(CommonPrefrence.class, shortcuts.intent).setup().get();
        choose(settings, R.string.components_item_advancesetting);
        // the item's introduction asks to confirm the pick
        AppHarness.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), home.getString(R.string.components_addcomponents));
        // Confirming the pick finishes the inner picker with its result.
        assertTrue(settings.isFinishing());
        // the results as the system hands them back (both pickers are one activity class, which receiveResult cannot tell apart)
        menu.onActivityResult(shortcuts.requestCode, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        assertTrue(menu.isFinishing());
        home.onActivityResult(picker.requestCode, shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());

        String advanced = home.getString(R.string.setting_advance);
        assertEquals(advanced, home.quickAccess.items.get(2).titleView.getText().toString());
        // Only the chosen slot changes; slot 0 keeps the add prompt.
        assertEquals(add, home.quickAccess.items.get(0).titleView.getText().toString());
        home.quickAccess.slot2.performClick();
        assertEquals(Preferencetest_High.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // the slot keeps its page on the next start
        AppHarness.close();
        MetroMainAct again = AppHarness.open(MetroMainAct.class, null);
        assertEquals(advanced, again.quickAccess.items.get(2).titleView.getText().toString());
    }

    /** Taps the menu entry with the given title; returns what it started. */
    static ShadowActivity.IntentForResult choose(PreferenceActivity menu, int title) {
        // Every entry whose title matches is tapped, not just the first.
        for (int i = 0; i < menu.getPreferenceScreen().getPreferenceCount(); i++) {
            Preference entry = menu.getPreferenceScreen().getPreference(i);
            if (entry.getTitle().toString().equals(menu.getString(title))) {
                // Calls the click listener directly, so an entry without one throws.
                entry.getOnPreferenceClickListener().onPreferenceClick(entry);
            }
        }
        // If no entry started anything, this is null.
        return shadowOf(menu).getNextStartedActivityForResult();
    }
}
