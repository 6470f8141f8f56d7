/*
 * Shows an entry screen chosen by Theme.themeType, then moves on to the next activity after at
 * least about 700 ms. For three theme types it shows a layout view ticked once a second by a Timer
 * and starts a StatusChecker; its onSuccess or onFailure callback opens the next activity with a
 * boolean "CON" extra of true or false. For the other themes it shows a zooming MyKenBurnsView,
 * and a worker thread waits out the 700 ms before launchMain runs. Every exit path starts the next
 * activity and finishes this one 1000 ms later on the handler. onDestroy cancels the Timer.
 */
package com.sydalia.ui.Main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;

import com.pages.other.activitys.ActivityOriginal;
import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.DeviceConfig;
import com.sydalia.ui.MainActivity;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.theme.Theme;
import com.zennora.set.RouterConfig;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import zallaVel.MetroMainAct;
import zallaVel.SimpleLoginView;
import zallaVel.StatusCallback;
import zallaVel.StatusChecker;

import style2.Style2Act;

public class WelcomAct extends ActivityOriginal implements StatusCallback {
    /**
     * Created in createLayout. Every delayed step is posted through it, so it must exist before a
     * Timer tick, onSuccess or onFailure runs.
     */
    Handler handler;
    View contentView;
    /**
     * Taken with uptimeMillis just before the status check starts. onSuccess and onFailure measure
     * their elapsed time from it.
     */
    long startTime;
    /**
     * Set only on the Tickable branch of createLayout. onDestroy cancels and clears both timer
     * fields.
     */
    Timer timer = null;
    TimerTask timerTask = null;

    @Override
    public final Context getContext() {
        return this;
    }

    @Override
    protected void onDestroy() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        super.onDestroy();
    }

    /**
     * Chooses the next activity by theme, adds no "CON" extra, starts it with the _5s slide
     * animations, and then finishes this activity 1000 ms later.
     */
    public final void launchMain() {
        Intent intent;
        if (Theme.themeType == Theme.ThemeType.HAIER_SMARTFREN_METRO) {
            intent = new Intent(this, MetroMainAct.class);
        } else if (Theme.themeType == Theme.ThemeType.ZTE_MTS) {
            intent = new Intent(this, Style2Act.class);
        } else {
            intent = new Intent(this, MainActivity.class);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_right_in_5s, R.anim.slide_left_out_5s);
        // This screen stays up for 1000 ms after startActivity before finish(). contentView is
        // cleared first, and System.gc() is only a hint to the runtime.
        handler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                contentView = null;
                finish();
                System.gc();
            }
        }, 1000);
    }

    @Override
    public final void createLayout() {
        // A non-null gateway IP is stored in DeviceConfig before any view is built. A null result
        // leaves the stored address unchanged.
        String url = UiUtils.getGatewayIp(this);
        if (url != null) {
            DeviceConfig.setIpAddress(url);
        }
        Log.v("ADDC", "url的值：" + url);
        // Feature id 1 is Window.FEATURE_NO_TITLE. It must be requested before setContentView
        // below.
        requestWindowFeature(1);
        // Bound to the thread running createLayout. The Timer and worker threads post back through
        // it.
        handler = new Handler();
        if (Theme.themeType == Theme.ThemeType.HAIER_SMARTFREN_METRO
                || Theme.themeType == Theme.ThemeType.ZTE_MTS
                || Theme.themeType == Theme.ThemeType.COMMON1_HAIER_SMART) {
            if (Theme.themeType == Theme.ThemeType.HAIER_SMARTFREN_METRO) {
                contentView = new SimpleLoginView(this);
            } else if (Theme.themeType == Theme.ThemeType.COMMON1_HAIER_SMART) {
                contentView = new LoginLayoutTwo(this, "res/cmn1/app_logo.png", "res/cmn1/cmn_bg_a.png");
            } else {
                contentView = new LoginLayoutTwo(this, "res/mts/mts_logo.png", "res/mts/bk2.png");
            }
            // Ticks start at once (delay 0) and repeat every 1000 ms on the Timer's own thread.
            timer = new Timer();
            // Runs on the Timer thread, so the tick is posted to the main thread. Every view used
            // on this branch must implement Tickable.
            timerTask = new TimerTask() {
                @Override
                public final void run() {
                    handler.post(new Runnable() {
                        @Override
                        public final void run() {
                            if (contentView != null) {
                                ((Tickable) contentView).tick();
                            }
                        }
                    });
                }
            };
            // Fixed-delay scheduling: each tick is queued 1000 ms after the previous one actually
            // started.
            timer.schedule(timerTask, 0, 1000);
        } else {
            // For this theme the logo and main image come as two assets and pass through the
            // two-bitmap MyKenBurnsView constructor. Every other theme uses one asset plus the
            // built-in logo.
            if (Theme.themeType == Theme.ThemeType.HAIER_SMARTFREN_OPENGL) {
                Bitmap logoBitmap = UiUtils.loadAssetBitmap(this, "res/smartfren_haier/logo_bottom.jpg");
                Bitmap mainBitmap = UiUtils.loadAssetBitmap(this, "res/smartfren_haier/lg_bk.jpg");
                contentView = new MyKenBurnsView(this, mainBitmap, logoBitmap);
            } else {
                Bitmap bitmap = UiUtils.loadAssetBitmap(this, "res/sydalia/sydalia_lg.jpg");
                contentView = new MyKenBurnsView(this, bitmap);
            }
        }
        setContentView(contentView);
        // Repeats the three-theme test above, so the Tickable views always pair with the
        // StatusChecker path and MyKenBurnsView with the timed worker thread.
        if (Theme.themeType == Theme.ThemeType.HAIER_SMARTFREN_METRO
         || Theme.themeType == Theme.ThemeType.ZTE_MTS
         || Theme.themeType == Theme.ThemeType.COMMON1_HAIER_SMART) {
            startTime = SystemClock.uptimeMillis();
            StatusChecker checker = new StatusChecker(this);
            checker.start();
        } else {
            // Runs off the calling thread. It checks whether the "entry" app directory exists,
            // then sleeps until at least 700 ms have passed before posting launchMain back to the
            // handler. For example, a check that takes 120 ms is followed by a 580 ms sleep.
            new Thread(new Runnable() {
                @Override
                public final void run() {
                    long uptime = System.currentTimeMillis();
                    File file = getDir("entry", 0);
                    String str = file.getAbsolutePath();
                    boolean missing = false;
                    File dataDir = new File(str);
                    if (!dataDir.exists()) {
                        missing = true;
                    }

                    uptime = System.currentTimeMillis() - uptime;
                    // A check that took 700 ms or more skips the sleep entirely.
                    if (uptime < 700L) {
                        try {
                            Thread.sleep(700L - uptime);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    handler.post(new Runnable() {
                        @Override
                        public final void run() {
                            launchMain();
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Returns null until createLayout has run.
     */
    @Override
    public final Handler getHandler() {
        return handler;
    }

    /**
     * Keeps the screen up for at least 700 ms from startTime. For example, 250 ms elapsed gives a
     * delay of 450, and 900 ms elapsed gives 0.
     */
    @Override
    public final void onSuccess() {
        long cost = SystemClock.uptimeMillis() - startTime;
        long delay = 0;
        if (cost < 700l) {
            delay = 700l - cost;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                Intent intent;
                // Two theme types open MetroMainAct and one opens Style2Act, each with "CON" set
                // to true. Any other theme opens MainActivity without the extra.
                if (Theme.themeType == Theme.ThemeType.HAIER_SMARTFREN_METRO) {
                    intent = new Intent(WelcomAct.this, MetroMainAct.class);
                    intent.putExtra("CON", true);
                } else if (Theme.themeType == Theme.ThemeType.COMMON1_HAIER_SMART) {
                    intent = new Intent(WelcomAct.this, MetroMainAct.class);
                    intent.putExtra("CON", true);
                } else if (Theme.themeType == Theme.ThemeType.ZTE_MTS) {
                    intent = new Intent(WelcomAct.this, Style2Act.class);
                    intent.putExtra("CON", true);
                } else {
                    intent = new Intent(WelcomAct.this, MainActivity.class);
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                // Uses the plain slide animations, not the _5s ones that launchMain uses.
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                handler.postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        contentView = null;
                        finish();
                        System.gc();
                    }
                }, 1000);
            }
        }, delay);
    }

    @Override
    public final void initData() {
    }

    @Override
    public final void onLayoutChanged() {
    }

    /**
     * Same 700 ms minimum and the same target choice as onSuccess, but "CON" is set to false.
     */
    @Override
    public final void onFailure() {
        long cost = SystemClock.uptimeMillis() - startTime;
        long delay = 0;
        if (cost < 700l) {
            delay = 700l - cost;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                Intent intent;
                if (Theme.themeType == Theme.ThemeType.HAIER_SMARTFREN_METRO) {
                    intent = new Intent(WelcomAct.this, MetroMainAct.class);
                    intent.putExtra("CON", false);
                } else if (Theme.themeType == Theme.ThemeType.COMMON1_HAIER_SMART) {
                    intent = new Intent(WelcomAct.this, MetroMainAct.class);
                    intent.putExtra("CON", false);
                } else if (Theme.themeType == Theme.ThemeType.ZTE_MTS) {
                    intent = new Intent(WelcomAct.this, Style2Act.class);
                    intent.putExtra("CON", false);
                } else {
                    intent = new Intent(WelcomAct.this, MainActivity.class);
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                handler.postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        contentView = null;
                        finish();
                        System.gc();
                    }
                }, 1000);
            }
        }, delay);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * reservedR is cleared before super.onCreate, so any base-class setup that runs inside that
     * call already sees null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        RouterConfig.reservedR = null;
        super.onCreate(savedInstanceState);
    }

}
