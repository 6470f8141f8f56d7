package com.sydalia.ui.Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.sydalia.AppHarness;
import com.sydalia.cn.nubia.m3z.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import router.RouterStandIn;
import zallaVel.MetroMainAct;

/** The older splash: "connecting" with moving dots while it asks the router, then the home of the app's theme. */
@RunWith(RobolectricTestRunner.class)
public class WelcomActTest {

    @After
    public void close() {
        AppHarness.close();
    }

    @Test
    public void connectsToTheRouterThenOpensTheMetroHome() throws Exception {
        RouterStandIn router = AppHarness.start();
        WelcomAct splash = AppHarness.open(WelcomAct.class, null);
        String connecting = splash.getString(R.string.connecting_device);
        String first = AppHarness.texts(splash.getWindow().getDecorView());
        assertTrue(first, first.contains(connecting));
        // each second's tick moves the dots on
        assertTrue(AppHarness.runUntil(() -> !AppHarness.texts(splash.getWindow().getDecorView()).equals(first), 5000));
        Intent[] next = new Intent[1];
        // The one-element array carries the started intent out of the lambda, which may only read
        // effectively final locals.
        assertTrue(AppHarness.runUntil(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null, 15000));
        assertTrue(router.requests().contains("GET mark_title.w.xml"));
        assertEquals(MetroMainAct.class.getName(), next[0].getComponent().getClassName());
        // False is the default, so a missing CON extra fails here as well.
        assertTrue(next[0].getBooleanExtra("CON", false));

        // The home is opened with the splash's own intent, so it gets the same extras.
        MetroMainAct home = AppHarness.open(MetroMainAct.class, next[0]);
        assertTrue(AppHarness.runUntil(() -> AppHarness.texts(home.getWindow().getDecorView()).contains("Operator"), 15000));
    }
}
