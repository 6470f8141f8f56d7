/*
 * Click handler that closes alertDialog and then saves a setting through PrefStore.
 */
package zallaVel;

import android.view.View;

import n2018.util.PrefStore;

/**
 * login 取消修改密码弹出的不继续显示
 */
final class MetroMainAct$8 implements View.OnClickListener {
   final MetroMainAct activity;

   MetroMainAct$8(MetroMainAct activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(View v) {
      activity.alertDialog.close();
      // The array holds the name remind_admin_password followed by the value no.
      PrefStore.save(activity.context, new String[]{"remind_admin_password", "no"});
   }
}
