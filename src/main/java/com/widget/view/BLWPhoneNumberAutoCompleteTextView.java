/*
 * An AutoCompleteTextView that offers a fixed list of service numbers. Each suggestion, whether
 * shown in the list or inserted, is the typed text up to the first "@" with the number appended.
 * performFiltering decides whether the list appears, and the focus listener re-filters on focus
 * and checks the number format on blur.
 */
package com.widget.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;
import android.widget.Toast;

import com.sydalia.cn.nubia.m3z.R;

import n2018.util.Logger;

/**
 * 邮箱地址输入框，带补全建议
 */

public class BLWPhoneNumberAutoCompleteTextView extends AutoCompleteTextView {

	/**
	 * These are the only suggestions; the adapter receives this array.
	 */
	String[] serviceNumbers = { "10086", "10010", "110", "120", "119" };

	public BLWPhoneNumberAutoCompleteTextView(Context context,
			AttributeSet attrs) {
		super(context, attrs);
		setUp(context);
	}

	/**
	 * 通过Java 代码构建对象
	 * 
	 * @param context
	 */
	public BLWPhoneNumberAutoCompleteTextView(Context context) {
		super(context);
		setUp(context);
	}

	public BLWPhoneNumberAutoCompleteTextView(Context context,
			AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setUp(context);
	}

	private void setUp(Context context) {
		setAdapter(new NumberSuggestAdapter(context, serviceNumbers));
		// Suggestions may appear after a single character.
		setThreshold(1);
		setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {
			public final void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					String str = getText().toString();
					// Re-filtering existing text on focus brings the list back; empty text is
					// skipped.
					if (!"".equals(str))
						performFiltering(str, 0);
				} else {
					String str = ((BLWPhoneNumberAutoCompleteTextView) v)
							.getText().toString();
					// Accepts an optional leading "+" followed by at least one digit. "+8613"
					// passes, while "" and "12-3" fail and show the toast.
					if (str == null
							|| !str.matches("^\\+?[0-9]+$"))
						Toast.makeText(context, "号码格式不正确",
								Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	protected void replaceText(CharSequence text) {
		Logger.debug("replaceText " + text.toString());
		// Keeps the text before the first "@" and appends the chosen item. "ab@x" with 10086
		// becomes "ab10086"; "13", which has no "@", becomes "1310086".
		String originalText = getText().toString();
		int symbolPosition = originalText.indexOf("@");
		String username = symbolPosition != -1 ? originalText.substring(0,
				symbolPosition) : originalText;
		super.replaceText(username + text);
	}

	@Override
	protected void performFiltering(CharSequence text, int keyCode) {
		Logger.debug("performFiltering " + text.toString() + "   " + keyCode);
		String _text = text.toString();
		int symbolPosition = _text.indexOf("@");
		// Without "@", plain word characters show every suggestion; any other text hides
		// the list.
		if (symbolPosition == -1) {
			if (_text.matches("^[a-zA-Z0-9_]+$")) {
				// ArrayAdapter's filter returns all items for an empty prefix.
				super.performFiltering("", keyCode);
			} else
				dismissDropDown();
			return;
		} else {
			// 按"@"之后的部分过滤建议
			super.performFiltering(_text.substring(symbolPosition), keyCode);
		}
	}

	/**
	 * 补全建议的Adapter
	 *
	 */
	private final class NumberSuggestAdapter extends ArrayAdapter<String> {

		public NumberSuggestAdapter(Context context, String[] suggests) {
			super(context, R.layout.number_auto_complete_item, suggests);
		}

		@SuppressLint("InflateParams")
		@Override
		public final View getView(int position, View convertView,
				ViewGroup parent) {
			Logger.verbose("in GetView");
			// Rows are inflated only when no recycled view is available.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.number_auto_complete_item, null);
			}
			TextView targetView = (TextView) convertView.findViewById(R.id.tv);
			// getText here is the enclosing view's text. Rows therefore preview exactly what
			// replaceText would insert, for example "ab10086" for "ab@".
			String originalText = getText().toString();
			int symbolPosition = originalText.indexOf("@");
			String username = symbolPosition != -1 ? originalText.substring(0,
					symbolPosition) : originalText;
			targetView.setText(username + getItem(position));
			Logger.verbose(targetView.getText().toString());
			return convertView;
		}
	}
}
