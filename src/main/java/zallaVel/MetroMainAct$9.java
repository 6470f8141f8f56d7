/*
 * Click handler that calls the activity's handleMenuAction with 1; it does not close alertDialog
 * itself.
 */
package zallaVel;

import android.view.View;

/**
 * login修改密码弹出的继续修改按钮
 */
final class MetroMainAct$9 implements View.OnClickListener {
   final MetroMainAct activity;

   MetroMainAct$9(MetroMainAct activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(View v) {
      activity.handleMenuAction(1);
   }
}
