package com.sydalia.ui.file.imi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.sydalia.AppHarness;
import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.common.MyGridView;
import com.sydalia.ui.file.download.FileDownloader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import router.RouterStandIn;
import router.SdCard;
import zallaVel.MetroMainAct;

/** The Wi-Fi disk: the router's SD card browsed, searched, changed, uploaded to and downloaded from. */
@RunWith(RobolectricTestRunner.class)
public class FileViewActivity_HTTPTest {

    RouterStandIn router;
    SdCard sd;

    @Before
    public void start() throws Exception {
        router = AppHarness.start();
        sd = router.part(SdCard.class);
    }

    /** The browser as the Metro home opens it once the user is logged in. */
    FileScreen openLoggedIn() throws Exception {
        router.loggedIn = true;
        FileScreen screen = new FileScreen(FileScreen.intent(1));
        assertTrue(screen.waitFor("DCIM"));
        return screen;
    }

    @Test
    public void wifiDiskButtonOpensTheCardWhoseFoldersCanBeMadeRenamedAndDeleted() throws Exception {
        MetroMainAct home = org.robolectric.Robolectric.buildActivity(MetroMainAct.class).setup().get();
        // The Metro home has loaded once the operator text appears.
        assertTrue(AppHarness.runUntil(() -> AppHarness.texts(home.getWindow().getDecorView()).contains("Operator"), 15000));
        home.findViewById(R.id.btnWifiDisk).performClick();
        // The Wi-Fi disk asks for the router login before it opens.
        AppHarness.answerDialog("Log in", "admin", "admin");
        Intent[] opened = new Intent[1];
        assertTrue(AppHarness.runUntil(() -> (opened[0] = shadowOf(home).getNextStartedActivity()) != null, 15000));

        FileScreen screen = new FileScreen(opened[0]);
        assertTrue(screen.waitFor("DCIM"));
        assertTrue(screen.shows("Documents") && screen.shows("empty.txt"));
        screen.tap("DCIM");
        assertTrue(screen.waitFor("Camera"));
        // The path bar shows the folder without a trailing slash.
        assertEquals("/DCIM", ((TextView) screen.act.findViewById(R.id.current_path_view)).getText().toString());

        // Menu item 100 makes a new folder inside the open one.
        screen.menu(100);
        FileScreen.enter("Trips");
        assertTrue(screen.waitFor("Trips"));
        assertTrue(sd.file("/DCIM/Trips").isDirectory());

        // Rename and delete act on the selection that a long press starts.
        screen.longPress("Trips");
        screen.action(R.id.action_rename);
        FileScreen.enter("Holidays");
        assertTrue(screen.waitFor("Holidays"));
        assertFalse(sd.file("/DCIM/Trips").exists());
        assertTrue(sd.file("/DCIM/Holidays").isDirectory());

        screen.longPress("Holidays");
        screen.action(R.id.action_delete);
        FileScreen.confirm();
        assertTrue(AppHarness.runUntil(() -> !screen.shows("Holidays"), 10000));
        assertFalse(sd.file("/DCIM/Holidays").exists());
        assertTrue(screen.shows("Camera"));
    }

    @Test
    public void filesOpenFromTheRouterAndDownloadsLandOnThePhoneWhereTheTipLeads() throws Exception {
        FileScreen screen = openLoggedIn();
        screen.tap("empty.txt");
        // The file opens through a chooser whose inner intent views the card's URL.
        Intent view = shadowOf(screen.act).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The path is URL-encoded after the card prefix "sd".
        assertEquals("http://device-a.example/sd" + Uri.encode("/empty.txt"), view.getDataString());

        // the card's empty file gets bytes after it was listed with 0 B
        sd.put("/empty.txt", "written later".getBytes(StandardCharsets.UTF_8));
        // Downloads left by earlier runs are removed, so the existence checks below can only pass
        // on new files.
        new File(FileDownloader.downloadDir, "empty.txt").delete();
        new File(FileDownloader.downloadDir, "notes.txt").delete();
        screen.longPress("empty.txt");
        screen.action(R.id.action_download);
        // 13 is the length of "written later", so the download fetches the current content, not
        // the 0 B that was listed.
        assertTrue(AppHarness.runUntil(() -> new File(FileDownloader.downloadDir, "empty.txt").length() == 13
                && screen.act.getActionMode() == null, 10000));

        screen.tap("Documents");
        assertTrue(screen.waitFor("notes.txt"));
        screen.longPress("notes.txt");
        screen.action(R.id.action_download);
        File notes = new File(FileDownloader.downloadDir, "notes.txt");
        assertTrue(AppHarness.runUntil(() -> notes.exists() && screen.act.getActionMode() == null, 10000));
        assertArrayEquals(Files.readAllBytes(sd.file("/Documents/notes.txt").toPath()), Files.readAllBytes(notes.toPath()));

        SdFileBrowser browser = (SdFileBrowser) screen.act.fileView.getController();
        assertTrue(browser.tipPopup.isShowing());
        browser.tipPopup.getContentView().performClick();
        Intent local = shadowOf(screen.act).getNextStartedActivity();
        // The tip opens the browser in mode 3 on the download folder.
        assertEquals(3, local.getByteExtra(FileAct_Imi.MODE_KEY, (byte) 0));
        assertEquals(FileDownloader.downloadDir, local.getStringExtra("PATH"));
    }

    @Test
    public void aFilePickedWithTheChooserIsUploadedIntoTheOpenFolder() throws Exception {
        FileScreen screen = openLoggedIn();
        screen.tap("Music");
        assertTrue(screen.waitFor("song.mp3"));
        File local = new File(android.os.Environment.getExternalStorageDirectory(), "voice.amr");
        Files.write(local.toPath(), new byte[] {1, 2, 3, 4});

        screen.menu(1001);
        Intent chooser = shadowOf(screen.act).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser's result arrives as a file URI, and the file goes into the open folder,
        // /Music.
        shadowOf(screen.act).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(local)));
        assertTrue(screen.waitFor("voice.amr"));
        assertArrayEquals(new byte[] {1, 2, 3, 4}, Files.readAllBytes(sd.file("/Music/voice.amr").toPath()));
        assertEquals("Operation succeeded.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void formatShowsTheCardsCapacityThenEmptiesIt() throws Exception {
        FileScreen screen = openLoggedIn();
        screen.menu(1003);
        String message = FileScreen.dialogText();
        // The message must hold both the total and the free size.
        assertTrue(message, message.contains("8GB") && message.contains("7 GB 431 MB"));
        FileScreen.confirm();
        assertTrue(AppHarness.runUntil(() -> !screen.shows("DCIM"), 10000));
        // Formatting leaves the card's root empty.
        assertEquals(0, sd.root.list().length);
    }

    @Test
    public void categoriesAndSearchListMatchingFilesOfTheWholeCard() throws Exception {
        FileScreen screen = openLoggedIn();
        ((android.view.ViewGroup) screen.act.findViewById(R.id.segment)).getChildAt(1).performClick();
        MyGridView grid = findGrid(screen.act.getWindow().getDecorView());
        assertTrue(grid.isShown());
        // Grid items are found by title, so they still work if their order changes.
        grid.performItemClick(null, Arrays.asList(grid.titles).indexOf("All images"), 0);
        Intent images = shadowOf(screen.act).getNextStartedActivity();
        FileScreen imageList = new FileScreen(images);
        assertTrue(imageList.waitFor("IMG_0001.jpg"));
        assertTrue(imageList.shows("IMG_0002.jpg"));
        assertEquals(2, imageList.list.getAdapter().getCount());

        grid.performItemClick(null, Arrays.asList(grid.titles).indexOf("Search files"), 0);
        FileScreen.enter("四五六七八九十一二三四"); // 33 bytes in UTF-8
        // The over-long name is refused inside the dialog, and no search starts.
        assertEquals(screen.act.getString(R.string.error_filename_too_long),
                ((TextView) FileScreen.dialog().findViewById(R.id.tvError)).getText().toString());
        // Search ignores case: NOTE finds notes.txt.
        FileScreen.enter("NOTE");
        FileScreen found = new FileScreen(shadowOf(screen.act).getNextStartedActivity());
        assertTrue(found.waitFor("notes.txt"));
        assertEquals(1, found.list.getAdapter().getCount());
    }

    @Test
    public void anImageListTurnedWithThePhoneStillShowsOnlyTheImages() throws Exception {
        FileScreen screen = openLoggedIn();
        ((android.view.ViewGroup) screen.act.findViewById(R.id.segment)).getChildAt(1).performClick();
        MyGridView grid = findGrid(screen.act.getWindow().getDecorView());
        grid.performItemClick(null, Arrays.asList(grid.titles).indexOf("All images"), 0);
        ActivityController<FileAct_Imi> images = Robolectric.buildActivity(FileAct_Imi.class,
                shadowOf(screen.act).getNextStartedActivity()).setup();
        assertTrue(new FileScreen(images.get()).waitFor("IMG_0001.jpg"));

        images.recreate(); // the phone is turned
        FileScreen turned = new FileScreen(images.get());
        assertTrue(turned.waitFor("IMG_0001.jpg"));
        assertEquals(2, turned.list.getAdapter().getCount());
        // After recreation the container holds one file view, not one per creation.
        assertEquals(1, ((android.view.ViewGroup) turned.act.findViewById(R.id.file_container)).getChildCount());
    }

    @Test
    public void aTapOnTheHiddenCheckboxOutsideTheSelectionSelectsNothing() throws Exception {
        FileScreen screen = openLoggedIn();
        // Outside selection mode this click must select nothing, or the delete below would take
        // empty.txt too.
        screen.row("empty.txt").findViewById(R.id.file_checkbox_area).performClick();
        screen.longPress("Music");
        screen.action(R.id.action_delete);
        FileScreen.confirm();
        assertTrue(AppHarness.runUntil(() -> !screen.shows("Music"), 10000));
        assertTrue(sd.file("/empty.txt").exists());
    }

    @Test
    public void namesAreCheckedBeforeTheRouterIsAsked() throws Exception {
        FileScreen screen = openLoggedIn();
        int requests = router.requests().size();
        screen.menu(100);
        FileScreen.enter("");
        assertError(R.string.error_empty_string);
        FileScreen.enter("一二三四五六七八九十一"); // 11 characters, 33 bytes
        assertError(R.string.error_filename_too_long);
        FileScreen.dialog().dismiss();

        screen.longPress("empty.txt");
        screen.action(R.id.action_rename);
        // A name made only of an extension is refused.
        FileScreen.enter(".txt");
        assertError(R.string.error_invalid_filename);
        // All three refusals happen before any request is sent.
        assertEquals(requests, router.requests().size());
    }

    @Test
    public void longFoldersArePagedAndAnErrorAnswerEndsTheListing() throws Exception {
        // 150 files make the folder run past its first page.
        for (int i = 0; i < 150; i++) {
            sd.put("/Many/file" + i + ".txt", new byte[] {1});
        }
        FileScreen screen = openLoggedIn();
        screen.tap("DCIM"); // leaves the root, so a failed listing can go back to it
        assertTrue(screen.waitFor("Camera"));
        // Cleared so the check below sees only the requests that follow.
        router.requests.clear();
        screen.menu(1004);
        assertTrue(screen.waitFor("Many"));
        screen.tap("Many");
        assertTrue(AppHarness.runUntil(() -> screen.list.getAdapter().getCount() == 150, 10000));
        // Page 1 is the second page, since the root's listing starts at page=0.
        assertTrue(router.requests().contains("POST wxml/sd_show_curr.xml?{path=/Many/, page=1, filter=255}"));

        router.state.put("sd_st", "0"); // the card is taken out
        screen.menu(15);
        // The failed listing shows the access-denied text instead of an empty list.
        assertTrue(AppHarness.runUntil(() -> FileScreen.dialogText().contains(
                screen.act.getString(R.string.info_sd_access_denied)), 10000));
    }

    @Test
    public void aBatchWithOneFileNotDeletedReportsAFailure() throws Exception {
        FileScreen screen = openLoggedIn();
        screen.longPress("empty.txt");
        // With a selection active, the tap adds Music instead of opening it.
        screen.tap("Music");
        // the folder is deleted from the card meanwhile
        assertTrue(sd.file("/Music/song.mp3").delete() && sd.file("/Music").delete());
        screen.action(R.id.action_delete);
        FileScreen.confirm();
        assertTrue(AppHarness.runUntil(() -> !screen.shows("empty.txt"), 10000));
        // One file missing from the batch makes the toast report failure, even though empty.txt is
        // removed.
        assertEquals("Operation failed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutALoginTheCardIsClosedAfterTheUserIsTold() throws Exception {
        FileScreen screen = new FileScreen(FileScreen.intent(1));
        String authLost = screen.act.getString(R.string.toast_auth_lost);
        assertTrue(AppHarness.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && authLost.equals(
                ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString()), 10000));
        // The browser finishes only after the user confirms.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppHarness.runUntil(() -> screen.act.isFinishing(), 5000));
    }

    @Test
    public void aCardOpenOnlyToTheInternetIsClosedAfterTheUserIsTold() throws Exception {
        router.loggedIn = true;
        router.state.put("sd_st", "4"); // reached from the WAN, without internet storage
        FileScreen screen = new FileScreen(FileScreen.intent(1));
        assertTrue(AppHarness.runUntil(() -> AppHarness.dialogWith("Internet storage mode is required.") != null, 10000));
        AppHarness.dialogWith("Internet storage mode is required.").findViewById(R.id.btnOk).performClick();
        // The OK click finishes the screen at once, so there is no wait here.
        assertTrue(screen.act.isFinishing());
    }

    static void assertError(int res) {
        TextView error = FileScreen.dialog().findViewById(R.id.tvError);
        // The expected text is read from the dialog's own context, the same resources the error
        // view shows.
        assertEquals(error.getContext().getString(res), error.getText().toString());
    }

    /**
     * Depth-first; returns the first MyGridView found, or null.
     */
    static MyGridView findGrid(android.view.View v) {
        if (v instanceof MyGridView) {
            return (MyGridView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                MyGridView found = findGrid(g.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
