/*
 * Builds a code-made page shell on top of ActivityOriginal and hides the soft keyboard when the
 * user taps away from chosen text fields. createLayout stacks a status-bar spacer, a weighted
 * content area and a navigation-bar spacer in a vertical LinearLayout, then lays a title bar over
 * them in the root RelativeLayout. The spacer heights come from the static PageInsets values that
 * ActivityOriginal's layout listener fills in. Subclasses add their views through setContentMain
 * or setScrollableContentMain and wire the title bar with setTitleWithBack and setRightButton.
 * They override getIgnoredTouchViews and getEditTexts to turn on the keyboard handling in
 * dispatchTouchEvent.
 */
package com.pages.other.activitys;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pages.other.utils.WdgScrollView;
import com.sydalia.cn.nubia.m3z.R;
import com.widget.view.BLFocusableArrow;
import com.widget.view.BLWImageView;

import n2018.util.ScreenInfo;

public class ActivityNormal extends ActivityOriginal{

	
	/**
	 * Middle area of the column, with weight 1; every view passed to setContentMain or
	 * setScrollableContentMain is appended here, so repeated calls stack the views vertically.
	 */
	private LinearLayout contentLayout;

	/**
	 * Holds the back arrow and the title, and takes the back click as one unit, so a tap on the
	 * title text also fires the back listener.
	 */
	private LinearLayout titleBarLeft;
	private TextView titleView;
	private Button rightButton;
	private BLWImageView rightImage;
	

	/**
	 * Empty and final, so the first-layout callback from ActivityOriginal does not rebuild this
	 * page; the spacer heights keep the PageInsets values read when createLayout ran.
	 */
	@Override
	public final void onLayoutChanged() {};
	
	@Override
	public void initData() {};
	
	@Override
	public void createLayout() {
		RelativeLayout rootLayout = new RelativeLayout(activity);
		rootLayout.setBackgroundColor(0xffffffff);
		rootLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		this.setContentView(rootLayout);
		
		
		// The spacer keeps the title bar's height free; on API 19 and up the window draws under the
		// status bar, so the spacer adds the measured inset.
		int statusBarHeight = ScreenInfo.get(activity).statusBarHeight;
		if(Build.VERSION.SDK_INT >= 19)
			statusBarHeight += PageInsets.statusBarHeight;
		
		LinearLayout mainRoot = new LinearLayout(activity);
		mainRoot.setOrientation(LinearLayout.VERTICAL);
		mainRoot.setBackgroundColor(getResources().getColor(R.color.bg_page));
		mainRoot.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		
		View statusPlaceholder = new View(activity);
		statusPlaceholder.setBackgroundResource(R.color.bg_page_titlebar);

		mainRoot.addView(statusPlaceholder, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) statusBarHeight));
		
		LinearLayout mainContent = new LinearLayout(activity);
		mainContent.setOrientation(LinearLayout.VERTICAL);
		// Height 0 with weight 1 lets this area take all the height left after the two spacers.
		LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
		contentParams.weight = 1;
		mainRoot.addView(mainContent, contentParams);
		
		
		View navigatePlaceholder = new View(activity);
		navigatePlaceholder.setBackgroundColor(0);
		// Transparent spacer sized from the measured navigation bar height, so the content ends
		// above the translucent navigation bar.
		mainRoot.addView(navigatePlaceholder, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)PageInsets.navigationBarHeight));
		
		// Index 1 is mainContent, because the status spacer was added first at index 0; the order
		// of the addView calls above must stay as it is for this cast to hold.
		contentLayout = (LinearLayout) ((ViewGroup)mainRoot).getChildAt(1);
		
		rootLayout.addView(mainRoot);
		
		final ScreenInfo screen = ScreenInfo.get(activity);
		//标题栏
		RelativeLayout titleBarLayout = new RelativeLayout(activity);
		titleBarLayout.setBackgroundResource(R.drawable.bg_shadow_layout_bottom);
		RelativeLayout.LayoutParams titlebarParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ScreenInfo.scale(60 * screen.density) );
		// Uses the same inset that was added to the spacer, so the bar sits just below the status
		// bar and covers the spacer instead of the content.
		if(Build.VERSION.SDK_INT >= 19)
			titlebarParams.topMargin = PageInsets.statusBarHeight;
		
		titleBarLayout.setLayoutParams(titlebarParams);
		
		//具体内容
		titleBarLeft = new LinearLayout(activity);
		titleBarLeft.setOrientation(LinearLayout.HORIZONTAL);
		RelativeLayout.LayoutParams leftParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		leftParams.addRule(RelativeLayout.CENTER_VERTICAL);
		titleBarLayout.addView(titleBarLeft, leftParams);
		
		//返回箭头
		BLFocusableArrow arrow = new BLFocusableArrow(activity);
		arrow.setDirection(1);
		arrow.setColor(getResources().getColor(R.color.titlebar_back_img));
		arrow.setColorFocused(getResources().getColor(R.color.titlebar_back_img_pressed));
		LinearLayout.LayoutParams arrowParams = new LinearLayout.LayoutParams(
				ScreenInfo.scale(screen.density * 10.0F),
				ScreenInfo.scale(screen.density * 20.0F));
		arrowParams.leftMargin = screen.edgeMargin;
		arrowParams.gravity = Gravity.CENTER_VERTICAL;
		titleBarLeft.addView(arrow, arrowParams);

		
		//标题
		titleView = new TextView(activity);
		titleView.setTextColor(0xffffffff);
		titleView.setTextSize(18);
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		textParams.leftMargin = screen.textMargin;
		textParams.gravity = Gravity.CENTER_VERTICAL;
		titleBarLeft.addView(titleView, textParams);

		
		//右侧按钮
		rightButton = new Button(activity);
		rightButton.setBackgroundColor(0);

		// A ColorStateList lets the text color change with the button state, for example when
		// pressed.
		ColorStateList color = getResources().getColorStateList(R.drawable.titlebar_rightbtn_text);
		rightButton.setTextColor(color);
		
		rightButton.setTextSize(16);
		
		RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rightParams.addRule(RelativeLayout.CENTER_VERTICAL);
		rightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rightParams.rightMargin = screen.textMargin;
		titleBarLayout.addView(rightButton, rightParams);

		// The button stays hidden until setRightButton makes it visible.
		rightButton.setVisibility(View.GONE);
		
		//右侧图片
		rightImage = new BLWImageView(activity);
		RelativeLayout.LayoutParams rightImageParams = new RelativeLayout.LayoutParams(screen.iconSize, screen.iconSize);
		rightImageParams.addRule(RelativeLayout.CENTER_VERTICAL);
		rightImageParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rightImageParams.rightMargin = screen.textMargin;
		titleBarLayout.addView(rightImage, rightImageParams);

		rightButton.setVisibility(View.GONE);
		
		// Added after mainRoot, so the RelativeLayout draws the title bar on top of the content
		// column.
		rootLayout.addView(titleBarLayout);
		
	}
	

	/**
	 * Height is WRAP_CONTENT, so the view takes only the height it needs inside the weighted area.
	 */
	public void setContentMain(View contentView) {
		contentLayout.addView(contentView,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}
	
	
	/**
	 * The wrapper uses MATCH_PARENT to fill the weighted area, and the child wraps its height, so
	 * content taller than the area scrolls inside the WdgScrollView.
	 */
	public void setScrollableContentMain(View contentView) {
		WdgScrollView scrollableContent = new WdgScrollView(activity);
		scrollableContent.addView(contentView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		contentLayout.addView(scrollableContent,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
	}
	
	
	
	public final void setTitleWithBack(String title,View.OnClickListener backListener) {
		
		titleView.setText(title);
		titleBarLeft.setOnClickListener(backListener);
	}
	
	/**
	 * Shows the button and returns it so the caller can style it further.
	 */
	public final Button setRightButton(String text,View.OnClickListener listener) {
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setText(text);
		rightButton.setOnClickListener(listener);
		return rightButton;
	}
	
	
	protected void finishWithAnimation() {
		this.finish();
		// The transition is set right after finish so this closing uses the given slide
		// animations.
		overridePendingTransition(R.anim.translate_left_in, R.anim.translate_right_out);
	}
	

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
        
		// Only a finger-down is checked; all events, including this one, still reach
		// super.dispatchTouchEvent at the end.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {

			View[] views = getIgnoredTouchViews();
	
			boolean inBounds = false;
			
			if(views != null && views.length != 0) {
			
				int[] location = new int[2];
				
				for (View v : views) {
		
					v.getLocationOnScreen(location);
					
					int left = location[0];
					int top = location[1];
					
					// Strict bounds: for a view at left 100 and width 50, x = 120 counts as
					// inside, but x = 100 and x = 150 do not.
					if(ev.getX() > left && ev.getX() < left +v.getWidth()
							&& ev.getY() > top && ev.getY() <  top + v.getHeight()
							) {
						inBounds = true;
						break;
					}
				}
			} 
			
			// A touch inside an ignored view, such as a send button, leaves the focus and the
			// keyboard as they are.
			if(inBounds)
				return super.dispatchTouchEvent(ev);
			else {
				// With no fields given by the subclass, nothing is cleared and the touch goes
				// through as usual.
				if(getEditTexts() == null || getEditTexts().length == 0)
					return super.dispatchTouchEvent(ev);
				
				
				View focused = getCurrentFocus();
				
				EditText[] editTexts = getEditTexts();
				
				
				boolean inLimitedFocusList = false;

				// Only a focused EditText that is in the subclass's list is handled; focus on any
				// other view is left alone.
				if(focused instanceof EditText) {
					
					for(EditText et : editTexts) {
						if(focused == et) {
							inLimitedFocusList = true;
							break;
						}
					}
				}

				if(inLimitedFocusList) {//是受限列表中的一员，点非此列表中的任何东西都应让其失去焦点，并隐藏键盘
					if (this != null && this.getCurrentFocus() != null) {  
						InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
						inputMethodManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);   
					}  
					
					
					EditText[] list = getEditTexts();
					
					View currentFocus = focused;
					if(currentFocus != null && list != null && list.length > 0) {
						for(EditText txt : list) {
							if(currentFocus == txt ) {
								// Focus is cleared before the touch is dispatched, so the view
								// under the finger can still take focus after that.
								currentFocus.clearFocus();
								break;
							}
						}
					}
				} 
				
			}
        }
		return super.dispatchTouchEvent(ev);
    }   

	/**
	 * Hook with no ignored views by default; subclasses return the views whose touches must keep
	 * the keyboard open.
	 */
	public View[] getIgnoredTouchViews() {
		return null;
	}
	
	/**
	 * Hook with no fields by default, which turns the keyboard handling off; subclasses return the
	 * fields to manage.
	 */
	public EditText[] getEditTexts() {
		return null;
	}
}
