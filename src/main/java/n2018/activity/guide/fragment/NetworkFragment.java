/*
 * Shows a network on/off switch and reports its state to the attached activity through
 * GuideCallback under the key "network". Each switch listener method sends onSettingChanged with
 * "on" or "off", and only slot 0 of values is used. The initial state is stored by setEnabledState
 * and applied in onFragmentFirstVisible. That method relies on onCreateView having already created
 * the switch.
 */
package n2018.activity.guide.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ch.ielse.view.BLSwitchView;
import ch.ielse.view.SwitchView;

import com.sydalia.cn.nubia.m3z.R;

import n2018.activity.BaseFragment;
import n2018.activity.guide.callback.GuideCallback;

public class NetworkFragment extends BaseFragment {

    private View rootView;
    private BLSwitchView switchView;

    private GuideCallback callback;
    /**
     * Initial switch state, read only in onFragmentFirstVisible.
     */
    private boolean enabled;
    private String[] values = new String[3];

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置项类型 网络
        values[0] = "network";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.n2018_layout_network_control, container, false);
        switchView = (BLSwitchView) rootView.findViewById(R.id.sw);
        TextView nextButton = (TextView) rootView.findViewById(R.id.btnNext);
        TextView infoLabel = (TextView) rootView.findViewById(R.id.tvInfo);
        ViewGroup openNetworkGroup = (ViewGroup) rootView.findViewById(R.id.vgOpenNetwork);
        TextView openNetworkLabel = (TextView) rootView.findViewById(R.id.tvOpenNetwork);
        // a() reports "on" and b() reports "off"; each first passes the matching flag to
        // switchView.a.
        switchView.setOnStateChangedListener(new SwitchView.a() {

            @Override
            public final void a() {
                switchView.a(true);
                callback.onSettingChanged(values[0], "on");
            }

            @Override
            public final void b() {
                switchView.a(false);
                callback.onSettingChanged(values[0], "off");
            }
        });

        setTextSizeScaled(nextButton, 30);
        setTextSizeScaled(infoLabel, 30);
        setTextSizeScaled(openNetworkLabel, 40);

        setLinearLayoutSizeScaled(nextButton, -3, -3, 30);
        setLinearLayoutSizeScaled(infoLabel, -3, -3, 30);
        setLinearLayoutSizeScaled(openNetworkGroup, -3, -3, 60);
        return rootView;
    }

    public final void setEnabledState(final boolean bool) {
        enabled = bool;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        callback = (GuideCallback) activity;
    }

    @Override
    protected final void onFragmentVisibleChange(boolean visible) {
        super.onFragmentVisibleChange(visible);
    }

    @Override
    protected final void onFragmentFirstVisible() {
        // Pushes the flag stored by setEnabledState to the switch, so setEnabledState must be
        // called before the first visible call to take effect.
        switchView.a(enabled);
    }
}
