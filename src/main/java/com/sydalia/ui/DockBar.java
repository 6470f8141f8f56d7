/*
 * Builds a horizontally scrollable row of four columns, each an icon button over a label, with a
 * title text below the row, and tracks which button is selected. A click finds the button's slot
 * in buttons, swaps icons using normalIcons and selectedIcons, and shows labels at that slot in
 * the title. Some slots also open a popup or start a background SMB connect. onDestroyView nulls
 * the views and both arrays, and onCreateView recreates the arrays when it finds them null.
 */
package com.sydalia.ui;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.smb.SmbShare;

public class DockBar extends Fragment implements View.OnClickListener {
	/**
	 * Icons are indexed like buttons; only the first three slots hold a drawable, and the rest
	 * hold 0.
	 */
	int[] normalIcons = { R.drawable.photos_down, R.drawable.video_no, R.drawable.music_no, 0, 0, 0, 0, 0, 0, 0 };
	int[] selectedIcons = { R.drawable.photos_down, R.drawable.video_no, R.drawable.music_no, 0, 0, 0, 0, 0, 0, 0 };
	/**
	 * Slot of the current selection in buttons, labels and both icon arrays. It starts at 0, the
	 * picture button, which is built showing photos_down.
	 */
	int selectedIndex = 0;
	TextView title = null;

	ImageButton pictureButton = null;
	ImageButton audioButton = null;
	ImageButton videoButton = null;
	ImageButton wirelessButton = null;
	ImageButton storageButton = null;
	ImageButton voiceButton = null;
	ImageButton connectionButton = null;
	ImageButton smsButton = null;
	ImageButton statisticsButton = null;
	ImageButton phonebookButton = null;

	LinearLayout pictureLayout = null;
	LinearLayout audioLayout = null;
	LinearLayout videoLayout = null;
	LinearLayout wirelessLayout = null;
	LinearLayout storageLayout = null;
	LinearLayout voiceLayout = null;
	LinearLayout smsLayout = null;
	LinearLayout statisticsLayout = null;
	LinearLayout phonebookLayout = null;

	LinearLayout container;

	/**
	 * The initializer copies the field values at construction, which are all null, so this is ten
	 * null slots. onCreateView fills slots 0 to 3, and later assignments to the named fields do
	 * not change it.
	 */
	ImageButton[] buttons = { pictureButton, audioButton, videoButton, wirelessButton, storageButton, voiceButton, connectionButton,
			smsButton, statisticsButton, phonebookButton, };
	/**
	 * One column per built button; the row adds them in index order.
	 */
	LinearLayout[] columnLayouts = new LinearLayout[4];
	/**
	 * Indexed like buttons; labels[0] is the first title text.
	 */
	String[] labels = { "Picture", "Audio", "Vedio", "Wireless Storage", " Connection", " Voice", " Sms", " Statistics", " Phonebook",
			" Records" };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d("DockBar", "onCreateView");
		// Both arrays are nulled in onDestroyView, so a recreated view needs new ones; buttons
		// gets one slot per label, ten in all.
		if (buttons == null) {
			buttons = new ImageButton[labels.length];
		}
		if (columnLayouts == null) {
			columnLayouts = new LinearLayout[4];
		}
		// normalIcons holds one icon per button slot, ten in all.
		assert buttons.length == normalIcons.length : "Out assertion failed!";
		// The font is loaded from assets each time the view is built and is shared by the four
		// labels.
		Typeface f = Typeface.createFromAsset(getActivity().getAssets(), "font/Smart DINEngschrift-Alternate.ttf");
		LinearLayout.LayoutParams wrap = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout row = new LinearLayout(getActivity());
		LinearLayout.LayoutParams mixed = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		// mixed is shared by the row, each column, the scroll view and the outer column, so every
		// one of them gets this bottom margin.
		mixed.setMargins(0, 0, 0, UiUtils.dpToPx(getActivity(), 5.0F));
		LinearLayout.LayoutParams twoSide = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		twoSide.gravity = Gravity.CENTER_HORIZONTAL;
		row.setBackgroundColor(-921103);
		row.setLayoutParams(mixed);
		pictureButton = new ImageButton(getActivity());
		pictureButton.setImageResource(R.drawable.photos_down);
		pictureButton.setLayoutParams(wrap);
		pictureButton.setBackgroundColor(-921103);
		pictureButton.setOnClickListener(DockBar.this);
		buttons[0] = pictureButton;
		columnLayouts[0] = new LinearLayout(getActivity());
		columnLayouts[0].setBackgroundColor(-921103);
		columnLayouts[0].setLayoutParams(mixed);
		columnLayouts[0].setOrientation(LinearLayout.VERTICAL);
		columnLayouts[0].addView(buttons[0]);
		TextView picLabel = new TextView(getActivity());
		picLabel.setLayoutParams(twoSide);
		picLabel.setText("PICTURE");
		picLabel.setGravity(Gravity.CENTER);
		picLabel.setTypeface(f);
		picLabel.setBackgroundColor(-921103);
		columnLayouts[0].addView(picLabel);
		videoButton = new ImageButton(getActivity());
		videoButton.setImageResource(R.drawable.video_no);
		videoButton.setLayoutParams(wrap);
		videoButton.setBackgroundColor(-921103);
		videoButton.setOnClickListener(DockBar.this);
		buttons[1] = videoButton;
		columnLayouts[1] = new LinearLayout(getActivity());
		columnLayouts[1].setBackgroundColor(-921103);
		columnLayouts[1].setLayoutParams(mixed);
		columnLayouts[1].setOrientation(LinearLayout.VERTICAL);
		columnLayouts[1].addView(buttons[1]);
		TextView vedioLabel = new TextView(getActivity());
		vedioLabel.setLayoutParams(twoSide);
		vedioLabel.setText("VEDIO");
		vedioLabel.setGravity(Gravity.CENTER);
		vedioLabel.setTypeface(f);
		vedioLabel.setBackgroundColor(-921103);
		columnLayouts[1].addView(vedioLabel);
		audioButton = new ImageButton(getActivity());
		audioButton.setImageResource(R.drawable.music_no);
		audioButton.setLayoutParams(wrap);
		audioButton.setBackgroundColor(-921103);
		audioButton.setOnClickListener(DockBar.this);
		buttons[2] = audioButton;
		columnLayouts[2] = new LinearLayout(getActivity());
		columnLayouts[2].setBackgroundColor(-921103);
		columnLayouts[2].setLayoutParams(mixed);
		columnLayouts[2].setOrientation(LinearLayout.VERTICAL);
		columnLayouts[2].addView(buttons[2]);
		TextView audioLabel = new TextView(getActivity());
		audioLabel.setLayoutParams(twoSide);
		audioLabel.setText("AUDIO");
		audioLabel.setGravity(Gravity.CENTER);
		audioLabel.setTypeface(f);
		audioLabel.setBackgroundColor(-921103);
		columnLayouts[2].addView(audioLabel);
		wirelessButton = new ImageButton(getActivity());
		wirelessButton.setLayoutParams(wrap);
		wirelessButton.setBackgroundColor(-921103);
		wirelessButton.setOnClickListener(DockBar.this);
		buttons[3] = wirelessButton;
		columnLayouts[3] = new LinearLayout(getActivity());
		columnLayouts[3].setBackgroundColor(-921103);
		columnLayouts[3].setLayoutParams(mixed);
		columnLayouts[3].setOrientation(LinearLayout.VERTICAL);
		columnLayouts[3].addView(buttons[3]);
		TextView wirelessLabel = new TextView(getActivity());
		wirelessLabel.setLayoutParams(twoSide);
		wirelessLabel.setText("WIRELESS");
		wirelessLabel.setGravity(Gravity.CENTER);
		wirelessLabel.setTypeface(f);
		wirelessLabel.setBackgroundColor(-921103);
		columnLayouts[3].addView(wirelessLabel);
		HorizontalScrollView scroll = new HorizontalScrollView(getActivity());
		scroll.setLayoutParams(mixed);
		scroll.setBackgroundColor(-921103);
		// Columns go left to right in index order: picture, video, audio, wireless, matching
		// buttons slots 0 to 3.
		for (int i = 0; i < columnLayouts.length; i++) {
			row.addView(columnLayouts[i]);
		}
		scroll.addView(row);
		LinearLayout parentColumn = new LinearLayout(getActivity());
		parentColumn.setLayoutParams(mixed);
		parentColumn.setOrientation(LinearLayout.VERTICAL);
		parentColumn.addView(scroll);
		parentColumn.setBackgroundColor(-921103);
		// The title starts as labels[0]; onClick replaces its text on each change of selection.
		LinearLayout top = new LinearLayout(getActivity());
		TextView temp = new TextView(getActivity());
		temp.setLayoutParams(twoSide);
		temp.setText(labels[0]);
		temp.setGravity(Gravity.LEFT);
		temp.setTextColor(Color.WHITE);
		title = temp;
		top.addView(temp);
		parentColumn.addView(top);
		return parentColumn;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d("DockBar", "onCreate");
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		Log.d("DockBar", "onCreate");
		super.onAttach(activity);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.d("DockBar", "onCreate");
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart() {
		Log.d("DockBar", "onStart");
		super.onStart();
	}

	@Override
	public void onResume() {
		Log.d("DockBar", "onResume");
		super.onResume();
	}

	@Override
	public void onPause() {
		Log.d("DockBar", "onPause");
		super.onPause();
	}

	@Override
	public void onStop() {
		Log.d("DockBar", "onStop");
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		// Drops every reference to the destroyed views so the fragment does not keep them past
		// this point.
		title = null;

		pictureButton = null;
		videoButton = null;
		audioButton = null;
		storageButton = null;
		voiceButton = null;
		connectionButton = null;
		smsButton = null;
		statisticsButton = null;
		phonebookButton = null;

		storageLayout = null;
		voiceLayout = null;
		smsLayout = null;
		statisticsLayout = null;
		phonebookLayout = null;
		
		container = null;

		for (int i = 0; i < buttons.length; i++) {
			buttons[i] = null;
		}
		// onCreateView reallocates this array and columnLayouts when it finds them null.
		buttons = null;
		for (int i = 0; i < columnLayouts.length; i++) {
			columnLayouts[i] = null;
		}
		columnLayouts = null;
		Log.d("DockBar", "onDestroyView");
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		Log.d("DockBar", "onDestroy");
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		Log.d("DockBar", "onDetach");
		super.onDetach();
	}

	@Override
	public void onClick(View panel) {
		int index;
		// Linear search for the clicked view; if none matches, index ends at buttons.length.
		for (index = 0; index < buttons.length && buttons[index] != panel; index++) {
		}
		// A click on the already selected button changes nothing. For example, with selectedIndex
		// 0, a click on the video button gives index 1: slot 0 gets normalIcons[0], slot 1 gets
		// selectedIcons[1], and the title shows labels[1].
		if (index != selectedIndex) {
			// normalIcons and selectedIcons hold an icon for each button slot.
			buttons[selectedIndex].setImageResource(normalIcons[selectedIndex]);
			selectedIndex = index;
			buttons[selectedIndex].setImageResource(selectedIcons[selectedIndex]);
			title.setText(labels[selectedIndex]);
			if (buttons[selectedIndex] == connectionButton) {
				PopupWindow popupwindow = new PopupWindow(getActivity());
				DialogHelper.dismissDelayed(popupwindow);
				DisplayMetrics metrics = new DisplayMetrics();
				getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
				int screenHeight = metrics.heightPixels;
				int screenWidth = metrics.widthPixels;
				android.widget.LinearLayout.LayoutParams inflaterParams = new android.widget.LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				TextView tv = new TextView(getActivity());
				tv.setText("CONNECTION");
				tv.setLayoutParams(inflaterParams);
				popupwindow.setContentView(tv);
				View rootView = UiUtils.getContentView(getActivity());
				// With no content view this returns early, which also skips MainActivity.init and
				// the SMB connect below.
				if (rootView == null) {
					return;
				}
				// The popup is first shown at the top of the content view, then moved and resized
				// by update.
				popupwindow.showAtLocation(rootView, Gravity.TOP, 0, 0);
				int popWidth = UiUtils.dpToPx(getActivity(), 300.0F);
				int popHeight = UiUtils.dpToPx(getActivity(), 20.0F);
				// This places a 300 dp by 20 dp box 20 dp in from the right and bottom edges. If
				// dpToPx gave 600 and 40 on a 1080 by 1920 screen, x = 1080 - 40 - 600 = 440 and y
				// = 1920 - 40 - 40 = 1840.
				popupwindow.update(screenWidth - UiUtils.dpToPx(getActivity(), 20.0F) - popWidth, screenHeight - popHeight - UiUtils.dpToPx(getActivity(), 20.0F), popWidth, popHeight);
			}
			getActivity();
			MainActivity.init();
			if (buttons[selectedIndex] == storageButton) {
				new Thread() {
					@Override
					public final void run() {
						new SmbShare();
						SmbShare.connect("smb://" + DeviceConfig.getIpAddress() + "/");
					}
				}.start();
			}
		}
	}
}
