/*
 * Loads router settings over HTTP into static fields that other code reads. startFetching runs one
 * background thread that requests five XML pages from the device's IP address in a fixed order:
 * basic, wifi, sms, sd, then mac. It retries each page until it answers 200, and moves to the next
 * page only if the thread was not interrupted. Values from a page are stored only when all of its
 * checked tags are present; otherwise the earlier values stay. The wifi page runs after the basic
 * page, so its ssid, encryption, authMode and wifiKey replace the basic ones.
 */
package com.zennora.set;

import com.sydalia.ui.DeviceConfig;
import com.sydalia.ui.TitleContextHolder;
import com.sydalia.ui.UiUtils;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

public  final class RouterConfig
{
  /**
   * Shared across the app and written from the fetch thread. Each is null until a page containing
   * the value has been parsed, and again after clearAll.
   */
  public static String ssid;
  public static String encryption;
  public static String authMode;
  public static String wifiKey;
  public static String loginPassword;
  public static String channel;
  public static String broadcast;
  public static String report;
  public static String deleteFlag;
  public static String remoteUsername;
  public static String remotePassword;
  public static String userCount;
  /**
   * Set from parseUsers, so it can be null even after the mac page was read, when that page's user
   * count is missing or not a number.
   */
  public static ArrayList<UserInfo> users;
  public static String mode;
  public static String battery;
  public static String batteryPercent;
  public static String reservedR;
  /**
   * The one running fetch thread, or null once stopFetching has ended it.
   */
  public static Thread fetchThread = null;
  public static ArrayList<String> macAddresses;

  /**
   * Takes the low four bits of the parsed number and requires at least 2: "18" gives 18 & 0xF = 2,
   * which is valid, while "16" gives 0, which is not. Null is invalid, and text that does not
   * parse falls back to the 0 passed in, so it is invalid too.
   */
  public static boolean isValidResponse(String response)
  {
    boolean isValid = false;
    if (response == null)
    {
    } else {
    	int responseCode = UiUtils.parseIntOrDefault(response, 0);
    	isValid = (responseCode & 0xF) >= 2;
    }
    return isValid;
  }

  public static void stopFetching()
  {
    // Interrupting only sets the flag that is checked after each request, so join can wait until
    // the current request finishes.
    if (fetchThread != null)
    {
      fetchThread.interrupt();
      
      try
      {
        fetchThread.join();
      }
      catch (Exception e) {
        e.printStackTrace();
      }
     
      // Cleared so that a later startFetching creates a new thread.
      fetchThread = null;
    }
  }

  // Each page is requested again until it answers with 200 or the thread is interrupted
  public static void startFetching()
  {
    // A call while the thread is still running does nothing, so only one fetch runs at a time.
    if ((fetchThread == null) || (!fetchThread.isAlive()))
    {
      fetchThread = new Thread(new Runnable()
      {
	public final void run()
	{
	  {
	    boolean b1 = false;
	    
	    while (!b1)
	    {
	      try
	      {
	        String uri = "http://" + DeviceConfig.getIpAddress() + "/mark_set_basic.w.xml";
				  
				HttpGet httpGet = UiUtils.createHttpGet(uri); 
				  
				HttpResponse httpResponse = UiUtils.createHttpClient().execute(httpGet);
				    
				int statusCode = httpResponse.getStatusLine().getStatusCode();
				    
				if (statusCode == HttpStatus.SC_OK)
				{
					 // Set before parsing, so an exception while parsing a 200 answer still ends
					 // this loop instead of repeating the request.
					 b1 = true;
					 
				      String result = EntityUtils.toString(httpResponse.getEntity());
				       
				      // All four tags must be present; otherwise the fields keep their earlier
				      // values.
				      boolean flag = result.indexOf("<ssid>") != -1;
				      if (flag)
				       if (result.indexOf("<sec_mode>") != -1)
				       if (result.indexOf("<wifikey>") != -1)
				       if (result.indexOf("<loginpwd>") != -1)
				      {
				        ssid = UiUtils.extractXmlValue(result,"<ssid>","</ssid>");
				        String secMode = UiUtils.extractXmlValue(result,"<sec_mode>","</sec_mode>");
				        // The mode string is read by position: its first character is the
				        // encryption and its third is the auth mode, so "3,1" gives "3" and "1". A
				        // string shorter than three characters throws, and the exception is caught
				        // below.
				        encryption = secMode.substring(0, 1);
				        authMode = secMode.substring(2, 3);
				        wifiKey = UiUtils.extractXmlValue(result,"<wifikey>","</wifikey>");
				        loginPassword = UiUtils.extractXmlValue(result,"<loginpwd>","</loginpwd>");
				      }
				 }else{
					 b1 = false;
				 }
	      }
	      catch (Exception e) {
	        e.printStackTrace();
	      }
	      // An interrupt ends this stage's retries, and the checks before each later stage then
	      // skip the rest.
	      if (Thread.currentThread().isInterrupted())
	        break;
	    }
	  }
	  
	  if (!Thread.currentThread().isInterrupted())
	  {
	    boolean b1 = false;
	    
	    while (!b1)
	    {
	      try
	      {
	        b1 = false;
	        String uri = "http://" + DeviceConfig.getIpAddress() + "/mark_set_wifi.w.xml";
				  
				HttpGet httpGet = UiUtils.createHttpGet(uri); 
				  
				HttpResponse httpResponse = UiUtils.createHttpClient().execute(httpGet);
				    
				int statusCode = httpResponse.getStatusLine().getStatusCode();
				    
				if (statusCode == HttpStatus.SC_OK)
				{
					 b1 = true;
					 
				      String result = EntityUtils.toString(httpResponse.getEntity());
				       
				      // Needs ssid, ch, brd and key; enc_type is read without a presence check.
				      if ((result.indexOf("<ssid>") != -1) && ((result.indexOf("<ch>") != -1) && (result.indexOf("<brd>") != -1) && (result.indexOf("<key>") != -1) && (result.indexOf("<ch>") != -1)))
				      {
				        ssid = UiUtils.extractXmlValue(result,"<ssid>","</ssid>");
				        String encType = UiUtils.extractXmlValue(result,"<enc_type>","</enc_type>");
				        encryption = encType.substring(0, 1);
				        authMode = encType.substring(2, 3);
				        wifiKey = UiUtils.extractXmlValue(result,"<key>","</key>");
				        broadcast = UiUtils.extractXmlValue(result,"<brd>","</brd>");
				        channel = UiUtils.extractXmlValue(result,"<ch>","</ch>");
				      }
				      
				      b1 = true;
				 }else{
					 b1 = false;
				 }
	      
	      }
	      catch (Exception e) {
	        e.printStackTrace();
	      }
	 
	      if (Thread.currentThread().isInterrupted())
	        break;
	    }
	  }
	  
	  
	  if (!Thread.currentThread().isInterrupted())
	  {
	    boolean b1 = false;
	    
	    while (!b1)
	    {
	      try
	      {
	        b1 = false;
	        String uri = "http://" + DeviceConfig.getIpAddress() + "/mark_set_sms.w.xml";
	        
			HttpGet httpGet = UiUtils.createHttpGet(uri); 
			  
			HttpResponse httpResponse = UiUtils.createHttpClient().execute(httpGet);
			    
			int statusCode = httpResponse.getStatusLine().getStatusCode(); 
			    
			if (statusCode == HttpStatus.SC_OK)
			{
				 b1 = true;
				 
			      String result = EntityUtils.toString(httpResponse.getEntity());
			       
			      // Stores the report and delete settings only when both tags are present.
			      if ((result.indexOf("<report>") != -1) && (result.indexOf("<del>") != -1))
			      {
			      	   report = UiUtils.extractXmlValue(result,"<report>","</report>");
			        
			      	   deleteFlag = UiUtils.extractXmlValue(result,"<del>","</del>");
			      }
			 }else{
				 b1 = false;
			 }
	       
	      }
	      catch (Exception e) {
	        e.printStackTrace();
	      }
	 
	      if (Thread.currentThread().isInterrupted())
	        break;
	    }
	  }
	  
	  
	  if (!Thread.currentThread().isInterrupted())
	  {
	    boolean b1 = false;
	    
	    while (!b1)
	    {
	      try
	      {
	        b1 = false;
	        String uri = "http://" + DeviceConfig.getIpAddress() + "/mark_set_sd.w.xml";
	          
			HttpGet httpGet = UiUtils.createHttpGet(uri); 
			  
			HttpResponse httpResponse = UiUtils.createHttpClient().execute(httpGet);
			    
			int statusCode = httpResponse.getStatusLine().getStatusCode(); 
			    
			if (statusCode == HttpStatus.SC_OK)
			{
				 b1 = true;
				 
			      String result = EntityUtils.toString(httpResponse.getEntity());
			         
				      // The remote login name and password come from this page, and both tags must
				      // be present.
				      if ((result.indexOf("<rlogin_username>") != -1) && (result.indexOf("<rlogin_pwd>") != -1))
				      {
				    	        remoteUsername = UiUtils.extractXmlValue(result,"<rlogin_username>","</rlogin_username>");
				    	        
				    	        remotePassword = UiUtils.extractXmlValue(result,"<rlogin_pwd>","</rlogin_pwd>");
				      }
			 }else{
				 b1 = false;
			 }
	       
	      }
	      catch (Exception e) {
	        e.printStackTrace();
	      }
	     
	      if (Thread.currentThread().isInterrupted())
	        break;
	    }
	  }
	  if (!Thread.currentThread().isInterrupted())
	  {
	    boolean b1 = false;
	    
	    while (!b1)
	    {
	      try
	      {
	        b1 = false;
	        String uri = "http://" + DeviceConfig.getIpAddress() + "/mark_set_mac.w.xml";
	          
			HttpGet httpGet = UiUtils.createHttpGet(uri); 
			  
			HttpResponse httpResponse = UiUtils.createHttpClient().execute(httpGet);
			    
			int statusCode = httpResponse.getStatusLine().getStatusCode(); 
			    
			if (statusCode == HttpStatus.SC_OK)
			{
				 b1 = true;
				 
			      String result = EntityUtils.toString(httpResponse.getEntity());
			         
				      
				      // mac_addr is matched without brackets, so a closing tag alone also passes
				      // this check.
				      if ((result.indexOf("<user_cnt>") != -1) && (result.indexOf("mac_addr") != -1) && (result.indexOf("<mode>") != -1))
				      {
				    	        userCount = UiUtils.extractXmlValue(result,"<user_cnt>","</user_cnt>");
				    	         
				    	        users = UserInfo.parseUsers(result);
				    	        
				    	        mode = UiUtils.extractXmlValue(result,"<mode>","</mode>");
				    	        ArrayList<String> macAddr;
				    	        
				    	        // The holder carries the page text. extractBetweenTags is called
				    	        // with the same holder until it returns null, so it must move
				    	        // through the text on each call for this loop to end.
				    	        TitleContextHolder strTemp = new TitleContextHolder();
				    	        strTemp.title = result;
				    	        // A new list is made on each fetch, so MAC addresses from an
				    	        // earlier fetch do not pile up.
				    	        macAddresses = new ArrayList<String>();
				    	        macAddr = new ArrayList<String>();
				    	        
				    	        String macForAdd;
				    	        while (( macForAdd =   UiUtils.extractBetweenTags(strTemp,"<mac_addr>","</mac_addr>") ) != null)
				    	        	  macAddresses.add(macForAdd);
				    	        	
				      }
			 }else{
				 b1 = false;
			 }
	       
	      }
	      catch (Exception e) {
	        e.printStackTrace();
	      }
	     
	      if (Thread.currentThread().isInterrupted())
	        break;
	    }
	  }  
	    
    }});
      
      
      
      fetchThread.start();
    }
  }
  
  /**
   * Resets the parsed values but not battery, batteryPercent, reservedR or the thread. A fetch
   * that is still running can fill them again, so call stopFetching first when the values must
   * stay empty.
   */
  public static void clearAll()
  {
    ssid = null;
    encryption = null;
    authMode = null;
    wifiKey = null;
    loginPassword = null;
    channel = null;
    broadcast = null;
    report = null;
    deleteFlag = null;
    remoteUsername = null;
    remotePassword = null;
    userCount = null;
    users = null;
    mode = null;
    macAddresses = null;
  }
}
