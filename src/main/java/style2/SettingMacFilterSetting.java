/*
 * Builds a scrolling screen for the router's MAC filter: a mode spinner, a help text, a ten-slot
 * MAC list and an Apply button, with a client list added above them once data arrives. The
 * constructor lays out the views, shows a loader and starts a worker thread. That thread GETs the
 * device's MAC settings XML and stores the user count, users, mode and MAC addresses in static
 * RouterConfig fields. It then fills the spinner and the slot list on the UI thread. Tapping a
 * client row copies its MAC into the first free "-" slot. Apply posts the mode index and the
 * filled slots, and closes the activity when the router accepts them.
 */
package style2;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.sydalia.session.HttpUtil;
import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.DeviceConfig;
import com.sydalia.ui.DialogHelper;
import com.sydalia.ui.Main.Reloadable;
import com.sydalia.ui.MainActivity;
import com.sydalia.ui.TitleContextHolder;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.theme.Theme;
import com.wc.myacharengine.model.CharEntry;
import com.zennora.set.MACLayout;
import com.zennora.set.RouterConfig;
import com.zennora.set.SpinnerTextAdapter;
import com.zennora.set.UserInfo;
import com.zennora.set.UserListIpMAC;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Serves as the item-click listener for the client list and as a Reloadable screen whose refresh
 * hook does nothing.
 */
public class SettingMacFilterSetting extends MTSCmnLayout_WithScroll implements AdapterView.OnItemClickListener, Reloadable {

    public SettingMacFilterSetting(Context context) {
        super(context);
    
        // The label width comes from the bold 15sp width of "MAC Filter Mode:" plus 10dp, rounded
        // by adding 0.5 before truncating. For example, 120.3px of text plus 20px gives (int)
        // 140.8 = 140.
        Paint tp = new Paint();
        tp.setTypeface(Typeface.DEFAULT_BOLD);
        tp.setTextSize(UiUtils.spToPx(getContext(), 15));
        float f = tp.measureText("MAC Filter Mode:");
        // labelWidth is static, so every new instance overwrites the value that all instances
        // share.
        labelWidth = (int) (f + UiUtils.dpToPx(getContext(), 10)+0.5f);
        
        setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));

        container = new LinearLayout(getContext());
        container.setOrientation(LinearLayout.VERTICAL);
        // Despite its name, p6 is 10dp and pads all four sides of the vertical container.
        int p6 = UiUtils.dpToPx(getContext(), 10);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        container.setPadding(p6, p6, p6, p6);
        container.setLayoutParams(params);
        addView(container);

        // macList gets ten "-" placeholders before it is handed to MACLayout below. "-" is the
        // empty-slot marker that onItemClick fills and submitMacFilter skips.
        fillPlaceholders(macList);
        int p5 = UiUtils.dpToPx(getContext(), 5);

        LinearLayout modeSetRl = new LinearLayout(getContext());
        modeSetRl.setPadding(p5, p5, p5, p5);
        modeSetRl.setGravity(Gravity.CENTER_VERTICAL);
        UiUtils.applyMatchWidthWrapHeightParams(modeSetRl);

        TextView modelText = new TextView(getContext());
        styleLabel(modelText);
        modelText.setText("MAC Filter Mode");
        // A fixed width keeps the mode spinner starting at the same x as other label rows sized by
        // labelWidth.
        UiUtils.applyFixedWidthParams(modelText,labelWidth);
        modeSetRl.addView(modelText);

        // The spinner stays without an adapter until the load thread gets a mode from the router.
        modeSpinner = new Spinner(getContext());
        UiUtils.applyMatchWidthWrapHeightParams(modeSpinner);
        modeSetRl.addView(modeSpinner);
        
        container.addView(modeSetRl);

        int p = UiUtils.dpToPx(getContext(), 5);
        TextView tipsText = new TextView(getContext());
        tipsText.setPadding(p, 0, p,p );
        styleLabel(tipsText);
        tipsText.setTextSize(13);
        tipsText.setText("You can control and manage the clients that access the wireless local area network (WLAN) to improve the security performance of the WLAN.");
        container.addView(tipsText);

        macLayout = new MACLayout(getContext(), macList);
        UiUtils.applyMatchWidthWrapHeightParams(macLayout);
        container.addView(macLayout);

        LinearLayout confirmLl = new LinearLayout(getContext());
        UiUtils.applyMatchWidthWrapHeightParams(confirmLl);
        TextView confirmTextView = Theme.createButton(getContext());
        confirmTextView
                .setText(DeviceConfig.getString2(getContext(), R.string.apply));
        UiUtils.applyWrapParams(confirmTextView);
        confirmLl.setGravity(Gravity.RIGHT);
        confirmLl.addView(confirmTextView);
        confirmLl.setPadding(0, UiUtils.dpToPx(getContext(), 10), 0, 0);
        container.addView(confirmLl);
        confirmTextView.setOnClickListener(new View.OnClickListener() {

      

			@Override
            public void onClick(View v) {
                submitMacFilter();
            }
        });

        // Any loader already showing is stopped before a cancellable one is started for the
        // initial load.
        DialogHelper.stopLoader();
        getContext().getString(R.string.please_wait);
        DialogHelper.startLoaderCancelled(getContext());

        new Thread(new Runnable() {

            public void run() {
                try {
                    HttpGet request = null;
                    String ops = null;
                    // The endpoint depends on the device mode: LTE devices use the ".w.xml"
                    // variant, and the other mode uses the plain XML path.
                    if (UiUtils.isLteMode()) {
                        ops = "http://" + DeviceConfig.getIpAddress()
                                + "/mark_set_mac.w.xml";
                    } else if (UiUtils.isProd6600Mode()) {
                        ops = "http://" + DeviceConfig.getIpAddress()
                                + "/mark_set_mac.xml";
                    }
                    request = UiUtils.createHttpGet(ops);
                    final HttpResponse response = UiUtils.createHttpClient().execute(request);
                    if (response.getStatusLine().getStatusCode() == 200) {
                        boolean success = false;
                        String respText = EntityUtils
                                .toString(response.getEntity());
                        // The reply counts as settings data only when all three markers appear. A
                        // login page or any other body falls through to the !success branch.
                        if (respText.indexOf("<user_cnt>") != -1
                                && respText.indexOf("mac_addr") != -1
                                && respText.indexOf("<mode>") != -1) {
                            success = true;
                            final String userCnt = UiUtils.extractXmlValue(
                                    respText, "<user_cnt>", "</user_cnt>");
                            // These static RouterConfig fields are written on the worker thread
                            // and read afterwards inside the UI runnable below.
                            RouterConfig.userCount = userCnt;
                            RouterConfig.users = UserInfo.parseUsers(respText);
                            final String mode = UiUtils.extractXmlValue(
                                    respText, "<mode>", "</mode>");
                            RouterConfig.mode = mode;
                            // The reply text is wrapped in a holder so that extractBetweenTags can
                            // be called repeatedly on it. The loop ends only when a call returns
                            // null, so each call must move past the match it returned. A reply
                            // with two mac_addr elements yields a two-entry list.
                            TitleContextHolder holder = new TitleContextHolder();
                            holder.title = respText;
                            // A fresh list is created on each load, so addresses from an earlier
                            // load never pile up.
                            RouterConfig.macAddresses = new ArrayList<String>();
                            ArrayList<String> macAddresses = RouterConfig.macAddresses;
                            String mac;
                            while ((mac = UiUtils.extractBetweenTags(holder,
                                    "<mac_addr>", "</mac_addr>")) != null) {
                                macAddresses.add(mac);
                            }
                            ((Activity) getContext()).runOnUiThread(new Runnable() {

                                public void run() {
                                    // The client list is inserted at index 0, so it sits above the
                                    // mode row. Its click listener is this class.
                                    if (RouterConfig.users != null) {
                                        userList = new UserListIpMAC(
                                                getContext(), RouterConfig.users);
                                        UiUtils.applyMatchWidthWrapHeightParams(userList);
                                        int p = UiUtils.dpToPx(getContext(), 5);
                                        Theme.applyThemeBorder(userList);
                                        userList.setPadding(p, p, p, p);
                                        userList.setOnItemClickListener(SettingMacFilterSetting.this);
                                        container.addView(userList, 0);
                                    }
                                    if (RouterConfig.mode != null) {
                                        // The adapter is created once. Positions 0, 1 and 2
                                        // (Disable, Black list, White list) are both the mode
                                        // value read from the router and the value sent back on
                                        // Apply.
                                        if (modeAdapter == null) {
                                            ArrayList<String> mArrayList = new ArrayList<String>();
                                            mArrayList.add("Disable");
                                            mArrayList.add("Black list");
                                            mArrayList.add("White list");
                                            modeAdapter = new SpinnerTextAdapter(
                                                    mArrayList, 15,
                                                    getContext());
                                            modeSpinner.setAdapter(modeAdapter);
                                        }
                                        modeSpinner
                                                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                                                    @Override
                                                    public void onItemSelected(
                                                            AdapterView<?> arg0,
                                                            View arg1, int arg2,
                                                            long arg3) {
                                                        // Disable (position 0) hides the MAC slots. Either
                                                        // list mode shows them, calls the static
                                                        // MACLayout.reset() and redraws the list.
                                                        if (arg2 == 0) {
                                                            macLayout
                                                                    .setVisibility(View.GONE);

                                                        } else {
                                                            macLayout
                                                                    .setVisibility(View.VISIBLE);
                                                            MACLayout
                                                                    .reset();
                                                            macLayout
                                                                    .refreshList();
                                                        }
                                                    }

                                                    @Override
                                                    public void onNothingSelected(
                                                            AdapterView<?> arg0) {
                                                    }
                                                });
                                        // The router's mode string is used directly as the spinner
                                        // position. For example, "2" selects White list, while "5"
                                        // falls outside 0..2 and leaves the selection unchanged.
                                        int modePosInt = Integer
                                                .valueOf(RouterConfig.mode);
                                        if (modePosInt >= 0 && modePosInt < 3) {
                                            // The selection listener is attached before this call
                                            // so that the router's mode also goes through
                                            // onItemSelected.
                                            modeSpinner
                                                    .setSelection(modePosInt, true);
                                        }
                                        // The ten placeholders are dropped and the same list
                                        // instance, shared with MACLayout, is refilled with the
                                        // router's addresses. Three returned addresses leave
                                        // exactly three entries and no "-" slot.
                                        macList.clear();

                                        for (int i = 0; i < RouterConfig.macAddresses
                                                .size(); i++) {
                                            macList.add(RouterConfig.macAddresses
                                                    .get(i));
                                        }
                                        // In Disable mode the list is hidden and not refreshed. In
                                        // any other mode it is redrawn with the new entries.
                                        if (modePosInt != 0) {
                                            macLayout.refreshList();
                                        } else {
                                            macLayout.setVisibility(View.GONE);
                                        }
                                    }

                                }
                            });
                        }
                        if (!success) {
                            // A login page means the session ended: the auth-lost broadcast is
                            // sent and the return skips the wait and loader stop below.
                            if (UiUtils.isLoginPage(respText)) {
                                Intent intent = new Intent();
                                intent.setAction("com.sydalia.webserver.auth.lost");
                                getContext().sendBroadcast(intent);
                                return;
                            } else {
                                ((Activity) getContext()).runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        DialogHelper.stopLoader();
                                        Toast.makeText(
                                                getContext(),
                                                R.string.getting_data_failed,
                                                Toast.LENGTH_SHORT).show();
                                        Intent intent = new Intent();
                                        intent.setAction("com.sydalia.fail.get.data");
                                        getContext().sendBroadcast(intent);
                                    }
                                });
                            }
                        }
                        // The 500 ms wait is followed by stopping the loader. A status other than
                        // 200 goes to the catch below, which stops the loader and reports a failure.
                        Thread.sleep(500);
                        ((Activity) getContext()).runOnUiThread(new Runnable() {

                            public void run() {
                                DialogHelper.stopLoader();
                            }
                        });
                    } else {
                        // Throwing here sends a non-200 status through the same catch path as
                        // network errors.
                        throw new IllegalStateException("HTTP status "
                                + response.getStatusLine().getStatusCode());
                    }
                } catch (Exception e) {
                    // Any exception from the request, parsing or the status check ends here. The
                    // loader is stopped and a failure is reported on the UI thread.
                    e.printStackTrace();
                    ((Activity) getContext()).runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            DialogHelper.stopLoader();
                            Toast.makeText(getContext(),
                                    R.string.getting_data_failed,
                                    Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent();
                            intent.setAction("com.sydalia.fail.get.data");
                            getContext().sendBroadcast(intent);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Nothing is reloaded here; data is fetched only once, in the constructor.
     */
    @Override
    public void refresh() {
    }

    LinearLayout container;

    UserListIpMAC userList;

    SpinnerTextAdapter modeAdapter;

    Spinner modeSpinner;

    /**
     * Shared by all instances. The default of 20 lasts only until the first constructor measures
     * the label.
     */
    public static int labelWidth = 20;

    /**
     * Slot list for MAC addresses, where "-" marks an empty slot. It is read by submitMacFilter
     * when building the form fields.
     */
    ArrayList<String> macList = new ArrayList<String>();
    MACLayout macLayout;

    /**
     * Appends ten "-" entries without clearing the list first, so calling it twice would give
     * twenty slots.
     */
    private static void fillPlaceholders(ArrayList<String> macList) {
        for (int i = 0; i < 10; i++) {
            macList.add("-");
        }

    }

    // Puts the tapped client's MAC into the first free slot of the filter list.
    @Override
    public void onItemClick(AdapterView<?> parent, final View view,
            int position, long id) {

        // Row 0 carries no client, and every other row maps to users[position - 1]. For example,
        // tapping row 3 picks users.get(2).
        if (position == 0) {
            return;
        }
        // While the spinner shows Disable, taps are ignored because the MAC slots are hidden.
        if (modeSpinner.getSelectedItemPosition() == 0) {
            return;
        }
        // This local edits MACLayout's own item list and shadows the macList field of this class.
        final ArrayList<String> macList = macLayout.macList.items;
        final UserInfo info = userList.users.get(position - 1);

        boolean inList = false;
        // A MAC already in a slot is not added twice. The match is done by isSameMacAddress rather
        // than by string equality.
        for (int i = 0; i < macList.size(); i++) {
            String mac = macList.get(i);
            if (UiUtils.isSameMacAddress(mac, info.mac)) {
                inList = true;
                break;
            }

        }
        if (inList) {
            return;
        }

        // The index starts at the list size to mean "no free slot", and the loop lowers it to the
        // first "-". For [aa, -, -] it becomes 1, and for a full list the method returns.
        int index = macList.size();
        for (int i = 0; i < macList.size(); i++) {
            String string = macList.get(i);
            if (string.equals("-")) {
                index = i;
                break;
            }
        }
        int emptyPost = index;
        if (emptyPost == macList.size()) {
            return;
        }

        // Removing and inserting at the same index replaces the placeholder in place, keeping slot
        // order and list size. The redraw then shows the change.
        macList.remove(index);
        macList.add(index, info.mac);
        macLayout.macList.refresh();

    }

    /**
     * Builds twenty sample CharEntry rows, each tagged with its loop index.
     */
    private List<CharEntry> getData() {
        List<CharEntry> list = new ArrayList<CharEntry>();
        for (int i = 0; i < 20; i++) {
            list.add(new CharEntry("\ufffd\u01ba\ufffd\ufffd\u02bb--" + i,
                    "\ufffd\ufffd\u02fe\ufffd\ufffd\ufffd\ufffd--" + i, "\ufffd\u2eea\u00b7" + i + "\ufffd\ufffd",
                    "\ufffd\u00b7\ufffd\ufffd\u00bc\ufffd\ufffd\ufffd" + i + "\ufffd\ufffd"));
        }
        return list;
    }

    /**
     * Shared label styling: black 15sp left-aligned text. Callers may override the size
     * afterwards, as tipsText does.
     */
    private static void styleLabel(TextView modelText) {
        modelText.setTextColor(Color.BLACK);
        modelText.setTextSize(15);
        modelText.setGravity(Gravity.LEFT);
    }

    /**
     * Shows a cancellable loader and posts the chosen mode and MAC slots from a worker thread. The
     * outcome is reported on the UI thread.
     */
    public void submitMacFilter() {
        getContext().getString(R.string.please_wait);
        DialogHelper.startLoaderCancelled(getContext());
        new Thread(new Runnable() {

            public void run() {
                boolean success = false;
                try {
                    HttpPost request = null;
                    // The order of checks differs from the load path, but each mode maps to its
                    // own set_mac.xml path under the server URL.
                    if (UiUtils.isProd6600Mode()) {
                        request = UiUtils
                                .createHttpPost(MainActivity.getServerUrl()
                                        + "set_mac.xml");
                    } else if (UiUtils.isLteMode()) {
                        request = UiUtils
                                .createHttpPost(MainActivity.getServerUrl()
                                        + "/wxml/set_mac.xml");
                    }
                    List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
                    // The spinner position is sent as the mode. For example, Black list is sent as
                    // "1".
                    String mode = String.valueOf(modeSpinner
                            .getSelectedItemPosition());
                    pairs.add(new BasicNameValuePair("mode", mode));
                    // Parameter names use the slot index, so empty slots leave gaps. Slots [aa, -,
                    // bb] send mac0=aa and mac2=bb.
                    for (int i = 0; i < macList.size(); i++) {
                        String mac = macList.get(i);
                        if (mac.equals("-")) {
                            continue;
                        }
                        String paramName = "mac" + String.valueOf(i);
                        pairs.add(new BasicNameValuePair(paramName, mac));
                    }

                    // Fields are sent URL-encoded as UTF-8, the same charset used to read the
                    // reply.
                    request.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
                    HttpResponse response = UiUtils.createHttpClient().execute(request);
                    if (response.getStatusLine().getStatusCode() == 200) {
                        String respStr = EntityUtils.toString(
                                response.getEntity(), "UTF-8");
                        // On a login page the user sees an auth-lost toast and the auth-lost
                        // broadcast is sent. The return skips the final success or failure toast.
                        if (UiUtils.isLoginPage(respStr)) {
                            ((Activity) getContext()).runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    Toast.makeText(getContext(),
                                            R.string.auth_lost,
                                            Toast.LENGTH_SHORT).show();
                                    DialogHelper.stopLoader();
                                }
                            });
                            Intent intent = new Intent();
                            intent.setAction("com.sydalia.webserver.auth.lost");
                            getContext().sendBroadcast(intent);
                            return;
                        }
                        String match = "mode";
                        // A reply without a mode tag is reported through
                        // HttpUtil.showGetDataFailure, and the return skips the final toast.
                        String res = UiUtils.extractXmlTagValue(respStr, match);
                        if (res == null) {
                            HttpUtil.showGetDataFailure(getContext());
                            return;
                        }
                        // RouterConfig.mode is updated only when the reply holds <mode>1</mode>.
                        // The request still counts as a success either way.
                        if (respStr.indexOf("<mode>1</mode>") != -1) {
                            RouterConfig.mode = mode;
                        }
                        success = true;
                        // RouterConfig.macAddresses now refers to this screen's macList object
                        // itself, not a copy of its contents.
                        RouterConfig.macAddresses = macList;
                    }
                } catch (Exception e) {
                    // Exceptions and non-200 statuses leave success false, which leads to the
                    // failure toast below.
                    e.printStackTrace();
                }
                // Copied into a final local so that the UI runnable can read it.
                final boolean ok = success;
                ((Activity) getContext()).runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // On success the hosting activity is finished, closing the screen.
                        if (ok) {
                            Toast.makeText(getContext(),
                                    R.string.operation_succeeds,
                                    Toast.LENGTH_SHORT).show();
                            ((Activity) getContext()).finish();
                        } else {
                            Toast.makeText(getContext(),
                                    R.string.operation_failed,
                                    Toast.LENGTH_SHORT).show();
                        }
                        // The loader is stopped on both outcomes.
                        DialogHelper.stopLoader();
                    }
                });
            }
        }).start();
    }

    @Override
    public void setActionBar(ActionBar actionBar) {
        // The action bar title is fixed English text, not a string resource.
        actionBar.setTitle("MAC Filter");
    }

}
