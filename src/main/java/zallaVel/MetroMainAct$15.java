/*
 * Runnable that posts a connection request for the activity and then moves the activity's
 * networkOpState on to its next value.
 */
package zallaVel;

import com.widget.util.router.RequestParams;
import com.widget.util.router.ResponseCallback;
import com.widget.util.router.RouterClient;

final class MetroMainAct$15 implements Runnable {
   boolean requestSucceeded;
   final MetroMainAct activity;
   private final int mode;

   MetroMainAct$15(MetroMainAct activity, int mode) {
      this.activity = activity;
      this.mode = mode;
   }

   @Override
   public final void run() {
      // Cleared before each request so a result from an earlier run is not carried over; only a
      // 200 reply whose body contains <req> sets it.
      this.requestSucceeded = false;
      // Mode 9 passes 1 to connParams, and every other mode passes 0.
      RouterClient.requestPost("wxml/conn.xml", RequestParams.connParams(
            this.mode == 9 ? 1 : 0), new ResponseCallback() {
         @Override
         public final void onResponse(int status, String content) {
            if (status == 200 && content.contains("<req>")) {
               MetroMainAct$15.this.requestSucceeded = true;
            }
         }
      });

      boolean val = this.requestSucceeded;
      // State 1 moves to 2, and any other value, for example 3, becomes 4, whatever the request
      // returned.
      if (activity.networkOpState == 1) {
         activity.networkOpState = 2;
      } else {
         activity.networkOpState = 4;
      }
   }


}
