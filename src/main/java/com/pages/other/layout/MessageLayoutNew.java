/*
 * Builds an SMS compose page with a title and recipient-number row, a multi-line content field
 * with a live "length/limit" counter, and a send button in the bottom container. The number field
 * keeps only digits, '#', '*' and '+', up to 20 characters. MaxLengthWatcher caps the content and
 * rewrites countView on every change, so countView must exist before any text reaches contentEdit.
 * Pressing send reads both fields on the UI thread and shows a waiting dialog. It then posts them
 * to the server's sms_send.xml on a background thread and hops back to the UI thread to finish the
 * activity with RESULT_OK or show a failure toast.
 */
package com.pages.other.layout;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydalia.session.HttpUtil;
import com.page.view.Page;
import com.pages.other.utils.ViewFactory;
import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.Main.Reloadable;
import com.sydalia.ui.MainActivity;
import com.sydalia.ui.UiUtils;
import com.widget.dialog.WaitingDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

import n2018.util.ScreenInfo;

public class MessageLayoutNew extends Page implements Reloadable {
	/**
	 * The limit is 532 characters, or 266 once any character in the range U+4E00–U+9FA5 is
	 * present; text over the limit is cut to its first limit characters.
	 */
	private final class MaxLengthWatcher implements TextWatcher {
        private int maxLength = 532;
        private EditText editText = null;
        public MaxLengthWatcher(EditText editText) {
                this.editText = editText;
        }
        @Override
        public void afterTextChanged(Editable s) {
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                        int after) {
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
                Editable editable = editText.getText();
                int len = editable.length();
                // Worked example: 300 characters that include one matching character give maxLen
                // 266, so the text is cut to 266 characters; empty text keeps the 532 limit.
                int maxLen = maxLength;// 默认最大长度
                if(len != 0)
                {
                	// 含有中文字符时最大长度减半
                	boolean isChinese;
                	
                	char[] chars =editable.toString().toCharArray();
                	int num=chars.length; 
                	Pattern p = Pattern.compile("[\u4E00-\u9FA5]");
                	isChinese = false;
                	// The loop stops at the first matching character, so isChinese ends true if
                	// any character matches and false otherwise.
                	for (int i = 0; i < num; i++)
                	{
                		isChinese = p.matcher("" + chars[i]).matches();
                		if(isChinese)
                		{
                			break;
                		}
                	}
                	
                	if(isChinese)
                	{
                		maxLen = maxLength/2;
                	}
                }
                // editText.setText below re-enters onTextChanged for the shortened text, so that
                // nested call writes the final counter.
                countView.setText(len + "/" + maxLen);
                if (len > maxLen) {
                        // The cursor end is read before setText, which replaces the text and its
                        // selection; it is then clamped, e.g. a cursor at 300 becomes 266.
                        int selEndIndex = Selection.getSelectionEnd(editable);
                        String str = editable.toString();
                        //截取新字符串
                        String newStr = str.substring(0, maxLen);
                        editText.setText(newStr);
                        editable =editText.getText();
                        //新字符串的长度
                        int newLen = editable.length();
                        //旧光标位置超过字符串长度
                        if(selEndIndex > newLen)
                        {
                                selEndIndex = editable.length();
                        }
                        //设置新光标所在的位置
                        Selection.setSelection(editable, selEndIndex);
                }
        }
    }
	/**
	 * Shared by every instance and built on first use by getAcceptedChars.
	 */
	private static char[] acceptedChars = null;
	EditText numberEdit;
	EditText contentEdit;
	TextView countView;
	TextView titleView;
	
	@Override
	public EditText[] getEdts()
    {
    	return new EditText[] { numberEdit, contentEdit};
    }
	@Override
	public final void refresh()
    {
		
    }
	public MessageLayoutNew(Context context) {
		super(context);
		ScreenInfo screenInfo = ScreenInfo.get(this.context);
		//第一行：标题和发送号码
		LinearLayout simLayout = new LinearLayout(this.context);
		simLayout.setFocusable(true);
		simLayout.setOrientation(LinearLayout.HORIZONTAL);
		simLayout.setBackgroundResource(R.drawable.bg_shadow_layout_bottom);
		simLayout.setPadding(0, 0, 0, screenInfo.padding);
		LinearLayout.LayoutParams simParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		simParams.topMargin = screenInfo.margin;
		scrollContent.addView(simLayout, simParams);
		
		titleView = new TextView(this.context);
		titleView.setTextSize(16);
		titleView.setTextColor(0xff999999);
		titleView.setText(this.context.getString(R.string.title_to_sms));
		titleView.setPadding(0, screenInfo.margin, 0, screenInfo.margin);
		titleView.setGravity(Gravity.CENTER_VERTICAL);
		LinearLayout.LayoutParams keyParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		keyParams.gravity = Gravity.CENTER_VERTICAL;
		keyParams.leftMargin = screenInfo.sideMargin;
		simLayout.addView(titleView, keyParams);
		
		numberEdit = new EditText(this.context);
		numberEdit.setBackgroundResource(R.drawable.bg_edt_gray_normal);
		numberEdit.setTextSize(16);
		numberEdit.setTextColor(0xff000000);
		numberEdit.setSingleLine();
		// Zero width with weight 1 lets the number field take whatever width the title leaves in
		// the row.
		LinearLayout.LayoutParams valueParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
		valueParams.gravity = Gravity.CENTER_VERTICAL;
		valueParams.leftMargin = screenInfo.margin;
		valueParams.rightMargin = screenInfo.sideMargin;
		valueParams.weight = 1;
		simLayout.addView(numberEdit, valueParams);
		
		//第二行：短信内容
		LinearLayout contentLayout = new LinearLayout(this.context);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.setBackgroundResource(R.drawable.bg_shadow_layout_top);
		contentLayout.setPadding(screenInfo.sideMargin, 0, screenInfo.sideMargin, 0);
		LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		
		contentParams.topMargin = screenInfo.padding;
		scrollContent.addView(contentLayout, contentParams);
		
		contentEdit = new EditText(this.context);
		contentEdit.setBackgroundResource(R.drawable.bg_edt_gray_normal);
		contentEdit.setTextSize(16);
		contentEdit.setTextColor(0xff000000);
		// Minimum content height is 120 units multiplied by the screen density and passed through
		// ScreenInfo.scale.
		contentEdit.setMinimumHeight(ScreenInfo.scale(120 * screenInfo.density));
		contentEdit.setGravity(Gravity.TOP | Gravity.LEFT);
		LinearLayout.LayoutParams edtParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		edtParams.gravity = Gravity.CENTER_VERTICAL;
		edtParams.topMargin = screenInfo.marginLarge;
		contentLayout.addView(contentEdit, edtParams);
		
		numberEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20)});
		numberEdit.setKeyListener(new DigitsKeyListener() {
			@Override
			public int getInputType() {
				// Reports a text input type with the visible-password variation instead of a
				// numeric one; getAcceptedChars still decides which typed characters are kept.
				return InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
			}

			@Override
			protected char[] getAcceptedChars() {
				if (null == acceptedChars) {
					acceptedChars = new char[] { '0', '1', '2', '3', '4', '5',
							'6', '7', '8', '9', '#', '*', '+' };
				}
				return acceptedChars;
			}
		});
		contentEdit.addTextChangedListener(new MaxLengthWatcher(contentEdit));
		
		countView = new TextView(this.context);
		countView.setTextSize(12);
		countView.setTextColor(0xff999999);
		countView.setFocusableInTouchMode(true);
		// Starts at the limit that MaxLengthWatcher uses for empty text.
		countView.setText("0/532");
		
		LinearLayout.LayoutParams countPlusParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		countPlusParams.gravity = Gravity.RIGHT;
		contentLayout.addView(countView,countPlusParams);
		
		ViewFactory.addButton(bottomContainer, 0, this.context.getString(R.string.title_send_sms)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both fields are read here on the UI thread; the worker thread below only uses
				// these copies.
				final String number = numberEdit.getText().toString();
				final String content = contentEdit.getText().toString();
				WaitingDialog.showWaiting(MessageLayoutNew.this.context).show();
				new Thread(new Runnable() {
					@Override
					@SuppressLint("SimpleDateFormat")
					public void run() {
						// Joins with exactly one slash: a base ending in "/" gets
						// "wxml/sms_send.xml", any other base gets "/wxml/sms_send.xml".
						String url = MainActivity.getServerUrl().endsWith("/") ? (MainActivity.getServerUrl() + "wxml/sms_send.xml") : (MainActivity.getServerUrl() + "/wxml/sms_send.xml");
						// Twelve-digit local timestamp; for example 5 seconds past 14:03 on 9
						// March of a year ending 24 gives "240309140305".
						String date = new SimpleDateFormat("yyMMddHHmmss").format(new Date());
						// Number and content are percent-encoded with Uri.encode so '&', '=' or
						// '+' in them cannot split the form fields.
						HttpUtil.HttpResult httpResult = HttpUtil.httpPost(url,"number="+Uri.encode(number)+"&content="+Uri.encode(content)+"&time="+date+"&flash=0");
						boolean success;
						// Status code 0 is treated as a completed request; any other value
						// broadcasts the data-failure action and counts as failure.
						if (httpResult.statusCode == 0) {
							success = false;
							String result = httpResult.body;
							Log.v("ADDC", "result的值为：" + result);
							// A login-page reply broadcasts the auth-lost action, but the reply is
							// still checked for a submit tag below.
							if (UiUtils.isLoginPage(result)) {// 检测WEB服务器密码是否错误
									Intent intent = new Intent();
									intent.setAction("com.sydalia.webserver.auth.lost");
									getContext().sendBroadcast(intent);
							} 
							if (result.indexOf("<submit>") != -1) {
								String strValue = UiUtils.extractXmlTagValue(result,"submit");
								// Success needs exactly two comma-separated parts: "a,b" succeeds,
								// while "a" or "a,b,c" fails, and "a," also fails because split
								// drops the trailing empty part.
								int size = strValue.split(",").length;
								if (size == 2) {
									success = true;
								}
							}
						} else {// 获取数据失败
							Intent intent = new Intent();
							intent.setAction("com.sydalia.fail.get.data");
							getContext().sendBroadcast(intent);
							success = false;
						}
						final boolean resultBool = success;
						((Activity) MessageLayoutNew.this.context).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// The waiting dialog is dismissed on both outcomes, before the
								// activity finishes or the toast shows.
								WaitingDialog.dismissWaiting();
								if (resultBool) {
									Intent intent = new Intent();
									((Activity) MessageLayoutNew.this.context).setResult(Activity.RESULT_OK, intent);
									((Activity) MessageLayoutNew.this.context).finish();
									((Activity) MessageLayoutNew.this.context).overridePendingTransition(R.anim.translate_keep,R.anim.translate_bottom_out);
								} else {
									showShortToast(MessageLayoutNew.this.context.getString(R.string.operation_failed));
								}
							}
						});
					}
				}).start();
			}
		});
	}
	public void setNumber(String number)
	{
		// Pre-fills the recipient; unlike setMessage, it is the content field that is made
		// focusable.
		numberEdit.setText(number);
		contentEdit.setFocusable(true);
	}
	
	public void setMessage(String message)
	{
		numberEdit.setFocusable(true);
		contentEdit.setText(message);
	}
	@Override
	public View[] getIgnore() {
        // Returns the same two fields that getEdts reports.
        return new View[] { numberEdit,contentEdit };
	}
}
