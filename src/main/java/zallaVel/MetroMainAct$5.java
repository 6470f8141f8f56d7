package zallaVel;

import android.view.View;

/**
 * Click handler that only closes the activity's alert dialog.
 */
final class MetroMainAct$5 implements View.OnClickListener {
   final MetroMainAct activity;

   MetroMainAct$5(MetroMainAct activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(View v) {
      activity.alertDialog.close();
   }
}
