package n2018.activity.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.service.AppVersionInfo;
import com.sydalia.ui.Main.App;
import com.sydalia.ui.Main.DialogActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import n2018.activity.guide.SGuide;
import n2018.util.Logger;

/**
 * Reacts to the factory-guide and new-version broadcasts while SHome is resumed.
 */
final class SHome$1 extends BroadcastReceiver {
    final SHome homeActivity;

    SHome$1(SHome home) {
        super();
        this.homeActivity = home;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Logger.info("收到广播=" + action);
        if (action.equals("factory.mode.open.guide")) {
            // Opens the guide only once per activity, because heatState 1 or 2 means it was
            // already opened. If the service is not bound yet, state 2 defers disableGuide to
            // resumePendingHeat.
            if (!DialogActivity.isShowing && this.homeActivity.heatState != 1 && this.homeActivity.heatState != 2) {
                HashMap<String, Object> extra = SHome.buildExtra("factory_auto_in", Boolean.valueOf(true));
                List<HashMap<String, Object>> extras = new ArrayList<>();
                extras.add(extra);
                this.homeActivity.startActivityForResultWithExtras(SGuide.class, extras, 1);
                if (this.homeActivity.heatService == null) {
                    this.homeActivity.heatState = 2;
                } else {
                    this.homeActivity.heatState = 1;
                    this.homeActivity.heatService.disableGuide();
                }
            }
        } else if (action.equals("new.version.has.published") && !DialogActivity.isShowing) {
            String version = intent.getStringExtra("new_app_version");
            String information = intent.getStringExtra("new_app_information");
            if (AppVersionInfo.isNewVersionAvailable(App.versionName, version)) {
                Logger.trace("有新版本:" + version);
                HashMap<String, Object> versionExtra = SHome.buildExtra("new_app_version", version);
                HashMap<String, Object> informationExtra = SHome.buildExtra("new_app_information", information);
                HashMap<String, Object> n2018Extra = SHome.buildExtra("new_app_is_n2018", Boolean.valueOf(true));
                List<HashMap<String, Object>> extras = new ArrayList<>();
                extras.add(versionExtra);
                extras.add(informationExtra);
                extras.add(n2018Extra);
                this.homeActivity.startActivityForResultWithExtras(DialogActivity.class, extras, 6537);
                return;
            }
            Logger.trace("mei有新版本:" + App.versionName + "|" + version);
        }
    }
}
