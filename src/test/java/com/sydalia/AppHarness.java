package com.sydalia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.service.BLHomeHeatService;
import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.Main.CommonActivity;
import com.zennora.set.Preferencetest;
import com.zennora.set.Preferencetest_High;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import n2018.activity.home.SHome;
import n2018.activity.more.SMore;
import router.RouterStandIn;
import zallaVel.MetroMainAct;

/** What a device gives the app and Robolectric does not: the router, the Wi-Fi gateway and a running heartbeat service. */
public final class AppHarness {

    /**
     * One service across tests; each start ends the previous test's one before making a new one.
     */
    private static BLHomeHeatService service;
    /**
     * The activities open built, so close can destroy them.
     */
    private static final List<ActivityController<?>> activities = new ArrayList<ActivityController<?>>();

    private AppHarness() {
    }

    /** Starts the router stand-in, connects the phone to its Wi-Fi, points the Wi-Fi gateway at this machine and lets
     *  bindService reach the service. */
    public static RouterStandIn start() throws Exception {
        return start(null);
    }

    /** As start(), with the router's firmware version set before the heartbeat service first reads it (a version
     *  ending in 09 is router mode). */
    public static RouterStandIn start(String swver) throws Exception {
        return startWith(swver == null ? router -> { } : router -> router.setFirmwareVersion(swver));
    }

    /** As start(), with the router (and the update server beside it) set up by the given step before the heartbeat
     *  service first asks them. */
    public static RouterStandIn startWith(Consumer<RouterStandIn> setup) throws Exception {
        // spinners tell their listener of a new selection after layout, as on a device, not at once on every setSelection
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        RouterStandIn router = RouterStandIn.start();
        setup.accept(router);
        Application app = RuntimeEnvironment.getApplication();
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 0x0100007f; // 127.0.0.1, in the byte order the app reads
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
        setNetwork(ConnectivityManager.TYPE_WIFI);
        if (service != null) {
            service.onDestroy(); // ends the polling thread of the previous test's service
        }
        service = Robolectric.buildService(BLHomeHeatService.class).create().get();
        // bindService for this component now gets this service's binder rather than a new service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BLHomeHeatService.class),
                service.onBind(new Intent(app, BLHomeHeatService.class)));
        return router;
    }

    /** Taps the advanced settings menu's entry with the given title, as a logged-in user, and starts the page it opens. */
    public static CommonActivity openAdvanced(int title) {
        return openEntry(Preferencetest_High.class, RuntimeEnvironment.getApplication().getString(title));
    }

    /** Taps the settings menu's entry with the given title, as a logged-in user, and starts the page it opens. */
    public static CommonActivity openSetting(String title) {
        return openEntry(Preferencetest.class, title);
    }

    private static CommonActivity openEntry(Class<? extends PreferenceActivity> type, String title) {
        PreferenceActivity menu = Robolectric.buildActivity(type).setup().get();
        PreferenceScreen entries = menu.getPreferenceScreen();
        for (int i = 0; i < entries.getPreferenceCount(); i++) {
            Preference entry = entries.getPreference(i);
            // If no entry has the title, nothing is started and the next line throws on a null.
            if (entry.getTitle().toString().equals(title)) {
                entry.getOnPreferenceClickListener().onPreferenceClick(entry);
            }
        }
        Intent page = shadowOf(menu).getNextStartedActivityForResult().intent;
        // started for a result, so the page knows the menu that opened it
        ActivityController<CommonActivity> controller = Robolectric.buildActivity(CommonActivity.class, page);
        shadowOf(controller.get()).setCallingActivity(new ComponentName(menu, type));
        // Not added to activities, so close does not destroy this page.
        return controller.setup().get();
    }

    /** The first shown view under root that is of the given type, or whose text is exactly the given string; null if none. */
    public static <T extends View> T find(View root, Class<T> type, String text) {
        for (T view : all(root, type)) {
            // With text null any view of the type matches; with a text the type has to be a
            // TextView, or this throws ClassCastException.
            if (text == null || ((TextView) view).getText().toString().equals(text)) {
                return view;
            }
        }
        return null;
    }

    /** The shown views of the given type under root, in tree order. */
    public static <T extends View> List<T> all(View root, Class<T> type) {
        List<T> found = new ArrayList<T>();
        // A view that is not VISIBLE is skipped with all its children.
        if (root.getVisibility() == View.VISIBLE) {
            if (type.isInstance(root)) {
                found.add(type.cast(root));
            }
            for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(all(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    /** Types the values into the shown fields of the latest dialog, in order, then taps its button with the given text. */
    public static void answerDialog(String button, String... values) throws InterruptedException {
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        List<EditText> fields = all(root, EditText.class);
        // More values than shown fields throws IndexOutOfBoundsException.
        for (int i = 0; i < values.length; i++) {
            if (values[i] != null) { // null keeps the field as shown
                fields.get(i).setText(values[i]);
            }
        }
        find(root, Button.class, button).performClick();
        // Gives the work the click started 100 ms to run.
        run(100);
    }

    /** The phone's active network: ConnectivityManager.TYPE_WIFI or TYPE_MOBILE. */
    public static void setNetwork(int type) {
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                        NetworkInfo.State.CONNECTED));
    }

    /** The phone on the router's Wi-Fi: Wi-Fi is the active network, with the given SSID and this machine's address. */
    public static void connectWifi(String ssid) {
        Application app = RuntimeEnvironment.getApplication();
        setNetwork(ConnectivityManager.TYPE_WIFI);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setInetAddress(InetAddress.getLoopbackAddress());
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    /** Starts the activity with the intent, as the system would, and lets it run. */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        // Kept so close destroys it after the test.
        activities.add(controller);
        return controller.get();
    }

    /** Closes the activities the test opened (the last first), which ends their pages' polling. */
    public static void close() {
        // Last first, so a page goes before the activity that opened it.
        for (int i = activities.size() - 1; i >= 0; i--) {
            // One back already destroyed is left alone.
            if (!activities.get(i).get().isDestroyed()) {
                activities.get(i).pause().stop().destroy();
            }
        }
        activities.clear();
    }

    /** Backs out of the activity the test opened: it finishes, and the system destroys it. */
    public static void back(Activity activity) {
        // onBackPressed only finishes the activity; the controller then runs the rest of its
        // lifecycle. It stays in activities, which close skips as destroyed.
        activity.onBackPressed();
        for (ActivityController<?> opened : activities) {
            if (opened.get() == activity) {
                opened.pause().stop().destroy();
            }
        }
    }

    /** Starts the activity that the given one asked for last. */
    public static <T extends Activity> T openNext(Activity from, Class<T> type) {
        // getNextStartedActivity takes the intent off the queue, so each call sees the next one
        // started.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // A different activity fails here with the intent shown, not later in a cast.
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("started " + intent + ", not " + type.getName());
        }
        return open(type, intent);
    }

    /** The Metro home with the router's status shown, logged in through its login dialog. */
    public static MetroMainAct loggedInHome() throws Exception {
        // With a null intent Robolectric gives the activity a plain intent for its class.
        MetroMainAct home = open(MetroMainAct.class, null);
        TextView users = (TextView) home.findViewById(R.id.btnUsers).findViewById(R.id.tvCount);
        // The user count filled in shows the router's status has arrived, which the login waits
        // for.
        runUntil(() -> users.getText().length() > 0, 15000);
        // Menu action 0 shows the login dialog.
        home.handleMenuAction(0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edtNormal)).setText("admin");
        ((EditText) dialog.findViewById(R.id.edtSecurity)).setText("admin");
        dialog.findViewById(R.id.btnLogin).performClick();
        if (!runUntil(home::isLoggedIn, 15000)) {
            throw new AssertionError("login failed");
        }
        return home;
    }

    /** The n2018 home (router mode) the test opened, else a new one once the heartbeat shows the router's Wi-Fi. */
    public static SHome routerHome() throws Exception {
        // Reused, so a second call in one test does not open another home.
        for (ActivityController<?> opened : activities) {
            if (opened.get() instanceof SHome && !opened.get().isDestroyed()) {
                return (SHome) opened.get();
            }
        }
        SHome home = open(SHome.class, null);
        // The router's Wi-Fi name on screen shows a heartbeat has reached the home.
        if (!runUntil(() -> texts(home.getWindow().getDecorView()).contains("MobileWiFi-0001"), 30000)) {
            throw new AssertionError("no heartbeat in\n" + tree(home.getWindow().getDecorView()));
        }
        return home;
    }

    /** Taps the n2018 home's settings tile at the position and opens the screen it starts. */
    public static <T extends Activity> T openTile(int tile, Class<T> type) throws Exception {
        SHome home = routerHome();
        GridView grid = (GridView) home.findViewById(R.id.gv);
        // getChildAt counts laid-out children, so it matches the position only while the grid
        // shows its first tile at the top.
        grid.performItemClick(grid.getChildAt(tile), tile, tile);
        return openNext(home, type);
    }

    /** Opens More from the n2018 home's tile, taps its item at the position and opens the screen it starts. */
    public static <T extends Activity> T openMoreItem(int item, Class<T> type) throws Exception {
        // Tile 9 opens More.
        SMore more = openTile(9, SMore.class);
        ListView items = (ListView) more.findViewById(R.id.lv);
        items.performItemClick(items.getChildAt(item), item, item);
        return openNext(more, type);
    }

    /** The content of the popup shown last. The soft keyboard, which some popups wait for, lays the window out again as it
     *  opens; that is done here first. */
    public static View popup(Activity activity) throws InterruptedException {
        // The layout asked for here is done within the 200 ms of run.
        activity.getWindow().getDecorView().requestLayout();
        run(200);
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Turns the wheel of the picker now showing to the position and taps its OK. */
    public static void pick(int position) {
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        find(root, NumberPicker.class).setValue(position);
        clickText(root, "OK");
    }

    /** Runs the main looper for about the given time while the app's threads work. */
    public static void run(long millis) throws InterruptedException {
        // Bounded by wall-clock time, since the app's own threads need real time to work.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            step();
        }
        // A last idle runs what became due in the final step.
        ShadowLooper.idleMainLooper();
    }

    /** Lets 50 ms pass, in real time for the app's threads and on the main looper's clock for its delayed messages. */
    private static void step() throws InterruptedException {
        Thread.sleep(50);
        // Both clocks move 50 ms a step, so a thread's work and a delayed message come due
        // together as on a device.
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
    }

    /** Runs the main looper until the condition holds, for at most the given time. */
    public static boolean runUntil(Callable<Boolean> condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // The condition is checked after the looper has run, so work the threads posted is
            // counted; a condition already true returns before any wait.
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return true;
            }
            step();
        }
        return false;
    }

    /** Builds and shows the activity a started intent names, as the system does after startActivity. */
    public static Activity open(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // Not added to activities, so close leaves this one.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The last dialog shown and still showing whose views read the text, or null. */
    public static Dialog dialogWith(String text) {
        // From the newest back, so the latest matching dialog is the one found; dismissed ones are
        // passed over.
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Dialog dialog = dialogs.get(i);
            if (dialog.isShowing() && findText(dialog.getWindow().getDecorView(), text) != null) {
                return dialog;
            }
        }
        return null;
    }

    /** The first shown view of the type under root. */
    public static <T extends View> T find(View root, Class<T> type) {
        return find(root, type, null);
    }

    /** Clicks the shown text view under root that reads the text, as a user taps a word. */
    public static void clickText(View root, String text) {
        TextView view = findText(root, text);
        // The tree is put in the failure, to show what texts were there.
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" in\n" + tree(root));
        }
        view.performClick();
    }

    /** The shown text view under root that reads the text. */
    public static TextView findText(View root, String text) {
        return find(root, TextView.class, text);
    }

    /** The texts of the shown views under root, in tree order. */
    public static String texts(View root) {
        StringBuilder sb = new StringBuilder();
        collect(root, sb, 0, false);
        return sb.toString();
    }

    /** The view tree under root, one view a line, with texts. */
    public static String tree(View root) {
        StringBuilder sb = new StringBuilder();
        collect(root, sb, 0, true);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb, int depth, boolean all) {
        // A hidden view and its children leave no line.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        String text = v instanceof TextView ? ((TextView) v).getText().toString() : null;
        if (all) {
            sb.append("  ".repeat(depth)).append(v.getClass().getSimpleName());
            // A view without an id has View.NO_ID, -1, and shows none.
            if (v.getId() > 0) {
                try {
                    sb.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
                } catch (RuntimeException e) {
                    sb.append(" #").append(v.getId());
                }
            }
            if (text != null && !text.isEmpty()) {
                // Newlines in a text become spaces, so one view stays on one line.
                sb.append(" \"").append(text.replace('\n', ' ')).append('"');
            }
            sb.append('\n');
        } else if (text != null && !text.isEmpty()) {
            // Empty texts are left out, so texts lists only what reads.
            sb.append(text).append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), sb, depth + 1, all);
            }
        }
    }
}
