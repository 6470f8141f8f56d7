/*
 * Mutable holder pairing a title with a Context; context starts null.
 */
package com.sydalia.ui;

import android.content.Context;

public final class TitleContextHolder {
    public String title;
    public Context context = null;

    public TitleContextHolder() {
    }
}
