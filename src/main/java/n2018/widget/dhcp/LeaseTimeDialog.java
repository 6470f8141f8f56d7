package n2018.widget.dhcp;

import android.app.Activity;
import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.sydalia.cn.nubia.m3z.R;

import n2018.util.ScreenInfo;
import n2018.widget.BasePopup;

// DHCP lease time input popup: the lease time in seconds, 60 to 2147483647, as the router takes it.
public final class LeaseTimeDialog extends BasePopup implements BasePopup.OnWindowChangedListener {
	private String title = null;
	private String currentTime = null;
	
	/**
	 * These views stay null until the first show(), so setData before then only stores the values.
	 */
	TextView titleView = null;
	EditText timeInputView = null;
	View bottomView = null;
	
	LeaseTimeListener listener = null;
	
	public LeaseTimeDialog(Context context) {
		super(context);
		
		this.title = context.getString(R.string.dhcpsetting_leasetime);
		this.currentTime = "";
	}
	
	public final void setData(String title, String currentTime) {
		this.title = title;
		this.currentTime = currentTime;
		
		if (titleView != null) {
			titleView.setText(title);
		}
		
		if (timeInputView != null) {
			timeInputView.setText(currentTime);
		}
	}
	
	public final void show() {
		// The window and its listeners are built once and reused on every later show().
		if (popupWindow == null) {
			ScreenInfo screenInfo = ScreenInfo.get(context);
			
			View popPanel = LayoutInflater.from(context).inflate(R.layout.n2018_pop_dhcp_set_ip, null);
			popPanel.setBackgroundColor(android.graphics.Color.TRANSPARENT);
			
			titleView = (TextView) popPanel.findViewById(R.id.tvTitle);
			timeInputView = (EditText) popPanel.findViewById(R.id.edtInput);
			Button btnLeft = (Button) popPanel.findViewById(R.id.btnLeft);
			Button btnRight = (Button) popPanel.findViewById(R.id.btnRight);
			bottomView = popPanel.findViewById(R.id.vBottom);
			// The layout is shared with IpRangePopup; the IP prefix has no use here.
			popPanel.findViewById(R.id.tvPre).setVisibility(View.GONE);
			
			// The window is focusable, so the input field can take the keyboard.
			popupWindow = new PopupWindow(popPanel, screenInfo.width, LinearLayout.LayoutParams.WRAP_CONTENT, true);
			popupWindow.setContentView(popPanel);
			popupWindow.setOutsideTouchable(false);
			popupWindow.setAnimationStyle(R.style.popwindow_anim_style_downshow);
			
			btnLeft.setText(context.getString(R.string.cancel));
			btnRight.setText(context.getString(R.string.confirm));
			
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				
				@Override
				public final void onDismiss() {
					unregisterKeyboardListener();
					// Resetting the spacer to 0 makes the next show start without a keyboard gap.
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bottomView.getLayoutParams();
					params.height = 0;
					bottomView.setLayoutParams(params);
					
					fadeWindow(false);
					timeInputView.clearFocus();
					hideKeyboard(context);
				}
			});
			
			btnLeft.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public final void onClick(View v) {
					popupWindow.dismiss();
				}
			});
			
			btnRight.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public final void onClick(View v) {
					String time = timeInputView.getText().toString();
					
					// On invalid input the popup stays open for a correction.
					if (!isValidLeaseTime(time)) {
						Toast.makeText(context, R.string.dhcpsetting_leasetime_warning, Toast.LENGTH_SHORT).show();
					} else {
						// The popup is dismissed before the listener runs, so the listener may
						// open another popup.
						popupWindow.dismiss();
						
						if (listener != null) {
							listener.onTimeSelected(time);
						}
					}
				}
			});
			
			setOnWindowChangedListener(this);
			
			timeInputView.setInputType(InputType.TYPE_CLASS_NUMBER);
			// Ten digits matches the validator's limit.
			timeInputView.setFilters(new InputFilter[] {new InputFilter.LengthFilter(10)});
		}
		
		titleView.setText(title);
		timeInputView.setText(currentTime);
		
		// Calling show() while the popup is already open only refreshes the title and text.
		if (!popupWindow.isShowing()) {
			registerKeyboardListener();
			fadeWindow(true);
			popupWindow.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
		}
		showKeyboard(timeInputView);
		timeInputView.requestFocus();
		timeInputView.setSelection(timeInputView.length());
	}
	
	static boolean isValidLeaseTime(String time) {
		// Digits only, with no sign or spaces. An empty string fails.
		if (!time.matches("\\d{1,10}")) {
			return false;
		}
		// Ten digits always fit a long, up to 9999999999, where int parsing could overflow. "59"
		// and "2147483648" both fail the range check.
		long seconds = Long.parseLong(time);
		return seconds >= 60 && seconds <= 2147483647L;
	}

	@Override
	public final void onKeyboardHeightChanged(int height) {
		// The spacer grows to the keyboard height so the input sits above the keyboard; changes
		// while closed are ignored.
		if (popupWindow != null && popupWindow.isShowing()) {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bottomView.getLayoutParams();
			params.height = height;
			bottomView.setLayoutParams(params);
		}
	}
	
	public static interface LeaseTimeListener {
		
		public abstract void onTimeSelected(String time);
	}
	
	public final void setLeaseTimeListener(LeaseTimeListener listener) {
		this.listener = listener;
	}
}
