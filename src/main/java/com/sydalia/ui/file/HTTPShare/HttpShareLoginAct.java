/*
 * Activity that hosts an HTTPShareLayout, either for normal sharing or for configuring access,
 * chosen by an int extra holding a Mode ordinal. onCreate builds a vertical container with a
 * warning text above the share layout. The 0.3 and 0.7 weights on zero heights split the screen
 * height 30/70 between them. The background image comes from Theme.themeType, and swipe-back is
 * applied before setContentView. The action-bar home button finishes the activity.
 */
package com.sydalia.ui.file.HTTPShare;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.WeightLayoutHelper;
import com.sydalia.ui.theme.Theme;

import java.util.ArrayList;
import java.util.List;

public class HttpShareLoginAct extends Activity {
	public enum Mode {
		mode_normal,
		mode_config_access;
	};
	
	public static String HTTP_SHARE_KEY = "http_share";
	public static String DATA_URL_KEY = "data_url";
	public static String DATA_USER_KEY = "data_usr";
	public static String DATA_PASS_KEY = "data_pass"; 
	public static String MODE_EXTRA_KEY = "MARK_MODE"; 
	
	HTTPShareLayout shareLayout;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UiUtils.enableHomeButton(this.getActionBar());
		
		// The mode travels as an ordinal, so reordering the Mode constants would change what
		// existing callers request; a missing extra means mode_normal.
		int mode = getIntent().getIntExtra(MODE_EXTRA_KEY, Mode.mode_normal.ordinal());
		if (mode == Mode.mode_config_access.ordinal()) {
			setTitle("Config HTTP Share Access");
		}
		else  {
			setTitle(getResources().getString(R.string.httpshare));
		}
		
		// The config flag passed to the layout is derived from the same ordinal comparison as the
		// title above.
		shareLayout = new HTTPShareLayout(this, (mode == Mode.mode_config_access.ordinal()));
		shareLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		
		LinearLayout content = new LinearLayout(this);
		content.setOrientation(LinearLayout.VERTICAL);
		content.addView(shareLayout);
		
		ArrayList<View> views = new ArrayList<View>();
		views.add(content);
		
		ArrayList<Integer> weights = new ArrayList<Integer>();
		weights.add(1);
		weights.add(2);
		weights.add(1);
		
		LinearLayout contentContainer = new LinearLayout(this);
		contentContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		// The content column and its three weights are handed to WeightLayoutHelper to place it
		// within a row.
		WeightLayoutHelper.addWeightedRowViews(contentContainer, views, weights);
		
		int margin = UiUtils.dpToPx(this,  10.0f);
		
		LinearLayout container = new LinearLayout(this);
		container.setOrientation(LinearLayout.VERTICAL);
		
		TextView warningTv = new TextView(this);
		warningTv.setTextSize(13);
		warningTv.setGravity(Gravity.BOTTOM | Gravity.LEFT);
		warningTv.setPadding(margin, 0, margin, 0);
		warningTv.setTextColor(Color.WHITE);
		warningTv.setText(getResources().getString(R.string.httpshare_warning));
		warningTv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 0.3f));
		
		// This replaces the MATCH_PARENT params set earlier, so the container takes its height
		// from the 0.7 weight inside the vertical parent.
		contentContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 0.7f));
		
		container.addView(warningTv);
		container.addView(contentContainer);
		
		// In the first two themes the whole container, warning strip included, gets the
		// background; otherwise only contentContainer does, leaving the warning area without it.
		if (Theme.themeType == Theme.ThemeType.HAIER_SMARTFREN_OPENGL) {
			UiUtils.setBackgroundCompat(container, UiUtils.loadAssetDrawable(this, "res/smartfren_haier/sydalia_data_black.jpg"));
		}
		else if (Theme.themeType == Theme.ThemeType.HAIER_SMARTFREN_METRO) {
	        DisplayMetrics metrics = getResources().getDisplayMetrics();
	        int width = metrics.widthPixels;
	        int height = metrics.heightPixels;

	        if (width < 800) {
	        }
	        if (height < 1200) {
	        }
	        container.setBackgroundResource(R.drawable.login_802);
        }		
		else {
			UiUtils.setBackgroundCompat(contentContainer, UiUtils.loadAssetDrawable(this, "res/sydalia/sydalia_data_black.jpg"));			
		}
		Theme.getInstance().applySwipeBack(this);
		setContentView(container);
	}
	
	
	@Override    
	public boolean onOptionsItemSelected(MenuItem item)
	{
		
		switch(item.getItemId())
	    {
		case android.R.id.home:
			this.finish();
			return true;
			
		default:
			return super.onOptionsItemSelected(item);	
	    }
	    
	}
	
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
	}
	
}
