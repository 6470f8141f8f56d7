/*
 * Provides static HTTP calls to a file-sharing server: logging in, asking it to create or confirm
 * folders, and polling its upload state. Every call builds its endpoint the same way, adding a
 * "wxml/" segment when UiUtils.serverMode is prod_LTE and adding a slash only when serverUrl lacks
 * one. Results come back as booleans, and login and createEntry also write a display string into
 * the caller's TitleContextHolder. The only state shared between calls is static:
 * UiUtils.serverMode, MetroTheme.transition and the WifiFileListLoader folder names.
 */
package com.sydalia.ui.file.HTTPShare;

import android.util.Log;

import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.Main.LeftPage;
import com.sydalia.ui.MainActivity;
import com.sydalia.ui.TitleContextHolder;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.UiUtils.ServerMode;
import com.sydalia.ui.openGl.WifiFileListLoader;
import com.sydalia.ui.theme.MetroTheme;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public final class HttpShareApi {
	
	/**
	 * Returns true only when the server answers "3" in its check element; titleHolder.title is set
	 * on every path except when the MD5 digest is null.
	 */
	public static boolean login(String serverUrl, String username, String password, TitleContextHolder titleHolder) {
		boolean success = false;
		
		boolean isSmartfrenMetro = false;
		
		// Probe request: it fetches mark_status_PC.w.xml from MainActivity.getServerUrl() rather
		// than from serverUrl, with an 8000 ms timeout. Any desc element in the reply sets the
		// flag. Network errors are only printed, so the flag stays false.
		try {
			String getSysXmlUrl = new StringBuilder(MainActivity.getServerUrl()).append("mark_status_PC.w.xml").toString();
			HttpGet head = UiUtils.createHttpGet(getSysXmlUrl);
			HttpClient httpClient = UiUtils.createHttpClientWithTimeout(8000);
			
			HttpResponse response = httpClient.execute(head);
			if ((response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)) {
				String xml = EntityUtils.toString(response.getEntity());
				String desc =  UiUtils.extractXmlValue(xml, "<desc>", "</desc>");
				if (desc != null) {
					isSmartfrenMetro = true;
				}
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException  e) {
			e.printStackTrace();
		}
		Log.v("AC", "isHAIER_SMARTFREN_METRO=" + isSmartfrenMetro);
		
		boolean urlValid = (!serverUrl.isEmpty()) 
				&& (serverUrl.length() != 7)
				&& (serverUrl.startsWith("http://"));
		
		if (urlValid) {
			// The password is lowercased only when both the probe succeeded and the theme
			// transition matches, before it is hashed.
			if (isSmartfrenMetro && (MetroTheme.transition == MetroTheme.TransitionType.TIME_HAIER_SMARTFREN_9X07_START)) {
				password = password.toLowerCase(Locale.getDefault());
			}
			
			String digested = UiUtils.md5Hex("" + password);
			
			if (digested != null) {
				String url = "";
				if (UiUtils.serverMode == ServerMode.prod_LTE) {
					if (serverUrl.endsWith("/")) {
						url = new StringBuilder(serverUrl).append("wxml/").append("rlogin.xml").toString();
					}
					else {
						url = new StringBuilder(serverUrl).append("/wxml/").append("rlogin.xml").toString();
					}
				}
				else {
					if (serverUrl.endsWith("/")) {
						url = new StringBuilder(serverUrl).append("rlogin.xml").toString();
					}
					else {
						url = new StringBuilder(serverUrl).append("/rlogin.xml").toString();
					}					
				}

				try {
					HttpPost head = UiUtils.createHttpPost(url);
					
			        // Form fields are sent URL-encoded as UTF-8: an empty rand, the user name, and
			        // the hex MD5 of the password instead of the plain text.
			        List<NameValuePair> nameVaules = new ArrayList<NameValuePair>();  
			        nameVaules.add(new BasicNameValuePair("rand", ""));  
			        nameVaules.add(new BasicNameValuePair("Name", username));  
			        nameVaules.add(new BasicNameValuePair("password", digested));  
			        head.setEntity(new UrlEncodedFormEntity(nameVaules, HTTP.UTF_8));  
					
			        HttpClient httpClient = UiUtils.createHttpClient();
			        HttpResponse response = httpClient.execute(head);
					if ((response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)) {						
						String xml = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
						String status = UiUtils.extractXmlValue(xml, "<check>", "</check>");
						
						// The title is resolved from the raw status before the success test, so
						// failed logins still show the server's status text. A null status ends in
						// the catch below.
						titleHolder.title = LeftPage.resolveStatus(status);
						
						if (status.equals("3")) {
							success = true;
						}
					}

				} catch (Exception e) {
					// Without a context, string resources cannot be read, so a fixed English
					// message is used.
					if (titleHolder.context != null) {
						titleHolder.title = titleHolder.context.getResources().getString(R.string.w_connecttargetfailed);
					}
					else {
						titleHolder.title = "Failed to connect to target";
					}
					e.printStackTrace();
				}
			}
		}
		else {
			if (titleHolder.context != null) {
				titleHolder.title = titleHolder.context.getResources().getString(R.string.w_invalidurl);
			}
			else {
				titleHolder.title = "Invalid url";
			}
		}
		return success;
	}
	
	/**
	 * Asks the server for a subfolder inside the shared photos folder. The name is the first 10
	 * characters of the file name when that name is longer than 11 characters, for example
	 * "photo_000123.jpg" becomes "photo_0001". Otherwise it is WifiFileListLoader.otherLabel,
	 * which includes names of exactly 11 characters.
	 */
	public static boolean createEntry(String serverUrl, String fullPath, TitleContextHolder holder) {
		boolean success = false;
		
		String url = "";
		
		if (UiUtils.serverMode == ServerMode.prod_LTE) {
			if (serverUrl.endsWith("/")) {
				url = new StringBuilder(serverUrl).append("wxml/").append("sd_new.xml").toString();
			}
			else {
				url = new StringBuilder(serverUrl).append("/wxml/").append("sd_new.xml").toString();
			}
		}
		else {
			if (serverUrl.endsWith("/")) {
				url = new StringBuilder(serverUrl).append("sd_new.xml").toString();
			}
			else {
				url = new StringBuilder(serverUrl).append("/sd_new.xml").toString();
			}
		}

		try {
			HttpPost head = UiUtils.createHttpPost(url);
			
			// The parent is the top-level folder that checkEntry sends as its name with path "/".
			String parentPath = "/"+ WifiFileListLoader.wifiPhotosFolder + "/";
	        List<NameValuePair> nameValues = new ArrayList<NameValuePair>();  
	        nameValues.add(new BasicNameValuePair("path", parentPath));  
	        
	        String filename = new File(fullPath).getName();
	        String subDirName = WifiFileListLoader.otherLabel;
	        if (filename.length() > 11) {
	        	subDirName = filename.substring(0, 10);
	        }
	        
	        nameValues.add(new BasicNameValuePair("name", subDirName));  
	        
	        String digested = subDirName;
	        
	        head.setEntity(new UrlEncodedFormEntity(nameValues, HTTP.UTF_8));  
			
	        HttpClient httpClient = UiUtils.createHttpClient();
			HttpResponse response = httpClient.execute(head);
			
			if ((response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)) {						
				String xml = EntityUtils.toString(response.getEntity());
				
				// A newly created folder and an already existing one both count as success, so
				// repeated calls for the same name still return true.
				int newFlagPos = xml.indexOf("<new>1</new>");  // New SD Dir
				if (newFlagPos != -1) {
					success = true;
				}
				else {
					int existFlagPos = xml.indexOf("<exist>1</exist>");					
					if (existFlagPos != -1) {
						success = true;
					}
				}
				
				// On success the title becomes the folder name plus a trailing slash; on failure
				// the holder is left untouched.
				if (success) {
					holder.title = digested + "/";
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return success;
	}
	
	
	/**
	 * Sends the same sd_new.xml request as createEntry, but for the top-level photos folder under
	 * "/", and needs no holder. Exceptions and non-200 replies return false.
	 */
	public static boolean checkEntry(String serverUrl) {		
		String url = "";
		
		if (UiUtils.serverMode == ServerMode.prod_LTE) {
			if (serverUrl.endsWith("/")) {
				url = new StringBuilder(serverUrl).append("wxml/").append("sd_new.xml").toString();
			}
			else {
				url = new StringBuilder(serverUrl).append("/wxml/").append("sd_new.xml").toString();
			}
		}
		else {
			if (serverUrl.endsWith("/")) {
				url = new StringBuilder(serverUrl).append("sd_new.xml").toString();
			}
			else {
				url = new StringBuilder(serverUrl).append("/sd_new.xml").toString();
			}		
		}

		try {
			HttpPost head = UiUtils.createHttpPost(url);
			
	        List<NameValuePair> nameValues = new ArrayList<NameValuePair>();  
	        nameValues.add(new BasicNameValuePair("path", "/"));  
	        
	        nameValues.add(new BasicNameValuePair("name", WifiFileListLoader.wifiPhotosFolder));
	        
	        head.setEntity(new UrlEncodedFormEntity(nameValues, HTTP.UTF_8));  
			
	        HttpClient httpClient = UiUtils.createHttpClient();
			HttpResponse response = httpClient.execute(head);
			
			if ((response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)) {						
				String xml = EntityUtils.toString(response.getEntity());
				
				int newFlagPos = xml.indexOf("<new>1</new>");  // New SD Dir
				if (newFlagPos != -1) {					
					return true;
				}
				else {
					int existFlagPos = xml.indexOf("<exist>1</exist>");					
					if (existFlagPos != -1) {
						return true;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return false;
	}
	
	
	/**
	 * Returns false only when a 200 reply lacks either state 0 or count 0. A reply with both, a
	 * non-200 status, or an exception all fall through to true.
	 */
	public static boolean checkUploadState(String serverUrl) {		
		String url = "";
		
		if (UiUtils.serverMode == ServerMode.prod_LTE) {
			if (serverUrl.endsWith("/")) {
				url = new StringBuilder(serverUrl).append("wxml/").append("sd_upload_state.xml").toString();
			}
			else {
				url = new StringBuilder(serverUrl).append("/wxml/").append("sd_upload_state.xml").toString();
			}
		}
		else {
			if (serverUrl.endsWith("/")) {
				url = new StringBuilder(serverUrl).append("sd_upload_state.xml").toString();
			}
			else {
				url = new StringBuilder(serverUrl).append("/sd_upload_state.xml").toString();
			}
		}
		
		try {
			HttpResponse response;

			// The same endpoint is hit with POST in prod_LTE mode and with GET otherwise.
			if (UiUtils.serverMode == ServerMode.prod_LTE) {
				HttpPost head = UiUtils.createHttpPost(url);
				HttpClient httpClient = UiUtils.createHttpClient();
				response = httpClient.execute(head);
			}
			else {
				HttpGet head = UiUtils.createHttpGet(url);
				HttpClient httpClient = UiUtils.createHttpClient();
				response = httpClient.execute(head);
			}
			if ((response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)) {						
				String xml = EntityUtils.toString(response.getEntity());
				
				int state0Index = xml.indexOf("<state>0</state>"); 
				if (state0Index == -1) {
					return false;
				}
				int count0Index = xml.indexOf("<count>0</count>");
				if (count0Index == -1) {
					return false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Idle unless the server explicitly reports otherwise
		return true;
	}
}
