/*
 * Builds a screen of tappable tiles: a wide connection tile with speed, signal, data usage,
 * duration and device status, above a two-by-two grid of statistics, wifi disk, notification and
 * setting tiles. The constructor only works out margins and column width and creates the labels
 * and indicators that the update methods write into. The view tree itself is built once, in the
 * first onSizeChanged, when the real width and height are known, and that call ends with the
 * activity's toggleConnection. updateDevice, updateSignal, updateNotifications and resetDisplay
 * set the status text, and every tile click goes to the activity's handleQuickAccess.
 */
package style2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydalia.ui.UiUtils;
import com.sydalia.ui.common.DialogHelper;
import com.sydalia.ui.common.MyIndicator;
import com.sydalia.ui.theme.StatusLabels;
import com.sydalia.ui.theme.ThemeUtils;

import java.util.ArrayList;

import zallaVel.ClickableLinelayout;
import zallaVel.QuickAccessLayout;

/**
 * Acts as the click listener for all five tiles; the host context must be a Style2Act, since both
 * onClick and onSizeChanged cast it.
 */
public class MainLayout extends LinearLayout implements View.OnClickListener{
	
	/**
	 * Shared ARGB tile backgrounds, white at low alpha when idle and at higher alpha when pressed;
	 * they are passed as ints, so a change reaches only tiles created afterwards.
	 */
	public static int normalColor = 0x10FFFFFF;
	public static int pressedColor = 0x30FFFFFF;

	ClickableLinelayout connectionButton;
	int iconSize;
	int sequence = 0;
	/**
	 * Multiplied once by the view's aspect in onSizeChanged; the space kept for the two grid rows
	 * is twice columnWidth / scale.
	 */
	float scale = 1.35f;
	int rowHeight;
	int margin;
	int columnWidth;

	public MainLayout(Context context) {
		super(context);
		
		DisplayMetrics dm = this.getContext().getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		setOrientation(LinearLayout.VERTICAL);
		
		LinearLayout.LayoutParams lp = UiUtils.applyMatchParentParams(this);
		// Ten dp scaled by the activity's width factor; the same value spaces the tiles, while the
		// top margin is halved and scaled by height.
		margin = (int) (UiUtils.dpToPx(this.getContext(), 10) * Style2Act.getWidthScale(this.getContext()));
		lp.setMargins(margin, (int)(margin * 0.5 * Style2Act.getHeightScale(this.getContext())), margin, margin);
		
		// Two columns share the screen width minus three margins (left, gap, right); for example,
		// 1080 px and a 30 px margin give (1080 - 90) / 2 = 495.
		columnWidth = (screenWidth - margin * 3) / 2;
		
		// Created before any layout so the update methods can write to them at once; onSizeChanged
		// attaches them to the tree later.
		userCountText = newLabel();
		notificationText = newLabel();
		
		Bitmap offBitmap = UiUtils.loadAssetBitmap(this.getContext(), "res/mts/signal/signal_noservice.png");
		Bitmap bar1Bitmap = UiUtils.loadAssetBitmap(this.getContext(), "res/mts/signal/signal1.png");
		Bitmap bar2Bitmap = UiUtils.loadAssetBitmap(this.getContext(), "res/mts/signal/signal2.png");
		Bitmap bar3Bitmap = UiUtils.loadAssetBitmap(this.getContext(), "res/mts/signal/signal3.png");
		Bitmap bar4Bitmap = UiUtils.loadAssetBitmap(this.getContext(), "res/mts/signal/signal4.png");
		Bitmap bar5Bitmap = UiUtils.loadAssetBitmap(this.getContext(), "res/mts/signal/signal5.png");
		// Bitmaps go in order from no service up to five bars; updateSignal picks among them by
		// level.
		signalIndicator = new MyIndicator(
				this.getContext(),
				offBitmap,
				bar1Bitmap,
				bar2Bitmap,
				bar3Bitmap,
				bar4Bitmap,
				bar5Bitmap);
		
		networkTypeText = newLabel();
		uploadText = newLabel();
		downloadText = newLabel();
		uploadIcon = new ImageView(getContext());
		downloadIcon = new ImageView(getContext());
		speedLayout = new LinearLayout(getContext());
		dataUsageText = newLabel();
		durationText = newLabel();
		deviceText = newLabel();
	}
	
	int alphaLevel = 0xFF;
    /**
     * Only records the level; the early return skips the assignment when the value is unchanged.
     */
    public final void setAlphaLevel(int i) {
        if (alphaLevel == i) {
            return;
        }
        alphaLevel = i;
    }

	/**
	 * Matches the clicked view against the tile fields by identity and passes the ordinal of the
	 * matching ItemType to the activity; any other view is ignored. Listeners are attached only in
	 * onSizeChanged, so every click comes after layout.
	 */
	@Override
	public void onClick(View view) {
		Style2Act activity = (Style2Act) view.getContext();
        if (view == notificationButton) {
        	activity.handleQuickAccess(QuickAccessLayout.ItemType.sms.ordinal());
        } else if (view == wifiDiskButton) {
        	activity.handleQuickAccess(QuickAccessLayout.ItemType.wifi_disk.ordinal());
        } else if (view == settingButton) {
        	activity.handleQuickAccess(QuickAccessLayout.ItemType.setting.ordinal());
        } else if (view == statisticsButton) {
        	activity.handleQuickAccess(QuickAccessLayout.ItemType.Status.ordinal());
        } else if (view == connectionButton) {
        	activity.handleQuickAccess(QuickAccessLayout.ItemType.Connection.ordinal());
        }
	}
	
	ClickableLinelayout statisticsButton;
	ClickableLinelayout wifiDiskButton;
	ClickableLinelayout notificationButton;
	ClickableLinelayout settingButton;

	TextView userCountText;
	TextView notificationText;
	
	ImageView uploadIcon;
	TextView uploadText;
	ImageView downloadIcon;
	TextView downloadText;
	TextView dataUsageText;
	TextView durationText;
	MyIndicator signalIndicator;
	TextView networkTypeText;
	TextView deviceText;
	
	/**
	 * Shows the row that holds the speed and signal views (speedLayout's parent), which
	 * resetDisplay hides; speedLayout's own visibility is left to updateDevice. Before
	 * onSizeChanged has built the tree, speedLayout has no parent, so this must come after layout.
	 */
	public final void showSpeedLayout(){
		ViewGroup pl = (ViewGroup) speedLayout.getParent();
		pl.setVisibility(View.VISIBLE);
	}
	/**
	 * True only when both that row and speedLayout itself are VISIBLE; INVISIBLE or GONE on either
	 * gives false.
	 */
	public final boolean isSpeedLayoutVisible(){
		ViewGroup pl = (ViewGroup) speedLayout.getParent();
		return pl.getVisibility() == View.VISIBLE && speedLayout.getVisibility() == View.VISIBLE;
	}
	
	/**
	 * Fills the status labels with placeholder text and hides the whole speed and signal row; like
	 * showSpeedLayout, it needs the built tree.
	 */
	public final void resetDisplay(){
		dataUsageText.setText("-/-");
		durationText.setText("-:-:-");
		userCountText.setText("");
		notificationText.setText("");
		
		((ViewGroup) speedLayout.getParent()).setVisibility(View.INVISIBLE);
		deviceText.setText("No Device");
	}
	/**
	 * Returns with no change if status, type index, received, sent or user count is null; duration
	 * and both speeds may be null. The type index picks a label from StatusLabels: 0 or above 2
	 * shows the speed block and, when both speeds are given, updates them, while 1 and 2 hide it.
	 * An index outside the label list skips that part, yet usage, duration and user count are
	 * still written. A non-numeric index throws before anything is set, and the exception is only
	 * printed.
	 */
	public final void updateDevice(String statusString, String typeIndexString, String dataRxString, String dataTxString, String durationString, String userCountString, String upSpeed, String downSpeed) {
		if (typeIndexString == null || dataRxString == null || dataTxString == null || userCountString == null || statusString == null) {
			return;
		}
		try {
			int typeIndex = Integer.valueOf(typeIndexString);
			ArrayList<String> labels = StatusLabels.getLabels();
			if (typeIndex >= 0 && typeIndex < labels.size()) {
				deviceText.setText(labels.get(typeIndex));
				if(typeIndex == 0 || typeIndex > 2){
					speedLayout.setVisibility(View.VISIBLE);
					if (upSpeed != null && downSpeed != null) {
						uploadText.setText(upSpeed);
						downloadText.setText(downSpeed);
					}
				}
				else{
					speedLayout.setVisibility(View.INVISIBLE);
				}
			}
			// For example, received "1.2MB" and sent "300KB" show as "1.2MB/300KB".
			dataUsageText.setText(dataRxString+"/"+dataTxString);
			durationText.setText(durationString);
			// Writes to whatever userCountText holds now; after layout that is the label inside
			// the statistics tile.
			userCountText.setText(userCountString + " WIFI USER(S)");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * unread must not be null. With "0", the text is cleared.
	 */
	public final void updateNotifications(String unread) {
		// Any other value, an empty string included, is shown with the suffix; for example, "3"
		// becomes "3 unread notification(s)".
		if (unread.equals("0") == false) {
			String notification = unread + " unread notification(s)";
			notificationText.setText(notification);
		} else {
			notificationText.setText("");
		}
		
	}
	/**
	 * Does nothing if any argument is null. Type 0 sets level 0 and leaves the type label as it
	 * is; 1 reads rssi and labels it 1X; any other number reads rssi3g and labels it 3G+. Parse
	 * errors are swallowed, so a bad value leaves the display as it was, apart from any step
	 * already done.
	 */
	public final void updateSignal(
			String rssi,
			String rssi3g,
			String networkType) {
		if (networkType == null || rssi == null || rssi3g == null) {
			return;
		}
		try {
			int networkTypeIndex = Integer.valueOf(networkType);

			// No network service
			if (networkTypeIndex == 0) {
				signalIndicator.setLevel(0);
			}
			// Cdma network
			else if (networkTypeIndex == 1) {
				int value = Integer.valueOf(rssi);
				// levels above 5 are offset by six
				if (value > 5) {
					// For example, 9 becomes 3 and 6 becomes 0, while 5 stays 5.
					value -= 6;
				}
				signalIndicator.setLevel(value);
				networkTypeText.setText("1X");
			}
			// Umts network
			else {
				int value = Integer.valueOf(rssi3g);
				// levels above 5 are offset by six
				if (value > 5) {
					// Same mapping as the 1X branch, applied to the 3G reading.
					value -= 6;
				}
				signalIndicator.setLevel(value);
				networkTypeText.setText("3G+");
			}
		} catch (Exception e) {
		}
	}
	
	LinearLayout speedLayout;
	
	/**
	 * Set at the end of the first onSizeChanged, so the tree is built and scale adjusted only
	 * once; later size changes reach only the superclass.
	 */
	boolean laidOut=false;
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if(!laidOut){
			// For example, w 1000 and h 1300 give 585000 / 585000 = 1, so scale stays 1.35; a
			// wider view raises scale and shrinks the space kept for the grid rows.
			scale *= (585f * w)/(450 * h);
			int metroWidth = this.getWidth();
			DisplayMetrics dm = this.getContext().getResources().getDisplayMetrics();
			int screenWidth = dm.widthPixels;
			int screenHeight = dm.heightPixels;
			// Icon side is a fixed fraction of the screen width; for example, 1080 px gives 1080 *
			// 326 / 2048 = 171.
			iconSize = screenWidth * 326 / 2048;
			rowHeight = UiUtils.dpToPx(this.getContext(), 50);
			int metroHeight = this.getHeight();
			
			int connectionStatusTextSize = (int) (14 * Style2Act.getHeightScale(this.getContext()));
			// Asks fitTextSize for a size at which a sample usage string fits the width beside the
			// icon column, less 5 dp; the device label starts two sizes larger and uses its own
			// sample.
			connectionStatusTextSize = DialogHelper.fitTextSize(getContext(), connectionStatusTextSize, metroWidth - columnWidth - UiUtils.dpToPx(this.getContext(), 5), "444.44KB/444.44KB--",ThemeUtils.getTypeface(getContext()));
			int deviceTextSize = DialogHelper.fitTextSize(getContext(), connectionStatusTextSize+2, metroWidth - columnWidth - UiUtils.dpToPx(this.getContext(), 5), "Connecting... ",ThemeUtils.getTypeface(getContext()));
			
			Rect rect = DialogHelper.measureTextBounds(this.getContext(),connectionStatusTextSize,  "Lg",  ThemeUtils.getTypeface(getContext()));
			int fontHeight = rect.height();
			Rect rect2 = DialogHelper.measureTextBounds(this.getContext(), deviceTextSize, "Lg",  ThemeUtils.getTypeface(getContext()));
			int fontHeight2 = rect2.height();
			// Height of the text block is four lines at the status size (two titles, two values)
			// plus the device line; the shift by 2 multiplies by four. For example, 20 and 24 px
			// give 80 + 24 = 104.
			int connectionGroupTextHeight = (fontHeight << 2) + fontHeight2;
			
			//第一行 connection图标 和字lableview 图标label点击按钮背景
			connectionButton = new ClickableLinelayout(getContext(), normalColor, pressedColor);
			connectionButton.setOnClickListener(this);
			ViewGroup.LayoutParams lp1 = UiUtils.ensureLayoutParams(connectionButton);
			lp1.width =LayoutParams.MATCH_PARENT;
			// The connection tile takes what is left after three margins, the top margin and two
			// grid rows of columnWidth / scale each. For example, height 1700, margin 30,
			// columnWidth 495, scale 1.35 and height factor 1 give 1700 - 90 - 732 - 15 = 863.
			lp1.height = metroHeight - margin*3 - ((int)(columnWidth/scale)<<1) -(int)(margin*0.5*Style2Act.getHeightScale(this.getContext())); 
			this.addView(connectionButton);
			
			
			// icon text， icon图标label点击按钮，背景
			LinearLayout iconLinearLayout = new LinearLayout(getContext());
			iconLinearLayout.setOrientation(LinearLayout.VERTICAL);
			iconLinearLayout.setGravity(Gravity.CENTER);
			ViewGroup.LayoutParams lp2 = UiUtils.ensureLayoutParams(iconLinearLayout);
			lp2.width = columnWidth;
			// The icon column is one grid column wide and as tall as the tile, so its icon lines
			// up with the left tiles below.
			lp2.height = lp1.height;
			connectionButton.addView(iconLinearLayout);
			
			ImageView iconImageView = new ImageView(getContext());
			Drawable drawable = UiUtils.loadAssetDrawableScaled(getContext(), "res/mts/metro/connection.png", iconSize, iconSize);
			UiUtils.setBackgroundCompat(iconImageView, drawable);
			LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(iconSize, iconSize);
			iconImageView.setLayoutParams(lp3);
			iconLinearLayout.addView(iconImageView);
			
			TextView iconTextView = newLabel();
			iconTextView.setText("CONNECTION");
			iconLinearLayout.addView(iconTextView);
			
			// Stats, icon 右边矩形框，stats 和 data usage信号等
			LinearLayout infoLayout = new LinearLayout(getContext());
			infoLayout.setOrientation(LinearLayout.VERTICAL);
			LinearLayout.LayoutParams lp4 = UiUtils.applyMatchParentParams(infoLayout);
			// This 5 dp right margin matches the 5 dp taken off the width when the text sizes were
			// fitted.
			lp4.setMargins(0, 0, UiUtils.dpToPx(this.getContext(), 5), 0);
			connectionButton.addView(infoLayout);
			
			//顺序为 data usage  信号，......
			LinearLayout dataLayout = new LinearLayout(this.getContext());
			dataLayout.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			// The speed and signal row gets half of the tile height the text block leaves free;
			// for example, (863 - 104) / 2 = 379.
			UiUtils.applyFixedHeightParams(dataLayout, ((lp1.height - connectionGroupTextHeight)/2));
			infoLayout.addView(dataLayout);
			
			// speedLayout already exists from the constructor; here it only gets its settings and
			// is placed at the left of the row, with upload above download.
			speedLayout.setOrientation(LinearLayout.VERTICAL);
			UiUtils.applyHorizontalWeightWrapParams(speedLayout);
			speedLayout.setGravity(Gravity.LEFT);
			dataLayout.addView(speedLayout);
			
			LinearLayout upLayout = new LinearLayout(getContext());
			upLayout.setGravity(Gravity.CENTER_VERTICAL);
			UiUtils.applyMatchWidthWrapHeightParams(upLayout);
			speedLayout.addView(upLayout);
			
			Bitmap upBitmap = UiUtils.loadAssetBitmap(getContext(), "res/mts/upload.png");
			uploadIcon.setImageBitmap(upBitmap);
			// Each arrow is sized to its bitmap's own pixel size.
			UiUtils.applySizeParams(uploadIcon, upBitmap.getWidth(), upBitmap.getHeight());
			upLayout.addView(uploadIcon);
			
			uploadText.setTextSize(12);
			upLayout.addView(uploadText);

			LinearLayout downLayout = new LinearLayout(getContext());
			downLayout.setGravity(Gravity.CENTER_VERTICAL);
			UiUtils.applyMatchWidthWrapHeightParams(downLayout);
			speedLayout.addView(downLayout);

			Bitmap downBitmap = UiUtils.loadAssetBitmap(getContext(), "res/mts/download.png");
			downloadIcon.setImageBitmap(downBitmap);
			UiUtils.applySizeParams(downloadIcon, downBitmap.getWidth(), downBitmap.getHeight());
			downLayout.addView(downloadIcon);
			
			downloadText.setTextSize(12);
			downLayout.addView(downloadText);
			
			FrameLayout sigLayout = new FrameLayout(getContext());
			dataLayout.addView(sigLayout);
			
			
			sigLayout.addView(signalIndicator);
			sigLayout.addView(networkTypeText);

			Rect ref = DialogHelper.measureTextBounds(this.getContext(),12, "Lg",  ThemeUtils.getTypeface(getContext()));
			int refHeight = ref.height();
			// Signal icon height is 1.8 times the height of "Lg" at size 12, and its width keeps
			// the bitmap's aspect ratio. For example, a 20 px reference and a 40 x 30 bitmap give
			// 36 high and 40 * 36 / 30 = 48 wide.
			int iconheight = (int) (refHeight * 1.8f);
			Bitmap bm = signalIndicator.getLevelBitmap();
			int iconwidth = bm.getWidth() * iconheight / bm.getHeight();
			UiUtils.applyFrameParams(signalIndicator, iconwidth, iconheight);
			
			int netSize = 12;
			Rect netRef = null;
			// Steps the type label size down from 12 until "Lg" is at most 0.8 of the reference
			// height. netSize is lowered after each measurement, so the size applied is one below
			// the first size that passed; for example, 12 fails, 11 passes, and 10 is set.
			do {
				netRef = DialogHelper.measureTextBounds(this.getContext(),netSize, "Lg",  ThemeUtils.getTypeface(getContext()));
				netSize --;
			} while (netRef.height() > refHeight * 0.8f);
			networkTypeText.setTextSize(netSize);

			// The text block under the speed row stacks the usage title and value, the duration
			// title and value, then the device label, the five lines counted into
			// connectionGroupTextHeight.
			LinearLayout dataUsageLayout = new LinearLayout(getContext());
			dataUsageLayout.setOrientation(LinearLayout.VERTICAL);
			dataUsageLayout.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			infoLayout.addView(dataUsageLayout);
			// Data usage
			TextView dataUsageTitleText = newLabel();
			dataUsageTitleText.setGravity(Gravity.LEFT);
			dataUsageTitleText.setTextSize(connectionStatusTextSize);
			dataUsageTitleText.setText("Received/Sent");
			dataUsageLayout.addView(dataUsageTitleText);
			
			dataUsageText.setGravity(Gravity.LEFT);
			dataUsageText.setTextSize(connectionStatusTextSize);
			dataUsageLayout.addView(dataUsageText);

			// Duration
			TextView durationTitleText = newLabel();
			durationTitleText.setGravity(Gravity.LEFT);
			durationTitleText.setTextSize(connectionStatusTextSize);
			durationTitleText.setText("Duration");
			dataUsageLayout.addView(durationTitleText);
			
			durationText.setGravity(Gravity.LEFT);
			durationText.setTextSize(connectionStatusTextSize);
			dataUsageLayout.addView(durationText);
			
			deviceText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			deviceText.setTextSize(deviceTextSize);
			dataUsageLayout.addView(deviceText);
			
			
			//第二行
			LinearLayout gridLinearLayout = new LinearLayout(getContext());
			// The second row holds two weighted columns with two weighted tiles each, filling the
			// height left under the connection tile.
			this.addView(gridLinearLayout);
			UiUtils.applyMatchParentParams(gridLinearLayout);
			gridLinearLayout.setWeightSum(2);
			
			LinearLayout gridLeftContentLayout = new LinearLayout(getContext());
			gridLeftContentLayout.setOrientation(LinearLayout.VERTICAL);
			gridLeftContentLayout.setWeightSum(2);
			
			gridLinearLayout.addView(gridLeftContentLayout);
			// Half-margin gaps on the inner sides of both columns and between stacked tiles add up
			// to one full margin between neighbours.
			UiUtils.applyHorizontalWeightParams(gridLeftContentLayout).setMargins(0,margin,margin/2,0);
			
			DisplayMetrics dm2 = this.getContext().getResources().getDisplayMetrics();  
			int screenWidth2 = dm2.widthPixels;
			int screenHeight2 = dm2.heightPixels;
			statisticsButton = new ClickableLinelayout(getContext(),normalColor, pressedColor);
			statisticsButton.setGravity(Gravity.CENTER);
			statisticsButton.setOrientation(LinearLayout.VERTICAL);
			statisticsButton.setOnClickListener(this);
			// An empty label sits above the icon; the notification tile has one too, while wifi
			// disk and setting do not.
			statisticsButton.addView(newLabel());
			
			ImageView statisticsImageView = new ImageView(getContext());
			drawable = UiUtils.loadAssetDrawableScaled(getContext(), "res/mts/metro/status.png", iconSize, iconSize);
			UiUtils.setBackgroundCompat(statisticsImageView, drawable);
			 lp3 = new LinearLayout.LayoutParams(iconSize, iconSize);
			statisticsImageView.setLayoutParams(lp3);
			statisticsButton.addView(statisticsImageView);
			
			TextView statisticsTextView = newLabel();
			statisticsTextView.setText("STATISTICS");
			statisticsButton.addView(statisticsTextView);
			
			
			// A new label replaces the one made in the constructor, so text written to
			// userCountText before this point is not carried over; later updateDevice calls reach
			// this one.
			userCountText = newLabel();
			userCountText.setTextSize((float) (10 * Style2Act.getHeightScale(this.getContext())));
			statisticsButton.addView(userCountText);
			UiUtils.applyVerticalWeightParams(statisticsButton).setMargins(0, 0, 0, margin / 2);
			gridLeftContentLayout.addView(statisticsButton);
			
			DisplayMetrics dmWifiDisk = this.getContext().getResources().getDisplayMetrics();
			screenWidth2 = dmWifiDisk.widthPixels;
			screenHeight2 = dmWifiDisk.heightPixels;
			wifiDiskButton = new ClickableLinelayout(getContext(),normalColor, pressedColor);
			wifiDiskButton.setGravity(Gravity.CENTER);
			wifiDiskButton.setOrientation(LinearLayout.VERTICAL);
			wifiDiskButton.setOnClickListener(this);
			
			ImageView wifiDiskImageView = new ImageView(getContext());
			drawable = UiUtils.loadAssetDrawableScaled(getContext(), "res/mts/metro/Micro SD CardChg.png", iconSize, iconSize);
			UiUtils.setBackgroundCompat(wifiDiskImageView, drawable);
			 lp3 = new LinearLayout.LayoutParams(iconSize, iconSize);
			wifiDiskImageView.setLayoutParams(lp3);
			wifiDiskButton.addView(wifiDiskImageView);
			
			TextView TextViewWid = newLabel();
			TextViewWid.setText("WIFI DISK");
			wifiDiskButton.addView(TextViewWid);
			UiUtils.applyVerticalWeightParams(wifiDiskButton).setMargins(0, margin / 2, 0, 0);
			gridLeftContentLayout.addView(wifiDiskButton);
			
			LinearLayout gridRightContentLayout = new LinearLayout(getContext());
			gridRightContentLayout.setOrientation(LinearLayout.VERTICAL);
			gridRightContentLayout.setWeightSum(2);
			
			gridLinearLayout.addView(gridRightContentLayout);
			UiUtils.applyHorizontalWeightParams(gridRightContentLayout).setMargins(margin / 2, margin, 0, 0);
			
			DisplayMetrics dmNotificationDisk = this.getContext().getResources().getDisplayMetrics();
			screenWidth2 = dmNotificationDisk.widthPixels;
			screenHeight2 = dmNotificationDisk.heightPixels;
			notificationButton = new ClickableLinelayout(getContext(),normalColor, pressedColor);
			notificationButton.setGravity(Gravity.CENTER);
			notificationButton.setOrientation(LinearLayout.VERTICAL);
			notificationButton.setOnClickListener(this);
			
			notificationButton.addView(newLabel());
			
			ImageView notificationDiskImageView = new ImageView(getContext());
			drawable = UiUtils.loadAssetDrawableScaled(getContext(), "res/mts/metro/NotificationsChg.png", iconSize, iconSize);
			UiUtils.setBackgroundCompat(notificationDiskImageView, drawable);
			 lp3 = new LinearLayout.LayoutParams(iconSize, iconSize);
			notificationDiskImageView.setLayoutParams(lp3);
			notificationButton.addView(notificationDiskImageView);

			TextView notificationTextView = newLabel();
			notificationTextView.setText("NOTIFICATION");
			notificationButton.addView(notificationTextView);

			// Unlike userCountText, the notification label from the constructor is reused, so text
			// set before layout stays.
			notificationText.setTextSize((float) (10 * Style2Act.getHeightScale(this.getContext())));
			notificationButton.addView(notificationText);
			UiUtils.applyVerticalWeightParams(notificationButton).setMargins(0, 0, 0, margin / 2);
			gridRightContentLayout.addView(notificationButton);
			
			DisplayMetrics dmSettingDisk = this.getContext().getResources().getDisplayMetrics();
			screenWidth2 = dmSettingDisk.widthPixels;
			screenHeight2 = dmSettingDisk.heightPixels;
			settingButton = new ClickableLinelayout(getContext(),normalColor, pressedColor);
			settingButton.setGravity(Gravity.CENTER);
			settingButton.setOrientation(LinearLayout.VERTICAL);
			settingButton.setOnClickListener(this);
			
			ImageView settingDiskImageView = new ImageView(getContext());
			drawable = UiUtils.loadAssetDrawableScaled(getContext(), "res/mts/metro/Configure.png", iconSize, iconSize);
			UiUtils.setBackgroundCompat(settingDiskImageView, drawable);
			 lp3 = new LinearLayout.LayoutParams(iconSize, iconSize);
			settingDiskImageView.setLayoutParams(lp3);
			settingButton.addView(settingDiskImageView);

			TextView TextViewSettingDisk = newLabel();
			TextViewSettingDisk.setText("SETTING");
			settingButton.addView(TextViewSettingDisk);

			UiUtils.applyVerticalWeightParams(settingButton).setMargins(0, margin / 2, 0, 0);
			gridRightContentLayout.addView(settingButton);
			
			// Set before calling the activity, so all tiles and labels are in place when
			// toggleConnection runs.
			laidOut = true;
			((Style2Act)this.getContext()).toggleConnection();
		}
	}
    /**
     * Common label style: theme typeface, size 12 scaled by the activity's height factor, opaque
     * white, centred; callers override size or gravity where needed.
     */
    private TextView newLabel() {
    	TextView l = new TextView(this.getContext());
        l.setTypeface(ThemeUtils.getTypeface(getContext()));
        l.setTextSize(12 * Style2Act.getHeightScale(this.getContext()));
        l.setTextColor(0xFFFFFFFF);
        l.setGravity(Gravity.CENTER);
        return l;
    }
}
