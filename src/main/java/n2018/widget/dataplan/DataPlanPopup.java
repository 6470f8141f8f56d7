/*
 * Bottom popup for entering a data amount with a GB, MB or KB unit. setData splits a string such
 * as "1.50 GB" into a number and a unit index. show() builds the view once, then asks for the
 * keyboard. The popup itself only appears when the base class reports a keyboard height, and a
 * spacer view is then sized to that height so the panel sits above the keyboard. Confirm joins the
 * typed number with the selected unit and hands it, with targetIndex, to the confirm listener.
 */
package n2018.widget.dataplan;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sydalia.cn.nubia.m3z.R;

import java.util.Locale;

import n2018.util.Logger;
import n2018.util.ScreenInfo;
import n2018.widget.BasePopup;

public final class DataPlanPopup extends BasePopup implements BasePopup.OnWindowChangedListener {
	private String titleText = null;
	private String cancelText = null;
	private String confirmText = null;
	private String valueText = null;
	
	private String gbLabel = null;
	private String mbLabel = null;
	private String kbLabel = null;
	
	/**
	 * View fields stay null until the first show(), so setData only updates them once the popup
	 * exists.
	 */
	TextView titleView = null;
	EditText inputView = null;
	View bottomView = null;
	private RadioGroup unitGroup = null;
	
	/**
	 * Unit code: 0 = KB, 1 = MB, 2 = GB. It is set by setData and the radio buttons, and read on
	 * confirm and when re-checking a button in show().
	 */
	int unitIndex;
	
	/**
	 * Opaque caller value passed back unchanged to onConfirm.
	 */
	int targetIndex;
	
	OnDataPlanConfirmListener listener = null;
	
	public DataPlanPopup(Context context) {
		super(context);
		
		this.titleText = "总流量";
		this.valueText = "86400";
		this.cancelText = "取消";
		this.confirmText = "确定";
		
		this.gbLabel = "GB";
		this.mbLabel = "MB";
		this.kbLabel = "KB";
		
		this.targetIndex = 0;
	}
	
	/**
	 * The value is expected to end in a two-letter unit. Example: "1.50 gb" becomes "1.50GB", with
	 * number "1.50" and unit "GB" giving index 2. Any unit other than GB or MB maps to KB. An
	 * empty or null value selects GB and clears the text.
	 */
	public final void setData(String title, String value, int index) {
		this.titleText = title;
		
		if (TextUtils.isEmpty(value)) {
			unitIndex = 2;
			valueText = null;
		} else {
			// Spaces are removed and the text uppercased with an English locale, so unit matching
			// does not depend on the device locale.
			String strInput = value.replace(" ", "").toUpperCase(Locale.ENGLISH);
			this.valueText = strInput.substring(0, strInput.length() - 2);
			
			String strUnit = strInput.substring(strInput.length() - 2);
			if (strUnit.equals("GB")){
				unitIndex = 2;
			} else if (strUnit.equals("MB")) {
				unitIndex = 1;
			} else {
				unitIndex = 0;
			}
			
			// Trims one trailing zero, then ".0", then a bare ".". For example, "1.50" becomes
			// "1.5", "2.0" becomes "2." and then "2", and "10.00" becomes "10.0" and then "10".
			// Only decimal values are touched.
			if (valueText.contains(".")) {
				if (valueText.endsWith("0")) {
					valueText = valueText.substring(0, valueText.length() - 1);
				}
				if (valueText.endsWith(".0")) {
					valueText = valueText.replace(".0", "");
				}
				if (valueText.endsWith(".")) {
					valueText = valueText.replace(".", "");
				}
			}
		}
		
		this.targetIndex = index;
		
		if (titleView != null) {
			titleView.setText(title);
		}
		
		// A popup that is already built receives value as passed; the trimmed valueText is applied
		// on the next show().
		if (inputView != null) {
			inputView.setText(value);
		}
	}
	
	/**
	 * Can be called repeatedly. The view tree is inflated only on the first call, while each call
	 * re-registers the keyboard watcher, requests the keyboard and restores the unit selection and
	 * text.
	 */
	public final void show() {
		if (popupWindow == null) {
			ScreenInfo screenInfo = ScreenInfo.get(context);
			
			LayoutInflater inflater = LayoutInflater.from(context);
			View popPanel = inflater.inflate(R.layout.n2018_pop_dataplan_reset_datas, null);
			popPanel.setBackgroundColor(android.graphics.Color.TRANSPARENT);
			
			titleView = (TextView) popPanel.findViewById(R.id.tvTitle);
			inputView = (EditText) popPanel.findViewById(R.id.edtInput);
			Button btnLeft = (Button) popPanel.findViewById(R.id.btnLeft);
			Button btnRight = (Button) popPanel.findViewById(R.id.btnRight);
			bottomView = popPanel.findViewById(R.id.vBottom);
			unitGroup = (RadioGroup) popPanel.findViewById(R.id.rg);
			
			// The group's first three children are expected to be the GB, MB and KB buttons, in
			// that order.
			RadioButton rd1 = (RadioButton) unitGroup.getChildAt(0);
			RadioButton rd2 = (RadioButton) unitGroup.getChildAt(1);
			RadioButton rd3 = (RadioButton) unitGroup.getChildAt(2);
			
			ColorStateList csl = context.getResources().getColorStateList(R.drawable.n2018_pop_radiobox_text);
			rd1.setTextColor(csl);
			rd2.setTextColor(csl);
			rd3.setTextColor(csl);
			
			rd1.setText(gbLabel);
			rd2.setText(mbLabel);
			rd3.setText(kbLabel);
			
			// Full screen width with wrapped height. The focusable flag lets the EditText take
			// keyboard input.
			popupWindow = new PopupWindow(popPanel, screenInfo.width, LinearLayout.LayoutParams.WRAP_CONTENT, true);
			popupWindow.setContentView(popPanel);
			popupWindow.setOutsideTouchable(false);
			popupWindow.setAnimationStyle(R.style.popwindow_anim_style_downshow);
			
			titleView.setText(titleText);
			
			inputView.setText(valueText);
			
			btnLeft.setText(cancelText);
			btnRight.setText(confirmText);
			
			// Every dismissal path runs this. It stops keyboard tracking, collapses the spacer so
			// the next layout starts from zero, restores the window alpha and hides the keyboard.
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
					// The dismissal runs first; the EditText keeps its text, so it is still read
					// afterwards. Example: "2" with unitIndex 1 yields "2MB". An empty field
					// yields just the suffix.
					popupWindow.dismiss();
					
					String currentValue = inputView.getText().toString();
					switch (unitIndex) {
					case 0:
						currentValue += "KB";
						break;
					case 1:
						currentValue += "MB";
						break;
					case 2:
						currentValue += "GB";
						break;
					default:
						break;
					}
					
					if (listener != null) {
						listener.onConfirm(targetIndex, currentValue);
					}
				}
			});
			
			// Maps button IDs back to unit codes; rb1 gives GB (2), rb2 MB (1) and rb3 KB (0).
			unitGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

				@Override
				public final void onCheckedChanged(RadioGroup group, int checkedId) {
					switch (checkedId) {
					case R.id.rb1:
						unitIndex = 2; 
						break;
					case R.id.rb2:
						unitIndex = 1; 
						break;
					case R.id.rb3:
						unitIndex = 0; 
						break;
					default:
						break;
					}
				}
			});
			
			// Routes keyboard height reports to onKeyboardHeightChanged, which is what actually
			// displays the popup.
			setOnWindowChangedListener(this);
			
			// Caps the typed number at 10 characters.
			inputView.setFilters(new InputFilter[] {new InputFilter.LengthFilter(10)});
			
			Logger.info("创建PopWindow弹窗完成");
		}
		
		Logger.info("调用创建完成");
		
		// Registering before requesting the keyboard means the layout change caused by the
		// keyboard appearing is observed.
		registerKeyboardListener();
		showKeyboard(inputView);
		inputView.requestFocus();
		
		if (unitGroup != null) {
			// An unexpected unit code leaves checkedId at 0, and checking 0 clears the group's
			// selection.
			int checkedId = 0;
			switch (unitIndex) {
			case 0:
				checkedId = R.id.rb3;
				Logger.debug("checked kb");
				break;
			case 1:
				checkedId = R.id.rb2;
				Logger.debug("checked mb");
				break;
			case 2:
				checkedId = R.id.rb1;
				Logger.debug("checked gb");
				break;
			default:
				Logger.debug("checked nothing");
				break;
			}
			unitGroup.check(checkedId);
		}
		
		if (inputView != null) {
			inputView.setText(valueText);
		}
		
		// Places the cursor after the last character so typing appends.
		inputView.setSelection(inputView.length());
	}
	
	/**
	 * Undims the window, drops focus from the input and hides the keyboard; called from the
	 * dismiss listener.
	 */
	public final void onPopupDismissed() {
		fadeWindow(false);
		inputView.clearFocus();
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
	
	public static interface OnDataPlanConfirmListener {
		
		public abstract void onConfirm(int index, String value);
	}
	
	public final void setOnConfirmListener(OnDataPlanConfirmListener listener) {
		this.listener = listener;
	}
}
