package com.pages.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;

import com.sydalia.ui.Main.CommonActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** The update receiver: it prompts only once an update was flagged, and its Update opens the firmware update page. */
@RunWith(RobolectricTestRunner.class)
public class UpdateReceiverTest {

    @Test
    public void promptsWhenFlaggedAndOpensTheFirmwarePage() {
        Application app = RuntimeEnvironment.getApplication();
        Intent broadcast = new Intent().setClass(app, UpdateReceiver.class);
        app.sendBroadcast(broadcast);
        // Runs the receiver's main-thread work, the dialog it would show among it.
        ShadowLooper.idleMainLooper();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // commit writes the flag at once, so the next broadcast reads it.
        app.getSharedPreferences("UpdateReceiver", 0).edit().putBoolean("update_on", true).commit();
        app.sendBroadcast(broadcast);
        ShadowLooper.idleMainLooper();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("System update available", shadowOf(prompt).getMessage().toString());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(CommonActivity.class.getName(), page.getComponent().getClassName());
        // The page to show is chosen by the CONTENT extra, the ordinal of a ContentType.
        assertEquals(CommonActivity.ContentType.MACRO_CONTENT_FOTA.ordinal(), page.getIntExtra("CONTENT", -1));
    }
}
