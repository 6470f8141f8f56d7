/*
 * Collects a numeric PIN of up to eight digits in a full-width window that is built on the first
 * showPopup call and reused afterwards. showPopup registers a keyboard listener and raises the
 * keyboard, but it never shows the window itself. onKeyboardHeightChanged shows the window at the
 * bottom of the activity if it is not showing, and it sizes a bottom spacer to the keyboard height
 * so the fields stay above the keyboard. Confirm passes the text to Callback.onConfirm and cancel
 * calls onCancel. Every dismissal removes the listener, zeroes the spacer and runs resetState.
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
 * 输入PIN的弹窗
 */
public final class PinInputPopup extends BasePopup implements
		BasePopup.OnWindowChangedListener {

	/**
	 * These texts are applied only when the views are first built; later changes go through
	 * setTitleAndPrompt.
	 */
	private String title = null;
	private String prompt = null;
	private String defaultPin = null;
	private String cancelText = null;
	private String confirmText = null;
	// UI组件
	TextView titleView = null;
	TextView promptView = null;
	EditText inputView = null;
	View bottomView = null;

	Callback listener = null;

	/**
	 * 创建初始化信息
	 */
	public PinInputPopup(Context context) {
		super(context);
		title = "修改PIN";
		prompt = "输入PIN：";
		defaultPin = "1234";
		cancelText = "取消";
		confirmText = "确定";
	}

	/**
	 * 设置标题和提示信息，并清空输入框
	 */
	public void setTitleAndPrompt(String title, String prompt) {
		this.title = title;
		this.prompt = prompt;
		// Clearing defaultPin matters only before the first show, when the value would otherwise
		// seed the input field; once the views exist, the field is cleared directly below.
		this.defaultPin = null;
		if(titleView != null){
			titleView.setText(title);
		}
		if(promptView != null){
			promptView.setText(prompt);
		}
		if(inputView != null){
			inputView.setText(null);
		}
		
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
					R.layout.n2018_pop_input_pin, null);
			contentView.setBackgroundColor(0x00000000);

			titleView = (TextView) contentView.findViewById(R.id.tvTitle);
			promptView = (TextView) contentView.findViewById(R.id.tvPre);
			inputView = (EditText) contentView.findViewById(R.id.edtInput);
			Button btnLeft = (Button) contentView.findViewById(R.id.btnLeft);
			Button btnRight = (Button) contentView.findViewById(R.id.btnRight);
			bottomView = contentView.findViewById(R.id.vBottom);

			// The width is the full screen width from ScreenInfo, and the height wraps the layout,
			// which includes the keyboard spacer.
			int width = sInfo.width;
			popupWindow = new PopupWindow(contentView, width,
					LayoutParams.WRAP_CONTENT, true);
			popupWindow.setContentView(contentView);
			popupWindow.setOutsideTouchable(false);
			// 定义显示消失动画效果
			popupWindow.setAnimationStyle(R.style.popwindow_anim_style_downshow);
			//赋予初始值，布局都取这个值
			titleView.setText(title);
			promptView.setText(prompt);
			inputView.setText(defaultPin);
			btnLeft.setText(cancelText);
			btnRight.setText(confirmText);
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

						@Override
						public void onDismiss() {
							// onKeyboardHeightChanged shows the window whenever it is not showing,
							// so the listener is removed before resetState hides the keyboard.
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
					popupWindow.dismiss();
					if(listener != null){
						listener.onCancel();
					}
				}
			});
			btnRight.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String pin=inputView.getText().toString();
					// Empty input keeps the window open and only shows a toast; neither callback
					// runs.
					if(TextUtils.isEmpty(pin)){
						if(TextUtils.isEmpty(pin)){
							Toast.makeText(context, "请输入PIN", Toast.LENGTH_SHORT).show();
							return;
						}
					}
					popupWindow.dismiss();
					if(listener != null){
						listener.onConfirm(pin);
					}
				}
			});
			setOnWindowChangedListener(this);
			inputView.setInputType(InputType.TYPE_CLASS_NUMBER);
			inputView.setFilters(new InputFilter[] { new InputFilter.LengthFilter(8) });
			Logger.log("创建PopWindow弹窗完成");
		}
		Logger.log("调用创建完成");
		// The listener is registered before the keyboard is raised because the height change it
		// reports is what puts the window on screen.
		registerKeyboardListener();
		showKeyboard(inputView);
		inputView.requestFocus();
		// Each show starts with an empty field and the cursor at 0, which replaces any defaultPin
		// text set at creation.
		if(inputView != null){
			inputView.setText(null);
		}
		inputView.setSelection(0);
	}

	/**
	 * This also runs from onDismiss, and it uses the views directly, so it must not be called
	 * before the first showPopup.
	 */
	public void resetState() {
		fadeWindow(false);
		inputView.clearFocus();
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
			// The spacer height equals the reported keyboard height in pixels: a value of 800
			// makes the popup 800 px taller so its buttons sit above the keyboard, and 0 collapses
			// the spacer.
			bLayout.height = height;
			bottomView.setLayoutParams(bLayout);
		}
	}

	public void setListener(Callback listener) {
		this.listener = listener;
	}

	/**
	 * 回调信息接口
	 */
	public interface Callback {

		public void onConfirm(String pin);

		public void onCancel();
	}

}
