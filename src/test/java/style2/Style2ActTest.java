package style2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.sydalia.AppHarness;
import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.Main.CommonActNewActionBarWay;
import com.sydalia.ui.file.imi.FileScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import router.RouterStandIn;
import router.Sms;
import zallaVel.LoginDialog;

/** The MTS home, started from its manifest entry without extras: the router's status, login and logout, the tiles. */
@RunWith(RobolectricTestRunner.class)
public class Style2ActTest {

    RouterStandIn router;
    ActivityController<Style2Act> controller;
    Style2Act home;

    /**
     * Each test begins only once the first status poll has drawn "Connected", so that clicks act
     * on a home that already knows the router's state.
     */
    @Before
    public void startHome() throws Exception {
        router = AppHarness.start();
        controller = Robolectric.buildActivity(Style2Act.class).setup();
        home = controller.get();
        assertTrue(AppHarness.runUntil(() -> screen().contains("Connected"), 15000));
    }

    @After
    public void closeHome() {
        AppHarness.close();
        // A test may destroy the home itself, as the notifications test does. Only a home that is
        // still alive is taken down here, so it is never destroyed twice.
        if (!home.isDestroyed()) {
            controller.pause().stop().destroy(); // ends the status poller
        }
    }

    @Test
    public void showsTheRoutersStatusAndLogsInAndOut() throws Exception {
        assertTrue(AppHarness.runUntil(() -> screen().contains("5.0 Mbytes/1.0 Mbytes") && screen().contains("0:10:00")
                && screen().contains("2 WIFI USER(S)"), 5000));
        assertEquals("LOGIN", home.loginButton.getText().toString());

        router.clients.add(new String[] {"tablet", "192.168.0.102", "12-34-56-78-9A-BC"});
        // The home shows netstatus "8" as Disconnected. The new client shows up in the same poll
        // as a third user.
        router.state.put("netstatus", "8");
        assertTrue(AppHarness.runUntil(() -> screen().contains("Disconnected") && screen().contains("3 WIFI USER(S)"), 15000));
        // While the router is disconnected, the speed figures are hidden.
        assertTrue(!home.mainLayout.isSpeedLayoutVisible());

        // While logged out, the login button opens the login dialog instead of acting at once.
        home.loginButton.performClick();
        logIn();
        assertTrue(AppHarness.runUntil(() -> home.loginButton.getText().toString().equals("LOGOUT"), 15000));

        home.loginButton.performClick();
        assertTrue(AppHarness.runUntil(() -> !router.loggedIn && home.loginButton.getText().toString().equals("LOGIN"), 15000));
    }

    @Test
    public void aTileTappedBeforeTheLoginOpensItsPageAfterIt() throws Exception {
        // The tile is tapped while logged out. The settings page opens only after the login
        // succeeds.
        home.mainLayout.settingButton.performClick();
        logIn();
        SettingViewLayout menu = page(home, SettingViewLayout.class);
        assertTrue(AppHarness.texts(menu).contains("Port Forward"));
    }

    @Test
    public void theConnectionTileHangsUpAndDialsInManualModeAndOffersTheNetworkSettingsInAuto() throws Exception {
        router.state.put("dial_mode", "1");
        loggedIn();
        // The tile acts on the dial mode the home last polled, so the test waits for "1" to arrive
        // before tapping.
        assertTrue(AppHarness.runUntil(() -> home.dialMode == 1, 15000));
        home.mainLayout.connectionButton.performClick();
        assertTrue(AppHarness.runUntil(() -> screen().contains("Disconnected"), 15000));
        assertEquals("8", router.state.get("netstatus"));
        home.mainLayout.connectionButton.performClick();
        assertTrue(AppHarness.runUntil(() -> screen().contains("Connected") && home.mainLayout.isSpeedLayoutVisible(), 15000));
        assertEquals("9", router.state.get("netstatus"));

        router.state.put("dial_mode", "0");
        assertTrue(AppHarness.runUntil(() -> home.dialMode == 0, 15000));
        home.mainLayout.connectionButton.performClick();
        // In auto mode the tile asks first. Only the OK opens the network settings page.
        confirm();
        SettingNetworkLayout network = page(home, SettingNetworkLayout.class);
        assertTrue(AppHarness.runUntil(() -> network.autoRadio.isChecked(), 15000));
    }

    @Test
    public void theWifiDiskTileOpensTheCardUnlessThereIsNoneOrItIsInLocalMode() throws Exception {
        // With sd_st "0" there is no card, and the tap only shows a toast.
        router.state.put("sd_st", "0");
        loggedIn();
        assertTrue(AppHarness.runUntil(() -> home.sdMode == 0, 15000));
        home.mainLayout.wifiDiskButton.performClick();
        assertEquals(home.getString(R.string.camera_upload_sd_not_exist), ShadowToast.getTextOfLatestToast());

        router.state.put("sd_st", "2");
        assertTrue(AppHarness.runUntil(() -> home.sdMode == 2, 15000));
        home.mainLayout.wifiDiskButton.performClick();
        // With sd_st "2" the card is in local mode. The tap only warns, and no activity starts.
        assertTrue(AppHarness.dialogWith(home.getString(R.string.sd_mode_need_swich_from_local)) != null);
        assertEquals(null, shadowOf(home).getNextStartedActivity());

        router.state.put("sd_st", "1");
        assertTrue(AppHarness.runUntil(() -> home.sdMode == 1, 15000));
        home.mainLayout.wifiDiskButton.performClick();
        // With sd_st "1" the file screen starts and lists the card's folders.
        FileScreen disk = new FileScreen(shadowOf(home).getNextStartedActivity());
        assertTrue(disk.waitFor("DCIM"));
        assertTrue(disk.shows("Music"));
    }

    @Test
    public void statisticsShowTheUsageAndClientsClearTheHistoryAndStopPollingWhenClosed() throws Exception {
        loggedIn();
        home.mainLayout.statisticsButton.performClick();
        StatisLayout6600 stats = page(home, StatisLayout6600.class);
        assertEquals("STATISTICS", ((Activity) stats.getContext()).getActionBar().getTitle());
        assertTrue(AppHarness.runUntil(() -> AppHarness.texts(stats).contains("50.0 Mbytes")
                && AppHarness.texts(stats).contains("66-77-88-99-AA-BB"), 15000));

        stats.clearHistoryButton.performClick();
        confirm();
        assertTrue(AppHarness.runUntil(() -> home.getString(R.string.operation_succeeds).equals(ShadowToast.getTextOfLatestToast()), 15000));
        assertEquals("0.00 Bytes", router.state.get("t_rx"));
        assertTrue(AppHarness.runUntil(() -> !AppHarness.texts(stats).contains("50.0 Mbytes"), 15000));

        ((Activity) stats.getContext()).finish();
        // The page's poll thread must end together with its host activity.
        assertTrue(AppHarness.runUntil(() -> !stats.pollThread.isAlive(), 5000));
    }

    @Test
    public void notificationsAreShownWhenNewListedReadAndDeleted() throws Exception {
        Sms sms = router.part(Sms.class);
        // The last argument is the message's status: 1 is read and 3 is new, as the check on the
        // third message shows.
        sms.add(0, "+62811", "first", "01-05-2024 10:00:00", 1);
        sms.add(0, "+62812", "second", "02-05-2024 10:00:00", 1);
        loggedIn();
        // a new message: the home counts it and shows it, which reads it
        int third = sms.add(0, "+62813", "third", "03-05-2024 10:00:00", 3);
        assertTrue(AppHarness.runUntil(() -> screen().contains("1 unread notification(s)") && AppHarness.dialogWith("third") != null, 15000));
        // Showing the new message turned its status from 3 to 1.
        assertEquals(1, sms.find(String.valueOf(third)).status);
        AppHarness.clickText(AppHarness.dialogWith("third").getWindow().getDecorView(), "Delete");
        confirm();
        assertTrue(AppHarness.runUntil(() -> sms.messages.size() == 2
                && home.getString(R.string.operation_succeeds).equals(ShadowToast.getTextOfLatestToast()), 15000));

        home.mainLayout.notificationButton.performClick();
        NotifactionLayout list = page(home, NotifactionLayout.class);
        controller.pause().stop(); // the page covers the home, whose poller waits
        // The list puts the newest date first, so after the third message is deleted, +62812 heads
        // it.
        assertTrue(AppHarness.runUntil(() -> AppHarness.texts(list).startsWith("2 notification(s)\n+62812"), 15000));
        // Tapping a row opens that message's dialog, where it can be deleted.
        list.notificationList.performItemClick(list.notificationList.getChildAt(0), 0, 0);
        AppHarness.clickText(AppHarness.dialogWith("second").getWindow().getDecorView(), "Delete");
        confirm();
        assertTrue(AppHarness.runUntil(() -> sms.messages.size() == 1 && AppHarness.texts(list).startsWith("1 notification(s)\n+62811"), 15000));

        // one that comes in while the list is open shows, and closing it brings it into the list
        sms.add(0, "+62814", "fourth", "04-05-2024 10:00:00", 3);
        assertTrue(AppHarness.runUntil(() -> AppHarness.dialogWith("fourth") != null, 15000));
        AppHarness.clickText(AppHarness.dialogWith("fourth").getWindow().getDecorView(), "Close");
        // Closing the dialog refreshes the list, and the fourth message, the newest, goes to the
        // top.
        assertTrue(AppHarness.runUntil(() -> AppHarness.texts(list).startsWith("2 notification(s)\n+62814"), 15000));
        ((Activity) list.getContext()).finish();
        assertTrue(AppHarness.runUntil(() -> !list.pollThread.isAlive(), 5000));
        // The home is destroyed here, after the list's poller has ended, so closeHome skips it.
        controller.destroy();
    }

    @Test
    public void theUnreadCountGoesOnceTheNewMessageIsRead() throws Exception {
        loggedIn();
        router.part(Sms.class).add(0, "+62813", "third", "03-05-2024 10:00:00", 3);
        assertTrue(AppHarness.runUntil(() -> screen().contains("1 unread notification(s)"), 15000));
        // the home shows the new message, which reads it
        assertTrue(AppHarness.runUntil(() -> AppHarness.dialogWith("third") != null, 15000));
        // The count leaves the screen only once the shown message has been read.
        assertTrue(AppHarness.runUntil(() -> !screen().contains("unread notification"), 15000));
    }

    /** The router's session on, as the home shows it. */
    void loggedIn() throws Exception {
        router.loggedIn = true;
        assertTrue(AppHarness.runUntil(() -> home.loginButton.getText().toString().equals("LOGOUT"), 15000));
    }

    /** Answers the latest dialog's question with OK. */
    static void confirm() throws Exception {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Gives the click's work 100 ms to run before the caller checks the outcome.
        AppHarness.run(100);
    }

    /** Logs in as admin through the login dialog that shows. */
    void logIn() throws Exception {
        assertTrue(AppHarness.runUntil(() -> ShadowDialog.getLatestDialog() instanceof LoginDialog
                && ShadowDialog.getLatestDialog().isShowing(), 5000));
        // Held before answering, since answering may show another dialog and change which one is
        // latest.
        Dialog dialog = ShadowDialog.getLatestDialog();
        AppHarness.answerDialog(home.getString(R.string.login_log), "admin", "admin");
        // Both must hold: the router has the session, and this very dialog has closed.
        assertTrue(AppHarness.runUntil(() -> router.loggedIn && !dialog.isShowing(), 15000));
    }

    /** Opens the page the activity asked for, hosted as the app hosts it, and returns its view. */
    static <T extends View> T page(Activity from, Class<T> type) throws Exception {
        // Pages are views hosted in CommonActNewActionBarWay, so the started intent must target
        // that class. Any other target fails here rather than in the search.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(CommonActNewActionBarWay.class.getName(), intent.getComponent().getClassName());
        CommonActNewActionBarWay host = AppHarness.open(CommonActNewActionBarWay.class, intent);
        // Returns the first view of the asked type anywhere in the host's window.
        return AppHarness.find(host.getWindow().getDecorView(), type, null);
    }

    String screen() {
        // All texts on the home's window, joined by newlines, so checks can match several lines in
        // order.
        return AppHarness.texts(home.getWindow().getDecorView());
    }
}
