package n2018.activity.fota;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.sydalia.AppHarness;
import com.sydalia.cn.nubia.m3z.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import router.RouterStandIn;

/** The n2018 firmware update, opened from More. */
@RunWith(RobolectricTestRunner.class)
public class SFotaTest {

    SFota page;

    @After
    public void close() {
        AppHarness.close();
    }

    private String text(int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** Waits for the dialog that shows the button's text and taps the button. */
    private void tap(int button) throws Exception {
        String label = page.getString(button);
        // The dialog appears only after the router answers, so this polls before tapping.
        assertTrue(label, AppHarness.runUntil(() -> AppHarness.dialogWith(label) != null, 15000));
        Dialog dialog = AppHarness.dialogWith(label);
        AppHarness.clickText(dialog.getWindow().getDecorView(), label);
    }

    @Test
    public void updateIsCheckedDownloadedCancelledAgainPausedResumedInstalledAndRebootedInto() throws Exception {
        RouterStandIn router = AppHarness.start("M3Z_V1.0.09");
        router.loggedIn = true;
        router.state.put("fota_new", "M3Z_V2.0.09");
        page = AppHarness.openMoreItem(4, SFota.class);
        assertTrue(AppHarness.runUntil(() -> page.findViewById(R.id.tvCurrentVersion) != null
                && text(R.id.tvCurrentVersion).equals("M3Z_V1.0.09"), 15000));

        page.findViewById(R.id.btnCheck).performClick();
        assertTrue(AppHarness.runUntil(() -> text(R.id.tvNewInfo).equals("Faster Wi-Fi start"), 15000));
        assertTrue(text(R.id.tvNewVersionNote), text(R.id.tvNewVersionNote).contains("M3Z_V2.0.09"));

        page.findViewById(R.id.btnDownload).performClick();
        // Cancel is tried only once the router has moved fota_state to "2".
        assertTrue(AppHarness.runUntil(() -> "2".equals(router.state.get("fota_state")), 15000));
        String pause = page.getString(R.string.title_download_pause);
        assertTrue(AppHarness.runUntil(() -> AppHarness.dialogWith(pause) != null, 15000));
        AppHarness.dialogWith(pause).findViewById(R.id.btnLeft).performClick(); // cancel
        // Cancelling brings fota_state back to "0" and the page back to its Check button.
        assertTrue(AppHarness.runUntil(() -> "0".equals(router.state.get("fota_state")), 15000));
        assertTrue(AppHarness.runUntil(() -> page.findViewById(R.id.btnCheck).isShown(), 15000));

        // After a cancel, Download shows again only after a new check.
        page.findViewById(R.id.btnCheck).performClick();
        assertTrue(AppHarness.runUntil(() -> page.findViewById(R.id.btnDownload).isShown(), 15000));
        page.findViewById(R.id.btnDownload).performClick();
        tap(R.string.title_download_pause);
        // Resume is tapped only after the router has recorded the pause as fota_dl_result "4".
        assertTrue(AppHarness.runUntil(() -> "4".equals(router.state.get("fota_dl_result")), 15000));
        tap(R.string.title_download_continue);
        String restarting = page.getString(R.string.info_reboot_str);
        // Download and install both run to the end here, hence the longer 30-second wait.
        assertTrue(AppHarness.runUntil(() -> AppHarness.dialogWith(restarting) != null, 30000));
        assertTrue(router.requests().contains("POST wxml/fota_op.xml?{install=1}"));
        AppHarness.dialogWith(restarting).findViewById(R.id.btnReboot).performClick();
        // After the reboot tap, the router reports the new version and fota_state is back to "0".
        assertTrue(AppHarness.runUntil(() -> router.state.get("swver").equals("M3Z_V2.0.09") && "0".equals(router.state.get("fota_state")), 15000));
    }
}
