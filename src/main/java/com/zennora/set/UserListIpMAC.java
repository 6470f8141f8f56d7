/*
 * Shows the client list as a ListView whose first row is a heading and whose other rows are each a
 * UserHang with hostname, IP and MAC lines. The list is held by reference, so after the caller
 * changes it, refresh makes the adapter redraw.
 */
package com.zennora.set;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pages.other.utils.ViewFactory;
import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.DeviceConfig;

import java.util.ArrayList;

public class UserListIpMAC extends ListView {
	public static String title = "";
	public ArrayList<UserInfo> users;
	UserListAdapter adapter;
	TextView headerLabel;
	LinearLayout headerLayout;

	public final void refresh() {
		adapter.notifyDataSetChanged();
	}

	public UserListIpMAC(Context context, ArrayList<UserInfo> paramArrayList) {
		super(context);
		setDivider(new ColorDrawable(0x62999999));
		setDividerHeight(1);
		Context localContext = getContext();
		 // The static title is replaced by each new instance.
		 title = DeviceConfig.getString2(localContext, R.string.status_userinfo); 
		 headerLayout = new LinearLayout(getContext());
		TextView localTextView = ViewFactory.addHeading(headerLayout, title);
		headerLabel = localTextView;
		// Must not be null, since getCount reads its size, and parseUsers can return null.
		this.users = paramArrayList;
		UserListAdapter localUserListAdapter = new UserListAdapter();
		adapter = localUserListAdapter;
		setAdapter(adapter);
	}
	  
	// Measure with an unbounded height so that every row is laid out
	@Override
	public void onMeasure(int paramInt1, int paramInt2)
	{
	  int i = MeasureSpec.makeMeasureSpec(536870911, MeasureSpec.AT_MOST);
	  super.onMeasure(paramInt1, i);
	}
	 
	public class UserHang extends LinearLayout {
		TextView hostnameView;
		TextView ipView;
		TextView macView;
		public final void bind(String name, String ip,
				String mac) {
			hostnameView.setText(name);
			ipView.setText(ip);
			macView.setText(mac);
		}
		public UserHang(Context context) {
			super(context);
			setOrientation(VERTICAL);
			// Labels are added in this order, which is the order in which bind fills them.
			this.hostnameView = ViewFactory.addKeyValueRow(this, context.getString(R.string.status_hostname));
			this.ipView = ViewFactory.addKeyValueRow(this, context.getString(R.string.status_ip));
			this.macView = ViewFactory.addKeyValueRow(this,context.getString(R.string.status_mac));
		}
		 
	}
	  public final class UserListAdapter extends BaseAdapter
	  {
		// The first row is the header
		@Override
		public final int getCount() {
			// With 3 users the count is 4: position 0 is the heading, and positions 1 to 3 map to
			// users 0 to 2.
			return 1 + UserListIpMAC.this.users.size();
		}

		@Override
		public final Object getItem(int paramInt) {
			return null;
		}

		@Override
		public final long getItemId(int paramInt) {
			 return 0L;
		}

		@Override
		public final View getView(int paramInt, View paramView, ViewGroup paramViewGroup) {
			if (paramInt == 0) {
				return headerLayout;
			}
			View localView = paramView;
			// The heading can be passed back as the recycled view, so only a UserHang is reused.
			if (localView == null || !(localView instanceof UserHang)) {
				localView = new UserHang(getContext());
			}
			UserHang localUserHang = (UserHang) localView;
			ArrayList<UserInfo> uI = UserListIpMAC.this.users;
			int i  = paramInt -1 ;
			UserInfo localUserInfo = uI.get(i);
			localUserHang.bind(localUserInfo.name, localUserInfo.ip, localUserInfo.mac);
			return localView;
		}
		
	 }
}
