/*
 * Supplies a Context and Handler; receives login and logout outcomes.
 */
package com.sydalia.ui;

import android.content.Context;
import android.os.Handler;

public interface LoginHost {
    Context getContext();
    Handler getHandler();
    void onLoginResult(boolean success, String resultCode);
}
