package style2;

import android.app.ActionBar;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ScrollView;

import com.sydalia.ui.Main.ActionBarCallbacks;
import com.sydalia.ui.theme.ThemeUtils;

/**
 * This is the scrolling variant and takes no toolbar callbacks.
 */
public class MTSCmnLayout_WithScroll extends ScrollView implements ActionBarCallbacks {

	public MTSCmnLayout_WithScroll(Context context) {
		super(context);
	}

	/**
	 * refresh and setActionBar do nothing here.
	 */
	@Override
	public void refresh() {

	}

	@Override
	public final Drawable initViews() {
		return ThemeUtils.createBackgroundDrawable(getContext());
	}

	@Override
	public void setActionBar(ActionBar bar) {
	}
	
}
