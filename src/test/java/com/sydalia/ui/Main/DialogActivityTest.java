package com.sydalia.ui.Main;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The new-app-version prompt: Back closes it on the third press, without the answer that closes the home. */
@RunWith(RobolectricTestRunner.class)
public class DialogActivityTest {

    private static void pressBack(DialogActivity dialog) {
        // Down and up are both sent, as with a real key press, so a handler acting on either one
        // sees one press.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void backClosesThePromptOnTheThirdPress() {
        // as the Metro home starts it when the update server offers a newer version
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DialogActivity.class)
                .putExtra("new_app_version", "1.0.1").putExtra("new_app_information", "Faster uploads");
        DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, intent).setup().get();
        pressBack(dialog);
        pressBack(dialog);
        // Two presses must not close the prompt.
        assertFalse(dialog.isFinishing());
        pressBack(dialog);
        assertTrue(dialog.isFinishing());
        // Closing by Back must not return the result code that closes the home.
        assertNotEquals(37251, shadowOf(dialog).getResultCode());
    }
}
