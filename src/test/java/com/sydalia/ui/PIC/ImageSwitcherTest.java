/*
 * Opens the card's pictures in ImageSwitcher through FileScreen against the router, and checks
 * swiping, deleting, and a delete the router refuses. The tests log the router in, walk into DCIM
 * and then Camera, tap IMG_0001.jpg and build the viewer from the intent FileScreen started. The
 * first two pictures read as red and blue at the centre of the shown page. The viewer field is set
 * by each test and read by the helpers.
 */
package com.sydalia.ui.PIC;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sydalia.AppHarness;
import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.file.imi.FileAct_Imi;
import com.sydalia.ui.file.imi.FileScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import router.RouterStandIn;
import router.SdCard;

/** The picture viewer: the card's pictures swiped through, and one deleted from the card. */
@RunWith(RobolectricTestRunner.class)
public class ImageSwitcherTest {

    ImageSwitcher viewer;

    /** The colour in the middle of the shown picture, once it has loaded. */
    int shownColour() throws Exception {
        // Waits for the progress circle to go GONE. Child 0 of the gallery holds the shown page,
        // and the pixel at half the bitmap's width and height is its centre.
        assertTrue(AppHarness.runUntil(() -> viewer.findViewById(R.id.progress_circular).getVisibility() == View.GONE, 10000));
        ViewGroup page = (ViewGroup) viewer.gallery.getChildAt(0);
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) page.getChildAt(0)).getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    void swipeLeft() {
        // A leftward drag from x 300 through 200 to 50 within 40 ms, which the gallery takes as a
        // swipe to the next picture.
        long t = SystemClock.uptimeMillis();
        viewer.gallery.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 100, 0));
        viewer.gallery.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 200, 100, 0));
        viewer.gallery.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 50, 100, 0));
    }

    @Test
    public void cardPicturesAreSwipedThroughAndOneIsDeleted() throws Exception {
        RouterStandIn router = AppHarness.start();
        router.loggedIn = true;
        FileScreen screen = new FileScreen(FileScreen.intent(1));
        assertTrue(screen.waitFor("DCIM"));
        screen.tap("DCIM");
        assertTrue(screen.waitFor("Camera"));
        screen.tap("Camera");
        assertTrue(screen.waitFor("IMG_0001.jpg"));
        screen.tap("IMG_0001.jpg");
        Intent intent = shadowOf(screen.act).getNextStartedActivity();
        // HTTPFILE lists every picture in the folder in order, which is what lets the viewer page
        // from IMG_0001 to IMG_0002.
        assertEquals(Arrays.asList("/DCIM/Camera/IMG_0001.jpg", "/DCIM/Camera/IMG_0002.jpg"), intent.getStringArrayListExtra("HTTPFILE"));

        viewer = Robolectric.buildActivity(ImageSwitcher.class, intent).setup().get();
        assertTrue(Color.red(shownColour()) > 200);
        swipeLeft();
        assertTrue(Color.blue(shownColour()) > 200);

        // Deleting while IMG_0002 is shown removes it from the card and drops its cached bitmap,
        // whose key is the hashCode of currentUrl + "sd" + the encoded path. The viewer goes back
        // to the red IMG_0001 and keeps one path.
        shadowOf(viewer).getOptionsMenu().performIdentifierAction(0, 0);
        FileScreen.confirm();
        assertTrue(AppHarness.runUntil(() -> "Operation succeeded.".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertFalse(router.part(SdCard.class).file("/DCIM/Camera/IMG_0002.jpg").exists());
        assertNull(viewer.bitmapCache.get((FileAct_Imi.currentUrl + "sd" + Uri.encode("/DCIM/Camera/IMG_0002.jpg")).hashCode()));
        assertTrue(router.part(SdCard.class).file("/DCIM/Camera/IMG_0001.jpg").exists());
        assertTrue(Color.red(shownColour()) > 200);
        assertEquals(1, viewer.paths.size());
    }

    /** Opens the card's first picture in the viewer from the file screen, once it shows. */
    RouterStandIn openFirstCardPicture() throws Exception {
        RouterStandIn router = AppHarness.start();
        router.loggedIn = true;
        FileScreen screen = new FileScreen(FileScreen.intent(1));
        assertTrue(screen.waitFor("DCIM"));
        screen.tap("DCIM");
        assertTrue(screen.waitFor("Camera"));
        screen.tap("Camera");
        assertTrue(screen.waitFor("IMG_0001.jpg"));
        screen.tap("IMG_0001.jpg");
        // The viewer is built from the intent FileScreen recorded, which starts on IMG_0001, so it
        // shows red once loaded.
        viewer = Robolectric.buildActivity(ImageSwitcher.class, shadowOf(screen.act).getNextStartedActivity()).setup().get();
        assertTrue(Color.red(shownColour()) > 200);
        return router;
    }

    @Test
    public void aCardPictureIsKeptWhenTheRouterRefusesTheDelete() throws Exception {
        RouterStandIn router = openFirstCardPicture();

        router.updating = true;
        shadowOf(viewer).getOptionsMenu().performIdentifierAction(0, 0);
        FileScreen.confirm();
        assertTrue(AppHarness.runUntil(() -> "Operation failed".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertTrue(router.part(SdCard.class).file("/DCIM/Camera/IMG_0001.jpg").exists());
        // A refused delete keeps both entries in paths as well as the file on the card.
        assertEquals(2, viewer.paths.size());
    }

    @Test
    public void aDeletedCardPictureStaysDrawableWhileTheNextOneLoads() throws Exception {
        RouterStandIn router = openFirstCardPicture();
        ViewGroup page = (ViewGroup) viewer.gallery.getChildAt(0);
        // The bitmap shown before the delete is kept, then checked to be unrecycled once the
        // viewer has moved on to the blue picture.
        Bitmap shown = ((BitmapDrawable) ((ImageView) page.getChildAt(0)).getDrawable()).getBitmap();

        shadowOf(viewer).getOptionsMenu().performIdentifierAction(0, 0);
        FileScreen.confirm();
        assertTrue(AppHarness.runUntil(() -> "Operation succeeded.".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertFalse(shown.isRecycled());
        assertTrue(Color.blue(shownColour()) > 200);
    }
}
