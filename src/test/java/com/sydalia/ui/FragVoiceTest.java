/*
 * Adds FragVoice to a bare activity, starts recording with its button, removes the fragment and
 * checks that its AudioRecord ended uninitialized. commitNow applies each add and remove at once,
 * so the state read straight afterwards reflects the removal.
 */
package com.sydalia.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.media.AudioRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The voice screen: the microphone played back through the speaker. */
@RunWith(RobolectricTestRunner.class)
public class FragVoiceTest {

    @Test
    public void leavingWhileRecordingReleasesTheMicrophone() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FragVoice voice = new FragVoice();
        host.getFragmentManager().beginTransaction().add(android.R.id.content, voice).commitNow();
        voice.recordButton.performClick();
        host.getFragmentManager().beginTransaction().remove(voice).commitNow();
        assertEquals(AudioRecord.STATE_UNINITIALIZED, voice.recorder.getState());
    }
}
