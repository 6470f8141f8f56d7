package zallaVel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.sydalia.AppHarness;
import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.file.HTTPShare.HttpShareLoginAct;
import com.sydalia.ui.file.imi.FileAct_Imi;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;

import router.RouterStandIn;
import router.SdCard;

/** The Metro home's upload banner: a photo from the internet camera slot goes to the HTTP share, and the banner opens it. */
@RunWith(RobolectricTestRunner.class)
public class SideTipLayout_CameraTest {

    @After
    public void close() {
        AppHarness.close();
    }

    @Test
    public void theBannerReportsTheUploadAndOpensTheAlbumOnTheShare() throws Exception {
        RouterStandIn router = AppHarness.start();
        Context app = RuntimeEnvironment.getApplication();
        // slot 0 was set to the internet camera, and the share's access configured, earlier
        app.getSharedPreferences("quick_access", Context.MODE_PRIVATE).edit()
                .putInt("quick_0_v1", QuickAccessLayout.ItemType.internet_camera.ordinal()).commit();
        app.getSharedPreferences(HttpShareLoginAct.HTTP_SHARE_KEY, Context.MODE_PRIVATE).edit()
                .putString(HttpShareLoginAct.DATA_URL_KEY, "http://device-a.example").putString(HttpShareLoginAct.DATA_USER_KEY, "share")
                .putString(HttpShareLoginAct.DATA_PASS_KEY, "share").commit();
        MetroMainAct home = AppHarness.open(MetroMainAct.class, null);

        home.quickAccess.slot0.performClick();
        ShadowActivity.IntentForResult camera = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The photo file is the one the app asked the camera to write; the test writes bytes there
        // as the camera would.
        File photo = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        Files.write(photo.toPath(), new byte[] {4, 5});
        // Data is null, as with EXTRA_OUTPUT; the app reads the photo from its own path.
        home.onActivityResult(camera.requestCode, Activity.RESULT_OK, null);

        SideTipLayout_Camera banner = home.sideTip;
        assertTrue(AppHarness.runUntil(() -> banner.getVisibility() == View.VISIBLE, 15000));
        assertEquals(home.getString(R.string.w_photouploadsuccess), banner.getText().toString());
        // The album folder is the first 10 characters of the file name, e.g. abcdefghij_1.jpg goes
        // to /WIFI Photos/abcdefghij/.
        String album = "/WIFI Photos/" + photo.getName().substring(0, 10) + "/";
        assertArrayEquals(new byte[] {4, 5}, Files.readAllBytes(router.part(SdCard.class).file(album + photo.getName()).toPath()));
        // The local photo is deleted once uploaded.
        assertFalse(photo.exists());

        banner.performClick();
        // An array so the lambda can keep the intent it found.
        Intent[] opened = new Intent[1];
        // the login to the share runs first; the camera's intent stays below the one the banner starts
        assertTrue(AppHarness.runUntil(() -> (opened[0] = shadowOf(home).peekNextStartedActivity()).getComponent() != null, 15000));
        assertEquals(FileAct_Imi.class.getName(), opened[0].getComponent().getClassName());
        assertEquals(album, opened[0].getStringExtra("HTTP_PATH"));
    }
}
