package zallaVel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.sydalia.AppHarness;
import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.Main.CommonActivity;
import com.widget.recyclerview.ItemRemoveRecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import router.RouterStandIn;
import router.Sms;

/** Text messages, opened from the Metro home's messages button: the list, a message, reply, resend, delete, compose. */
@RunWith(RobolectricTestRunner.class)
public class PageSmsTest {

    RouterStandIn router;
    Sms sms;
    MetroMainAct home;
    CommonActivity page;
    int unread;

    @Before
    public void openMessages() throws Exception {
        router = AppHarness.start();
        sms = router.part(Sms.class);
        sms.add(0, "13800000000", "Hello", "31-10-2017 18:45:38", 1);
        // add returns the message's id, kept to look the message up after it is read.
        unread = sms.add(0, "10086", "Your bill", "01-11-2017 09:00:00", 3);
        // Status 7 is what a failed send leaves, as anEmptyOrWrongMessageIsNotSent shows; the
        // resend test starts from it.
        sms.add(1, "13900000000", "See you", "02-11-2017 10:00:00", 7);
        home = AppHarness.loggedInHome();
        home.findViewById(R.id.btnSms).performClick();
        page = AppHarness.openNext(home, CommonActivity.class);
        // Both boxes are listed together, so three rows.
        assertTrue(AppHarness.runUntil(() -> list().getChildCount() == 3, 15000));
    }

    @After
    public void close() {
        AppHarness.close();
    }

    @Test
    public void newestFirstThenAMessageIsReadAndAnsweredWithAReply() throws Exception {
        // Sorted by date, newest first, across boxes.
        assertTrue(screen(), screen().matches("(?s).*See you.*Your bill.*Hello.*"));
        tap(1);
        assertTrue(AppHarness.runUntil(() -> AppHarness.dialogWith("Your bill") != null, 15000));
        // Opening the message changes its status on the router from 3 to 1.
        assertEquals(1, sms.find(String.valueOf(unread)).status);
        AppHarness.clickText(AppHarness.dialogWith("Your bill").getWindow().getDecorView(), page.getString(R.string.title_reply));

        Intent reply = shadowOf(page).getNextStartedActivityForResult().intent;
        CommonActivity editor = AppHarness.open(CommonActivity.class, reply);
        assertEquals("10086", ((EditText) editor.findViewById(R.id.edtReceivers)).getText().toString());
        ((EditText) editor.findViewById(R.id.edtContent)).setText("Paid, thanks");
        editor.findViewById(R.id.btnSend).performClick();
        assertTrue(AppHarness.runUntil(() -> editor.isFinishing(), 15000));
        assertEquals(page.getString(R.string.toast_sms_send_success), ShadowToast.getTextOfLatestToast());
        // The reply is stored fourth, with status 5, the same status a resent message gets.
        Sms.Message sent = sms.messages.get(3);
        assertEquals("10086 Paid, thanks 5", sent.number + " " + sent.text + " " + sent.status);

        // Robolectric does not deliver the editor's result on its own. Only once it is handed back
        // does the list reload and show four rows.
        shadowOf(page).receiveResult(reply, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        assertTrue(AppHarness.runUntil(() -> list().getChildCount() == 4, 15000));
        assertTrue(screen(), screen().matches("(?s).*Paid, thanks.*See you.*"));
    }

    @Test
    public void aFailedMessageIsResentOneForwardedAndOneDeleted() throws Exception {
        tap(0);
        assertTrue(AppHarness.runUntil(() -> AppHarness.dialogWith("See you") != null, 15000));
        AppHarness.clickText(AppHarness.dialogWith("See you").getWindow().getDecorView(), page.getString(R.string.title_resend_message));
        assertTrue(AppHarness.runUntil(() -> page.getString(R.string.toast_sms_send_success).equals(ShadowToast.getTextOfLatestToast()), 15000));
        // Resend removes the failed copy and adds a sent one, so there are still three messages
        // and the new one is last.
        assertEquals(3, sms.messages.size()); // the failed copy went, the sent one came
        assertEquals("See you 5", sms.messages.get(2).text + " " + sms.messages.get(2).status);

        View bill = list().getChildAt(1);
        touch(MotionEvent.ACTION_DOWN, bill.getWidth() / 2, bill.getTop() + bill.getHeight() / 2);
        // Held longer than a long press needs, so the row forwards its message instead of opening
        // it.
        AppHarness.run(1500); // held: forward the message
        touch(MotionEvent.ACTION_UP, bill.getWidth() / 2, bill.getTop() + bill.getHeight() / 2);
        settle();
        assertEquals("Your bill", shadowOf(page).getNextStartedActivityForResult().intent.getStringExtra("message"));

        swipeToDelete(2); // "Hello", the last row
        AppHarness.dialogWith(page.getString(R.string.info_delete_message)).findViewById(R.id.btnNegative).performClick();
        assertTrue(AppHarness.runUntil(() -> list().getChildCount() == 2, 15000));
        assertEquals(page.getString(R.string.toast_sms_delete_success), ShadowToast.getTextOfLatestToast());
        assertTrue(sms.messages.stream().noneMatch(m -> m.text.equals("Hello")));
    }

    @Test
    public void anEmptyOrWrongMessageIsNotSent() throws Exception {
        AppHarness.clickText(page.getWindow().getDecorView(), page.getString(R.string.title_new_message));
        CommonActivity editor = AppHarness.open(CommonActivity.class, shadowOf(page).getNextStartedActivityForResult().intent);
        editor.findViewById(R.id.btnSend).performClick();
        // Both missing fields are reported in one toast, joined by a comma and a space.
        assertEquals(page.getString(R.string.toast_sms_empty_number) + ", " + page.getString(R.string.toast_sms_empty_message),
                ShadowToast.getTextOfLatestToast());

        ((EditText) editor.findViewById(R.id.edtReceivers)).setText("12");
        ((EditText) editor.findViewById(R.id.edtContent)).setText("Hi");
        editor.findViewById(R.id.btnSend).performClick();
        assertTrue(AppHarness.runUntil(() -> editor.isFinishing(), 15000));
        assertEquals(page.getString(R.string.toast_sms_send_fail), ShadowToast.getTextOfLatestToast());
        // The editor accepts a two-digit number. The send fails, and the message is stored with
        // status 7.
        assertEquals(7, sms.messages.get(3).status);
    }

    @Test
    public void anOutboxOfMoreThanAPageIsShownWhole() throws Exception {
        // Eleven notes, 10 to 20, make 14 messages. The seconds keep them in order, so the newest
        // is Note 20.
        for (int i = 10; i < 21; i++) {
            sms.add(1, "13900000000", "Note " + i, "03-11-2017 10:00:" + i, 5);
        }
        AppHarness.back(page);
        home.findViewById(R.id.btnSms).performClick();
        page = AppHarness.openNext(home, CommonActivity.class);
        assertTrue(AppHarness.runUntil(() -> list().getChildCount() == 14, 15000));
        assertTrue(screen(), screen().matches("(?s).*Note 20.*Note 10.*See you.*Your bill.*Hello.*"));
    }

    @Test
    public void aMessageWrittenToAnEmptiedBoxIsListedAlone() throws Exception {
        sms.messages.clear(); // deleted meanwhile on the router's own web page
        AppHarness.clickText(page.getWindow().getDecorView(), page.getString(R.string.title_new_message));
        Intent compose = shadowOf(page).getNextStartedActivityForResult().intent;
        CommonActivity editor = AppHarness.open(CommonActivity.class, compose);
        ((EditText) editor.findViewById(R.id.edtReceivers)).setText("13700000000");
        ((EditText) editor.findViewById(R.id.edtContent)).setText("Hi");
        editor.findViewById(R.id.btnSend).performClick();
        assertTrue(AppHarness.runUntil(() -> editor.isFinishing(), 15000));
        shadowOf(page).receiveResult(compose, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        // Only the new message is listed; none of the three from setup remain.
        assertTrue(AppHarness.runUntil(() -> list().getChildCount() == 1, 15000));
        assertTrue(screen(), screen().contains("Hi"));
    }

    private ItemRemoveRecyclerView list() {
        return (ItemRemoveRecyclerView) page.findViewById(R.id.id_item_remove_recyclerview);
    }

    private String screen() {
        return AppHarness.texts(list());
    }

    /**
     * Down and up at one point with no wait between them make a tap; settle lets the row react.
     */
    private void tap(int row) throws InterruptedException {
        View child = list().getChildAt(row);
        touch(MotionEvent.ACTION_DOWN, child.getWidth() / 2, child.getTop() + child.getHeight() / 2);
        touch(MotionEvent.ACTION_UP, child.getWidth() / 2, child.getTop() + child.getHeight() / 2);
        settle();
    }

    /**
     * Starts 10 px inside the right edge and moves 10 px to begin the drag, then moves to x 10 so
     * the row slides open and shows its delete button.
     */
    private void swipeToDelete(int row) throws InterruptedException {
        View child = list().getChildAt(row);
        int y = child.getTop() + child.getHeight() / 2;
        int x = child.getWidth() - 10;
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_MOVE, x - 10, y);
        touch(MotionEvent.ACTION_MOVE, 10, y);
        touch(MotionEvent.ACTION_UP, 10, y);
        settle();
        child.findViewById(R.id.item_delete).performClick();
    }

    /** Lets the row's slide animation run its frames, as the screen draws them. */
    private void settle() throws InterruptedException {
        View screen = page.getWindow().getDecorView();
        for (int i = 0; i < 5; i++) {
            AppHarness.run(100);
            screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        }
    }

    /**
     * The event goes straight to the list's onTouchEvent, and it is recycled once the list has
     * handled it.
     */
    private void touch(int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        list().onTouchEvent(event);
        event.recycle();
    }
}
