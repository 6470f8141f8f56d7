package zallaVel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.sydalia.AppHarness;
import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.Main.CommonActivity;
import com.sydalia.ui.Main.DialogActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import router.RouterStandIn;

/** The Metro home's update notices: a newer app version on the update server, and new router firmware. */
@RunWith(RobolectricTestRunner.class)
public class MetroUpdateNoticeTest {

    /**
     * Each test starts its own router and app, so both are closed after every test.
     */
    @After
    public void close() {
        AppHarness.close();
    }

    @Test
    public void aNewerAppVersionIsPromptedAndClosingThePromptClosesTheHome() throws Exception {
        // the heartbeat service asks the update server once the router's mobile connection is up
        RouterStandIn router = AppHarness.startWith(r -> {
            r.state.put("netstatus", "8");
            r.state.put("app_version", "1.0.1");
            r.state.put("app_information", "Faster uploads");
        });
        MetroMainAct home = AppHarness.open(MetroMainAct.class, null);
        // The home is left to finish loading with netstatus at 8; only then is it changed, and the
        // prompt is awaited after the change.
        assertTrue(AppHarness.runUntil(() -> AppHarness.texts(home.getWindow().getDecorView()).contains("Operator"), 15000));
        router.state.put("netstatus", "9");
        ShadowActivity.IntentForResult[] prompt = new ShadowActivity.IntentForResult[1];
        // The array keeps what the lambda polled. Robolectric takes each started activity off its
        // queue, so a second call would not return the same intent.
        assertTrue(AppHarness.runUntil(() -> (prompt[0] = shadowOf(home).getNextStartedActivityForResult()) != null, 15000));
        assertTrue(router.requests().contains("GET lte/vendor_cn/appver.json"));
        assertEquals(DialogActivity.class.getName(), prompt[0].intent.getComponent().getClassName());
        Activity dialog = AppHarness.open(prompt[0].intent);
        String shown = AppHarness.texts(dialog.getWindow().getDecorView());
        assertTrue(shown, shown.contains("1.0.1") && shown.contains("Faster uploads"));

        dialog.findViewById(R.id.btnCancel).performClick();
        // The same code is handed to the home by hand, since Robolectric does not pass a finished
        // activity's result to the one that started it.
        assertEquals(37251, shadowOf(dialog).getResultCode());
        home.onActivityResult(prompt[0].requestCode, 37251, null);
        assertTrue(home.isFinishing());
    }

    @Test
    public void theNewFirmwareNoticeOpensTheUpdatePageAndIsClearedOnTheRouter() throws Exception {
        RouterStandIn router = AppHarness.start();
        MetroMainAct home = AppHarness.loggedInHome();
        router.state.put("fota", "5");
        String notice = home.getString(R.string.info_newupdate_notice);
        assertTrue(AppHarness.runUntil(() -> AppHarness.dialogWith(notice) != null, 15000));
        AppHarness.dialogWith(notice).findViewById(R.id.btnPositive).performClick();

        Intent page = shadowOf(home).getNextStartedActivity();
        assertEquals(CommonActivity.ContentType.MACRO_CONTENT_FOTA.ordinal(), page.getIntExtra("CONTENT", -1));
        // The router clears the flag only once the app asks, which the request checked below
        // shows.
        assertTrue(AppHarness.runUntil(() -> router.state.get("fota").equals("0"), 15000));
        assertTrue(router.requests().contains("POST wxml/fota_clear_new_tips.xml?{clear=1}"));
    }
}
