/*
 * Edits APN settings received as a serialized ApnConfig under the extra network_apn and hands the
 * same object back under that key. onCreate puts the current name, password and APN into the field
 * hints and shows or hides the manual group based on isApnAuto. On save, any empty field falls
 * back to its hint before the values are written into the config and the result is returned with
 * RESULT_OK. Back sets only RESULT_CANCELED.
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
import com.widget.view.BLWPasswordView;

import n2018.activity.SN2018BaseActivity;
import n2018.model.ApnConfig;
import n2018.util.Logger;

public class SApn extends SN2018BaseActivity {
    BLSwitchView autoSwitch;
    ViewGroup manualLayout;
    private EditText nameEdit;
    private BLWPasswordView passwordEdit;

    private EditText apnEdit;

    ApnConfig apnConfig;

    @Override
    protected final void onHeatServiceConnected() {

    }

    /**
     * The three input fields are listed both as touchable views and as edit texts for the base
     * activity.
     */
    @Override
    public final View[] getTouchableViews() {
        return new View[]{
                nameEdit, passwordEdit, apnEdit
        };
    }

    @Override
    public final EditText[] getEditTexts() {
        return new EditText[]{
                nameEdit, passwordEdit, apnEdit
        };
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleBarType(2);
        setTitleText("设置APN");
        setOnTitleBarListener(new TitleBarListener() {
            @Override
            public final void onRightClick() {
                Logger.log("保存");
                final String name = nameEdit.getText().toString();
                final String password = passwordEdit.getText().toString();
                final String apn = apnEdit.getText().toString();

                // An empty field keeps the current value shown as its hint. For example, if the
                // name field is left blank and its hint is the stored name, apnName is written
                // back unchanged.
                final String nameTmp = TextUtils.isEmpty(name) ? nameEdit.getHint().toString() : name;
                final String passwordTmp = TextUtils.isEmpty(password) ? passwordEdit.getHint().toString() : password;
                final String apnTmp = TextUtils.isEmpty(apn) ? apnEdit.getHint().toString() : apn;

                // The mode is written as "0" when autoSwitch.a() returns true, and as "1"
                // otherwise; the manual values are saved in either mode.
                apnConfig.apnMode = autoSwitch.a() ? "0" : "1";
                apnConfig.apnName = nameTmp;
                apnConfig.password = passwordTmp;
                apnConfig.apn = apnTmp;
                final Intent data = new Intent();
                data.putExtra("network_apn", apnConfig);
                setResult(RESULT_OK, data);
                finishPage();
            }

            @Override
            public final void onBackClick() {
                // Only the result is set here; the page is not closed by this method.
                setResult(RESULT_CANCELED);
            }
        });
        addPage(R.layout.n2018_layout_apn_set, true);

        final View view = getPageView();
        // The switch must be the second child (index 1) of the vgApnAuto container, or this cast
        // picks the wrong view.
        this.autoSwitch = (BLSwitchView) ((ViewGroup) view.findViewById(R.id.vgApnAuto)).getChildAt(1);
        this.manualLayout = (ViewGroup) view.findViewById(R.id.vgManual);
        this.nameEdit = (EditText) view.findViewById(R.id.edtName);
        this.passwordEdit = (BLWPasswordView) view.findViewById(R.id.edtPwd);
        this.apnEdit = (EditText) view.findViewById(R.id.edtApn);

        nameEdit.setFilters(createNameFilters());
        passwordEdit.setFilters(createNameFilters());
        apnEdit.setFilters(createNameFilters());

        // In callback a, the switch gets a(true) and the manual group fades out; in callback b, it
        // gets a(false) and the group fades in.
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

        // The extra is required, because a missing ApnConfig would fail at the isApnAuto call
        // below.
        this.apnConfig = (ApnConfig) getIntent().getSerializableExtra("network_apn");
        autoSwitch.setOpened(apnConfig.isApnAuto());
        if (apnConfig.isApnAuto()) {
            invisibleAll(new View[]{manualLayout});
        } else {
            showAll(new View[]{manualLayout});
        }
        Logger.log("name=" + apnConfig.apnName + ",apn=" + apnConfig.apn);
        nameEdit.setHint(apnConfig.getApnName());
        passwordEdit.setHint(apnConfig.getPassword());
        apnEdit.setHint(apnConfig.getApn());
    }
}
