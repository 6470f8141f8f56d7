package style2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The receiver of the phone's unlock, declared in the manifest: it takes the broadcast and starts nothing. */
@RunWith(RobolectricTestRunner.class)
public class AdTestTest {

    @Test
    public void theUnlockReachesTheReceiverWhichStartsNothing() {
        Application app = RuntimeEnvironment.getApplication();
        Intent present = new Intent(Intent.ACTION_USER_PRESENT);
        // The manifest must route ACTION_USER_PRESENT to AdTest; only the first matching receiver
        // is checked.
        assertEquals(AdTest.class.getName(), app.getPackageManager().queryBroadcastReceivers(present, 0).get(0).activityInfo.name);
        app.sendBroadcast(present);
        // The broadcast is delivered on the main looper, which is idled before any started
        // activity is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
