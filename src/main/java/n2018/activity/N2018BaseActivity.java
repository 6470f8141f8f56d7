package n2018.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pages.other.activitys.ActivityOriginal;
import com.service.BLHomeHeatService;
import com.sydalia.cn.nubia.m3z.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import n2018.util.DisplayUtil;
import n2018.util.ScreenInfo;

/**
 * Base of the n2018 pages: heartbeat service binding (from ActivityOriginal), keyboard dismiss on
 * outside taps, page launching, toasts, fades and the design-unit scaling helpers.
 */
public abstract class N2018BaseActivity extends ActivityOriginal {

	/**
	 * Views whose taps keep the keyboard open; null means none.
	 */
	public abstract View[] getTouchableViews();

	/**
	 * Edit texts that lose focus and hide the keyboard on a tap elsewhere; null turns this off.
	 */
	public abstract EditText[] getEditTexts();

	/**
	 * Called once the heartbeat service started by bindHeatService is bound.
	 */
	protected abstract void onHeatServiceConnected();

	/**
	 * Called when the bound heartbeat service is lost.
	 */
	protected void onServiceUnbound() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The heartbeat bind and loss events are turned into the two hooks the pages override.
		setOnHomeHeatServerBindListener(new HomeHeatListener() {
			@Override
			public void onHeatServiceBound(BLHomeHeatService service) {
				onHeatServiceConnected();
			}

			@Override
			public void onHeatServiceLost() {
				onServiceUnbound();
			}
		});
	}

	// The pages build their content in onCreate, after this class's onCreate.
	@Override
	public void createLayout() {
	}

	@Override
	public void initData() {
	}

	@Override
	public void onLayoutChanged() {
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only ACTION_DOWN is checked, so focus and keyboard change once per tap.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View[] touchables = getTouchableViews();
			boolean inside = false;
			if (touchables != null) {
				int[] location = new int[2];
				for (View v : touchables) {
					// Null entries are skipped, so the array may list views that are not built
					// yet.
					if (v == null) continue;
					v.getLocationOnScreen(location);
					// The comparisons are strict, so a tap exactly on a view's edge counts as
					// outside it.
					if (ev.getRawX() > location[0] && ev.getRawX() < location[0] + v.getWidth()
							&& ev.getRawY() > location[1] && ev.getRawY() < location[1] + v.getHeight()) {
						inside = true;
						break;
					}
				}
			}
			EditText[] editTexts = getEditTexts();
			View focused = getCurrentFocus();
			// Only a focused EditText that is one of getEditTexts() loses focus; any other focused
			// view keeps the keyboard.
			if (!inside && editTexts != null && focused instanceof EditText) {
				for (EditText et : editTexts) {
					if (et == focused) {
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						// The window token is read while the view still has focus, before
						// clearFocus.
						imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
						focused.clearFocus();
						break;
					}
				}
			}
		}
		// The tap is always passed on, so it still reaches its target after the keyboard closes.
		return super.dispatchTouchEvent(ev);
	}

	/*
		页面跳转
	 */

	/**
	 * Slide-in transition for a page just started.
	 */
	public final void applyTransition() {
		overridePendingTransition(R.anim.translate_right_in, R.anim.translate_left_out);
	}

	public final void launchActivity(Class<?> page) {
		startActivity(new Intent(this, page));
		applyTransition();
	}

	/**
	 * Starts the page for a result under request code 3.
	 */
	public final void launchActivityForResult(Class<?> page) {
		startActivityForResult(new Intent(this, page), 3);
		applyTransition();
	}

	public final void launchActivityWithExtras(Class<?> page, List<? extends Map<String, ?>> extras) {
		startActivity(buildIntent(page, extras));
		applyTransition();
	}

	public final void launchActivityForResultWithExtras(Class<?> page, List<? extends Map<String, ?>> extras, int requestCode) {
		startActivityForResult(buildIntent(page, extras), requestCode);
		applyTransition();
	}

	/**
	 * Opens the login page in auto mode (is_auto_in), which finishes with RESULT_OK after a login.
	 */
	public final void launchAutoInActivityForResult(Class<?> page, int requestCode) {
		Intent intent = new Intent(this, page);
		intent.putExtra("is_auto_in", true);
		startActivityForResult(intent, requestCode);
		applyTransition();
	}

	/**
	 * One extra as a map of "key", "type" and "value", for the launch*WithExtras methods.
	 */
	public static HashMap<String, String> buildExtra(String key, String value) {
		HashMap<String, String> extra = new HashMap<String, String>();
		extra.put("key", key);
		extra.put("type", "string");
		extra.put("value", value);
		return extra;
	}

	public static HashMap<String, Object> buildExtra(String key, boolean value) {
		HashMap<String, Object> extra = new HashMap<String, Object>();
		extra.put("key", key);
		extra.put("type", "boolean");
		extra.put("value", value);
		return extra;
	}

	/**
	 * Types "string", "boolean" and "int" are copied into the intent; other entries are skipped.
	 */
	private Intent buildIntent(Class<?> page, List<? extends Map<String, ?>> extras) {
		Intent intent = new Intent(this, page);
		if (extras != null) {
			for (Map<String, ?> extra : extras) {
				// The key must be a String. A value whose class does not match its type throws
				// ClassCastException, and a null boolean or int value throws NullPointerException
				// on unboxing.
				String key = (String) extra.get("key");
				Object type = extra.get("type");
				Object value = extra.get("value");
				if ("string".equals(type)) {
					intent.putExtra(key, (String) value);
				} else if ("boolean".equals(type)) {
					intent.putExtra(key, (boolean) value);
				} else if ("int".equals(type)) {
					intent.putExtra(key, (int) value);
				}
			}
		}
		return intent;
	}

	/*
		提示
	 */

	public final void showLongToast(String text) {
		Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
	}

	public final void showLongToast(int textRes) {
		Toast.makeText(activity, textRes, Toast.LENGTH_LONG).show();
	}

	/*
		渐变动画
	 */

	/**
	 * Shows the views and fades them in over the given time; the listener may be null.
	 */
	public static void fadeIn(long duration, Animation.AnimationListener listener, View... views) {
		// Each view gets its own animation but they share the listener, which hears one start and
		// one end per view.
		for (View v : views) {
			Animation alpha = new AlphaAnimation(0f, 1f);
			alpha.setDuration(duration);
			alpha.setAnimationListener(listener);
			// The view is made VISIBLE before the fade starts, so it is drawn from alpha 0.
			v.setVisibility(View.VISIBLE);
			v.startAnimation(alpha);
		}
	}

	public final void fadeIn(View... views) {
		fadeIn(200, null, views);
	}

	public final void fadeInSlow(View... views) {
		fadeIn(500, null, views);
	}

	/**
	 * Fades the views out, leaving them INVISIBLE.
	 */
	public final void fadeOut(View... views) {
		fadeOutTo(View.INVISIBLE, views);
	}

	/**
	 * Fades the views out, leaving them GONE.
	 */
	public final void fadeOutAndHide(View... views) {
		fadeOutTo(View.GONE, views);
	}

	/**
	 * The view stays on screen while it fades; its visibility only changes in onAnimationEnd.
	 */
	private static void fadeOutTo(final int visibility, View... views) {
		for (final View v : views) {
			Animation alpha = new AlphaAnimation(1f, 0f);
			alpha.setDuration(200);
			alpha.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					v.setVisibility(visibility);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}
			});
			v.startAnimation(alpha);
		}
	}

	/*
		尺寸：设计稿单位按 density / 3 缩放；-3 表示不修改，-1/-2（MATCH/WRAP）原样使用
	 */

	static int scaled(View v, int value) {
		// Negative values pass through unchanged, which covers -1 MATCH_PARENT and -2
		// WRAP_CONTENT. Positive values scale and truncate: at density 2, 31 gives 31 * 2 / 3 =
		// 20.67, which becomes 20; at density 3 the value is unchanged.
		return value < 0 ? value : (int) (value * ScreenInfo.get(v.getContext()).density / 3f);
	}

	/**
	 * Width, height, top margin and gravity on LinearLayout params.
	 */
	public static void adjustSize(View v, int w, int h, int topMargin, int gravity) {
		// This cast throws ClassCastException unless the parent is a LinearLayout.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) v.getLayoutParams();
		if (w != -3) lp.width = scaled(v, w);
		if (h != -3) lp.height = scaled(v, h);
		if (topMargin != -3) lp.topMargin = scaled(v, topMargin);
		if (gravity != -3) lp.gravity = gravity;
		v.setLayoutParams(lp);
	}

	/**
	 * A view built in code has no layout params yet; it gets RelativeLayout params filling the
	 * parent, as the pages sit in RelativeLayouts.
	 */
	private static ViewGroup.LayoutParams paramsOf(View v) {
		ViewGroup.LayoutParams lp = v.getLayoutParams();
		// The new params only reach the view through the setLayoutParams call of the caller.
		return lp != null ? lp : new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	/**
	 * Width, height and top margin, whatever the parent layout.
	 */
	public static void adjustLayout(View v, int w, int h, int topMargin) {
		// The params must be margin params, or the cast throws.
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) paramsOf(v);
		if (w != -3) lp.width = scaled(v, w);
		if (h != -3) lp.height = scaled(v, h);
		if (topMargin != -3) lp.topMargin = scaled(v, topMargin);
		v.setLayoutParams(lp);
	}

	public static void adjustMargins(View v, int left, int top, int right, int bottom) {
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) paramsOf(v);
		if (left != -3) lp.leftMargin = scaled(v, left);
		if (top != -3) lp.topMargin = scaled(v, top);
		if (right != -3) lp.rightMargin = scaled(v, right);
		if (bottom != -3) lp.bottomMargin = scaled(v, bottom);
		v.setLayoutParams(lp);
	}

	public static void setPaddingScaled(View v, int left, int top, int right, int bottom) {
		// -3 keeps the current padding on that side.
		v.setPadding(left == -3 ? v.getPaddingLeft() : scaled(v, left),
				top == -3 ? v.getPaddingTop() : scaled(v, top),
				right == -3 ? v.getPaddingRight() : scaled(v, right),
				bottom == -3 ? v.getPaddingBottom() : scaled(v, bottom));
	}

	public static void setTextSizeScaled(TextView tv, int size) {
		// The size is design units scaled like scaled(), before the sp conversion. For example, 42
		// at density 3 gives 42 px.
		tv.setTextSize(DisplayUtil.pxToSp(tv.getContext(), size * ScreenInfo.get(tv.getContext()).density / 3f));
	}

	/*
		输入与资源
	 */

	/**
	 * Drops Chinese characters from names and passwords.
	 */
	public static InputFilter[] createNameFilters() {
		return new InputFilter[] { new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				// Only U+4E00..U+9FA5 is removed; CJK punctuation and other scripts pass through.
				String text = source.subSequence(start, end).toString();
				String kept = text.replaceAll("[\\u4e00-\\u9fa5]", "");
				// Returning null accepts the input as typed; returning kept replaces it with the
				// stripped text.
				return kept.equals(text) ? null : kept;
			}
		} };
	}

	/**
	 * Digits and dots only (IP addresses), at most maxLength characters.
	 */
	public static InputFilter[] createNumberFilters(int maxLength) {
		// Only the characters are checked, not whether they form a valid address.
		return new InputFilter[] { new InputFilter.LengthFilter(maxLength), new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				String text = source.subSequence(start, end).toString();
				String kept = text.replaceAll("[^0-9.]", "");
				return kept.equals(text) ? null : kept;
			}
		} };
	}

	public final Drawable getWifiLogoDrawable() {
		return getResources().getDrawable(R.drawable.icon_logo);
	}
}
