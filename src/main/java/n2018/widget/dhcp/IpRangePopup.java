/*
 * Bottom popup for editing the last octet of an IP address behind a fixed prefix shown as plain
 * text. It follows the same keyboard-driven pattern as the base class: show() builds the view once
 * and requests the keyboard, and the popup appears when a keyboard height is reported, with a
 * spacer sized to match. Confirm joins prefix and octet, checks the result with IpValidator, and
 * either shows a toast and stays open or dismisses and reports the address with the caller's
 * index.
 */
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

import n2018.util.IpValidator;
import n2018.util.Logger;
import n2018.util.ScreenInfo;
import n2018.widget.BasePopup;

public final class IpRangePopup extends BasePopup implements BasePopup.OnWindowChangedListener {
	private String startIpLabel = null;
	/**
	 * Shown verbatim in front of the input and prepended on confirm, so it must include the
	 * trailing dot.
	 */
	String ipPrefix = null;
	
	private String cancelText = null;
	private String confirmText = null;
	
	/**
	 * Text placed in the input on each show(); user edits are not written back into it.
	 */
	private String lastSegment = null;
	
	TextView titleView = null;
	TextView prefixView = null;
	EditText ipInputView = null;
	View bottomView = null;
	
	OnIpConfirmListener listener = null;
	
	/**
	 * Opaque caller value returned unchanged through onConfirm.
	 */
	int index;
	
	public IpRangePopup(Context context) {
		super(context);
		
		this.startIpLabel = "起始IP";
		this.ipPrefix = "192.168.1.";
		this.lastSegment = "101";
		
		this.cancelText = "取消";
		this.confirmText = "确定";
	}
	
	/**
	 * Stores the values for the next show() and pushes them into any views that already exist.
	 */
	public final void setData(String startIpLabel, String ipPrefix, String lastSegment) {
		this.startIpLabel = startIpLabel;
		this.ipPrefix = ipPrefix;
		this.lastSegment = lastSegment;
		
		if (titleView != null) {
			titleView.setText(startIpLabel);
		}
		
		if (prefixView != null) {
			prefixView.setText(ipPrefix);
		}
		
		if (ipInputView != null) {
			ipInputView.setText(lastSegment);
		}
	}
	
	public final void setIndex(int index) {
		this.index = index;
	}
	
	/**
	 * The popup is inflated only on the first call. Every call re-registers the keyboard watcher,
	 * requests the keyboard and resets the prefix and octet to the stored values, discarding
	 * earlier unconfirmed edits.
	 */
	public final void show() {
		if (popupWindow == null) {
			ScreenInfo screenInfo = ScreenInfo.get(context);
			
			LayoutInflater inflater = LayoutInflater.from(context);
			View popPanel = inflater.inflate(R.layout.n2018_pop_dhcp_set_ip, null);
			popPanel.setBackgroundColor(android.graphics.Color.TRANSPARENT);
			
			titleView = (TextView) popPanel.findViewById(R.id.tvTitle);
			prefixView = (TextView) popPanel.findViewById(R.id.tvPre);
			ipInputView = (EditText) popPanel.findViewById(R.id.edtInput);
			Button btnLeft = (Button) popPanel.findViewById(R.id.btnLeft);
			Button btnRight = (Button) popPanel.findViewById(R.id.btnRight);
			bottomView = popPanel.findViewById(R.id.vBottom);
			
			popupWindow = new PopupWindow(popPanel, screenInfo.width, LinearLayout.LayoutParams.WRAP_CONTENT, true);
			popupWindow.setContentView(popPanel);
			popupWindow.setOutsideTouchable(false);
			popupWindow.setAnimationStyle(R.style.popwindow_anim_style_downshow);
			
			titleView.setText(startIpLabel);
			
			prefixView.setText(ipPrefix);
			
			ipInputView.setText(lastSegment);
			
			btnLeft.setText(cancelText);
			btnRight.setText(confirmText);
			
			// Runs on any dismissal. It removes the layout watcher, collapses the spacer and
			// restores the window alpha and keyboard state.
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				
				@Override
				public final void onDismiss() {
					unregisterKeyboardListener();
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bottomView.getLayoutParams();
					params.height = 0;
					bottomView.setLayoutParams(params);
					
					onPopupDismissed();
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
					String currentValue = ipPrefix + ipInputView.getText().toString();
					
					// When validation fails the popup stays open, so the user can correct the
					// octet.
					if (!IpValidator.isValidIp(currentValue)) {
						Toast.makeText(context, "输入不合法", Toast.LENGTH_SHORT).show();
					} else {
						popupWindow.dismiss();
						
						if (listener != null) {
							listener.onConfirm(index, currentValue);
						}
					}
				}
			});
			
			setOnWindowChangedListener(this);
			
			// Numeric keyboard with at most three characters, matching a single octet.
			ipInputView.setInputType(InputType.TYPE_CLASS_NUMBER);
			ipInputView.setFilters(new InputFilter[] {new InputFilter.LengthFilter(3)});
			
			Logger.info("创建PopWindow弹窗完成");
		}
		
		Logger.info("调用创建完成");
		
		registerKeyboardListener();
		showKeyboard(ipInputView);
		ipInputView.requestFocus();
		
		if (prefixView != null) {
			prefixView.setText(ipPrefix);
		}
		
		if (ipInputView != null) {
			ipInputView.setText(lastSegment);
		}
		
		// Cursor goes to the end so the existing octet can be edited from the right.
		ipInputView.setSelection(ipInputView.length());
	}
	
	/**
	 * Undims the window, drops focus from the input and hides the keyboard.
	 */
	public final void onPopupDismissed() {
		fadeWindow(false);
		ipInputView.clearFocus();
		hideKeyboard(context);
	}

	@Override
	public final void onKeyboardHeightChanged(int height) {
		if (popupWindow != null) {
			if (!popupWindow.isShowing()) {
				fadeWindow(true);
				popupWindow.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
			}
			
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bottomView.getLayoutParams();
			params.height = height;
			bottomView.setLayoutParams(params);
		}
	}
	
	public static interface OnIpConfirmListener {
		
		public abstract void onConfirm(int index, String ip);
	}
	
	public final void setOnIpConfirmListener(OnIpConfirmListener listener) {
		this.listener = listener;
	}
}
