/*
 * Hosts the OpenGL file browser as the whole content view and ties it to login, connectivity and
 * photo upload. A broadcast receiver and onLoginResult drive the online flag through setOnline,
 * which pushes it into the GL view. Camera results either go onto uploadQueue or into a local
 * "Cache" album. A background thread drains uploadQueue by posting files to the device's upload
 * endpoint. Album changes run on the GL thread through queueEvent. The static helpers at the end
 * keep the server URL in App.instance.cachedLabel, which DeviceConfig also writes.
 */
package com.sydalia.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.Anima.AnimationHelper;
import com.sydalia.ui.Main.App;
import com.sydalia.ui.Main.BooleanPreference;
import com.sydalia.ui.Main.LoginLayout;
import com.sydalia.ui.file.FileInfo;
import com.sydalia.ui.file.FileItem;
import com.sydalia.ui.file.download.FileUploader;
import com.sydalia.ui.file.download.ProgressCallback;
import com.sydalia.ui.openGl.CacheGroup;
import com.sydalia.ui.openGl.CacheItem;
import com.sydalia.ui.openGl.CachedImageSource;
import com.sydalia.ui.openGl.FileGridScene;
import com.sydalia.ui.openGl.FileImage;
import com.sydalia.ui.openGl.GlMatrix;
import com.sydalia.ui.openGl.MainGlView;
import com.sydalia.ui.openGl.RingBuffer;
import com.sydalia.ui.openGl.ShaderHandles;
import com.sydalia.ui.openGl.WifiFileListLoader;
import com.zennora.set.RouterConfig;

import java.io.File;

import zallaVel.LoginDialog;

public class MainActivity extends FragmentActivity implements LoginHost, ProgressCallback
{
	public MainGlView glView;
	/**
	 * Time in milliseconds of the last back press that showed the exit toast; it is 0 until the
	 * first one.
	 */
	private long lastBackPressTime = 0;
	private final Handler handler = new Handler();;
	///animation helper
	public static AnimationHelper animator = null;
	public static int layoutMode = 1;
	//general
	public boolean connected = false;
	boolean enabled = true;
	public static String cachedUrl = null;
	LoginDialog dialog;

	/**
	 * Screen density, read once per process in onCreate; 0 means it has not been read yet.
	 */
	public static float density = 0.0f;

	BroadcastReceiver connectivityReceiver;

	//utility functions
	public final void setOnline(boolean onlineNew)
	{
		// Acts only when the state changes, so repeated broadcasts with the same status cause no
		// extra render.
		if(new Boolean(connected).equals(onlineNew) == false)
		{
			connected = onlineNew;
			glView.setConnected(connected);
			
			glView.requestRender();
		}
	}
	@Override
	final public void onLoginResult(boolean result, String reason)
	{
	
		// In prod_LTE mode router data is dropped on every result and fetched again only after a
		// successful login.
		if(UiUtils.serverMode == UiUtils.ServerMode.prod_LTE)
		{
			RouterConfig.clearAll();
			if(result)
			{
				RouterConfig.startFetching(); 
			}
		}
		setOnline(result);
		dialog.handleResult(result, reason);
		
		if(result)
		{
            // After a successful login the Cache album is uploaded only when this preference is
            // on.
            BooleanPreference bp = new BooleanPreference(this, "cache_auto_upload_when_change_to_con");
            if(bp.isEnabled())
            {
            	glView.getRootLayer().uploadCache();
            }
		}
		return;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		Log.d("MainActivity", "onCreate");
        super.onCreate(savedInstanceState);
        ((App)getApplicationContext()).setMainActivity(this);
        if(null == animator)
        {
        	animator = new AnimationHelper();
        }

	    // Must come before setContentView, because Android rejects window features requested after
	    // content is added.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
        glView = new MainGlView(this);

    	setContentView(glView);
        
        dialog = new LoginDialog(this);

        // One receiver handles both the auth-loss action and connectivity changes; each filter
        // gets priority 1000.
        IntentFilter logoffFilter = new IntentFilter();
        logoffFilter.addAction("com.sydalia.webserver.auth.lost");
        logoffFilter.setPriority(1000);

        IntentFilter connFilter = new IntentFilter();
        connFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        connFilter.setPriority(1000);
        

        if(null == connectivityReceiver)
        {
        connectivityReceiver = new BroadcastReceiver()
        {
        	@Override
        	public final void onReceive(Context context, Intent intent)
        	{
        		// Losing auth forwards a ".child" broadcast, goes offline and shows the loading
        		// state. pruneAlbums runs on the GL thread through queueEvent.
        		if (intent.getAction().equals("com.sydalia.webserver.auth.lost"))
        		{
        			Intent childIntent = new Intent();
        			childIntent.setAction("com.sydalia.webserver.auth.lost.child");
        			sendBroadcast(childIntent);
        			setOnline(false);
        			dialog.setLoading(true);
        			glView.queueEvent(new Runnable()
					{
						@Override
						public void run()
						{
							glView.pruneAlbums();
						}
					});
        			return;
        		}
        		// Being on a supported Wi-Fi network does not set online here. It only shows
        		// loading and leaves the flag to onLoginResult.
        		boolean onlineNew = UiUtils.isOnSupportedWifi(context);
        		if(onlineNew)
        		{
        			dialog.setLoading(true);
        			return;
        		}
        		//online status has changed
        		setOnline(onlineNew);
        		// Off supported Wi-Fi the result matches auth loss: the view goes offline, loading
        		// is hidden, albums are pruned on the GL thread and the .child broadcast is sent.
        		dialog.setLoading(false);
            	glView.queueEvent(new Runnable()
				{
					@Override
					public void run()
					{
						glView.pruneAlbums();
					}
				});
            	Intent childIntent = new Intent();
    			childIntent.setAction("com.sydalia.webserver.auth.lost.child");
    			sendBroadcast(childIntent);
       		}
        };
        }
        // The receiver is registered once per filter, and the single unregisterReceiver in
        // onDestroy removes both.
        registerReceiver(connectivityReceiver, connFilter);
        registerReceiver(connectivityReceiver, logoffFilter);
        
        //show the legacy menu key on devices that support the flag
        try
        {
            // The flag is looked up by reflection; when the field does not exist it is silently
            // skipped.
            Class<?> cls = WindowManager.LayoutParams.class;
            int flag = cls.getField("FLAG_NEEDS_MENU_KEY").getInt(null);
            getWindow().addFlags(flag);
        }
        catch (NoSuchFieldException e)
        {
        }
        catch (IllegalAccessException e)
        {
        	  Log.w("menukey.example", "Could not access FLAG_NEEDS_MENU_KEY in addLegacyOverflowButton()", e);
        }
        
        if(density == 0.0f)
        {
	        DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			density = metrics.density;
        }
        
        // The upload consumer starts here and runs until onDestroy interrupts it.
        uploadThread.start();
    }
	
	@Override
	public final Handler getHandler()
	{
		// This Handler was created during construction, so it posts to the looper of the thread
		// that built the activity.
		return handler;
	}
	
	@Override
	public final void showStatus(int progress, String message)
	{
	}
	
	public final void showProgress()
	{
		dialog.show();
	}
	
	public final void updateProgress(int progress)
	{
	}
	
	@Override
	public final boolean isCancelled()
	{
		// Never reports cancellation.
		return false;
	}
	
	@Override
	public final void setTitle(String title)
	{
	}
	
	@Override
	public final Context getContext()
	{
		return this;
	}
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        return true;
    }

    public static void init()
    {
    	
    }

    public void sendMessage(View view)
    {
    
    }
    
	public void onTouchConnect(View view)
	{
	
	}

	LinearLayout container;
	LoginLayout loginLayout;
	
    public void onClick(View v)
    {
    	Log.d("Main", "onClick");
    	setContentView(R.layout.activity_main);
    }
    
    @Override
	public void onStart()
	{
		super.onStart();
		if(loginLayout != null)
		{
			// If a login layout is still present when the activity becomes visible, its exit is
			// scheduled.
			loginLayout.scheduleExit();
		}
	}
	
	@Override
	public void onResume()
	{
		Log.d("MainActivity", "onResume");
		super.onResume();
		// Only resume is forwarded to the GL view here; the GL view is paused only in onDestroy.
		glView.onResume();
	}
	
	@Override
	public void onPause()
	{
		Log.d("MainActivity", "onPause");
		super.onPause();
	}
	
	@Override
	public void onStop()
	{
		Log.d("MainActivity", "onStop");
		super.onStop();
	}
	
	public final void removeLoginLayout()
    {
    	// Requires container to hold loginLayout. Clearing the field stops onStart from scheduling
    	// its exit again.
    	container.removeView(loginLayout);
    	loginLayout = null;
    }
	
	@Override
	public void finalize()
	{
		Log.d("finalize", "finalize");
	}

    @Override
    public void onDestroy()
    {
    	Log.d("MainActivity", "onDestroy");
    	
    	// Interrupt, then notify under the lock, so a consumer blocked in wait() wakes and sees
    	// the interrupt.
    	uploadThread.interrupt();
    	synchronized(uploadQueue)
		{
			uploadQueue.notify();
		}
    	
    	RouterConfig.stopFetching();
    	unregisterReceiver(connectivityReceiver);
    	GlMatrix.reset();
    	glView.onPause();
    	glView.releaseResources();
    	ShaderHandles.release();
    	((App)getApplicationContext()).setMainActivity(null);
        super.onDestroy();
    }
    
    @Override
    public void onBackPressed()
    {
    	// Back is handled only while the GL layer reports busy; otherwise the press is ignored.
    	// Two presses within 2000 ms exit. A press at 10000 shows the toast, one at 11500 calls
    	// super, and one at 12500 would show the toast again.
    	if(glView.isLayerBusy())
    	{
	    	long currentTime = System.currentTimeMillis();
			if ((currentTime - lastBackPressTime) > (2 * 1000))
			{
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_press_again_to_exit), Toast.LENGTH_SHORT).show();
				lastBackPressTime = currentTime;
			}
			else
			{
				super.onBackPressed();
			}
    	}
    }

	/**
	 * Local photo paths waiting for upload, filled from onActivityResult and drained only by
	 * uploadThread; the queue object is also the wait/notify lock.
	 */
	public RingBuffer<String> uploadQueue = new RingBuffer<String>();
	public Thread uploadThread = new Thread(new Runnable()
	{
		@Override
		public void run()
		{
			String targetPath = "/" + WifiFileListLoader.wifiPhotosFolder + "/";
			while(true)
			{
				String local = null;
				///get item
				synchronized(uploadQueue)
				{
					// Takes one path under the lock and waits while the queue is empty. An
					// interrupt during wait restores the flag and leaves the loop with local still
					// null.
					do
					{
						local = uploadQueue.removeFirst();
						if(local == null)
						{
							try
							{
								uploadQueue.wait();
							}
							catch (InterruptedException e)
							{
								e.printStackTrace();
								Thread.currentThread().interrupt();
								break;
							}
						}
					}
					while(local == null);
				}
				
				// Checked outside the lock, so shutdown also stops the loop after an item has been
				// taken.
				if (Thread.currentThread().isInterrupted())
				{
					return;
				}
				
				//upload photo
				if(glView.isDeviceConnected()
					&& false == isServerUrlUnset())
				{
					String localName = local;
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							Toast.makeText(MainActivity.this, R.string.tip_upload_begin,Toast.LENGTH_SHORT).show();
						}
					});
					// If the photos folder cannot be ensured, or an earlier upload is unfinished,
					// the photo moves to the Cache album instead of being retried here.
					if(false == WifiFileListLoader.ensurePhotosFolder())
					{
						queueCacheUpload(localName);
						continue;
					}
					if(false == WifiFileListLoader.isUploadFinished())
					{
						queueCacheUpload(localName);
						continue;
					}
					String baseUrl = getServerUrl();
					baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
					String serverUrl = baseUrl + ":61726" + "/upload";
					// uploadPath reports through result, which stays -1 unless the upload sets it;
					// only 0 counts as success.
					IntBox result = new IntBox();
					result.value = -1;
					FileUploader.uploadPath(serverUrl, localName, targetPath, MainActivity.this, result);
					final String localFile = new String(localName);
					if(result.value == 0)//success
					{
						final FileInfo fileInfo = new FileInfo();
						File now = new File(localFile);
						// On success the local file gives way to a cached thumbnail: name, size
						// and folder are recorded, a scaled bitmap is cached and recycled, and the
						// file is deleted.
						if(now.exists())
						{
							String path = "/" + WifiFileListLoader.wifiPhotosFolder + "/";
				       		fileInfo.length = now.length();
							fileInfo.path = path;
							fileInfo.name = now.getName();
							
							Bitmap bitmap = CachedImageSource.decodeScaledBitmap(localFile);
							CachedImageSource.cacheBitmap(bitmap, fileInfo);
							bitmap.recycle();

							now.delete();
						}
						try
						{
							// An interrupt during the pause only restores the flag; the loop ends
							// at the next isInterrupted check.
							Thread.sleep(100);
						}
						catch (InterruptedException e)
						{
							Thread.currentThread().interrupt();
						}
						// The uploaded item goes into the scene's own group on the GL thread,
						// marked loaded at 100 percent, before the view is redrawn.
						glView.queueEvent(new Runnable()
						{
							@Override
							public void run()
							{
								MainGlView mainGlView = glView;
								FileGridScene fileGridScene = mainGlView.getRootLayer();
								
								CacheGroup currentGroup = fileGridScene.getOwnItem();
								
								CacheItem newCacheItem = new CacheItem();

								FileItem d = new FileItem(FileItem.FileType.HTTP_FILE, fileInfo);
								CachedImageSource thumbnail = new CachedImageSource(d);
								newCacheItem.type = 100;
								newCacheItem.thumbnail = thumbnail;
								newCacheItem.thumbnail.markLoaded();
								newCacheItem.thumbnail.loadProgress = 100;
								newCacheItem.fileItem = d;
								currentGroup.insertItem(newCacheItem);
								currentGroup.update();
								
								fileGridScene.removeItem(currentGroup);
								
								glView.requestRender();
							}
						});
					}
					else
					{
						queueCacheUpload(localName);
					}
				}
				else
				{
					// When offline or without a server URL, the photo goes to the Cache album
					// after a toast on the UI thread.
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							Toast.makeText(MainActivity.this, R.string.tip_upload_device_not_ok,Toast.LENGTH_SHORT).show();
						}
					});
					queueCacheUpload(local);
				}
			}
		}
	});

   private void queueCacheUpload(final String uri)
   {
   	// Runs on the GL thread. The lock on albums guards the search and the insert against
   	// other users of the shared list.
   	glView.queueEvent(new Runnable()
		{
			@Override
			public void run()
			{
				// Items built here get type 0, while uploaded items get 100. An existing Cache
				// album gets the item at the front and is then removed from the root layer. A new
				// album gets STATE_NONE and is appended to the shared list.
				CacheGroup cacheGroup = null;
				CacheItem cacheItem = new CacheItem(uri);
				cacheItem.type = 0;
				cacheItem.thumbnail = new FileImage(uri);
				cacheItem.thumbnail.markLoaded();
	       		synchronized(MainGlView.albums)
	       		{
		       		for(int j = 0;j<MainGlView.albums.size();j++)
		       		{
		       			CacheGroup cache = MainGlView.albums.get(j);
		       			if(cache.getLabel().equals("Cache"))
		       			{
		       				cache.addItemFirst(cacheItem);
		       				cache.setName("Cache");
		       				cacheGroup = cache;
		       				break;
		       			}
		           	}
		       		if(cacheGroup != null)
		       		{
		       			glView.getRootLayer().removeItem(cacheGroup);
		       		}
		       		else
		       		{
		       			cacheGroup = new CacheGroup(UiUtils.getPicDirectory());
		       			cacheGroup.addItem(cacheItem);

		       			cacheGroup.state = CacheGroup.STATE_NONE;
		       			cacheGroup.setName("Cache");
		       			MainGlView.albums.add(cacheGroup);
		       		}
	       		}
			}
		});
   }
	
   //camera capture result
   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data)
   {
       switch(requestCode)
       {
       case 1:
       	{
       		// Request code 1 is the camera capture; the pending request is cleared whatever the
       		// result.
       		UiUtils.cameraRequest = null;
       		if(resultCode == RESULT_OK)
       		{
       			//upload file
       			String photoPath = new String(UiUtils.baseUrl);
       			if(glView.isDeviceConnected()
       				&& false == isServerUrlUnset())
       			{
       				BooleanPreference bp = new BooleanPreference(this, "camera_auto_upload_when_in_con");
       				// Even when connected, the photo goes to uploadQueue only when this preference
       				// is on; otherwise it is kept in the Cache album.
       				if(false == bp.isEnabled())
       				{
       					queueCacheUpload(photoPath);
       				}
       				else
       				{
       					uploadQueue.addLast(photoPath);
       					// notify wakes the upload thread if it is waiting on an empty queue.
       					synchronized(uploadQueue)
						{
							uploadQueue.notify();
						}
       				}
       			}
       			else
       			{
       				queueCacheUpload(photoPath);
       			}
       		}
       		break;
	   	}
       default:
       	break;
   	}
   }
   
	public static String getServerUrl()
	{
		// Fills cachedLabel from the IP on first use, which makes isServerUrlUnset false. The
		// returned URL, however, is always built from DeviceConfig.getHostName().
		if(App.instance.cachedLabel == null)
		{
			String label = "http://" + DeviceConfig.getIpAddress() + "/";
			App.instance.cachedLabel = label;
		}
		
		String label = "http://" + DeviceConfig.getHostName() + "/";
		return label;
	}
	
	public static void setServerUrl(String url)
	{
		// DeviceConfig.setIpAddress also writes through here.
		App.instance.cachedLabel = url;
	}
	
	public static boolean isServerUrlUnset()
	{
		// True until getServerUrl, setServerUrl or DeviceConfig.setIpAddress stores a label.
		return null == App.instance.cachedLabel;
	}
}
