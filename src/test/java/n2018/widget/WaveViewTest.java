/*
 * Checks that a wave length and an inside duration set before measuring survive a 400 by 100 exact
 * measure pass, read by reflection from the view's private primaryWave object.
 */
package n2018.widget;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The two moving waves. */
@RunWith(RobolectricTestRunner.class)
public class WaveViewTest {

    @Test
    public void measureKeepsTheWaveLengthAndDurationSet() {
        WaveView wave = new WaveView(RuntimeEnvironment.getApplication());
        wave.setWaveLength(100);
        wave.setDurationInside(2000);
        wave.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        Object primary = ReflectionHelpers.getField(wave, "primaryWave");
        // The fields are private, so renaming primaryWave, waveLength or duration breaks this
        // test.
        assertEquals(100, (int) ReflectionHelpers.getField(primary, "waveLength"));
        assertEquals(2000L, (long) ReflectionHelpers.getField(primary, "duration"));
    }
}
