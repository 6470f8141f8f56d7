/*
 * Shows a full-screen WebView that loads registerUrl, with a back image laid over its top-left
 * corner that finishes the activity with a slide-out animation. A loader dialog is started in
 * onCreate and stopped by PageWebViewClient when a page finishes loading.
 */
package com.pages.other;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.DialogHelper;
import com.sydalia.ui.UiUtils;

@SuppressWarnings("deprecation")
public class PageWebRTC2 extends Activity {
	private WebView webView;
	String registerUrl = "https://updates.example:8082/reg_srv?code=45?";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is added, so this call comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		DisplayMetrics dm = getResources().getDisplayMetrics();
		// density is the screen height passed through pxToDp; cellHeight is that value times 5/569
		// passed through dpToPx and truncated, e.g. 640 gives about 5.62 before conversion.
		float density = UiUtils.pxToDp((Context) this, (float) dm.heightPixels);
		int cellHeight = (int) UiUtils.dpToPx(this, density * 5 / 569);

		RelativeLayout background = new RelativeLayout(this);
		RelativeLayout.LayoutParams mainParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		background.setLayoutParams(mainParams);

		webView = new WebView(this);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setDefaultTextEncodingName("UTF-8");
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		webView.setWebViewClient(new PageWebViewClient());
		webView.setWebChromeClient(new WebChromeClient());
		// stopLoader runs before startLoaderCancelled, and onPageFinished calls stopLoader again
		// once a page has loaded.
		DialogHelper.stopLoader();
		getString(R.string.please_wait);
		DialogHelper.startLoaderCancelled(this);
		webView.setBackgroundColor(Color.parseColor("#C3232F"));
		

		background.addView(webView, mainParams);
		RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(
				cellHeight * 5, cellHeight * 7);
		backParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		backParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		backParams.topMargin = cellHeight * 4;
		backParams.leftMargin = cellHeight * 2;

		final ImageView backButton = new ImageView(this);
		backButton.setBackgroundColor(0);
		backButton.setOnTouchListener(new View.OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Pressing down shows a half-transparent white highlight and release or cancel
				// clears it; returning false lets the click listener still receive the tap.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					backButton.setBackgroundColor(0x80FFFFFF);
				} else if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL) {
					backButton.setBackgroundColor(0);
				}
				return false;
			}
		});
		backButton.setImageResource(R.drawable.back);
		backButton.setScaleType(ImageView.ScaleType.FIT_XY);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PageWebRTC2.this.finish();
				// Called right after finish so this exit uses the slide animations instead of the
				// default ones.
				PageWebRTC2.this.overridePendingTransition(R.anim.base_slide_remain,
						R.anim.base_slide_right_out);
			}
		});

		background.addView(backButton, backParams);

		setContentView(background);
		webView.loadUrl(registerUrl);
	}

	/**
	 * Keeps navigation inside the WebView and hides the loader when a page is done.
	 */
	private final class PageWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the url here and returning true cancels the original navigation, so each
			// link loads once, in this WebView.
			webView.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			DialogHelper.stopLoader();
		}
	}

}
