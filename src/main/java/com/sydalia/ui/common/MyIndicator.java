package com.sydalia.ui.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Signal icon: shows the bitmap of the current level, 0 for no service and 1 to 5 for the bars.
 */
public class MyIndicator extends ImageView {

	Bitmap[] levelBitmaps;
	int level;

	public MyIndicator(Context context, Bitmap noService, Bitmap bar1, Bitmap bar2, Bitmap bar3, Bitmap bar4, Bitmap bar5) {
		super(context);
		levelBitmaps = new Bitmap[] { noService, bar1, bar2, bar3, bar4, bar5 };
		setScaleType(ScaleType.FIT_XY);
		setLevel(0);
	}

	/**
	 * level must be 0 to 5. Anything else throws ArrayIndexOutOfBoundsException before level is
	 * updated, so the old level stays.
	 */
	public final void setLevel(int level) {
		setImageBitmap(levelBitmaps[level]);
		this.level = level;
	}

	public final Bitmap getLevelBitmap() {
		return levelBitmaps[level];
	}
}
