package n2018.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.sydalia.AppHarness;
import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.Main.CommonActivity;
import com.sydalia.ui.Main.DialogActivity;
import fanw.sd.SdActivity;

import n2018.activity.about.SAbout;
import n2018.activity.battery.SBattery;
import n2018.activity.dataplan.SDataPlanSetting;
import n2018.activity.about.device.SAboutDevice;
import n2018.activity.admin.SAdminSetting;
import n2018.activity.dhcp.SDhcp;
import n2018.activity.fota.SFota;
import n2018.activity.fota.SDeviceInFota;
import n2018.activity.guide.SGuide;
import n2018.activity.guide.SGuideLogin;
import n2018.activity.home.fragment.SettingsFragment;
import n2018.activity.login.LoginHelper;
import n2018.activity.login.SLogin;
import n2018.activity.more.SMore;
import n2018.activity.network.SNetworkSetting;
import n2018.activity.pin.SPinSetting;
import n2018.activity.sms.SSms;
import n2018.activity.wifi.SWifiSetting;
import n2018.activity.wifiextender.SWifiExtender;
import n2018.activity.wifiguest.SWifiGuestSetting;
import n2018.activity.wifiuser.SWifiUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import router.MacFilter;
import router.RouterStandIn;

/** The n2018 home in router mode and what a user does from it: the dashboard and its taps, the settings tiles, login and
 *  logout, About and help, More, the setup guide, the device-updating screen and the new-version prompt. */
@RunWith(RobolectricTestRunner.class)
public class SHomeTest {

    RouterStandIn router;
    SHome home;
    ActivityController<SHome> controller;

    @Before
    public void routerMode() throws Exception {
        router = AppHarness.start("M3Z_V1.0.09");
    }

    private void openHome(String shows) throws Exception {
        controller = Robolectric.buildActivity(SHome.class).setup();
        home = controller.get();
        // The first load gets 30 seconds; on failure, the message shows the screen and the
        // requests sent.
        assertTrue(shows + " in " + screen() + router.requests(), AppHarness.runUntil(() -> screen().contains(shows), 30000));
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

    /** Runs the user's action and returns the screen it started; screens opened before are forgotten. */
    private Intent started(Runnable action) {
        // Empties the queue of started screens, so the one returned below comes from this action
        // only.
        while (shadowOf(home).getNextStartedActivity() != null) {
            // the screens opened so far
        }
        action.run();
        // Runs what the action posted to the main thread, so a start it queued is recorded before
        // reading.
        ShadowLooper.idleMainLooper();
        return shadowOf(home).getNextStartedActivity();
    }

    private Intent tap(View v) {
        Intent next = started(v::performClick);
        assertNotNull(next);
        return next;
    }

    /** Taps the row of a user list that shows the name. */
    private Intent tapRow(String name) {
        View shown = AppHarness.findText(home.getWindow().getDecorView(), name);
        // Climbs from the text to the list's direct child, because getPositionForView needs the
        // row itself.
        while (!(shown.getParent() instanceof ListView)) {
            shown = (View) shown.getParent();
        }
        View row = shown;
        ListView list = (ListView) row.getParent();
        int position = list.getPositionForView(row);
        return started(() -> list.performItemClick(row, position, position));
    }

    /** Waits for the screen that the app starts by itself (from a worker thread or a broadcast). */
    private Intent awaitStarted(Activity from, Class<?> screen) throws Exception {
        // A one-element array lets the lambda hand the started screen out.
        Intent[] next = new Intent[1];
        assertTrue(AppHarness.runUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null, 15000));
        assertEquals(screen.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /** Types the admin password on the login page and taps log in. */
    private static void logIn(Activity login, String password) throws Exception {
        // The button is used only once it exists and is enabled.
        assertTrue(AppHarness.runUntil(() -> login.findViewById(R.id.btnLogin) != null
                && login.findViewById(R.id.btnLogin).isEnabled(), 15000));
        ((EditText) login.findViewById(R.id.edtPwd)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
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
        router.loggedIn = true;
        // The second part, 5, is what the SMS badge must show.
        router.state.put("sms_ind", "1,5");
        router.state.put("pin", "2");
        router.state.put("fota", "2");
        router.state.put("sd_st", "1");
        router.guests.add(new String[] {"visitor", "192.168.0.150", "12:34:56:78:9A:BC"});
        router.part(MacFilter.class).blacklist.add(new String[] {"AA:BB:CC:DD:EE:FF", "intruder"});
        openHome("intruder");

        String s = screen();
        for (String shown : new String[] {"Operator", "4G", "80%", "MobileWiFi-0001", "phone", "laptop", "visitor", "intruder",
                string(R.string.title_pin_locked), string(R.string.title_disconnect)}) {
            assertTrue(shown + " in " + s, s.contains(shown));
        }
        assertEquals("5", ((TextView) ((ViewGroup) view(R.id.vgSms)).getChildAt(1)).getText().toString());
        // The list shows phone, laptop, visitor and the blocked intruder, yet the count expected
        // is 3.
        assertEquals("3", ((TextView) ((ViewGroup) view(R.id.vgWifiUserCount)).getChildAt(0)).getText().toString());
        assertEquals(View.VISIBLE, view(R.id.vgFota).getVisibility());

        ViewGroup tiles = (ViewGroup) view(R.id.vgBtns);
        shows(tap(tiles.getChildAt(0)), SWifiGuestSetting.class, R.string.title_wifi_guest);
        shows(tap(tiles.getChildAt(1)), SSms.class, R.string.title_sms);
        // Only the class is checked here, since no title is compared for this screen.
        assertEquals(SdActivity.class.getName(), tap(tiles.getChildAt(2)).getComponent().getClassName());
        shows(tap(view(R.id.ivCircle)), SDataPlanSetting.class, R.string.title_data_traffic);
        Intent pin = tap(view(R.id.vgPin));
        assertTrue(pin.getBooleanExtra("pin_from_home", false));
        shows(pin, SPinSetting.class, R.string.title_pin_setting);
        Intent fota = tap(view(R.id.vgFota));
        assertEquals(CommonActivity.class.getName(), fota.getComponent().getClassName());
        assertEquals(CommonActivity.ContentType.MACRO_CONTENT_FOTA.ordinal(), fota.getIntExtra("CONTENT", -1));

        Intent online = tapRow("laptop");
        assertEquals(SWifiUser.class.getName(), online.getComponent().getClassName());
        assertTrue(AppHarness.texts(AppHarness.open(online).getWindow().getDecorView()).contains("192.168.0.101"));
        Intent guest = tapRow("visitor");
        assertTrue(guest.getBooleanExtra("wifi_user_is_guest", false));
        assertTrue(AppHarness.texts(AppHarness.open(guest).getWindow().getDecorView()).contains("12:34:56:78:9A:BC"));
        Intent black = tapRow("intruder");
        assertTrue(black.getBooleanExtra("wifi_user_is_black", false));
        assertTrue(AppHarness.texts(AppHarness.open(black).getWindow().getDecorView()).contains("AA:BB:CC:DD:EE:FF"));
    }

    /** The settings tiles in the order the grid shows them. */
    private String[] tiles(GridView grid) {
        String[] shown = new String[grid.getChildCount()];
        for (int i = 0; i < shown.length; i++) {
            shown[i] = ((TextView) grid.getChildAt(i).findViewById(R.id.item_title)).getText().toString();
        }
        return shown;
    }

    @Test
    public void settingsTilesOpenTheirScreensAndKeepTheOrderDraggedTo() throws Exception {
        router.loggedIn = true;
        router.state.put("sd_st", "1");
        openHome("MobileWiFi-0001");
        GridView grid = (GridView) view(R.id.gv);
        String[] titles = SettingsFragment.loadSettingTitles(home);
        assertEquals(Arrays.asList(titles), Arrays.asList(tiles(grid)));
        // These are in grid order. A null class marks a tile that opens nothing and shows a toast.
        // A title of 0 means only the class is compared.
        Object[][] screens = {{SWifiGuestSetting.class, R.string.title_wifi_guest}, {SWifiExtender.class, R.string.title_wifi_extender},
                {SDataPlanSetting.class, R.string.title_data_traffic}, {SWifiSetting.class, R.string.title_wifi_setting},
                {SBattery.class, R.string.title_power_save}, {SNetworkSetting.class, R.string.title_setting_network},
                {SdActivity.class, 0}, {null, 0}, {SAbout.class, R.string.title_mifi_information}, {SMore.class, R.string.title_more}};
        for (int i = 0; i < titles.length; i++) {
            int tile = i;
            // Tile i is taken as child i, so every tile must be laid out as a child of the grid.
            Intent next = started(() -> grid.performItemClick(grid.getChildAt(tile), tile, tile));
            if (screens[i][0] == null) {
                assertEquals(null, next);
                assertEquals(string(R.string.toast_function_is_on_developing), ShadowToast.getTextOfLatestToast());
            } else if (screens[i][0] == SdActivity.class) {
                assertEquals(SdActivity.class.getName(), next.getComponent().getClassName());
            } else {
                shows(next, (Class<?>) screens[i][0], (Integer) screens[i][1]);
            }
        }

        // a long press picks the first tile up, the finger drops it on the fourth
        View first = grid.getChildAt(0);
        // The listener is called directly to pick the tile up as a long press would.
        grid.getOnItemLongClickListener().onItemLongClick(grid, first, 0, 0);
        View fourth = grid.getChildAt(3);
        // The finger moves to and lifts at the centre of the fourth tile.
        float x = fourth.getLeft() + fourth.getWidth() / 2f;
        float y = fourth.getTop() + fourth.getHeight() / 2f;
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
        List<String> dragged = new ArrayList<String>(Arrays.asList(titles));
        // With tiles A, B, C, D, E, the expected order is B, C, D, A, E.
        dragged.add(3, dragged.remove(0));
        assertEquals(dragged, Arrays.asList(tiles(grid)));
        grid.performItemClick(grid.getChildAt(3), 3, 3);

        // The home is destroyed and built again, so the order must come from saved state.
        controller.pause().stop().destroy();
        openHome("MobileWiFi-0001");
        assertEquals(dragged, Arrays.asList(tiles((GridView) view(R.id.gv))));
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
    public void droppedSessionAsksForTheAdminPasswordThenLogsInAgainWithTheSavedOne() throws Exception {
        // No session is set, so the connect tap opens the login page instead of hanging up.
        openHome(string(R.string.title_disconnect));
        view(R.id.btnConnection).performClick();
        Intent ask = awaitStarted(home, SLogin.class);
        // The flag marks a login that the app opened by itself.
        assertTrue(ask.getBooleanExtra("is_auto_in", false));
        Activity login = AppHarness.open(ask);

        // A wrong password keeps the page open and leaves the router logged out.
        logIn(login, "wrong");
        assertTrue(AppHarness.runUntil(() -> string(R.string.toast_http_password_error).equals(ShadowToast.getTextOfLatestToast()), 15000));
        assertFalse(router.loggedIn);
        assertFalse(login.isFinishing());

        logIn(login, "admin");
        assertTrue(AppHarness.runUntil(login::isFinishing, 15000));
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(router.loggedIn);
        // Robolectric does not deliver activity results, so the OK result is handed to the home
        // here.
        shadowOf(home).receiveResult(ask, Activity.RESULT_OK, null);
        assertTrue(AppHarness.runUntil(() -> screen().contains(string(R.string.title_connect)), 15000));
        assertEquals("8", router.state.get("netstatus"));

        // the router ends the session; the saved password logs in again without asking
        router.loggedIn = false;
        view(R.id.btnConnection).performClick();
        assertTrue(AppHarness.runUntil(() -> screen().contains(string(R.string.title_disconnect)), 15000));
        assertEquals("9", router.state.get("netstatus"));
        assertTrue(router.loggedIn);
        // No login page was started for this second tap.
        assertEquals(null, shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void administratorLogsInChangesThePasswordAndLogsOut() throws Exception {
        openHome("MobileWiFi-0001");
        GridView grid = (GridView) view(R.id.gv);
        // Tile 9 is More.
        Activity more = AppHarness.open(started(() -> grid.performItemClick(grid.getChildAt(9), 9, 9)));
        ListView items = (ListView) more.findViewById(R.id.lv);
        Intent admin = started(() -> items.performItemClick(items.getChildAt(0), 0, 0));
        // The router holds no session yet, so the page opens as logged out.
        assertFalse(admin.getBooleanExtra("is_logined", true));
        Activity login = AppHarness.open(admin);

        logIn(login, "admin");
        View logout = login.findViewById(R.id.vgLogout);
        assertTrue(AppHarness.runUntil(() -> logout.getVisibility() == View.VISIBLE
                && login.findViewById(R.id.vgLogin).getVisibility() == View.GONE, 15000));
        assertTrue(router.loggedIn);
        // Slot 2 of the saved credentials holds the password that was typed.
        assertEquals("admin", LoginHelper.getSavedCredentials(login)[2]);

        // the heartbeat tells the page that the router holds the session; then the password can be changed
        Intent change = null;
        // Taps every 500 ms for up to 15 seconds and stops at the first screen started. If none
        // starts, change stays null.
        for (long end = System.currentTimeMillis() + 15000; change == null && System.currentTimeMillis() < end; AppHarness.run(500)) {
            change = started(() -> login.findViewById(R.id.tvSetAdminPwd).performClick());
        }
        assertEquals(SAdminSetting.class.getName(), change.getComponent().getClassName());
        Activity setting = AppHarness.open(change);
        ((EditText) setting.findViewById(R.id.edtPasswordOld)).setText("admin");
        ((EditText) setting.findViewById(R.id.edtPasswordNew)).setText("secret1");
        ((EditText) setting.findViewById(R.id.edtPasswordRepeat)).setText("secret1");
        setting.findViewById(R.id.btnRight).performClick();
        assertTrue(AppHarness.runUntil(setting::isFinishing, 15000));
        assertEquals(string(R.string.title_save_data_success), ShadowToast.getTextOfLatestToast());
        assertEquals("secret1", router.password);
        // The saved password follows the change.
        assertEquals("secret1", LoginHelper.getSavedCredentials(login)[2]);

        ((ViewGroup) logout).getChildAt(0).performClick();
        assertTrue(AppHarness.runUntil(() -> !router.loggedIn && login.findViewById(R.id.vgLogin).getVisibility() == View.VISIBLE, 15000));
        assertTrue(router.requests().contains("POST wxml/login_exit.xml"));
        // After logout, slot 0 of the saved credentials is "0".
        assertEquals("0", LoginHelper.getSavedCredentials(login)[0]);
    }

    /** Opens More from its settings tile. */
    private Activity openMore() throws Exception {
        GridView grid = (GridView) view(R.id.gv);
        return shows(started(() -> grid.performItemClick(grid.getChildAt(9), 9, 9)), SMore.class, R.string.title_more);
    }

    private Intent tapItem(Activity more, int position) {
        ListView items = (ListView) more.findViewById(R.id.lv);
        return started(() -> items.performItemClick(items.getChildAt(position), position, position));
    }

    /** Answers the confirm dialog now showing with its button of the given text. */
    private static void confirm(int button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        AppHarness.findText(dialog.getWindow().getDecorView(), RuntimeEnvironment.getApplication().getString(button)).performClick();
    }

    @Test
    public void aboutShowsTheDeviceAndHelpItsNotices() throws Exception {
        openHome("MobileWiFi-0001");
        GridView grid = (GridView) view(R.id.gv);
        Activity about = shows(started(() -> grid.performItemClick(grid.getChildAt(8), 8, 8)), SAbout.class, R.string.title_mifi_information);
        assertTrue(AppHarness.runUntil(() -> AppHarness.texts(about.getWindow().getDecorView()).contains("861234567890123"), 15000));
        String info = AppHarness.texts(about.getWindow().getDecorView());
        assertTrue(info, info.contains("M3Z_V1.0.09") && info.contains("M3Z_HW_01") && info.contains("510011234567890"));

        // help opens from More even when the phone has left the router
        Activity more = openMore();
        // The network switches to mobile after More is already open, and help must still open.
        AppHarness.setNetwork(ConnectivityManager.TYPE_MOBILE);
        Activity help = shows(tapItem(more, 6), SAboutDevice.class, R.string.title_about_help);
        // Gives the help list time to lay out before its rows are searched.
        AppHarness.run(300);
        String[] sections = help.getResources().getStringArray(R.array.about_information_titles);
        View first = AppHarness.findText(help.getWindow().getDecorView(), sections[0]);
        // Climbs to the RecyclerView's direct child, the row that takes the tap.
        while (!(first.getParent() instanceof RecyclerView)) {
            first = (View) first.getParent();
        }
        first.performClick();
        AppHarness.run(300);
        assertTrue(AppHarness.texts(help.getWindow().getDecorView()).contains(string(R.string.hotel_title_led_signal_indicator)));
    }

    @Test
    public void moreOpensItsScreensAndAsksBeforeRestoringAndRebooting() throws Exception {
        router.loggedIn = true;
        openHome("MobileWiFi-0001");
        Activity more = openMore();
        shows(tapItem(more, 1), SPinSetting.class, R.string.title_pin_setting);
        shows(tapItem(more, 2), SDhcp.class, R.string.title_dhcp_setting);
        // Item 3 starts nothing and only shows the toast.
        assertEquals(null, tapItem(more, 3));
        assertEquals(string(R.string.toast_function_is_on_developing), ShadowToast.getTextOfLatestToast());
        shows(tapItem(more, 4), SFota.class, R.string.title_fota);
        assertEquals(SGuide.class.getName(), tapItem(more, 5).getComponent().getClassName());
        shows(tapItem(more, 6), SAboutDevice.class, R.string.title_about_help);

        // The SSID is changed so that the restore shows in the router state.
        router.state.put("ssid", "Changed");
        assertEquals(null, tapItem(more, 7));
        confirm(R.string.page_more_continue);
        assertTrue(AppHarness.runUntil(more::isFinishing, 15000));
        assertTrue(router.requests().contains("POST wxml/set_restore.xml?{restore=1}"));
        assertEquals("MobileWiFi-0001", router.state.get("ssid"));
        assertFalse(router.loggedIn);

        router.loggedIn = true;
        // More is opened again only once the heartbeat service sees the new session.
        assertTrue(AppHarness.runUntil(() -> home.heatService.isLoginState(), 15000));
        Activity again = openMore();
        // Reboot starts no screen and only asks. Cancel keeps More open.
        assertEquals(null, tapItem(again, 8));
        confirm(R.string.page_more_cancel);
        assertFalse(again.isFinishing());
        tapItem(again, 8);
        confirm(R.string.page_more_continue);
        assertTrue(AppHarness.runUntil(again::isFinishing, 15000));
        assertTrue(router.requests().contains("GET reboot.w.xml"));
        assertFalse(router.loggedIn);
    }

    /** How many bars of a password strength meter are lit (drawn in its first colour). */
    private static int litBars(View meter) {
        // Draws the meter into a bitmap and scans one row at a fifth of its height.
        Bitmap bitmap = Bitmap.createBitmap(meter.getWidth(), meter.getHeight(), Bitmap.Config.ARGB_8888);
        meter.draw(new Canvas(bitmap));
        int bars = 0;
        boolean lit = false;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            boolean on = bitmap.getPixel(x, meter.getHeight() / 5) == 0xffffc900;
            // Each change from unlit to lit starts a bar: lit, lit, unlit, lit counts as 2.
            bars += on && !lit ? 1 : 0;
            lit = on;
        }
        return bars;
    }

    private static void next(Activity guide, int step) throws Exception {
        guide.findViewById(R.id.btnRight).performClick();
        String title = guide.getString(step);
        assertTrue(title, AppHarness.runUntil(() -> ((TextView) guide.findViewById(R.id.tvTitle)).getText().toString().equals(title), 5000));
    }

    @Test
    public void setupGuideFromMoreSetsAdminPasswordWifiAndNetwork() throws Exception {
        router.loggedIn = true;
        openHome("MobileWiFi-0001");
        Activity more = openMore();
        Intent open = tapItem(more, 5);
        Activity guide = AppHarness.open(open);
        String first = string(R.string.title_guide_title_first_step);
        assertTrue(AppHarness.runUntil(() -> AppHarness.texts(guide.getWindow().getDecorView()).contains(first), 15000));

        // the admin password, its strength, and its repeat
        EditText password = (EditText) guide.findViewById(R.id.edtPwd);
        EditText repeat = (EditText) guide.findViewById(R.id.edtPwdRepeat);
        View meter = ((View) password.getParent()).findViewById(R.id.pl);
        // Each pair is a password and its lit bars. "abcdefghij" and "abc123" both light 3.
        String[][] strengths = {{"", "0"}, {"abc12", "1"}, {"abcdefghij", "3"}, {"abc123", "3"}, {"ab12#x", "5"}};
        for (String[] strength : strengths) {
            password.setText(strength[0]);
            assertEquals(strength[0], Integer.parseInt(strength[1]), litBars(meter));
        }
        password.setText("Admin#2018");
        repeat.setText("Admin#2019");
        // A repeat that differs keeps the guide on the first step and shows a toast.
        guide.findViewById(R.id.btnRight).performClick();
        assertEquals(string(R.string.title_guide_admin_pwd_different), ShadowToast.getTextOfLatestToast());
        repeat.setText("Admin#2018");
        next(guide, R.string.title_guide_title_second_step);

        // the Wi-Fi name and key
        ((EditText) guide.findViewById(R.id.edtWifiName)).setText("HomeNet");
        ((EditText) guide.findViewById(R.id.edtWifiPwd)).setText("homenet2018");
        next(guide, R.string.title_guide_title_third_step);

        // the mobile network stays on; commit asks first
        guide.findViewById(R.id.btnRight).performClick();
        confirm(R.string.dialog_right_button_commit_guide);
        assertTrue(AppHarness.runUntil(guide::isFinishing, 15000));
        assertEquals(Activity.RESULT_OK, shadowOf(guide).getResultCode());
        assertEquals("HomeNet", router.state.get("ssid"));
        assertEquals("homenet2018", router.state.get("key"));
        assertEquals("Admin#2018", router.password);
        assertEquals("9", router.state.get("netstatus"));
        // More finishes when the guide hands back OK.
        shadowOf(more).receiveResult(open, Activity.RESULT_OK, null);
        assertTrue(more.isFinishing());
    }

    @Test
    public void factorySettingsOpenTheGuideBehindALogin() throws Exception {
        // With fq_state "1", the home opens the guide by itself.
        router.state.put("fq_state", "1");
        openHome("MobileWiFi-0001");
        Intent open = awaitStarted(home, SGuide.class);
        assertTrue(open.getBooleanExtra("factory_auto_in", false));
        Activity guide = AppHarness.open(open);
        Intent ask = awaitStarted(guide, SGuideLogin.class);
        Activity login = AppHarness.open(ask);
        assertEquals(string(R.string.title_guide_login), ((TextView) login.findViewById(R.id.tvTitle)).getText().toString());
        logIn(login, "admin");
        assertTrue(AppHarness.runUntil(login::isFinishing, 15000));
        shadowOf(guide).receiveResult(ask, Activity.RESULT_OK, null);
        String first = string(R.string.title_guide_title_first_step);
        assertTrue(AppHarness.runUntil(() -> AppHarness.texts(guide.getWindow().getDecorView()).contains(first), 15000));

        // the guide is offered once: the home asks the service to stop offering it
        AppHarness.run(7000);
        assertEquals(null, shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void updatingDeviceShowsItsScreenUntilTheRouterIsBack() throws Exception {
        openHome("MobileWiFi-0001");
        // The flag is set after the home is open, so the home must notice it while running.
        router.updating = true;
        Activity updating = AppHarness.open(awaitStarted(home, SDeviceInFota.class));
        String notice = string(R.string.info_update_warning);
        assertTrue(AppHarness.runUntil(() -> AppHarness.texts(updating.getWindow().getDecorView()).contains(notice), 15000));
        assertTrue(screen().contains(notice));

        router.updating = false;
        assertTrue(AppHarness.runUntil(updating::isFinishing, 15000));
        assertTrue(AppHarness.runUntil(() -> screen().contains("MobileWiFi-0001"), 15000));
        assertEquals(null, shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void newAppVersionIsPromptedAndClosingThePromptClosesTheHome() throws Exception {
        openHome("MobileWiFi-0001");
        // the heartbeat service's version check broadcasts what the update server offers
        Intent same = new Intent("new.version.has.published").putExtra("new_app_version", "1.0.0")
                .putExtra("new_app_information", "Same");
        // Version 1.0.0 starts nothing, while 1.0.1 below opens the prompt.
        assertEquals(null, started(() -> RuntimeEnvironment.getApplication().sendBroadcast(same)));

        Intent newer = new Intent("new.version.has.published").putExtra("new_app_version", "1.0.1")
                .putExtra("new_app_information", "Faster");
        Intent prompt = started(() -> RuntimeEnvironment.getApplication().sendBroadcast(newer));
        assertEquals(DialogActivity.class.getName(), prompt.getComponent().getClassName());
        Activity dialog = AppHarness.open(prompt);
        String shown = AppHarness.texts(dialog.getWindow().getDecorView());
        assertTrue(shown, shown.contains("1.0.1") && shown.contains("Faster"));

        dialog.findViewById(R.id.btnCancel).performClick();
        assertTrue(dialog.isFinishing());
        assertEquals(37251, shadowOf(dialog).getResultCode());
        // The cancel result is passed to the home by hand, and the home closes on it.
        shadowOf(home).receiveResult(prompt, 37251, null);
        assertTrue(home.isFinishing());
    }

    @Test
    public void quotaAlertsShowTheirDialogs() throws Exception {
        openHome("MobileWiFi-0001");
        int[][] alerts = {{1, R.string.dialog_message_alert_dataplan}, {2, R.string.dialog_message_limit_use_dataplan},
                {3, R.string.dialog_message_limit_time_dataplan}};
        for (int[] alert : alerts) {
            // Each above_quota value must bring up its own message.
            router.state.put("above_quota", String.valueOf(alert[0]));
            String message = string(alert[1]);
            assertTrue(message, AppHarness.runUntil(() -> {
                Dialog d = ShadowDialog.getLatestDialog();
                return d != null && d.isShowing() && AppHarness.texts(d.getWindow().getDecorView()).contains(message);
            }, 15000));
            // Dismissed so that the next check cannot match a dialog left from this one.
            ShadowDialog.getLatestDialog().dismiss();
        }
    }
}
