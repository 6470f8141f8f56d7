/*
 * Checks that a battery level and charging flag set on a new view before any layout pass still
 * hold after layout: the level reads back as 40 and the charging flag as chargingState 2.
 */
package com.widget.status;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The battery icon with its level. */
@RunWith(RobolectricTestRunner.class)
public class WdgBatteryViewTest {

    @Test
    public void stateSetBeforeLayoutIsShownAfterIt() {
        WdgBatteryView battery = new WdgBatteryView(RuntimeEnvironment.getApplication());
        battery.setBatteryState(40, true);
        battery.layout(0, 0, 200, 100);
        assertEquals(40, battery.level);
        assertEquals(2, battery.chargingState);
    }
}
