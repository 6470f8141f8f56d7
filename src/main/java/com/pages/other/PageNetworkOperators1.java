/*
 * Drives a network-operator settings screen against a web server: radio clicks start HTTP form
 * posts on background threads, and the replies update radio buttons, panel visibility and an
 * operator list on the UI thread. startRequest sends roaming, mode, search or register requests to
 * operatorUrl; a reply carrying all four status tags either triggers a list reload or updates the
 * widgets. fetchOperatorPage pulls the operator list from authUrl ten entries per page,
 * parseOperators appends each page to operatorList, and the last page hands the list to
 * OperatorAdapter. Non-200 replies, and exceptions outside a list load, go through
 * onRequestFailed, which broadcasts an error and stops the loader.
 */
package com.pages.other;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.DialogHelper;
import com.sydalia.ui.UiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

@SuppressWarnings("deprecation")
public final class PageNetworkOperators1 implements View.OnClickListener {

	Context context;
	OperatorAdapter adapter;
	LinearLayout loadingLayout;
	ViewGroup panel;
	Button confirmButton;
	TextView tipMessage;
	RadioButton roamEnableButton;
	RadioButton roamDisableButton;
	RadioButton modeAutoButton;
	RadioButton modeManualButton;
	/**
	 * When true, a failed startRequest reloads the operator list instead of reporting failure; it
	 * is cleared once a reply has been applied.
	 */
	boolean loading;
	boolean locked;
	boolean tipVisible;
	boolean showPanel;
	/**
	 * Row of the adapter whose plmn a type 6 register request sends.
	 */
	int selectedPosition;
	/**
	 * Index across all pages of the entry the server marks with status 2; set by parseOperators.
	 */
	int selectedIndex;
	/**
	 * Filled by background threads in fetchOperatorPage and copied into the adapter on the UI
	 * thread.
	 */
	List<Map<String, String>> operatorList;

	/**
	 * Indexed by operator status, which parseOperators keeps within 0 to 3, so it needs at least
	 * four entries.
	 */
	String[] statusLabels;

	String operatorUrl;
	String authUrl;

	public class NOLinearlayout extends LinearLayout {

		protected NOLinearlayout() {
			super(null);
		}

	}

	@Override
	public final void onClick(View v) {
		context.getString(R.string.please_wait);
		DialogHelper.startLoaderCancelled(context);
		// v must be a RadioButton, and only a click that leaves it checked starts a request; ids 1
		// to 4 map to the request types with the same numbers.
		RadioButton r = (RadioButton) v;
		if (r.isChecked()) {
			if (r.getId() == 1) {
				startRequest(1);
			} else if (r.getId() == 2) {
				startRequest(2);
			} else if (r.getId() == 3) {
				startRequest(3);
			} else if (r.getId() == 4) {
				startRequest(4);
			}
		}
	}

	private void onRequestFailed() {
		// May run on a worker thread, so only the loader dismissal is posted to the UI thread.
		Intent intent = new Intent("com.sydalia.fail.get.data");
		context.sendBroadcast(intent);
		((Activity) context).runOnUiThread(new Runnable() {

			@Override
			public final void run() {
				DialogHelper.stopLoader();
			}
		});
	}

	@SuppressWarnings("deprecation")
	private void startRequest(final int requestType) {
		// Types 1 and 2 set loadingLayout's visibility on the calling thread before the worker
		// starts; other types leave it alone.
		if (requestType == 1) {
			loadingLayout.setVisibility(View.INVISIBLE);
		} else if (requestType == 2) {
			loadingLayout.setVisibility(View.VISIBLE);
		}

		new Thread(new Runnable() {

			@SuppressWarnings("deprecation")
			@Override
			public final void run() {
				HttpPost httpPost = UiUtils.createHttpPost(operatorUrl);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// Types 1 to 4 set roaming or mode, type 5 starts a search and type 6 registers
				// the plmn of the row at selectedPosition; any other type posts an empty form.
				if (requestType == 1) {
					params.add(new BasicNameValuePair("roam", "0"));
				} else if (requestType == 2) {
					params.add(new BasicNameValuePair("roam", "1"));
				} else if (requestType == 3) {// automatic mode
					params.add(new BasicNameValuePair("mode", "0"));
				} else if (requestType == 4) {// manual mode
					params.add(new BasicNameValuePair("mode", "1"));
				} else if (requestType == 5) {// start operator search
					params.add(new BasicNameValuePair("start", "1"));
				} else if (requestType == 6) {// register to the selected operator
					String PLMN = ((Map<String, String>) adapter
							.getItem(selectedPosition)).get("plmn");
					params.add(new BasicNameValuePair("plmn", PLMN));
				}
				try {
					HttpEntity httpEntity = new UrlEncodedFormEntity(params,
							"UTF-8");
					httpPost.setEntity(httpEntity);
					HttpClient httpClient = UiUtils
							.createHttpClientWithTimeout(20 * 1000);
					HttpResponse httpResponse = httpClient.execute(httpPost);
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						String html = EntityUtils.toString(
								httpResponse.getEntity(), "UTF-8");
						// When UiUtils.isLoginPage matches the reply, an auth-lost broadcast is
						// sent and the loader is stopped without parsing anything.
						if (UiUtils.isLoginPage(html)) {
							Intent intent = new Intent();
							intent.setAction("com.sydalia.webserver.auth.lost");
							context.sendBroadcast(intent);
							((Activity) context).runOnUiThread(new Runnable() {

								@Override
								public final void run() {
									DialogHelper.stopLoader();
								}
							});
						} else if (html.indexOf("<roam>") != -1
								&& html.indexOf("<mode>") != -1
								&& html.indexOf("<search>") != -1
								&& html.indexOf("<register>") != -1) {
							final String register = UiUtils.extractXmlValue(
									html, "<register>", "</register>");
							// A search reply is already on this worker thread, so the list reload
							// can do its blocking fetch directly.
							if (requestType == 5) {
								operatorList.clear();
								fetchOperatorPage(0);
							} else {
								((Activity) context).runOnUiThread(new Runnable() {

									public final void run() {
										if (requestType == 1) {
											roamEnableButton.setChecked(true);
											roamDisableButton.setChecked(false);
											if (tipVisible) {
												hideView(tipMessage);
											}
											if (modeManualButton.isChecked()
													&& showPanel && !locked) {
												panel.setVisibility(View.INVISIBLE);
												confirmButton
														.setVisibility(View.INVISIBLE);
											}
										} else if (requestType == 2) {
											roamEnableButton.setChecked(false);
											roamDisableButton.setChecked(true);
											if (tipVisible) {
												showView(tipMessage);
											}
											if (modeManualButton.isChecked()
													&& showPanel && !locked) {
												panel.setVisibility(View.VISIBLE);
												confirmButton
														.setVisibility(View.VISIBLE);
											}
										} else if (requestType == 3) {
											modeAutoButton.setChecked(true);
											modeManualButton.setChecked(false);
											if (showPanel && !locked) {
												panel.setVisibility(View.INVISIBLE);
												confirmButton
														.setVisibility(View.INVISIBLE);
											}
										} else if (requestType == 4) {
											modeAutoButton.setChecked(false);
											modeManualButton.setChecked(true);
											if (showPanel && !locked) {
												panel.setVisibility(View.VISIBLE);
												confirmButton
														.setVisibility(View.VISIBLE);
											}
										} else if (requestType == 6) {
											if (register.equals("0")) {
												// This runnable runs on the UI thread, so the
												// blocking list fetch moves to a new thread.
												new Thread(new Runnable() {

													@Override
													public final void run() {
														operatorList.clear();
														fetchOperatorPage(0);
													}
												}).start();
											} else {
												Toast
														.makeText(
																context,
																context
																		.getString(R.string.networkoperatorssetting_operators_connfail),
																Toast.LENGTH_SHORT)
														.show();
												// A failed registration switches the buttons back to
												// automatic and sends a type 3 request, whose reply
												// stops the loader.
												modeAutoButton.setChecked(true);
												modeManualButton.setChecked(false);
												startRequest(3);
											}
										}
										// Type 6 leaves the loader up because the list reload or
										// the follow-up type 3 request stops it.
										if (requestType != 6)
											DialogHelper.stopLoader();
										loading = false;
									}
								});
							}

						}

					} else {
						onRequestFailed();
					}
				} catch (Exception e) {
					// While a list load is flagged, an exception here restarts the operator list
					// from page 0 rather than reporting failure.
					if (loading) {
						operatorList.clear();
						fetchOperatorPage(0);
					} else {
						onRequestFailed();
					}
				}
			}
		}).start();
	}

	private void fetchOperatorPage(final int pageIndex) {
		// Both the try and the catch end in return, so the loop body runs once per call.
		while (true) {
			try {
				HttpPost httpPost = UiUtils.createHttpPost(authUrl);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("page", pageIndex + ""));
				HttpEntity httpEntity = new UrlEncodedFormEntity(params,
						"UTF-8");
				httpPost.setEntity(httpEntity);
				HttpClient httpClient = UiUtils
						.createHttpClientWithTimeout(20 * 1000);
				HttpResponse httpResponse = httpClient.execute(httpPost);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					String html = EntityUtils.toString(
							httpResponse.getEntity(), "UTF-8");

					String opCnt = UiUtils.extractXmlValue(html,"<cnt>", "</cnt>");
					// Counts the entries left from this page on: a cnt of 23 gives 23, 13 and 3
					// for pages 0, 1 and 2, so three pages are fetched before the adapter is
					// updated. A non-numeric cnt throws and ends in the catch.
					int cnt = Integer.valueOf(opCnt) - pageIndex * 10;

					parseOperators(html, pageIndex);
					if (cnt > 10) {
						// The next page is fetched recursively on the same thread; a deeper call
						// reports its own failures and returns.
						fetchOperatorPage(pageIndex + 1);
					} else {
						((Activity) context).runOnUiThread(new Runnable() {

							@Override
							public final void run() {
								adapter.setOperators(operatorList);
								DialogHelper.stopLoader();
								loading = false;
							}
						});
					}

				} else {
					onRequestFailed();
				}
				return;
			} catch (Exception e) {
				// give up on this page and report the failure
				onRequestFailed();
				return;
			}
		}
	}

	private void parseOperators(String html, int pageIndex) {
		// Each entry between "<op>" and "</op>" is a comma list of status, quoted name, a field
		// not read here, and plmn. Text before the first "<op>" has no closing tag and is skipped.
		String ops[] = html.split("<op>");
		int j = 0;
		for (int i = 0; i < ops.length; i++) {
			if (ops[i].indexOf("</op>") != -1) {
				String data = ops[i].substring(0, ops[i].indexOf("</op>"));
				// Entries containing a hyphen are left out of the list but still advance j, so
				// selectedIndex counts them.
				if (data.indexOf("-") == -1) {
					Map<String, String> operator = new HashMap<String, String>();
					String[] items = data.split(",");
					operator.put("name", items[1].replace("\"", ""));
					int status = Integer.valueOf(items[0]);
					if (status == 2) {
						operator.put("status", statusLabels[status]);
						operator.put("choose", "1");
						// For example, the third entry (j = 2) on page 1 gives 12.
						selectedIndex = pageIndex * 10 + j;
					} else {
						// Status 2 was handled above; any value outside 0 to 3 is shown with label
						// 0.
						if (status < 0 || status > 3) {
							status = 0;
						}
						operator.put("status", statusLabels[status]);
						operator.put("choose", "0");
					}
					operator.put("plmn", items[3]);
					operatorList.add(operator);
				}

				j++;
			}
		}
	}

	public static final void showView(View v) {
		v.setVisibility(View.VISIBLE);
	}

	public static final void hideView(View v) {
		// INVISIBLE hides the view but keeps its layout space.
		v.setVisibility(View.INVISIBLE);
	}

	final class OperatorAdapter extends BaseAdapter {

		List<Map<String, String>> operators;

		public final void setOperators(List<Map<String, String>> operators) {
			// Replaces the adapter's contents with a copy of the given list and redraws.
			this.operators.clear();
			if (operators.size() > 0) {
				this.operators.addAll(operators);
			}
			this.notifyDataSetChanged();
		}

		@Override
		public final int getCount() {
			return operators.size();
		}

		@Override
		public final Object getItem(int position) {
			return operators.get(position);
		}

		@Override
		public final long getItemId(int position) {
			return position;
		}

		@Override
		public final View getView(int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			// Inflates a row only when none is recycled and caches its three text views in a
			// ViewHolder tag; recycled rows reuse that tag.
			if (null == convertView) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.page_network_operators_lv, null);
				holder = new ViewHolder();

				holder.nameView = (TextView) convertView
						.findViewById(R.id.tv1);
				holder.statusView = (TextView) convertView
						.findViewById(R.id.tv2);
				holder.chooseView = (TextView) convertView
						.findViewById(R.id.tv3);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			String name = operators.get(position).get("name");
			String status = operators.get(position).get("status");
			String choose = operators.get(position).get("choose");
			holder.nameView.setText(name);
			holder.statusView.setText(status);
			// The check drawable marks the operator with choose 1, and every other row resets a
			// recycled row to a transparent background.
			if (choose.equals("1")) {
				holder.chooseView.setBackgroundResource(R.drawable.grid_check_on);
			} else {
				holder.chooseView.setBackgroundColor(0);
			}

			return convertView;
		}

		final class ViewHolder {
			TextView nameView;
			TextView statusView;
			TextView chooseView;
		}

	}
}
