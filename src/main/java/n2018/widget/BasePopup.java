/*
 * Shared base for bottom popups that sit above the soft keyboard. It dims or undims the host
 * Activity window, toggles and hides the keyboard, and watches the decor view's layout to work out
 * how much of the screen the keyboard covers. Subclasses register the keyboard watcher before
 * asking for the keyboard. They receive each change in keyboard height through
 * OnWindowChangedListener, and they unregister the watcher when their popup is dismissed. The
 * context is cast to Activity throughout, so it must be one.
 */
package n2018.widget;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;

import n2018.util.Logger;

public abstract class BasePopup {
	/**
	 * Cast to Activity wherever the window or decor view is needed, so only an Activity context
	 * works here.
	 */
	public Context context;
	
	protected Handler handler;
	
	public PopupWindow popupWindow = null;
	
	/**
	 * Last hidden height seen by the layout listener; it is compared on the next layout pass to
	 * detect a resize while the keyboard stays up.
	 */
	private int lastKeyboardHeight;
	/**
	 * Kept so unregisterKeyboardListener can remove the same instance; null means nothing is
	 * registered.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener keyboardListener = null;
	private OnWindowChangedListener windowChangedListener = null;
	
	/**
	 * The Handler binds to the calling thread's Looper, so construct on the UI thread.
	 * FLAG_DIM_BEHIND is set on the host window once, here.
	 */
	public BasePopup(Context context) {
		this.context = context;
		this.handler = new Handler();
		
		Window window = ((Activity) this.context).getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}
	
	/**
	 * Animates the host window's alpha linearly over 200 ms: 1.0 to 0.6 when dim is true, 0.6 back
	 * to 1.0 when false. Each frame writes the alpha into the window's LayoutParams and reapplies
	 * them.
	 */
	public final void fadeWindow(boolean dim) {
		float startAlpha = 1.0f;
        float endAlpha = 0.6f;
        if (!dim) {
            startAlpha = 0.6f;
            endAlpha = 1.0f;
        }
        ValueAnimator anim = ValueAnimator.ofFloat(startAlpha, endAlpha);
        anim.setDuration(200);
        anim.setInterpolator(new LinearInterpolator());
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public final void onAnimationUpdate(ValueAnimator animator) {
            	 float value = (Float) animator.getAnimatedValue();
            	 Window window = ((Activity) context).getWindow();
                 WindowManager.LayoutParams wl = window.getAttributes();
                 wl.alpha = value;
                 window.setAttributes(wl);
            }
        });
        anim.start();
	}
	
	/**
	 * Toggles the input method rather than forcing it open, so calling it while the keyboard is
	 * already up may close it. Always returns true.
	 */
	public static boolean showKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		
		Logger.info("展示键盘");
		return true;
	}
	
	/**
	 * Hides the keyboard only when the input method is active and the Activity has a focused view
	 * attached to a window; otherwise it does nothing. Always returns false.
	 */
	public static boolean hideKeyboard(Context context) {
		InputMethodManager inputMgr = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		View view = ((Activity)context).getCurrentFocus();
		if (inputMgr.isActive() && view != null && view.getWindowToken() != null) {  
	        inputMgr.hideSoftInputFromWindow(view.getWindowToken(), 0);  
	    }
		
		return false;
	}
	
	// Watches the decor view's visible frame and reports the hidden height to the listener
	protected final void registerKeyboardListener() {
    	final View decorView = ((Activity) context).getWindow().getDecorView();
        
        ViewTreeObserver viewTreeObserver = decorView.getViewTreeObserver();
        keyboardListener = new ViewTreeObserver.OnGlobalLayoutListener(){

        	boolean keyboardShown = false;
        	
            @Override

            public final void onGlobalLayout() {
            	long t = System.currentTimeMillis();
            	
            	Rect r = new Rect();
            	decorView.getWindowVisibleDisplayFrame(r);
                // Hidden height is root height minus the visible frame's bottom. For example, root
                // 1920 with visible bottom 1200 gives 720.
                int screenHeight = decorView.getRootView().getHeight();
                int heightDifference = screenHeight - (r.bottom);
                
                float ratio = heightDifference / screenHeight;
                boolean visible = ratio < 0.8;
                
                // Updated on every layout pass, so a resize is caught even while the shown or
                // hidden state stays the same.
                boolean heightChanged = (lastKeyboardHeight != heightDifference);
            	lastKeyboardHeight = heightDifference;
            	
            	t = System.currentTimeMillis();
            	
            	// No shown or hidden transition: report only when the keyboard stays visible and
            	// its height changed, otherwise ignore the pass.
            	if (visible && keyboardShown || !visible && !keyboardShown) {
            		if (visible && keyboardShown && heightChanged) {
	                	if (windowChangedListener != null) {
	                		windowChangedListener.onKeyboardHeightChanged(heightDifference);
	                	}
                	}
            		return;
            	}
            	
            	// The state flips here, and the new height (possibly 0 when hidden) is reported
            	// once per transition.
            	keyboardShown = visible;
            	
            	if (windowChangedListener != null) {
            		windowChangedListener.onKeyboardHeightChanged(heightDifference);
            	}
            }
        };
        
        viewTreeObserver.addOnGlobalLayoutListener(keyboardListener);
    }
	
	@SuppressLint("NewApi")
	public final void unregisterKeyboardListener() {
		if (keyboardListener != null) {
			View decorView = ((Activity) context).getWindow().getDecorView();
			
			ViewTreeObserver viewTreeObserver = decorView.getViewTreeObserver(); 
			
			// API 16 renamed the removal method; older releases only have
			// removeGlobalOnLayoutListener.
			if (Build.VERSION.SDK_INT >= 16) { 
				viewTreeObserver.removeOnGlobalLayoutListener(keyboardListener); 
			 } else { 
				 viewTreeObserver.removeGlobalOnLayoutListener(keyboardListener); 
			 } 
		}
		// Cleared even when nothing was registered, so repeated calls are harmless.
		keyboardListener = null;
	}
	
	/**
	 * Called from the global layout listener on the UI thread with the keyboard's covered height
	 * in pixels.
	 */
	public static interface OnWindowChangedListener {
		
		public abstract void onKeyboardHeightChanged(int height);
	}
	
	public void setOnWindowChangedListener(OnWindowChangedListener listener) {
		this.windowChangedListener = listener;
	}
}
