package n2018.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sydalia.AppHarness;
import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.Main.CommonActivity;
import com.sydalia.ui.file.imi.FileAct_Imi;

import n2018.activity.dataplan.SDataPlanSetting;
import n2018.activity.pin.SPinSetting;
import n2018.activity.sms.SSms;
import n2018.activity.wifiguest.SWifiGuestSetting;
import n2018.activity.wifiuser.SWifiUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import router.RouterStandIn;

/** The n2018 home in router mode: the dashboard from the heartbeat, its taps, the connect button and the quota alerts. */
@RunWith(RobolectricTestRunner.class)
public class SHomeTest {

    RouterStandIn router;
    SHome home;

    @Before
    public void routerMode() throws Exception {
        router = AppHarness.start();
        router.setFirmwareVersion("M3Z_V1.0.09");
    }

    private void openHome(String shows) throws Exception {
        home = Robolectric.buildActivity(SHome.class).setup().get();
        assertTrue(AppHarness.runUntil(() -> screen().contains(shows), 15000));
    }

    private String screen() {
        return AppHarness.texts(home.getWindow().getDecorView());
    }

    private View view(int id) {
        return home.findViewById(id);
    }

    private String string(int res) {
        return RuntimeEnvironment.getApplication().getString(res);
    }

    /** Taps the view and returns the screen it started. */
    private Intent tap(View v) {
        v.performClick();
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertNotNull(next);
        return next;
    }

    /** Taps the row of a user list that shows the name. */
    private Intent tapRow(String name) {
        View row = AppHarness.findText(home.getWindow().getDecorView(), name);
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        ListView list = (ListView) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, position);
        ShadowLooper.idleMainLooper();
        return shadowOf(home).getNextStartedActivity();
    }

    /** The started screen opens and shows its title. */
    private Activity shows(Intent next, Class<?> screen, int title) throws Exception {
        assertEquals(screen.getName(), next.getComponent().getClassName());
        Activity page = AppHarness.open(next);
        assertFalse(page.isFinishing());
        assertEquals(string(title), ((TextView) page.findViewById(R.id.tvTitle)).getText().toString());
        return page;
    }

    @Test
    public void dashboardShowsTheRouterAndEachTapOpensItsScreen() throws Exception {
        router.state.put("sms_ind", "1,5");
        router.state.put("pin", "2");
        router.state.put("fota", "2");
        router.state.put("sd_st", "1");
        router.guests.add(new String[] {"visitor", "192.168.0.150", "12:34:56:78:9A:BC"});
        router.state.put("mac_addr", "AA:BB:CC:DD:EE:FF,intruder");
        openHome("intruder");

        String s = screen();
        for (String shown : new String[] {"Operator", "4G", "80%", "MobileWiFi-0001", "phone", "laptop", "visitor", "intruder",
                string(R.string.title_pin_locked), string(R.string.title_disconnect)}) {
            assertTrue(shown + " in " + s, s.contains(shown));
        }
        assertEquals("5", ((TextView) ((ViewGroup) view(R.id.vgSms)).getChildAt(1)).getText().toString());
        assertEquals("3", ((TextView) ((ViewGroup) view(R.id.vgWifiUserCount)).getChildAt(0)).getText().toString());
        assertEquals(View.VISIBLE, view(R.id.vgFota).getVisibility());

        ViewGroup tiles = (ViewGroup) view(R.id.vgBtns);
        shows(tap(tiles.getChildAt(0)), SWifiGuestSetting.class, R.string.title_wifi_guest);
        shows(tap(tiles.getChildAt(1)), SSms.class, R.string.title_sms);
        Intent disk = tap(tiles.getChildAt(2));
        assertEquals(FileAct_Imi.class.getName(), disk.getComponent().getClassName());
        assertTrue(AppHarness.texts(AppHarness.open(disk).getWindow().getDecorView()).contains(string(R.string.title_wifidisk)));
        shows(tap(view(R.id.ivCircle)), SDataPlanSetting.class, R.string.title_data_traffic);
        Intent pin = tap(view(R.id.vgPin));
        assertTrue(pin.getBooleanExtra("pin_from_home", false));
        shows(pin, SPinSetting.class, R.string.title_pin_setting);
        Intent fota = tap(view(R.id.vgFota));
        assertEquals(CommonActivity.class.getName(), fota.getComponent().getClassName());
        assertEquals(CommonActivity.ContentType.MACRO_CONTENT_FOTA.ordinal(), fota.getIntExtra("CONTENT", -1));

        Intent online = tapRow("laptop");
        assertEquals(SWifiUser.class.getName(), online.getComponent().getClassName());
        assertTrue(AppHarness.texts(AppHarness.open(online).getWindow().getDecorView()).contains("66:77:88:99:AA:BB"));
        Intent guest = tapRow("visitor");
        assertTrue(guest.getBooleanExtra("wifi_user_is_guest", false));
        assertTrue(AppHarness.texts(AppHarness.open(guest).getWindow().getDecorView()).contains("12:34:56:78:9A:BC"));
        Intent black = tapRow("intruder");
        assertTrue(black.getBooleanExtra("wifi_user_is_black", false));
        assertTrue(AppHarness.texts(AppHarness.open(black).getWindow().getDecorView()).contains("AA:BB:CC:DD:EE:FF"));
    }

    @Test
    public void connectButtonHangsUpAndDialsTheMobileNetwork() throws Exception {
        router.loggedIn = true;
        openHome(string(R.string.title_disconnect));

        view(R.id.btnConnection).performClick();
        assertTrue(AppHarness.runUntil(() -> screen().contains(string(R.string.title_connect)), 15000));
        assertEquals("8", router.state.get("netstatus"));
        assertEquals(string(R.string.toast_disconnect_network_success), ShadowToast.getTextOfLatestToast());

        view(R.id.btnConnection).performClick();
        assertTrue(AppHarness.runUntil(() -> screen().contains(string(R.string.title_disconnect)), 15000));
        assertEquals("9", router.state.get("netstatus"));
        assertEquals(string(R.string.toast_connect_network_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void quotaAlertsShowTheirDialogs() throws Exception {
        openHome("MobileWiFi-0001");
        int[][] alerts = {{1, R.string.dialog_message_alert_dataplan}, {2, R.string.dialog_message_limit_use_dataplan},
                {3, R.string.dialog_message_limit_time_dataplan}};
        for (int[] alert : alerts) {
            router.state.put("above_quota", String.valueOf(alert[0]));
            String message = string(alert[1]);
            assertTrue(message, AppHarness.runUntil(() -> {
                Dialog d = ShadowDialog.getLatestDialog();
                return d != null && d.isShowing() && AppHarness.texts(d.getWindow().getDecorView()).contains(message);
            }, 15000));
            ShadowDialog.getLatestDialog().dismiss();
        }
    }
}
