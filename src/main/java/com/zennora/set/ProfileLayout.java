/*
 * Builds the network profile form: a centered heading, an APN spinner and four labeled text fields
 * for profile name, username, password and APN, all stacked in an inner container. Each
 * construction also sets the shared static labelWidth from the given text size. setFieldsEnabled
 * switches the four text fields together.
 */
package com.zennora.set;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.pages.other.utils.ViewFactory;
import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.DeviceConfig;
import com.sydalia.ui.UiUtils;

import n2018.util.ScreenInfo;

public class ProfileLayout extends LinearLayout {

	public Spinner apnSpinner;
	public EditText profileNameField;
	public EditText usernameField;
	public EditText passwordField;
	public EditText apnField;
	/**
	 * extraField and apnHolder are not assigned in this class, so they stay null until a caller
	 * sets them.
	 */
	public EditText extraField;
	/**
	 * Shared by all instances and rewritten by each construction, so it reflects the text size of
	 * the most recent one.
	 */
	static public int labelWidth = 20;
	LinearLayout container;
	public SpinnerTextAdapter apnHolder;
	int textSize = 15;
	public ProfileLayout(Context context, int text_size) {
		super(context);
		this.textSize = text_size;

		Paint p = new Paint();
		p.setTypeface(Typeface.DEFAULT_BOLD);
		p.setTextSize(UiUtils.spToPx(getContext(), textSize));
		// The bold sample width plus 10dp, rounded to the nearest pixel. For example, a measured
		// 120.3px plus 20px for 10dp plus 0.5 gives (int)140.8 = 140.
		labelWidth = (int) (p.measureText("Nama Pengguna:") + UiUtils.dpToPx(getContext(), 10) + 0.5f);

		setOrientation(VERTICAL);
		container = new LinearLayout(getContext());
		container.setOrientation(VERTICAL);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		int paddingTop = ScreenInfo.get(context).topPadding;
		lp.setMargins(0, paddingTop, 0, 0);
		container.setLayoutParams(lp);
		addView(container);
		
		Context myContext = getContext();
		ScreenInfo si = ScreenInfo.get(getContext());
		TextView heading = new TextView(getContext());
		heading.setTextSize(18);
		heading.setTextColor(0xff014da1);
		heading.setText(getContext().getString(R.string.networksetting_profile));
		heading.setGravity(Gravity.CENTER);
		// The heading's height comes from ScreenInfo.titleHeight instead of wrapping its text.
		container.addView(heading, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, si.titleHeight));

		apnSpinner = ViewFactory.addSpinner(container, myContext.getString(R.string.networksetting_profile_apnlist));
		
		profileNameField = ViewFactory.addInputField(container, myContext.getString(R.string.networksetting_profile_profilename), 32, false);
		
		usernameField = ViewFactory.addInputField(container, myContext.getString(R.string.networksetting_profile_username), 32, false);
		
		passwordField = ViewFactory.addInputField(container, myContext.getString(R.string.networksetting_profile_password), 32, false);
		
		apnField = ViewFactory.addInputField(container, myContext.getString(R.string.networksetting_profile_apn), 32, false);
		
		profileNameField.setHint(DeviceConfig.getString2(getContext(),R.string.networksetting_profile_profilename_hint));
		usernameField.setHint(DeviceConfig.getString2(getContext(),R.string.networksetting_profile_username_hint));
		passwordField.setHint(DeviceConfig.getString2(getContext(),R.string.networksetting_profile_password_hint));
		// The APN field's hint reuses the APN label string, while the other three fields use
		// dedicated hint strings.
		apnField.setHint(DeviceConfig.getString2(getContext(),R.string.networksetting_profile_apn));
		
	}
	/**
	 * Covers only the four EditTexts, and apnSpinner keeps its own enabled state. Black is set
	 * first as one fixed color, which replaces any state-based color list, so disabled fields
	 * still show black text.
	 */
	public final void setFieldsEnabled(boolean enabled) {
		profileNameField.setTextColor(0xff000000);
		usernameField.setTextColor(0xff000000);
		passwordField.setTextColor(0xff000000);
		apnField.setTextColor(0xff000000);

		profileNameField.setEnabled(enabled);
		usernameField.setEnabled(enabled);
		passwordField.setEnabled(enabled);
		apnField.setEnabled(enabled);
	}
}
