package style2;

import android.app.ActionBar;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.Toolbar;
import android.widget.LinearLayout;

import com.sydalia.ui.Main.ActionBarCallbacks;
import com.sydalia.ui.Main.ToolbarCallbacks;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.theme.ThemeUtils;

public class MTSCmnLayout extends LinearLayout implements ToolbarCallbacks, ActionBarCallbacks {

	public MTSCmnLayout(Context context) {
		super(context);
	}

	/**
	 * Nothing is refreshed here. refresh, getIcon and both setters are final.
	 */
	@Override
	public final void refresh() {

	}

	@Override
	public final Drawable getIcon() {
		return ThemeUtils.createBackgroundDrawable(getContext());
	}

	@Override
	public final Drawable initViews() {
		return getIcon();
	}

	@Override
	public final void setActionBar(ActionBar bar) {
	}
	/**
	 * bar must be non-null. Colors are ARGB: opaque white title on opaque red.
	 */
	@Override
	public final void setToolbar(Toolbar bar) {
		// The navigation icon is loaded from assets on every call.
		bar.setNavigationIcon(UiUtils.loadAssetDrawable(getContext(), "res/mts/cs_actionbar_icon.png"));
		bar.setTitle("NOTIFICATION");
		bar.setTitleTextColor(0xffffffff);
		bar.setBackgroundColor(0xffd70100);
	}
	
}
