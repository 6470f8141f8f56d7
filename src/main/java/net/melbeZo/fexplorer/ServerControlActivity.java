package net.melbeZo.fexplorer;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sydalia.cn.nubia.m3z.R;

import java.io.File;
import java.net.InetAddress;

import org.valvolia.FtpRoot;
import org.valvolia.Logger;
import org.valvolia.ServerDefaults;
import org.valvolia.UiUpdater;

/**
 * The main FTPServerService control screen
 */
public class ServerControlActivity extends Fragment implements FileExplorerTabActivity.TabBackHandler {
	
	private TextView ipAddressView;
	private TextView instructionView;
	private TextView instructionPreView;
	private View startStopButton;
	
	/** Logging object */
	protected Logger log = new Logger(getClass().getName());

	private Activity activity;
	private View rootView;
	/**
	 * Callback which will handle incoming messages from the FTPServerService
	 */
	public Handler uiHandler = new Handler() {
	    @Override
	    public final void handleMessage(Message msg) {
		// What 0 asks for a redraw, and what 1 is only drained. Nothing else reacts to what 1.
		switch(msg.what) {
	    	case 0:
			{
			    // Pending refresh requests are dropped first, so a burst of notifications gives
			    // one updateUi instead of one per message.
			    removeMessages(0);
			    updateUi();
			    break;
			}
	    	case 1:
			{
			    removeMessages(1);
			    break;
			}
		}
	    }
	};
	
	/**
	 * The onclick listener for the start stop button
	 */
	View.OnClickListener startStopListener = new View.OnClickListener() {
	    @Override
	    public final void onClick(View view) {
		// get current server root
			FtpRoot.setRootPath(null);
		File root = new File(ServerDefaults.rootPath);
		// A click does nothing unless ServerDefaults.rootPath names an existing directory.
		if(!root.isDirectory()) {
		    return;
		}
		
		// start or stop the service
		Context appContext = activity.getApplicationContext();
		Intent serverService = new Intent(appContext, FTPServerService.class);
	    	// set the current server root for the service
			FtpRoot.setRootDir(root);
		if (!FTPServerService.isRunning()) {
		    // issue warning if the external storage is not available
		    String extstorage = Environment.getExternalStorageState();
		    // With storage not mounted the user gets the warning and the service is not started
		    // below.
		    if(!extstorage.equals(Environment.MEDIA_MOUNTED)) {
			log.warn("Warning due to storage state " + extstorage);
			Toast toast = Toast.makeText(activity, R.string.storage_warning, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		    }
		    	//start the service
			if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				// The storage state is read a second time, so it can differ from the value the
				// warning was based on.
				appContext.startService(serverService);
			}
				
		} else {
	    	//stop the service
		    appContext.stopService(serverService);
		}
	    }  
	};

	/**
	 * The broadcast receiver which will receive changes in the WIFI network
	 * state, and update the UI accordingly
	 */
	BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
	    @Override
	    public final void onReceive(Context ctx, Intent intent) {
		log.write(Log.DEBUG, "Wifi status broadcast received");
		updateUi();
	    }
	};

	/**
	 * The initialisation
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The listeners, receiver and updateUi all use activity, so they must not run before
		// onCreateView.
		activity = getActivity();
		rootView = inflater.inflate(R.layout.server_control_activity,container, false);
		// complete initialisation of FtpRoot 
		if (FtpRoot.getContext() == null) {
			Context ctx = activity.getApplicationContext();
			if(ctx == null)
				throw new NullPointerException("Null context!?!?!?");
			FtpRoot.setContext(ctx);
		}

		// get references for the main screen components
		ipAddressView = (TextView) rootView.findViewById(R.id.ip_address);
		instructionView = (TextView) rootView.findViewById(R.id.instruction);
		instructionPreView = (TextView) rootView.findViewById(R.id.instruction_pre);
		startStopButton = rootView.findViewById(R.id.start_stop_button);
		startStopButton.setOnClickListener(startStopListener);
		
		// updateUi needs every view field assigned above. Moving this call earlier gives a
		// NullPointerException.
		updateUi();
		
		// The handler is registered again in onStart and onResume, and unregistered in onPause,
		// onStop and onDestroy.
		UiUpdater.registerClient(this.uiHandler);
		return rootView;
	}
	
	@Override
	public void onStart() {
	    super.onStart();
	    
	    // add the callback and update the UI
	    UiUpdater.registerClient(this.uiHandler);
	    updateUi();
	}
	 
	@Override
	public void onResume() {
	    super.onResume();
	    
	    // add the callback and update the UI
	    UiUpdater.registerClient(this.uiHandler);
	    updateUi();
	    
	    // register the wifiListener
	    log.write(Log.DEBUG, "Registered for wifi updates");
	    IntentFilter wifiFilter = new IntentFilter();
	    wifiFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
	    wifiFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
	    // This must stay paired with the unregisterReceiver in onPause. Unregistering a receiver
	    // that is not registered throws IllegalArgumentException.
	    activity.registerReceiver(wifiReceiver, wifiFilter);
	}
	 
	@Override
	public void onPause() {
	    super.onPause();
	    
	    // remove the callback
	    UiUpdater.unregisterClient(this.uiHandler);
	    
	    // unregister the wifiListener
	    log.write(Log.DEBUG, "Unregistered for wifi updates");
	    activity.unregisterReceiver(wifiReceiver);
	}

	@Override
	public void onStop() {
	    super.onStop();
	    
	    // remove the callback
	    UiUpdater.unregisterClient(this.uiHandler);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// remove the callback
		UiUpdater.unregisterClient(this.uiHandler);
	}
	
	/** The back key is not used on this tab. */
	@Override
	public boolean handleBackPress() {
		return false;
	}

	/**
	 * Update Ui method, should be called on every change in the static ftpserverservice object
	 */
	public final void updateUi() {
	    log.write(Log.DEBUG, "Updating UI", true);
	    
	    // get the current wifi state
	    WifiManager wifiManager = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
	    wifiManager.getWifiState();
	    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
	    String currSSID = (wifiInfo != null) ? wifiInfo.getSSID() : null;
	    boolean wifiConnected = FTPServerService.isWifiConnected();
	    
	    // show the SSID if wifi is connected, else the no-wifi text
	    String currIPs = wifiConnected ? currSSID : getString(R.string.no_wifi);
	    TextView wifiStateView = (TextView) rootView.findViewById(R.id.wifi_state);
	    wifiStateView.setText(currIPs);
	    
	    ImageView wifiIcon = (ImageView) rootView.findViewById(R.id.wifi_state_image);
	    wifiIcon.setImageResource(wifiConnected ? R.drawable.wifi_state4 : R.drawable.wifi_state0);
	    
	    // if the FTP server is running, update the ip address, and also the labels
	    boolean running = FTPServerService.isRunning();
	    if(running) {
	        log.write(Log.DEBUG, "updateUi: server is running", true);
	        InetAddress address = FTPServerService.getLocalInetAddress();
	        // If the server runs but has no local address, it is stopped and the URL cleared. The
	        // local running flag stays true, so the labels keep the running state until the next
	        // update.
	        if(address != null) {
		        // show the server URL, the port only if it is not the default 21
			    String port = ":" + FTPServerService.getPort();
			    ipAddressView.setText("ftp://" + address.getHostAddress() + (FTPServerService.getPort() == 21 ? "" : port));
	        } else {
		        // No access point available
			    Context appContext = activity.getApplicationContext();
			    Intent serverService = new Intent(appContext, FTPServerService.class);
			    appContext.stopService(serverService);
			    ipAddressView.setText("");
	        }
	    } 
	    
	    // set the start/stop button
	    startStopButton.setEnabled(wifiConnected);
	    TextView startStopText = (TextView) rootView.findViewById(R.id.start_stop_button_text);
	    if(wifiConnected) {
		
	        // set the button text according to the current state
	        startStopText.setText(running ? R.string.stop_server : R.string.start_server);
	    	startStopText.setCompoundDrawablesWithIntrinsicBounds(running ? R.drawable.disconnect : R.drawable.connect, 0, 0, 0);
	    	startStopText.setTextColor(running? 
	    			getResources().getColor(R.color.remote_disconnect_text) : 
	    			getResources().getColor(R.color.remote_connect_text)
	    			);
	        
	    } else {
	    	//wifi not connected
	    	if (FTPServerService.isRunning()) {
		        // if wifi is off then stop the server
		        Context appContext = activity.getApplicationContext();
			    Intent serverService = new Intent(appContext, FTPServerService.class);
			    appContext.stopService(serverService);
	    	}
	    	startStopText.setText(R.string.no_wifi);
	    	startStopText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
	    	startStopText.setTextColor(Color.GRAY);
	    }
	    
	    // The URL and instructions are shown only while running. The pre-instructions are shown
	    // only while stopped.
	    ipAddressView.setVisibility(running ? View.VISIBLE : View.GONE);
	    instructionView.setVisibility(running ? View.VISIBLE : View.GONE);
	    instructionPreView.setVisibility(!running ? View.VISIBLE : View.GONE);
	}
}
