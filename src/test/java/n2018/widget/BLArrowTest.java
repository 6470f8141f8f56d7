package n2018.widget;

import static org.junit.Assert.assertEquals;

import android.graphics.Path;
import android.graphics.PathMeasure;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The arrow drawn by direction. */
@RunWith(RobolectricTestRunner.class)
public class BLArrowTest {

    @Test
    public void setDirectionTurnsALaidOutArrow() {
        BLArrow arrow = new BLArrow(RuntimeEnvironment.getApplication());
        arrow.layout(0, 0, 40, 40);
        arrow.setDirection(BLArrow.DIRECTION_LEFT);
        float[] start = new float[2];
        new PathMeasure((Path) ReflectionHelpers.getField(arrow, "path"), false).getPosTan(0, start, null);
        // A left arrow starts at the top right corner, inside the 2 px half stroke.
        assertEquals(38f, start[0], 0.01f);
    }
}
