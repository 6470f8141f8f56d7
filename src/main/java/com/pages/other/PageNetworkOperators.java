/*
 * Builds a settings view with two rows, data roaming (Disable/Enable) and network operator mode
 * (Auto/Manual), each a text label followed by a horizontal radio group. Each group's listener
 * turns the checked button into a code from 0 to 3 and hands it to updateSelection, which records
 * the choice in roamingChoice or modeChoice. The row layouts must exist before the build methods
 * run, since those methods fill them and attach them to this view.
 */
package com.pages.other;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sydalia.ui.UiUtils;

public class PageNetworkOperators extends LinearLayout {

	int textSize = 20;
	int smallTextSize = 14;
	int buttonTextSize = 18;

	/**
	 * Field initializers run after super(context) returns, so getContext() is already valid for
	 * these dp-to-pixel conversions.
	 */
	int rightPadding = UiUtils.dpToPx(this.getContext(), 20);
	int margin = UiUtils.dpToPx(this.getContext(), 10);
	int smallMargin = UiUtils.dpToPx(this.getContext(), 5);

	int roamingChoice; // 1: disabled, 2: enabled
	int modeChoice; // 1: auto, 2: manual

	String roamingData = "Data Roaming";
	String operatorsData = "Network Operators";
	RadioButton disableButton, enableButton, autoButton, manualButton;
	LinearLayout roamingLayout, modeLayout, extraLayout;

	public PageNetworkOperators(Context context) {
		super(context);
		setPadding(margin, 0, margin, 0);
		
		roamingLayout = createRowLayout();

		modeLayout = createRowLayout();
		
		extraLayout = createRowLayout();

		buildRoamingSection();
		buildOperatorSection();

	}

	private LinearLayout createRowLayout() {
		LinearLayout l = new LinearLayout(getContext());
		l.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.topMargin = margin;
		l.setLayoutParams(params);
		return l;
	}

	private void buildRoamingSection() {
		StringBuilder sb = new StringBuilder(roamingData);
		// Pads the roaming label with spaces up to the operator label's character count, so both
		// labels are the same length: 17 minus 12 gives five spaces.
		if (roamingData.length() < operatorsData.length()) {
			int diff = operatorsData.length() - roamingData.length();
			for (int i = 0; i < diff; i++) {
				sb.append(" ");
			}
		}

		TextView roaming = new TextView(getContext());
		styleLabel(roaming, sb.toString());

		RadioGroup r = getRadioGroup();

		disableButton = new RadioButton(getContext());
		enableButton = new RadioButton(getContext());
		styleRadioButton(disableButton, "Disable");
		styleRadioButton(enableButton, "Enable");

		// RadioGroup reports the checked child by view id, so each button gets a fixed id that the
		// listener compares against.
		disableButton.setId(10010);
		enableButton.setId(10011);
		r.addView(disableButton);
		r.addView(enableButton);
		r.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public final void onCheckedChanged(RadioGroup g, int checkedId) {
				// c stays -1 when the id matches neither button, for example when the group is
				// cleared and reports -1, and updateSelection ignores that value.
				int c = -1;
				if (disableButton.getId() == checkedId)
					c = 0;
				else if (enableButton.getId() == checkedId)
					c = 1;
				updateSelection(c);
			}
		});

		roamingLayout.addView(roaming);
		roamingLayout.addView(r);
		addView(roamingLayout);
	}

	private void buildOperatorSection() {
		StringBuilder sb = new StringBuilder(operatorsData);
		if (roamingData.length() < operatorsData.length()) {
			int diff = operatorsData.length() - roamingData.length();
			for (int i = 0; i < diff; i++) {
				sb.append(" ");
			}
		}

		TextView operator = new TextView(getContext());
		styleLabel(operator, sb.toString());

		RadioGroup r = getRadioGroup();

		autoButton = new RadioButton(getContext());
		manualButton = new RadioButton(getContext());
		styleRadioButton(autoButton, "Auto");
		styleRadioButton(manualButton, "Manual");

		autoButton.setId(10012);
		manualButton.setId(10013);
		r.addView(autoButton);
		r.addView(manualButton);

		r.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public final void onCheckedChanged(RadioGroup g, int checkedId) {
				int c = -1;
				if (autoButton.getId() == checkedId)
					c = 2;
				else if (manualButton.getId() == checkedId)
					c = 3;
				updateSelection(c);
			}
		});

		modeLayout.addView(operator);
		modeLayout.addView(r);
		addView(modeLayout);

	}

	private void styleLabel(TextView tv, String value) {
		tv.setBackgroundColor(0);
		tv.setTextColor(0xFF000000);
		tv.setText(value);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_VERTICAL;
		tv.setLayoutParams(params);
		// setTextSize with a bare number uses scaled pixels, so 20 here means 20 sp.
		tv.setTextSize(textSize);
	}

	private RadioGroup getRadioGroup() {
		RadioGroup r = new RadioGroup(getContext());
		r.setOrientation(LinearLayout.HORIZONTAL);
		r.setBackgroundColor(0);
		r.setPadding(0, 0, rightPadding, 0);
		// Zero width with weight 1 lets the group take whatever row width the label leaves over.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		params.gravity = Gravity.CENTER_VERTICAL;
		params.leftMargin = margin;
		r.setLayoutParams(params);
		return r;
	}

	private void styleRadioButton(RadioButton b, String value) {
		b.setTextSize(buttonTextSize);
		b.setText(value);
		// Equal weights split the group's width evenly between its two buttons.
		b.setLayoutParams(new RadioGroup.LayoutParams(0, RadioGroup.LayoutParams.WRAP_CONTENT, 1));
	}

	/**
	 * Codes 0 and 1 set roamingChoice to 1 or 2, codes 2 and 3 set modeChoice to 1 or 2, and any
	 * other code changes nothing.
	 */
	public final void updateSelection(int c) {
		if (c == 0) {
			roamingChoice = 1;
		} else if (c == 1) {
			roamingChoice = 2;
		} else if (c == 2) {
			modeChoice = 1;
		} else if (c == 3) {
			modeChoice = 2;
		}
	}
}
