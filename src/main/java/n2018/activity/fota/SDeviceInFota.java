/*
 * Shows a centered status message and listens for router status pushes from the bound heat
 * service, closing itself once a push reports a normal device. Each push is posted through a
 * Handler to the thread that ran onCreate. There a state number makes sure the text changes only
 * on a transition and finish runs only once. Tapping the message goes back to SHome instead. The
 * listener is added and removed under the same key string.
 */
package n2018.activity.fota;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.service.DeviceStatus;
import com.service.DeviceStatusListener;
import com.service.TrafficInfo;
import com.sydalia.cn.nubia.m3z.R;

import n2018.activity.N2018BaseActivity;
import n2018.activity.home.SHome;
import n2018.model.DeviceStatusModel;
import n2018.util.Logger;

public class SDeviceInFota extends N2018BaseActivity {
	private TextView statusView;
	/**
	 * Created in onCreate, so posted runnables run on that thread's looper, the UI thread.
	 */
	private Handler handler;
	/**
	 * Stays 0 until the first push, then becomes 1 for no device, 2 for the fota code and 3 for
	 * finishing; a repeated push with the same outcome changes nothing.
	 */
	private int state;
	/**
	 * Set in onDestroy so runnables still queued afterwards skip setText.
	 */
	private boolean destroyed;

	@Override
	public final View[] getTouchableViews() {
		return null;
	}

	@Override
	public final EditText[] getEditTexts() {
		return null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new Handler();
		RelativeLayout rootLayout = new RelativeLayout(activity);
		rootLayout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		setContentView(rootLayout);

		statusView = new TextView(activity);
		statusView.setTextColor(Color.BLUE);
		statusView.setGravity(Gravity.CENTER_HORIZONTAL);
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		p.addRule(RelativeLayout.CENTER_IN_PARENT);
		statusView.setLayoutParams(p);
		setPaddingScaled(statusView, 120, 0, 120, 0);
		adjustLayout(statusView, -3, -3, 300);
		setTextSizeScaled(statusView, 60);
		rootLayout.addView(statusView);
		statusView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SDeviceInFota.this, SHome.class);
				// CLEAR_TOP reuses an SHome already in the task and drops the activities above it,
				// this one included.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
			}
		});

		bindHeatService();
	}

	@Override
	protected final void onServiceUnbound() {
	}

	@Override
	protected final void onHeatServiceConnected() {
		heatService.addListener("n2018_device_is_in_fota", new DeviceStatusListener() {
			@Override
			public void onDeviceStatus(DeviceStatus deviceStatus) {
			}

			@Override
			public void onTrafficUpdate(TrafficInfo status) {
			}

			@Override
			public void onRouterStatus(DeviceStatusModel routerStatusModel) {
				Logger.log("onHeartbeat");
				// A null model is treated as no device being connected.
				if (routerStatusModel == null) {
					handler .post(new Runnable() {
						@Override
						public void run() {
							if (state != 1) {
								state = 1;
								if (!destroyed) {
									statusView.setText(R.string.info_no_device);
								}
							}
						}
					});
				} else if (routerStatusModel.fota == 10000) {
					// device reports an update in progress
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (state != 2) {
								state = 2;
								if (!destroyed) {
									statusView.setText(R.string.info_update_warning);
								}
							}
						}
					});
				} else {
					Logger.log("设备在线");
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (state != 3) {
								state = 3;
								// Any model whose fota is not 10000 counts as a usable device, so
								// the page closes.
								finish();
								overridePendingTransition(R.anim.n2018_page_alpha_in, R.anim.n2018_page_alpha_out);
							}
						}
					});
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Same key as addListener in onHeatServiceConnected; destroyed is set right after, so
		// runnables still queued leave the view alone.
		unbindHeatService("n2018_device_is_in_fota");
		destroyed = true;
		super.onDestroy();
	}
}
