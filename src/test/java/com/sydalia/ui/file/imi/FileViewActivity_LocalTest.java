package com.sydalia.ui.file.imi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.sydalia.AppHarness;
import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.PIC.ImageSwitcher;
import com.sydalia.ui.file.download.FileDownloader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import router.RouterStandIn;

/** The phone's own storage, as the download tip opens it: listed, opened, and changed on the phone. */
@RunWith(RobolectricTestRunner.class)
public class FileViewActivity_LocalTest {

    @Test
    public void downloadFolderIsListedOpenedRenamedAndDeletedOnThePhone() throws Exception {
        RouterStandIn router = AppHarness.start();
        File dir = new File(FileDownloader.downloadDir);
        dir.mkdirs();
        // Empties the folder first, so the screen lists only the two files written below.
        for (File f : dir.listFiles()) {
            f.delete();
        }
        File report = new File(dir, "report.txt");
        Files.write(report.toPath(), "report".getBytes());
        Files.write(new File(dir, "photo.jpg").toPath(), new byte[] {1});

        FileScreen screen = new FileScreen(FileScreen.intent(3).putExtra("PATH", FileDownloader.downloadDir));
        assertTrue(screen.waitFor("report.txt"));
        assertTrue(screen.shows("photo.jpg"));

        screen.tap("report.txt");
        // A text file opens through a chooser, so the VIEW intent to check is the one wrapped in
        // EXTRA_INTENT.
        Intent chooser = shadowOf(screen.act).getNextStartedActivity();
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(report.getPath(), view.getData().getPath());
        assertEquals("text/plain", view.getType());

        // An image opens in ImageSwitcher instead, given the folder's images as paths and the
        // tapped one's index; photo.jpg is the only image, hence index 0.
        screen.tap("photo.jpg");
        Intent viewer = shadowOf(screen.act).getNextStartedActivity();
        assertEquals(ImageSwitcher.class.getName(), viewer.getComponent().getClassName());
        assertEquals(Arrays.asList(new File(dir, "photo.jpg").getPath()), viewer.getStringArrayListExtra("LOCALFILE"));
        assertEquals(0, viewer.getIntExtra("index", -1));

        // Cleared so the check at the end sees only requests made while renaming and deleting.
        router.requests.clear();
        screen.longPress("report.txt");
        screen.action(R.id.action_rename);
        FileScreen.enter("summary.txt");
        assertTrue(screen.waitFor("summary.txt"));
        assertFalse(report.exists());
        assertEquals("report", new String(Files.readAllBytes(new File(dir, "summary.txt").toPath())));

        screen.longPress("summary.txt");
        screen.action(R.id.action_delete);
        FileScreen.confirm();
        assertTrue(AppHarness.runUntil(() -> !screen.shows("summary.txt"), 10000));
        assertFalse(new File(dir, "summary.txt").exists());
        // No request may carry "sd_": local changes stay on the phone. The list is printed if this
        // fails.
        assertTrue(router.requests().toString(), router.requests().stream().noneMatch(r -> r.contains("sd_")));
    }
}
