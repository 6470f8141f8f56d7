package zallaVel;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.sydalia.AppHarness;
import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.Main.CommonActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import router.RouterStandIn;

/** USSD from the Metro home's shortcut: the balance code, then a menu the service asks an answer to. */
@RunWith(RobolectricTestRunner.class)
public class USSDLayoutTest {

    @After
    public void close() {
        AppHarness.close();
    }

    @Test
    public void balanceCodeAndAMenuAnswerShowTheServicesReplies() throws Exception {
        RouterStandIn router = AppHarness.start();
        router.state.put("modem_mode", "0"); // USSD needs the automatic network mode, not 4G only
        MetroMainAct home = AppHarness.loggedInHome();
        home.openQuickAccess(QuickAccessLayout.ItemType.ussd.ordinal());
        CommonActivity page = AppHarness.openNext(home, CommonActivity.class);
        View screen = page.getWindow().getDecorView();
        String send = page.getString(R.string.ussd_send);
        View sendButton = AppHarness.findText(screen, send);
        // Send stays disabled until the page is ready.
        assertTrue(AppHarness.runUntil(sendButton::isEnabled, 15000));

        sendButton.performClick(); // the preset balance code
        assertTrue(AppHarness.runUntil(() -> AppHarness.texts(screen).contains("Your balance is Rp 25.000"), 15000));

        // Item 1 switches to a typed code; run(200) lets the selection apply before typing.
        AppHarness.find(screen, Spinner.class).setSelection(1);
        AppHarness.run(200);
        AppHarness.find(screen, EditText.class).setText("*888#");
        sendButton.performClick();
        View cancel = AppHarness.findText(screen, page.getString(R.string.cancel));
        // A menu reply keeps the session open: Cancel is enabled and the answer goes through the
        // same Send.
        assertTrue(AppHarness.runUntil(() -> AppHarness.texts(screen).contains("1 Data packages 2 Voice packages")
                && cancel.isEnabled(), 15000));

        AppHarness.find(screen, EditText.class).setText("1");
        sendButton.performClick();
        assertTrue(AppHarness.runUntil(() -> AppHarness.texts(screen).contains("Data package 1 GB activated"), 15000));
        // The final reply ends the session, so Cancel is disabled again.
        assertFalse(cancel.isEnabled());
    }

    @Test
    public void aCodeTheNetworkNeverAnswersEndsWithANoticeAndFreesTheScreen() throws Exception {
        RouterStandIn router = AppHarness.start();
        router.state.put("modem_mode", "0");
        router.state.put("ussd.service.*555#", "-"); // the service gives no reply
        MetroMainAct home = AppHarness.loggedInHome();
        home.openQuickAccess(QuickAccessLayout.ItemType.ussd.ordinal());
        CommonActivity page = AppHarness.openNext(home, CommonActivity.class);
        View screen = page.getWindow().getDecorView();
        View sendButton = AppHarness.findText(screen, page.getString(R.string.ussd_send));
        assertTrue(AppHarness.runUntil(sendButton::isEnabled, 15000));

        AppHarness.find(screen, Spinner.class).setSelection(1);
        AppHarness.run(200);
        AppHarness.find(screen, EditText.class).setText("*555#");
        sendButton.performClick();
        // A loader covers the screen while the code waits for a reply.
        Dialog loader = ShadowDialog.getLatestDialog();
        assertTrue(loader.isShowing());
        // Waits 20 seconds, longer than elsewhere, since the notice comes only after the page
        // stops waiting.
        assertTrue(AppHarness.runUntil(() -> AppHarness.texts(screen).contains(page.getString(R.string.ussd_error_terminatenetwork)), 20000));
        // The notice also closes the loader, freeing the screen.
        assertFalse(loader.isShowing());
    }
}
