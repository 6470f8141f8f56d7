/*
 * Touch listener that calls quickPressed when a finger goes down on the view and quickReleased
 * when it lifts.
 */
package zallaVel;

import android.view.MotionEvent;
import android.view.View;

/**
 * 快速登录
 */
final class MetroMainAct$27 implements View.OnTouchListener {
   final MetroMainAct activity;

   MetroMainAct$27(MetroMainAct activity) {
      this.activity = activity;
   }

   public final boolean onTouch(View v, MotionEvent event) {
      switch (event.getAction()) {
         case MotionEvent.ACTION_DOWN:
            activity.quickPressed();
            break;
         case MotionEvent.ACTION_UP:
            activity.quickReleased();
            break;
      }
      // True consumes DOWN so that the matching UP still arrives; every other action is consumed
      // with no effect.
      return true;
   }
}
