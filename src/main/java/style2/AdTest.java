package style2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.sydalia.ui.UiUtils;

public class AdTest extends BroadcastReceiver {

	public static boolean running = false;
	public static Object lock = new Object();
	public static Thread worker = null;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Only user-present broadcasts pass this test, so boot broadcasts are ignored.
		if (!intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)
				&& intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
			
			context.getSystemService(Context.NOTIFICATION_SERVICE);
						
			Intent upgradeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.apple.com/cn/"));
			Bitmap b = UiUtils.loadAssetBitmap(context, "res/common/apple.jpg");
			int w = b.getWidth();
			int h = b.getHeight();
			// The bitmap is scaled so its longer side is at most 64dp, keeping the aspect ratio.
			int ss = w > h ? w : h;
			int maxSS = UiUtils.dpToPx(context, 64.0f);
			if (ss > maxSS) {
				Bitmap scaled = null;
				if (w > h) {
					// Multiplying before dividing keeps precision: 200x100 with maxSS 128 gives
					// 128x64.
					scaled = Bitmap.createScaledBitmap(b, maxSS, maxSS*h/w, false);
					// createScaledBitmap may return the same instance, so the source is recycled
					// only when a new bitmap was made.
					if (scaled != b)
						b.recycle();
				} else {
					scaled = Bitmap.createScaledBitmap(b, maxSS*w/h, maxSS, false);
					if (scaled != b)
						b.recycle();
				}
			}
		}
	}

}
