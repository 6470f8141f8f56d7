package com.wc.myacharengine.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.sydalia.cn.nubia.m3z.R;
import com.wc.myacharengine.view.MyGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The sample table: its header row above the twenty sample rows. */
@RunWith(RobolectricTestRunner.class)
public class ACharEngineActivityTest {

    @Test
    public void listsTheTwentyRowsUnderTheHeader() {
        ACharEngineActivity table = Robolectric.buildActivity(ACharEngineActivity.class).setup().get();
        ListView list = (ListView) table.findViewById(R.id.lv);
        assertEquals(1, list.getHeaderViewsCount());
        // The adapter counts the header too: 1 header plus 20 sample rows gives 21.
        assertEquals(21, list.getAdapter().getCount());
        // Child 0 is the header, so the first sample row is child 1.
        assertTrue(list.getChildAt(1) instanceof MyGridView); // the first sample row
    }
}
