/*
 * Exercises MainActivity's OpenGL grid with Robolectric against the router: before each test it
 * logs the router in, reports Wi-Fi as connected and writes three single-colour JPEGs into the
 * phone's picture folder. The renderer is driven by hand: open gives it a surface, onGl runs work
 * on the GL thread through queueEvent, and drawUntil draws one frame per poll. Taps are
 * MotionEvents dispatched to the view and handled in the following frame. tiles and tile read a
 * copy of the static FileGridScene.gridCells, and tap points come from each tile's origin and size
 * or from its frames. After each test the activity is paused, stopped and destroyed if it was
 * opened.
 */
package com.sydalia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sydalia.AppHarness;
import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.Main.CommonActivity;
import com.sydalia.ui.PIC.ImageSwitcher;
import com.sydalia.ui.file.imi.FileScreen;
import com.sydalia.ui.openGl.CacheGroup;
import com.sydalia.ui.openGl.CacheItem;
import com.sydalia.ui.openGl.FileGridScene;
import com.sydalia.ui.openGl.Fonts;
import com.sydalia.ui.openGl.MainGlView;
import com.sydalia.ui.openGl.WifiFileListLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import router.RouterStandIn;
import router.SdCard;
import zallaVel.LoginDialog;

/** The OpenGL home: the grid of groups that MainGlView draws and FileGridScene lays out, against the router stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    RouterStandIn router;
    SdCard sd;
    File pics;
    ActivityController<MainActivity> controller;
    MainActivity act;
    MainGlView gl;
    FileGridScene scene;

    @Before
    public void start() throws Exception {
        router = AppHarness.start();
        router.loggedIn = true;
        sd = router.part(SdCard.class);
        // Registers a connected Wi-Fi network with the shadow ConnectivityManager, so any
        // connectivity query made during the test sees Wi-Fi up.
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        pics = new File(UiUtils.getPicDirectory());
        pics.mkdirs();
        // The files are written out of date order. Green (3000 s) is newest, then blue (2000 s),
        // then red (1000 s), so the newest-first Cache group lists 05-03, 05-02, 05-01.
        photo("2024-05-01-10-00-00.jpg", Color.RED, 1000);
        photo("2024-05-03-10-00-00.jpg", Color.GREEN, 3000);
        photo("2024-05-02-10-00-00.jpg", Color.BLUE, 2000);
    }

    @After
    public void stop() {
        // controller stays null when a test never calls open, and then there is no activity to
        // tear down.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    void photo(String name, int colour, long modified) throws Exception {
        // Writes a 64x48 single-colour bitmap as a quality-90 JPEG. modified is in seconds and is
        // multiplied by 1000 because setLastModified takes milliseconds, so 3000 becomes 3,000,000
        // ms.
        Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        b.eraseColor(colour);
        File f = new File(pics, name);
        FileOutputStream out = new FileOutputStream(f);
        b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        f.setLastModified(modified * 1000);
    }

    /** Starts the GL home and gives it a surface, as the GL thread does when the window shows. */
    void open() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        act = controller.get();
        gl = act.glView;
        scene = gl.getRootLayer();
        // Both surface callbacks run on the GL thread, created before changed, as a real surface
        // delivers them, using the view's current width and height.
        onGl(() -> {
            gl.renderer.onSurfaceCreated(null, null);
            gl.renderer.onSurfaceChanged(null, gl.getWidth(), gl.getHeight());
        });
        // the camera loader lists the phone's photos, then finds the router logged in
        assertTrue(drawUntil(() -> tiles().equals(Arrays.asList("WIFI Camera (1)", "Cache (3)")) && gl.isDeviceConnected()));
    }

    /** Runs r on the GL thread, as the renderer's calls and queued events run, and waits for it. */
    void onGl(Runnable r) throws Exception {
        // The latch and the one-element array carry completion and any throwable out of the
        // lambda, which runs on another thread. A failure there is rethrown here as an
        // AssertionError instead of being lost, and a task that never finishes fails the test
        // after 10 seconds.
        CountDownLatch done = new CountDownLatch(1);
        Throwable[] error = new Throwable[1];
        gl.queueEvent(() -> {
            try {
                r.run();
            } catch (Throwable t) {
                error[0] = t;
            } finally {
                done.countDown();
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        if (error[0] != null) {
            throw new AssertionError(error[0]);
        }
    }

    /** Draws frames while the app works, until the condition holds. */
    boolean drawUntil(Callable<Boolean> condition) throws Exception {
        // Each poll draws one frame on the GL thread and then checks the condition, so changes
        // made while drawing are seen; it gives up after 15 seconds.
        return AppHarness.runUntil(() -> {
            onGl(() -> gl.renderer.onDrawFrame(null));
            return condition.call();
        }, 15000);
    }

    /** The grid's tiles: each group's label and item count. */
    List<String> tiles() {
        List<String> list = new ArrayList<String>();
        // The static list is copied first, so changes made by other threads during the loop cannot
        // disturb the iteration.
        for (Fonts cell : new ArrayList<Fonts>(FileGridScene.gridCells)) {
            list.add(cell.getTitle());
        }
        return list;
    }

    /** The tile whose group has that label. */
    Fonts tile(String label) {
        for (Fonts cell : new ArrayList<Fonts>(FileGridScene.gridCells)) {
            if (cell.getGroup().getLabel().equals(label)) {
                return cell;
            }
        }
        // Returns null when no group has that label, so tapTile on a missing label fails with a
        // NullPointerException.
        return null;
    }

    /** The names of a group's items, in order. */
    static List<String> names(CacheGroup group) {
        List<String> list = new ArrayList<String>();
        for (CacheItem item : group.getItems()) {
            // Items with a fileItem use its getName2; all others use the last part of their path.
            list.add(item.fileItem != null ? item.fileItem.getName2() : new File(item.path).getName());
        }
        return list;
    }

    void touch(int action, long down, float x, float y) {
        // The down time is the gesture's start and the event time is now; the events are
        // dispatched on the test thread.
        gl.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    /** A finger put down and lifted at (x, y), then a frame, in which the GL thread handles the touches. */
    void tap(float x, float y) throws Exception {
        long down = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, down, x, y);
        touch(MotionEvent.ACTION_UP, down, x, y);
        onGl(() -> gl.renderer.onDrawFrame(null));
    }

    void tapTile(String label) throws Exception {
        Fonts cell = tile(label);
        // Taps the centre: originX plus half the width, and originY plus half the height.
        tap(cell.originX + cell.width / 2, cell.originY + cell.height / 2);
    }

    /** The middle of the opened tile's frame at a position. */
    float[] frame(int position) {
        // Uses the frames of the cell at the selector's selectedIndex, which is the opened tile.
        // The point is 10 px in from the frame's starting corner, so it stays inside any frame
        // larger than 10 px each way.
        Fonts.Frame frame = FileGridScene.gridCells.get(scene.getCellSelector().selectedIndex).frames.get(position);
        return new float[] {frame.fromX + 10, frame.fromY + 10};
    }

    void tapFrame(int position) throws Exception {
        float[] at = frame(position);
        tap(at[0], at[1]);
    }

    /** A finger held on a frame until the long press fires, then lifted. */
    void longPressFrame(int position) throws Exception {
        float[] at = frame(position);
        // Frames drawn before and after a 600 ms wait let the GL thread see the down and then the
        // held time, so the long press fires before the up arrives.
        long down = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, down, at[0], at[1]);
        onGl(() -> gl.renderer.onDrawFrame(null));
        AppHarness.run(600);
        onGl(() -> gl.renderer.onDrawFrame(null));
        touch(MotionEvent.ACTION_UP, down, at[0], at[1]);
        onGl(() -> gl.renderer.onDrawFrame(null));
    }

    /** The refresh button of the overview: the router's photos are listed again into the router group. */
    void refresh(String routerTile) throws Exception {
        // Refresh is tapped only from the overview (mode 0). In mode 1 the same top-right spot
        // opens the login, as the refresh-and-login test shows.
        assertTrue(drawUntil(() -> scene.getMode() == 0));
        tapTopButton();
        assertTrue(drawUntil(() -> tiles().contains(routerTile)));
    }

    /** The activity the home started for a result (the UI thread starts it). */
    Intent started() throws Exception {
        // Polled because the start is issued on the UI thread after the GL thread has handled the
        // tap.
        assertTrue(AppHarness.runUntil(() -> shadowOf(act).peekNextStartedActivityForResult() != null, 5000));
        return shadowOf(act).getNextStartedActivityForResult().intent;
    }

    /** A button of the selection bar at the bottom right (0 select all, 1 delete, 2 upload, 3 cancel), as the panel lays it out. */
    void tapSelectionButton(int index) throws Exception {
        // Buttons are 44 dp wide and counted from the right edge: button i's left edge is width -
        // (4 - i) * 44 * d, and +20 * d aims near its middle. With d = 2 and width 1080, cancel
        // (3) is tapped at 1080 - 88 + 40 = 1032, 24 dp above the bottom.
        float d = MainGlView.density;
        tap(gl.getWidth() - (4 - index) * 44 * d + 20 * d, gl.getHeight() - 24 * d);
    }

    /** The refresh or account button at the top right. */
    void tapTopButton() throws Exception {
        float d = MainGlView.density;
        // Taps 24 dp in from both the top edge and the right edge.
        tap(gl.getWidth() - 24 * d, 24 * d);
    }

    @Test
    public void gridShowsTheCameraTheLocalPhotosNewestFirstAndTheRoutersGroups() throws Exception {
        // open has already waited for only the camera and Cache tiles, so the router groups come
        // solely from the loader started here.
        open();
        assertEquals(Arrays.asList("2024-05-03-10-00-00.jpg", "2024-05-02-10-00-00.jpg", "2024-05-01-10-00-00.jpg"),
                names(tile("Cache").getGroup()));

        // after a login, the login page of the themes other than Metro (this build's) starts the file-list loader
        new WifiFileListLoader(MainGlView.albums, gl).start();
        assertTrue(drawUntil(() -> tiles().size() == 5));
        // Five tiles appear. WIFI Tools is a device tile with two setting items, and WIFI Images
        // holds the card's two camera files. The listing requests the root at page 0 with filter
        // 1, and the card then has a /WIFI Photos folder.
        assertEquals(Arrays.asList("WIFI Camera (1)", "Cache (3)", WifiFileListLoader.fileManagerLabel + " (2)", "WIFI Tools (2)", "WIFI Images (2)"), tiles());
        assertEquals(Fonts.KIND_DEVICE, tile("WIFI Tools").kind);
        assertEquals(Arrays.asList("Wireless Setting", "Device Config"), labels(tile("WIFI Tools").getGroup()));
        assertEquals(Arrays.asList("IMG_0001.jpg", "IMG_0002.jpg"), names(tile("WIFI Images").getGroup()));
        assertTrue(router.requests().contains("POST wxml/sd_show_curr.xml?{path=/, page=0, filter=1}"));
        assertTrue(sd.file("/WIFI Photos").isDirectory());

        // Opening WIFI Tools and tapping its first frame starts CommonActivity with CONTENT set to
        // the Wi-Fi setting ordinal.
        tapTile("WIFI Tools");
        assertTrue(drawUntil(() -> tile("WIFI Tools").frames.size() == 2));
        tapFrame(0);
        assertTrue(AppHarness.runUntil(() -> shadowOf(act).peekNextStartedActivity() != null, 5000));
        assertEquals(CommonActivity.ContentType.MACRO_CONTENT_SettingWIFISetting.ordinal(),
                shadowOf(act).getNextStartedActivity().getIntExtra("CONTENT", -1));
    }

    static List<String> labels(CacheGroup group) {
        List<String> list = new ArrayList<String>();
        for (CacheItem item : group.getItems()) {
            list.add(item.name);
        }
        return list;
    }

    @Test
    public void withoutACardTheLoaderEndsItsListingAndAddsTheFixedGroups() throws Exception {
        open();
        router.state.put("sd_st", "0"); // the card's pages answer 404
        WifiFileListLoader loader = new WifiFileListLoader(MainGlView.albums, gl);
        loader.start();
        // The loader must finish within 10 s even without a card, and only the WIFI Images group
        // is missing from the result.
        loader.join(10000);
        assertFalse(loader.isAlive());
        assertTrue(drawUntil(() -> tiles().size() == 4));
        assertEquals(Arrays.asList("WIFI Camera (1)", "Cache (3)", WifiFileListLoader.fileManagerLabel + " (2)", "WIFI Tools (2)"), tiles());
    }

    @Test
    public void anEmptyRouterGroupGetsNoTileAndTheGroupsAfterItGetOneEach() throws Exception {
        open();
        // After both camera files are deleted, a refresh leaves three albums. The next loader run
        // gives the empty group no tile, so the tiles match the no-card case.
        sd.file("/DCIM/Camera/IMG_0001.jpg").delete();
        sd.file("/DCIM/Camera/IMG_0002.jpg").delete();
        tapTopButton();
        assertTrue(drawUntil(() -> MainGlView.albums.size() == 3));
        new WifiFileListLoader(MainGlView.albums, gl).start();
        assertTrue(drawUntil(() -> tiles().size() >= 4));
        assertEquals(Arrays.asList("WIFI Camera (1)", "Cache (3)", WifiFileListLoader.fileManagerLabel + " (2)", "WIFI Tools (2)"), tiles());
    }

    @Test
    public void aGroupOpensItsPhotosAreSelectedAllSelectedAndBackLeavesTheSelection() throws Exception {
        open();
        // The camera tile starts the system image capture, while the Cache tile switches the scene
        // to mode 1 with three frames. Tapping frame 1 then opens ImageSwitcher with index 1.
        tapTile("WIFI Camera");
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started().getAction());

        tapTile("Cache");
        assertTrue(drawUntil(() -> scene.getMode() == 1 && tile("Cache").frames.size() == 3));
        tapFrame(1);
        Intent viewer = started();
        assertEquals(ImageSwitcher.class.getName(), viewer.getComponent().getClassName());
        assertEquals(1, viewer.getIntExtra("index", -1));

        Fonts cache = tile("Cache");
        // A long press on frame 0 puts the scene controller in mode 1 with frame 0 selected, and
        // tapping frame 2 gives [0, 2]. Button 0 first clears that partial selection, and a second
        // press selects all three.
        longPressFrame(0);
        assertEquals(1, scene.getSceneController().getMode());
        tapFrame(2);
        assertEquals(Arrays.asList(0, 2), cache.selection);
        tapSelectionButton(0);
        assertEquals(Arrays.asList(), cache.selection);
        tapSelectionButton(0);
        assertEquals(Arrays.asList(0, 1, 2), cache.selection);

        // The first back press clears the selection but keeps the group open (scene mode 1); only
        // the second returns to the overview.
        act.onBackPressed();
        assertTrue(drawUntil(() -> cache.selection.isEmpty() && scene.getSceneController().getMode() == 0));
        assertEquals(1, scene.getMode());
        act.onBackPressed();
        assertTrue(drawUntil(() -> scene.getMode() == 0));
    }

    @Test
    public void selectedPhotosAreDeletedFromThePhoneAndFromTheRouter() throws Exception {
        open();
        tapTile("Cache");
        assertTrue(drawUntil(() -> tile("Cache").frames.size() == 3));
        longPressFrame(0);
        tapFrame(2);
        // Delete removes frames 0 and 2, which are 05-03 and 05-01 in newest-first order, leaving
        // only 05-02 on the phone and in the group.
        tapSelectionButton(1);
        assertTrue(drawUntil(() -> tiles().contains("Cache (1)") && scene.getSceneController().getMode() == 0));
        assertEquals(Arrays.asList("2024-05-02-10-00-00.jpg"), Arrays.asList(pics.list()));
        assertEquals(Arrays.asList("2024-05-02-10-00-00.jpg"), names(tile("Cache").getGroup()));

        act.onBackPressed();
        // In the router group the same gesture posts sd_del for the file at frame 0, IMG_0002, and
        // the tile drops to one item.
        refresh("WIFI Images (2)");
        tapTile("WIFI Images");
        assertTrue(drawUntil(() -> tile("WIFI Images").frames.size() == 2));
        longPressFrame(0);
        tapSelectionButton(1);
        assertTrue(drawUntil(() -> tiles().equals(Arrays.asList("WIFI Camera (1)", "Cache (1)", "WIFI Images (1)"))));
        assertEquals(Arrays.asList("IMG_0001.jpg"), names(tile("WIFI Images").getGroup()));
        assertTrue(router.requests().contains("POST wxml/sd_del.xml?{path1=/DCIM/Camera/, file1=IMG_0002.jpg}"));
        assertFalse(sd.file("/DCIM/Camera/IMG_0002.jpg").exists());
        assertTrue(AppHarness.runUntil(() -> "Operation succeeded.".equals(ShadowToast.getTextOfLatestToast()), 5000));
    }

    /** Opens the first photo of the WIFI Images group in the viewer, once it has loaded. */
    ImageSwitcher openFirstRouterPhoto() throws Exception {
        open();
        refresh("WIFI Images (2)");
        tapTile("WIFI Images");
        assertTrue(drawUntil(() -> tile("WIFI Images").frames.size() == 2));
        tapFrame(0);
        // Robolectric only records the start, so the recorded intent is passed to a freshly built
        // ImageSwitcher. The progress circle turning GONE marks the photo as loaded.
        ImageSwitcher viewer = Robolectric.buildActivity(ImageSwitcher.class, started()).setup().get();
        assertTrue(AppHarness.runUntil(() -> viewer.findViewById(R.id.progress_circular).getVisibility() == View.GONE, 10000));
        return viewer;
    }

    @Test
    public void aRouterPhotoOpenedFromItsGroupIsDeletedInTheViewer() throws Exception {
        ImageSwitcher viewer = openFirstRouterPhoto();
        // Options item 0 followed by FileScreen.confirm deletes the shown photo, IMG_0002, from
        // the card, and the group's tile drops to one.
        shadowOf(viewer).getOptionsMenu().performIdentifierAction(0, 0);
        FileScreen.confirm();
        assertTrue(drawUntil(() -> tiles().contains("WIFI Images (1)")));
        assertFalse(sd.file("/DCIM/Camera/IMG_0002.jpg").exists());
        assertTrue(router.requests().contains("POST wxml/sd_del.xml?{path1=/DCIM/Camera/, file1=IMG_0002.jpg}"));
    }

    @Test
    public void aRouterPhotoIsKeptInItsGroupWhenTheRouterRefusesTheDelete() throws Exception {
        ImageSwitcher viewer = openFirstRouterPhoto();
        // With the router refusing, the failure toast shows, and both the card file and the tile
        // count of 2 remain.
        router.updating = true;
        shadowOf(viewer).getOptionsMenu().performIdentifierAction(0, 0);
        FileScreen.confirm();
        assertTrue(AppHarness.runUntil(() -> "Operation failed".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertTrue(sd.file("/DCIM/Camera/IMG_0002.jpg").exists());
        assertTrue(tiles().contains("WIFI Images (2)"));
    }

    @Test
    public void aPhotoOpenedFromItsGroupIsStillShownAfterTheViewerIsTurned() throws Exception {
        open();
        tapTile("Cache");
        assertTrue(drawUntil(() -> tile("Cache").frames.size() == 3));
        tapFrame(1);
        ActivityController<ImageSwitcher> viewer = Robolectric.buildActivity(ImageSwitcher.class, started()).setup();
        // recreate simulates turning the device. The new viewer must still show Cache frame 1,
        // which is the blue 05-02 photo in newest-first order, so its centre pixel has blue above
        // 200.
        viewer.recreate();
        ImageSwitcher turned = viewer.get();
        assertTrue(AppHarness.runUntil(() -> turned.findViewById(R.id.progress_circular).getVisibility() == View.GONE, 10000));
        ViewGroup page = (ViewGroup) ((ViewGroup) turned.findViewById(R.id.horizontalview)).getChildAt(0);
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) page.getChildAt(0)).getDrawable()).getBitmap();
        assertTrue(Color.blue(bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2)) > 200);
    }

    @Test
    public void selectedPhotosAreUploadedIntoTheRoutersPhotosFolderAndMoveToTheRouterGroup() throws Exception {
        open();
        tapTile("Cache");
        assertTrue(drawUntil(() -> tile("Cache").frames.size() == 3));
        longPressFrame(0);
        // Frames 0 and 1 are 05-03 and 05-02. Uploading copies them into /WIFI Photos and removes
        // them from the phone, and a WIFI Images tile then holds just those two, listed as 05-02
        // then 05-03.
        tapFrame(1);
        tapSelectionButton(2);
        assertTrue(drawUntil(() -> tiles().equals(Arrays.asList("WIFI Camera (1)", "Cache (1)", "WIFI Images (2)"))));
        assertTrue(sd.file("/WIFI Photos/2024-05-03-10-00-00.jpg").isFile());
        assertTrue(sd.file("/WIFI Photos/2024-05-02-10-00-00.jpg").isFile());
        assertEquals(Arrays.asList("2024-05-01-10-00-00.jpg"), Arrays.asList(pics.list()));
        assertEquals(Arrays.asList("2024-05-02-10-00-00.jpg", "2024-05-03-10-00-00.jpg"), names(tile("WIFI Images").getGroup()));
        assertTrue(AppHarness.runUntil(() -> "Operation succeeded.".equals(ShadowToast.getTextOfLatestToast()), 5000));
    }

    @Test
    public void cachedPhotosAreUploadedAfterTheLoginWhenTheUserAgrees() throws Exception {
        open();
        // open leaves an alert offering to upload the cached photos. Accepting moves all three to
        // /WIFI Photos, so the Cache tile disappears and WIFI Images shows 3.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(act.getString(R.string.toast_cache_upload_now), shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(drawUntil(() -> tiles().equals(Arrays.asList("WIFI Camera (1)", "WIFI Images (3)"))));
        assertEquals(0, pics.list().length);
        assertEquals(3, sd.file("/WIFI Photos").list().length);
    }

    @Test
    public void refreshListsTheRoutersPhotosAgainAndTheAccountButtonOpensTheLogin() throws Exception {
        open();
        refresh("WIFI Images (2)");
        // A file added to the card appears only after the next refresh, which raises the count
        // from 2 to 3 and places it after the two camera files.
        sd.put("/WIFI Photos/2024-05-04-10-00-00.jpg", new byte[] {1});
        refresh("WIFI Images (3)");
        assertEquals(Arrays.asList("WIFI Camera (1)", "Cache (3)", "WIFI Images (3)"), tiles());
        assertEquals(Arrays.asList("IMG_0002.jpg", "IMG_0001.jpg", "2024-05-04-10-00-00.jpg"), names(tile("WIFI Images").getGroup()));

        tapTile("WIFI Images");
        assertTrue(drawUntil(() -> scene.getMode() == 1));
        // In mode 1 the top-right button opens the login dialog. Logging out closes it and
        // disconnects, and pressing again shows the same dialog instance for logging back in.
        tapTopButton();
        Dialog login = loginDialog();
        AppHarness.clickText(login.getWindow().getDecorView(), login.getContext().getString(R.string.login_logout));
        assertTrue(AppHarness.runUntil(() -> !login.isShowing() && !router.loggedIn && !gl.isDeviceConnected(), 10000));

        tapTopButton();
        assertTrue(loginDialog() == login);
        AppHarness.answerDialog(login.getContext().getString(R.string.login_log), "admin", "admin");
        assertTrue(AppHarness.runUntil(() -> router.loggedIn && gl.isDeviceConnected() && !login.isShowing(), 10000));
    }

    Dialog loginDialog() throws Exception {
        // Polled because the dialog is created only after the GL thread has handled the tap.
        assertTrue(AppHarness.runUntil(() -> ShadowDialog.getLatestDialog() instanceof LoginDialog
                && ShadowDialog.getLatestDialog().isShowing(), 5000));
        return ShadowDialog.getLatestDialog();
    }
}
