/*
 * Click handler for the update tip: it closes alertDialog at once, then calls
 * RouterClient.clearFotaTips from a new background thread, so the network call does not run on the
 * UI thread.
 */
package zallaVel;

import android.view.View;

import com.widget.util.router.ResponseCallback;
import com.widget.util.router.RouterClient;
import com.sydalia.ui.UiUtils;

/**
 * fota提示后访问api确认
 */
final class MetroMainAct$17 implements View.OnClickListener {
   final MetroMainAct activity;

   MetroMainAct$17(MetroMainAct activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(View v) {
      this.activity.alertDialog.close();
      // A fresh thread is started on each click.
      new Thread(new Runnable() {

         @Override
         public final void run() {
            RouterClient.clearFotaTips(new ResponseCallback() {
               @Override
               public final void onResponse(int status, String content) {
                  // Only a 200 reply has its <clear> value extracted, and other statuses are
                  // ignored.
                  if (status == 200) {
                     UiUtils.extractXmlValue(content, "<clear>", "</clear>");
                  }
               }
            });
         }
      }).start();
   }
}
