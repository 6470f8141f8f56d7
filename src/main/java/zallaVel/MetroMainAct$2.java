/*
 * Touch listener that calls menuPressed when a finger goes down on the view and menuReleased when
 * it lifts.
 */
package zallaVel;

import android.view.MotionEvent;
import android.view.View;

/**
 * 菜单上的按钮
 */
final class MetroMainAct$2 implements View.OnTouchListener {
   final MetroMainAct activity;

   MetroMainAct$2(MetroMainAct activity) {
      this.activity = activity;
   }

   @Override
   public final boolean onTouch(View v, MotionEvent event) {
      switch (event.getAction()) {
         case MotionEvent.ACTION_DOWN:
            activity.menuPressed();
            break;
         case MotionEvent.ACTION_UP:
            activity.menuReleased();
            break;
      }
      // Returning true consumes the DOWN event, which Android needs before it delivers the later
      // UP; other actions such as MOVE are consumed with no effect.
      return true;
   }
}
