package com.sydalia.ui.file.imi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.sydalia.AppHarness;
import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.file.HTTPShare.HttpShareLoginAct;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import router.RouterStandIn;
import router.SdCard;

/** The camera cache: photos the camera could not upload, uploaded all at once to the router or to the HTTP share. */
@RunWith(RobolectricTestRunner.class)
public class FileViewActivity_Local_Camera_CacheTest {

    RouterStandIn router;
    SdCard sd;
    File cache;
    String today;

    @Before
    public void start() throws Exception {
        router = AppHarness.start();
        sd = router.part(SdCard.class);
        cache = new File(UiUtils.getPicDirectory());
        cache.mkdirs();
        // Photo names and the album folder on the card both start with today's date in this
        // yyyy-MM-dd form.
        today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // The two photos have different bytes, so each uploaded copy can be matched to its source.
        Files.write(new File(cache, today + "-10-00-00.jpg").toPath(), new byte[] {1, 2});
        Files.write(new File(cache, today + "-10-00-05.jpg").toPath(), new byte[] {3});
    }

    /** The cache screen as the camera tip and the camera tiles open it. */
    FileScreen open(FileViewActivity_Local_Camera_Cache.CacheSource source) throws Exception {
        // "src" carries the enum's ordinal, so reordering CacheSource changes what this extra
        // means.
        FileScreen screen = new FileScreen(FileScreen.intent(4).putExtra("PATH", UiUtils.getPicDirectory())
                .putExtra("src", source.ordinal()));
        assertTrue(screen.waitFor(today + "-10-00-00.jpg"));
        return screen;
    }

    void assertUploaded(FileScreen screen, String folder) throws Exception {
        // The upload has finished once the cache folder is empty and the first photo has left the
        // list.
        assertTrue(AppHarness.runUntil(() -> cache.list().length == 0 && !screen.shows(today + "-10-00-00.jpg"), 15000));
        assertArrayEquals(new byte[] {1, 2}, Files.readAllBytes(sd.file(folder + today + "-10-00-00.jpg").toPath()));
        assertArrayEquals(new byte[] {3}, Files.readAllBytes(sd.file(folder + today + "-10-00-05.jpg").toPath()));
        // The tip popup belongs to the view's controller, which here is a FileUploadHub.
        FileUploadHub hub = (FileUploadHub) screen.act.fileView.getController();
        assertTrue(hub.tipPopup.isShowing());
        // The first line of the tip counts the uploaded photos; the count is passed as the string
        // "2".
        assertEquals(screen.act.getString(R.string.takephoto_uploadokmuti, "2"),
                AppHarness.texts(hub.tipPopup.getContentView()).split("\n")[0]);
    }

    @Test
    public void uploadAllAsksForTheRouterLoginThenUploadsIntoTodaysAlbum() throws Exception {
        FileScreen screen = open(FileViewActivity_Local_Camera_Cache.CacheSource.src_lan_camera);
        // Upload all, then confirm. With no router login yet, a login dialog follows before
        // anything is sent.
        screen.menu(999);
        FileScreen.confirm();
        assertTrue(AppHarness.runUntil(() -> FileScreen.dialog().findViewById(R.id.btnLogin) != null
                && FileScreen.dialog().isShowing(), 10000));
        AppHarness.answerDialog("Log in", "admin", "admin");

        assertUploaded(screen, "/WIFI Photos/" + today + "/");
        ((FileUploadHub) screen.act.fileView.getController()).tipPopup.getContentView().performClick();
        // Tapping the tip opens the album on the card at today's folder.
        Intent album = shadowOf(screen.act).getNextStartedActivity();
        assertEquals(1, album.getByteExtra(FileAct_Imi.MODE_KEY, (byte) 0));
        assertEquals("/WIFI Photos/" + today + "/", album.getStringExtra("HTTP_PATH"));
    }

    @Test
    public void wanCacheIsUploadedToTheSavedHttpShare() throws Exception {
        // The WAN source uses the HTTP share saved in these preferences, so no login dialog is
        // answered here.
        screenPrefs().edit().putString(HttpShareLoginAct.DATA_URL_KEY, "http://device-a.example")
                .putString(HttpShareLoginAct.DATA_USER_KEY, "share").putString(HttpShareLoginAct.DATA_PASS_KEY, "share").commit();
        FileScreen screen = open(FileViewActivity_Local_Camera_Cache.CacheSource.src_wan_camera);
        screen.menu(999);
        FileScreen.confirm();
        assertUploaded(screen, "/WIFI Photos/" + today + "/");
        assertTrue(sd.shareLoggedIn);
    }

    static android.content.SharedPreferences screenPrefs() {
        return org.robolectric.RuntimeEnvironment.getApplication()
                .getSharedPreferences(HttpShareLoginAct.HTTP_SHARE_KEY, Context.MODE_PRIVATE);
    }
}
