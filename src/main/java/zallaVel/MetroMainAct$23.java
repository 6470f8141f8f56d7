/*
 * Broadcast receiver for the main activity that branches on the intent action. A published-version
 * action opens an upgrade dialog when the offered version is newer. An auth-lost action relays a
 * child broadcast and restarts the application. Every other action is treated as a network change:
 * the gateway IP is refreshed, and the current Wi‑Fi BSSID is compared with the one stored in
 * activity.lastPage to choose a toast and a follow-up broadcast.
 */
package zallaVel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.Toast;

import com.service.AppVersionInfo;
import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.DeviceConfig;
import com.sydalia.ui.Main.App;
import com.sydalia.ui.Main.DialogActivity;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.theme.Theme;
import n2018.util.Logger;

/**
 * 网络发生改变，移动网3/4G改为wifi类型，通新wifi等广播这里都会接收到
 */
final class MetroMainAct$23 extends BroadcastReceiver {
   final MetroMainAct activity;

   MetroMainAct$23(MetroMainAct activity) {
      super();
      this.activity = activity;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if (action.equals("new.version.has.published")) {
         Logger.info("收到廣播");
         //情况一，显示升级弹窗
         if (!DialogActivity.isShowing) {
            String newVersion = intent.getStringExtra("new_app_version");
            String information = intent.getStringExtra("new_app_information");
            if (AppVersionInfo.isNewVersionAvailable(App.versionName, newVersion)) {
               Logger.info("有新版本:" + newVersion);
               Intent dlgIntent = new Intent(activity,DialogActivity.class);
               dlgIntent.putExtra("new_app_version",newVersion);
               dlgIntent.putExtra("new_app_information",information);
               // Started for a result with request code 6537, carrying the new version and its
               // description.
               Theme.getInstance().startThemedForResult(activity, dlgIntent, 6537);
            } else {
               Logger.info("mei有新版本:" + App.versionName+"|"+newVersion);
            }
         }
      } else if (action.equals("com.sydalia.webserver.auth.lost")) {
         Intent homeIntent = new Intent();
         // The child action is sent before the restart and the toast.
         homeIntent.setAction("com.sydalia.webserver.auth.lost.child");
         activity.sendBroadcast(homeIntent);
         SystemClock.uptimeMillis();
         MetroMainAct.restartApplication();
         Toast.makeText(activity, R.string.auth_lost, Toast.LENGTH_SHORT).show();
      } else {
         // 情况二：处理正常的发生改变,判断是否连接到热点，这里一般需要处理正常的网络变化，或者是未连接上wifi
         // network 改变，然后分情况统一显示出来进行提示，
         String address = UiUtils.getGatewayIp(activity);
         // A null gateway keeps the address stored earlier.
         if (address != null) {
            DeviceConfig.setIpAddress(address);
         }
         String newMac = UiUtils.getWifiBssid(activity);
         Logger.debug("network change current mac = " + newMac + ",record mac = " + activity.lastPage);
         // The value first means no BSSID has been recorded yet; that broadcast only records the
         // baseline and shows no toast.
         if (!TextUtils.equals(activity.lastPage, "first")) {
            int connState;
            // For example, a stored BSSID with a null new one gives 1 (Wi‑Fi lost), a different
            // non-null one gives 2, and the same one gives 0.
            if (!TextUtils.equals(activity.lastPage, newMac)) {
               if (newMac == null) {
                  connState = 1;
               } else {
                  connState = 2;
               }
            } else {
               connState = 0;
            }

            activity.lastPage = newMac;
            Intent networkIntent = new Intent();
            // Only state 1 gets the lost-connection toast and action; both 0 and 2 report a
            // network change.
            if (connState == 1) {
               activity.showTips(R.string.toast_lose_wifi_connection);
               networkIntent.setAction("com.sydalia.lost.wifi.connection");
            } else {
               activity.showTips(R.string.toast_neytwork_changed);
               networkIntent.setAction("com.sydalia.network.change");
            }

            activity.sendBroadcast(networkIntent);
            // uiState is reset to 0 after every change that is reported.
            activity.uiState = 0;

            SystemClock.uptimeMillis();
            long lastCheckTime = StatusChecker.lastCheckTime;
         } else {
            activity.lastPage = newMac;
         }
      }
   }

}
