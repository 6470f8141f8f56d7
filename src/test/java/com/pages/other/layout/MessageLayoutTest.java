/*
 * Builds a MessageLayout inside a plain Robolectric activity, with one SMS added to the router,
 * and checks both the inbox listing and the failure broadcast sent when opening a message fails.
 * showInbox logs the router in, adds the message, attaches and initialises the layout, then waits
 * until the list holds it. failures counts every broadcast of the fail action sent so far, so
 * tests compare it against an earlier count.
 */
package com.pages.other.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.sydalia.AppHarness;
import com.sydalia.ui.DialogHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import router.RouterStandIn;
import router.Sms;

/** The message and phone-book tabs: the router's inbox, and an unread message opened. */
@RunWith(RobolectricTestRunner.class)
public class MessageLayoutTest {

    @After
    public void close() {
        AppHarness.close();
    }

    @Test
    public void anUnreadMessageTheRouterRefusesToOpenIsReported() throws Exception {
        RouterStandIn router = AppHarness.start();
        MessageLayout layout = showInbox(router, 3);

        // The count taken before the router starts refusing is the baseline. A later count above
        // it proves a new failure broadcast, not one left over from loading the inbox.
        long failures = failures();
        router.updating = true; // every request is answered with 403
        // Row 0 is clicked with a null view. The shared loader must go away first, and the failure
        // broadcast must then follow within a second.
        layout.messageList.performItemClick(null, 0, 0);
        assertTrue(AppHarness.runUntil(() -> DialogHelper.getSharedLoader() == null, 10000));
        assertTrue(AppHarness.runUntil(() -> failures() > failures, 1000));
    }

    @Test
    public void theInboxShowsEachMessagesText() throws Exception {
        MessageLayout layout = showInbox(AppHarness.start(), 1);
        assertEquals("Your bill", layout.messages.get(0).get("message"));
    }

    /** Shows the layout in a plain screen once it lists one message, "Your bill", in the given status. */
    private static MessageLayout showInbox(RouterStandIn router, int status) throws Exception {
        router.loggedIn = true;
        router.part(Sms.class).add(0, "10086", "Your bill", "01-11-2017 09:00:00", status);
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        MessageLayout layout = new MessageLayout(screen);
        screen.setContentView(layout);
        // initViews is called only after the layout is set as the screen's content, so it runs
        // while attached to the activity.
        layout.initViews();
        assertTrue(AppHarness.runUntil(() -> layout.messages.size() == 1, 10000));
        return layout;
    }

    /**
     * Sums over every broadcast the application has sent during the test, because the recorded
     * list only grows.
     */
    private static long failures() {
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .map(Intent::getAction).filter("com.sydalia.fail.get.data"::equals).count();
    }
}
