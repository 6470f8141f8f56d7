/*
 * Shows four quick-access tiles in a two-by-two grid, where each tile stands for one ItemType
 * ordinal. Those ordinals are saved in the "quick_access" SharedPreferences under keys
 * "quick_0_v1" to "quick_3_v1". The constructor builds two columns of two tiles, reads the saved
 * ordinals and hands each one to QuickAccessItem.setType, which sets the icon, the texts and the
 * ItemMode. A tap records the slot in chosenSlot and passes the slot's type to
 * MetroMainAct.openQuickAccess. A long press opens a dialog chosen by the item's ItemMode. Its
 * remove action goes through setSlotType, which updates the tile and the stored value together.
 * Every path casts the Context to MetroMainAct, so the layout must be created with that activity.
 */
package zallaVel;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.DeviceConfig;
import com.sydalia.ui.Main.MyButton;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.file.HTTPShare.HttpShareLoginAct;
import com.sydalia.ui.file.imi.FileAct_Imi;
import com.sydalia.ui.file.imi.FileViewActivity_Local_Camera_Cache;
import com.sydalia.ui.theme.Theme;

import java.io.File;
import java.util.ArrayList;

public class QuickAccessLayout extends LinearLayout implements android.view.View.OnClickListener, View.OnLongClickListener{
	
	/**
	 * Multiplier applied last in addSlot's icon size formula, after the integer part of the width
	 * ratio has been computed.
	 */
	public static float iconScale = 1.15f;
    // tile背景颜色
    public static int tileColor1 = -1426748611;
    public static int tileColor2 = -1432660445;
    public static int tileColor3 = -1439941299;
    public static int tileColor4 = -1440995534;
    public static int tileColor5 = -1434419324;
    public static int tileColor6 = -1436721825;
    public static int tileColor7 = -1430052049;
    public static int tileColor8 = -1432148946;

    /**
     * Only ordinals are stored in preferences and compared in QuickAccessItem.type. Reordering or
     * inserting constants therefore changes which tile an already saved number maps to.
     */
    public  enum ItemType {
    	None,Default,Loginout,Status,Connection,wifi_disk,setting,more,advance_setting,quick_setting,mac_filter_setting,wifi_camera,internet_camera,
    	http_share,pin_page,wps_setting_page,wps_pin,wps_pbc,special_wifi_usrs, quick_my_smartfren, sms, network_setting, fota, about, web_rtc, ussd,data_limit,photo_update, wifi_extender, wifi_extender_append, wifi_setting, about_intorduce
    }
    /**
     * Selects the long-press behaviour. none does nothing, only_remove offers remove and confirm,
     * and has_config adds the camera-specific actions before remove.
     */
    public  enum ItemMode {
    	none,only_remove, has_config
    }
    
    /**
     * View holder for one tile. The three views are filled in by addSlot, and type plus mode are
     * then set through setType.
     */
    public static final class QuickAccessItem{
    	ItemMode mode;
    	/**
    	 * Holds an ItemType ordinal rather than the enum. Default is used as the empty "add" tile,
    	 * and hasSlotType and onClick compare against this value.
    	 */
    	int type;
    	public ImageView iconView;
    	public TextView titleView;
    	public TextView subtitleView;
		/**
		 * Matches type against each ItemType ordinal in turn. Types with no branch (wps_pin, None,
		 * sms, ussd and the others after web_rtc) leave the icon, texts and mode as they were. On
		 * a fresh item that leaves mode null, which onLongClick ignores because neither of its
		 * branches matches.
		 */
		public final void setType(int type) {
			this.type = type;
			// The title view's Context must be a MetroMainAct, or this cast fails before any
			// branch runs.
			MetroMainAct con = (MetroMainAct) titleView.getContext();
			if(type == ItemType.Default.ordinal()){
				MenuIcons.setIcon(iconView,MenuIcons.IconType.plus.ordinal());
				mode = ItemMode.none;
				titleView.setText(DeviceConfig.getString2(con,R.string.clicktoaddcomponents));
				subtitleView.setText("");
			}else if(type == ItemType.Loginout.ordinal()){
				MenuIcons.setIcon(iconView,MenuIcons.IconType.usr.ordinal());
				mode = ItemMode.only_remove;
				// The title follows MetroMainAct.isLoggedIn() at the moment the type is set. Later
				// changes arrive through setLoggedIn. The subtitle is not cleared here, so any
				// text from the slot's previous type stays.
				if(con.isLoggedIn()){
					titleView.setText(DeviceConfig.getString2(con,R.string.clicktologout));
				}else{
					titleView.setText(DeviceConfig.getString2(con,R.string.clicktologin));
				}
			}else if(type == ItemType.Status.ordinal()){
				MenuIcons.setIcon(iconView,MenuIcons.IconType.status.ordinal());
				titleView.setText(DeviceConfig.getString2(con,R.string.leftmenu_status));
				mode = ItemMode.only_remove;
				subtitleView.setText("");
			}else if(type == ItemType.Connection.ordinal()){
				MenuIcons.setIcon(iconView,MenuIcons.IconType.conn.ordinal());
				titleView.setText(DeviceConfig.getString2(con,R.string.leftmenu_connection));
				mode = ItemMode.only_remove;
				subtitleView.setText("");
			}else if(type == ItemType.wifi_disk.ordinal()){
				MenuIcons.setIcon(iconView,MenuIcons.IconType.wifidisk.ordinal());
				titleView.setText(DeviceConfig.getString2(con,R.string.leftmenu_wifidisk));
				mode = ItemMode.only_remove;
				subtitleView.setText("");
			}else if(type == ItemType.setting.ordinal()){
				MenuIcons.setIcon(iconView,MenuIcons.IconType.setting.ordinal());
				titleView.setText(DeviceConfig.getString2(con,R.string.leftmenu_setting));
				mode = ItemMode.only_remove;
				subtitleView.setText("");
			}else if(type == ItemType.more.ordinal()){
				MenuIcons.setIcon(iconView,MenuIcons.IconType.more.ordinal());
				titleView.setText(DeviceConfig.getString2(con,R.string.components_more));
				mode = ItemMode.only_remove;
				subtitleView.setText("");
			}else if(type == ItemType.advance_setting.ordinal()){
				MenuIcons.setIcon(iconView,MenuIcons.IconType.configTool.ordinal());
				titleView.setText(DeviceConfig.getString2(con,R.string.setting_advance));
				mode = ItemMode.only_remove;
				subtitleView.setText("");
			}else if(type == ItemType.quick_setting.ordinal()){
				MenuIcons.setIcon(iconView,MenuIcons.IconType.configure.ordinal());
				titleView.setText(DeviceConfig.getString2(con,R.string.setting_quick));
				mode = ItemMode.only_remove;
				subtitleView.setText("");
			}else if(type == ItemType.mac_filter_setting.ordinal()){
				MenuIcons.setIcon(iconView,MenuIcons.IconType.firewall.ordinal());
				titleView.setText(DeviceConfig.getString2(con,R.string.setting_advance_macfilter));
				mode = ItemMode.only_remove;
				subtitleView.setText("");
			}else if(type == ItemType.wifi_camera.ordinal()){
				MenuIcons.setIcon(iconView,MenuIcons.IconType.camera.ordinal());
				titleView.setText(DeviceConfig.getString2(con,R.string.components_item_lancamera));
				mode = ItemMode.has_config;
				subtitleView.setText(DeviceConfig.getString2(con,R.string.quickaccess_longclicktoviewcache));
			}else if(type == ItemType.internet_camera.ordinal()){
				MenuIcons.setIcon(iconView,MenuIcons.IconType.wan_camera.ordinal());
				titleView.setText(DeviceConfig.getString2(con,R.string.components_item_wancamera));
				mode = ItemMode.has_config;
				subtitleView.setText(DeviceConfig.getString2(con,R.string.quickaccess_longclicktoviewconfig));
			}else if(type == ItemType.http_share.ordinal()){
				MenuIcons.setIcon(iconView,MenuIcons.IconType.http_share.ordinal());
				titleView.setText(DeviceConfig.getString2(con,R.string.components_item_httpshare));
				mode = ItemMode.only_remove;
				subtitleView.setText("");
			}else if(type == ItemType.pin_page.ordinal()){
				MenuIcons.setIcon(iconView,MenuIcons.IconType.uim.ordinal());
				titleView.setText(DeviceConfig.getString2(con,R.string.setting_advance_pin));
				mode = ItemMode.only_remove;
				subtitleView.setText("");
			}else if(type == ItemType.wps_setting_page.ordinal()){
				MenuIcons.setIcon(iconView,MenuIcons.IconType.wps_config.ordinal());
				titleView.setText(DeviceConfig.getString2(con,R.string.setting_advance_wps));
				mode = ItemMode.only_remove;
				subtitleView.setText("");
			}else if(type == ItemType.wps_pin.ordinal()){
				// wps_pin 不做任何设置
			}else if(type == ItemType.wps_pbc.ordinal()){
				MenuIcons.setIcon(iconView,MenuIcons.IconType.wps.ordinal());
				titleView.setText(DeviceConfig.getString2(con,R.string.wpssetting_pbc));
				mode = ItemMode.only_remove;
				subtitleView.setText("");
			} else if (type == ItemType.quick_my_smartfren.ordinal()) {
				MenuIcons.setIcon(iconView,MenuIcons.IconType.mysmartfren.ordinal());
				titleView.setText(DeviceConfig.getString2(con,R.string.mysmartfren));
				mode = ItemMode.only_remove;
				subtitleView.setText("");
			}else if(type == ItemType.fota.ordinal()){
				MenuIcons.setIcon(iconView,MenuIcons.IconType.fota.ordinal());
				titleView.setText(DeviceConfig.getString2(con,R.string.leftmenu_onlineupdate));
				subtitleView.setText("");
				mode = ItemMode.only_remove;
			}else if(type == ItemType.about.ordinal()){
				MenuIcons.setIcon(iconView,MenuIcons.IconType.about.ordinal());
				titleView.setText(DeviceConfig.getString2(con,R.string.leftmenu_about));
				subtitleView.setText("");
				mode = ItemMode.only_remove;
			}else if(type == ItemType.web_rtc.ordinal()){
				MenuIcons.setIcon(iconView,MenuIcons.IconType.web_rtc.ordinal());
				titleView.setText(DeviceConfig.getString2(con,R.string.leftmenu_webrtc));
				subtitleView.setText("");
				mode = ItemMode.only_remove;
			}
		}
    }
    /**
     * Filled by addSlot in creation order, so index 0 to 3 matches slot0 to slot3 and the
     * preference key "quick_N_v1".
     */
    ArrayList<QuickAccessItem> items;
    
    
    /**
     * Kept so that onClick and onLongClick can map the clicked view back to a slot index by
     * identity.
     */
    ClickableLinelayout slot0;ClickableLinelayout slot1;ClickableLinelayout slot2;ClickableLinelayout slot3;
    
	/**
	 * Passes a null Context, so items, the slots and loggedIn are never set up by this
	 * constructor.
	 */
	protected QuickAccessLayout() {
		super(null);
	}

	/**
	 * The four slots in two columns (0 and 1 on the left, 2 and 3 on the right). Each shows the
	 * type saved under its "quick_N_v1" key, or the add tile when none is saved.
	 */
	public QuickAccessLayout(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		// Must exist before addSlot runs, because each addSlot call appends its QuickAccessItem
		// here.
		items = new ArrayList<QuickAccessItem>(4);
		int margin = UiUtils.dpToPx(context, 6);
		// The left column takes the full margin on its outer edge and half on the inner edge. The
		// right column mirrors this, so the gap between the columns equals one outer margin. For
		// example, 6 dp gives 6 outer and 3 + 3 inner.
		LinearLayout left = addColumn(margin, margin / 2);
		slot0 = addSlot(left, tileColor1, tileColor2);
		slot1 = addSlot(left, tileColor3, tileColor4);
		LinearLayout right = addColumn(margin / 2, margin);
		slot2 = addSlot(right, tileColor5, tileColor6);
		slot3 = addSlot(right, tileColor7, tileColor8);
		// Mode 0 is Context.MODE_PRIVATE. setSlotType opens the same file, and these keys must
		// match the ones it writes.
		SharedPreferences sp = context.getSharedPreferences("quick_access", 0);
		// Runs after all four addSlot calls, so items.size() is 4 here. Slots with no saved value
		// fall back to the Default add tile.
		for (int i = 0; i < items.size(); i++) {
			items.get(i).setType(sp.getInt("quick_" + i + "_v1", ItemType.Default.ordinal()));
		}
		// Taken after the tiles are set, so the first setLoggedIn call with the same state returns
		// early without redrawing.
		loggedIn = ((MetroMainAct) context).isLoggedIn() ? 1 : 0;
	}

	/**
	 * Width 0 with weight 0.5 makes the two columns split the parent's width equally, whatever
	 * their content.
	 */
	private LinearLayout addColumn(int leftMargin, int rightMargin) {
		LinearLayout column = new LinearLayout(getContext());
		column.setOrientation(VERTICAL);
		LayoutParams lp = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 0.5f);
		lp.setMargins(leftMargin, 0, rightMargin, 0);
		addView(column, lp);
		return column;
	}

	/** One slot: icon, title and subtitle on a tile that a tap opens and a long press edits. */
	private ClickableLinelayout addSlot(LinearLayout column, int color, int pressedColor) {
		ClickableLinelayout tile = new ClickableLinelayout(getContext(), color, pressedColor);
		tile.setOrientation(VERTICAL);
		tile.setGravity(Gravity.CENTER);
		int padding = UiUtils.dpToPx(getContext(), 6);
		tile.setPadding(padding, padding, padding, padding);
		tile.setOnClickListener(this);
		tile.setOnLongClickListener(this);
		QuickAccessItem item = new QuickAccessItem();
		// widthPixels * 326 / 2048 is integer arithmetic, and only then is the result scaled by
		// iconScale and truncated. For a 1080-pixel-wide screen: 1080 * 326 = 352080, / 2048 =
		// 171, * 1.15 = 196.65, giving 196 pixels square.
		int size = (int) (getResources().getDisplayMetrics().widthPixels * 326 / 2048 * iconScale);
		item.iconView = new ImageView(getContext());
		tile.addView(item.iconView, new LayoutParams(size, size));
		item.titleView = new TextView(getContext());
		item.subtitleView = new TextView(getContext());
		for (TextView text : new TextView[] {item.titleView, item.subtitleView}) {
			text.setTextColor(Color.WHITE);
			text.setGravity(Gravity.CENTER);
			tile.addView(text);
		}
		// The order of the add calls fixes each tile's index in items, so the slots must be
		// created in order 0 to 3.
		items.add(item);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.bottomMargin = padding;
		column.addView(tile, lp);
		return tile;
	}
    
   
    /**
     * Starts from MetroMainAct.isLoggedIn() when the layout is built, and is updated when
     * setLoggedIn records a change. It can differ from
     * MetroMainAct.isLoggedIn(), which setType reads directly.
     */
    int loggedIn;

    
    /**
     * Converts the flag to 0 or 1 and compares it with the cached loggedIn. Only when the state
     * changes does it rewrite the title of each Loginout tile. Icon, subtitle and mode are left
     * untouched.
     */
    public final void setLoggedIn(boolean paramBoolean){
    	int i = 0;
		if(paramBoolean) i =1;
		
    	// An unchanged state returns here, so repeated calls with the same value cost nothing.
    	if(loggedIn == i){
    		return;
    	}
    	
		// Every slot is checked, so more than one Loginout tile is updated if several slots hold
		// that type.
		for(int k = 0;k< items.size();k++){
			QuickAccessItem tmp = items.get(k);
			if(tmp.type == ItemType.Loginout.ordinal()){
				if(i==1){
					tmp.titleView.setText(DeviceConfig.getString2(getContext(),R.string.clicktologout));
				}else{
					tmp.titleView.setText(DeviceConfig.getString2(getContext(),R.string.clicktologin));
				}
			}
		}
		// Updated after the titles, so the next call compares against the state now shown.
		loggedIn = i;
	}
    
    
    
   
    
    /**
     * Takes a slot index and an ItemType ordinal. It updates the tile first, then stores the
     * ordinal under that slot's key. An index outside 0 to 3 makes items.get throw before anything
     * is written. No duplicate check happens here; hasSlotType is a separate call.
     */
    public final void setSlotType(int paramInt1, int paramInt2){
		((QuickAccessItem)items.get(paramInt1)).setType(paramInt2);
		// Same file and key scheme that the constructor reads, so the choice survives a rebuild of
		// the layout.
		SharedPreferences.Editor localEditor = getContext().getSharedPreferences("quick_access", 0).edit();
		if(paramInt1 == 0){
			localEditor.putInt("quick_0_v1", paramInt2);
		}else if(paramInt1 == 1){
			localEditor.putInt("quick_1_v1", paramInt2);
		}else if(paramInt1 == 2){
			localEditor.putInt("quick_2_v1", paramInt2);
		}else if(paramInt1 == 3){
			localEditor.putInt("quick_3_v1", paramInt2);
		}
		// commit writes synchronously and returns only once the value is stored.
		localEditor.commit();
	}
    
    /**
     * Returns true on the first slot whose type equals paramInt and shows a long toast as it does.
     * Checking Default returns true whenever any slot is still empty.
     */
    public final boolean hasSlotType(int paramInt){
		for(int i =0;i< items.size();i++){
			if(paramInt == items.get(i).type){
				Toast.makeText(getContext(),DeviceConfig.getString2(getContext(),R.string.quickaccess_exist),Toast.LENGTH_LONG).show();
				return true;
			}
		}
    	return false;
	}
    
	/**
	 * The slot last tapped. An add tile's picker result goes into it.
	 */
	int chosenSlot;

	@Override
	public void onClick(View paramView)
	{
		// Any view other than slot1, slot2 or slot3 is treated as slot0. The recorded slot's
		// current type is then passed to MetroMainAct.openQuickAccess.
		chosenSlot = paramView == slot1 ? 1 : paramView == slot2 ? 2 : paramView == slot3 ? 3 : 0;
		((MetroMainAct) getContext()).openQuickAccess(items.get(chosenSlot).type);
	}

	  /**
	   * Always returns true, which tells Android the long press was consumed, so no click follows
	   * it. A slot whose mode is none or null gets no dialog.
	   */
	  @Override
	  public boolean onLongClick(View paramView)
	  {
		  // The listener is registered by addSlot on the four tiles only. With any other view this
		  // stays -1 and items.get throws.
		  int selectedSlot = -1;
		  if(paramView == slot0){
			  selectedSlot = 0;
		  }else if(paramView == slot1){
			  selectedSlot = 1;
		  }else if(paramView == slot2){
			  selectedSlot = 2;
		  }else if(paramView == slot3){
			  selectedSlot = 3;
		  }
		  // The item is read once here. Later branches use its mode and type as they stand at the
		  // moment of the long press.
		  QuickAccessItem selected = items.get(selectedSlot);
		  if(selected.mode != ItemMode.none ){
			    if(selected.mode == ItemMode.only_remove){
			    	// Copied into a final local so the anonymous Runnable can capture the slot
			    	// index.
			    	final int position = selectedSlot;
			    	
			    	 Runnable removeRun = new Runnable(){
						@Override
						public void run() {
							// Resetting to Default both redraws the tile as the add tile and
							// persists the Default ordinal for the slot.
							setSlotType(position,ItemType.Default.ordinal());
						}
			    	 };
			    	 
			    	 String removeText = DeviceConfig.getString2(getContext(), R.string.quickaccess_removecomponent);
			    	 String cancelText = DeviceConfig.getString2(getContext(), R.string.confirm);
			    	 Context con = getContext();
			    	 // The dialog heading comes from MetroDialogs.getItemIntroduce for the item's
			    	 // type rather than from the tile's own title.
			    	 String title = MetroDialogs.getItemIntroduce(selected.type, getContext());
			    	 	Context localContext = con;
					 	// setCancelable(true) lets back or an outside tap close the dialog with no
					 	// action, the same as the confirm button.
					 	final AlertDialog dialog = new AlertDialog.Builder(localContext).setCancelable(true).create();
					 	final Runnable run = removeRun; 
				        
					 	int dp10 = UiUtils.dpToPx(localContext, 10.0F);
					 	
					 	LinearLayout frameLayout;
					 	
					 	frameLayout = new LinearLayout(localContext);
				        
				        frameLayout.setBackgroundColor(localContext.getResources().getColor(
							R.color.smart_light_red));
				        frameLayout.setOrientation(LinearLayout.VERTICAL);
						frameLayout.setGravity(Gravity.CENTER);
						TextView tv = new TextView(localContext);
				        
				        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) UiUtils
				                .applyMatchWidthWrapHeightParams(tv);
				        tv.setGravity(Gravity.CENTER);
				        tv.getPaint().setFakeBoldText(true);
				        
				        tv.setTextSize(17);
				        tv.setTextColor(Color.BLACK);
				        tv.setPadding(dp10, dp10, dp10, dp10);
				        
				        String tstr = title;
				
				        tv.setText(tstr);
				        
							MyButton removeBtn = Theme.createButton(localContext);
							layoutParams = (LinearLayout.LayoutParams) UiUtils
									.applyMatchWidthWrapHeightParams(removeBtn);
							layoutParams.setMargins(dp10, 0, dp10, dp10);
							removeBtn.setLayoutParams(layoutParams);
							removeBtn.setText(removeText);
							removeBtn.setTextSize(13);
							// Dismisses before running the removal, so the tile change happens
							// after the dialog has closed.
							removeBtn.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									dialog.dismiss();
									run.run();
								}
							});
						// 没有configBtn
						MyButton cancelBtn = Theme.createButton(localContext);
						layoutParams = (LinearLayout.LayoutParams) UiUtils
								.applyMatchWidthWrapHeightParams(cancelBtn);
						layoutParams.setMargins(dp10, 0, dp10, dp10);
						cancelBtn.setText(cancelText);
						cancelBtn.setTextSize(13);
						cancelBtn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});

						frameLayout.addView(tv);
						frameLayout.addView(removeBtn);
						frameLayout.addView(cancelBtn);

					 // The whole content is a custom vertical view set before show(), so the
					 // builder has no title or built-in buttons.
					 dialog.setView(frameLayout);
					 dialog.show();
					 
			    }else if(selected.mode == ItemMode.has_config){
			    	// The internet camera dialog has four buttons in this order: configure, view
			    	// cache, remove, confirm.
			    	if(selected.type == ItemType.internet_camera.ordinal()){
			    		// Opens HttpShareLoginAct in its config-access mode, passing the mode as
			    		// an enum ordinal in the intent extra.
			    		Runnable localRun = new Runnable(){
							@Override
							public void run() {
								Intent intent = new Intent(getContext(),HttpShareLoginAct.class);
								intent.putExtra(HttpShareLoginAct.MODE_EXTRA_KEY, HttpShareLoginAct.Mode.mode_config_access.ordinal());
								Theme.getInstance();
								Theme.startActivity(getContext(), intent);
							}
			    		};
			    		final Runnable runCfg = localRun;
			    		// Opens the cache view for the wan camera source in FileAct_Imi.
			    		Runnable localRun2 = new Runnable(){
							@Override
							public void run() {
								Intent intent = new Intent(getContext(),FileAct_Imi.class);
								
								// Creates the picture directory first if it does not exist, so the
								// file screen opens on an existing path. The directory is looked
								// up again for the PATH extra.
								String path = UiUtils.getPicDirectory();
						    	File file = new File(path);
						    	if(!file.exists() )
						    		file.mkdirs();
								// The mode extra is sent as a byte and the source as a CacheSource
								// ordinal, so the receiving activity must read them with those
								// types.
								intent.putExtra(FileAct_Imi.MODE_KEY, (byte) 4);
								intent.putExtra("PATH", UiUtils.getPicDirectory());
								intent.putExtra("src", FileViewActivity_Local_Camera_Cache.CacheSource.src_wan_camera.ordinal());
								Theme.getInstance();
								Theme.startActivity(getContext(), intent);
							}
			    		};
			    		final Runnable runCache = localRun2;
			    		final int position = selectedSlot;
			    		// Same reset-to-Default removal as the only_remove dialog, bound to this
			    		// slot's index.
			    		Runnable run = new Runnable(){
							@Override
							public void run() {
								setSlotType(position, ItemType.Default.ordinal());
							}
			    		};
				    	 String configText = DeviceConfig.getString2(getContext(), R.string.quickaccess_configcomponent);
				    	 String longclicktoviewcache = DeviceConfig.getString2(getContext(), R.string.quickaccess_longclicktoviewcache);
				    	 String removeText = DeviceConfig.getString2(getContext(), R.string.quickaccess_removecomponent);
				    	 String confirmText = DeviceConfig.getString2(getContext(), R.string.confirm);
				    	 Context con = getContext();
				    	 String title = MetroDialogs.getItemIntroduce(selected.type, getContext());
				    	 	Context localContext = con;
						 	// Each action button below dismisses this dialog before running its
						 	// Runnable, so the next screen opens with no dialog behind it.
						 	final AlertDialog dialog = new AlertDialog.Builder(localContext).setCancelable(true).create();
						 	final Runnable runConfigure = runCfg;
						 	final Runnable runViewCache = runCache;
						 	final Runnable removeRun = run;
						 	int dp10 = UiUtils.dpToPx(localContext, 10.0F);
						 	LinearLayout frameLayout;
						 	frameLayout = new LinearLayout(localContext);
					        
					        frameLayout.setBackgroundColor(localContext.getResources().getColor(
								R.color.smart_light_red));
					        frameLayout.setOrientation(LinearLayout.VERTICAL);
							frameLayout.setGravity(Gravity.CENTER);
							TextView tv = new TextView(localContext);			
							android.widget.LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) 
									UiUtils.applyMatchWidthWrapHeightParams(tv);	
							tv.setGravity(Gravity.CENTER);
							tv.getPaint().setFakeBoldText(true);
					
							tv.setTextSize(17);
							tv.setTextColor(Color.BLACK);
							tv.setPadding(dp10, dp10, dp10, dp10);
							tv.setText(title);
					        
							MyButton configBtn = Theme.createButton(localContext);
							layoutParams = (LinearLayout.LayoutParams) UiUtils
									.applyMatchWidthWrapHeightParams(configBtn);
							layoutParams.setMargins(dp10, 0, dp10, dp10);
							configBtn.setLayoutParams(layoutParams);
							configBtn.setText(configText);
							configBtn.setTextSize(13);
							// The configure button runs the HttpShareLoginAct launch from runCfg.
							configBtn.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									dialog.dismiss();
									runConfigure.run();
								}
							});
						
						// longclicktoviewcache & viewCache
						MyButton viewCacheBtn = Theme.createButton(localContext);
						layoutParams = (LinearLayout.LayoutParams) UiUtils
								.applyMatchWidthWrapHeightParams(viewCacheBtn);
						layoutParams.setMargins(dp10, 0, dp10, dp10);
						viewCacheBtn.setText(longclicktoviewcache);
						viewCacheBtn.setTextSize(13);
						// The view-cache button is labelled with the long-click-to-view-cache
						// string, the same text that setType puts in the wifi camera subtitle.
						viewCacheBtn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								runViewCache.run();
							}
						});

						// remove & removeRun
						MyButton removeBtn = Theme.createButton(localContext);
						layoutParams = (LinearLayout.LayoutParams) UiUtils
								.applyMatchWidthWrapHeightParams(removeBtn);
						layoutParams.setMargins(dp10, 0, dp10, dp10);
						removeBtn.setLayoutParams(layoutParams);
						removeBtn.setText(removeText);
						removeBtn.setTextSize(13);
						removeBtn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								removeRun.run();
							}
						});

						// cancel & dialog
						MyButton cancelBtn = Theme.createButton(localContext);
						layoutParams = (LinearLayout.LayoutParams) UiUtils
								.applyMatchWidthWrapHeightParams(cancelBtn);
						layoutParams.setMargins(dp10, 0, dp10, dp10);
						// This button also carries the confirm text and only closes the dialog.
						cancelBtn.setText(confirmText);
						cancelBtn.setTextSize(13);
						cancelBtn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});

						// The order of the addView calls is the top-to-bottom order of the dialog:
						// heading, configure, view cache, remove, confirm.
						frameLayout.addView(tv);
						frameLayout.addView(configBtn);
						frameLayout.addView(viewCacheBtn);
						frameLayout.addView(removeBtn);
						frameLayout.addView(cancelBtn);

						dialog.setView(frameLayout);
						dialog.show();
				    	 
			    	}else if(selected.type == ItemType.wifi_camera.ordinal()){
			    		// Same directory creation and FileAct_Imi launch as the internet camera
			    		// cache, but with the lan camera CacheSource ordinal.
			    		Runnable localRun = new Runnable(){
							@Override
							public void run() {
								Intent intent = new Intent(getContext(),FileAct_Imi.class);
								String path = UiUtils.getPicDirectory();
						    	File file = new File(path);
						    	if(!file.exists() )
						    		file.mkdirs();
								intent.putExtra(FileAct_Imi.MODE_KEY, (byte) 4);
								intent.putExtra("PATH", UiUtils.getPicDirectory());
								intent.putExtra("src", FileViewActivity_Local_Camera_Cache.CacheSource.src_lan_camera.ordinal());
								Theme.getInstance();
								Theme.startActivity(getContext(), intent);
							}
			    		};
			    		final int position = selectedSlot;
			    		// Resets this slot to the Default add tile and persists it, as in the
			    		// other dialogs.
			    		Runnable localRun2 = new Runnable(){
							@Override
							public void run() {
								setSlotType(position,ItemType.Default.ordinal());
							}
			    		};
				    	 
				    	 String longclicktoviewcache = DeviceConfig.getString2(getContext(), R.string.quickaccess_longclicktoviewcache);
				    	 String removeText = DeviceConfig.getString2(getContext(), R.string.quickaccess_removecomponent);
				    	 String confirmText = DeviceConfig.getString2(getContext(), R.string.confirm);
				    	 Context con = getContext();
				    	 String title = MetroDialogs.getItemIntroduce(selected.type, getContext());
				    	 	Context localContext = con;
						 	final AlertDialog dialog = new AlertDialog.Builder(localContext).setCancelable(true).create();
						 	final Runnable runViewCache = localRun;
						 	final Runnable removeRun = localRun2;
						 	int dp10 = UiUtils.dpToPx(localContext, 10.0F);
						 	LinearLayout frameLayout;
						 	frameLayout = new LinearLayout(localContext);
					        
					        frameLayout.setBackgroundColor(localContext.getResources().getColor(
								R.color.smart_light_red));
					        frameLayout.setOrientation(LinearLayout.VERTICAL);
							frameLayout.setGravity(Gravity.CENTER);
							TextView tv = new TextView(localContext);			
							android.widget.LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) 
									UiUtils.applyMatchWidthWrapHeightParams(tv);	
							tv.setGravity(Gravity.CENTER);
							tv.getPaint().setFakeBoldText(true);
					
							tv.setTextSize(17);
							tv.setTextColor(Color.BLACK);
							tv.setPadding(dp10, dp10, dp10, dp10);
							tv.setText(title);
					        
						// tvViewCache & viewCache
						MyButton viewCacheBtn = Theme.createButton(localContext);
						layoutParams = (LinearLayout.LayoutParams) UiUtils
								.applyMatchWidthWrapHeightParams(viewCacheBtn);
						layoutParams.setMargins(dp10, 0, dp10, dp10);
						viewCacheBtn.setLayoutParams(layoutParams);
						viewCacheBtn.setText(longclicktoviewcache);
						viewCacheBtn.setTextSize(13);
						viewCacheBtn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								runViewCache.run();
							}
						});

						// removeTV & removeRun
						MyButton removeBtn = Theme.createButton(localContext);
						layoutParams = (LinearLayout.LayoutParams) UiUtils
								.applyMatchWidthWrapHeightParams(removeBtn);
						layoutParams.setMargins(dp10, 0, dp10, dp10);
						removeBtn.setLayoutParams(layoutParams);
						removeBtn.setText(removeText);
						removeBtn.setTextSize(13);
						removeBtn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								removeRun.run();
							}
						});

						// cancelTV & dialog
						MyButton cancelBtn = Theme.createButton(localContext);
						layoutParams = (LinearLayout.LayoutParams) UiUtils
								.applyMatchWidthWrapHeightParams(cancelBtn);
						layoutParams.setMargins(dp10, 0, dp10, dp10);
						cancelBtn.setText(confirmText);
						cancelBtn.setTextSize(13);
						cancelBtn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});

						// Heading first, then the three buttons, in the order in which they appear
						// on screen.
						frameLayout.addView(tv);
						frameLayout.addView(viewCacheBtn);
						frameLayout.addView(removeBtn);
						frameLayout.addView(cancelBtn);

						dialog.setView(frameLayout);
						dialog.show();
				    	 
			    	}
			    }
		  }
		  
		  // Also reached by none-mode items and by has_config items that are neither camera type,
		  // which still consume the long press without showing anything.
		  return true;
	  }

	
   
}
