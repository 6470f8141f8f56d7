/*
 * Callback for a Wi‑Fi settings request that fills the SSID popup's labels from the parsed reply.
 */
package zallaVel;

import android.view.ViewGroup;
import android.widget.TextView;

import com.service.WifiSetting;
import com.widget.util.router.ResponseCallback;
import com.widget.util.router.XmlResponseParser;

final class MetroMainAct$22 implements ResponseCallback {
   final MetroMainAct activity;

   MetroMainAct$22(MetroMainAct activity) {
      this.activity = activity;
   }

   @Override
   public final void onResponse(int status, String content) {
      // Nothing changes unless the status is 200 and the body is an authenticated result, so on
      // failure the labels keep their earlier text.
      if (status == 200 && XmlResponseParser.isAuthResult(content)) {
         WifiSetting res = XmlResponseParser.parseWifiConfig(content);
         ((TextView)((ViewGroup)activity.ssidPopup.getChildAt(0)).getChildAt(1))
                 .setText(res.ssid);
         // The popup's first child is a group: child 1 shows the SSID and child 3 shows the key,
         // or the word open when the security mode is 0.
         if (res.securityMode == 0) {
            ((TextView)((ViewGroup)activity.ssidPopup.getChildAt(0)).getChildAt(3)).
                    setText("open");
         } else {
            ((TextView)((ViewGroup)activity.ssidPopup.getChildAt(0)).getChildAt(3)).
                    setText(res.wifiKey);
         }
      }
   }
}
