/*
 * Shows a dialog-styled screen announcing a new app version, filled from the new_app_version and
 * new_app_information extras, with an alternate look when new_app_is_n2018 is set. The static
 * isShowing flag is true from onCreate until onDestroy. The Back key needs three fresh presses to
 * close the dialog. cancel returns result 37251, and check opens the download page in a browser.
 */
package com.sydalia.ui.Main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydalia.cn.nubia.m3z.R;

import n2018.util.Logger;
import n2018.util.ScreenInfo;

/**
 * FOTA新版本动态对话框
 *
 */

public class DialogActivity extends Activity {
	/**
	 * 是否正在显示
	 */
	public static boolean isShowing=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView for the no-title feature to take effect.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		isShowing=true;
		setContentView(R.layout.activity_dialog_new_version);
		TextView tvTitle=(TextView)findViewById(R.id.tvTitle);
		TextView tvMessage=(TextView)findViewById(R.id.tvMessage);
		Button btnCheck=(Button)findViewById(R.id.btnCheck);
		Button btnCancel=(Button)findViewById(R.id.btnCancel);
		View parent=(View)tvTitle.getParent();
		Intent in=getIntent();
		String version=in.getStringExtra("new_app_version");
		String info=in.getStringExtra("new_app_information");
		boolean isN2018=in.getBooleanExtra("new_app_is_n2018", false);
		tvMessage.setText(getResources().getString(R.string.info_new_app_version, version,info));
		if(isN2018){
			parent.setBackgroundResource(R.drawable.n2018_dialog_normal_bg);
			tvTitle.setTextColor(getResources().getColor(R.color.n2018_fota_text_normal_black));
			tvMessage.setTextColor(Color.GRAY);
			btnCheck.setTextColor(Color.GRAY);
			btnCancel.setTextColor(Color.GRAY);
			btnCancel.setBackgroundResource(R.drawable.n2018_dialog_normal_btn_left);
			btnCheck.setBackgroundResource(R.drawable.n2018_dialog_normal_btn_right);
		}
		ScreenInfo si=ScreenInfo.get(this);
		LinearLayout.LayoutParams params=(LinearLayout.LayoutParams)tvTitle.getLayoutParams();
		// The title width is three quarters of the screen width; e.g. 1080 gives 810.
		params.width=(int)(si.width/4F*3);
		tvTitle.setLayoutParams(params);
		// The Back press counter starts again each time the activity is created.
		keyPressCount=0;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Logger.debug("keyCode=" + keyCode + "|event.getRepeatCount()="
				+ event.getRepeatCount() + "|count=" + keyPressCount);
		// The first two Back presses are swallowed and the third closes the dialog. Repeat events
		// and other keys fall through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (event.getRepeatCount() == 0) {
				if (++keyPressCount >= 3) {
					return super.onKeyDown(keyCode, event);
				} else {
					return true;
				}
			}
		}

		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		isShowing=false;
	}
	
	public void cancel(View v){
		// Result code 37251 is what the starting activity receives after cancel.
		setResult(37251);
		finish();
	}
	public void check(View v){
		Intent i=new Intent();
		i.setData(Uri.parse("http://updates.example/lte/app/fota/latest-download.html"));
		i.setAction(Intent.ACTION_VIEW);
		// FLAG_ACTIVITY_NEW_TASK starts the browser in its own task, and this dialog stays open.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);
	}
	
	private int keyPressCount;
}
