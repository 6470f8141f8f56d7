/*
 * Hosts one file-browser fragment and chooses its kind from the "mode" byte in the launching
 * intent: an HTTP browser of a remote share, a multi-select upload picker, local views or a
 * camera-cache view. In HTTP mode it works out the share URL, keeps it in static fields, and
 * finishes when a network-change or lost-wifi broadcast arrives. Results from started activities
 * go to the fragment's controller as uploads or a refresh. Back presses go to the fragment first,
 * then a press-twice rule decides whether to leave. onCreate must run before any method that
 * touches fileView or handler.
 */
package com.sydalia.ui.file.imi;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ActionMode;
import android.view.MenuItem;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.DeviceConfig;
import com.sydalia.ui.DialogHelper;
import com.sydalia.ui.Main.App;
import com.sydalia.ui.Main.MyFragmentActivity;
import com.sydalia.ui.MainActivity;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.openGl.WifiFileListLoader;
import com.sydalia.ui.theme.MetroTheme;
import com.sydalia.ui.theme.Theme;

import java.lang.reflect.Field;
import java.util.ArrayList;

import zallaVel.MetroMainAct;

import n2018.util.Logger;

import net.melbeZo.fexplorer.FileViewActivity;

public class FileAct_Imi extends MyFragmentActivity
{
	/**
	 * One name serves as both the intent extra key and the saved-state key for the mode byte.
	 */
	public static String MODE_KEY = "mode";
	
    /**
     * Time in ms of the last back press that showed the exit toast; starting at 0 means the first
     * unconsumed press always shows the toast.
     */
    private long lastBackPressTime = 0;
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    	// Request 0 hands back a single URI to upload.
    	if (requestCode == 0) {
    		Logger.debug("返回额intent->" + intent);
        	Uri uri = intent == null ? null : intent.getData();
        	if (resultCode == Activity.RESULT_OK) {
        		Logger.debug("返回额URL->" + uri);
        		
                ContentResolver cr = this.getContentResolver(); 
                // A null cursor means the resolver could not query this URI, so the URI is rebuilt
                // from the whole intent by MetroMainAct.resolveIntentUri; a non-null cursor keeps
                // the data URI.
                Cursor c = cr.query(uri, null, null, null, null); 
                if (c == null) { 
                	uri = MetroMainAct.resolveIntentUri(this, intent);
                }
            	
        		if (uri != null) {
	            	fileView.getController().uploadUri(uri);
        		}
        	} else {
        		// A cancelled or failed result still uploads the URI when the returned intent
        		// carries one.
        		Logger.debug("不OK");
        		Logger.debug("返回额URL->" + uri);
        		if (uri != null) {
            		fileView.getController().uploadUri(uri);
        		}
        	}
    	} else if (requestCode == 1) {
    		// Request 1 returns file paths under FILE_PATH; a missing or empty list uploads
    		// nothing.
    		if (resultCode == Activity.RESULT_OK) {
            	ArrayList<String> returnFileList = intent.getStringArrayListExtra("FILE_PATH");
            	
            	if (returnFileList != null && !returnFileList.isEmpty()) {
        			fileView.getController().uploadFiles(returnFileList);
            	}
    		}
    	}  else if (requestCode == 2) {
    		// Request 2 refreshes the listing whatever the result code.
    		fileView.getController().refreshFileList();
    	} 
    }
    
    /**
     * The context is cast, so it must be a FileAct_Imi or a ClassCastException is thrown; after
     * onDestroy this returns 0.
     */
    public static byte getMode(Context context) {
    	return ((FileAct_Imi) context).mode;
    }

    public final void refreshFileView() {
    	fileView.refresh();
    }
    
    @Override
	public void onDestroy() {
		super.onDestroy();
		
		if (networkReceiver != null) {
			unregisterReceiver(networkReceiver);
		}
		// Mirrors the registerContext call onCreate makes for modes 1, 3, 4 and 5, but tests the
		// field mode, which may come from saved state, while onCreate tested the intent extra.
		if (mode == 1 || mode == 3 || mode == 4 || mode == 5) {
			UiUtils.unregisterContext(this);
		}
		mode = 0;
	}
    
    @Override
    public void finalize() {
    	Log.d("12", "@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@");
    }

    public static String emptyString = "";
    /**
     * FileListItem_Imi reads this through getActionMode; while it is null, a tap on a row's
     * checkbox area changes no selection.
     */
    public final void setActionMode(ActionMode ac)
    {
        actionMode = ac;
    }

    public final void clearSupportActionMode()
    {
        supportActionMode = null;
    }

    public final ActionMode getActionMode()
    {
        return actionMode;
    }

    public final Handler getHandler()
    {
        return handler;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves what onCreate reads back for a recreated HTTP browser: the host for the URLs, the
        // mode, and for mode 1 the source byte plus the search text when the source is 5.
        outState.putString("host", host);
        outState.putByte(MODE_KEY, mode);
        if (mode == 1) {
            outState.putByte("httpsrc", httpSource);
            if (httpSource == 5) {
                outState.putString("http_search", httpSearch);
            }
        }
    }

	@Override
    protected void onCreate(Bundle cache)
    {
    	WifiFileListLoader.fileManagerLabel = getString(R.string.w_filemanager);
		
        // 1: HTTP, 2: multi-choose upload, 3 and 5: local, 4: camera cache
        byte localMode = getIntent().getByteExtra(MODE_KEY, (byte)-1);
        // -1 marks a missing extra, so an intent mode wins over saved state; with neither, mode
        // keeps its default 0.
        if(localMode != -1) mode = localMode;
        else if(cache != null){
            // With no mode extra, the mode is taken from the saved MODE_KEY byte.
            mode = cache.getByte(MODE_KEY);
        }
        
        // These branches, like the fragment choice below, test localMode, the intent extra, not
        // the possibly restored mode, and they run before super.onCreate.
        if(localMode == 1 || localMode == 3 || localMode == 4 || localMode == 5) {
			UiUtils.registerContext(this);
        } else if(localMode == 2) {
        	UiUtils.setWindowUiOptions(getWindow());
        }
        
        super.onCreate(cache);

        // Created here, so getHandler returns null before onCreate.
        handler = new Handler();
    	UiUtils.enableHomeButton(getActionBar());

        setContentView(R.layout.file_main);
        
        // Modes 3 and 5 both get FileViewActivity_Local; any value outside 1 to 5, including a
        // missing extra, gets the plain FileViewActivity.
        FileViewActivity f;
        if (localMode == 3) {
        	f = new FileViewActivity_Local();
        } else if (localMode == 2) {
        	f = new FileViewActivity_MultiChoose();
        	this.setTitle(R.string.title_upload_multiple);
        } else if (localMode == 4) {
        	f = new FileViewActivity_Local_Camera_Cache();
        } else if (localMode == 5) {
        	f = new FileViewActivity_Local();
    	} else if (localMode == 1){
    		String titleName = getIntent().getStringExtra("act_name");
    		if (titleName != null) {
    			this.setTitle(titleName);
    		} else {
    			this.setTitle(getString(R.string.title_wifi_disk));
    		}
            
    		FileViewActivity_HTTP fh = new FileViewActivity_HTTP();
    		f = fh;
    		
			// The source byte comes from the intent, or from saved state when the extra is -1, and
			// sets the fragment's startPath: 0 images, 1 videos, 2 audios, 3 packages, 4
			// documents, 5 a search; other values leave startPath unset.
			Byte wfs = getIntent().getByteExtra("httpsrc", (byte) -1);
			if (wfs == -1 && cache != null) {
				wfs = cache.getByte("httpsrc");
			}
			this.httpSource = wfs;
			if (wfs == 5) {
				String search;
				// Saved search text takes priority over the intent's; with search "cat" the start
				// path is App.searchFileLabel followed by "/:cat".
				if (cache != null) {
					search = cache.getString("http_search");
				} else {
					search = getIntent().getStringExtra("http_search");
				}
				this.httpSearch = search;
				fh.startPath = App.searchFileLabel + "/:" + search;
			} else if (wfs == 0) {
				fh.startPath = App.allImagesLabel;
			} else if (wfs == 2) {
				fh.startPath = App.allAudiosLabel;
			} else if (wfs == 3) {
				fh.startPath = App.allPackagesLabel;
			} else if (wfs == 1) {
				fh.startPath = App.allVideosLabel;
			} else if (wfs == 4) {
				fh.startPath = App.allDocumentsLabel;
			}
            if (cache != null) {
            	currentUrl = host = cache.getString("host");
                urlLength = host.length();
                rootUrl = currentUrl.substring(0, urlLength - 1);
        	} else {
	            String url = getIntent().getStringExtra("url");
	            Log.d(url, FileAct_Imi.logTag);
	            if (url == null) {
	            	currentUrl = MainActivity.getServerUrl();
	            } else {
	            	currentUrl = url.endsWith("/") ? url : url + "/";
	            }
	            if(currentUrl == null) currentUrl = MainActivity.getServerUrl();
	            
	            if (MainActivity.isServerUrlUnset()) {
	            	Log.d(FileAct_Imi.logTag, FileAct_Imi.logTag);
	            }
				String hostString = DeviceConfig.getIpAddress();
				// When the URL contains the device IP address, that address is replaced by the
				// device host name.
				if (currentUrl.indexOf(hostString) != -1) {
					currentUrl = currentUrl.replace(hostString, DeviceConfig.getHostName());
				}
        		// host and currentUrl end up holding the same string.
        		currentUrl = host = currentUrl;
        		
                urlLength = host.length();
                rootUrl = currentUrl.substring(0, urlLength - 1);
        	}
            
            // Either broadcast ends the HTTP browser: the receiver stops any loader dialog and
            // finishes. Priority 1000 places it ahead of lower-priority receivers of ordered
            // broadcasts, and onDestroy unregisters it.
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.sydalia.network.change");
            filter.addAction("com.sydalia.lost.wifi.connection");
            filter.setPriority(1000);
            if (networkReceiver == null) {
                networkReceiver = new BroadcastReceiver(){
                    @Override
                    public final void onReceive(Context context, Intent intent) {
                        DialogHelper.stopLoader();
                        
                        finish();
                    }
                };
            }
            registerReceiver(networkReceiver, filter);
    	} else {
    		f = new FileViewActivity();
    	}
        fileView = f;
        // Only one file view fragment is shown per onCreate: it replaces the one restored with the
        // activity. fileView is kept for result and back handling.
        getSupportFragmentManager().beginTransaction().replace(R.id.file_container, f).commit();
        
        if (localMode == 1) {
        	MetroTheme.isSmartfrenTheme();
        }
        
        //去掉actname对空菜单键的适配
        ViewConfiguration config = ViewConfiguration.get(this);
        // Clearing ViewConfiguration's private sHasPermanentMenuKey makes the framework treat the
        // device as having no hardware menu key, so the action bar shows its overflow button; if
        // the field is absent or inaccessible, the stack trace is printed and creation goes on.
        try {
        	Field declaredField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
			if (declaredField != null) {
				declaredField.setAccessible(true);
				declaredField.setBoolean(config, false);
			}
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
        Theme.getInstance().applySwipeBack(this);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
	        // Home finishes the activity, and the item still reaches super afterwards; other items
	        // go only to super.
	        case android.R.id.home:
	            finish();
	    }
        return super.onOptionsItemSelected(menuItem);
    }
    
    @Override
    public void onBackPressed()
    {
    	// An HTTP view whose hasStartPath() is true skips both the fragment's back handling and
    	// the exit prompt.
    	if (fileView instanceof FileViewActivity_HTTP) {
    		if (((FileViewActivity_HTTP) fileView).hasStartPath()) {
    			super.onBackPressed();
    			return;
    		}
    	}
    	
    	// false means the fragment had nothing to go back to. A second such press within 2000 ms
    	// exits: a press at 0 shows the toast, one at 1500 exits, while one at 2500 shows the
    	// toast again and restarts the window.
    	if (!fileView.handleBackPress()) {
    		if(System.currentTimeMillis() - lastBackPressTime> 2000) {
    			Toast.makeText(getApplicationContext(), getResources().
    					getString(R.string.toast_press_again_to_exit_sd), Toast.LENGTH_SHORT).show(); 
    			lastBackPressTime = System.currentTimeMillis();
    		} else {
    			super.onBackPressed();
    		}
    	}
	}
    
    ActionMode actionMode;
    android.support.v7.view.ActionMode supportActionMode;
    protected Handler handler;
    
    byte mode = 0;
    /**
     * -1 means no HTTP source; it is saved only in mode 1.
     */
    byte httpSource = -1;
    FileViewActivity fileView;
    
    /**
     * These are static, so the last HTTP-mode onCreate sets rootUrl, currentUrl and urlLength for
     * every instance and every reader.
     */
    public static String rootUrl;
	public static String currentUrl;
	String host;
	public static String blankString = "";
	
	public static int urlLength;
	public static String logTag = "*****************";
	
	LinearLayout container = null;
	@Override
	public final void setupContent(LinearLayout wrapper) {
		container = wrapper;
	}

	public final String getHost() {
		return host;
	}
	
	/**
	 * Set only when the HTTP source is 5.
	 */
	String httpSearch;
	BroadcastReceiver networkReceiver;
}
