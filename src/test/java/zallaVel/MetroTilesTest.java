package zallaVel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.MotionEvent;
import android.view.View;

import com.sydalia.AppHarness;
import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.Main.CommonActNewActionBarWay;
import com.sydalia.ui.Main.CommonActivity;
import com.zennora.set.Preferencetest;
import com.zennora.set.Preferencetest_High;
import com.zennora.set.SetMobileLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import router.RouterStandIn;

/** The Metro home's tiles: the settings menus and the connection page. */
@RunWith(RobolectricTestRunner.class)
public class MetroTilesTest {

    RouterStandIn router;
    MetroMainAct home;

    @Before
    public void startHomeAndLogIn() throws Exception {
        router = AppHarness.start();
        home = AppHarness.loggedInHome();
    }

    @After
    public void close() {
        AppHarness.close();
    }

    @Test
    public void settingsMenusOpenFromTheSettingsTileAndCloseWhenAChildReportsItsSave() throws Exception {
        home.mainMetro.settingButton.performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(Preferencetest.class.getName(), next.getComponent().getClassName());
        // The menu is built from the very intent the tile started.
        Preferencetest menu = Robolectric.buildActivity(Preferencetest.class, next).setup().get();

        ShadowActivity.IntentForResult wifi = open(menu, R.string.setting_wifi);
        assertEquals(CommonActivity.class.getName(), wifi.intent.getComponent().getClassName());
        // CONTENT carries the ContentType's ordinal. The default of -1 fails the match when the
        // extra is missing.
        assertEquals(CommonActivity.ContentType.MACRO_CONTENT_SettingWIFISetting.ordinal(), wifi.intent.getIntExtra("CONTENT", -1));
        // backing out of a page keeps the menu; a page that saved closes it
        shadowOf(menu).receiveResult(wifi.intent, Activity.RESULT_CANCELED, null);
        assertFalse(menu.isFinishing());
        // Only a result carrying END? set to true closes the menu.
        shadowOf(menu).receiveResult(wifi.intent, Activity.RESULT_OK, new Intent().putExtra("END?", true));
        assertTrue(menu.isFinishing());

        // Built again, since the first menu has finished.
        menu = Robolectric.buildActivity(Preferencetest.class, next).setup().get();
        ShadowActivity.IntentForResult advanced = open(menu, R.string.setting_advance);
        assertEquals(Preferencetest_High.class.getName(), advanced.intent.getComponent().getClassName());
        Preferencetest_High high = Robolectric.buildActivity(Preferencetest_High.class, advanced.intent).setup().get();
        ShadowActivity.IntentForResult wds = open(high, R.string.setting_advance_wds);
        assertEquals(CommonActivity.ContentType.MACRO_CONTENT_Setting_Advance_WDS.ordinal(), wds.intent.getIntExtra("CONTENT", -1));
        // RESULT_OK alone keeps the advanced menu open too, because it also waits for END?.
        shadowOf(high).receiveResult(wds.intent, Activity.RESULT_OK, new Intent());
        assertFalse(high.isFinishing());
        shadowOf(high).receiveResult(wds.intent, Activity.RESULT_OK, new Intent().putExtra("END?", true));
        assertTrue(high.isFinishing());
    }

    @Test
    public void connectionPageShowsTheLinkDisconnectsConnectsAndClearsTheHistory() throws Exception {
        router.state.put("dial_mode", "1");
        home.mainMetro.connectionButton.performClick();
        Intent fromTile = shadowOf(home).getNextStartedActivity();
        View wave = home.findViewById(R.id.wave2);
        // A tap at the centre of the wave: down, then up 50 ms later.
        int x = wave.getWidth() / 2, y = wave.getHeight() / 2;
        long t = SystemClock.uptimeMillis();
        wave.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        wave.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        Intent fromWave = shadowOf(home).getNextStartedActivity();
        for (Intent intent : new Intent[] {fromTile, fromWave}) {
            assertEquals(CommonActNewActionBarWay.class.getName(), intent.getComponent().getClassName());
            // Both the tile and the wave open the same connection page.
            assertEquals(SetMobileLayout.class, intent.getSerializableExtra("CLASS"));
        }

        CommonActNewActionBarWay page = Robolectric.buildActivity(CommonActNewActionBarWay.class, fromTile).setup().get();
        View root = page.getWindow().getDecorView();
        assertTrue(AppHarness.runUntil(() -> {
            String screen = AppHarness.texts(root);
            return screen.contains("lte") && screen.contains("Connected") && screen.contains("6.0 Mbytes") && screen.contains("60.0 Mbytes");
        }, 15000));
        for (String drawn : new String[] {"Disconnect", "6.0 Mbytes"}) { // whole on the screen, not squeezed to nothing
            View shown = AppHarness.findText(root, drawn);
            Rect seen = new Rect();
            // A visible rectangle as tall as the view means no part of it is clipped.
            assertTrue(drawn, shown.getGlobalVisibleRect(seen) && seen.height() == shown.getHeight());
        }

        AppHarness.findText(root, "Disconnect").performClick();
        assertTrue(AppHarness.runUntil(() -> AppHarness.texts(root).contains("Disconnected") && AppHarness.findText(root, "Connect") != null, 15000));
        assertEquals("8", router.state.get("netstatus"));
        AppHarness.findText(root, "Connect").performClick();
        assertTrue(AppHarness.runUntil(() -> AppHarness.findText(root, "Disconnect") != null && router.state.get("netstatus").equals("9"), 15000));

        AppHarness.findText(root, "Clear History").performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppHarness.runUntil(() -> !AppHarness.texts(root).contains("60.0 Mbytes") && AppHarness.texts(root).contains("0.00 B"), 15000));
        assertTrue(router.requests().contains("POST wxml/clear_ts.xml"));
        // Clearing drops the history total to "0.00 B" but keeps the current session's 6.0 Mbytes.
        assertTrue(AppHarness.texts(root).contains("6.0 Mbytes"));
        page.onBackPressed();
    }

    @Test
    public void aboutAndUpdateTilesOpenTheirPages() throws Exception {
        home.mainMetro.aboutButton.performClick();
        assertEquals(CommonActivity.ContentType.MACRO_CONTENT_ABOUT.ordinal(), shadowOf(home).getNextStartedActivity().getIntExtra("CONTENT", -1));
        home.mainMetro.fotaButton.performClick();
        assertEquals(CommonActivity.ContentType.MACRO_CONTENT_FOTA.ordinal(), shadowOf(home).getNextStartedActivity().getIntExtra("CONTENT", -1));
    }

    /**
     * Finds a preference by its title. With several matches the last one wins, and with none,
     * entry stays null and the click throws.
     */
    private static ShadowActivity.IntentForResult open(PreferenceActivity menu, int title) {
        Preference entry = null;
        for (int i = 0; i < menu.getPreferenceScreen().getPreferenceCount(); i++) {
            Preference p = menu.getPreferenceScreen().getPreference(i);
            if (p.getTitle().toString().equals(menu.getString(title))) {
                entry = p;
            }
        }
        // Calls the listener directly, as a tap on the row would.
        entry.getOnPreferenceClickListener().onPreferenceClick(entry);
        ShadowActivity.IntentForResult started = shadowOf(menu).getNextStartedActivityForResult();
        // The menus start their pages with request code 1, and results are fed back for that
        // request.
        assertEquals(1, started.requestCode);
        return started;
    }
}
