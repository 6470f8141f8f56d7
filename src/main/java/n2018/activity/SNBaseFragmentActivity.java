/*
 * Builds each page's window in code: a translucent status and navigation area, a title bar
 * inflated from a layout, and a body area beneath it. Subclasses swap a loading view, an error
 * view or a guide layer in and out of the body. onCreate stores the title bar views and the body
 * layout in fields, so every setter and state method works only after it has run. All sizes pass
 * through helpers that scale design units by density/3 and treat -3 as "leave unchanged". On
 * ACTION_DOWN, touch dispatch hides the soft keyboard and clears focus when a subclass-listed
 * EditText has focus and the touch is outside the excluded views.
 */
package n2018.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.wang.avi.AVLoadingIndicatorView;
import com.sydalia.cn.nubia.m3z.R;

import n2018.util.DisplayUtil;
import n2018.util.Logger;
import n2018.util.NetworkUtil;
import n2018.util.ScreenInfo;

// 所有页面的父类
public abstract class SNBaseFragmentActivity extends FragmentActivity {
	/**
	 * Created in onCreate and used to inflate the title bar, the wait view and the guide layout.
	 */
	protected LayoutInflater layoutInflater; // Inflater
	/**
	 * Stays null until showGuide runs, then refers to the most recently added guide layer.
	 */
	private View guideView; // 功能指示用View
	private View contentRoot; // 页面内容根View

	/**
	 * Filled in onCreate; the title and button setters dereference it, so calling them before
	 * onCreate throws NullPointerException.
	 */
	private TitleBarViews titleBar;
	/**
	 * setTitleBarType sets titleBarChanged after each call, whether or not the type matched a
	 * case.
	 */
	private TitleBarState titleBarState = new TitleBarState();
	/**
	 * Points to this instance from onCreate onward and is the Context for toasts and the Wi-Fi
	 * check.
	 */
	public Activity activity;

	/**
	 * The area under the title bar where showLoading, showError and showGuide add their views.
	 */
	private RelativeLayout bodyLayout;
    /**
     * errorView and waitView are built once in onCreate and then only added to or removed from
     * bodyLayout.
     */
    private LinearLayout errorView;
    private LinearLayout waitView;

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView at the end of this method, because Android rejects
		// window features requested after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// 去除状态栏
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			// From KitKat on, the window draws under translucent status and navigation bars, so
			// the title bar container is padded by the status bar height and the root by the
			// navigation bar height.
			WindowManager.LayoutParams winParams = getWindow().getAttributes();
			winParams.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
			getWindow().setAttributes(winParams);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}

		super.onCreate(savedInstanceState);
		activity = this;

		layoutInflater = LayoutInflater.from(this);

		RelativeLayout root = new RelativeLayout(this);
		root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// This color fills the bottom padding strip behind the navigation bar.
		root.setBackgroundColor(getResources().getColor(R.color.n2018_navigation_bar));

		// 标题栏高度
		final int TITLE_BAR_HEIGHT = 224;
		// 去除底部空白占比
		int bottom = 0;

		// bottom stays 0 unless isHasNavigationBar reports an on-screen bar; only then is the
		// system navigation_bar_height dimension read.
		if (isHasNavigationBar(activity)) {
			Resources resources = activity.getResources();
			// 获取NavigationBar的高度
			int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
			bottom = resources.getDimensionPixelSize(resourceId);
		}

		root.setPadding(0, 0, 0, bottom);

		LinearLayout contentView = new LinearLayout(this);
		contentView.setBackgroundColor(Color.WHITE);
		contentView.setOrientation(LinearLayout.VERTICAL);
		contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		contentRoot = contentView;

		// add title bar
		final TitleBarViews tbv = new TitleBarViews();

		LinearLayout titleBarContainer = new LinearLayout(activity);
		titleBarContainer.setOrientation(LinearLayout.VERTICAL);
		titleBarContainer.setBackgroundColor(Color.WHITE);
		titleBarContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// Inflated against contentView without attaching, so the root gets
		// LinearLayout.LayoutParams, which the applyLinearLayoutParams cast below requires.
		RelativeLayout titleBarRoot = (RelativeLayout) layoutInflater.inflate(R.layout.n2018_layout_page_titlebar,
				contentView, false);
		tbv.root = titleBarRoot;
		titleBarContainer.addView(titleBarRoot);

		ViewGroup backButton = (ViewGroup) titleBarRoot.findViewById(R.id.btnBack);
		tbv.backButton = backButton;
		final ViewGroup leftButton = (ViewGroup) titleBarRoot.findViewById(R.id.btnLeft);
		tbv.leftButton = leftButton;
		// The left and right buttons are assumed to have a TextView as their first child; the
		// setters below rely on this too.
		final TextView leftTV = (TextView) leftButton.getChildAt(0);

		final TextView titleView = (TextView) titleBarRoot.findViewById(R.id.tvTitle);
		tbv.titleView = titleView;

		ViewGroup rightButton = (ViewGroup) titleBarRoot.findViewById(R.id.btnRight);
		tbv.rightButton = rightButton;
		final TextView rightTextView = (TextView) rightButton.getChildAt(0);

		final ViewGroup rightIconButton = (ViewGroup) titleBarRoot.findViewById(R.id.ivRight);
		tbv.rightIconButton = rightIconButton;

		// Closes the page with the same slide-right transition as finishWithSlideOut.
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.translate_left_in, R.anim.translate_right_out);
			}
		});

		leftButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (titleBarListener != null) {
					titleBarListener.onLeftClick();
				}
			}
		});
		// Forwards a click only while the right TextView is enabled, so disabling that text blocks
		// onRightClick.
		rightButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (rightTextView.isEnabled() && titleBarListener != null) {
					titleBarListener.onRightClick();
				}
			}
		});
		// The listener body is empty, so taps on the right icon do nothing and reach no callback.
		rightIconButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 右侧图标点击无回调
			}
		});

		// Values are design units; applyTitleTextSize scales them by density/3 and converts them
		// to sp.
		applyTitleTextSize(titleView, 52);
		applyTitleTextSize(rightTextView, 42);
		applyTitleTextSize(leftTV, 42);
		titleView.setTextColor(getResources().getColor(R.color.n2018_navigation_bar));

		int statusBarHeight = 0;

		// Statusbar
		// 获取status_bar_height资源的ID
		int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		// getIdentifier returns 0 when the resource is missing; statusBarHeight then stays 0 and
		// the container gets no top padding.
		if (resourceId > 0) {
			// 根据资源ID获取响应的尺寸值
			statusBarHeight = activity.getResources().getDimensionPixelSize(resourceId);
		}

		Logger.debug("statusBarHeight=" + statusBarHeight);
		titleBarContainer.setPadding(0, statusBarHeight, 0, 0);

		// Worked example: at density 2.0 with a 48 px status bar, (224 - 48) * 2 / 3 gives a title
		// row 117 px tall.
		applyLinearLayoutParams(titleBarRoot, -3, TITLE_BAR_HEIGHT - statusBarHeight, -3, -3);
		applyRelativeSize(backButton, -3, -3);
		// applyPadding sets left 30 and right 60 design units. Top and bottom always get a literal
		// -3 scaled the same way, for example -2 px at density 2.0.
		applyPadding(backButton, 30, 60);
		applyLinearLayoutParams(backButton.getChildAt(0), 30, 60, -3, -3);
		applyRelativeSize(rightButton, -3, -3);
		applyPadding(rightButton, 60, 30);
		applyRelativeSize(rightIconButton, -3, -3);
		applyPadding(rightIconButton, 60, 30);
		// One color state list is shared by the left and right text buttons, so their colors
		// follow view state such as enabled.
		ColorStateList textColor = getResources().getColorStateList(R.drawable.n2018_guide_titlebar_text_button);
		rightTextView.setTextColor(textColor);
		leftTV.setTextColor(textColor);

		this.titleBar = tbv;

		// This local shadows the field until it is assigned to this.bodyLayout further down.
		RelativeLayout bodyLayout = new RelativeLayout(this);
		bodyLayout.setBackgroundColor(Color.WHITE);

        errorView = new LinearLayout(activity);
        errorView.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams errorLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        errorLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
        errorView.setLayoutParams(errorLP);

        ImageView errorImage = new ImageView(activity);
        LinearLayout.LayoutParams imageLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        errorImage.setLayoutParams(imageLP);
        errorImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        errorView.addView(errorImage);

        TextView errorText = new TextView(activity);
        errorText.setTextSize(19f);
        errorText.setTextColor(getResources().getColor(R.color.n2018_fota_text_normal_black));
        errorText.setText(R.string.title_get_data_failed_retry);
        errorText.setSingleLine();
        LinearLayout.LayoutParams tvlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        errorText.setLayoutParams(tvlp);
        errorView.addView(errorText);

        // Tapping the error view swaps in the wait view and fires onLoadingShown, where a subclass
        // can retry.
        errorView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showLoading();
            }
        });

        // Inflated against bodyLayout without attaching, so its params are
        // RelativeLayout.LayoutParams, which the cast on the next line requires.
        waitView = (LinearLayout) layoutInflater.inflate(R.layout.n2018_indicator_wait, bodyLayout, false);
        RelativeLayout.LayoutParams waitLP = (RelativeLayout.LayoutParams) waitView.getLayoutParams();
        waitLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
        waitView.setLayoutParams(waitLP);

        AVLoadingIndicatorView waitImage = (AVLoadingIndicatorView) waitView.findViewById(R.id.avi);
        // Chooses the indicator animation by its class name string.
        waitImage.setIndicator("BallSpinFadeLoaderIndicator");
        waitImage.setIndicatorColor(getResources().getColor(R.color.n2018_wait_in_page));

		// ResId
		errorImage.setBackgroundResource(R.drawable.icon_http_error);

		// Layouts
		applyRelativeSize(errorView, -3, 60);
		// Worked example: at density 2.0 the image becomes 378 x 213 px, since 568*2/3 and 320*2/3
		// are truncated to int.
		applyLinearLayoutParams(errorImage, 568, 320, -3, Gravity.CENTER_HORIZONTAL);
		applyLinearLayoutParams(errorText, -3, -3, 10, Gravity.CENTER_HORIZONTAL);
		applyRelativeSize(waitView, -3, 420);
		this.bodyLayout = bodyLayout;

		contentView.addView(titleBarContainer);
		// MATCH_PARENT in a vertical LinearLayout after the wrap-content title bar makes the body
		// take the remaining height.
		contentView.addView(bodyLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		root.addView(contentView);

		setContentView(root);
	}

	// 强制竖屏
	@Override
	protected void onResume() {
		// Each resume forces portrait, and only requests a change when the orientation differs.
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		super.onResume();
	}

	/**
	 * 显示功能指示（添加到页面主体中）
	 * 
	 */
	protected final void showGuide() {
		// Each call inflates and adds a new guide layer on top of earlier ones; guideView tracks
		// only the latest.
		RelativeLayout bodyLayout = this.bodyLayout;
		View guided = layoutInflater.inflate(R.layout.n2018_layout_guide, bodyLayout, false);
		guided.setFocusable(true);
		guided.setFocusableInTouchMode(true);
		RelativeLayout guidedLayout = new RelativeLayout(this);
		guidedLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

		View tb = new View(this);
		tb.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 0));
		tb.setBackgroundResource(R.drawable.n2018_guide_titlebar_shadow);
		// The shadow strip has no layout rules, so it sits at the top of the guide layer, 18
		// design units tall.
		applyRelativeSize(tb, 18, -3);

		guidedLayout.addView(guided);
		guidedLayout.addView(tb);
		bodyLayout.addView(guidedLayout);

		this.guideView = guidedLayout;
	}

	/**
	 * Returns null until showGuide has been called.
	 */
	protected final View getGuideView() {
		return this.guideView;
	}

	/**
	 * removeView is a no-op when errorView is absent. Calling this while waitView is already
	 * attached would add a child that already has a parent, which Android rejects with an
	 * exception.
	 */
	protected final void showLoading() {
		RelativeLayout bodyLayout = this.bodyLayout;

		bodyLayout.removeView(errorView);
		bodyLayout.addView(waitView);

		onLoadingShown();
	}

	/**
	 * Hook that runs right after the wait view is added; the default does nothing.
	 */
	protected void onLoadingShown() {
	}

	/**
	 * Like showLoading, this must not run while errorView is already in the body.
	 */
	protected final void showError() {
		RelativeLayout bodyLayout = this.bodyLayout;

		bodyLayout.removeView(waitView);
		bodyLayout.addView(errorView);
	}

	/**
	 * Removes both state views and has no effect on views that are not attached.
	 */
	protected final void hideStateViews() {
		RelativeLayout bodyLayout = this.bodyLayout;

		bodyLayout.removeView(waitView);
		bodyLayout.removeView(errorView);
	}

	public final void setTitleText(CharSequence titleText) {
		this.titleBar.titleView.setText(titleText);
	}

	public final void setTitleRes(int titleTextId) {
		this.setTitleText(this.getResources().getText(titleTextId));
	}

	/**
	 * Writes into the first child of the right button, which must be a TextView.
	 */
	public final void setRightButtonText(int textRes) {
		CharSequence text = getResources().getText(textRes);
		((TextView) this.titleBar.rightButton.getChildAt(0)).setText(text);
	}

	/**
	 * Always sets the "previous step" string; the text is not a parameter.
	 */
	public final void setLeftButtonText() {
		CharSequence text = getResources().getText(R.string.title_guide_previous_step);
		((TextView) this.titleBar.leftButton.getChildAt(0)).setText(text);
	}

	/**
	 * Types 0 to 6 pick which title buttons show; the right icon is hidden in every case. For
	 * example, type 2 shows back and right and sets the right text to "save". Types 4 to 6 keep
	 * the current right text, and an unknown type changes no visibility.
	 */
	public final void setTitleBarType(int type) {

		Logger.info("Title Bar类型=" + type);
		switch (type) {
		case 0: // 全部隐藏
			hideViews(this.titleBar.rightButton, this.titleBar.rightIconButton, this.titleBar.leftButton,
					this.titleBar.backButton);
			break;
		case 1: // 仅返回
			hideViews(this.titleBar.rightButton, this.titleBar.rightIconButton, this.titleBar.leftButton);
			showViews(this.titleBar.backButton);
			break;
		case 2: // 返回 + 保存
			showViews(this.titleBar.rightButton, this.titleBar.backButton);
			hideViews(this.titleBar.rightIconButton, this.titleBar.leftButton);
			this.setRightButtonText(R.string.title_save);
			break;
		case 3: // 返回 + 更多
			showViews(this.titleBar.rightButton, this.titleBar.backButton);
			hideViews(this.titleBar.rightIconButton, this.titleBar.leftButton);
			this.setRightButtonText(R.string.title_more);
			break;
		case 4: // 仅右侧按钮
			showViews(this.titleBar.rightButton);
			hideViews(this.titleBar.rightIconButton, this.titleBar.backButton, this.titleBar.leftButton);
			break;
		case 5: // 仅左侧按钮
			showViews(this.titleBar.leftButton);
			hideViews(this.titleBar.rightIconButton, this.titleBar.backButton, this.titleBar.rightButton);
			break;
		case 6: // 左侧 + 右侧按钮
			showViews(this.titleBar.rightButton, this.titleBar.leftButton);
			hideViews(this.titleBar.rightIconButton, this.titleBar.backButton);
			break;
		}

		titleBarState.titleBarChanged = true;
	}

	/**
	 * Applies GONE to each argument in order; a null element would throw.
	 */
	private static void hideViews(View... views) {
		int countViews = views.length;
		for (int idx = 0; idx < countViews; idx++) {
			views[idx].setVisibility(View.GONE);
		}
	}

	private static void showViews(View... views) {
		int countViews = views.length;
		for (int idx = 0; idx < countViews; idx++) {
			views[idx].setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 右滑进入
	 * 
	 * @param activity
	 */
	public static final void startEnterAnimation(Activity activity) {
		activity.overridePendingTransition(R.anim.translate_right_in, R.anim.translate_left_out);
	}

	/**
	 * 右滑退出
	 */
	public final void finishWithSlideOut() {
		// Calls finish before overridePendingTransition so the slide-right exit replaces the
		// default animation.
		finish();
		overridePendingTransition(R.anim.translate_left_in, R.anim.translate_right_out);
	}

	/**
	 * 渐出退出
	 */
	public final void finishWithFade() {
		finish();
		// 指定退出时的转场动画
		overridePendingTransition(0, R.anim.n2018_login_auto_out);
	}

	// 标题栏事件回调
	TitleBarListener titleBarListener = null;

	public static interface TitleBarListener {
		public void onRightClick();

		public void onLeftClick();
	}

	public void setOnTitleBarListener(TitleBarListener listener) {
		this.titleBarListener = listener;
	}

	// 从输入框点击其他区域（按钮等，列表项除外）关闭输入框并隐藏软键盘
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// 从输入框点击其他区域（按钮等，列表项除外）关闭输入框并隐藏软键盘
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			boolean skipExclude = false;

			View[] excludedViews = getTouchExcludedViews();

			if (excludedViews != null && excludedViews.length != 0) {
				// A single location buffer is reused and overwritten for each excluded view.
				int[] leftTop = { 0, 0 };
				for (View v : excludedViews) {
					v.getLocationOnScreen(leftTop);
					int left = leftTop[0];
					int top = leftTop[1];
					int right = left + v.getWidth();
					int bottom = top + v.getHeight();

					// The bounds use strict comparisons, so a touch exactly on a view's edge does
					// not count as inside it.
					if (ev.getX() > left && ev.getX() < right && ev.getY() > top && ev.getY() < bottom) {
						skipExclude = true;
						break;
					}
				}
			}

			if (skipExclude) {
				return super.dispatchTouchEvent(ev);
			}

			// With no input views registered, the event is dispatched unchanged.
			if (getInputViews() == null || getInputViews().length == 0) {
				return super.dispatchTouchEvent(ev);
			}

			// isEt becomes true only when the focused view is the same instance as one returned by
			// getInputViews.
			View v = this.getCurrentFocus();
			boolean isEt = false;

			EditText[] focusEffectedEts = getInputViews();
			if (v instanceof EditText) {
				EditText currentEt = (EditText) v;

				for (EditText tooEt : focusEffectedEts) {
					if (currentEt == tooEt) {
						isEt = true;
						break;
					}
				}
			}

			if (isEt) {
				// The keyboard is hidden using the focused view's window token, and then that same
				// EditText loses focus.
				if (getCurrentFocus() != null) {
					((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
				}

				// getInputViews is called again here, so subclasses should return the same views
				// on each call.
				focusEffectedEts = getInputViews();
				if (v != null && focusEffectedEts != null && focusEffectedEts.length > 0) {
					for (EditText tmpEditText : focusEffectedEts) {
						if (v == tmpEditText) {
							v.clearFocus();
							break;
						}

					}
				}
			}
		}
		// 必不可少，否则所有的组件都不会有TouchEvent了
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Design px are relative to a density of 3.0. At density 3.0, 42 stays 42 px before the sp
	 * conversion; at density 2.0 it becomes 28 px.
	 */
	private void applyTitleTextSize(TextView tv, int px) {
		ScreenInfo si = ScreenInfo.get(this);
		tv.setTextSize(DisplayUtil.pxToSp(this, ((float) px) * si.density / 3.0f));
	}

	/**
	 * Only left and right come from arguments; -3 is not treated as a skip marker here.
	 */
	private void applyPadding(View v, int l, int r) {
		ScreenInfo si = ScreenInfo.get(this);
		v.setPadding((int) ((float) l * si.density / 3.0f), (int) ((float) -3 * si.density / 3.0f), (int) ((float) r * si.density / 3.0f), (int) ((float) -3 * si.density / 3.0f));
	}

	/**
	 * -3 leaves the height or top margin unchanged. The view's params must be
	 * RelativeLayout.LayoutParams, or the cast throws ClassCastException.
	 */
	private void applyRelativeSize(View v, int h, int mt) {
		ScreenInfo si = ScreenInfo.get(this);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) v.getLayoutParams();
		if (h != -3)
			lp.height = (int) ((float) h * si.density / 3.0f);
		if (mt != -3)
			lp.topMargin = (int) ((float) mt * si.density / 3.0f);
		v.setLayoutParams(lp);
	}

	/**
	 * Same scaling and -3 skip rule as applyRelativeSize, with width and gravity added. Gravity is
	 * copied as given, not scaled, and the params must be LinearLayout.LayoutParams.
	 */
	private void applyLinearLayoutParams(View v, int w, int h, int mt, int gravity) {
		ScreenInfo si = ScreenInfo.get(this);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) v.getLayoutParams();
		if (w != -3)
			lp.width = (int) ((float) w * si.density / 3.0f);
		if (h != -3)
			lp.height = (int) ((float) h * si.density / 3.0f);
		if (mt != -3)
			lp.topMargin = (int) ((float) mt * si.density / 3.0f);
		if (gravity != -3)
			lp.gravity = gravity;
		v.setLayoutParams(lp);
	}
	/**
	 * Holds the title bar views found in onCreate, so setters avoid repeated findViewById lookups.
	 */
	final class TitleBarViews {
		RelativeLayout root;
		ViewGroup backButton;
		ViewGroup leftButton;
		ViewGroup rightButton;
		ViewGroup rightIconButton;
		TextView titleView;
	}

	final class TitleBarState {
		boolean titleBarChanged = false;
	}

	/**
	 * 获取保持原来编辑框的状态的视图，用于触摸屏避免关闭输入框
	 */
	public abstract View[] getTouchExcludedViews();

	/**
	 * 获取启用输入框功能的视图
	 */
	public abstract EditText[] getInputViews();

	/**
	 * 判断当前网络连接是否为WIFI方式
	 */
	public final boolean isWifi() {
		// True only when NetworkUtil reports exactly the lowercase string "wifi".
		return NetworkUtil.getNetworkType(activity).equals("wifi");
	}

    /**
     * Uses the activity field, so toasts work only after onCreate has assigned it.
     */
    public final void showToast(int id) {
        Toast.makeText(activity, id, Toast.LENGTH_SHORT).show();
    }

    public final void showToast(String text) {
        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
    }

	/**
	 * Despite its name, hasMenuKey ends up meaning "has on-screen navigation bar". Above API 13
	 * that is true only when the device has neither a permanent menu key nor a hardware back key;
	 * on older versions it depends on the back key alone. For example, a phone with a hardware
	 * back key returns false and gets no bottom padding.
	 */
	private static boolean isHasNavigationBar(Context context) {
		boolean hasMenuKey = true;
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
			hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
			hasMenuKey = (hasMenuKey || KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK));
			hasMenuKey = !hasMenuKey;
		} else {
			hasMenuKey = !KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
		}

		Logger.debug("isHasNavigationBar=" + hasMenuKey);
		return hasMenuKey;
	}
}
