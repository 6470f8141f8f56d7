package com.sydalia.ui.smb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sydalia.AppHarness;
import com.sydalia.SambaServer;
import com.sydalia.ui.DeviceConfig;
import com.sydalia.ui.file.FileItem;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** SMB browsing: the share on the router's address listed through jcifs, with the app's SMB user. */
@RunWith(RobolectricTestRunner.class)
public class FileListTaskTest {

    static File share;

    @BeforeClass
    public static void startSamba() throws Exception {
        // One server serves every test in the class and is stopped after the last one.
        share = SambaServer.start();
        new File(share, "Music").mkdirs();
        Files.write(new File(share, "Music/song.mp3").toPath(), new byte[3000]);
        // This text is 20 bytes in UTF-8, the length checked below.
        Files.write(new File(share, "notes.txt").toPath(), "Notes on the share.\n".getBytes(StandardCharsets.UTF_8));
    }

    @AfterClass
    public static void stopSamba() throws Exception {
        SambaServer.stop();
    }

    @Test
    public void theShareIsListedAndItsFilesRead() throws Exception {
        AppHarness.start();
        // jcifs treats a URL as a server or folder only when it ends in "/".
        String server = "smb://" + DeviceConfig.getIpAddress() + "/";
        assertTrue(SmbShare.connect(server));

        FileItem dir = new FileItem(server + "share/");
        assertEquals(FileItem.FileType.NET_FILE, dir.getType());
        FileItem[] children = dir.listFiles2();
        String[] names = new String[children.length];
        for (int i = 0; i < children.length; i++) {
            names[i] = children[i].getName2();
        }
        // The order of the listing is not fixed, so names are sorted before comparing.
        Arrays.sort(names);
        assertArrayEquals(new String[] {"Music", "notes.txt"}, names);
        FileItem notes = new FileItem(server + "share/notes.txt");
        assertEquals(20, notes.length2());
        assertArrayEquals("Notes on the share.\n".getBytes(StandardCharsets.UTF_8), notes.openInputStream().readAllBytes());

        // a folder the share lacks gives no listing
        assertNull(new FileItem(server + "share/Videos/").listFiles2());
    }
}
