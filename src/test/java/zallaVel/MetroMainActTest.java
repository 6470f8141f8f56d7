package zallaVel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.sydalia.AppHarness;
import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.DeviceConfig;
import com.sydalia.ui.Main.CommonActivity;
import com.sydalia.ui.file.imi.FileAct_Imi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import router.RouterStandIn;
import router.SdCard;

/** The Metro home: live status from the router through the heartbeat service, login and logout. */
@RunWith(RobolectricTestRunner.class)
public class MetroMainActTest {

    RouterStandIn router;
    MetroMainAct home;

    @Before
    public void startHome() throws Exception {
        router = AppHarness.start();
        home = Robolectric.buildActivity(MetroMainAct.class).setup().get();
        // The heartbeat's first status brings the operator's line, and tests start only after it.
        assertTrue(AppHarness.runUntil(() -> AppHarness.texts(home.getWindow().getDecorView()).contains("Operator"), 15000));
    }

    @Test
    public void homeShowsTheRouterStatus() throws Exception {
        String screen = AppHarness.texts(home.getWindow().getDecorView());
        assertTrue(screen, screen.contains("5.0 MB"));
        assertTrue(screen, screen.contains("50.0 MB"));
        TextView users = (TextView) home.findViewById(R.id.btnUsers).findViewById(R.id.tvCount);
        assertEquals("2", users.getText().toString());

        router.clients.add(new String[] {"tablet", "192.168.0.102", "12:34:56:78:9A:BC"});
        router.state.put("cspn", "Other Net");
        // A poll must bring in both the third user and the new operator name.
        assertTrue(AppHarness.runUntil(() -> users.getText().toString().equals("3")
                && AppHarness.texts(home.getWindow().getDecorView()).contains("Other Net"), 15000));
    }

    @Test
    public void wrongPasswordIsRefusedThenLoginOpensTheUsersPage() throws Exception {
        home.findViewById(R.id.btnUsers).performClick();
        // While logged out, the users button shows the login dialog instead of the page.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        logIn(dialog, "admin", "wrong");
        // A wrong password shows the error line and keeps the dialog open for another try.
        assertTrue(AppHarness.runUntil(() -> dialog.findViewById(R.id.tvErrorLogin).getVisibility() == View.VISIBLE, 15000));
        assertFalse(router.loggedIn);
        assertTrue(dialog.isShowing());

        logIn(dialog, "admin", "admin");
        assertTrue(AppHarness.runUntil(() -> !dialog.isShowing(), 15000));
        assertTrue(router.loggedIn);
        // After the login, the page asked for earlier opens without a second tap.
        Intent users = shadowOf(home).getNextStartedActivity();
        assertEquals(CommonActivity.class.getName(), users.getComponent().getClassName());
    }

    @Test
    public void logoutEndsTheRoutersSession() throws Exception {
        // Menu row 0 logs in while logged out and logs out while logged in.
        home.handleMenuAction(0);
        logIn(ShadowDialog.getLatestDialog(), "admin", "admin");
        assertTrue(AppHarness.runUntil(() -> home.isLoggedIn(), 15000));

        home.handleMenuAction(0);
        assertTrue(AppHarness.runUntil(() -> !home.isLoggedIn(), 15000));
        assertFalse(router.loggedIn);
        // The logout reaches the router as a POST to login_exit.xml.
        assertTrue(router.requests().contains("POST wxml/login_exit.xml"));
    }

    @Test
    public void theUserTileLogsOutAndOffersTheLoginAgain() throws Exception {
        home.handleMenuAction(0);
        logIn(ShadowDialog.getLatestDialog(), "admin", "admin");
        TextView tile = home.mainMetro.userLabel;
        assertTrue(AppHarness.runUntil(() -> tile.getText().toString().equals(home.getString(R.string.leftmenu_userlogout)), 15000));

        home.mainMetro.userButton.performClick();
        assertTrue(AppHarness.runUntil(() -> !home.isLoggedIn() && ShadowToast.showedToast(home.getString(R.string.w_loggedoutsuccessfully))
                && tile.getText().toString().equals(home.getString(R.string.leftmenu_userlogin)), 15000));
        assertFalse(router.loggedIn);
        // the home's own logout is no expired login
        assertFalse(ShadowToast.showedToast(home.getString(R.string.toast_auth_lost)));
    }

    @Test
    public void cameraButtonUploadsThePickedPictureToTheRoutersCard() throws Exception {
        // Wi-Fi reports itself connected, and the home takes the router's address from it
        home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        home.handleMenuAction(0);
        logIn(ShadowDialog.getLatestDialog(), "admin", "admin");
        assertTrue(AppHarness.runUntil(() -> home.isLoggedIn(), 15000));

        // The click asks for a picture with ACTION_PICK, and the test answers with a file it wrote
        // itself.
        home.findViewById(21).performClick();
        Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picture = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/IMG_1234.jpg");
        picture.getParentFile().mkdirs();
        // Three known bytes, so the copy on the card can be compared byte for byte.
        Files.write(picture.toPath(), new byte[] {1, 2, 3});
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        View notice = home.findViewById(24);
        assertTrue(AppHarness.runUntil(() -> notice.getVisibility() == View.VISIBLE, 15000));
        assertEquals(home.getString(R.string.info_photo_upload_success), ((TextView) ((ViewGroup) notice).getChildAt(1)).getText().toString());
        // The album is named after today's date. A run that crosses midnight can compute a
        // different name than the upload used.
        String album = "/WIFI Photos/" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "/";
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(router.part(SdCard.class).file(album + "IMG_1234.jpg").toPath()));
        // Tapping the notice opens the album in the file screen.
        notice.performClick();
        Intent folder = shadowOf(home).getNextStartedActivity();
        assertEquals(FileAct_Imi.class.getName(), folder.getComponent().getClassName());
        assertEquals(album, folder.getStringExtra("HTTP_PATH"));
    }

    @Test
    public void theConnectRowHangsUpAndDialsTheRoutersConnection() throws Exception {
        home.handleMenuAction(0);
        logIn(ShadowDialog.getLatestDialog(), "admin", "admin");
        View row = home.findViewById(22);
        TextView label = (TextView) ((ViewGroup) row).getChildAt(1);
        String disconnect = home.getString(R.string.title_disconnect), connect = home.getString(R.string.title_connect);
        assertTrue(AppHarness.runUntil(() -> row.getVisibility() == View.VISIBLE && label.getText().toString().equals(disconnect), 15000));

        row.performClick();
        assertTrue(AppHarness.runUntil(() -> label.getText().toString().equals(connect), 15000));
        // Hanging up leaves netstatus at "8" and dialing sets "9". Each step shows its own success
        // toast.
        assertEquals("8", router.state.get("netstatus"));
        assertTrue(ShadowToast.showedToast(home.getString(R.string.toast_disconnect_network_success)));
        row.performClick();
        assertTrue(AppHarness.runUntil(() -> label.getText().toString().equals(disconnect), 15000));
        assertEquals("9", router.state.get("netstatus"));
        assertTrue(ShadowToast.showedToast(home.getString(R.string.toast_connect_network_success)));
    }

    @Test
    public void networkReportsRefreshTheRoutersAddressAndReachTheOpenPages() throws Exception {
        // the router's address was looked up before Wi-Fi had a gateway
        DeviceConfig.setIpAddress("0.0.0.0");
        reportWifi("d8:55:a3:00:00:01");
        assertEquals("127.0.0.1", DeviceConfig.getIpAddress());

        // A report without Wi-Fi shows the lost-connection toast. A report from a different access
        // point than before shows the network-change toast.
        reportWifi(null);
        assertTrue(ShadowToast.showedToast(home.getString(R.string.toast_lose_wifi_connection)));
        reportWifi("d8:55:a3:00:00:02");
        assertTrue(ShadowToast.showedToast(home.getString(R.string.toast_neytwork_changed)));
        List<String> sent = new ArrayList<String>();
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            sent.add(intent.getAction());
        }
        // Both changes are passed on as the app's own broadcasts, so open pages can react to them.
        assertTrue(sent.toString(), sent.containsAll(Arrays.asList("com.sydalia.lost.wifi.connection", "com.sydalia.network.change")));
    }

    /** The system's report of a network change, with Wi-Fi on the given access point (null: no Wi-Fi). */
    private void reportWifi(String bssid) {
        // With no BSSID, the manager reports no connection info at all.
        WifiInfo info = null;
        if (bssid != null) {
            info = ShadowWifiInfo.newInstance();
            shadowOf(info).setBSSID(bssid);
        }
        shadowOf((WifiManager) home.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Runs the receiver on the main looper before returning, so the caller can check the toast
        // at once.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Fills in and submits the login dialog without waiting. Callers wait for the outcome
     * themselves.
     */
    private static void logIn(Dialog dialog, String user, String password) {
        ((EditText) dialog.findViewById(R.id.edtNormal)).setText(user);
        ((EditText) dialog.findViewById(R.id.edtSecurity)).setText(password);
        dialog.findViewById(R.id.btnLogin).performClick();
    }
}
