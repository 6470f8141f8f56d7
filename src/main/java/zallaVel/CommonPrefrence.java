/*
 * Builds one preference page per launch for picking a quick-access item, choosing its entries from
 * the int CONTENT extra matched against ContentType ordinals, and keeps the Position extra for the
 * caller. The Add_shortcut page lists three categories. Tapping one starts this same activity for
 * a result with that category's ordinal. On those category pages an item tap shows a confirm
 * dialog and then returns an ItemType ordinal under CONTENT, which onActivityResult forwards
 * upward together with the remembered Position before closing. On the More_fuction page the camera
 * items open a warning dialog followed by a slot chooser, and the share item starts
 * HttpShareLoginAct.
 */
package zallaVel;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.DeviceConfig;
import com.sydalia.ui.Main.MyButton;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.file.HTTPShare.HttpShareLoginAct;
import com.sydalia.ui.theme.Theme;

public class CommonPrefrence extends PreferenceActivity implements Preference.OnPreferenceClickListener{
	/**
	 * Localized category titles are read once in onCreate. onPreferenceClick compares tapped
	 * titles against them, so they must be set before any click can arrive.
	 */
	private String extendFunctionTitle = null;
	private String shortcutSettingTitle = null;
	private String commonFunctionTitle = null;
   /**
    * Values travel between pages as ordinal() ints, in the CONTENT extra and as request codes:
    * Add_shortcut is 0, sub_function 1, common_function 2, settings_shortcuts 3 and More_fuction
    * 4. Reordering the constants therefore changes which page every caller's int selects.
    */
   public enum ContentType
   { 
	   Add_shortcut,
	   sub_function,
	   common_function,
	   settings_shortcuts,
	   More_fuction
   }
	/**
	 * Ordinal of the ContentType this page shows, or -1 when the launching intent has no CONTENT
	 * extra, which matches no page.
	 */
	int contentType;
	/**
	 * Slot index from the Position extra, or -1 if it is absent; onActivityResult sends it back
	 * with the chosen item.
	 */
	int position;
	BroadcastReceiver contentReceiver ;
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		// The action-bar home button, enabled in onCreate, closes the page through the overridden
		// finish so the theme transition still runs. No result is set, so a waiting parent
		// receives RESULT_CANCELED.
		if (item.getItemId() == android.R.id.home) {
			finish();
		} else {
			result = super.onOptionsItemSelected(item);
		}

		return result;
}
	@Override
	protected void onDestroy() {
		// The null check skips the unregister call when no receiver is held.
		if (contentReceiver != null) {
			unregisterReceiver(contentReceiver);
		}
		super.onDestroy();
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These titles are fetched before any branch runs because page titles, list entries and
		// the later click matching all reuse the same strings.
		extendFunctionTitle=DeviceConfig.getString2(this, R.string.components_extendfunction);
		shortcutSettingTitle =DeviceConfig.getString2(this, R.string.components_shortcutsetting);
		commonFunctionTitle = DeviceConfig.getString2(this, R.string.components_shortcutcommmonfunction);
		UiUtils.enableHomeButton(getActionBar());
		int content = -1;

		Intent intent = getIntent();
		// A missing CONTENT leaves -1, so no branch below builds a screen and only the view
		// adjustments at the end run.
		content = intent.getIntExtra("CONTENT", -1);
		position = intent.getIntExtra("Position", -1);
		contentType = content;
		// Each branch builds a fresh root screen, adds empty child screens in display order and
		// installs the root last with setPreferenceScreen. The child titles are what
		// onPreferenceClick later matches.
		if(contentType==ContentType.Add_shortcut.ordinal())
		{
			setTitle(DeviceConfig.getString2(this, R.string.components_addcomponents));
			PreferenceManager pm = getPreferenceManager();
			PreferenceScreen screen = pm.createPreferenceScreen(this);
			// Only the category entries get summaries. addSubScreen returns the child already
			// attached, so the summary can be set afterwards.
			PreferenceScreen subScreen = addSubScreen(pm, screen,extendFunctionTitle);
			subScreen.setSummary(DeviceConfig.getString2(this, R.string.components_extendfunction_introduce));
			subScreen = addSubScreen(pm, screen, shortcutSettingTitle);
			subScreen.setSummary(DeviceConfig.getString2(this, R.string.components_shortcutsetting_introduce));
			subScreen = addSubScreen(pm, screen, commonFunctionTitle);
			subScreen.setSummary(DeviceConfig.getString2(this, R.string.components_shortcutcommmonfunction_introduce));
			setPreferenceScreen(screen);
		}else if(contentType==ContentType.sub_function.ordinal()){
			setTitle(extendFunctionTitle);
			PreferenceManager pm = getPreferenceManager();
			PreferenceScreen screen = pm.createPreferenceScreen(this);
			PreferenceScreen subScreen = addSubScreen(pm, screen, DeviceConfig.getString2(this, R.string.components_item_mysmartfren));
			subScreen = addSubScreen(pm, screen, DeviceConfig.getString2(this, R.string.components_item_httpshare));
			subScreen = addSubScreen(pm, screen, DeviceConfig.getString2(this, R.string.components_item_lancamera));
			subScreen = addSubScreen(pm, screen, DeviceConfig.getString2(this, R.string.components_item_wancamera));
			subScreen = addSubScreen(pm, screen, DeviceConfig.getString2(this, R.string.components_item_wpspbcbutton));

			setPreferenceScreen(screen);
		}else if(contentType==ContentType.common_function.ordinal())		{
			setTitle(commonFunctionTitle);
			PreferenceManager pm = getPreferenceManager();
			PreferenceScreen screen = pm.createPreferenceScreen(this);
			PreferenceScreen subScreen = addSubScreen(pm, screen,DeviceConfig.getString2(this, R.string.components_item_loginandlogout));
			subScreen = addSubScreen(pm, screen,DeviceConfig.getString2(this, R.string.components_item_status));
			subScreen = addSubScreen(pm, screen,DeviceConfig.getString2(this, R.string.components_item_connection));
			subScreen = addSubScreen(pm, screen,DeviceConfig.getString2(this, R.string.components_item_wifidisk));
			subScreen = addSubScreen(pm, screen,DeviceConfig.getString2(this, R.string.components_item_setting));
			subScreen = addSubScreen(pm, screen,DeviceConfig.getString2(this, R.string.components_item_onlineupdate));
			subScreen = addSubScreen(pm, screen,DeviceConfig.getString2(this, R.string.components_item_about));

			setPreferenceScreen(screen);
		}else if(contentType==ContentType.More_fuction.ordinal()){
			setTitle(DeviceConfig.getString2(this, R.string.components_more));
			PreferenceManager pm = getPreferenceManager();
			PreferenceScreen screen = pm.createPreferenceScreen(this);
			PreferenceScreen subScreen = addSubScreen(pm, screen,DeviceConfig.getString2(this, R.string.components_item_mysmartfren));
			subScreen = addSubScreen(pm, screen, DeviceConfig.getString2(this, R.string.components_item_httpshare));
			subScreen = addSubScreen(pm, screen, DeviceConfig.getString2(this, R.string.components_item_lancamera));
			subScreen = addSubScreen(pm, screen, DeviceConfig.getString2(this, R.string.components_item_wancamera));
			setPreferenceScreen(screen);
		}
		else if(contentType==ContentType.settings_shortcuts.ordinal()){
			setTitle(shortcutSettingTitle);
			PreferenceManager pm = getPreferenceManager();
			PreferenceScreen screen = pm.createPreferenceScreen(this);
			PreferenceScreen subScreen = addSubScreen(pm, screen,DeviceConfig.getString2(this, R.string.components_item_quicksetting));
			subScreen = addSubScreen(pm, screen,DeviceConfig.getString2(this, R.string.components_item_advancesetting));
			subScreen = addSubScreen(pm, screen,DeviceConfig.getString2(this, R.string.components_item_macfilter));
			subScreen = addSubScreen(pm, screen,DeviceConfig.getString2(this, R.string.components_item_pinsetting));
			subScreen = addSubScreen(pm, screen,DeviceConfig.getString2(this, R.string.components_item_wps));

			setPreferenceScreen(screen);
		}
	    Theme.ThemeType type=Theme.themeType;
	    View rootView=null;
		// The preference list is looked up two levels below the content frame. If a child is
		// missing or is not a ViewGroup, the null access or cast throws, and the direct child of
		// the content frame is used instead.
		try {
			rootView= ((ViewGroup)((ViewGroup) findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		} catch (Exception e) {
	        e.printStackTrace();
	        rootView= ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
	    }
	    // Whichever view was found is handed to MetroMainAct.gloSetSmartBgAlpha before the theme's
	    // swipe-back is applied to the activity.
	    MetroMainAct.gloSetSmartBgAlpha(rootView);
		Theme.getInstance().applySwipeBack(this);
	}

	/**
	 * Creates an empty child PreferenceScreen with the given title, routes its clicks to this
	 * activity and appends it to parent, so entries appear in call order. The child is returned so
	 * the caller can optionally set a summary.
	 */
	private PreferenceScreen 
	addSubScreen(PreferenceManager pm, PreferenceScreen parent, String title)
	{
		PreferenceScreen screen = pm.createPreferenceScreen(this);
		screen.setTitle(title);
		screen.setOnPreferenceClickListener(this);
		parent.addPreference(screen);
		return screen;
	}

	

	
	// Shows a dialog in which the user picks the quick-access slot for the given item.
	static void showChooseDialog(final CommonPrefrence prefrence,int position) {
		// Callers pass a QuickAccessLayout.ItemType ordinal as position, not a slot index.
		// cancelTask closes the whole page and runs only after a slot has been picked, through
		// callback below.
		final Runnable cancelTask=new Runnable(){

			@Override
			public void run() {
				prefrence.finish();
				
			}
			
		};
		// The dialog is created before its content so that the listeners below can capture it and
		// dismiss it.
		final AlertDialog dialog = new AlertDialog.Builder(prefrence).create();
		// 10 dp converted to pixels for the current density, used as padding for the intro text
		// and as side and bottom margins for the cancel button.
		int padding = UiUtils.dpToPx(prefrence, 10);
		
		LinearLayout content = new LinearLayout(prefrence);
		content.setBackgroundColor(prefrence.getResources()
				.getColor(R.color.smart_light_red));
		content.setOrientation(LinearLayout.VERTICAL);
		content.setGravity(Gravity.CENTER);

		TextView intro = new TextView(prefrence);
		UiUtils.applyMatchWidthWrapHeightParams(intro);
		intro.setGravity(Gravity.LEFT);
		intro.getPaint().setFakeBoldText(true);
		intro.setTextSize(17);
		intro.setTextColor(0xff000000);
		intro.setPadding(padding, padding, padding, padding);
		intro.setText("Click to choose position");

		int smallPadding = UiUtils.dpToPx(prefrence, 4);
		// QuickAccessChooseLayout stores the picked slot itself (MetroMainAct.addQuickAccessItem)
		// and then runs this, so only the dialog and the page are closed here.
		 Runnable callback = new Runnable(){

			@Override
			public void run() {
				dialog.dismiss();
				cancelTask.run();
			}
		};
		
		QuickAccessChooseLayout qa = new QuickAccessChooseLayout(prefrence,
				position, callback);
		qa.setPadding(smallPadding, 0, smallPadding, smallPadding);
		MyButton cancel = Theme.createButton(prefrence);
		UiUtils.applyMatchWidthWrapHeightParams(cancel).setMargins(
				padding, 0, padding, padding);
		cancel.setText(prefrence.getResources().getString(R.string.cancel));
		cancel.setTextSize(13);
		// Cancel only dismisses the dialog and leaves the page open, so the user can choose
		// another item. A pick, by contrast, also finishes the page.
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		content.addView(intro);
		content.addView(qa);
		content.addView(cancel);
		// Because the dialog is not cancelable, back presses and outside taps do not close it. The
		// cancel button and a pick are the only ways out.
		dialog.setCancelable(false);
		dialog.setView(content);
		dialog.show();

	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		// Entries are identified by their visible title, so every comparison re-reads the same
		// string resource that was used when the entry was built. Two entries with the same text
		// could not be told apart.
		String title = preference.getTitle().toString();
		// The page type is tested first because the same titles, such as the share and camera
		// items, appear on both the More and sub_function pages and lead to different actions.
		if(contentType==ContentType.More_fuction.ordinal())
		{
			if(title.equals(DeviceConfig.getString2(CommonPrefrence.this, R.string.components_item_httpshare))){
				Intent intent = new Intent(CommonPrefrence.this, HttpShareLoginAct.class);
				startActivity(intent);

			}else if(title.equals(DeviceConfig.getString2(this, R.string.components_item_lancamera))){
				Runnable run = new Runnable() {
					
					@Override
					public void run() {
						showChooseDialog(CommonPrefrence.this, QuickAccessLayout.ItemType.wifi_camera.ordinal());	
					}
				};
				// The warning text is a format string filled in with UiUtils.getPicDirectory().
				// The slot chooser opens only when MetroDialogs.showRunnableDialog runs run.
				String str = String.format(getResources().getString(R.string.components_item_lancamerawarning), UiUtils.getPicDirectory()); //LANCAMERA
		     	MetroDialogs.showRunnableDialog(this, str, run);
			}else if(title.equals(DeviceConfig.getString2(this, R.string.components_item_wancamera))){
				Runnable run = new Runnable() {
					
					@Override
					public void run() {
						showChooseDialog(CommonPrefrence.this, QuickAccessLayout.ItemType.internet_camera.ordinal());	
					}
				};
				String str = String.format(getResources().getString(R.string.components_item_wancamerawarning), UiUtils.getPicDirectory()); //WANCAMERA
		     	MetroDialogs.showRunnableDialog(this, str, run);
			}
		}
		else if(contentType==ContentType.Add_shortcut.ordinal()){
			// Each category starts this same activity with the matching ordinal as both CONTENT
			// and request code. The child's pick comes back through onActivityResult.
			if(title.equals(extendFunctionTitle)){
				Intent intent = new Intent(CommonPrefrence.this, CommonPrefrence.class);
				intent.putExtra("CONTENT", ContentType.sub_function.ordinal());
				Theme.getInstance().startThemedForResult(CommonPrefrence.this,
						intent,ContentType.sub_function.ordinal());
			}else if(title.equals(commonFunctionTitle)){
				Intent intent = new Intent(CommonPrefrence.this, CommonPrefrence.class);
				intent.putExtra("CONTENT", ContentType.common_function.ordinal());
				Theme.getInstance().startThemedForResult(CommonPrefrence.this,
						intent,ContentType.common_function.ordinal());
				
			}else if(title.equals(shortcutSettingTitle)){
				Intent intent = new Intent(CommonPrefrence.this, CommonPrefrence.class);
				intent.putExtra("CONTENT", ContentType.settings_shortcuts.ordinal());
				Theme.getInstance().startThemedForResult(CommonPrefrence.this,
						intent,ContentType.settings_shortcuts.ordinal());
			}
		}else if(contentType==ContentType.settings_shortcuts.ordinal()){
			// Every item on this page follows one pattern. A confirm dialog shows the item's
			// introduction from MetroDialogs.getItemIntroduce, and only its confirm callback sets
			// RESULT_OK with the item's ItemType ordinal under CONTENT and closes the page.
			if(title.equals(DeviceConfig.getString2(this, R.string.components_item_quicksetting))){
				 View.OnClickListener callback = new View.OnClickListener(){

							@Override
							public void onClick(View v) {
								Intent intent = new Intent();
								intent.putExtra("CONTENT",QuickAccessLayout.ItemType.quick_setting.ordinal());
								CommonPrefrence.this.setResult(RESULT_OK, intent);
								CommonPrefrence. this.finish();
							}};
					// The same ordinal drives both the introduction text and the returned value,
					// so the two stay in step.
					MetroDialogs.showConfirmDialog(this, MetroDialogs.getItemIntroduce(QuickAccessLayout.ItemType.quick_setting.ordinal(), this) , callback);
				
			}else if(title.equals(DeviceConfig.getString2(this, R.string.components_item_advancesetting))){
				 View.OnClickListener callback = new View.OnClickListener(){

						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.putExtra("CONTENT",QuickAccessLayout.ItemType.advance_setting.ordinal());
							CommonPrefrence.this.setResult(RESULT_OK, intent);
							CommonPrefrence. this.finish();
						}};
				MetroDialogs.showConfirmDialog(this, MetroDialogs.getItemIntroduce(QuickAccessLayout.ItemType.advance_setting.ordinal(), this), callback);
			}else if(title.equals(DeviceConfig.getString2(this, R.string.components_item_macfilter))){
				 View.OnClickListener callback = new View.OnClickListener(){

						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.putExtra("CONTENT",QuickAccessLayout.ItemType.mac_filter_setting.ordinal());
							CommonPrefrence.this.setResult(RESULT_OK, intent);
							CommonPrefrence. this.finish();
						}};
				MetroDialogs.showConfirmDialog(this, MetroDialogs.getItemIntroduce(QuickAccessLayout.ItemType.mac_filter_setting.ordinal(), this), callback);
			}else if(title.equals(DeviceConfig.getString2(this, R.string.components_item_pinsetting))){
				 View.OnClickListener callback = new View.OnClickListener(){

						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.putExtra("CONTENT",QuickAccessLayout.ItemType.pin_page.ordinal());
							CommonPrefrence.this.setResult(RESULT_OK, intent);
							CommonPrefrence. this.finish();
						}};
				MetroDialogs.showConfirmDialog(this, MetroDialogs.getItemIntroduce(QuickAccessLayout.ItemType.pin_page.ordinal(), this), callback);
			}else if(title.equals(DeviceConfig.getString2(this, R.string.components_item_wps))){
				 View.OnClickListener callback = new View.OnClickListener(){

						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.putExtra("CONTENT",QuickAccessLayout.ItemType.wps_setting_page.ordinal());
							CommonPrefrence.this.setResult(RESULT_OK, intent);
							CommonPrefrence. this.finish();
						}};
				MetroDialogs.showConfirmDialog(this, MetroDialogs.getItemIntroduce(QuickAccessLayout.ItemType.wps_setting_page.ordinal(), this), callback);
			}
		}else if(contentType==ContentType.sub_function.ordinal()){
			// This page uses the same confirm-then-return pattern. Here the camera and share items
			// return their types directly, instead of going through the More page's chooser and
			// login flow.
			if(title.equals(DeviceConfig.getString2(this, R.string.components_item_lancamera))){
				 View.OnClickListener callback = new View.OnClickListener(){
					 
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.putExtra("CONTENT",QuickAccessLayout.ItemType.wifi_camera.ordinal());
							CommonPrefrence.this.setResult(RESULT_OK, intent);
							CommonPrefrence. this.finish();
						}};
				MetroDialogs.showConfirmDialog(this, MetroDialogs.getItemIntroduce(QuickAccessLayout.ItemType.wifi_camera.ordinal(), this), callback);
			}else if(title.equals(DeviceConfig.getString2(this, R.string.components_item_wancamera))){
				 View.OnClickListener callback = new View.OnClickListener(){

							@Override
							public void onClick(View v) {
								Intent intent = new Intent();
								intent.putExtra("CONTENT",QuickAccessLayout.ItemType.internet_camera.ordinal());
								CommonPrefrence.this.setResult(RESULT_OK, intent);
								CommonPrefrence. this.finish();
							}};
					MetroDialogs.showConfirmDialog(this, MetroDialogs.getItemIntroduce(QuickAccessLayout.ItemType.internet_camera.ordinal(), this), callback);
			}else if(title.equals(DeviceConfig.getString2(this, R.string.components_item_httpshare))){
				 View.OnClickListener callback = new View.OnClickListener(){

						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.putExtra("CONTENT",QuickAccessLayout.ItemType.http_share.ordinal());
							CommonPrefrence.this.setResult(RESULT_OK, intent);
							CommonPrefrence. this.finish();
						}};
					MetroDialogs.showConfirmDialog(this, MetroDialogs.getItemIntroduce(QuickAccessLayout.ItemType.http_share.ordinal(), this), callback);
			}else if(title.equals(DeviceConfig.getString2(this, R.string.components_item_wpspbcbutton))){
				 View.OnClickListener callback = new View.OnClickListener(){

							@Override
							public void onClick(View v) {
								Intent intent = new Intent();
								intent.putExtra("CONTENT",QuickAccessLayout.ItemType.wps_pbc.ordinal());
								CommonPrefrence.this.setResult(RESULT_OK, intent);
								CommonPrefrence. this.finish();
							}};
				MetroDialogs.showConfirmDialog(this, MetroDialogs.getItemIntroduce(QuickAccessLayout.ItemType.wps_pbc.ordinal(), this), callback);
			}else if(title.equals(DeviceConfig.getString2(this, R.string.components_item_mysmartfren))){
				 View.OnClickListener callback = new View.OnClickListener(){

							@Override
							public void onClick(View v) {
								Intent intent = new Intent();
								intent.putExtra("CONTENT", QuickAccessLayout.ItemType.quick_my_smartfren.ordinal());
								CommonPrefrence.this.setResult(RESULT_OK, intent);
								CommonPrefrence. this.finish();
							}};
						MetroDialogs.showConfirmDialog(this, MetroDialogs.getItemIntroduce(QuickAccessLayout.ItemType.quick_my_smartfren.ordinal(), this), callback);
			}
		}else if(contentType==ContentType.common_function.ordinal()){
			// The common functions use the same pattern; online update maps to the fota type and
			// login/logout maps to Loginout.
			if(title.equals(DeviceConfig.getString2(this, R.string.components_item_loginandlogout))){
				 View.OnClickListener callback = new View.OnClickListener(){

							@Override
							public void onClick(View v) {
								Intent intent = new Intent();
								intent.putExtra("CONTENT", QuickAccessLayout.ItemType.Loginout.ordinal());
								CommonPrefrence.this.setResult(RESULT_OK, intent);
								CommonPrefrence. this.finish();
							}};
						MetroDialogs.showConfirmDialog(this, MetroDialogs.getItemIntroduce(QuickAccessLayout.ItemType.Loginout.ordinal(), this), callback);
			}else if(title.equals(DeviceConfig.getString2(this, R.string.components_item_status))){
				 View.OnClickListener callback = new View.OnClickListener(){

							@Override
							public void onClick(View v) {
								Intent intent = new Intent();
								intent.putExtra("CONTENT", QuickAccessLayout.ItemType.Status.ordinal());
								CommonPrefrence.this.setResult(RESULT_OK, intent);
								CommonPrefrence. this.finish();
							}};
						MetroDialogs.showConfirmDialog(this, MetroDialogs.getItemIntroduce(QuickAccessLayout.ItemType.Status.ordinal(), this), callback);
			}else if(title.equals(DeviceConfig.getString2(this, R.string.components_item_connection))){
				 View.OnClickListener callback = new View.OnClickListener(){

							@Override
							public void onClick(View v) {
								Intent intent = new Intent();
								intent.putExtra("CONTENT", QuickAccessLayout.ItemType.Connection.ordinal());
								CommonPrefrence.this.setResult(RESULT_OK, intent);
								CommonPrefrence. this.finish();
							}};
					MetroDialogs.showConfirmDialog(this, MetroDialogs.getItemIntroduce(QuickAccessLayout.ItemType.Connection.ordinal(), this), callback);
			}else if(title.equals(DeviceConfig.getString2(this, R.string.components_item_wifidisk))){
				 View.OnClickListener callback = new View.OnClickListener(){

							@Override
							public void onClick(View v) {
								Intent intent = new Intent();
								intent.putExtra("CONTENT", QuickAccessLayout.ItemType.wifi_disk.ordinal());
								CommonPrefrence.this.setResult(RESULT_OK, intent);
								CommonPrefrence. this.finish();
							}};
					MetroDialogs.showConfirmDialog(this, MetroDialogs.getItemIntroduce(QuickAccessLayout.ItemType.wifi_disk.ordinal(), this), callback);
			}else if(title.equals(DeviceConfig.getString2(this, R.string.components_item_setting))){
				 View.OnClickListener callback = new View.OnClickListener(){

							@Override
							public void onClick(View v) {
								Intent intent = new Intent();
								intent.putExtra("CONTENT", QuickAccessLayout.ItemType.setting.ordinal());
								CommonPrefrence.this.setResult(RESULT_OK, intent);
								CommonPrefrence. this.finish();
							}};
					MetroDialogs.showConfirmDialog(this, MetroDialogs.getItemIntroduce(QuickAccessLayout.ItemType.setting.ordinal(), this), callback);
			}else if(title.equals(DeviceConfig.getString2(this, R.string.components_item_onlineupdate))){
				 View.OnClickListener callback = new View.OnClickListener(){

							@Override
							public void onClick(View v) {
								Intent intent = new Intent();
								intent.putExtra("CONTENT", QuickAccessLayout.ItemType.fota.ordinal());
								CommonPrefrence.this.setResult(RESULT_OK, intent);
								CommonPrefrence. this.finish();
							}};
						MetroDialogs.showConfirmDialog(this, MetroDialogs.getItemIntroduce(QuickAccessLayout.ItemType.fota.ordinal(), this), callback);
			}else if(title.equals(DeviceConfig.getString2(this, R.string.components_item_about))){
				 View.OnClickListener callback = new View.OnClickListener(){

							@Override
							public void onClick(View v) {
								Intent intent = new Intent();
								intent.putExtra("CONTENT", QuickAccessLayout.ItemType.about.ordinal());
								CommonPrefrence.this.setResult(RESULT_OK, intent);
								CommonPrefrence. this.finish();
							}};
						MetroDialogs.showConfirmDialog(this, MetroDialogs.getItemIntroduce(QuickAccessLayout.ItemType.about.ordinal(), this), callback);
			}
		}
		// Returning false lets the framework continue its own click handling after the actions
		// above.
		return false;
	}
             
	// Passes the item chosen on a sub screen back to the caller, together with the slot position.
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Only a RESULT_OK carrying a CONTENT other than -1 is forwarded; a cancelled child
			// leaves this page open, and requestCode is not checked. Example: this page was opened
			// with Position 3 and the user confirms the share item on the sub_function child. The
			// child returns CONTENT equal to the http_share ordinal, and this page returns that
			// value plus Position 3, then closes.
			if(data!=null&&resultCode==RESULT_OK){
			int result = data.getIntExtra("CONTENT", -1);
			if(result!=-1){
				Intent intent = new Intent();
				intent.putExtra("CONTENT", result);
				// The child was started without a Position extra, so the slot recorded when this
				// page opened is attached here.
				intent.putExtra("Position", position);
				setResult(RESULT_OK, intent);
			    finish();
			}
			}
	}

	@Override
	public void finish() {
		// Every close path goes through this override: the home button, the confirm callbacks,
		// cancelTask and forwarded results. The theme transition is therefore applied right after
		// the framework finish each time.
		super.finish();
		Theme.getInstance().applyTransitionIn(this);
	}

	

	
}
