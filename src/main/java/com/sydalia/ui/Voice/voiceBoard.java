/*
 * A LinearLayout with nothing added beyond its context.
 */
package com.sydalia.ui.Voice;

import android.content.Context;
import android.widget.LinearLayout;

public class voiceBoard extends LinearLayout {

    public voiceBoard(Context context) {
        super(context);
    }
}
