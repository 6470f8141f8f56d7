package demo.playfile.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sydalia.AppHarness;
import com.sydalia.SambaServer;
import com.sydalia.ui.DeviceConfig;

import demo.playfile.server.ServerConfig;

import java.io.File;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Random;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/** SMB streaming: a file of the share served whole by the service's local HTTP server. */
@RunWith(RobolectricTestRunner.class)
public class PlayFileServiceTest {

    static File share;

    @BeforeClass
    public static void startSamba() throws Exception {
        // One share serves the whole class, and it is stopped in stopSamba.
        share = SambaServer.start();
    }

    @AfterClass
    public static void stopSamba() throws Exception {
        SambaServer.stop();
    }

    static HttpURLConnection get(String path) throws Exception {
        return (HttpURLConnection) new URL("http://" + ServerConfig.hostAddress + ":" + ServerConfig.portNumber + path).openConnection();
    }

    @Test
    public void aFileOfTheShareArrivesWholeFromTheLocalHttpServer() throws Exception {
        AppHarness.start();
        byte[] clip = new byte[700000];
        new Random(7).nextBytes(clip);
        Files.write(new File(share, "clip.mp4").toPath(), clip);

        // Reset to 0 so that a non-zero port shows the service's server has started and set its
        // own port.
        ServerConfig.portNumber = 0;
        ServiceController<PlayFileService> service = Robolectric.buildService(PlayFileService.class).create();
        assertTrue(AppHarness.runUntil(() -> ServerConfig.portNumber != 0, 10000));

        HttpURLConnection stream = get("/smb/" + DeviceConfig.getIpAddress() + "/share/clip.mp4");
        assertEquals(200, stream.getResponseCode());
        assertEquals("video/mp4", stream.getContentType());
        assertEquals(clip.length, stream.getContentLengthLong());
        try (InputStream in = stream.getInputStream()) {
            assertArrayEquals(clip, in.readAllBytes());
        }
        // A path outside /smb and a missing file both answer 400.
        assertEquals(400, get("/other/clip.mp4").getResponseCode());
        assertEquals(400, get("/smb/" + DeviceConfig.getIpAddress() + "/share/missing.mp4").getResponseCode());

        // Destroying the service stops its server, so a new connection is refused.
        service.destroy();
        boolean refused = false;
        try {
            get("/smb/x").getResponseCode();
        } catch (ConnectException e) {
            refused = true;
        }
        assertTrue(refused);
    }
}
