/*
 * Touch listener for the main-screen button that logs and forwards a finger going down to
 * buttonPressed and lifting to buttonReleased.
 */
package zallaVel;

import android.view.MotionEvent;
import android.view.View;

import n2018.util.Logger;

/**
 * 主界面下的按钮连接
 */
final class MetroMainAct$3 implements View.OnTouchListener {
   final MetroMainAct activity;

   MetroMainAct$3(MetroMainAct activity) {
      this.activity = activity;
   }

   @Override
   public final boolean onTouch(View v, MotionEvent event) {
      switch (event.getAction()) {
         case MotionEvent.ACTION_DOWN:Logger.debug("------按下");
            activity.buttonPressed();
            break;
         case MotionEvent.ACTION_UP:Logger.debug("------抬起");
            activity.buttonReleased();
            break;
      }
      // Consuming DOWN is what makes Android deliver the matching UP; other actions are swallowed
      // without effect.
      return true;
   }
}
