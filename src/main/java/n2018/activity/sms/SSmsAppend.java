/*
 * Hosts the compose page for a new, reply, forward or rewrite SMS in a SmsAppendPageView. onCreate
 * reads the number, message and title extras, wires the send-result listener and binds the heat
 * service. Only once the service connects is the page filled with those extras, added and faded
 * in; after that a keyboard listener is installed and an input is focused. Result 1 from a send
 * retries through auto-login or the login page under request 2, and onActivityResult reruns
 * initViews when that login succeeds.
 */
package n2018.activity.sms;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.widget.EditText;

import com.sydalia.cn.nubia.m3z.R;

import n2018.activity.N2018BaseActivity;
import n2018.activity.SN2018BaseActivity;
import n2018.activity.login.LoginHelper;
import n2018.activity.login.LoginHelper.LoginCallback;
import n2018.activity.login.SLogin;
import n2018.util.Logger;

/**
 * 写短信页面
 *
 */
public class SSmsAppend extends SN2018BaseActivity {

	SmsAppendPageView pageView4;

	@Override
	protected final void onHeatServiceConnected() {
		// onCreate stores these extras before binding the service, so they are already set when
		// the connection arrives here.
		this.pageView4.setMessage(message);
		this.pageView4.setNumber(number);
		this.addPageView(this.pageView4, true);
		final View pageView = getPageView();
		N2018BaseActivity.fadeIn(500L, new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				addKeyboardShowListener(pageView4.getKeyboardShowListener());
				// A number without a message, as sent for reply and rewrite, focuses input 2; a
				// forward or a blank new message focuses input 1.
				if(message == null && number != null){ //回复短信
					pageView4.focusInput(2);
				}else{
					pageView4.focusInput(1);
				}
			}
		}, pageView);
	}

	@Override
	public final View[] getTouchableViews() {
		// Null-guarded so a call made before onCreate creates pageView4 returns null.
		return pageView4 != null ? pageView4.getIgnore() : null;
	}

	@Override
	public final EditText[] getEditTexts() {
		return pageView4 != null ? pageView4.getEdts() : null;
	}

	@Override
	protected void onDestroy() {
		this.unbindHeatService(null);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back refreshes the page view and then closes through finishPage instead of the default
		// back handling.
		this.pageView4.refresh();
		this.finishPage();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 1: RESULT_OK retries through the base class, and 0 (RESULT_CANCELED) closes the
		// page. Request 2 is the login for a send: success reruns initViews as a successful
		// auto-login does, and cancel shows a toast.
		if(requestCode==1){
			if (resultCode==RESULT_OK){ //重新登录成功
				super.onRetry();
			}else if (resultCode==0){//终止登录
				finish();
			}
		}else if(requestCode==2){
			switch (resultCode) {
				case SN2018BaseActivity.RESULT_OK:
					this.pageView4.initViews();
					break;

				case SN2018BaseActivity.RESULT_CANCELED:
					this.showToastRes(R.string.toast_sms_operate_cancel_send);
					break;
			}
		}
	}

	/**
	 * Both stay null when the extra is absent; onHeatServiceConnected uses which of them is null
	 * to pick the focused input.
	 */
	String number;
	String message;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = this.getIntent();
		this.number =  intent.getStringExtra("number"); //回复
		this.message =  intent.getStringExtra("message");//转发
		String title =  intent.getStringExtra("title");
		this.setTitleText(title != null ? title : this.getString(R.string.title_sms_new));
		this.setTitleBarType(1);
		this.pageView4 = new SmsAppendPageView(this.activity);
		this.pageView4.setOnSmsAppendPageViewListener(new IntResultListener() {

			@Override
			public void onResult(int code) {
				// Result 0 is a network error, so the heat service is rebound; 1 triggers
				// auto-login; 3 is a send failure toast; other codes are ignored.
				switch (code) {
					case 0:
						activity.runOnUiThread(new Runnable() {
							public void run() {
								bindHeatService();
								showToastRes(R.string.toast_http_result_error);
							}
						});
						break;

					case 1:
                        LoginHelper.autoLoginIfEnabled(activity, new LoginCallback() {
                            @Override
                            public void onLoginSuccess() {
                                activity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        pageView4.initViews();
                                    }
                                });
                            }

                            @Override
                            public void onLoginFailure() {
                                activity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        launchAutoInActivityForResult(SLogin.class,2);
                                    }
                                });
                            }
                        });
						break;

					case 3:
						activity.runOnUiThread(new Runnable() {
							public void run() {
								showToastRes(R.string.toast_sms_operate_send_fail);
							}
						});
						break;
				}
			}
		});
		this.setOnTitleBarListener(new TitleBarListener() {
			
			@Override
			public void onRightClick() {
			}
			
			@Override
			public void onBackClick() {
				// Calls only refresh, whereas onBackPressed also calls finishPage.
				pageView4.refresh();
			}
		});
		this.bindHeatService();
	}

	final void addKeyboardShowListener(final KeyboardShowListener listener) {
		final View decorView = this.getWindow().getDecorView();
		decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			@SuppressLint("NewApi")
			public void onGlobalLayout() {
				Rect r = new Rect();
				decorView.getWindowVisibleDisplayFrame(r);
			    // The keyboard counts as shown when the area below the visible frame exceeds a
			    // third of the root height. For example, height 1920 and frame bottom 1100 give
			    // 820, which is above 640, so it counts as visible.
			    int screenHeight = decorView.getRootView().getHeight();
			    int heightDifference = screenHeight - r.bottom;
			    boolean visible = heightDifference > screenHeight / 3;
			    Logger.log("screenHeight = " + screenHeight + ",heightDifference = " + heightDifference + ",visible = " + visible);
			    Logger.log("statusBarHeight = " + r.top + ",navigationBarHeight = " + (screenHeight - r.top - r.height()));
			    // The listener fires once. After reporting the height, the difference and the
			    // frame top, it removes itself, using the API 16 method where available and the
			    // deprecated one before that. Until then it rechecks on every layout pass.
			    if(visible){
                    if (listener != null) listener.onKeyboardChanged(screenHeight, heightDifference, r.top);
					ViewTreeObserver obs = decorView.getViewTreeObserver();
                    if (Build.VERSION.SDK_INT >= 16) {
                        obs.removeOnGlobalLayoutListener(this);
                    }else {
                        //noinspection deprecation
                        obs.removeGlobalOnLayoutListener(this);
                    }
			    }
			}
		});
	}
	
	@Override
	public final void onRetry() {
		super.onRetry();
	}
	
	/**
	 * Receives one call per addKeyboardShowListener registration, on the first layout where the
	 * keyboard is judged visible.
	 */
	public interface KeyboardShowListener{
		/**
		 * @param screenHeight  屏幕总高度
		 * @param heightDifference 屏幕总高度-可见部分高度：键盘高度（强行理解为键盘高度）
		 * @param statusBarHeight 状态栏高度
		 */
	    void onKeyboardChanged(int screenHeight, int heightDifference, int statusBarHeight);
	}
}
