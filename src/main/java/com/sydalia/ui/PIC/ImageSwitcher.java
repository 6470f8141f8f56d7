/*
 * Full-screen image viewer that pages through a list of images and deletes the one on screen on
 * request. onCreate takes its list from the launching intent: a single viewed file, a list of
 * remote paths, a list of local paths, or the static cacheGroup. The FlingGallery adapter builds
 * one page per path, and each page calls loadBitmap, which decodes from HTTP, a local file, a file
 * item or a video thumbnail. Remote and file-item decodes are kept in an LRU cache keyed by a
 * string hash. The paths list, cacheGroup items and gallery positions are index-aligned, so each
 * delete removes the same position from each of them.
 */
package com.sydalia.ui.PIC;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.util.LruCache;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.Main.App;
import com.sydalia.ui.MainActivity;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.file.FileInfo;
import com.sydalia.ui.file.FileItem;
import com.sydalia.ui.file.imi.FileAct_Imi;
import com.sydalia.ui.openGl.CacheItem;
import com.sydalia.ui.openGl.CacheGroup;
import com.widget.dialog.WaitingDialog;
import com.widget.dialog.WarningDialog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class ImageSwitcher extends Activity {

	/**
	 * Read in onCreate when the intent carries neither HTTPFILE nor LOCALFILE, so it must hold the
	 * items before the activity starts in that case; onDestroy sets it to null once the activity
	 * is finishing.
	 */
	public static CacheGroup cacheGroup;

	MenuItem deleteItem;
	FlingGallery gallery;
	/**
	 * Entry i backs gallery page i and, for sourceType 1, cacheGroup item i; every removal deletes
	 * the same index from each list.
	 */
	ArrayList<String> paths;
	private int startIndex;
	private ImageView removedView;
	private ZoomTouchListener touchController;
	private ZoomState zoomState;
	private ImageZoomView zoomView;
	/**
	 * Flipped by movedClick; true puts the zoom touch listener in PAN mode, false in ZOOM mode.
	 */
	private boolean panMode;

	/**
	 * Drawn centred on top of video thumbnails in loadBitmap, so it must be decoded before the
	 * first page is built.
	 */
	Bitmap videoOverlay;

	public static void doNothing() {
	}

	private int screenWidth;
	private int screenHeight;
	private Bitmap currentBitmap;

	/**
	 * Keys are the Integer hash of the source string: the full request URL for remote images, or
	 * path plus name for file items. The delete code rebuilds exactly the same string to drop an
	 * entry.
	 */
	public LruCache<Integer, Bitmap> bitmapCache;

	/**
	 * Returns the body stream of a 200 reply, and the caller must close it. Any other status
	 * returns null. Every failure, including the IOException rethrown by the inner catch, lands in
	 * the outer catch and also returns null.
	 */
	private static InputStream openHttpStream(String urlString) {
		try {
			URL url = new URL(urlString);
			URLConnection conn = url.openConnection();
			// A URL with a non-HTTP scheme opens a different connection type, which is rejected
			// here and so also ends as null.
			if (!(conn instanceof HttpURLConnection))
				throw new IOException("Not an HTTP connection");
			try {
				HttpURLConnection httpConn = (HttpURLConnection) conn;
				httpConn.setAllowUserInteraction(false);
				httpConn.setInstanceFollowRedirects(true);
				httpConn.setRequestMethod("GET");
				httpConn.connect();
				int response = httpConn.getResponseCode();
				if (response == HttpURLConnection.HTTP_OK) {
					InputStream in = httpConn.getInputStream();
					return in;
				}
			} catch (Exception ex) {
				Log.d("Networking", ex.getLocalizedMessage());
				throw new IOException("Error connecting");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Each ImagePageView calls this synchronously while it is constructed. sourceType 0 fetches
	 * over HTTP, sourceType 2 decodes a local file, and any other value reads the cacheGroup item
	 * at the same index. The result is null when a position is out of range for sourceType 0 and
	 * 1, or when decoding fails.
	 */
	private Bitmap loadBitmap(int position) {
		Bitmap bitmap = null;

		if (sourceType == 0) {
			if (position >= 0 && position < paths.size()) {
				StringBuilder urlBuilder = new StringBuilder(String.valueOf(FileAct_Imi.currentUrl));
				// Uri.encode also encodes slashes, so a path such as "/DCIM/a b.jpg" becomes
				// "sd%2FDCIM%2Fa%20b.jpg" after the base URL; the remote delete rebuilds this same
				// string to find the cache key.
				urlBuilder.append("sd").append(Uri.encode(paths.get(position)));
				String url = urlBuilder.toString();
				Integer hashKey = Integer.valueOf(url.hashCode());

				// A cache hit returns without any network request.
				bitmap = bitmapCache.get(hashKey);
				if (bitmap != null) {
					return bitmap;
				}

				InputStream in = openHttpStream(url);
				if (in != null) {
					try {
						bitmap = UiUtils.decodeBitmapLimited(in);
					} catch (Exception e) {
						e.printStackTrace();
					} catch (Error e2) {
						e2.printStackTrace();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(ImageSwitcher.this, R.string.toast_memory_not_enough, Toast.LENGTH_SHORT).show();
							}
						});
					} finally {
						if (in != null) {
							try {
								in.close();
							} catch (Exception ex) {
							}
						}
					}
				}

				// Only successful decodes are cached, so a failed fetch is tried again the next
				// time the page is built.
				if (bitmap != null) {
					bitmapCache.put(hashKey, bitmap);
				}
			}
		} else if (sourceType == 2) {
			// Local files are decoded fresh each time and never cached.
			String imagePath = paths.get(position);

			BitmapFactory.Options options = new BitmapFactory.Options();
			// A bounds-only pass fills outWidth and outHeight without allocating pixels, so the
			// sample size can be chosen before the real decode.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(imagePath, options);

			int format_width = options.outWidth;
			int format_height = options.outHeight;

			int scale = 1;
			int reSize = 2;
			// Doubles the sample size until both sides fit within twice the screen. For a
			// 1080x1920 screen and a 4000x3000 image the limits are 2160x3840: 4000 exceeds 2160,
			// so scale becomes 2, and 2000x1500 then fits.
			while (format_width / scale > screenWidth * reSize || format_height / scale > screenHeight * reSize)
				scale *= 2;

			options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			options.inSampleSize = scale;
			bitmap = BitmapFactory.decodeFile(imagePath, options);

			if (bitmap != null) {
				int bmpHeight = bitmap.getHeight();
				int bmpWidth = bitmap.getWidth();

				float destinationBitmapAspect = (float) bmpWidth / bmpHeight;
				float screenAspect = (float) screenWidth / screenHeight;
				// Fits the bitmap inside the screen and keeps its aspect ratio. A 2000x1500 bitmap
				// (aspect 1.333) on a 1080x1920 screen (aspect 0.5625) is wider, so it becomes
				// 1080x810. A bitmap smaller than the screen is scaled up the same way.
				int calculatedWidth = (destinationBitmapAspect >= screenAspect) ? screenWidth : (int) (screenHeight * destinationBitmapAspect);
				int calculatedHeight = (destinationBitmapAspect >= screenAspect) ? (int) (screenWidth / destinationBitmapAspect)
						: screenHeight;

				float f_scaleX = (float) calculatedWidth / bmpWidth;
				float f_scaleY = (float) calculatedHeight / bmpHeight;

				// createBitmap can return the same instance, so the source is recycled only when a
				// new bitmap was really made.
				if (f_scaleX != 1.f || f_scaleY != 1.f) {
					Matrix matrix = new Matrix();
					matrix.postScale(f_scaleX, f_scaleY);
					Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bmpWidth, bmpHeight, matrix, true);
					if (resizedBitmap != bitmap) {
						bitmap.recycle();
						bitmap = resizedBitmap;
					}
				}
			}
		} else if (position >= 0 && position < paths.size()) {
			CacheItem item = cacheGroup.getItem(position);
			// Type 0 items are local files at the matching path and go through the same
			// sample-and-fit steps as sourceType 2.
			if (item.type == 0) {
				String filePath = paths.get(position);

				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(filePath, options);

				int format_width = options.outWidth;
				int format_height = options.outHeight;

				int scale = 1;
				int reSize = 2;
				while (format_width / scale > screenWidth * reSize || format_height / scale > screenHeight * reSize)
					scale *= 2;

				options = new BitmapFactory.Options();
				options.inPreferredConfig = Bitmap.Config.ARGB_8888;
				options.inSampleSize = scale;
				bitmap = BitmapFactory.decodeFile(filePath, options);

				if (bitmap != null) {
					int bmpHeight = bitmap.getHeight();
					int bmpWidth = bitmap.getWidth();

					float destinationBitmapAspect = (float) bmpWidth / bmpHeight;
					float screenAspect = (float) screenWidth / screenHeight;
					int calculatedWidth = (destinationBitmapAspect >= screenAspect) ? screenWidth : (int) (screenHeight * destinationBitmapAspect);
					int calculatedHeight = (destinationBitmapAspect >= screenAspect) ? (int) (screenWidth / destinationBitmapAspect)
							: screenHeight;

					float f_scaleX = (float) calculatedWidth / bmpWidth;
					float f_scaleY = (float) calculatedHeight / bmpHeight;

					if (f_scaleX != 1.f || f_scaleY != 1.f) {
						Matrix matrix = new Matrix();
						matrix.postScale(f_scaleX, f_scaleY);
						Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bmpWidth, bmpHeight, matrix, true);
						if (resizedBitmap != bitmap) {
							bitmap.recycle();
							bitmap = resizedBitmap;
						}
					}
				}
			} else if (item.type == 100) {
				FileItem fi = item.fileItem;
				FileInfo info = (FileInfo) fi.target;

				StringBuilder keyBuilder = new StringBuilder();
				keyBuilder.append(info.path).append(info.name);
				Integer hashKey = Integer.valueOf(keyBuilder.toString().hashCode());

				bitmap = bitmapCache.get(hashKey);

				if (bitmap != null) {
					return bitmap;
				}

				InputStream in = fi.openInputStream();
				if (in != null) {
					try {
						bitmap = UiUtils.decodeBitmapLimited(in);
						in.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				if (bitmap != null) {
					bitmapCache.put(hashKey, bitmap);
				} else {
					Log.d("VIEW", fi.getName2());
				}
			} else {
				// Any other type is treated as a video. item.state holds its MediaStore id, which
				// is used to fetch a mini thumbnail in RGB_565.
				long imageId = item.state;
				ContentResolver crThumb = getContentResolver();
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inDither = false;
				options.inPreferredConfig = Bitmap.Config.RGB_565;
				bitmap = MediaStore.Video.Thumbnails.getThumbnail(crThumb, imageId, MediaStore.Video.Thumbnails.MINI_KIND, options);

				if (bitmap != null) {
					Bitmap.Config config = bitmap.getConfig();
					// Copies the thumbnail onto a new bitmap of the same config and draws the
					// overlay centred. For a 512x384 thumbnail and a 64x64 overlay, the overlay
					// lands at (224, 160). The result is not cached.
					Bitmap ret = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), config);
					Canvas canvas = new Canvas(ret);
					canvas.drawBitmap(bitmap, 0, 0, null);
					canvas.drawBitmap(videoOverlay, bitmap.getWidth() / 2 - videoOverlay.getWidth() / 2, bitmap.getHeight() / 2
							- videoOverlay.getHeight() / 2, null);
					bitmap.recycle();
					bitmap = ret;
				}
			}
		}

		return bitmap;
	}

	/**
	 * One gallery page. The bitmap is loaded in the constructor, so building a page costs a full
	 * decode or fetch, and a null result leaves the ImageView empty.
	 */
	private final class ImagePageView extends LinearLayout {
		public ImagePageView(Context context, int position) {
			super(context);
			this.setOrientation(VERTICAL);
			this.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

			ImageView imageView = new ImageView(context);
			imageView.setImageBitmap(loadBitmap(position));

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			addView(imageView, lp);
		}
	}

	// 0: remote files (HTTPFILE), 1: items of cacheGroup, 2: local files (LOCALFILE)
	public int sourceType = 1;
	/**
	 * While this bar is visible, gallery touch is off and the delete action only shows a toast.
	 */
	private ProgressBar loadingBar;

	/**
	 * Screen size is read first because loadBitmap scales against it. The cache, the path list and
	 * the overlay are all ready before the adapter is attached and pages begin loading.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Enable the Up button
		UiUtils.enableHomeButton(getActionBar());

		Intent intent = getIntent();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;

		ActivityManager am = (ActivityManager) getSystemService(Activity.ACTIVITY_SERVICE);
		// The budget is one eighth of the app's memory class, in bytes. A memory class of 64 gives
		// 8 MB.
		int cacheSize = 1024 * 1024 * am.getMemoryClass() / 8;

		bitmapCache = new LruCache<Integer, Bitmap>(cacheSize) {

			@Override
			protected int sizeOf(Integer key, Bitmap value) {
				// Counts bytes to match the byte budget; a 1080x810 ARGB_8888 bitmap counts 4320 x
				// 810 = 3,499,200.
				return value.getRowBytes() * value.getHeight();
			}

			@Override
			protected void entryRemoved(boolean evicted, Integer key, Bitmap oldValue, Bitmap newValue) {
				// A page may still show a bitmap that leaves the cache, so only the evictAll of a
				// finishing activity recycles.
				if (isFinishing() && oldValue != null && !oldValue.isRecycled()) {
					oldValue.recycle();
					System.gc();
				}
			}

		};

		// Opening a file from another app takes precedence: its single path is shown as a local
		// file at index 0.
		if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
			paths = new ArrayList<String>();
			paths.add(intent.getData().getPath());
			sourceType = 2;
			startIndex = 0;
		} else {
			// Extras are tried in order: HTTPFILE sets sourceType 0, LOCALFILE sets 2, and with
			// neither the default sourceType 1 reads cacheGroup. In each case the start page comes
			// from "index", defaulting to 0.
			paths = intent.getStringArrayListExtra("HTTPFILE");
			if (paths == null) {
				paths = intent.getStringArrayListExtra("LOCALFILE");
				if (paths == null) {
					paths = new ArrayList<String>();
					// Copying every item name keeps paths the same length as cacheGroup, which the
					// adapter's count and loadBitmap's bounds checks rely on.
					for (int i = 0; i < cacheGroup.size(); i++) {
						paths.add(cacheGroup.getItem(i).name);
					}
					startIndex = intent.getIntExtra("index", 0);
				} else {
					sourceType = 2;
					startIndex = intent.getIntExtra("index", 0);
				}
			} else {
				sourceType = 0;
				startIndex = intent.getIntExtra("index", 0);
			}
		}

		videoOverlay = UiUtils.decodeRawResource(this, R.drawable.videooverlay);

		setContentView(R.layout.myhorizontalview);

		loadingBar = (ProgressBar) findViewById(R.id.progress_circular);
		removedView = (ImageView) findViewById(R.id.removed);

		gallery = (FlingGallery) findViewById(R.id.horizontalview);
		zoomView = (ImageZoomView) findViewById(R.id.zoomview);
		// The zoom view and its touch listener share one ZoomState, so gestures change what the
		// view draws; a double tap goes back to the gallery.
		zoomState = new ZoomState();
		touchController = new ZoomTouchListener();
		touchController.setGestureDetector(new GestureDetector(this, new DoubleTapListener()));
		touchController.setZoomState(zoomState);
		touchController.setMode(ZoomTouchListener.TouchMode.ZOOM);
		zoomView.setZoomState(zoomState);
		zoomView.setOnTouchListener(touchController);

		// The ArrayAdapter supplies the page count from paths. getView ignores convertView and the
		// row layout and builds a new page, with a new decode, on every call.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_list_item_1, paths) {
			@Override
			public View getView(int pos, View convertView, ViewGroup parent) {
				return new ImagePageView(getApplicationContext(), pos);
			}
		};

		// Opens the gallery at the page chosen from the intent.
		gallery.setAdapter(adapter, startIndex);
	}

	private final class DoubleTapListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			showGallery();
			return true;
		}
	}

	/**
	 * Gallery touch is enabled only for GONE, so INVISIBLE blocks swiping just like VISIBLE.
	 */
	public final void setLoadingVisible(int visibility) {
		loadingBar.setVisibility(visibility);
		gallery.setCanTouch(View.GONE == visibility);
	}

	/**
	 * Leaves zoom mode by hiding the zoom view and the removed view and showing the gallery again.
	 */
	public final void showGallery() {
		removedView.setVisibility(View.GONE);
		gallery.setVisibility(View.VISIBLE);
		zoomView.setVisibility(View.GONE);
	}

	/**
	 * Each call toggles between PAN and ZOOM. The removed view gets a pressed background while
	 * panning and a transparent one otherwise.
	 */
	public void movedClick(View v) {
		panMode = !panMode;
		if (panMode) {
			touchController.setMode(ZoomTouchListener.TouchMode.PAN);
			removedView.setBackgroundResource(R.drawable.pressed_application_background);
		} else {
			touchController.setMode(ZoomTouchListener.TouchMode.ZOOM);
			removedView.setBackgroundColor(Color.TRANSPARENT);
		}
	}

	@Override
	protected void onDestroy() {
		if (null != this.currentBitmap) {
			this.currentBitmap.recycle();
		}
		// Evicting everything recycles all cached bitmaps through entryRemoved when finishing.
		this.bitmapCache.evictAll();
		// cacheGroup is static, so it is cleared here to stop it outliving the activity; a
		// recreated activity (e.g. after rotation) still reads it in onCreate.
		if (isFinishing()) {
			cacheGroup = null;
		}
		super.onDestroy();
	}

	/**
	 * The menu is cleared and given a single delete action with id 0, which deleteClickListener
	 * matches.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result = super.onCreateOptionsMenu(menu);
		menu.clear();

		MenuItem item;
		item = menu.add(0, 0, 0, "");
		item.setIcon(R.drawable.operation_button_delete);
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		item.setOnMenuItemClickListener(deleteClickListener);
		deleteItem = item;

		return result;
	}

	/**
	 * Refuses while loading or when the list is empty; otherwise it asks for confirmation. On
	 * confirmation it deletes by source: a server request for remote files, a direct file delete
	 * for local files, and, for cacheGroup, a file delete for type 0 or a server request for type
	 * 100.
	 */
	private MenuItem.OnMenuItemClickListener deleteClickListener = new MenuItem.OnMenuItemClickListener() {
		@Override
		public boolean onMenuItemClick(MenuItem item) {
			switch (item.getItemId()) {
			case 0: {
				if (loadingBar.getVisibility() == View.VISIBLE) {
					Toast.makeText(ImageSwitcher.this, R.string.toast_image_switcher_del_loading, Toast.LENGTH_SHORT).show();
				} else if (paths.size() == 0) {
					Toast.makeText(ImageSwitcher.this, getString(R.string.w_therearenopicturestobedeleted), Toast.LENGTH_SHORT).show();
				} else {
					final WarningDialog dialog = new WarningDialog(ImageSwitcher.this);
					dialog.setMessage(getString(R.string.info_sd_delete_image)).setPositiveText(getString(R.string.title_okay)).setPositiveListener(
							new View.OnClickListener() {
								@Override
								public void onClick(android.view.View v) {
									if (sourceType == 0) {
										WaitingDialog.showWaiting(ImageSwitcher.this).show();

										// The position is captured on the UI thread before the
										// worker starts, so a swipe during the request does not
										// change which entry is removed.
										final int position = gallery.getCurrentPosition();

										new Thread(new Runnable() {
											@Override
											public void run() {
												String path = paths.get(position);
												// The delete endpoint's path depends on the server
												// mode; it is appended to the same base URL used for
												// loading.
												String url = UiUtils.serverMode == UiUtils.ServerMode.prod_LTE
														? FileAct_Imi.currentUrl + "wxml/sd_del.xml" : FileAct_Imi.currentUrl + "sd_del.xml";

												// Splits the path into a folder with its trailing
												// slash and a file name: "/DCIM/a.jpg" is sent as
												// "/DCIM/" and "a.jpg".
												int index = path.lastIndexOf('/');
												boolean result = false;
												if (index != -1) {
													String file = path.substring(index + 1);
													String folder = path.substring(0, index + 1);

													try {
														HttpPost post = UiUtils.createHttpPost(url);
														List<NameValuePair> params = new ArrayList<NameValuePair>();
														params.add(new BasicNameValuePair("path1", folder));
														params.add(new BasicNameValuePair("file1", file));
														post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
														HttpResponse response = UiUtils.createHttpClient().execute(post);
														if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
															String data = EntityUtils.toString(response.getEntity());
															// A 200 reply counts as success only if its body
															// contains <del>1</del>. A non-200 status leaves
															// result false.
															if (data.indexOf("<del>1</del>") != -1) {
																result = true;
															}
														}
													} catch (Exception e) {
														result = false;
														e.printStackTrace();
													}

													final boolean bResult = result;
													runOnUiThread(new Runnable() {
														@Override
														public void run() {
															WaitingDialog.dismissWaiting();
															if (bResult) {
																Toast.makeText(ImageSwitcher.this, R.string.toast_operate_success,
																		Toast.LENGTH_SHORT).show();
																// List changes are applied on the UI thread and only
																// after the server confirms. The cache key is
																// rebuilt with the same encoding loadBitmap used, so
																// the stale bitmap is dropped.
																paths.remove(position);
																gallery.onItemRemoved(position);

																Integer hashKey = Integer.valueOf((FileAct_Imi.currentUrl + "sd" + Uri.encode(path)).hashCode());
																bitmapCache.remove(hashKey);
															} else {
																Toast.makeText(ImageSwitcher.this, R.string.toast_operate_failed,
																		Toast.LENGTH_SHORT).show();
															}
														}
													});
												}
											}
										}).start();
									} else if (sourceType == 2) {
										// A local delete runs inline. The entry leaves the list
										// whether or not the file existed or File.delete
										// succeeded.
										if (paths.size() != 0) {
											int position = gallery.getCurrentPosition();
											String filePath = paths.get(position);
											File file = new File(filePath);
											if (file.exists()) {
												file.delete();
											}
											paths.remove(position);
											gallery.onItemRemoved(position);
										}
									} else {
										int position = gallery.getCurrentPosition();
										if (position >= 0 && position < paths.size()) {
											CacheItem item = cacheGroup.getItem(position);
											if (item.type == 0) {
												String filePath = paths.get(position);
												File file = new File(filePath);
												if (file.exists()) {
													file.delete();
												}

												// The same index is removed from paths and
												// cacheGroup so they stay aligned. The main
												// activity's GL renderer then gets the updated group
												// before the gallery drops the page.
												paths.remove(position);
												cacheGroup.getItems().remove(position);
												cacheGroup.update();
												App application = (App) getApplicationContext();
												application.getMainActivity().glView.renderer.updateGroup(cacheGroup);

												gallery.onItemRemoved(position);
											} else if (item.type == 100) {
												WaitingDialog.showWaiting(ImageSwitcher.this).show();
												final FileItem fileItem = item.fileItem;
												final int pos = position;

												new Thread(new Runnable() {
													@Override
													public void run() {
														boolean result = false;
														// With no server URL set, the delete fails at once
														// without a request.
														if (MainActivity.isServerUrlUnset()) {
															runOnUiThread(new Runnable() {
																@Override
																public void run() {
																	WaitingDialog.dismissWaiting();
																	Toast.makeText(ImageSwitcher.this, R.string.toast_operate_failed,
																			Toast.LENGTH_SHORT).show();
																}
															});
														} else {
															FileInfo info = (FileInfo) fileItem.target;
															// This branch posts to the main activity's server
															// URL rather than FileAct_Imi.currentUrl, and sends
															// the FileInfo path and name as separate fields.
															StringBuilder store = new StringBuilder(String.valueOf(MainActivity.getServerUrl()))
																	.append(UiUtils.serverMode == UiUtils.ServerMode.prod_LTE ? "wxml/sd_del.xml" : "sd_del.xml");
															String url = store.toString();

															try {
																HttpPost post = UiUtils.createHttpPost(url);
																List<NameValuePair> params = new ArrayList<NameValuePair>();
																params.add(new BasicNameValuePair("path1", info.path));
																params.add(new BasicNameValuePair("file1", info.name));
																post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
																HttpResponse response = UiUtils.createHttpClient().execute(post);
																if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
																	String data = EntityUtils.toString(response.getEntity());
																	if (data.indexOf("<del>1</del>") != -1) {
																		result = true;
																	}
																}
															} catch (Exception e) {
																result = false;
																e.printStackTrace();
															}

															final boolean bResult = result;
															runOnUiThread(new Runnable() {
																@Override
																public void run() {
																	WaitingDialog.dismissWaiting();
																	if (bResult) {
																		Toast.makeText(ImageSwitcher.this, R.string.toast_operate_success,
																				Toast.LENGTH_SHORT).show();
																		paths.remove(pos);
																		cacheGroup.getItems().remove(pos);
																		cacheGroup.update();
																		App application = (App) getApplicationContext();
																		application.getMainActivity().glView.renderer.updateGroup(cacheGroup);
																		gallery.onItemRemoved(pos);

																		StringBuilder buffer = new StringBuilder();
																		buffer.append(info.path).append(info.name);
																		// Rebuilds the path-plus-name key that loadBitmap
																		// used for type 100 items, so the cached bitmap goes
																		// with the deleted entry.
																		Integer hashKey = Integer.valueOf(buffer.toString().hashCode());
																		bitmapCache.remove(hashKey);
																	} else {
																		Toast.makeText(ImageSwitcher.this, R.string.toast_operate_failed,
																				Toast.LENGTH_SHORT).show();
																	}
																}
															});
														}
													}
												}).start();
											}
										}
									}
									// The confirmation closes right after the selected branch
									// starts; threaded deletes report later through their own
									// toasts.
									dialog.dismiss();
								}
							}).show();
				}
				return true;
			}
			}
			return false;
		}
	};

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The Up button closes the viewer rather than opening a parent activity.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

}
