/*
 * Builds a scrolling dock of four icon-and-label items above a single title line, and reacts to
 * taps on the dock icons. The constructor fills the icon, title and slot arrays. buildLayout then
 * creates each button, registers this view as its click listener and stores the button in
 * dockButtons, so onClick can find the tapped slot by identity. selectedIndex is the state the two
 * share: onClick swaps the icons of the old and new slots and rewrites the title. onClick also
 * casts the construction context to an Activity.
 */
package com.sydalia.ui.Main;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.DialogHelper;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.smb.SmbShare;

public class DockBarLayout extends LinearLayout implements View.OnClickListener {

	/**
	 * Drawable ids applied when a slot loses the selection, indexed like dockButtons; it has four
	 * entries, one per slot that buildLayout creates.
	 */
	int[] unselectedIcons;
	/**
	 * Drawable ids applied when a slot gains the selection, indexed the same way as
	 * unselectedIcons.
	 */
	int[] selectedIcons;
	/**
	 * Slot whose icon is currently in the selected state; it starts at 0, the picture slot, to
	 * match the title set in buildLayout.
	 */
	int selectedIndex;
	TextView titleText;
	ImageButton photosButton;
	ImageButton audioButton;
	ImageButton videoButton;
	ImageButton wirelessButton;
	ImageButton storageButton;
	ImageButton voiceButton;
	ImageButton connectionButton;
	ImageButton smsButton;
	ImageButton statisticsButton;
	ImageButton recordsButton;

	LinearLayout photosLayout;
	LinearLayout videoLayout;
	LinearLayout audioLayout;
	LinearLayout wirelessLayout;
	LinearLayout storageLayout;
	LinearLayout voiceLayout;
	LinearLayout connectionLayout;
	LinearLayout smsLayout;
	LinearLayout recordsLayout;

	/**
	 * Has ten slots, but buildLayout fills only indexes 0 to 3 and the rest stay null, which is
	 * why the padding loop checks for null.
	 */
	ImageButton[] dockButtons;
	/**
	 * Title text per slot index, copied into titleText by onClick.
	 */
	String[] tabTitles;
	/**
	 * Holds one vertical button-plus-label column per created slot; its length of 4 decides how
	 * many columns go into the scrolling row.
	 */
	LinearLayout[] dockItemLayouts;

	Context context;

	public DockBarLayout(Context context) {
		super(context);
		this.context = context;
		unselectedIcons = new int[] { R.drawable.photos_down,
				R.drawable.video_no, R.drawable.music_no, 0 };

		selectedIcons = new int[] { R.drawable.photos_down,
				R.drawable.video_no, R.drawable.music_no, 0 };
		selectedIndex = 0;

		titleText = null;

		photosButton = null;
		audioButton = null;
		videoButton = null;
		wirelessButton = null;
		storageButton = null;
		voiceButton = null;
		connectionButton = null;
		smsButton = null;
		statisticsButton = null;
		recordsButton = null;
		// Each element copies the field's current value, which is null here; later reassignments
		// of the fields do not change the array, so buildLayout writes the new buttons into it by
		// index.
		dockButtons = new ImageButton[] { photosButton, audioButton,
				videoButton, wirelessButton, storageButton, voiceButton,
				connectionButton, smsButton, statisticsButton, recordsButton };

		photosLayout = null;
		videoLayout = null;
		audioLayout = null;
		wirelessLayout = null;
		storageLayout = null;
		voiceLayout = null;
		connectionLayout = null;
		smsLayout = null;
		recordsLayout = null;
		dockItemLayouts = new LinearLayout[4];
		tabTitles = new String[] { "Picture", "Audio", "Vedio",
				"Wireless Storage", " Connection", " Voice", " Sms",
				" Statistics", " Phonebook", " Records" };

		// Must run after every array above exists, since it writes into dockButtons and
		// dockItemLayouts and reads tabTitles.
		buildLayout(context);
	}

	/**
	 * Creates the slots in the order picture, video, audio, wireless, each as an ImageButton over
	 * a text label in a vertical column. It lays the columns side by side in tLayout and wraps
	 * that in a HorizontalScrollView so they scroll when wider than the screen. It then stacks the
	 * scroll view and the title row vertically inside this view.
	 */
	private void buildLayout(Context context) {
		Typeface face;
		LinearLayout.LayoutParams prms;
		LinearLayout.LayoutParams wep;
		LinearLayout.LayoutParams tvlp;
		LinearLayout tLayout;
		TextView v;
		int p;

		// Loaded from the app assets; createFromAsset throws if the file cannot be read, which
		// would abort construction.
		face = Typeface.createFromAsset(context.getAssets(),
				"font/Smart DINEngschrift-Alternate.ttf");
		prms = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		tLayout = new LinearLayout(context);
		wep = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		// The 5dp bottom margin applies to tLayout and to every column, because they all reuse
		// this same params object.
		wep.setMargins(0, 0, 0, UiUtils.dpToPx(context, 5));
		tvlp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		tvlp.gravity = Gravity.CENTER_HORIZONTAL;
		tLayout.setBackgroundColor(0xFFF1F1F1);
		tLayout.setLayoutParams(wep);

		photosButton = new ImageButton(context);
		photosButton.setImageResource(R.drawable.photos_down);
		photosButton.setLayoutParams(prms);
		photosButton.setBackgroundColor(0xFFF1F1F1);
		photosButton.setOnClickListener(this);
		// The index in dockButtons is the slot number that onClick uses for icons and titles.
		dockButtons[0] = photosButton;

		dockItemLayouts[0] = new LinearLayout(context);
		dockItemLayouts[0].setBackgroundColor(0xFFF1F1F1);
		dockItemLayouts[0].setLayoutParams(wep);
		dockItemLayouts[0].setOrientation(LinearLayout.VERTICAL);
		dockItemLayouts[0].addView(dockButtons[0]);
		v = new TextView(context);
		v.setLayoutParams(tvlp);
		v.setText("PICTURE");
		v.setGravity(Gravity.CENTER);
		v.setTypeface(face);
		v.setBackgroundColor(0xFFF1F1F1);
		dockItemLayouts[0].addView(v);

		videoButton = new ImageButton(context);
		videoButton.setImageResource(R.drawable.video_no);
		videoButton.setLayoutParams(prms);
		videoButton.setBackgroundColor(0xFFF1F1F1);
		videoButton.setOnClickListener(this);
		dockButtons[1] = videoButton;

		dockItemLayouts[1] = new LinearLayout(context);
		dockItemLayouts[1].setBackgroundColor(0xFFF1F1F1);
		dockItemLayouts[1].setLayoutParams(wep);
		dockItemLayouts[1].setOrientation(LinearLayout.VERTICAL);
		dockItemLayouts[1].addView(dockButtons[1]);
		v = new TextView(context);
		v.setLayoutParams(tvlp);
		v.setText("VEDIO");
		v.setGravity(Gravity.CENTER);
		v.setTypeface(face);
		v.setBackgroundColor(0xFFF1F1F1);
		dockItemLayouts[1].addView(v);

		audioButton = new ImageButton(context);
		audioButton.setImageResource(R.drawable.music_no);
		audioButton.setLayoutParams(prms);
		audioButton.setBackgroundColor(0xFFF1F1F1);
		audioButton.setOnClickListener(this);
		dockButtons[2] = audioButton;

		dockItemLayouts[2] = new LinearLayout(context);
		dockItemLayouts[2].setBackgroundColor(0xFFF1F1F1);
		dockItemLayouts[2].setLayoutParams(wep);
		dockItemLayouts[2].setOrientation(LinearLayout.VERTICAL);
		dockItemLayouts[2].addView(dockButtons[2]);
		v = new TextView(context);
		v.setLayoutParams(tvlp);
		v.setText("AUDIO");
		v.setGravity(Gravity.CENTER);
		v.setTypeface(face);
		v.setBackgroundColor(0xFFF1F1F1);
		dockItemLayouts[2].addView(v);

		wirelessButton = new ImageButton(context);
		wirelessButton.setLayoutParams(prms);
		wirelessButton.setBackgroundColor(0xFFF1F1F1);
		wirelessButton.setOnClickListener(this);
		dockButtons[3] = wirelessButton;

		dockItemLayouts[3] = new LinearLayout(context);
		dockItemLayouts[3].setBackgroundColor(0xFFF1F1F1);
		dockItemLayouts[3].setLayoutParams(wep);
		dockItemLayouts[3].setOrientation(LinearLayout.VERTICAL);
		dockItemLayouts[3].addView(dockButtons[3]);
		v = new TextView(context);
		v.setLayoutParams(tvlp);
		v.setText("WIRELESS");
		v.setGravity(Gravity.CENTER);
		v.setTypeface(face);
		v.setBackgroundColor(0xFFF1F1F1);
		dockItemLayouts[3].addView(v);

		// Gives each created button the same 5dp padding on all four sides; the null check skips
		// slots 4 to 9.
		for (int i = 0; i < dockButtons.length; i++) {
			p = UiUtils.dpToPx(this.context, 5);
			if (dockButtons[i] != null) {
				dockButtons[i].setPaddingRelative(p, p, p, p);
			}
		}
		HorizontalScrollView sv = new HorizontalScrollView(context);
		LinearLayout.LayoutParams prms2 = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		sv.setLayoutParams(prms2);
		sv.setBackgroundColor(0xFFF1F1F1);

		for (int i = 0; i < dockItemLayouts.length; i++) {
			tLayout.addView(dockItemLayouts[i]);
		}

		sv.addView(tLayout);

		this.setLayoutParams(prms2);
		this.setOrientation(LinearLayout.VERTICAL);
		this.setBackgroundColor(0xFFF1F1F1);
		LinearLayout nlayout = new LinearLayout(context);
		TextView tview = new TextView(context);
		tview.setLayoutParams(tvlp);
		tview.setText(tabTitles[0]);
		tview.setGravity(Gravity.LEFT);
		tview.setTextColor(0xFFFFFFFF);
		// Kept so onClick can replace the text; it starts with tabTitles[0] to match selectedIndex
		// 0.
		titleText = tview;
		nlayout.addView(tview); // title view
		this.addView(sv);
		this.addView(nlayout);
	}

	/**
	 * Finds the tapped slot by reference comparison, and a tap on the already selected slot does
	 * nothing. Example: with slot 0 selected, tapping the button in slot 1 sets slot 0 to
	 * unselectedIcons[0], makes 1 the selected index, sets slot 1 to selectedIcons[1] and shows
	 * tabTitles[1].
	 */
	@Override
	public void onClick(View v) {
		int i;
		Activity act;
		for (i = 0; i < dockButtons.length; i++) {
			if (dockButtons[i] == v)
				break;
		}
		if (i != selectedIndex) {
			dockButtons[selectedIndex]
					.setImageResource(unselectedIcons[selectedIndex]);
			selectedIndex = i;
			dockButtons[selectedIndex]
					.setImageResource(selectedIcons[selectedIndex]);
			titleText.setText(tabTitles[selectedIndex]);

			// The cast is needed for the window manager call below; it fails if the view was built
			// with a context that is not an Activity.
			act = (Activity) context;

			if (dockButtons[selectedIndex] == connectionButton) {
				final View parent;
				// The popup shows fixed text, and its dismissal is handed to DialogHelper before
				// it is shown.
				PopupWindow popup = new PopupWindow(context);
				DialogHelper.dismissDelayed(popup);
				DisplayMetrics metrics = new DisplayMetrics();
				act.getWindowManager().getDefaultDisplay()
						.getMetrics(metrics);
				int height = metrics.heightPixels;
				int width = metrics.widthPixels;
				LinearLayout.LayoutParams prms = new LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				TextView text = new TextView(context);
				text.setText("CONNECTION");
				text.setLayoutParams(prms);
				popup.setContentView(text);
				parent = UiUtils.getContentView(act);
				// Without a content view to anchor to, the popup cannot be shown, so the method
				// stops here.
				if (parent == null) {
					return;
				}
				popup.showAtLocation(parent, Gravity.TOP, 0, 0);
				int w = UiUtils.dpToPx(this.context, 300);
				int h = UiUtils.dpToPx(this.context, 20);
				// After being shown at the top, the popup is moved and resized to 300dp by 20dp
				// with 20dp gaps from the right and bottom of the display. Example: if 20dp is
				// 40px and 300dp is 600px on a 1080 by 1920 display, it lands at x 440, y 1840.
				popup.update(width - UiUtils.dpToPx(this.context, 20) - w,
						height - h - UiUtils.dpToPx(this.context, 20), w, h);
			}
			if (dockButtons[selectedIndex] == storageButton) {
				// The share connection runs on a new thread so the click handler returns at once;
				// the URL is built from DeviceConfig's IP address with a trailing slash.
				Thread thread = new Thread() {
					public void run() {
						new SmbShare();
						SmbShare.connect("smb://" + com.sydalia.ui.DeviceConfig.getIpAddress() + "/");
					}
				};
				thread.start();
				
			}
		}
	}
}
