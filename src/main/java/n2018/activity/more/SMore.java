/*
 * Shows the settings menu as a list built from a string array and turns each tap into an action:
 * opening a sub-screen, showing a toast, or asking for confirmation before a restore or restart.
 * Restore and reboot share one pattern driven by getWifiStatus. A status of -1 rebinds the heat
 * service and shows the retry view. A status of 0 attempts auto-login, and either calls itself
 * again on success or opens SLogin for a result that onActivityResult routes back into the same
 * method. Any other status sends the router request on a new thread, sets result 22016 and closes
 * the page.
 */
package n2018.activity.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.widget.util.router.ResponseCallback;
import com.widget.util.router.RouterClient;
import com.sydalia.cn.nubia.m3z.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import n2018.activity.SN2018BaseActivity;
import n2018.activity.about.device.SAboutDevice;
import n2018.activity.dhcp.SDhcp;
import n2018.activity.fota.SFota;
import n2018.activity.guide.SGuide;
import n2018.activity.login.LoginHelper;
import n2018.activity.login.SLogin;
import n2018.activity.pin.SPinSetting;
import n2018.dialog.preset.ConfirmDialog;
import n2018.util.Logger;

/**
 * The heat service is bound at the end of onCreate and unbound in onDestroy, so every router call
 * made from this screen happens between those two points.
 */
public class SMore extends SN2018BaseActivity {

    @Override
    protected final void onHeatServiceConnected() {

    }

    @Override
    public final View[] getTouchableViews() {
        return null;
    }

    @Override
    public final EditText[] getEditTexts() {
        return null;
    }

    /**
     * Constant order must match the order of R.array.n2018_more_lists, because list position i is
     * mapped to values()[i]; reordering either one makes a tap run a different entry's action.
     */
    enum MenuItem2 {
        admin, pin, dhcp, notification, upgrade, guide, about_device, restore, restart
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes 1 and 2 are the ones passed to launchAutoInActivityForResult by
        // onLoginRestore and onRebootRequested. After a successful login the same operation runs
        // again, and this time it finds a non-zero status.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                onLoginRestore();
            } else if (resultCode == RESULT_CANCELED) {
                showToastRes(R.string.title_do_act_cancel);
            }
        } else if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                onRebootRequested();
            } else if (resultCode == RESULT_CANCELED) {
                showToastRes(R.string.title_do_act_cancel);
            }
        } else if (requestCode == 3) {
            if (resultCode == RESULT_OK) {
                finish();
            }
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleRes(R.string.title_more);
        setTitleBarType(1);
        addPage(R.layout.n2018_layout_more, true);

        // getPageView is read after addPage so that it returns the inflated more-layout, which
        // holds the list with id lv.
        final View view = getPageView();
        final ListView lv = (ListView) view.findViewById(R.id.lv);
        final String[] items = getResources().getStringArray(R.array.n2018_more_lists);
        lv.setAdapter(new MoreListAdapter(items));

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(final AdapterView<?> adapterView, final View view, final int i, final long l) {
                // list position -> menu entry; positions outside the enum stay null
                final MenuItem2[] items = MenuItem2.values();
                MenuItem2 item = null;
                // For example, a tap on the eighth row (i = 7) yields restore, and the ninth (i =
                // 8) yields restart.
                switch (i) {
                    case 0:
                        item = items[0];
                        break;
                    case 1:
                        item = items[1];
                        break;
                    case 2:
                        item = items[2];
                        break;
                    case 3:
                        item = items[3];
                        break;
                    case 4:
                        item = items[4];
                        break;
                    case 5:
                        item = items[5];
                        break;
                    case 6:
                        item = items[6];
                        break;
                    case 7:
                        item = items[7];
                        break;
                    case 8:
                        item = items[8];
                        break;
                }

                // about_device is the only entry that opens without ensureConnected succeeding. A
                // null item still triggers the connection check but matches none of the branches
                // below, so nothing happens.
                if (item == MenuItem2.about_device || ensureConnected()) {
                    if (item == MenuItem2.admin) {
                        final List data = new ArrayList<>();
                        // The login screen receives is_logined as true only when getWifiStatus
                        // returns exactly 1.
                        data.add(buildExtra("is_logined", getWifiStatus() == 1));
                        launchActivityWithExtras(SLogin.class, data);
                    } else if (item == MenuItem2.pin) {
                        launchActivity(SPinSetting.class);
                    } else if (item == MenuItem2.dhcp) {
                        launchActivity(SDhcp.class);
                    } else if (item == MenuItem2.notification) {
                        showToastRes(R.string.toast_function_is_on_developing);
                    } else if (item == MenuItem2.upgrade) {
                        launchActivity(SFota.class);
                    } else if (item == MenuItem2.guide) {
                        launchActivityForResult(SGuide.class);
                    } else if (item == MenuItem2.about_device) {
                        launchActivity(SAboutDevice.class);
                    } else if (item == MenuItem2.restore) {
                        // The dialog's cancel action is given no listener, and Continue starts the
                        // restore flow; the restart dialog below follows the same pattern with
                        // onRebootRequested.
                        final ConfirmDialog dialog = new ConfirmDialog(activity);
                        dialog.setContent(R.string.page_more_restore, R.string.page_more_restore_notice, R.string.page_more_cancel, R.string.page_more_continue, null, new View.OnClickListener() {
                            @Override
                            public final void onClick(final View view) {
                                onLoginRestore();
                            }
                        });
                        dialog.show();
                    } else if (item == MenuItem2.restart) {
                        final ConfirmDialog dialog = new ConfirmDialog(activity);
                        dialog.setContent(R.string.page_more_restart, R.string.page_more_restart_notice, R.string.page_more_cancel, R.string.page_more_continue,
                                null, new View.OnClickListener() {
                            @Override
                            public final void onClick(final View view) {
                                onRebootRequested();
                            }
                        });
                        dialog.show();
                    }
                }
            }
        });
        fadeInSlow(new View[]{view});

        bindHeatService();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The service is unbound before super.onDestroy, while the base activity is still intact.
        unbindHeatService(null);
        super.onDestroy();
    }

    /**
     * Copies the given titles into its own list; a null array gives an empty list, so getCount
     * returns 0 and no rows are shown.
     */
    final class MoreListAdapter extends BaseAdapter {

        List<String> items;

        public MoreListAdapter(final String[] items) {
            if (items == null) {
                this.items = new ArrayList<>();
            } else {
                this.items = new ArrayList<>(items.length);
                for (int i = 0; i < items.length; i++) {
                    this.items.add(items[i]);
                }
            }
        }

        @Override
        public final int getCount() {
            return items.size();
        }

        @Override
        public final Object getItem(final int i) {
            return items.get(i);
        }

        @Override
        public final long getItemId(final int i) {
            // The row id is simply the position, which matches the position-based mapping in the
            // click listener.
            return i;
        }

        @Override
        public final View getView(final int position, final View convertView, final ViewGroup parent) {
            ViewHolder vh;
            View v = convertView;
            // A row view is inflated only when there is no view to recycle. Its ViewHolder is
            // stored as the tag, so the TextView lookup runs once per row view and reused views
            // only get new text.
            if (convertView == null) {
                vh = new ViewHolder();
                v = inflater.inflate(R.layout.n2018_layout_more_list_item, parent, false);

                vh.label = (TextView) v.findViewById(R.id.tv);
                v.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            vh.label.setText(items.get(position));
            return v;
        }

        final class ViewHolder {
            TextView label;
        }
    }

    /**
     * Runs on whichever thread calls it. A successful auto-login calls it again, so the status is
     * read afresh; login failure hops to the UI thread before launching SLogin with request code
     * 1.
     */
    public final void onLoginRestore() {
        final int loginState = getWifiStatus();
        Logger.log("loginState -> " + loginState);
        if (loginState == -1) {
            bindHeatService();
            showRetryView();
        } else if (getWifiStatus() == 0) {
            LoginHelper.tryAutoLogin(activity, new LoginHelper.LoginCallback() {
                @Override
                public final void onLoginSuccess() {
                    onLoginRestore();
                }

                @Override
                public final void onLoginFailure() {

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public final void run() {
                            launchAutoInActivityForResult(SLogin.class, 1);
                        }
                    });
                }
            });
        } else {
            // The POST and the page close run on a new thread, and the close is posted back to the
            // UI thread. The response callback does nothing with code or info, so the screen
            // closes once requestPost returns, whatever the reply.
            new Thread(new Runnable() {
                @Override
                public final void run() {
                    final ResponseCallback callback = new ResponseCallback() {
                        @Override
                        public final void onResponse(final int code, final String info) {

                        }
                    };
                    final Map<String, String> map = new HashMap<>();
                    // The body sent to wxml/set_restore.xml carries the single pair restore=1.
                    map.put("restore", "1");

                    RouterClient.requestPost("wxml/set_restore.xml", map, callback);

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public final void run() {
                            // Result code 22016 tells the calling screen that a restore or reboot
                            // was sent, and it is set before finishPage.
                            setResult(22016);
                            finishPage();
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Unlike onLoginRestore, the whole status check runs on a new thread, and each retry after a
     * successful auto-login starts another one. The auto-login uses autoLoginIfEnabled, and a
     * failure opens SLogin with request code 2.
     */
    public final void onRebootRequested() {
        new Thread(new Runnable() {
            @Override
            public final void run() {
                final int loginState = getWifiStatus();
                Logger.log("loginState -> " + loginState);
                if (loginState == -1) {
                    bindHeatService();
                    showRetryView();
                } else if (getWifiStatus() == 0) {
                    LoginHelper.autoLoginIfEnabled(activity, new LoginHelper.LoginCallback() {
                        @Override
                        public final void onLoginSuccess() {
                            onRebootRequested();
                        }

                        @Override
                        public final void onLoginFailure() {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public final void run() {
                                    launchAutoInActivityForResult(SLogin.class, 2);
                                }
                            });
                        }
                    });
                } else {
                    // The reboot is requested by path only, with no parameters, and its callback
                    // ignores the reply just as the restore request does.
                    RouterClient.requestPath("reboot.w.xml", new ResponseCallback() {
                        @Override
                        public final void onResponse(final int code, final String info) {

                        }
                    });
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public final void run() {
                            setResult(22016);
                            finishPage();
                        }
                    });
                }
            }
        }).start();
    }
}
