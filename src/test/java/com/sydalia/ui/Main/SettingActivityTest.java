package com.sydalia.ui.Main;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.CheckBoxPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The upload settings: a box the user clears stays cleared, and the auto-upload that reads it sees it off. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private static CheckBoxPreference box(SettingActivity settings, String key) {
        return (CheckBoxPreference) settings.getPreferenceScreen().findPreference(key);
    }

    @Test
    public void aClearedBoxIsKeptAndTurnsTheUploadOff() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        CheckBoxPreference camera = box(settings, "camera_auto_upload_when_in_con");
        assertTrue(camera.isChecked());
        // The list position picks the box, not its key, so reordering the preferences changes
        // which box this clears.
        settings.getListView().performItemClick(null, 1, 1); // the second row
        assertFalse(camera.isChecked());
        // BooleanPreference reads the same stored key, so it sees the cleared box as off and the
        // untouched one as on.
        assertFalse(new BooleanPreference(settings, "camera_auto_upload_when_in_con").isEnabled());
        assertTrue(new BooleanPreference(settings, "cache_auto_upload_when_change_to_con").isEnabled());

        // A new activity reads the stored values: the cleared box stays off and the untouched one
        // stays on.
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertFalse(box(again, "camera_auto_upload_when_in_con").isChecked());
        assertTrue(box(again, "cache_auto_upload_when_change_to_con").isChecked());
    }
}
