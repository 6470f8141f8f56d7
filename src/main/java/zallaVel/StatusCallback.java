/*
 * Receives a status check's outcome and supplies the Context and Handler that StatusChecker relies
 * on.
 */
package zallaVel;

import android.content.Context;
import android.os.Handler;

public abstract interface StatusCallback {
    abstract public void onFailure();
    abstract public void onSuccess();
    abstract public Context getContext();
    abstract public Handler getHandler();
}
