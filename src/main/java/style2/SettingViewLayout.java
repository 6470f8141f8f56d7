/*
 * Builds a vertical menu of ten text buttons separated by 1dp dark gray rules inside
 * itemContainer, and reacts to a tap by passing Theme.setActionBarTitle a style2 layout name for
 * that entry together with the context. The constructor adds rows strictly in display order
 * through createMenuButton and addSeparator. Each button registers this object as its click
 * listener, so onClick tells them apart by reference.
 */
package style2;

import android.app.ActionBar;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;

import com.sydalia.ui.Main.MyButton;
import com.sydalia.ui.OccupyView;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.theme.Theme;

public class SettingViewLayout extends MTSCmnLayout_WithScroll implements
		OnClickListener {
	/**
	 * Shared style value handed to every MyButton built by createMenuButton, so changing it
	 * affects all menu rows at once.
	 */
	public static int buttonStyle = -2133393152;

	MyButton quickSettingsButton;
	MyButton wifiSettingsButton;
	MyButton networkSettingsButton;
	MyButton natSettingsButton;
	MyButton reservedButton;
	MyButton systemSettingsButton;
	MyButton storageSettingsButton;
	MyButton macFilterButton;
	MyButton ipFilterButton;
	MyButton urlFilterButton;
	MyButton portForwardButton;

	LinearLayout itemContainer;

	@Override
	public void onClick(View v) {
		if (v == quickSettingsButton) {
			Theme.setActionBarTitle("style2.SettingBasicSetting",
					getContext());
		} else if (v == wifiSettingsButton) {
			Theme.setActionBarTitle("style2.SettingWifiSetting",
					getContext());
		} else if (v == networkSettingsButton) {
			Theme.setActionBarTitle("style2.SettingNetworkLayout",
					getContext());
		} else if (v == natSettingsButton) {
			Theme.setActionBarTitle("style2.SettingNATLayout",
					getContext());
		} else if (v == reservedButton) {
		} else if (v == systemSettingsButton) {
			Theme.setActionBarTitle("style2.SettingAdminSetting",
					getContext());
		} else if (v == storageSettingsButton) {
			Theme.setActionBarTitle("style2.SettingStorageSetting",
					getContext());
		} else if (v == macFilterButton) {
			Theme.setActionBarTitle("style2.SettingMacFilterSetting",
					getContext());
		} else if (v == ipFilterButton) {
			Theme.setActionBarTitle("style2.SetIpFilterLayout",
					getContext());
		} else if (v == urlFilterButton) {
			Theme.setActionBarTitle("style2.SetURLFilterLayout",
					getContext());
		} else if (v == portForwardButton) {
			Theme.setActionBarTitle("style2.SetPortForwardLayout",
					getContext());
		}
	}

	@Override
	public final void setActionBar(ActionBar actionBar) {
		actionBar.setTitle("SETTING");
	}

	public SettingViewLayout(Context context) {
		super(context);

		// 5dp converted to pixels for the current density, used as padding on all four sides of
		// the container.
		int tempset = UiUtils.dpToPx(context, 5);
		itemContainer = new LinearLayout(context);
		itemContainer.setPadding(tempset, tempset, tempset, tempset);
		itemContainer.setOrientation(LinearLayout.VERTICAL);
		addView(itemContainer);

		// Rows are appended in call order, with a separator between consecutive buttons but none
		// after the last, giving ten buttons and nine separators.
		quickSettingsButton = createMenuButton("Quick Settings");
		addSeparator();
		wifiSettingsButton = createMenuButton("Wi-Fi Settings");
		addSeparator();
		networkSettingsButton = createMenuButton("Network Settings");
		addSeparator();
		natSettingsButton = createMenuButton("NAT Settings");
		addSeparator();
		systemSettingsButton = createMenuButton("System Settings");
		addSeparator();
		storageSettingsButton = createMenuButton("Storage Settings");
		addSeparator();
		macFilterButton = createMenuButton("MAC Filter");
		addSeparator();
		ipFilterButton = createMenuButton("IP Filter");
		addSeparator();
		urlFilterButton = createMenuButton("URL Filter");
		addSeparator();
		portForwardButton = createMenuButton("Port Forward");
	}

	/**
	 * Appends a dark gray divider, setting its 1dp height both on the OccupyView itself and
	 * through UiUtils layout params.
	 */
	private void addSeparator() {
		OccupyView tempv = new OccupyView(getContext());
		tempv.setFixedHeight(UiUtils.dpToPx(getContext(), 1));
		UiUtils.applyFixedHeightParams(tempv, UiUtils.dpToPx(getContext(), 1));
		tempv.setBackgroundColor(Color.DKGRAY);
		itemContainer.addView(tempv);
	}

	/**
	 * Creates one left-aligned, vertically centred, black 15sp row with 10dp top and bottom
	 * padding and no side padding. It adds the row at the current end of itemContainer and returns
	 * it so the constructor can keep the reference that onClick compares against.
	 */
	private MyButton createMenuButton(String text) {
		MyButton button = new MyButton(getContext(), Gravity.NO_GRAVITY,
				buttonStyle);
		button.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		button.setTextSize(15.0f);
		button.setTextColor(Color.BLACK);
		button.setText(text);

		int tempset = UiUtils.dpToPx(getContext(), 10);
		button.setPadding(0, tempset, 0, tempset);
		button.setOnClickListener(this);
		itemContainer.addView(button);
		return button;
	}

}
