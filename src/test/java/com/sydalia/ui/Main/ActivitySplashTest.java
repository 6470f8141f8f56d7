package com.sydalia.ui.Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.sydalia.AppHarness;

import n2018.activity.home.SHome;
import n2018.model.DeviceStatusModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import zallaVel.MetroMainAct;

/** The start: the splash opens the home that the router's mode selects. */
@RunWith(RobolectricTestRunner.class)
public class ActivitySplashTest {

    private Intent startAndWaitForHome(ActivitySplash splash) throws Exception {
        // A one-element array, because the lambda cannot assign a local; it keeps the intent that
        // ended the wait.
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so it is kept rather than asked
        // for again.
        assertTrue(AppHarness.runUntil(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null, 15000));
        return next[0];
    }

    @Test
    public void routerModeOpensSHomeShowingTheRoutersStatus() throws Exception {
        AppHarness.start("M3Z_V1.0.09");
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        Intent home = startAndWaitForHome(splash);
        assertEquals(SHome.class.getName(), home.getComponent().getClassName());
        assertNotNull((DeviceStatusModel) home.getSerializableExtra("home_status"));

        SHome shome = Robolectric.buildActivity(SHome.class, home).setup().get();
        // Polls for up to 15 s, because the home fills in the router's status after it starts.
        assertTrue(AppHarness.runUntil(() -> {
            String screen = AppHarness.texts(shome.getWindow().getDecorView());
            return screen.contains("MobileWiFi-0001") && screen.contains("phone") && screen.contains("laptop");
        }, 15000));
    }

    @Test
    public void otherModeOpensTheMetroHome() throws Exception {
        AppHarness.start();
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        assertEquals(MetroMainAct.class.getName(), startAndWaitForHome(splash).getComponent().getClassName());
    }
}
