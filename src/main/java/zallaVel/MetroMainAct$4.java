/*
 * Runnable that hides the activity's uploadItem through the static Hide helper, so the hiding can
 * be scheduled.
 */
package zallaVel;

final class MetroMainAct$4 implements Runnable {
   final MetroMainAct activity;

   MetroMainAct$4(MetroMainAct activity) {
      this.activity = activity;
   }

   public final void run() {
      MetroMainAct.Hide(activity.uploadItem);
   }
}
