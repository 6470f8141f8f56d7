/*
 * Builds a NAT settings screen with an explanatory text, a Symmetric/Cone radio row and an Apply
 * button. The constructor fits the text size, lays out the views, shows a loader and starts a
 * worker thread. That thread GETs the device's settings XML and, on the UI thread, checks Cone
 * when nat is "1" and Symmetric for any other value. Apply posts nat=1 for Cone or nat=0 for
 * Symmetric from another thread. It then reports the outcome on the UI thread and closes the
 * activity on success.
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
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.sydalia.session.HttpUtil;
import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.DeviceConfig;
import com.sydalia.ui.DialogHelper;
import com.sydalia.ui.Main.Reloadable;
import com.sydalia.ui.MainActivity;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.theme.Theme;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class SettingNATLayout extends MTSCmnLayout_WithScroll implements
        Reloadable {
    public SettingNATLayout(Context context) {
        super(context);
        // Despite its name, p10 is 70dp. It is the width budget given to the text-fitting helper.
        final int p10 = UiUtils.dpToPx(getContext(), 70);
        String widemsg = "-RESET  FACTORY DEFAULT SETTING-";
        // textSize is still 15 from its field initializer, which runs before this constructor
        // body. The helper's result is then used both for measuring the label and for the radio
        // row.
        textSize = com.sydalia.ui.common.DialogHelper.fitTextSizeToWidth(getContext(), textSize, p10, widemsg);
        Paint tp = new Paint();
        tp.setTypeface(Typeface.DEFAULT_BOLD);
        tp.setTextSize(UiUtils.spToPx(getContext(), textSize));
        float f = tp.measureText("NAT MODE :");
        // labelWidth stores the bold label width plus 10dp, rounded. The radio row below is
        // instead given the bare measured width f.
        labelWidth = (int) (f + UiUtils.dpToPx(getContext(), 10)+0.5f);
        // Despite its name, p5 is 10dp of padding around the container.
        int p5 = UiUtils.dpToPx(getContext(), 10);

        container = new LinearLayout(getContext());
        container.setOrientation(LinearLayout.VERTICAL);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        container.setPadding(p5, p5, p5, p5);
        container.setLayoutParams(params);
        addView(container);

        TextView msg = new TextView(getContext());
        msg.setTextSize(13);
        msg.setTextColor(Color.BLACK);
        msg.setText("Symmetric NAT is often deployed in gateways where higher security requirements exist."
                + "Cone NAT provides lower security,but it allows some applications to perform correctly and is more compatible with consumer applications,"
                + " including applications on gaming devices.");
        container.addView(msg);

        // The helper returns the row, its label and radio group, then the Symmetric and Cone radio
        // buttons, in that order. The casts depend on that order.
        List<Object> radioLl = com.sydalia.ui.common.DialogHelper.createTextRadioRow(getContext(),
                (int) f, "NAT Mode", "Symmetric", "Cone", textSize);
        ViewGroup natLl = (ViewGroup) radioLl.get(0);
        symmetricRadio = (RadioButton) radioLl.get(3);
        coneRadio = (RadioButton) radioLl.get(4);
        // Only the row itself is added. The radio buttons are kept in fields so that the load and
        // submit paths can read and set them.
        container.addView(natLl);

        LinearLayout confirmLl = new LinearLayout(getContext());
        confirmLl.setPadding(0, UiUtils.dpToPx(getContext(), 10), 0, 0);
        UiUtils.applyMatchWidthWrapHeightParams(confirmLl);
        TextView confirmTextView = Theme.createButton(getContext());
        confirmTextView
                .setText(DeviceConfig.getString2(getContext(), R.string.apply));
        UiUtils.applyWrapParams(confirmTextView);
        confirmLl.setGravity(Gravity.RIGHT);
        confirmLl.addView(confirmTextView);
        container.addView(confirmLl);

        confirmTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                submitNatMode();
            }
        });

        // Any loader already showing is stopped before the cancellable loader for the initial load
        // is shown.
        DialogHelper.stopLoader();
        getContext().getString(R.string.please_wait);
        DialogHelper.startLoaderCancelled(getContext());

        new Thread(new Runnable() {

            public void run() {
                try {
                    HttpGet request = null;
                    String ops = null;
                    // LTE devices read NAT from the system settings XML, and the other mode reads
                    // a dedicated NAT XML.
                    if (UiUtils.isLteMode()) {
                        ops = "http://" + DeviceConfig.getIpAddress()
                                + "/mark_set_sys.w.xml";
                    } else if (UiUtils.isProd6600Mode()) {
                        ops = "http://" + DeviceConfig.getIpAddress()
                                + "/mark_set_nat.xml";
                    }
                    request = UiUtils.createHttpGet(ops);
                    final HttpResponse response = UiUtils.createHttpClient().execute(request);
                    if (response.getStatusLine().getStatusCode() == 200) {
                        boolean success = false;
                        String respText = EntityUtils
                                .toString(response.getEntity());
                        // Both tags are required before the reply counts as settings. On a
                        // different reply the loader is stopped and a broadcast is sent.
                        if (respText.indexOf("<dsc>") != -1
                                && respText.indexOf("<nat>") != -1) {
                            success = true;
                            // The nat value is read on the worker thread and captured as final for
                            // the UI runnable.
                            final String nat = UiUtils.extractXmlValue(respText, "<nat>", "</nat>");
                            ((Activity) getContext()).runOnUiThread(new Runnable() {

                                public void run() {
                                    // Only "1" selects Cone. Every other value, such as "0",
                                    // selects Symmetric.
                                    if (nat.equals("1")) {
                                        coneRadio.setChecked(true);
                                    } else {
                                        symmetricRadio.setChecked(true);
                                    }
                                }
                            });
                        }
                        // The loader is stopped first. Then a login page sends the auth-lost
                        // broadcast, and any other body sends the data-failure broadcast.
                        if (!success) {
                            ((Activity) getContext()).runOnUiThread(new Runnable() {

                                public void run() {
                                    DialogHelper.stopLoader();
                                }
                            });
                            if (UiUtils.isLoginPage(respText)) {
                                Intent intent = new Intent();
                                intent.setAction("com.sydalia.webserver.auth.lost");
                                getContext().sendBroadcast(intent);
                            } else {
                                Intent intent = new Intent();
                                intent.setAction("com.sydalia.fail.get.data");
                                getContext().sendBroadcast(intent);
                            }
                        } else {
                            // On success the loader stays up for another 500ms before it is
                            // stopped.
                            Thread.sleep(500);
                            ((Activity) getContext()).runOnUiThread(new Runnable() {

                                public void run() {
                                    DialogHelper.stopLoader();
                                }
                            });
                        }
                    } else {
                        ((Activity) getContext()).runOnUiThread(new Runnable() {

                            public void run() {
                                // A non-200 status only stops the loader. Unlike the catch below,
                                // it shows no toast and sends no broadcast.
                                DialogHelper.stopLoader();
                            }
                        });
                    }
                } catch (Exception e) {
                    // Any exception from the request or from reading the reply stops the loader,
                    // shows a failure toast and sends the data-failure broadcast.
                    e.printStackTrace();
                    ((Activity) getContext()).runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            DialogHelper.stopLoader();
                            Toast.makeText(getContext(), R.string.getting_data_failed, Toast.LENGTH_SHORT)
                                    .show();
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
     * Nothing is reloaded here; the settings are fetched only in the constructor.
     */
    @Override
    public void refresh() {
    }

    LinearLayout container;

    RadioButton symmetricRadio;

    RadioButton coneRadio;

    /**
     * Shared by all instances and overwritten by each constructor with the measured label width.
     */
    public static int labelWidth = 20;

    /**
     * Starting text size in sp. The constructor replaces it with the size fitted to the screen
     * width.
     */
    int textSize = 15;

    @Override
    public void setActionBar(ActionBar actionBar) {
        // The action bar title is fixed English text, not a string resource.
        actionBar.setTitle("NAT Settings");
    }

    /**
     * Shows a cancellable loader and posts the chosen NAT type from a worker thread. The result is
     * reported on the UI thread.
     */
    public void submitNatMode() {
        getContext().getString(R.string.please_wait);
        DialogHelper.startLoaderCancelled(getContext());
        new Thread(new Runnable() {

            public void run() {
                boolean success = false;
                HttpPost request = null;
                try {
                    // Each device mode posts to its own path under the server URL: the system
                    // settings form for LTE and the NAT form otherwise.
                    if (UiUtils.isLteMode()) {
                        request = UiUtils.createHttpPost(MainActivity
                                .getServerUrl() + "/wxml/set_sys.xml");
                    } else if (UiUtils.isProd6600Mode()) {
                        request = UiUtils.createHttpPost(MainActivity
                                .getServerUrl() + "set_nat.xml");
                    }
                    List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
                    // Nothing is sent when neither radio is checked.
                    if (coneRadio.isChecked()) {
                        pairs.add(new BasicNameValuePair("nat", "1"));
                    } else if (symmetricRadio.isChecked()) {
                        pairs.add(new BasicNameValuePair("nat", "0"));
                    }
                    // The form is URL-encoded as UTF-8. It may hold no fields at all.
                    request.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
                    HttpResponse response = UiUtils.createHttpClient().execute(request);
                    if (response.getStatusLine().getStatusCode() == 200) {
                        String respStr = EntityUtils.toString(
                                response.getEntity(), "UTF-8");
                        // On a login page an auth-lost toast is shown and the auth-lost broadcast
                        // is sent. The return skips the final result toast.
                        if (UiUtils.isLoginPage(respStr)) {
                            ((Activity) getContext()).runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    Toast.makeText(getContext(), R.string.auth_lost,
                                            Toast.LENGTH_SHORT).show();
                                    DialogHelper.stopLoader();
                                }
                            });
                            Intent intent = new Intent();
                            intent.setAction("com.sydalia.webserver.auth.lost");
                            getContext().sendBroadcast(intent);
                            return;
                        }
                        String match = "nat";
                        // A reply without a nat tag goes to HttpUtil.showGetDataFailure. The
                        // return skips the final toast and leaves the loader to that path.
                        String res = UiUtils.extractXmlTagValue(respStr, match);
                        if (res == null) {
                            HttpUtil.showGetDataFailure(getContext());
                            return;
                        }
                        // Only a reply of nat 1 (the router took the field) counts as success.
                        if (respStr.indexOf("<nat>1</nat>") != -1) {
                            success = true;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Copied into a final local for the UI runnable. Exceptions and non-200 statuses
                // leave it false.
                final boolean ok = success;
                ((Activity) getContext()).runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // On success the hosting activity is finished. In both cases the loader is
                        // stopped after the toast.
                        if (ok) {
                            Toast.makeText(getContext(), R.string.operation_succeeds,
                                    Toast.LENGTH_SHORT).show();
                            ((Activity) getContext()).finish();
                        } else {
                            Toast.makeText(getContext(), R.string.operation_failed,
                                    Toast.LENGTH_SHORT).show();
                        }
                        DialogHelper.stopLoader();
                    }
                });
            }
        }).start();
    }
}
