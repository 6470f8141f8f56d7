package n2018.activity.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.sydalia.AppHarness;
import com.sydalia.cn.nubia.m3z.R;
import com.widget.recyclerview.ItemRemoveRecyclerView;

import n2018.activity.home.SHome;
import n2018.activity.login.LoginHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import router.RouterStandIn;
import router.Sms;

/** The n2018 text messages, opened from the dashboard's messages tile, and the page that writes one. */
@RunWith(RobolectricTestRunner.class)
public class SSmsTest {

    RouterStandIn router;
    Sms sms;
    SSms page;
    int unread;

    /** Twelve messages in, eleven out (ten a page): the newest a failed one out, then an unread one in. */
    @Before
    public void openMessages() throws Exception {
        router = AppHarness.start("M3Z_V1.0.09");
        router.loggedIn = true;
        sms = router.part(Sms.class);
        // Ten in (status 1) and ten out (status 5), all older than the messages below. Dates are
        // day-month-year, so i supplies days 10 to 19.
        for (int i = 10; i < 20; i++) {
            sms.add(0, "1380000" + i, "Note " + i, i + "-10-2017 08:00:00", 1);
            sms.add(1, "1390000" + i, "Sent " + i, i + "-09-2017 08:00:00", 5);
        }
        sms.add(0, "13800000000", "Hello", "30-11-2017 18:45:38", 1);
        // Status 3 marks it unread, and reading it sets status 1. add returns the id that find
        // looks up later.
        unread = sms.add(0, "10086", "Your bill", "01-12-2017 09:00:00", 3);
        // Status 7 is a failed send, and it is the newest message of all.
        sms.add(1, "13900000000", "See you", "02-12-2017 10:00:00", 7);
        LoginHelper.saveCredentials(RuntimeEnvironment.getApplication(), "admin", "admin"); // logged in before, remembered
        // The messages tile is child 1 of vgBtns.
        SHome home = AppHarness.routerHome();
        ((ViewGroup) home.findViewById(R.id.vgBtns)).getChildAt(1).performClick();
        page = AppHarness.openNext(home, SSms.class);
        // 23 in all: 12 in plus 11 out, counted across pages, not only the ten shown.
        assertTrue(AppHarness.runUntil(() -> list() != null && count() == 23, 15000));
        settle();
    }

    @After
    public void close() {
        AppHarness.close();
    }

    @Test
    public void everyPageListsNewestFirstAndAMessageIsReadRepliedToAndForwarded() throws Exception {
        // Newest first: the failed send, then the unread bill, then Hello. (?s) lets the match run
        // across lines.
        assertTrue(screen(), screen().matches("(?s).*See you.*Your bill.*Hello.*"));
        // Row 1 is the unread bill.
        tap(1);
        assertTrue(AppHarness.runUntil(() -> AppHarness.dialogWith("Your bill") != null, 15000));
        assertEquals(1, sms.find(String.valueOf(unread)).status);
        AppHarness.clickText(AppHarness.dialogWith("Your bill").getWindow().getDecorView(), page.getString(R.string.title_reply));

        SSmsAppend reply = AppHarness.openNext(page, SSmsAppend.class);
        assertTrue(AppHarness.runUntil(() -> reply.findViewById(R.id.edtReceivers) != null, 15000));
        assertEquals("10086", ((EditText) reply.findViewById(R.id.edtReceivers)).getText().toString());
        ((EditText) reply.findViewById(R.id.edtContent)).setText("Paid, thanks");
        reply.findViewById(R.id.btnSend).performClick();
        assertTrue(AppHarness.runUntil(reply::isFinishing, 15000));
        assertEquals(page.getString(R.string.toast_sms_send_success), ShadowToast.getTextOfLatestToast());
        // No result data is passed; the list reloads without it.
        shadowOf(page).receiveResult(reply.getIntent(), shadowOf(reply).getResultCode(), null);
        // 24: the reply joins the 23.
        assertTrue(AppHarness.runUntil(() -> count() == 24, 15000));
        settle();
        // The reply is now the newest and comes first on screen.
        assertTrue(screen(), screen().startsWith("10086") && screen().contains("Paid, thanks"));

        // a long press forwards the message
        View hello = list().getChildAt(3);
        // After the reply, Hello has moved to row 3.
        touch(MotionEvent.ACTION_DOWN, hello);
        // Held for 1.5 seconds between down and up, long enough to count as a long press.
        AppHarness.run(1500);
        touch(MotionEvent.ACTION_UP, hello);
        // The forward page receives the text in the message extra.
        assertEquals("Hello", AppHarness.openNext(page, SSmsAppend.class).getIntent().getStringExtra("message"));
    }

    @Test
    public void aFailedMessageIsResentOneDeletedAndANewOneChecked() throws Exception {
        // Row 0 is the failed send, and tapping it offers a resend.
        tap(0);
        String resend = page.getString(R.string.title_resend_message);
        assertTrue(AppHarness.runUntil(() -> AppHarness.dialogWith(resend) != null, 15000));
        AppHarness.clickText(AppHarness.dialogWith(resend).getWindow().getDecorView(), resend);
        assertTrue(AppHarness.runUntil(() -> page.getString(R.string.toast_sms_send_success).equals(ShadowToast.getTextOfLatestToast()), 15000));
        // The resend turns status 7 into 5, a sent message.
        assertTrue(sms.messages.stream().noneMatch(m -> m.status == 7));
        assertTrue(sms.messages.stream().anyMatch(m -> m.text.equals("See you") && m.status == 5));

        // Hello is row 2 here.
        View hello = list().getChildAt(2);
        // A swipe from near the right edge to near the left, in steps, reveals the row's delete
        // button.
        touch(MotionEvent.ACTION_DOWN, hello.getWidth() - 10, hello);
        touch(MotionEvent.ACTION_MOVE, hello.getWidth() - 20, hello);
        touch(MotionEvent.ACTION_MOVE, 10, hello);
        touch(MotionEvent.ACTION_UP, 10, hello);
        // The reveal animates, so this lets it finish before the button is clicked.
        settle();
        hello.findViewById(R.id.item_delete).performClick();
        String delete = page.getString(R.string.dialog_right_button_delete_message_sms);
        AppHarness.clickText(AppHarness.dialogWith(delete).getWindow().getDecorView(), delete);
        assertTrue(AppHarness.runUntil(() -> page.getString(R.string.toast_sms_operate_delete_success).equals(ShadowToast.getTextOfLatestToast()), 15000));
        assertTrue(sms.messages.stream().noneMatch(m -> m.text.equals("Hello")));

        // a new message needs a number and a text
        page.findViewById(R.id.btnRight).performClick();
        SSmsAppend editor = AppHarness.openNext(page, SSmsAppend.class);
        assertTrue(AppHarness.runUntil(() -> editor.findViewById(R.id.btnSend) != null, 15000));
        editor.findViewById(R.id.btnSend).performClick();
        // With both empty, the two messages are joined by a comma in one toast.
        assertEquals(page.getString(R.string.toast_sms_empty_number) + ", " + page.getString(R.string.toast_sms_empty_message),
                ShadowToast.getTextOfLatestToast());
        ((EditText) editor.findViewById(R.id.edtContent)).setText("Hi");
        editor.findViewById(R.id.btnSend).performClick();
        assertEquals(page.getString(R.string.toast_sms_empty_number), ShadowToast.getTextOfLatestToast());
        ((EditText) editor.findViewById(R.id.edtReceivers)).setText("13700000000");
        editor.findViewById(R.id.btnSend).performClick();
        assertTrue(AppHarness.runUntil(editor::isFinishing, 15000));
        assertTrue(sms.messages.stream().anyMatch(m -> m.number.equals("13700000000") && m.text.equals("Hi") && m.status == 5));
    }

    private ItemRemoveRecyclerView list() {
        return (ItemRemoveRecyclerView) page.findViewById(R.id.id_item_remove_recyclerview);
    }

    /** The messages listed, shown or scrolled to. */
    private int count() {
        // The adapter counts every message, not only the page on screen.
        return AppHarness.find(page.getWindow().getDecorView(), SmsPageView.class).adapter.getItemCount();
    }

    private String screen() {
        return AppHarness.texts(list());
    }

    private void tap(int row) throws InterruptedException {
        touch(MotionEvent.ACTION_DOWN, list().getChildAt(row));
        touch(MotionEvent.ACTION_UP, list().getChildAt(row));
        settle();
    }

    /** Lets the rows' animations run their frames, as the screen draws them. */
    private void settle() throws InterruptedException {
        // Five 100 ms steps, each followed by drawing the window into a bitmap, give the
        // animations about half a second of frames.
        View screen = page.getWindow().getDecorView();
        for (int i = 0; i < 5; i++) {
            AppHarness.run(100);
            screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        }
    }

    private void touch(int action, View row) {
        // Touches the middle of the row.
        touch(action, row.getWidth() / 2, row);
    }

    private void touch(int action, int x, View row) {
        long now = SystemClock.uptimeMillis();
        // The event goes straight to the list, with y taken from the row's top, so it lands at the
        // row's vertical middle in list coordinates.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, row.getTop() + row.getHeight() / 2, 0);
        list().onTouchEvent(event);
        // Returned to the pool that obtain takes it from.
        event.recycle();
    }
}
