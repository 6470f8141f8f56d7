package fanw.sd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sydalia.AppHarness;
import com.sydalia.cn.nubia.m3z.R;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import n2018.activity.home.SHome;
import n2018.activity.login.SLogin;

import org.askerov.dynamicgrid.DynamicGridView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import router.RouterStandIn;
import router.SdCard;

/** The n2018 Wi-Fi disk: the router's SD card listed, searched, changed and uploaded to. */
@RunWith(RobolectricTestRunner.class)
public class SdActivityTest {

    RouterStandIn router;
    SdCard sd;
    SdActivity act;

    @Before
    public void start() throws Exception {
        router = AppHarness.start();
        sd = router.part(SdCard.class);
        router.loggedIn = true;
        // Mounted storage lets the upload picker list files from
        // Environment.getExternalStorageDirectory().
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    SdActivity open(Intent intent) {
        act = Robolectric.buildActivity(SdActivity.class, intent).setup().get();
        return act;
    }

    boolean shows(String name) {
        // A name counts only while the list is on screen.
        return act.listView.isShown() && AppHarness.texts(act.listView).contains(name + "\n");
    }

    boolean waitFor(String name) throws Exception {
        return AppHarness.runUntil(() -> shows(name), 10000);
    }

    /**
     * The index in act.items, the list's data, used as the click position. Fails the test if the
     * name is absent.
     */
    int position(String name) {
        for (int i = 0; i < act.items.size(); i++) {
            if (act.items.get(i).name.equals(name)) {
                return i;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    void tap(String name) {
        int i = position(name);
        act.listView.performItemClick(null, i, i);
    }

    void longPress(String name) {
        int i = position(name);
        // The long press goes straight to the listener, with no row view.
        act.listView.getOnItemLongClickListener().onItemLongClick(act.listView, null, i, i);
    }

    /** An entry of the "More" menu. */
    void menu(int index) {
        act.findViewById(R.id.btnRight).performClick();
        // Menu positions used here: 0 makes a folder, 1 uploads and 3 opens the about page.
        ListView items = (ListView) act.menuPopup.popupWindow.getContentView();
        items.performItemClick(null, index, index);
    }

    /** Types into the input popup and presses its right button. */
    void enter(String text) {
        View popup = act.inputDialog.popupWindow.getContentView();
        ((EditText) popup.findViewById(R.id.edtInput)).setText(text);
        popup.findViewById(R.id.btnRight).performClick();
    }

    /**
     * Depth-first search for a Button whose text is exactly text. Returns null if there is none.
     */
    static View withText(View v, String text) {
        if (v instanceof Button && ((Button) v).getText().toString().equals(text)) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void diskTileOpensTheCardWhoseFoldersAreMadeRenamedDeletedAndUploadedTo() throws Exception {
        // The firmware version and the Wi-Fi name are set so that the home page lists the router
        // and its tiles.
        router.setFirmwareVersion("M3Z_V1.0.09");
        AppHarness.connectWifi("MobileWiFi-0001");
        SHome home = Robolectric.buildActivity(SHome.class).setup().get();
        assertTrue(AppHarness.runUntil(() -> AppHarness.texts(home.getWindow().getDecorView()).contains("MobileWiFi-0001"), 15000));
        DynamicGridView grid = home.findViewById(R.id.gv);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if ("Wi-Fi disk".equals(((Map<?, ?>) grid.getAdapter().getItem(i)).get("name"))) {
                grid.performItemClick(null, i, i);
            }
        }
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(SdActivity.class.getName(), opened.getComponent().getClassName());
        open(opened);
        assertTrue(waitFor("DCIM"));
        assertTrue(shows("Documents") && shows("empty.txt"));

        tap("DCIM");
        assertTrue(waitFor("Camera"));
        // The path is shown with a leading and a trailing slash.
        assertEquals("/DCIM/", act.pathView.getText().toString());

        menu(0);
        enter("Trips");
        assertTrue(waitFor("Trips"));
        assertTrue(sd.file("/DCIM/Trips").isDirectory());

        longPress("Trips");
        act.findViewById(R.id.sd_rename).performClick();
        enter("Holidays");
        assertTrue(waitFor("Holidays"));
        assertFalse(sd.file("/DCIM/Trips").exists());
        assertTrue(sd.file("/DCIM/Holidays").isDirectory());

        longPress("Holidays");
        act.findViewById(R.id.sd_delete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The card is changed only after the confirm dialog's Delete button is pressed.
        withText(confirm.getWindow().getDecorView(), "Delete").performClick();
        assertTrue(AppHarness.runUntil(() -> !shows("Holidays") && shows("Camera"), 10000));
        assertFalse(sd.file("/DCIM/Holidays").exists());

        // The local file is written to external storage, so the picker lists it and it can be
        // matched by filePath.
        File local = new File(Environment.getExternalStorageDirectory(), "voice.amr");
        Files.write(local.toPath(), new byte[] {1, 2, 3, 4});
        menu(1);
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ListView files = (ListView) shadowOf(picker).getView();
        for (int i = 0; i < files.getAdapter().getCount(); i++) {
            if (local.getPath().equals(((fanw.sd.model.LocalFileInfo) files.getAdapter().getItem(i)).filePath)) {
                files.performItemClick(null, i, i);
            }
        }
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor("voice.amr"));
        assertArrayEquals(new byte[] {1, 2, 3, 4}, Files.readAllBytes(sd.file("/DCIM/voice.amr").toPath()));
        // Progress reads 100 once the upload has finished.
        assertEquals(100, act.uploadProgress.getProgress());
    }

    @Test
    public void searchAndKindsListTheWholeCardAndPicturesOpenInTheViewer() throws Exception {
        // With is_logined, the card is listed without going through the login page.
        open(new Intent().putExtra("is_logined", true));
        assertTrue(waitFor("DCIM"));

        act.findViewById(R.id.sd_search).performClick();
        Intent search = shadowOf(act).getNextStartedActivityForResult().intent;
        assertEquals(searchViewActivity.class.getName(), search.getComponent().getClassName());
        // Result code 1000 with search_name lists matches from the whole card, so song.mp3 shows
        // while DCIM does not.
        shadowOf(act).receiveResult(search, 1000, new Intent().putExtra("search_name", "song"));
        assertTrue(AppHarness.runUntil(() -> shows("song.mp3") && !shows("DCIM"), 10000));

        // Result code 100 with no extras lists the card's pictures.
        shadowOf(act).receiveResult(search, 100, new Intent());
        assertTrue(AppHarness.runUntil(() -> shows("IMG_0001.jpg") && shows("IMG_0002.jpg") && !shows("song.mp3"), 10000));
        tap("IMG_0002.jpg");
        Intent viewer = shadowOf(act).getNextStartedActivity();
        assertEquals(showPicturesActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer gets every picture's path and the index of the tapped one.
        assertEquals(Arrays.asList("/DCIM/Camera/IMG_0001.jpg", "/DCIM/Camera/IMG_0002.jpg"), viewer.getStringArrayListExtra("paths"));
        assertEquals(1, viewer.getIntExtra("index", 0));

        // Back returns to the root listing.
        act.onBackPressed();
        assertTrue(waitFor("DCIM"));
        menu(3);
        assertEquals(SSdAbout.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void thePictureViewerSavesTheShownPictureOnThePhone() throws Exception {
        Intent intent = new Intent().putExtra("index", 1)
                .putStringArrayListExtra("paths", new java.util.ArrayList<String>(Arrays.asList("/DCIM/Camera/IMG_0001.jpg", "/DCIM/Camera/IMG_0002.jpg")));
        showPicturesActivity viewer = Robolectric.buildActivity(showPicturesActivity.class, intent).setup().get();
        assertEquals("IMG_0002.jpg", ((TextView) viewer.findViewById(R.id.tvTitle)).getText().toString());
        // Index 1 of two paths is shown as "2/2", that is, index + 1 over the count.
        assertEquals("2/2", ((TextView) viewer.findViewById(R.id.tvCount)).getText().toString());
        File saved = new File(showPicturesActivity.picturesDir, "IMG_0002.jpg");
        // picturesDir lies under java.io.tmpdir here, so the saved file stays out of the project.
        assertTrue(saved.getPath().startsWith(System.getProperty("java.io.tmpdir")));
        viewer.findViewById(R.id.tvSave).performClick();
        assertTrue(AppHarness.runUntil(() -> saved.exists() && saved.length() == sd.file("/DCIM/Camera/IMG_0002.jpg").length(), 10000));
        assertArrayEquals(Files.readAllBytes(sd.file("/DCIM/Camera/IMG_0002.jpg").toPath()), Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void withoutALoginTheCardIsListedOnlyAfterTheLoginPage() throws Exception {
        router.loggedIn = false;
        open(new Intent());
        Intent login = shadowOf(act).getNextStartedActivityForResult().intent;
        assertEquals(SLogin.class.getName(), login.getComponent().getClassName());
        // Logged in before RESULT_OK, so the listing that follows succeeds.
        router.loggedIn = true;
        shadowOf(act).receiveResult(login, Activity.RESULT_OK, null);
        assertTrue(waitFor("DCIM"));

        // a login lost later brings the login page back; giving it up closes the card
        router.loggedIn = false;
        tap("Music");
        assertTrue(AppHarness.runUntil(() -> shadowOf(act).peekNextStartedActivityForResult() != null, 10000));
        Intent again = shadowOf(act).getNextStartedActivityForResult().intent;
        assertEquals(SLogin.class.getName(), again.getComponent().getClassName());
        // Giving up the login a second time finishes the activity.
        shadowOf(act).receiveResult(again, Activity.RESULT_CANCELED, null);
        assertTrue(act.isFinishing());
    }
}
