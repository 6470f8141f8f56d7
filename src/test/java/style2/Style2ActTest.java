package style2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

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

import java.util.List;

import router.RouterStandIn;
import zallaVel.LoginDialog;

/** The MTS home, started from its manifest entry without extras: the router's status, login and logout, the tiles. */
@RunWith(RobolectricTestRunner.class)
public class Style2ActTest {

    RouterStandIn router;
    ActivityController<Style2Act> controller;
    Style2Act home;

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
        router.state.put("netstatus", "8");
        assertTrue(AppHarness.runUntil(() -> screen().contains("Disconnected") && screen().contains("3 WIFI USER(S)"), 15000));
        assertTrue(!home.mainLayout.isSpeedLayoutVisible());

        home.loginButton.performClick();
        logIn();
        assertTrue(AppHarness.runUntil(() -> home.loginButton.getText().toString().equals("LOGOUT"), 15000));

        home.loginButton.performClick();
        assertTrue(AppHarness.runUntil(() -> !router.loggedIn && home.loginButton.getText().toString().equals("LOGIN"), 15000));
    }

    @Test
    public void aTileTappedBeforeTheLoginOpensItsPageAfterIt() throws Exception {
        home.mainLayout.settingButton.performClick();
        logIn();
        SettingViewLayout menu = page(SettingViewLayout.class);
        assertTrue(AppHarness.texts(menu).contains("Port Forward"));
    }

    @Test
    public void theConnectionTileHangsUpAndDialsInManualModeAndOffersTheNetworkSettingsInAuto() throws Exception {
        router.loggedIn = true;
        router.state.put("dial_mode", "1");
        assertTrue(AppHarness.runUntil(() -> home.dialMode == 1 && home.loginButton.getText().toString().equals("LOGOUT"), 15000));
        home.mainLayout.connectionButton.performClick();
        assertTrue(AppHarness.runUntil(() -> screen().contains("Disconnected"), 15000));
        assertEquals("8", router.state.get("netstatus"));
        home.mainLayout.connectionButton.performClick();
        assertTrue(AppHarness.runUntil(() -> screen().contains("Connected") && home.mainLayout.isSpeedLayoutVisible(), 15000));
        assertEquals("9", router.state.get("netstatus"));

        router.state.put("dial_mode", "0");
        assertTrue(AppHarness.runUntil(() -> home.dialMode == 0, 15000));
        home.mainLayout.connectionButton.performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHarness.run(100);
        SettingNetworkLayout network = page(SettingNetworkLayout.class);
        assertTrue(AppHarness.runUntil(() -> network.autoRadio.isChecked(), 15000));
    }

    @Test
    public void theWifiDiskTileOpensTheCardUnlessThereIsNoneOrItIsInLocalMode() throws Exception {
        router.loggedIn = true;
        router.state.put("sd_st", "0");
        assertTrue(AppHarness.runUntil(() -> home.sdMode == 0 && home.loginButton.getText().toString().equals("LOGOUT"), 15000));
        home.mainLayout.wifiDiskButton.performClick();
        assertEquals(home.getString(R.string.camera_upload_sd_not_exist), ShadowToast.getTextOfLatestToast());

        router.state.put("sd_st", "2");
        assertTrue(AppHarness.runUntil(() -> home.sdMode == 2, 15000));
        home.mainLayout.wifiDiskButton.performClick();
        assertTrue(AppHarness.dialogWith(home.getString(R.string.sd_mode_need_swich_from_local)) != null);
        assertEquals(null, shadowOf(home).getNextStartedActivity());

        router.state.put("sd_st", "1");
        assertTrue(AppHarness.runUntil(() -> home.sdMode == 1, 15000));
        home.mainLayout.wifiDiskButton.performClick();
        FileScreen disk = new FileScreen(shadowOf(home).getNextStartedActivity());
        assertTrue(disk.waitFor("DCIM"));
        assertTrue(disk.shows("Music"));
    }

    /** Logs in as admin through the login dialog that shows. */
    void logIn() throws Exception {
        assertTrue(AppHarness.runUntil(() -> ShadowDialog.getLatestDialog() instanceof LoginDialog
                && ShadowDialog.getLatestDialog().isShowing(), 5000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<EditText> fields = AppHarness.all(dialog.getWindow().getDecorView(), EditText.class);
        fields.get(0).setText("admin");
        fields.get(1).setText("admin");
        AppHarness.find(dialog.getWindow().getDecorView(), Button.class, home.getString(R.string.login_log)).performClick();
        assertTrue(AppHarness.runUntil(() -> router.loggedIn && !dialog.isShowing(), 15000));
    }

    /** Opens the page the home asked for, hosted as the app hosts it, and returns its view. */
    <T extends View> T page(Class<T> type) throws Exception {
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(CommonActNewActionBarWay.class.getName(), intent.getComponent().getClassName());
        CommonActNewActionBarWay host = AppHarness.open(CommonActNewActionBarWay.class, intent);
        return AppHarness.find(host.getWindow().getDecorView(), type, null);
    }

    String screen() {
        return AppHarness.texts(home.getWindow().getDecorView());
    }
}
