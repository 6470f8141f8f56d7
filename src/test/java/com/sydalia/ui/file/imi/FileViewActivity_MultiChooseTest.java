package com.sydalia.ui.file.imi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import com.sydalia.AppHarness;
import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.file.download.UploadDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import router.RouterStandIn;
import router.SdCard;

/** Upload several: local files checked in the picker are uploaded into the card's open folder. */
@RunWith(RobolectricTestRunner.class)
public class FileViewActivity_MultiChooseTest {

    @Test
    public void checkedFilesAreUploadedIntoTheOpenFolder() throws Exception {
        RouterStandIn router = AppHarness.start();
        SdCard sd = router.part(SdCard.class);
        // The picker lists the root of external storage, where these three files are written.
        File storage = Environment.getExternalStorageDirectory();
        Files.write(new File(storage, "one.mp3").toPath(), new byte[] {1, 1});
        Files.write(new File(storage, "two.mp3").toPath(), new byte[] {2, 2, 2});
        // left.txt is never checked, so it must not reach the card.
        Files.write(new File(storage, "left.txt").toPath(), new byte[] {3});
        // Logged in beforehand so browsing the card asks for no login.
        router.loggedIn = true;
        FileScreen browser = new FileScreen(FileScreen.intent(1));
        assertTrue(browser.waitFor("Music"));
        browser.tap("Music");
        assertTrue(browser.waitFor("song.mp3"));

        // Opens the picker as an activity for a result, caught here as the next started intent.
        browser.menu(1002);
        Intent pick = shadowOf(browser.act).getNextStartedActivity();
        FileScreen picker = new FileScreen(pick);
        assertTrue(picker.waitFor("one.mp3"));
        picker.tap("one.mp3");
        picker.tap("two.mp3");
        // The title gains the number of checked files, here 2.
        assertEquals(picker.act.getString(R.string.title_upload_multi) + "  <"
                + picker.act.getString(R.string.value_multi_select_title, 2) + ">", picker.act.getTitle().toString());
        picker.act.findViewById(R.id.button_pick_confirm).performClick();
        assertTrue(picker.act.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker.act).getResultCode());

        // Robolectric does not deliver results between activities, so the picker's result is
        // handed to the browser by hand.
        shadowOf(browser.act).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker.act).getResultIntent());
        assertTrue(ShadowDialog.getLatestDialog() instanceof UploadDialog);
        assertTrue(browser.waitFor("two.mp3"));
        assertTrue(browser.shows("one.mp3"));
        assertEquals("Operation succeeded.", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(new byte[] {1, 1}, Files.readAllBytes(sd.file("/Music/one.mp3").toPath()));
        assertArrayEquals(new byte[] {2, 2, 2}, Files.readAllBytes(sd.file("/Music/two.mp3").toPath()));
        // Music holds song.mp3 and the two uploads, and nothing else.
        assertEquals(3, sd.file("/Music").list().length);
    }
}
