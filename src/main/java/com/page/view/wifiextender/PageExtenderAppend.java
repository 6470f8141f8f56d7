/*
 * Lets the user enter the password for one Wi-Fi network and returns it to the calling Activity.
 * setWifiInfo fills in the SSID and any stored password, and setSecurity switches between the
 * password form and the open-network text. The password field rejects CJK and full-width input, is
 * capped at 32 characters and reports each length change to an optional listener. initViews stores
 * the password by SSID in PrefStore when there is security, puts it into the result Intent and
 * finishes the Activity.
 */
package com.page.view.wifiextender;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.page.view.Page;
import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.Main.Reloadable;
import com.widget.view.BLWPasswordView;

import java.lang.Character.UnicodeBlock;

import n2018.util.Logger;
import n2018.util.PrefStore;

public class PageExtenderAppend extends Page implements Reloadable {

	@Override
	public EditText[] getEdts() {
		return new EditText[] { passwordView };
	}

	@Override
	public View[] getIgnore() {
		return new EditText[] { passwordView };
	}

	@Override
	public final void refresh() {
		Logger.verbose("调用  摧毁");
		hideKeyboard(passwordView, context);
	}

	BLWPasswordView passwordView;

	TextView ssidView;
	TextView infoView;
	TextView securityView;

	String security;

	public PageExtenderAppend(Context context) {
		super(context);
		enabled = true;

		View view = LayoutInflater.from(context).inflate(R.layout.page_extender_append, this, false);
		((View) scrollContent.getParent()).setVisibility(GONE);
		bottomContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		bottomContainer.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		passwordView = (BLWPasswordView) view.findViewById(R.id.edtSecurity);

		ssidView = (TextView) view.findViewById(R.id.tvSsid);
		infoView = (TextView) view.findViewById(R.id.tvInfo);
		securityView = (TextView) view.findViewById(R.id.tvSecurity);

		// If any character of an inserted chunk is in a CJK, full-width or general punctuation
		// block, the whole chunk becomes an empty string, so pasting two letters plus one
		// ideograph inserts nothing; otherwise the input is kept as typed.
		passwordView.setFilters(new InputFilter[] { new InputFilter() {
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				if (null != source) {
					char[] temp = source.toString().toCharArray();
					for (char c : temp) {
						UnicodeBlock ub = UnicodeBlock.of(c);
						// 中文字符
						if (ub == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS || ub == UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS || ub == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A || ub == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B || ub == UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION || ub == UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS || ub == UnicodeBlock.GENERAL_PUNCTUATION) {
							return "";
						}
					} // 全角字符（如，标点符号）
				}
				return source;
			}
		} });

		passwordView.addTextChangedListener(new PasswordWatcher());

		passwordView.setImeOptions(EditorInfo.IME_ACTION_DONE);
		passwordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				Logger.verbose("actionId = " + actionId);
				boolean doing = false;
				// Done or unspecified actions clear focus, hide the keyboard and are consumed by
				// returning true; other actions fall through to default handling.
				if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
					passwordView.clearFocus();
					hideKeyboard(passwordView, context);
					doing = true;
				}
				return doing;
			}
		});
	}

	/**
	 * Ends this screen: with security set, the SSID and password are saved and the password goes
	 * back as wifi_password; without it, the Intent has no extra. The result code is
	 * RESULT_FIRST_USER in both cases.
	 */
	public final void initViews() {
		if (hasSecurity()) {
			String[] entry = new String[] { getWifiName(), getWifiPassword() };
			PrefStore.savePassword(context, entry);
		}

		Activity activity = (Activity) context;

		Intent intent = new Intent();
		if (hasSecurity())
			intent.putExtra("wifi_password", getWifiPassword());

		activity.setResult(Activity.RESULT_FIRST_USER, intent);
		activity.finish();
		activity.overridePendingTransition(R.anim.translate_left_in, R.anim.translate_right_out);
	}

	public static void hideKeyboard(EditText edit, Context context) {
		Logger.verbose("关闭软键盘");
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard only when the input method is active and the field is attached to a
		// window; otherwise it does nothing.
		if (imm.isActive()) {
			if (null != edit) {
				if (null != edit.getWindowToken()) {
					imm.hideSoftInputFromWindow(edit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		}
	}

	public final void setWifiInfo(String ssid, String security) {
		ssidView.setText(ssid);
		// A stored password is only looked up for secured networks; setSecurity runs afterwards,
		// so its caret placement sees the filled text.
		if (!TextUtils.isEmpty(security)) {
			passwordView.setText(PrefStore.readPassword(context, ssid));
		}
		setSecurity(security);
	}

	public void setSecurity(String security) {
		Logger.debug("security = " + security);
		this.security = security;
		if (hasSecurity()) {
			// A secured network gets a title showing the security name in brackets, a forced
			// keyboard and the caret at the end of the text.
			securityView.setText(context.getString(R.string.title_password) + " [ " + security + " ]");
			infoView.setText(context.getString(R.string.info_extender_append));

			Logger.verbose("弹出软键盘");
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(passwordView, InputMethodManager.SHOW_FORCED);
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_NOT_ALWAYS);
			passwordView.requestFocus();
			passwordView.setSelection(passwordView.length());
		} else {
			((View) passwordView.getParent()).setVisibility(View.GONE);
			infoView.setText(context.getString(R.string.info_extender_append3));
		}
	}

	private boolean hasSecurity() {
		// Null and empty both count as an open network.
		return !TextUtils.isEmpty(security);
	}

	public String getWifiName() {
		return ssidView.getText().toString();
	}

	public String getWifiPassword() {
		return passwordView.getText().toString();
	}

	PasswordChangeListener passwordListener;

	public void setOnPasswordChangedListener(PasswordChangeListener listener) {
		this.passwordListener = listener;
	}

	public interface PasswordChangeListener {
		void onPasswordLengthChanged(int len);
	}

	final class PasswordWatcher implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Length is read from the field, so the listener is also called from the truncating
			// setText below, then with 32.
			Editable editable = passwordView.getText();
			int len = editable.length();

			if (passwordListener != null) {
				passwordListener.onPasswordLengthChanged(len);
			}

			// For example, pasting up to 40 characters with the caret at 40 keeps the first 32 and
			// moves the caret to 32; a caret at 10 stays at 10.
			if (len > 32) {
				int selEndIndex = Selection.getSelectionEnd(editable);
				String str = editable.toString();
				// 截取新字符串
				String newStr = str.substring(0, 32);
				passwordView.setText(newStr);
				editable = passwordView.getText();

				// 新字符串的长度
				int newLen = editable.length();
				// 旧光标位置超过字符串长度
				if (selEndIndex > newLen) {
					selEndIndex = editable.length();
				}
				// 设置新光标所在的位置
				Selection.setSelection(editable, selEndIndex);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}
}
