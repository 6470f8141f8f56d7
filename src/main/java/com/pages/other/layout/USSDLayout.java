/*
 * Builds an Android screen that posts USSD codes to the server given by
 * MainActivity.getServerUrl() and shows each sent code and each reply in a growing history list.
 * The constructor builds the spinner, the input field, two warning texts and the Cancel and Send
 * buttons. It then starts one background thread that reads the connection mode and the network
 * status, enables the controls when connected, and calls initViews to choose the endpoint stored
 * in actionUrl. startPolling runs a timer every second that fetches the result, adds replies to
 * the history, switches actionUrl and resultMode, and counts down countdown after each send;
 * refresh stops that timer. Fields such as actionUrl, countdown, resultText and resultCode are
 * written on worker and timer threads and read on the UI thread, and errors or login pages are
 * reported by broadcasts.
 */
package com.pages.other.layout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.pages.other.utils.ViewFactory;
import com.pages.other.utils.WdgLinearLayout;
import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.Main.Reloadable;
import com.sydalia.ui.MainActivity;
import com.sydalia.ui.TitleContextHolder;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.common.DialogHelper;
import com.zennora.set.SpinnerTextAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import n2018.util.ScreenInfo;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * Implements Reloadable so that refresh can stop the polling timer. It places its input area in
 * the inherited titleContainer, the history in scrollContent and the buttons in bottomContainer.
 */
public class USSDLayout extends WdgLinearLayout implements Reloadable {
	int textSize = 15;
	int errorColor = Color.RED; // 红色
	int textColor = 0xff999999; // 灰色
	/**
	 * Set by initViews to true when the server's action value is "1", and to false otherwise.
	 */
	protected boolean isAnswerMode = false;

	/**
	 * Written by the polling task from the first character of the result code; the value 1 enables
	 * Cancel after a reply is shown.
	 */
	int resultMode = 0; // 0：发送 1：应答
	/**
	 * connected and terminated are set once by the startup thread from netstatus, and they decide
	 * which enable or warning branch the UI takes.
	 */
	boolean connected = false; // 判断是否连接到服务商
	boolean terminated = false; // 判断是否中止网络连接
	/**
	 * Guards startPolling so that only one Timer exists; refresh clears it so that polling can
	 * start again.
	 */
	private boolean timerRunning = false;
	Timer timer = null;
	TimerTask timerTask = null;

	/**
	 * Each send copies this into countdown, so the poller waits about eight one-second ticks for a
	 * reply before giving up.
	 */
	static int maxRetryCount = 8; // 最大重试次数
	/**
	 * -1 means no send is waiting; any value of 0 or more is counted down by the polling task.
	 */
	int countdown = -1;
	/**
	 * Endpoint that Send posts to; initViews, a successful cancel and the poller each overwrite
	 * it.
	 */
	String actionUrl;
	protected String resultText;
	String resultCode = null;

	Spinner selectSpinner; // 选择框
	EditText inputField; // 输入框
	TextView inputHintView; // 不能为空文本提示
	TextView networkNotWorkView; // 网络不能用提示
	TextView networkNotRightView; // 网络不对的提示
	LinearLayout historyLayout; // 历史框
	Button cancelButton;
	Button sendButton;
	/**
	 * Parsed from the <mode> value; only the value 1 is told apart from the rest.
	 */
	private int connectMode;// 网络的连接模式
	private boolean isConnectMode = false;// 有的网络没有移动数据，只有拨号的时候选项为否，其它为true

	public USSDLayout(Context context) {
		super(context);

		ScreenInfo si = ScreenInfo.get(context);
		// Adjusts textSize with DialogHelper.fitTextSizeToWidth, using a long sample string and a
		// 25 dp value; the result sizes the spinner items and the warning texts.
		this.textSize = DialogHelper.fitTextSizeToWidth(getContext(),
				this.textSize, UiUtils.dpToPx(getContext(), 25.0F),
				"---Admin From Wan:-----------Nonaktifkan--------Aktifkan-----");

		/* region 添加视图 **/

		titleContainer.setVisibility(LinearLayout.VISIBLE);

		// 隐藏标题部分
		for (int i = 0; i < titleContainer.getChildCount(); i++) {
			titleContainer.getChildAt(i).setVisibility(LinearLayout.GONE);
		}
		// Depends on the view tree of the base layout: index 1 of the grandparent of scrollContent
		// is hidden, so changing that tree breaks the cast or the index.
		ViewGroup parent = (ViewGroup) scrollContent.getParent()
				.getParent();
		parent.getChildAt(1).setVisibility(LinearLayout.GONE);

		// 添加选项/输入部分
		LinearLayout mainContent = new LinearLayout(context);
		mainContent.setOrientation(LinearLayout.VERTICAL);
		mainContent.setBackgroundResource(R.drawable.bg_shadow_layout_bottom);
		mainContent.setPadding(0, si.margin, 0, si.bottomMargin);
		titleContainer.addView(mainContent, new LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		// 添加输入区域
		selectSpinner = ViewFactory.addSpinner(mainContent,
				context.getString(R.string.ussd_select));

		String[] selectItems = context.getResources().getStringArray(
				R.array.ussd_select_items);
		SpinnerTextAdapter selectAdapter = new SpinnerTextAdapter(selectItems,
				this.textSize, context);
		selectSpinner.setAdapter(selectAdapter);
		// Stays disabled until the startup thread reports a connection.
		selectSpinner.setEnabled(false);

		// 输入框
		inputField = ViewFactory.addInputField(mainContent,
				context.getString(R.string.ussd_input),
				32, false);
		// Disabled, like the spinner, until a connection is confirmed; the spinner listener then
		// sets the hint.
		inputField.setEnabled(false);
		inputField.setHint("");
		// The third child of the input row, as built by ViewFactory.addInputField, is used as the
		// warning text for empty input.
		inputHintView = (TextView) ((ViewGroup) inputField.getParent())
				.getChildAt(2);

		// 网络不可用提示
		networkNotWorkView = addTextView(mainContent,
				context.getString(R.string.ussd_warning_networknotwork));

		// 服务商出错
		networkNotRightView = addTextView(mainContent,
				context.getString(R.string.ussd_warning_networknotright));
		networkNotWorkView.setVisibility(View.GONE);
		networkNotRightView.setVisibility(View.GONE);

		historyLayout = new LinearLayout(context);
		historyLayout.setPadding(si.sideMargin, 0, si.sideMargin, si.margin);
		historyLayout.setOrientation(LinearLayout.VERTICAL);

		LayoutParams lpHistory = new LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lpHistory.topMargin = si.margin;
		scrollContent.addView(historyLayout, lpHistory);

		// 添加底部按钮
		cancelButton = ViewFactory.addButton(bottomContainer, 0,
				context.getString(R.string.cancel));
		// Posts cancel=1 to the cancel endpoint. If the reply has <cancel>0</cancel>, later sends
		// go to the send endpoint, polling is started (this does nothing if it already runs), and
		// Cancel is disabled.
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				com.sydalia.ui.DialogHelper.startLoader(context);

				new Thread(new Runnable() {
					@Override
					public void run() {
						String url = "";
						// The endsWith check adds a slash only when the server URL lacks one.
						if (MainActivity.getServerUrl().endsWith("/")) {
							url = MainActivity.getServerUrl()
									+ "wxml/ussd_cancel.xml";
						} else {
							url = MainActivity.getServerUrl()
									+ "/wxml/ussd_cancel.xml";
						}
						boolean status = false;
						List<NameValuePair> postParams = new ArrayList<NameValuePair>();
						postParams.add(new BasicNameValuePair("cancel", "1"));

						try {
							HttpPost httpPost = UiUtils.createHttpPost(url);
							// 发送post请求
							httpPost.setEntity(new UrlEncodedFormEntity(
									postParams, HTTP.UTF_8));
							HttpClient httpClient = UiUtils
									.createHttpClientWithTimeout(20000);
							HttpResponse httpResp = httpClient
									.execute(httpPost);

							if (httpResp.getStatusLine().getStatusCode() == 200) {
								String result = EntityUtils.toString(httpResp
										.getEntity());

								// A login page triggers the broadcast, but parsing still goes on.
								if (UiUtils.isLoginPage(result)) {
									broadcastAuthLost();
								}

								if (result.indexOf("<cancel>") != -1) {
									String state = UiUtils.extractXmlValue(
											result, "<cancel>", "</cancel>");
									if (state.equals("0")) {
										status = true;
										actionUrl = MainActivity
												.getServerUrl()
												+ "wxml/ussd_send.xml";
										startPolling();
									}
								}
							} else {
								broadcastFetchFailed();
							}
						} catch (Exception e) {
							e.printStackTrace();
							broadcastFetchFailed();
						}

						// Copied to a final local so that the UI-thread Runnable can read it.
						final boolean result = status;
						((Activity) context).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (result) {
									cancelButton.setEnabled(false);
								}
								// The loader is stopped whether the cancel succeeded or failed.
								com.sydalia.ui.DialogHelper.stopLoader();
							}
						});
					}
				}).start();
			}
		});

		// 默认禁用
		cancelButton.setEnabled(false);

		sendButton = ViewFactory.addButton(bottomContainer, si.margin,
				context.getString(R.string.ussd_send));
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				inputHintView.setVisibility(View.INVISIBLE);
				String content = inputField.getText().toString();
				// Empty input falls back to the hint. With spinner item 0 the hint is "*123#", so
				// that code is sent; with another item the hint is "", so the empty-input warning
				// is shown.
				if (content.length() <= 0) {
					content = inputField.getHint().toString();
				}
				// 判断输入框中是否为空
				if (content.length() > 0) {
					inputField.setText("");
					// A dashed divider is added only between entries, never above the first one.
					boolean hasPrevious = historyLayout.getChildCount() > 0;
					ScreenInfo si = ScreenInfo.get(context);
					if (hasPrevious) {
						View line = new View(context);
						line.setBackgroundResource(R.drawable.bg_dashed_andscape);
						line.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

						LayoutParams lp = new LayoutParams(
								ViewGroup.LayoutParams.FILL_PARENT, si.dividerHeight);
						lp.topMargin = si.margin;
						historyLayout.addView(line, lp);
					}

					TextView tv = new TextView(context);
					tv.setTextSize(15.0F);
					tv.setTextColor(textColor);
					tv.setText(context.getString(R.string.ussd_send) + ": "
							+ content);

					LayoutParams lp = new LayoutParams(
							ViewGroup.LayoutParams.FILL_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					// The first entry uses firstMargin and later entries use the normal margin.
					if (!hasPrevious) {
						lp.topMargin = si.firstMargin;
					} else {
						lp.topMargin = si.margin;
					}

					historyLayout.addView(tv, lp);

					// 发送请求
					final String sendContent = content;

					// This loader is not stopped by the send thread; the poller stops it when a
					// result arrives or when countdown reaches 0.
					com.sydalia.ui.DialogHelper.startLoader(context);

					new Thread(new Runnable() {
						@Override
						public void run() {
							// Starts the wait that the polling task counts down, once per second,
							// for this send.
							countdown = maxRetryCount;
							List<NameValuePair> postParams = new ArrayList<NameValuePair>();
							postParams.add(new BasicNameValuePair("send",
									sendContent));

							try {
								HttpPost httpPost = UiUtils
										.createHttpPost(actionUrl);
								Log.v("ADDC", "url_statu->" + actionUrl + ",send=" + sendContent);
								httpPost.setEntity(new UrlEncodedFormEntity(
										postParams, HTTP.UTF_8));

								HttpClient httpClient = UiUtils
										.createHttpClientWithTimeout(20000);
								HttpResponse httpResp = httpClient
										.execute(httpPost);

								// The reply body is only checked for a login page; the USSD answer
								// itself arrives through ussd_res in the polling task.
								if (httpResp.getStatusLine().getStatusCode() == 200) {
									String result = EntityUtils
											.toString(httpResp.getEntity());

									if (UiUtils.isLoginPage(result)) {
										broadcastAuthLost();
									}
								} else {
									broadcastFetchFailed();
								}
							} catch (Exception e) {
								e.printStackTrace();
								broadcastFetchFailed();
							}

							((Activity) context).runOnUiThread(new Runnable() {
								public void run() {
								}
							});
						}
					}).start();
				} else {
					inputHintView.setVisibility(View.VISIBLE);
					inputHintView.setText(context
							.getString(R.string.w_errorinvalidinput));
				}
			}
		});
		// Enabled only by the startup thread once it has found a connection.
		sendButton.setEnabled(false);

		selectSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View arg1, int selected, long id) {
						// Item 0 locks the field and offers "*123#" as the default code to send;
						// the other items unlock it for free entry. Both branches clear the text.
						if (selected == 0) {
							inputField.setEnabled(false);
							inputField.setText("");
							inputField.setHint("*123#");
						} else {
							inputField.setEnabled(true);
							inputField.setText("");
							inputField.setHint("");
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});

		/* endregion **/

		/* region 初始化视图数据 **/

		com.sydalia.ui.DialogHelper.startLoader(context);

		// Runs three blocking requests in a fixed order. The mode query must come first because
		// its isConnectMode result gates the status check, and initViews runs last on the same
		// thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean status = true;
				// 查询连接网络的模式
				String connectModeUrl = "";
				if (MainActivity.getServerUrl().endsWith("/")) {
					connectModeUrl = MainActivity
							.getServerUrl() + "mark_set_net.w.xml";
				} else {
					connectModeUrl = MainActivity
							.getServerUrl() + "/mark_set_net.w.xml";
				}
				// If the mode query fails, this stays false, so the network is treated as
				// unavailable even when netstatus is 9.
				isConnectMode = false;
				try {
					HttpGet httpGet =
							UiUtils.createHttpGet(connectModeUrl);
					HttpClient httpClient =
							UiUtils.createHttpClientWithTimeout(8000);
					HttpResponse httpResp = httpClient.execute(httpGet);
					if (httpResp.getStatusLine().getStatusCode() == 200) {
						String result =
								EntityUtils.toString(httpResp.getEntity());

						if (UiUtils.isLoginPage(result)) {
							broadcastAuthLost();
						}

						// 解析XML数据
						TitleContextHolder netFormat = new TitleContextHolder();
						String connMode = UiUtils.extractXmlValue(result, "<mode>",
								"</mode>");
						Log.v("ADDC","connectMode网络连接模式："+connMode);
						// Integer.valueOf throws on a non-numeric value; the catch below then
						// broadcasts and leaves isConnectMode false.
						connectMode = Integer.valueOf(connMode);

						// 模式为1时isConnectMode为false
						if (connectMode == 1) {
							isConnectMode = false;
						} else {
							isConnectMode = true;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					broadcastFetchFailed();
				}

				String url = "";
				if (MainActivity.getServerUrl().endsWith("/")) {
					url = MainActivity.getServerUrl() + "mark_conn.w.xml";
				} else {
					url = MainActivity.getServerUrl() + "/mark_conn.w.xml";
				}

				try {
					HttpGet httpGet = UiUtils.createHttpGet(url);
					HttpClient httpClient = UiUtils.createHttpClientWithTimeout(8000);
					HttpResponse httpResp = httpClient.execute(httpGet);
					if (httpResp.getStatusLine().getStatusCode() == 200) {
						String result = EntityUtils.toString(httpResp.getEntity());

						Log.v("ADDC", "连接时候：" + result);

						if (UiUtils.isLoginPage(result)) {
							broadcastAuthLost();
						}

						// 判断网络是否连接
						if (result.indexOf("<netstatus>") != -1) {
							String state = UiUtils.extractXmlValue(result, "<netstatus>",
									"</netstatus>");

							// 只有isConnectMode为true时才判断网络状态
							if (state.equals("9") && isConnectMode) { // 可以连接网络
								connected = true;
							} else if (state.equals("8") && isConnectMode) {// 服务商出错
								connected = false;
								terminated = true;
							} else {// 其它情况视为网络不可用
								connected = false;
							}
						} else {
							// Without a <netstatus> tag, status is false, so neither polling nor
							// any UI change happens.
							status = false;
						}
					} else {
						broadcastFetchFailed();
						status = false;
					}
				} catch (Exception e) {
					e.printStackTrace();
					broadcastFetchFailed();
					status = false;
				}

				// 只有网络状态确定性质才可以启动定时器
				if (status) {
					startPolling();
				}

				final boolean result = status;

				((Activity) context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (result) {
							if (connected) {
								selectSpinner.setEnabled(true);
								sendButton.setEnabled(true);
							} else if (terminated) {
								networkNotRightView.setVisibility(View.VISIBLE);
							} else {
								networkNotRightView.setVisibility(View.GONE);
								networkNotWorkView.setVisibility(View.VISIBLE);
							}
						}
					}
				});
				
				// 获取操作接口
				initViews();
			}
		}).start();
	}

	/**
	 * 获取操作接口
	 */
	protected final void initViews() {
		// Makes blocking HTTP calls, so it must not be called on the UI thread. It reads <action>
		// and stores the answer or the send endpoint in actionUrl, then disables Cancel and stops
		// the loader.
		String url = "";
		// 获取操作接口
		if (MainActivity.getServerUrl().endsWith("/")) {
			url = MainActivity.getServerUrl() + "mark_set_action.w.xml";
		} else {
			url = MainActivity.getServerUrl() + "/mark_set_action.w.xml";
		}

		try {
			HttpGet httpGet = UiUtils.createHttpGet(url);
			HttpClient httpClient = UiUtils.createHttpClientWithTimeout(8000);
			HttpResponse httpResp = httpClient.execute(httpGet);
			if (httpResp.getStatusLine().getStatusCode() == 200) {
				String result = EntityUtils.toString(httpResp.getEntity());
				if (UiUtils.isLoginPage(result)) {
					broadcastAuthLost();
				}

				String action = UiUtils.extractXmlValue(result, "<action>",
						"</action>");
				// Example: <action>1</action> selects ussd_answer.xml and any other value selects
				// ussd_send.xml, with the slash added as needed.
				if (action.equals("1")) {
					this.isAnswerMode = true;
					if (MainActivity.getServerUrl().endsWith("/")) {
						this.actionUrl = MainActivity.getServerUrl()
								+ "wxml/ussd_answer.xml";
					} else {
						this.actionUrl = MainActivity.getServerUrl()
								+ "/wxml/ussd_answer.xml";
					}
				} else {
					this.isAnswerMode = false;
					if (MainActivity.getServerUrl().endsWith("/")) {
						this.actionUrl = MainActivity.getServerUrl()
								+ "wxml/ussd_send.xml";
					} else {
						this.actionUrl = MainActivity.getServerUrl()
								+ "/wxml/ussd_send.xml";
					}
				}
			} else {
				broadcastFetchFailed();
			}
		} catch (Exception e) {
			e.printStackTrace();
			broadcastFetchFailed();
		}

		((Activity) context).runOnUiThread(new Runnable() {
			public void run() {
				cancelButton.setEnabled(false);
				com.sydalia.ui.DialogHelper.stopLoader();
			}
		});
	}

	/**
	 * 开始定时请求结果
	 */
	final void startPolling() {
		// A second call while the timer runs returns at once, so repeated cancels or startups
		// never stack timers.
		if (timerRunning) {
			return;
		}
		timerRunning = true;

		timer = new Timer();
		timerTask = new TimerTask() {
			@Override
			public void run() {
				boolean status = true;
				// Cleared on each tick so that the countdown check below sees only this tick's
				// code.
				resultCode = null;
				// 获取结果
				String url = "";
				// 获取操作接口
				if (MainActivity.getServerUrl().endsWith("/")) {
					url = MainActivity.getServerUrl() + "ussd_res.w.xml";
				} else {
					url = MainActivity.getServerUrl() + "/ussd_res.w.xml";
				}

				try {
					HttpGet httpGet = UiUtils.createHttpGet(url);
					HttpClient httpClient = UiUtils.createHttpClient();
					HttpResponse httpResp = httpClient.execute(httpGet);
					if (httpResp.getStatusLine().getStatusCode() == 200) {
						String result = EntityUtils
								.toString(httpResp.getEntity());
						if (UiUtils.isLoginPage(result)) {
							broadcastAuthLost();
						}

						if (result.indexOf("<res>") != -1) {
							resultCode = UiUtils.extractXmlValue(result, "<res>",
									"</res>");
							// "-" means the server has no message; status becomes false, so
							// nothing is added to the history.
							if (resultCode.equals("-")) {
								// 没有发送消息
								status = false;
							} else {
								// 解析出错时保持status不变
								try {
									// A first character of "1" selects the answer endpoint with
									// resultMode 1; any other character selects the send endpoint
									// with resultMode 0.
									if (resultCode.subSequence(0, 1).equals("1")) {
										// 接收信息
										actionUrl = MainActivity.getServerUrl()
												+ "wxml/ussd_answer.xml";
										resultMode = 1;
									} else {
										// 发送信息
										actionUrl = MainActivity.getServerUrl()
												+ "wxml/ussd_send.xml";
										resultMode = 0;
									}
									// Example: the code "1xABC" gives resultText "ABC", because
									// the first two characters are skipped. A one-character code
									// leaves the previous resultText unchanged.
									if (resultCode.length() > 1) {
										resultText = resultCode.substring(2);
									}
								} catch (Exception e) {
									e.printStackTrace();
									broadcastFetchFailed();
								}
							}
						} else {
							status = false;
						}
					} else {
						broadcastFetchFailed();
						status = false;
					}
				} catch (Exception e) {
					e.printStackTrace();
					broadcastFetchFailed();
					status = false;
				}

				final boolean result = status;

				((Activity) context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Each tick whose code is not "-" adds resultText to the history, ends the
						// countdown by setting -1, and stops the loader.
						if (result) {
							// 显示结果
							ScreenInfo si = ScreenInfo.get(context);

							TextView tv = new TextView(context);
							tv.setTextSize(15.0F);
							tv.setTextColor(textColor);
							tv.setText(resultText);

							LayoutParams lp = new LayoutParams(
									ViewGroup.LayoutParams.FILL_PARENT,
									ViewGroup.LayoutParams.WRAP_CONTENT);
							{
								lp.topMargin = si.bottomMargin;
							}

							historyLayout.addView(tv,
									new LayoutParams(
											ViewGroup.LayoutParams.FILL_PARENT,
											ViewGroup.LayoutParams.WRAP_CONTENT));

							if (resultMode == 1) {
								cancelButton.setEnabled(true);
							} else {
								cancelButton.setEnabled(false);
							}
							countdown = -1;

							// 终止提示窗口
							com.sydalia.ui.DialogHelper.stopLoader();
						}

						Log.v("ADDC", "测试count的值：" + countdown);
						// Example: after a send, countdown is 8 and falls by one each tick down to
						// 0. On the next tick it becomes -1; if that tick's code was "-", the
						// terminate message is added. The loader is stopped either way.
						if (countdown > 0) {
							countdown--;
						} else if (countdown == 0) {
							countdown--;
							if (!result && "-".equals(resultCode)) {
								ScreenInfo si = ScreenInfo.get(context);
								TextView tv = new TextView(context);
								tv.setTextSize(15.0F);
								tv.setTextColor(textColor);
								tv.setText(context
										.getString(R.string.ussd_error_terminatenetwork));

								LayoutParams lp = new LayoutParams(
										ViewGroup.LayoutParams.FILL_PARENT,
										ViewGroup.LayoutParams.WRAP_CONTENT);
								{
									lp.topMargin = si.bottomMargin;
								}

								historyLayout.addView(tv,
										new LayoutParams(
												ViewGroup.LayoutParams.FILL_PARENT,
												ViewGroup.LayoutParams.WRAP_CONTENT));
							}
							// 终止提示窗口
							com.sydalia.ui.DialogHelper.stopLoader();
						}
					}
				});
			}
		};

		// The first run is immediate, then runs repeat every 1000 ms on the Timer's own thread;
		// all view changes go through runOnUiThread.
		timer.schedule(timerTask, 0, 1000);
	}

	/**
	 * 当鉴权过期时，发送广播
	 */
	final void broadcastAuthLost() {
		// Sent whenever a response is a login page, so that other parts of the app can react to
		// the lost session.
		Intent intent = new Intent();
		intent.setAction("com.sydalia.webserver.auth.lost");
		this.getContext().sendBroadcast(intent);
	}
	
	final void broadcastFetchFailed(){
        // Sent on every non-200 status or exception in this class.
        Intent intent = new Intent();
        intent.setAction("com.sydalia.fail.get.data");
        getContext().sendBroadcast(intent);
    }

	private TextView addTextView(LinearLayout parent, String str) {
		// Builds a warning text in errorColor, centered, with the fitted textSize, and returns it
		// so that the caller can toggle its visibility.
		ScreenInfo si = ScreenInfo.get(context);

		TextView tv = new TextView(context);
		tv.setTextSize(this.textSize);
		tv.setTextColor(this.errorColor);
		tv.setText(str);

		LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER_HORIZONTAL;
		lp.topMargin = si.margin;
		parent.addView(tv, lp);
		return tv;
	}

	@Override
	public final void refresh() {
		// Cancels both the timer and the task and clears timerRunning, so that the next
		// startPolling call creates a fresh timer; refresh itself does not restart polling.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}

		timerRunning = false;
	}
}
