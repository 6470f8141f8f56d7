/*
 * Edits two DNS addresses that arrive as string extras for the mode, dns1 and dns2. The current
 * addresses become field hints, and a mode of "0" opens the switch and hides the manual group. On
 * save, empty fields fall back to their hints, and both values must pass IpValidator.isValidIp.
 * Only then are sw_auto, dns1 and dns2 returned with RESULT_OK; otherwise a toast is shown and the
 * page stays open.
 */
package n2018.activity.network;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import ch.ielse.view.BLSwitchView;
import ch.ielse.view.SwitchView;

import com.sydalia.cn.nubia.m3z.R;

import n2018.activity.SN2018BaseActivity;
import n2018.util.IpValidator;
import n2018.util.Logger;

public class SDns extends SN2018BaseActivity {
    BLSwitchView autoSwitch;
    ViewGroup manualLayout;
    private EditText dns1Edit;
    private EditText dns2Edit;

    @Override
    protected final void onHeatServiceConnected() {

    }

    @Override
    public final View[] getTouchableViews() {
        return new View[]{
                dns1Edit, dns2Edit
        };
    }

    @Override
    public final EditText[] getEditTexts() {
        return new EditText[]{
                dns1Edit, dns2Edit
        };
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleBarType(2);
        setTitleText("设置DNS");
        setOnTitleBarListener(new TitleBarListener() {
            @Override
            public final void onRightClick() {
                Logger.log("保存");
                final String dns1 = dns1Edit.getText().toString();
                final String dns2 = dns2Edit.getText().toString();
                // Blank input means the address shown as the hint is kept, so saving with both
                // fields empty returns the incoming addresses.
                final String dns1Tmp = TextUtils.isEmpty(dns1) ? dns1Edit.getHint().toString() : dns1;
                final String dns2Tmp = TextUtils.isEmpty(dns2) ? dns2Edit.getHint().toString() : dns2;

                // Both addresses are validated even when the switch is set to automatic.
                if (IpValidator.isValidIp(dns1Tmp) && IpValidator.isValidIp(dns2Tmp)) {
                    final Intent data = new Intent();
                    // sw_auto holds whatever autoSwitch.a() returns at save time.
                    data.putExtra("sw_auto", autoSwitch.a());
                    data.putExtra("dns1", dns1Tmp);
                    data.putExtra("dns2", dns2Tmp);
                    setResult(RESULT_OK, data);
                    finish();
                } else {
                    showToast("DNS必须为IP地址");
                }
            }

            // Back sets no result here, unlike the APN screen.
            @Override
            public final void onBackClick() {

            }
        });
        addPage(R.layout.n2018_layout_dns_set, true);

        final View view = getPageView();
        // As in SApn, the switch is the child at index 1 of its container.
        this.autoSwitch = (BLSwitchView) ((ViewGroup) view.findViewById(R.id.vgDnsAuto)).getChildAt(1);
        this.manualLayout = (ViewGroup) view.findViewById(R.id.vgManual);
        this.dns1Edit = (EditText) view.findViewById(R.id.edtDns1);
        this.dns2Edit = (EditText) view.findViewById(R.id.edtDns2);

        dns1Edit.setFilters(createNumberFilters(32));
        dns2Edit.setFilters(createNumberFilters(32));

        autoSwitch.setOnStateChangedListener(new SwitchView.a() {
            @Override
            public final void a() {
                autoSwitch.a(true);
                fadeOut(new View[]{manualLayout});
            }

            @Override
            public final void b() {
                autoSwitch.a(false);
                fadeIn(new View[]{manualLayout});
            }
        });

        final Intent intent = getIntent();
        final String dnsMode = intent.getStringExtra("network_dns_mode");
        final String dns1 = intent.getStringExtra("network_dns1");
        final String dns2 = intent.getStringExtra("network_dns2");
        Logger.log("dnsMode=" + dnsMode + ",dns1=" + dns1 + ",dns2=" + dns2);
        // Only "0" counts as automatic; a missing mode extra makes dnsMode null, and equals would
        // then throw.
        final boolean isAuto = dnsMode.equals("0");
        autoSwitch.setOpened(isAuto);
        if (isAuto) {
            invisibleAll(new View[]{manualLayout});
        } else {
            showAll(new View[]{manualLayout});
        }
        // The hints serve as the fallback values that onRightClick returns when the fields are
        // left empty.
        dns1Edit.setHint(dns1);
        dns2Edit.setHint(dns2);
    }
}
