/*
 * Base activity that sets up the window, runs the subclass build steps in a fixed order, records
 * the system bar sizes and manages an optional binding to BLHomeHeatService. onCreate sets the
 * window flags, calls createLayout, registers a one-shot listener that writes the measured insets
 * into static PageInsets fields, then calls initData. The heat service binding forwards the
 * connected service to both the onHeatServiceBound hook and a single registered HomeHeatListener.
 * Static helpers cover view lookup, visibility changes and short toasts.
 */
package com.pages.other.activitys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.service.BLHomeHeatService;

/**
 * 所有声明周期事件recreate方法都由此类调度
 * 
 */
public abstract class ActivityOriginal extends Activity{
	/**
	 * Set to this in onCreate before createLayout, so subclasses can use it as the Context while
	 * they build their views.
	 */
	public Activity activity = null;

	protected void onCreate(Bundle savedInstanceState) {
		
		// Must come before any content is set, and createLayout sets content, so this runs first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);//无标题
		
		if (Build.VERSION.SDK_INT >= 19) {
			//布局延伸到整个屏幕
			WindowManager.LayoutParams localLayoutParams = getWindow().getAttributes(); 
			localLayoutParams.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN; 
			getWindow().setAttributes(localLayoutParams);

			//透明导航栏
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			
			//透明状态栏
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		

		// The window flags above are set before super.onCreate and before the layout is created.
		super.onCreate(savedInstanceState);
		
		this.activity = this;
		
		this.createLayout();
		listenLayoutChanges();
		
		initData();
	}
	
	
	
	protected void onResume() {
		// Locks the page to portrait on each resume, and sets it only when it differs from the
		// current request.
		if(this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.onResume();
	}

	protected void onDestroy() {
		super.onDestroy();
	}
	


	
	public void listenLayoutChanges() {
		// PageInsets is static, so once a nonzero status bar top has been stored, later activities
		// skip the measuring.
		if(PageInsets.statusBarHeight == 0) {
			final View decorView = getWindow().getDecorView();
			
			decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

	            @SuppressLint("NewApi")
				@Override
	            public final void onGlobalLayout() {
	            	Rect frame = new Rect();
	            	// The visible frame's top is the status bar height; its bottom, taken from the
	            	// decor height, gives the navigation bar height, e.g. 1920 − 1800 = 120.
	            	decorView.getWindowVisibleDisplayFrame(frame);
	            	
	            	int titleTop = frame.top;
	            	int contentTop = decorView.findViewById(android.R.id.content).getTop();
	            	
	            	
	            	int titleHeight = contentTop - titleTop; //状态栏和标题栏加在一起的总高度
	            	
	            	// Clamped so a content view above the frame top never stores a negative
	            	// height.
	            	if(titleHeight < 0) titleHeight = 0;
	            	
	            	int navigateBarHeight = decorView.getHeight() - frame.bottom;
	            	
	            	int tmpa = PageInsets.statusBarHeight;
	            	
	            	PageInsets.statusBarHeight = titleTop;
	            	PageInsets.titleHeight = titleHeight;
	            	PageInsets.navigationBarHeight = navigateBarHeight;
	            	
	                Log.v("ADDC","重新布局标题部分。VERSION.SDK_INT="+Build.VERSION.SDK_INT);
	                
	                if(tmpa == 0) { //第一次
	                	
	                	ActivityOriginal.this.onLayoutChanged();
	                }
	                
	                ViewTreeObserver obs = decorView.getViewTreeObserver();
	                // API 16 renamed the removal method; removing the listener makes this
	                // measuring run only once.
	                if (Build.VERSION.SDK_INT > 15) {
		                obs.removeOnGlobalLayoutListener(this);
		            }
		            else{
		            	obs.removeGlobalOnLayoutListener(this);
		            }
	            }
	        });
		}
	}
	
	
	public abstract void onLayoutChanged();
	public abstract void initData();
	public abstract void createLayout();
	
	/**
	 * 子类应该  重写此方法完成 感兴趣的事件绑定
	 * @param service
	 */
	protected void onHeatServiceBound(BLHomeHeatService service){}
	/**
	 * Guarded by the null connection, so repeated calls bind only once; heatService stays null
	 * until onServiceConnected runs.
	 */
	protected final void bindHeatService() {
		if(heatServiceConnection == null) {
			
			heatServiceConnection = new HeatServiceConnection();
			
			Intent intent = new Intent();

			Log.v("ADDC", "PackageName="+getPackageName()+"|class name="+BLHomeHeatService.class.getName()+"|other="+BLHomeHeatService.class.getClass().getName());
			
			intent.setClassName(getPackageName(), BLHomeHeatService.class.getName());
			bindService(intent, heatServiceConnection, Context.BIND_AUTO_CREATE);
		}
	}
	/**
	 * The listener is removed while heatService is still set, then both fields are cleared so
	 * bindHeatService can bind again; a null key skips the removal.
	 */
	protected final void unbindHeatService(String listenerKey) {
		if(heatServiceConnection != null) {
			if(listenerKey != null && heatService != null)
				heatService.removeListener(listenerKey);
			
			unbindService(heatServiceConnection);
			
			heatServiceConnection = null;
			heatService = null;
			
			Log.v("ADDC","Original--解绑定");
		}
	}
	private HeatServiceConnection heatServiceConnection = null;
	public BLHomeHeatService heatService = null;
	private final class HeatServiceConnection implements ServiceConnection {
		
		public void onServiceConnected(ComponentName className, IBinder service) {
			// The cast needs the service to return its LocalBinder, so it must run in this
			// process.
			BLHomeHeatService.LocalBinder binder = (BLHomeHeatService.LocalBinder) service;
			heatService = binder.getService();
			Log.v("ADDC","绑定成功");
			
			// The subclass hook runs first, then the external listener.
			onHeatServiceBound(heatService);
			
			if(heatListener != null) {
				heatListener.onHeatServiceBound(heatService);
			}
			
		}
		public void onServiceDisconnected(ComponentName arg0) {
			if(heatService != null)
				Log.v("ADDC","绑定失败");
			
			if(heatListener != null) {
				heatListener.onHeatServiceLost();
			}
			
		}
	};
	
	
	/**
	 * Only one listener is held; each call replaces the one before.
	 */
	private HomeHeatListener heatListener = null;
	public void setOnHomeHeatServerBindListener(HomeHeatListener listener) {
		this.heatListener = listener;
	}
	
	public interface HomeHeatListener {

		public void onHeatServiceBound(BLHomeHeatService service);//绑定时的代码
		public void onHeatServiceLost();
	}
	

	/**
	 * Returns null when the id is not found, and throws a ClassCastException when the view with
	 * that id has another type.
	 */
	protected static ImageView findImageView(View parent,int id) {
		return (ImageView) parent.findViewById(id);
	}
	protected static TextView findTextView(View parent,int id) {
		return (TextView) parent.findViewById(id);
	}


	public static void Gone(View view) {
		view.setVisibility(View.GONE);
	}

	public static void Show(View view) {
		view.setVisibility(View.VISIBLE);
	}

	/**
	 * INVISIBLE keeps the view's space in the layout, while GONE removes it.
	 */
	public static void Hide(View view) {
		view.setVisibility(View.INVISIBLE);
	}

	public static void goneAll(View... vs) {
		for(int i=0;i<vs.length;i++)
			vs[i].setVisibility(View.GONE);
	}

	public static void invisibleAll(View... vs) {
		for(int i=0;i<vs.length;i++)
			vs[i].setVisibility(View.INVISIBLE);
	}

	public static void showAll(View... vs) {
		for(int i=0;i<vs.length;i++)
			vs[i].setVisibility(View.VISIBLE);
	}
	
	/**
	 * Uses the activity field, so call this only after onCreate.
	 */
	public final void showToast(String text) {
		Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
	}
	public final void showToastRes(int textRes) {
		Toast.makeText(activity, getString(textRes), Toast.LENGTH_SHORT).show();
	}
}
