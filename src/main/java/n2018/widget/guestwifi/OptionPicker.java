/*
 * Shows a screen-wide popup at the bottom of the activity that offers four guest WiFi open
 * durations from a string array, plus a cancel entry. The constructor loads the texts, and show
 * builds the popup on its first call and reuses it afterwards. A duration tap closes the popup and
 * reports its index and text to whatever listener is set at that moment. Every close of the popup
 * goes through its dismiss callback to dismiss, which calls fadeWindow(false) to pair with the
 * fadeWindow(true) call made in show.
 */
package n2018.widget.guestwifi;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sydalia.cn.nubia.m3z.R;

import n2018.util.Logger;
import n2018.util.ScreenInfo;
import n2018.widget.BasePopup;

/**
 * 访客WiFi开放时长选择弹窗
 */
public final class OptionPicker extends BasePopup {
	/**
	 * Loaded once in the constructor; show reads entries 0 to 3, so the array needs at least four
	 * entries or building the popup throws.
	 */
	String[] openTimes = null;
	private String title = null;
	private String cancelText = null;
	private int selectedIndex = 0;
	OnTimeSelectedListener listener = null;

	public OptionPicker(Context context){
		super(context);
		openTimes = context.getResources().getStringArray(R.array.guest_open_times);
		title = context.getString(R.string.page_wifiguest_pop_title);
		cancelText = context.getString(R.string.page_wifiguest_pop_cancel);
	}

	/**
	 * 该值会加到弹窗内容的底部内边距上
	 */
	public final void setSelectedIndex(int index) {
		if (index == 0) {
			selectedIndex = 0;
		} else {
			selectedIndex = index;
		}
	}

	public final void show() {
		// The popup is built only on the first call, so the title, texts and the padding from
		// selectedIndex are fixed at that point and later setSelectedIndex calls do not change
		// them.
		if (popupWindow == null) {
			ScreenInfo screenInfo = ScreenInfo.get(this.context);
			View view = LayoutInflater.from(context).inflate(R.layout.n2018_pop_guest_wifi_time, null);
			view.setBackgroundColor(0x00000000);
			TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
			TextView tvhour1 = (TextView) view.findViewById(R.id.tvhour1);
			TextView tvhour2 = (TextView) view.findViewById(R.id.tvhour2);
			TextView tvhour3 = (TextView) view.findViewById(R.id.tvhour3);
			TextView tvhour4 = (TextView) view.findViewById(R.id.tvhour4);
			TextView tvCancel = (TextView) view.findViewById(R.id.tvCancel);

			int left = view.getPaddingLeft();
			int top = view.getPaddingTop();
			int right = view.getPaddingRight();
			// Example: a layout bottom padding of 16 px with selectedIndex 8 gives 24 px.
			int bottom = view.getPaddingBottom() + selectedIndex;
			Logger.debug("left=" + left + ",top=" + top + ",right=" + right + "bottom=" + bottom);
			view.setPadding(left, top, right, bottom);

			// The width is the screen width from ScreenInfo, the height wraps the content, and
			// true makes the popup focusable.
			this.popupWindow = new PopupWindow(view, screenInfo.width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
			this.popupWindow.setContentView(view);
			this.popupWindow.setAnimationStyle(R.style.popwindow_anim_style_downshow);
			// This runs for every close, whether from the click handlers below or any other
			// dismissal of the PopupWindow.
			this.popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public final void onDismiss() {
                    OptionPicker.this.dismiss();
                }
            });

			tvTitle.setText(title);
			tvhour1.setText(openTimes[0]);
			tvhour2.setText(openTimes[1]);
			tvhour3.setText(openTimes[2]);
			tvhour4.setText(openTimes[3]);
			tvCancel.setText(cancelText);

			tvCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public final void onClick(View v) {
					// Cancel only closes the popup and reports no selection.
					OptionPicker.this.popupWindow.dismiss();
					if (listener != null) {
						OnTimeSelectedListener current = listener;
					}
				}
			});

			tvhour1.setOnClickListener(new View.OnClickListener() {
				@Override
				public final void onClick(View v) {
					OptionPicker.this.popupWindow.dismiss();
					if (listener != null) {
						// Each entry passes its position together with the matching openTimes
						// text, so index 0 pairs with openTimes[0].
						listener.onTimeSelected(0, openTimes[0]);
					}
				}
			});
			tvhour2.setOnClickListener(new View.OnClickListener() {
				@Override
				public final void onClick(View v) {
					OptionPicker.this.popupWindow.dismiss();
					if (listener != null) {
						listener.onTimeSelected(1, openTimes[1]);
					}
				}
			});
			tvhour3.setOnClickListener(new View.OnClickListener() {
				@Override
				public final void onClick(View v) {
					OptionPicker.this.popupWindow.dismiss();
					if (listener != null) {
						listener.onTimeSelected(2, openTimes[2]);
					}
				}
			});
			tvhour4.setOnClickListener(new View.OnClickListener() {
				@Override
				public final void onClick(View v) {
					OptionPicker.this.popupWindow.dismiss();
					if (listener != null) {
						listener.onTimeSelected(3, openTimes[3]);
					}
				}
			});
			Logger.info("创建PopWindow弹窗完成");
		}
		fadeWindow(true);
		// The context must be an Activity, or this cast throws.
		popupWindow.showAtLocation(((Activity) this.context).getWindow()
				.getDecorView(), Gravity.BOTTOM, 0, 0);
	}

	public final void dismiss() {
		// This only calls fadeWindow(false); the PopupWindow itself is closed by
		// popupWindow.dismiss in the click handlers.
		fadeWindow(false);
	}

	public final void setListener(OnTimeSelectedListener listener) {
		// The listener is read at click time, so one set after show still gets selections, and
		// null means no selection is reported.
		this.listener = listener;
	}

	public interface OnTimeSelectedListener {
		/**
		 * 时间选中回调
		 * @param index 从0开始，值对应 @guest_open_times
		 * @param time 时间
		 */
		void onTimeSelected(int index, String time);
	}

}
