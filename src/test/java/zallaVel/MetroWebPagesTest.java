package zallaVel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.pages.other.PageWebRTC2;
import com.pages.other.utils.WaterWaveView2;
import com.sydalia.AppHarness;
import com.sydalia.ShadowLoadingWebView;
import com.sydalia.ui.DialogHelper;
import com.sydalia.ui.Main.CommonActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;

import router.RouterStandIn;

/** The Metro home's web pages, served on this machine: the operator's page of the router's SIM, and WebRTC's registration. */
@RunWith(RobolectricTestRunner.class)
public class MetroWebPagesTest {

    RouterStandIn router;
    MetroMainAct home;

    @Before
    public void loggedInHomeOnline() throws Exception {
        router = AppHarness.start();
        home = AppHarness.loggedInHome();
        // the pages open only while the router is online, which the home's wave shows
        assertTrue(AppHarness.runUntil(() -> AppHarness.find(home.getWindow().getDecorView(), WaterWaveView2.class).isRunning(), 15000));
    }

    @After
    public void close() {
        AppHarness.close();
    }

    /**
     * Opens an item by its position in ItemType and waits up to 15 s for the home to start an
     * activity. The first one started is returned and taken off Robolectric's queue.
     */
    private Intent tap(QuickAccessLayout.ItemType item) throws Exception {
        home.openQuickAccess(item.ordinal());
        Intent[] next = new Intent[1];
        assertTrue(AppHarness.runUntil(() -> (next[0] = shadowOf(home).getNextStartedActivity()) != null, 15000));
        return next[0];
    }

    private static ShadowLoadingWebView loaded(View root) throws Exception {
        ShadowLoadingWebView web = Shadow.extract(AppHarness.find(root, WebView.class));
        // A page counts as loaded only when the shadow has content and the shared loader has gone.
        // Checking the content alone could read it while the loader still shows.
        assertTrue(AppHarness.runUntil(() -> web.page != null && DialogHelper.getSharedLoader() == null, 15000));
        return web;
    }

    @Test
    public void myDevicePagePostsTheRoutersSimAndDevice() throws Exception {
        Intent intent = tap(QuickAccessLayout.ItemType.quick_my_smartfren);
        assertTrue(router.requests().contains("GET mark_about.w.xml"));
        assertEquals(CommonActivity.ContentType.MACRO_CONTENT_MYSMARFREN.ordinal(), intent.getIntExtra("CONTENT", -1));
        CommonActivity page = AppHarness.open(CommonActivity.class, intent);
        ShadowLoadingWebView web = loaded(page.getWindow().getDecorView());
        assertTrue(web.page, web.page.contains("SIM 510011234567890") && web.page.contains("Device M3Z_HW_01")
                && web.page.contains("Software M3Z_V1.0.05"));
        // get() throws and fails the test if no profile POST was sent.
        String post = router.requests().stream().filter(r -> r.startsWith("POST api/device/profile.php")).findFirst().get();
        // The token must be 32 lowercase hex digits somewhere in the request.
        assertTrue(post, post.contains("browser=android_apk") && post.matches(".*token=[0-9a-f]{32}.*"));
    }

    @Test
    public void webRtcOpensTheRegistrationPageAndItsBackButtonClosesIt() throws Exception {
        CommonActivity host = AppHarness.open(CommonActivity.class, tap(QuickAccessLayout.ItemType.web_rtc));
        PageWebRTC2 page = AppHarness.openNext(host, PageWebRTC2.class);
        assertTrue(loaded(page.getWindow().getDecorView()).page.contains("Code 45?"));
        // The question mark is part of the code and goes unescaped into the query.
        assertTrue(router.requests().contains("GET reg_srv?code=45?"));

        // The page's first ImageView is taken as its back button.
        AppHarness.find(page.getWindow().getDecorView(), ImageView.class).performClick();
        assertTrue(page.isFinishing());
    }
}
