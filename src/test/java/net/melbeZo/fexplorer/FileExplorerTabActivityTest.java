package net.melbeZo.fexplorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sydalia.AppHarness;
import com.sydalia.cn.nubia.m3z.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.valvolia.FtpRoot;

/** The explorer's tabs: SD card browses the phone's storage; Remote starts the phone's FTP server, which answers a client
 *  on this machine until stopped. */
@RunWith(RobolectricTestRunner.class)
public class FileExplorerTabActivityTest {

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void sdCardTabListsThePhonesStorageAndOpensAFolderAndGoesBackUp() throws Exception {
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        music.mkdirs();
        Files.write(new File(music, "song.mp3").toPath(), new byte[] {1});
        FileExplorerTabActivity act = Robolectric.buildActivity(FileExplorerTabActivity.class).setup().get();
        // The tab's fragment builds its view only after the activity is set up, so this waits for
        // it.
        assertTrue(AppHarness.runUntil(() -> act.tabsAdapter.getItem(0).getView() != null, 5000));
        ListView list = act.tabsAdapter.getItem(0).getView().findViewById(R.id.file_path_list);
        assertTrue(AppHarness.runUntil(() -> AppHarness.findText(list, "Music") != null, 5000));
        View row = (View) AppHarness.findText(list, "Music").getParent();
        // The row is the text view's parent; the id passed is 0.
        list.performItemClick(row, list.getPositionForView(row), 0);
        assertTrue(AppHarness.runUntil(() -> AppHarness.findText(list, "song.mp3") != null, 5000));
        // Back goes up one folder; the activity must not finish while a subfolder is open.
        act.onBackPressed();
        assertTrue(AppHarness.runUntil(() -> AppHarness.findText(list, "Music") != null, 5000));
        assertFalse(act.isFinishing());
    }

    @Test
    public void afterATurnBackStillGoesUpFromAnOpenedFolder() throws Exception {
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        music.mkdirs();
        Files.write(new File(music, "song.mp3").toPath(), new byte[] {1});
        ActivityController<FileExplorerTabActivity> explorer = Robolectric.buildActivity(FileExplorerTabActivity.class).setup();
        explorer.recreate(); // the phone is turned
        FileExplorerTabActivity act = explorer.get();
        // After recreation the list is looked up on the new activity; views held from before
        // belong to the destroyed one.
        ListView list = act.findViewById(R.id.file_path_list);
        assertTrue(AppHarness.runUntil(() -> AppHarness.findText(list, "Music") != null, 5000));
        View row = (View) AppHarness.findText(list, "Music").getParent();
        list.performItemClick(row, list.getPositionForView(row), 0);
        assertTrue(AppHarness.runUntil(() -> AppHarness.findText(list, "song.mp3") != null, 5000));
        act.onBackPressed();
        // Back must still go up, not finish, after the activity was rebuilt.
        assertFalse(act.isFinishing());
        assertTrue(AppHarness.runUntil(() -> AppHarness.findText(list, "Music") != null, 5000));
    }

    @Test
    public void remoteTabStartsTheFtpServerWhichAnswersAClientUntilStopped() throws Exception {
        FtpRoot.setContext(null); // the app of an earlier test's explorer is gone
        AppHarness.connectWifi("MobileWiFi-0001");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        FileExplorerTabActivity act = Robolectric.buildActivity(FileExplorerTabActivity.class).setup().get();
        act.getActionBar().setSelectedNavigationItem(1);
        assertTrue(AppHarness.runUntil(() -> act.tabsAdapter.getItem(1).getView() != null, 5000));
        View remote = act.tabsAdapter.getItem(1).getView();
        assertTrue(text(remote, R.id.wifi_state).contains("MobileWiFi-0001"));
        assertEquals("Start server", text(remote, R.id.start_stop_button_text));

        remote.findViewById(R.id.start_stop_button).performClick();
        // Robolectric only records startService, so the service is built from the recorded intent
        // and its lifecycle is driven here.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        ServiceController<FTPServerService> service = Robolectric.buildService(FTPServerService.class, started).create()
                .startCommand(0, 1);
        assertTrue(AppHarness.runUntil(() -> remote.findViewById(R.id.ip_address).isShown(), 5000));
        // The address shown names the loopback address and port 2121, the same port the client
        // connects to below.
        assertEquals("ftp://127.0.0.1:2121", text(remote, R.id.ip_address));
        assertEquals("Stop server", text(remote, R.id.start_stop_button_text));

        try (Socket client = new Socket("127.0.0.1", 2121)) {
            BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
            OutputStream out = client.getOutputStream();
            assertTrue(in.readLine().startsWith("220 "));
            // All commands go in one write; each gets one reply line, read in order.
            out.write("PWD\r\nSYST\r\nSTOR notes.txt\r\nSTOR ../../outside.txt\r\nNOOP\r\nQUIT\r\n".getBytes(StandardCharsets.UTF_8));
            assertEquals("257 \"/\"", in.readLine());
            assertEquals("215 UNIX Type: L8", in.readLine());
            // STOR without a data connection gets 425, the FTP code for a data connection that
            // cannot be opened.
            assertTrue(in.readLine().startsWith("425 "));
            // A path that climbs above the root is refused with 550.
            assertTrue(in.readLine().startsWith("550 "));
            // NOOP gets 502, the FTP code for a command not implemented.
            assertTrue(in.readLine().startsWith("502 "));
            assertEquals("221 Goodbye", in.readLine());
            // After QUIT the server closes the connection, so the stream ends.
            assertNull(in.readLine());
        }

        remote.findViewById(R.id.start_stop_button).performClick();
        // Stopping is only recorded; destroy runs the service's teardown, and the refused
        // connection below depends on it.
        assertEquals(FTPServerService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        assertTrue(AppHarness.runUntil(() -> text(remote, R.id.start_stop_button_text).equals("Start server"), 5000));
        assertFalse(remote.findViewById(R.id.ip_address).isShown());
        boolean refused = false;
        // Connecting must fail with ConnectException; a successful connection leaves refused
        // false.
        try (Socket client = new Socket("127.0.0.1", 2121)) {
            refused = false;
        } catch (ConnectException e) {
            refused = true;
        }
        assertTrue(refused);
    }
}
