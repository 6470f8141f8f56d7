package zallaVel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.sydalia.AppHarness;
import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.Main.CommonActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import router.RouterStandIn;

/** The router's firmware update, opened from the Metro home's slide menu. */
@RunWith(RobolectricTestRunner.class)
public class PageFotaTest {

    RouterStandIn router;
    MetroMainAct home;
    CommonActivity page;

    @After
    public void close() {
        AppHarness.close();
    }

    @Test
    public void updateIsCheckedDownloadedInstalledAndRebootedInto() throws Exception {
        router = AppHarness.start();
        router.state.put("fota_new", "M3Z_V1.0.06");
        // The note contains a non-ASCII dash, which must reach tvNewInfo unchanged.
        router.state.put("fota_note", "Faster Wi-Fi start \u2013 fewer drops");
        openPage();

        page.findViewById(R.id.btnCheck).performClick();
        assertTrue(AppHarness.runUntil(() -> text(R.id.tvNewInfo).equals("Faster Wi-Fi start \u2013 fewer drops"), 15000));
        assertTrue(text(R.id.tvNewVersionNote), text(R.id.tvNewVersionNote).startsWith("Version: M3Z_V1.0.06\n"));
        // Once an update is found, the check button is hidden.
        assertEquals(View.GONE, page.findViewById(R.id.btnCheck).getVisibility());

        page.findViewById(R.id.btnDownload).performClick();
        String pause = page.getString(R.string.title_download_pause);
        assertTrue(AppHarness.runUntil(() -> AppHarness.dialogWith(pause) != null, 15000));
        AppHarness.clickText(AppHarness.dialogWith(pause).getWindow().getDecorView(), pause);
        assertTrue(AppHarness.runUntil(() -> AppHarness.dialogWith(page.getString(R.string.title_download_continue)) != null, 15000));
        // A pause from the app leaves fota_dl_result at 4, the value the next test sets by hand.
        assertEquals("4", router.state.get("fota_dl_result"));
        String downloaded = router.state.get("fota_dl");
        // For 2.5 s while paused, the downloaded amount must not move.
        AppHarness.run(2500);
        assertEquals(downloaded, router.state.get("fota_dl"));
        AppHarness.clickText(AppHarness.dialogWith(page.getString(R.string.title_download_continue)).getWindow().getDecorView(),
                page.getString(R.string.title_download_continue));

        String restarting = page.getString(R.string.info_reboot_str);
        // 30 s rather than 15, since the rest of the download and the install both come before
        // this dialog.
        assertTrue(AppHarness.runUntil(() -> AppHarness.dialogWith(restarting) != null, 30000));
        assertTrue(router.requests().contains("POST wxml/fota_op.xml?{install=1}"));
        AppHarness.dialogWith(restarting).findViewById(R.id.btnReboot).performClick();
        assertTrue(AppHarness.runUntil(() -> router.state.get("swver").equals("M3Z_V1.0.06"), 15000));

        assertTrue(AppHarness.runUntil(() -> !home.isLoggedIn(), 15000)); // the restart ended the session
        router.loggedIn = true; // logged in again: the page has done its work and closes
        // The page closes only after a new login, not as soon as the version changes.
        assertTrue(AppHarness.runUntil(() -> page.isFinishing(), 20000));
    }

    @Test
    public void aDownloadPausedOnTheRouterIsResumedByContinue() throws Exception {
        router = AppHarness.start();
        router.state.put("fota_new", "M3Z_V1.0.06");
        openPage();
        page.findViewById(R.id.btnCheck).performClick();
        assertTrue(AppHarness.runUntil(() -> page.findViewById(R.id.btnDownload).isShown(), 15000));
        page.findViewById(R.id.btnDownload).performClick();
        // The pause is set on the router only after fota_state reaches 2, so the page sees it
        // during a running download.
        assertTrue(AppHarness.runUntil(() -> "2".equals(router.state.get("fota_state")), 15000));
        router.state.put("fota_dl_result", "4"); // paused on the router, from its web page

        String resume = page.getString(R.string.title_download_continue);
        assertTrue(AppHarness.runUntil(() -> AppHarness.dialogWith(resume) != null, 15000));
        AppHarness.clickText(AppHarness.dialogWith(resume).getWindow().getDecorView(), resume);
        assertTrue(AppHarness.runUntil(() -> !"4".equals(router.state.get("fota_dl_result")), 15000));
        assertTrue(router.requests().contains("POST wxml/fota_op.xml?{resume=1}"));
    }

    @Test
    public void noUpdateAFailedDownloadAndNoNetworkAreReported() throws Exception {
        router = AppHarness.start();
        openPage();
        page.findViewById(R.id.btnCheck).performClick();
        // With no fota_new set, a check reports no update in a toast.
        assertTrue(AppHarness.runUntil(() -> page.getString(R.string.fota_noupdate).equals(ShadowToast.getTextOfLatestToast()), 15000));

        router.state.put("fota_new", "M3Z_V1.0.06");
        page.findViewById(R.id.btnCheck).performClick();
        assertTrue(AppHarness.runUntil(() -> page.findViewById(R.id.btnDownload).isShown(), 15000));
        page.findViewById(R.id.btnDownload).performClick();
        assertTrue(AppHarness.runUntil(() -> "2".equals(router.state.get("fota_state")), 15000));
        router.state.put("netstatus", "8"); // the WAN drops while the router downloads
        String failed = page.getString(R.string.error_download_fail);
        assertTrue(AppHarness.runUntil(() -> AppHarness.dialogWith(failed) != null, 15000));
        AppHarness.dialogWith(failed).findViewById(R.id.btnLeft).performClick();
        assertTrue(AppHarness.runUntil(() -> page.findViewById(R.id.btnCheck).isShown(), 15000));
        // The left button after a failure puts fota_state back to 0 and shows the check button
        // again.
        assertEquals("0", router.state.get("fota_state"));
        // Closed so the menu action below is seen from the home alone.
        page.finish();

        // without the WAN the home does not open the page, and says why
        String needed = page.getString(R.string.info_need_network_connected);
        assertTrue(AppHarness.runUntil(() -> {
            // Drains what the home starts before it notices the drop. The lambda then retries
            // action 7 until the dialog shows and nothing is started.
            while (shadowOf(home).getNextStartedActivity() != null) {
                continue; // the home has not seen the WAN drop yet
            }
            home.handleMenuAction(7);
            return AppHarness.dialogWith(needed) != null && shadowOf(home).getNextStartedActivity() == null;
        }, 15000));
    }

    private void openPage() throws Exception {
        home = AppHarness.loggedInHome();
        home.handleMenuAction(7);
        page = AppHarness.openNext(home, CommonActivity.class);
        // The page is ready once it shows the router's current version.
        assertTrue(AppHarness.runUntil(() -> text(R.id.tvCurrentVersion).equals("M3Z_V1.0.05"), 15000));
    }

    private String text(int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }
}
