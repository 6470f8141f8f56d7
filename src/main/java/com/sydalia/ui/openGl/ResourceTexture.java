/*
 * Loads a texture's bitmap either from an asset path or from a drawable resource id, depending on
 * which constructor built the object.
 */
package com.sydalia.ui.openGl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.sydalia.ui.UiUtils;

public class ResourceTexture
  extends BaseTexture
{
	int resourceId;
	String resourcePath;

	public ResourceTexture(int paramInt)
	{
		resourceId = paramInt;
	}

	public ResourceTexture(String paramString)
	{
		resourcePath = paramString;
	}

	/**
	 * A non-null path takes precedence. Otherwise the resource id is decoded with ARGB_8888 as the
	 * requested config, which keeps an alpha channel.
	 */
	@Override
	protected final Bitmap createBitmap(MainGlView paramMainGlView) {
		Bitmap localBitmap;
		if (resourcePath != null) {
			localBitmap = UiUtils.loadAssetBitmap(paramMainGlView.getContext(), resourcePath);
		}else{

			BitmapFactory.Options localOptions = new BitmapFactory.Options();
			localOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
			localBitmap = BitmapFactory.decodeResource(paramMainGlView.getResources(), resourceId, localOptions);
		}
		return localBitmap;
	}

}
