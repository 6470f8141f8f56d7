package com.pages.other.activitys;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Button;

import com.sydalia.AppHarness;
import com.sydalia.cn.nubia.m3z.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The developer test screen: its button runs the download indicator from its mark to done. */
@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {

    /**
     * The view needs a size, which setup().visible() gives it by laying it out.
     */
    private static Bitmap draw(View view) {
        Bitmap bmp = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bmp));
        return bmp;
    }

    @Test
    public void theButtonRunsTheDownloadIndicator() throws Exception {
        TestActivity screen = Robolectric.buildActivity(TestActivity.class).setup().visible().get();
        View download = screen.findViewById(R.id.download);
        Bitmap before = draw(download);
        AppHarness.find(screen.getWindow().getDecorView(), Button.class, "Start download animation").performClick();
        // A changed frame shows the animation has started.
        assertTrue(AppHarness.runUntil(() -> !draw(download).sameAs(before), 5000));
        Bitmap[] last = {draw(download)};
        // the progress ends on the full ring, which stays
        assertTrue(AppHarness.runUntil(() -> {
            Bitmap now = draw(download);
            // Two equal frames at least 50 ms apart are taken as the end of the animation.
            boolean still = now.sameAs(last[0]);
            last[0] = now;
            return still;
        }, 15000));
        // The end frame differs from the first, so the indicator did not go back to its mark.
        assertFalse(last[0].sameAs(before));
    }
}
