/*
 * Builds a URL filter settings screen: a checkbox that turns the filter on or off, a list widget
 * of filter URLs shown only while the box is checked, and an apply button. The constructor lays
 * out the views and starts a background fetch of the server's current settings. That result is
 * applied on the UI thread, which fills the shared urls list and sets the checkbox. Apply posts
 * the checkbox state and up to ten URLs on another background thread and reports the outcome by
 * toast.
 */
package com.zennora.set.advance;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.sydalia.session.HttpUtil;
import com.pages.other.utils.WdgLinearLayout;
import com.pages.other.utils.ViewFactory;
import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.DialogHelper;
import com.sydalia.ui.Main.Reloadable;
import com.sydalia.ui.MainActivity;
import com.sydalia.ui.TitleContextHolder;
import com.sydalia.ui.UiUtils;
import com.zennora.set.top_tek_QR_list;

import java.util.ArrayList;

import n2018.util.ScreenInfo;

public class SetURLFilterLayout extends WdgLinearLayout implements Reloadable {
	CheckBox enableCheckBox;

	top_tek_QR_list urlList;

	public SetURLFilterLayout(final Context context) {
		super(context);
		final ScreenInfo screenInfo = ScreenInfo.get(context);
		enableCheckBox = ViewFactory.addCheckBoxRow(scrollContent,
				context.getString(R.string.urlfiltersetting_enableurlfilter),
				context.getString(R.string.urlfiltersetting_warning));
		enableCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// urlList is created after this listener is attached, so the null check makes any
				// checked change before that point do nothing.
				if (urlList != null) {
					if (enableCheckBox.isChecked()) {
						urlList.setVisibility(View.VISIBLE);
					} else {
						urlList.setVisibility(View.GONE);
					}
				}
			}
		});
		
		{
			LinearLayout listPanel = new LinearLayout(context);
			listPanel.setOrientation(LinearLayout.VERTICAL);
			listPanel.setPadding(screenInfo.padding, 0, screenInfo.padding, 0);
			scrollContent.addView(listPanel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			// The widget receives this list instance, loading later clears and refills the same
			// instance, and applyUrlFilterSettings reads it, so all three work on one list.
			urls = new ArrayList<String>();
			urlList = new top_tek_QR_list(getContext(), urls, top_tek_QR_list.ListMode.URL);
			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			p.topMargin = screenInfo.margin;
			listPanel.addView(urlList, p);
		}
		ViewFactory.addButton(bottomContainer, context.getString(R.string.apply)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				applyUrlFilterSettings();
			}
		});
		DialogHelper.stopLoader();
		Context loaderContext = getContext();
		getContext().getString(R.string.please_wait);
		DialogHelper.startLoaderCancelled(loaderContext);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String url;
				// Joins the path without doubling the slash: a server URL ending in "/" gets
				// "mark_set_url.w.xml" and any other gets "/mark_set_url.w.xml".
				if (MainActivity.getServerUrl().endsWith("/")) {
					url = MainActivity.getServerUrl() + "mark_set_url.w.xml";
				} else {
					url = MainActivity.getServerUrl() + "/mark_set_url.w.xml";
				}
				HttpUtil.HttpResult httpResult = HttpUtil.httpGet(url);
				// A status code of 0 counts as a successful request here; any other code goes to
				// the last branch, which stops the loader, shows a toast and broadcasts the data
				// failure action.
				if (httpResult.statusCode == 0) {
					boolean success = false;
					String body = httpResult.body;
					// The reply counts as valid only if it contains all three opening tags, dsc,
					// enable and url_filter; if any one is missing, success stays false.
					if (body.indexOf("<dsc>") != -1 && body.indexOf("<enable>") != -1 && body.indexOf("<url_filter>") != -1) {
						success = true;
						final String enable = UiUtils.extractXmlValue(body, "<enable>", "</enable>");
						// holder carries the whole reply body as its title so the tag extraction
						// below can walk through it.
						final TitleContextHolder holder = new TitleContextHolder();
						holder.title = body;
						((Activity) getContext()).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								urls.clear();
								// The loop ends only when extractBetweenTags returns null, so each
								// call has to move on through the holder's text; entries equal to
								// "-" are dropped.
								while (true) {
									String u = UiUtils.extractBetweenTags(holder, "<url>", "</url>");
									if (u == null) {
										break;
									}
									if (!u.equals("-")) {
										urls.add(u);
									}
								}
								// "xx-kk" is a placeholder entry, never sent as a URL
								if (urls.size() < 10) {
									urls.add("xx-kk");
								}
								// Only an enable value of exactly "0" turns the filter off; any
								// other value checks the box and shows the list.
								if (enable.equals("0")) {
									enableCheckBox.setChecked(false);
									urlList.items = urls;
									urlList.setVisibility(View.GONE);
								} else {
									enableCheckBox.setChecked(true);
									urlList.items = urls;
									urlList.setVisibility(View.VISIBLE);
								}
								urlList.refresh();
							}
						});
					}
					// A reply that failed the tag check and looks like a login page means the
					// session is gone, so the auth lost action is broadcast and this branch does
					// not stop the loader.
					if (!success && UiUtils.isLoginPage(body)) {
						Intent i = new Intent();
						i.setAction("com.sydalia.webserver.auth.lost");
						getContext().sendBroadcast(i);
					} else {
						try {
							// Any other reply, valid or not, waits half a second and then stops
							// the loader on the UI thread.
							Thread.sleep(500);
						} catch (Exception e) {
							e.printStackTrace();
						}
						((Activity) getContext()).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								DialogHelper.stopLoader();
							}
						});
					}
				} else {
					((Activity) getContext()).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							DialogHelper.stopLoader();
							Toast.makeText(getContext(), R.string.getting_data_failed, Toast.LENGTH_SHORT).show();
							Intent i = new Intent();
							i.setAction("com.sydalia.fail.get.data");
							getContext().sendBroadcast(i);
						}
					});
				}
			}
		}).start();
	}

	ArrayList<String> urls;
	int maxUrls = 15;

	public final void applyUrlFilterSettings() {
		Context loaderContext = getContext();
		getContext().getString(R.string.please_wait);
		DialogHelper.startLoaderCancelled(loaderContext);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String url;
				if (MainActivity.getServerUrl().endsWith("/")) {
					url = MainActivity.getServerUrl() + "wxml/set_url.xml";
				} else {
					url = MainActivity.getServerUrl() + "/wxml/set_url.xml";
				}
				StringBuffer post = new StringBuffer();
				if (enableCheckBox.isChecked()) {
					HttpUtil.appendParam(post, "enable", "1");
					// Only the first ten entries, indices 0 to 9, are sent. The placeholder is
					// skipped but keeps its index, so for [a, b, xx-kk] the post holds enable=1,
					// url0=a and url1=b, with no url2.
					for (int i = 0; i < urls.size(); i++) {
						if (i > 9) {
							break;
						}
						String name = "url" + String.valueOf(i);
						if (urls.get(i).equals("xx-kk")) {
							continue;
						}
						HttpUtil.appendUrlParam(post, name, UiUtils.escapeUrlParam(urls.get(i)));
					}
				} else {
					HttpUtil.appendParam(post, "enable", "0");
					for (int i = 0; i < 10; i++) {
						String name = "url" + String.valueOf(i);
						String value;
						// The placeholder goes out empty; with three URLs plus the placeholder,
						// url0 to url2 carry values and url3 to url9 go out empty.
						if (i < urls.size()) {
							value = urls.get(i);
							if (value.equals("xx-kk")) {
								value = "";
							}
						} else {
							value = "";
						}
						HttpUtil.appendUrlParam(post, name, value);
					}
				}
				HttpUtil.HttpResult httpResult = HttpUtil.httpPost(url, post.toString());
				if (httpResult.statusCode != 0) {
					HttpUtil.showGetDataFailure(getContext());
					return;
				}
				String response = httpResult.body;
				// A login page reply means authentication was lost, so a toast is shown and the
				// loader is stopped on the UI thread, and the auth lost action is broadcast.
				if (UiUtils.isLoginPage(response)) {
					((Activity) getContext()).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getContext(), R.string.auth_lost, Toast.LENGTH_SHORT).show();
							DialogHelper.stopLoader();
						}
					});
					Intent i = new Intent();
					i.setAction("com.sydalia.webserver.auth.lost");
					getContext().sendBroadcast(i);
					return;
				}
				boolean successedSet = true;
				// A reply holding <enable>1</enable> counts as success. A reply whose enable tag
				// holds any other value counts as failure. A reply without the enable tag gets the
				// data failure notice and ends here with no result toast.
				if (response.indexOf("<enable>1</enable>") != -1) {
					successedSet = true;
				} else if (UiUtils.extractXmlTagValue(response, "enable") == null) {
					HttpUtil.showGetDataFailure(getContext());
					return;
				} else {
					successedSet = false;
				}
				final boolean succeeded = successedSet;
				((Activity) getContext()).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// On success the hosting activity is finished, which closes the screen; on
						// failure it stays open with only the failure toast.
						if (succeeded) {
							Toast.makeText(getContext(), R.string.operation_succeeds, Toast.LENGTH_SHORT).show();
							((Activity) getContext()).finish();
						} else {
							Toast.makeText(getContext(), R.string.operation_failed, Toast.LENGTH_SHORT).show();
						}
						DialogHelper.stopLoader();
					}
				});
			}
		}).start();
	}

	/**
	 * Reloading does nothing; the settings are fetched only once, in the constructor.
	 */
	@Override
	public final void refresh() {

	}

}
