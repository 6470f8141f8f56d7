/*
 * Declares one accessor for objects that expose an Android Handler.
 */
package zallaVel;

import android.os.Handler;

public interface HandlerHolder {
    Handler getHandler();
}
