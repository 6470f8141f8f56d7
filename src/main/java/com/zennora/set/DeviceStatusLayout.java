/*
 * Builds a vertical status panel: a heading, a thin divider, then six label-value rows whose value
 * TextViews are public so callers can fill them in. For the WAN IP and DNS rows it also keeps the
 * row containers, so callers can act on a whole row, label included.
 */
package com.zennora.set;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pages.other.utils.ViewFactory;
import com.sydalia.cn.nubia.m3z.R;

import n2018.util.ScreenInfo;

public class DeviceStatusLayout extends LinearLayout{

	static public int defaultPadding = 20;
	public TextView networkModeView;
	public TextView networkStatusView;
	public TextView wanIpView;
	public LinearLayout wanIpRow;
	public TextView dnsView;
	public LinearLayout dnsRow;
	public TextView wifiStatusView;
	public TextView userCountView;
	
	public DeviceStatusLayout(Context context) {
		super(context);
		ScreenInfo si = ScreenInfo.get(context);

		setOrientation(VERTICAL);
		setBackgroundResource(R.drawable.bg_shadow_layout_bottom);
		setPadding(0, si.topPadding, 0, si.bottomPadding);
		
		ViewFactory.addHeading(this, context.getString(R.string.status_devicestatus));
		
		View line = new View(context);
		// Alpha 0x6F makes the one-pixel gray divider partly see-through over the shadow
		// background.
		line.setBackgroundColor(0x6F999999);
		addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
		
		networkModeView = ViewFactory.addKeyValueRow(this, context.getString(R.string.status_devicestatus_networkmode));
		networkStatusView = ViewFactory.addKeyValueRow(this, context.getString(R.string.status_devicestatus_networkstatus));
		wanIpView = ViewFactory.addKeyValueRow(this, context.getString(R.string.status_devicestatus_wanip));
		// Assumes addKeyValueRow puts the value view directly inside a LinearLayout row. Any other
		// parent makes this cast throw ClassCastException, and the same holds for the DNS row
		// below.
		wanIpRow = (LinearLayout) wanIpView.getParent();
		dnsView = ViewFactory.addKeyValueRow(this, context.getString(R.string.status_devicestatus_dns));
		dnsRow = (LinearLayout) dnsView.getParent();
		wifiStatusView = ViewFactory.addKeyValueRow(this, context.getString(R.string.status_devicestatus_wifistatus));
		userCountView = ViewFactory.addKeyValueRow(this, context.getString(R.string.status_devicestatus_usercount));
	}
}
