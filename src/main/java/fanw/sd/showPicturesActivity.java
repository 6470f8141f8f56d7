/*
 * Pages through remote pictures full screen. The launching intent supplies a list of relative
 * paths and a start index. Each page loads BoltApi.sdUrl plus its path into a ZoomImageView with
 * Glide, and the title and "n/total" counter follow the selected page. The save button passes the
 * current picture's URL, picturesDir and file name to the `a_2` call chain. Its success callback
 * receives a File, which is sent to the media scanner before a success toast; the failure callback
 * shows a failure toast.
 */
package fanw.sd;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.d.a.a.a_2;
import com.d.a.a.b.b;
import com.sydalia.cn.nubia.m3z.R;

import fanw.sd.util.BoltApi;
import fanw.sd.widget.ZoomImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import n2018.activity.SN2018BaseActivity;
import n2018.util.Logger;

public class showPicturesActivity extends SN2018BaseActivity{
	
	/**
	 * Fixed once at class load: the external storage root when it is mounted, otherwise a
	 * hard-coded fallback path.
	 */
	public static final String externalDir;
	static {
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			externalDir = Environment.getExternalStorageDirectory().getAbsolutePath();
		}else{
			externalDir = "/mnt/sdcard";
		}
	}
	public static final String picturesDir = externalDir + "/mifi/pic";
	
	private ImageView closeButton;
	private TextView saveButton;
	TextView titleView;
	TextView countView;
	/**
	 * Size of `paths`, used as the denominator of the counter.
	 */
	int totalCount;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		hideTitleBar();
		addPage(R.layout.fanw_sd_show_pictures,false);
		View view = getPageView();
		
		closeButton = (ImageView)view.findViewById(R.id.ivClose);
        saveButton = (TextView)view.findViewById(R.id.tvSave);
        titleView = (TextView)view.findViewById(R.id.tvTitle);
        countView = (TextView)findViewById(R.id.tvCount);
		final ViewPager pager = (ViewPager)findViewById(R.id.pager);
		
		Intent data = getIntent();
		final int index = data.getIntExtra("index",0);
		// The "paths" extra must be present. If it is missing this is null and `size()` below
		// throws.
		final ArrayList<String> paths = data.getStringArrayListExtra("paths");
		totalCount = paths.size();
		
		titleView.setText(fileNameAt(paths, index));
		// The counter is 1-based: start index 0 of 5 shows "1/5". Locale.ENGLISH keeps the digits
		// ASCII.
		countView.setText(String.format(Locale.ENGLISH, "%d/%d", index + 1, totalCount));
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishPage();
			}
		});
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the pager's current page, not the start index, so the picture on screen is
				// the one saved.
				int currentIndex = pager.getCurrentItem();
				String current = paths.get(currentIndex);
				Logger.log("当前选择的页面为" + currentIndex);
				Logger.log("路径：" + paths.get(currentIndex));
				String path = BoltApi.sdUrl + current;
				// Last path segment as the name: "dir/a.jpg" gives "a.jpg", passed to `b` with
				// picturesDir.
				String fName = fileNameOf(current);
				a_2.d().a((Object) "download").a(path).a().a(new b(picturesDir,fName) {
					@Override
					public void a(Object arg0, int arg1) {
						// `arg0` is cast to File, so this callback must receive a File. Its
						// absolute path is what gets scanned.
						File file = (File) arg0;
						String filepath = file.getAbsolutePath();
						Logger.log("下载图片成功---");
						Logger.log("file name=" + file.getName());
						Logger.log("file path=" + filepath);
						Logger.log("file arg1=" + arg1);
						MediaScannerConnection.scanFile(activity, new String[] { filepath }, null, new MediaScannerConnection.OnScanCompletedListener() {

							@Override
							public void onScanCompleted(String arg0, Uri arg1) {
								Logger.log("onScanCompleted: " + arg0);
								Logger.log("onScanCompleted: " + arg1);
								// After the single-file scan completes, a scan broadcast is also
								// sent for the whole picturesDir folder.
								Intent it = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
								it.setData(Uri.fromFile(new File(picturesDir)));
								activity.sendBroadcast(it);
							}
						});
						// The toast appears at once, without waiting for the scan to finish.
						showLongToast(R.string.fanw_pic_download_success);
					}

					@Override
					public void a(Exception arg0, int arg1) {
						Logger.log("下载图片失败---");
						Logger.log("arg1=" + arg0.toString());
						Logger.log("arg2=" + arg1);
						showLongToast(R.string.fanw_pic_download_fail);
					}
				});
			}
		});
		pager.setAdapter(new PicturePagerAdapter(activity, paths));
		// Set after `setAdapter`, so the start index exists as a page.
		pager.setCurrentItem(index);
		// Attached after the initial `setCurrentItem`, so the first page's title and counter come
		// from the explicit `setText` calls above.
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override public void onPageScrolled(int i, float v, int i2) { }
			@Override public void onPageScrollStateChanged(int i) { }

			@Override
			public void onPageSelected(int i) {
				countView.setText(String.format(Locale.ENGLISH, "%d/%d", i + 1, totalCount));
				titleView.setText(fileNameAt(paths, i));
			}
		});
		Logger.log("加载页面完成");
	}
	
	@Override protected final void onHeatServiceConnected() { }
	@Override public final View[] getTouchableViews() { return null; }
	@Override public final EditText[] getEditTexts() { return null; }
	
	final class PicturePagerAdapter extends PagerAdapter{
		
		private Context context;
		private ArrayList<String> paths;
		
		public PicturePagerAdapter(Context context,ArrayList<String> paths) {
			this.paths = paths;
			this.context = context;
			Logger.log("加载图片适配器");
		}
		@Override
		public int getCount() {
			return paths.size();
		}
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// A page's key object is the layout that `instantiateItem` returns, so identity
			// comparison suffices.
			return arg0 == arg1;
		}
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each call builds a fresh layout and image view and starts a new Glide load; the
			// adapter keeps no views.
			RelativeLayout layout = new RelativeLayout(context);
			layout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			ZoomImageView view = new ZoomImageView(context);
			view.setScaleType(ImageView.ScaleType.MATRIX);
			view.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			layout.addView(view);
			container.addView(layout);
			String path = BoltApi.sdUrl + paths.get(position);
			Logger.log("加载图片路径：" + path);
			Glide.with(context).load(path).into(view);
			return layout;
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the layout returned for that position, which drops its image view with it.
			container.removeView((View) object);
		}
	}
	
	private static String fileNameAt(ArrayList<String> paths, int index) {
		String path = paths.get(index);
		return fileNameOf(path);
	}
	
	/**
	 * Returns the text after the last "/", or the whole string when there is none (`lastIndexOf`
	 * gives -1, so `substring(0)`). For example, "a/b/c.png" gives "c.png".
	 */
	private static String fileNameOf(String path){
		String fname = path.substring(path.lastIndexOf("/")+1);
		return fname;
	}
}
