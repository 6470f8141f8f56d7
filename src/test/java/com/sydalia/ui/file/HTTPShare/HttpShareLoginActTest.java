package com.sydalia.ui.file.HTTPShare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.sydalia.AppHarness;
import com.sydalia.ui.Main.App;
import com.sydalia.ui.file.imi.FileScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import router.RouterStandIn;

/** HTTP share: the card reached by URL, user and password, kept for the next time. */
@RunWith(RobolectricTestRunner.class)
public class HttpShareLoginActTest {

    static void fill(HttpShareLoginAct act, String url, String user, String password) {
        act.shareLayout.urlEdit.setText(url);
        act.shareLayout.usernameEdit.setText(user);
        act.shareLayout.passwordEdit.setText(password);
        act.shareLayout.loginButton.performClick();
    }

    @Test
    public void shareLoginIsSavedAndOpensTheCardOnThatUrl() throws Exception {
        RouterStandIn router = AppHarness.start();
        HttpShareLoginAct act = Robolectric.buildActivity(HttpShareLoginAct.class).setup().get();

        fill(act, "http://device-a.example", "share", "wrong");
        // A wrong password shows the app's login error and starts nothing.
        assertTrue(AppHarness.runUntil(() -> App.loginErrorMessage.equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertNull(shadowOf(act).getNextStartedActivity());

        fill(act, "http://device-a.example", "share", "share");
        Intent[] opened = new Intent[1];
        assertTrue(AppHarness.runUntil(() -> (opened[0] = shadowOf(act).getNextStartedActivity()) != null, 10000));
        // The URL passed on gets a trailing slash, while the saved one keeps the form the user
        // typed.
        assertEquals("http://device-a.example/", opened[0].getStringExtra("url"));
        SharedPreferences prefs = act.getSharedPreferences(HttpShareLoginAct.HTTP_SHARE_KEY, Context.MODE_PRIVATE);
        assertEquals("http://device-a.example", prefs.getString(HttpShareLoginAct.DATA_URL_KEY, null));
        assertEquals("share", prefs.getString(HttpShareLoginAct.DATA_PASS_KEY, null));

        FileScreen card = new FileScreen(opened[0]);
        assertEquals("HTTP Share", card.act.getTitle().toString());
        assertTrue(card.waitFor("DCIM"));
        // The card is reached through the share alone; the router login stays off.
        assertEquals(false, router.loggedIn);

        HttpShareLoginAct again = Robolectric.buildActivity(HttpShareLoginAct.class).setup().get();
        // A new login screen is filled in from the saved values.
        assertEquals("http://device-a.example", again.shareLayout.urlEdit.getText().toString());
        assertEquals("share", again.shareLayout.usernameEdit.getText().toString());
    }

    @Test
    public void configModeOnlySavesTheAccess() throws Exception {
        RouterStandIn router = AppHarness.start();
        Intent intent = new Intent().putExtra(HttpShareLoginAct.MODE_EXTRA_KEY, HttpShareLoginAct.Mode.mode_config_access.ordinal());
        HttpShareLoginAct act = Robolectric.buildActivity(HttpShareLoginAct.class, intent).setup().get();
        fill(act, "http://other.example", "me", "secret");
        // Config mode finishes right after saving, and no rlogin request reaches the router.
        assertTrue(act.isFinishing());
        assertEquals("me", act.getSharedPreferences(HttpShareLoginAct.HTTP_SHARE_KEY, Context.MODE_PRIVATE)
                .getString(HttpShareLoginAct.DATA_USER_KEY, null));
        assertTrue(router.requests().stream().noneMatch(r -> r.contains("rlogin")));
    }
}
