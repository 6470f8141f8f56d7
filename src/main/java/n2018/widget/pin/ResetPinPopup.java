/*
 * Collects an old and a new numeric PIN, each up to eight digits, in a full-width window that is
 * built once and reused on later showPopup calls. As in PinInputPopup, showPopup only registers
 * the keyboard listener and raises the keyboard on the first field. onKeyboardHeightChanged shows
 * the window at the bottom of the activity when it is not showing, and it grows a bottom spacer to
 * the keyboard height. Confirm hands both strings to ResultCallback.onConfirm. Dismissal by either
 * button removes the listener, zeroes the spacer and runs resetState.
 */
package n2018.widget.pin;

import android.app.Activity;
import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.sydalia.cn.nubia.m3z.R;

import n2018.util.Logger;
import n2018.util.ScreenInfo;
import n2018.widget.BasePopup;

/**
 * 通过旧PIN修改PIN的弹窗
 */
public final class ResetPinPopup extends BasePopup implements
		BasePopup.OnWindowChangedListener {

	/**
	 * These texts are applied only when the views are first built; with no setter, they keep the
	 * values the constructor sets.
	 */
	private String title = null;
	private String prompt1 = null;
	private String prompt2 = null;
	private String defaultPin1 = null;
	private String defaultPin2 = null;
	private String cancelText = null;
	private String confirmText = null;
	// UI组件
	TextView titleView = null;
	TextView prompt1View = null;
	TextView prompt2View = null;;
	EditText input1View = null;
	EditText input2View = null;
	View bottomView = null;

	ResultCallback listener = null;

	/**
	 * 创建初始化信息
	 */
	public ResetPinPopup(Context context) {
		super(context);
		title = "修改PIN";
		prompt1 = "输入PIN：";
		prompt2 = "输入新的PIN：";
		defaultPin1 = "1234";
		defaultPin2 = "1111";
		cancelText = "取消";
		confirmText = "确定";
	}


	/**
	 * 创建面板
	 */
	public void showPopup() {
		//第一次调用
		if (popupWindow == null) {
			ScreenInfo sInfo = ScreenInfo.get(context);
			// 加载popupWindow的布局文件
			View contentView = LayoutInflater.from(context).inflate(
					R.layout.n2018_pop_reset_pin_by_pin, null);
			contentView.setBackgroundColor(0x00000000);

			titleView = (TextView) contentView.findViewById(R.id.tvTitle);
			prompt1View = (TextView) contentView.findViewById(R.id.tvPre1);
			prompt2View = (TextView) contentView.findViewById(R.id.tvPre2);
			input1View = (EditText) contentView.findViewById(R.id.edtInput1);
			input2View = (EditText) contentView.findViewById(R.id.edtInput2);
			Button btnLeft = (Button) contentView.findViewById(R.id.btnLeft);
			Button btnRight = (Button) contentView.findViewById(R.id.btnRight);
			bottomView = contentView.findViewById(R.id.vBottom);

			int width = sInfo.width;
			popupWindow = new PopupWindow(contentView, width,
					LayoutParams.WRAP_CONTENT, true);
			popupWindow.setContentView(contentView);
			popupWindow.setOutsideTouchable(false);
			// 定义显示消失动画效果
			popupWindow.setAnimationStyle(R.style.popwindow_anim_style_downshow);
			//赋予初始值，布局都取这个值
			titleView.setText(title);
			prompt1View.setText(prompt1);
			prompt2View.setText(prompt2);
			// These defaults last only until the end of this showPopup call, which clears both
			// fields.
			input1View.setText(defaultPin1);
			input2View.setText(defaultPin2);
			btnLeft.setText(cancelText);
			btnRight.setText(confirmText);

			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					// This is removed before resetState hides the keyboard, since
					// onKeyboardHeightChanged re-shows the window whenever it is not showing.
					unregisterKeyboardListener();
					//恢复到0
					LinearLayout.LayoutParams bLayout = (LinearLayout.LayoutParams) bottomView
							.getLayoutParams();
					bLayout.height = 0;
					bottomView.setLayoutParams(bLayout);
					resetState();
				}
			});
			btnLeft.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Cancel only dismisses the window, which still runs the cleanup in onDismiss;
					// no callback is made.
					popupWindow.dismiss();
					if(listener != null){
						// 回调接口没有取消方法
						ResultCallback callback = listener;
					}
				}
			});
			btnRight.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String pin1=input1View.getText().toString();
					String pin2=input2View.getText().toString();
					// The first empty field decides the toast, so when both are empty only the old
					// PIN is reported; the window stays open and onConfirm is not called.
					if(TextUtils.isEmpty(pin1) || TextUtils.isEmpty(pin2)){
						if(TextUtils.isEmpty(pin1)){
							Toast.makeText(context, "请输入PIN", Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(context, "请输入新的PIN", Toast.LENGTH_SHORT).show();
						}
						return;
					}
					popupWindow.dismiss();
					if(listener != null){
						// Both values are passed as typed; no comparison and no length check
						// beyond the eight-character filter happens here.
						listener.onConfirm(pin1,pin2);
					}
				}
			});
			setOnWindowChangedListener(this);
			input1View.setInputType(InputType.TYPE_CLASS_NUMBER);
			input2View.setInputType(InputType.TYPE_CLASS_NUMBER);
			input1View.setFilters(new InputFilter[] { new InputFilter.LengthFilter(8) });
			input2View.setFilters(new InputFilter[] { new InputFilter.LengthFilter(8) });
			Logger.log("创建PopWindow弹窗完成");
		}
		Logger.log("调用创建完成");
		registerKeyboardListener();
		// The keyboard and focus go to the old-PIN field. The listener is registered first because
		// the reported height change is what shows the window.
		showKeyboard(input1View);
		input1View.requestFocus();
		if(input1View != null){
			input1View.setText(null);
		}
		if(input2View != null){
			input2View.setText(null);
		}
		input1View.setSelection(0);
	}

	/**
	 * Clears focus from both fields so neither keeps the keyboard; it relies on the views created
	 * by the first showPopup.
	 */
	public void resetState() {
		fadeWindow(false);
		input1View.clearFocus();
		input2View.clearFocus();
		hideKeyboard(context);
	}

	@Override
	public void onKeyboardHeightChanged(int height) {
		if (popupWindow != null) {
			if (!popupWindow.isShowing()) {
				fadeWindow(true);
				popupWindow.showAtLocation(((Activity) context).getWindow()
						.getDecorView(), Gravity.BOTTOM, 0, 0);
			}
			// 修改popupWindow在监听之后的动态变化
			LinearLayout.LayoutParams bLayout = (LinearLayout.LayoutParams) bottomView
					.getLayoutParams();
			// The spacer follows the keyboard height in pixels: 750 adds 750 px below the buttons,
			// and a later 0 collapses it.
			bLayout.height = height;
			bottomView.setLayoutParams(bLayout);
		}
	}

	public void setListener(ResultCallback listener) {
		this.listener = listener;
	}

	/**
	 * 回调信息接口
	 */
	public interface ResultCallback {

		public void onConfirm(String pin1,String pin2);
	}

}
